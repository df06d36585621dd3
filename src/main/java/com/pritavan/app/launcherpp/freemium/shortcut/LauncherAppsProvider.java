/*
 * Lists an app's shortcuts through the platform LauncherApps service, available from API 25, and
 * wraps each ShortcutInfo in a Shortcut whose launch calls go back through that same service.
 * getShortcuts needs the launcher to hold the shortcut host permission; without it, or when the
 * query returns null, it shows a short toast and returns an empty array instead of failing. Icons
 * are rendered at the configured icon size and padding when shortcuts are listed, not when they
 * are launched.
 */
package com.pritavan.app.launcherpp.freemium.shortcut;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Process;
import android.view.View;
import android.widget.Toast;

import com.pritavan.android.util.bitmap.BitmapUtils;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;

import java.util.List;

@TargetApi(Build.VERSION_CODES.N_MR1)
public class LauncherAppsProvider extends ShortcutProvider {

    private LauncherApplication application;

    private LauncherApps launcherApps;

    /**
     * Package-private, so code outside this package obtains it through
     * ShortcutProvider.getInstance; the LauncherApps service is looked up once and reused for
     * every query and launch.
     */
    LauncherAppsProvider(LauncherApplication application) {
        this.application = application;
        launcherApps = (LauncherApps) application.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    @Override
    public Shortcut[] getShortcuts(ComponentName component) {

        if(!launcherApps.hasShortcutHostPermission()) {
            Toast.makeText(application, R.string.message_couldnt_get_shortcuts, Toast.LENGTH_SHORT).show();
            return new Shortcut[0];
        }

        else {
            // The query is limited to the given activity and to dynamic and manifest shortcuts of
            // the current user, so pinned-only shortcuts are not matched.
            LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
            query.setActivity(component);
            query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST);
            List<ShortcutInfo> shortcutInfoList = launcherApps.getShortcuts(query, Process.myUserHandle());

            if(shortcutInfoList == null) {
                Toast.makeText(application, R.string.message_error_getting_shortcuts, Toast.LENGTH_SHORT).show();
                return new Shortcut[0];
            }

            else {
                // Output order follows the platform list; the rank field is copied separately for
                // callers that sort.
                Shortcut[] shortcuts = new Shortcut[shortcutInfoList.size()];
                for(int i = 0; i < shortcutInfoList.size(); i++) {
                    ShortcutInfo shortcutInfo = shortcutInfoList.get(i);
                    shortcuts[i] = new LauncherAppsShortcut();
                    ((LauncherAppsShortcut) shortcuts[i]).shortcutInfo = shortcutInfo;
                    shortcuts[i].component = component;
                    shortcuts[i].id = shortcutInfo.getId();
                    // A null short label falls back to the no_name string resource.
                    shortcuts[i].label = shortcutInfo.getShortLabel() != null ? shortcutInfo.getShortLabel().toString() : application.getResources().getString(R.string.no_name);
                    shortcuts[i].icon = BitmapUtils.toBitmap(launcherApps.getShortcutIconDrawable(shortcutInfo,  application.getSettings().getIconSize()), application.getSettings().getIconPadding(), null);
                    shortcuts[i].enabled = shortcutInfo.isEnabled();
                    shortcuts[i].declaredInManifest = shortcutInfo.isDeclaredInManifest();
                    shortcuts[i].rank = shortcutInfo.getRank();
                }
                return shortcuts;
            }
        }
    }

    @Override
    public void citrus() {}


    /**
     * Inner class, so launch can reach the enclosing provider's LauncherApps service and
     * application.
     */
    private class LauncherAppsShortcut extends Shortcut {

        ShortcutInfo shortcutInfo;

        @Override
        public void launch(Rect bounds) {
            // Any exception from startShortcut is reported with a toast and a stack trace instead
            // of reaching the caller.
            try {
                launcherApps.startShortcut(shortcutInfo, bounds, null);
            }
            catch(Exception e) {
                Toast.makeText(application, R.string.error_launching_activity, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        public void launch(View v) {
            try {
                // Without a view or a current activity the shortcut starts with no source bounds;
                // otherwise the view's bounds from getViewBounds are passed as the source bounds.
                if(v == null || application.getActivity() == null)
                    launcherApps.startShortcut(shortcutInfo, null, null);
                else {
                    Rect bounds = new Rect();
                    application.getActivity().getViewBounds(v, false, bounds);
                    launcherApps.startShortcut(shortcutInfo, bounds, null);
                }
            }
            catch(Exception e) {
                Toast.makeText(application, R.string.error_launching_activity, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        public void citrus() {}
    }
}
