/*
 * Turns a tap in the swipe-up action picker into a stored action. When the application reports
 * isAvailable, the tag's type picks the branch: app entries and activity infos become
 * AppLaunchActions, saved shortcuts become id-based IntentActions, and presets pass through. A
 * LabeledComponent instead starts a create-shortcut activity, and its result handler finishes the
 * job. Each completed branch ends in the owner's applyAction.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.actions.AppLaunchAction;
import com.pritavan.app.launcherpp.freemium.actions.IntentAction;
import com.pritavan.app.launcherpp.freemium.actions.LauncherAction;
import com.pritavan.app.launcherpp.freemium.actions.PresetAction;
import com.pritavan.app.launcherpp.freemium.shortcut.Shortcut;

/**
 * Handles a tap in the action picker for the swipe-up action. The tapped view's tag type decides
 * which kind of action is built.
 */
class SettingsViewEditorFolder$2$1$1 implements View.OnClickListener {
    public void citrus() {
    }

    @Override
    public void onClick(View v) {
        // When isAvailable is false, nothing is stored; the else branch calls setBlocked(true) on
        // the settings fragment and shows the dialog from showGetProDialog instead.
        if (((LauncherApplication) parent.owner.folder.activity.getApplication()).isAvailable()) {
            LauncherAction action = null;
            if (v.getTag() instanceof SettingsViewGestures.AppEntry) {
                action = new AppLaunchAction(parent.owner.folder.application, ((SettingsViewGestures.AppEntry) v.getTag()).component);
                parent.owner.applyAction(action);
            } else if (v.getTag() instanceof SettingsViewGestures.LabeledComponent) {
                Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                shortcutIntent.setComponent(((SettingsViewGestures.LabeledComponent) v.getTag()).componentName);
                // The handler is pushed before the activity starts so it is already registered
                // when the result returns; applyAction runs later from that handler, not here.
                parent.owner.folder.activity.pushResultHandler(new SettingsViewEditorFolder$2$1$1$1(this, v));
                parent.owner.folder.activity.startActivityForResult(shortcutIntent, 1);
            } else if (v.getTag() instanceof Shortcut) {
                Shortcut shortcut = (Shortcut) v.getTag();
                // A saved shortcut carries no intent; it is identified by its id and labelled with
                // its own label.
                action = new IntentAction(parent.owner.folder.application, shortcut.component, null, shortcut.id, shortcut.label);
                parent.owner.applyAction(action);
            } else if (v.getTag() instanceof ActivityInfo) {
                ActivityInfo activityInfo = (ActivityInfo) v.getTag();
                // The launch target is built from the activity's package name and class name.
                action = new AppLaunchAction(parent.owner.folder.application, new ComponentName(activityInfo.packageName, activityInfo.name));
                parent.owner.applyAction(action);
            } else {
                // An action id of 0 clears the action
                PresetAction preset = (PresetAction) v.getTag();
                // Tags not matched above are cast straight to PresetAction, so the picker must tag
                // every remaining entry with one.
                parent.owner.applyAction(preset.getActionId() != 0 ? preset : null);
            }
        } else {
            parent.owner.folder.activity.getSettingsFragment().setBlocked(true);
            ((LauncherApplication) parent.owner.folder.activity.getApplication()).showGetProDialog(true);
        }
    }

    SettingsViewEditorFolder$2$1$1(SettingsViewEditorFolder$2$1 parent) {
        this.parent = parent;
    }

    /**
     * Reached through to get the owner's folder, its activity and applyAction.
     */
    final SettingsViewEditorFolder$2$1 parent;
}
