/*
 * Chooses and caches one shortcut backend: LauncherAppsProvider on API 25 and above,
 * LegacyProvider below. findShortcut finds one shortcut by listing every shortcut of the component
 * and comparing ids.
 */
package com.pritavan.app.launcherpp.freemium.shortcut;

import android.content.ComponentName;
import android.os.Build;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;

public abstract class ShortcutProvider {

    private static ShortcutProvider instance;


    public abstract Shortcut[] getShortcuts(ComponentName component);

    public Shortcut findShortcut(ComponentName component, String id) {
        // A null id returns null without querying the backend.
        if(id != null)
            for(Shortcut shortcut : getShortcuts(component))
                if(id.equals(shortcut.id))
                    return shortcut;
        return null;
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the application passed to
     * any later call is ignored.
     */
    public static synchronized ShortcutProvider getInstance(LauncherApplication application) {
        if(instance == null)
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                instance = new LauncherAppsProvider(application);
            else
                instance = new LegacyProvider(application);
        return instance;
    }

    public void citrus() {}
}
