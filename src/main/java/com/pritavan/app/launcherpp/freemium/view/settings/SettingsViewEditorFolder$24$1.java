/*
 * Fills the secondary-action editor after inflation. It builds the picker for the owner's folder
 * item with the same flags as the swipe-up editor, binds a new click listener to this callback,
 * and adds the picker to the dialog view.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.view.View;
import android.view.ViewGroup;

class SettingsViewEditorFolder$24$1 extends BaseSettingsDialog.SettingsDialogCallbacks {
    @Override
    public void citrus() {
    }

    @Override
    public void onViewInflated(View dialogView) {
        View v = SettingsViewGestures.createDialogView(owner.folder.activity, (ViewGroup) dialogView, owner.item, true, false, true,
                new SettingsViewEditorFolder$24$1$1(this));
        ((ViewGroup) dialogView).addView(v);
    }

    SettingsViewEditorFolder$24$1(SettingsViewEditorFolder$24 owner) {
        this.owner = owner;
    }

    final SettingsViewEditorFolder$24 owner;
}
