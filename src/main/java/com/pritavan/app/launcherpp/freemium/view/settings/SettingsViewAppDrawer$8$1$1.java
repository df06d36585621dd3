/*
 * Runnable that, when run, posts the bottom-scroll runnable on the drag layer's next animation
 * frame, so the scroll happens one frame later still.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

class SettingsViewAppDrawer$8$1$1 implements Runnable {
    
    final SettingsViewAppDrawer$8$1 clickListener;
    
    SettingsViewAppDrawer$8$1$1(SettingsViewAppDrawer$8$1 clickListener) {
        this.clickListener = clickListener;
    }

    public void citrus() {
    }
    
    @Override
    public void run() {
        this.clickListener.callbacks.drawer.dragLayer.postOnAnimation(new SettingsViewAppDrawer$8$1$1$1(this));
    }
    
}
