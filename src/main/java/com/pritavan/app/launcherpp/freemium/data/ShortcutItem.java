/*
 * Holds a shortcut entry identified by a ComponentName set once at construction, with no setter;
 * it passes type code 3 to LauncherItem.
 */
package com.pritavan.app.launcherpp.freemium.data;

import android.content.ComponentName;

public class ShortcutItem extends LauncherItem {

    private ComponentName component;


    public ShortcutItem(ComponentName component) {
        super(3);
        this.component = component;
    }

    public ComponentName getComponent() {
        return component;
    }

    @Override
    public void citrus() {}

}
