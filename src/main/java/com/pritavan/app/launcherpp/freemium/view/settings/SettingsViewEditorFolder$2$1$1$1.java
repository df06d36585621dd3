/*
 * Completes the create-shortcut branch of the swipe-up picker. The listener pushes it onto the
 * activity before the shortcut request starts. When the result arrives, it wraps the returned
 * intent and name in an IntentAction and sends it through the same applyAction path that every
 * other pick in that picker uses.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.actions.IntentAction;

/**
 * Receives the result of the create-shortcut request started for a LabeledComponent entry, and
 * stores it as the folder's swipe-up action.
 */
class SettingsViewEditorFolder$2$1$1$1 extends LauncherActivity.ActivityResultHandler {
    @Override
    public void citrus() {
    }

    @Override
    public void onShortcutResult(Intent intent, String shortcutName, Bitmap shortcutIcon) {
        // The component is read from the tapped view's tag when the result comes back, so that tag
        // must still be the LabeledComponent then; the shortcut id slot is left null.
        IntentAction action = new IntentAction(clickListener.parent.owner.folder.application,
                ((SettingsViewGestures.LabeledComponent) this.view.getTag()).componentName, intent, null, shortcutName);
        clickListener.parent.owner.applyAction(action);
    }

    final SettingsViewEditorFolder$2$1$1 clickListener;
    final View view;

    SettingsViewEditorFolder$2$1$1$1(SettingsViewEditorFolder$2$1$1 clickListener, View view) {
        super();
        this.clickListener = clickListener;
        this.view = view;
    }
}
