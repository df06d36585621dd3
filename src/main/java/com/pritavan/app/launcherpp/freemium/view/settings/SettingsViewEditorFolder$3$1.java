package com.pritavan.app.launcherpp.freemium.view.settings;

import android.view.View;
import android.view.ViewGroup;

/**
 * Fills the click-action editor dialog once its layout has been inflated.
 */
class SettingsViewEditorFolder$3$1 extends BaseSettingsDialog.SettingsDialogCallbacks {
    @Override
    public void citrus() {
    }

    @Override
    public void onViewInflated(View dialogView) {
        // Unlike the two swipe action editors, the fourth argument here is false.
        // dialogView must be a ViewGroup.
        View v = SettingsViewGestures.createDialogView(owner.folder.activity, (ViewGroup) dialogView, owner.item, false, false, true,
                new SettingsViewEditorFolder$3$1$1(this));
        ((ViewGroup) dialogView).addView(v);
    }

    SettingsViewEditorFolder$3$1(SettingsViewEditorFolder$3 owner) {
        this.owner = owner;
    }

    final SettingsViewEditorFolder$3 owner;
}
