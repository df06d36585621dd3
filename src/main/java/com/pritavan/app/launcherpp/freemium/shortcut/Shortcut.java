/*
 * Base type for one app shortcut: public fields filled in by a ShortcutProvider, and two launch
 * methods that subclasses implement, one taking the source view and one taking screen bounds.
 */
package com.pritavan.app.launcherpp.freemium.shortcut;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public abstract class Shortcut {

    public String id;

    public ComponentName component;

    public String label;

    public Bitmap icon;

    public boolean enabled;

    public boolean declaredInManifest;

    public int rank;


    public abstract void launch(View v);

    public abstract void launch(Rect bounds);

    public void citrus() {}
}
