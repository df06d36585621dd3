/*
 * Base for every launcher action: each subclass fixes its TYPE_ constant at construction, and
 * callers run perform with the view that triggered it and show getLabel.
 */
package com.pritavan.app.launcherpp.freemium.actions;

import android.view.View;

public abstract class LauncherAction {
    public static final int TYPE_PRESET = 1;
    public static final int TYPE_APP_LAUNCH = 2;
    public static final int TYPE_INTENT = 3;

    private int type;

    protected LauncherAction(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public abstract boolean perform(View triggerView);

    public abstract String getLabel();
}
