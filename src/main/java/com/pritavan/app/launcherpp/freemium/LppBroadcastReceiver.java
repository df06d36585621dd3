/*
 * Routes system broadcasts to LauncherApplication: legacy shortcut installs, date, time and
 * time-zone changes, and wallpaper changes. Any other action is treated as boot completion, which
 * marks the app booted and sends two sticky SYSTEM_READY broadcasts.
 */
package com.pritavan.app.launcherpp.freemium;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LppBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        LauncherApplication app = (LauncherApplication) context.getApplicationContext();

        if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {

            Intent shortcutIntent = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            // A shortcut whose launch intent is missing or has no action is ignored.
            if (shortcutIntent != null && shortcutIntent.getAction() != null) {
                app.addShortcut(intent, shortcutIntent);
            }

        } else if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {

            app.notifyDateChanged();

        } else if (Intent.ACTION_WALLPAPER_CHANGED.equals(intent.getAction())) {
            app.processWallpaper(false);

        } else {
            // Every action not matched above lands here, not only a boot broadcast.
            app.markBootFinished();
            context.sendStickyBroadcast(new Intent("com.android.launcher3.SYSTEM_READY"));
            context.sendStickyBroadcast(new Intent("com.pritavan.app.launcherpp.freemium.SYSTEM_READY"));
        }
    }

}
