/*
 * Runnable that scrolls the enclosing callbacks' tags scroll view to its bottom. It is posted as
 * the second of two chained animation-frame callbacks.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.view.View;

class SettingsViewAppDrawer$8$1$1$1 implements Runnable {
    
    final SettingsViewAppDrawer$8$1$1 scrollTask;
    
    SettingsViewAppDrawer$8$1$1$1(SettingsViewAppDrawer$8$1$1 scrollTask) {
        this.scrollTask = scrollTask;
    }

    public void citrus() {
    }
    
    @Override
    public void run() {
        this.scrollTask.clickListener.callbacks.tagsScroll.fullScroll(View.FOCUS_DOWN);
    }
    
}
