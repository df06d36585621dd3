/*
 * Lets the user pick an app, an app-provided shortcut, a deep shortcut, an activity or a preset
 * action, and returns it to the caller as a legacy shortcut result. onCreate themes the window
 * from the shared LauncherData and hosts the selection view from SettingsViewGestures. Each click
 * turns the tapped item's tag into an intent carrying EXTRA_SHORTCUT_INTENT, a name and an icon,
 * then finishes with RESULT_OK. For an app-provided shortcut, the click only starts that app's
 * create-shortcut activity, and onActivityResult rescales and repackages its reply.
 */
package com.pritavan.app.launcherpp.freemium;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pritavan.android.util.bitmap.BitmapUtils;
import com.pritavan.android.util.color.ColorUtils;
import com.pritavan.app.launcherpp.freemium.actions.PresetAction;
import com.pritavan.app.launcherpp.freemium.shortcut.Shortcut;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.view.settings.SettingsViewGestures;

public class ActionShortcutActivity extends Activity {

    /**
     * Tags the nested create-shortcut request so onActivityResult can tell its reply apart; any
     * other request code is passed to super.
     */
    final static int REQ_CODE_CREATE_SHORTCUT = 24365;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LauncherApplication app = (LauncherApplication) getApplicationContext();
        final LauncherData data = app.getLauncherData();

        // With no LauncherData yet, the activity keeps its manifest theme and no accent overlay is
        // applied.
        if (data != null) {
            this.getTheme().applyStyle(data.isDarkTheme() ? R.style.AppThemeDark : R.style.AppThemeLight, true);
            // The accent overlay is found by name: the posterized accent color is written as eight
            // hex digits, so a posterized 0xff2196f3 looks up the style "Accent_ff2196f3".
            this.getTheme().applyStyle(
                    getResources().getIdentifier(String.format("Accent_%08x", ColorUtils.posterize(data.getAccentColor().resolveColor(app))), "style",
                            getPackageName()), true);
        }

        // Window styling is best effort; if any call here throws, the trace is printed and the
        // picker is still shown with the default window.
        try {

            final Window window = this.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // These layout flags, with the transparent bar colors below, let the picker draw edge
            // to edge behind the status and navigation bars.
            window.getAttributes().systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener branches on the clicked view's tag type, and every tag that matches none of
        // the first four checks is cast to PresetAction.
        View selectionDialogView = SettingsViewGestures.createDialogView(this, null, null, false, false, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getTag() instanceof SettingsViewGestures.AppEntry) {

                    Intent shortcutIntent = new Intent();
                    // The launch intent carries only the component, with no action, so it starts
                    // that exact activity.
                    shortcutIntent.setComponent(((SettingsViewGestures.AppEntry) v.getTag()).component);

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ((SettingsViewGestures.AppEntry) v.getTag()).label);

                    // Removes the background icon from the shared LauncherData while this icon is
                    // rendered, then puts the previous value back so other users of data see it
                    // unchanged.
                    IconLoader currentTheme = data.getFrameBackground();
                    data.setBackgroundIcon(null);
                    // The icon key is "app:" plus the short component string, for example
                    // "app:com.example/.Main", rendered at the configured icon size.
                    Bitmap bitmap = new IconLoader((LauncherApplication) getApplicationContext(), data, "app:" + ((SettingsViewGestures.AppEntry) v.getTag()).component.flattenToShortString(),
                            ((LauncherApplication) getApplicationContext()).getSettings().getIconSize(), true, true, false, false).getIcon();
                    data.setBackgroundIcon(currentTheme);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);

                    ActionShortcutActivity.this.setResult(RESULT_OK, intent);
                    ActionShortcutActivity.this.finish();

                } else if (v.getTag() instanceof SettingsViewGestures.LabeledComponent) {
                    Intent shortCutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                    shortCutIntent.setComponent(((SettingsViewGestures.LabeledComponent) v.getTag()).componentName);
                    ActionShortcutActivity.this.startActivityForResult(shortCutIntent, REQ_CODE_CREATE_SHORTCUT);

                } else if (v.getTag() instanceof Shortcut) {
                    Shortcut shortcut = (Shortcut) v.getTag();

                    // Deep shortcuts are stored as a custom action whose extras name the owning
                    // component and the shortcut id, so the launcher can resolve them later.
                    Intent shortcutIntent = new Intent("com.pritavan.app.launcherpp.freemium.DEEPCUT");
                    shortcutIntent.putExtra("DEEPCUT_COMPONENT", shortcut.component.flattenToShortString());
                    shortcutIntent.putExtra("DEEPCUT_ID", shortcut.id);

                    // Unlike the app and activity branches, this result intent has no ACTION_MAIN;
                    // only its extras are set.
                    Intent closeDialogIntent = new Intent();
                    closeDialogIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    closeDialogIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut.label);
                    closeDialogIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, shortcut.icon);

                    ActionShortcutActivity.this.setResult(RESULT_OK, closeDialogIntent);
                    ActionShortcutActivity.this.finish();

                } else if (v.getTag() instanceof ActivityInfo) {
                    ActivityInfo activityInfo = (ActivityInfo) v.getTag();

                    Intent wpAppIntent = new Intent();
                    wpAppIntent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));

                    // If loading the label or icon throws, the icon becomes null and the label may
                    // stay null; the result is still returned with whatever was read.
                    Bitmap icon;
                    String label = null;
                    PackageManager pm = ActionShortcutActivity.this.getPackageManager();
                    try {
                        label = activityInfo.loadLabel(pm).toString();
                        Drawable drawable = activityInfo.loadIcon(pm);
                        int iconSize = ((LauncherApplication) ActionShortcutActivity.this.getApplication()).getSettings().getIconSize();
                        icon = BitmapUtils.toBitmap(drawable, iconSize, null);

                    } catch (Exception e3) {
                        e3.printStackTrace();
                        icon = null;
                    }

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, wpAppIntent);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);

                    ActionShortcutActivity.this.setResult(RESULT_OK, intent);
                    ActionShortcutActivity.this.finish();

                } else {

                    // Preset actions are encoded as a custom action plus an action code, with the
                    // icon passed as a resource reference instead of a bitmap.
                    PresetAction pAction = (PresetAction) v.getTag();

                    Intent shortcutIntent = new Intent("com.pritavan.app.launcherpp.freemium.INTERNAL_ACTION");
                    shortcutIntent.putExtra("INTERNAL_ACTION_CODE", pAction.getActionId());

                    Intent closeDialogIntent = new Intent();
                    closeDialogIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    closeDialogIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, pAction.getDescription());
                    // fromContext records this package and the resource's name, so the receiver
                    // can load the drawable itself.
                    closeDialogIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(ActionShortcutActivity.this, pAction.getIconRes()));

                    ActionShortcutActivity.this.setResult(RESULT_OK, closeDialogIntent);
                    ActionShortcutActivity.this.finish();
                }
            }
        });

        // The selection view is created first and then added into the layout's root frame once the
        // layout is inflated.
        setContentView(R.layout.activity_actionshortcut);
        ((FrameLayout) findViewById(R.id.id_actionshortcut_root)).addView(selectionDialogView);

    }

    /**
     * Handles only the reply of the app-provided create-shortcut activity, copying its intent and
     * name and converting its icon to a bitmap at the launcher's icon size.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQ_CODE_CREATE_SHORTCUT) {

            // A cancelled or failed reply shows the failure toast and leaves the picker open so
            // the user can choose again.
            if (resultCode == RESULT_OK) {
                try {

                    LauncherApplication mApp = (LauncherApplication) getApplicationContext();

                    // A null data intent throws here and falls through to the catch, which shows
                    // the same failure toast without finishing.
                    Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                    String label = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

                    Bitmap icon = null;
                    Object iconObject = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
                    // A bitmap icon is rescaled; otherwise the icon resource is looked up in the
                    // other app's resources by its full resource name.
                    if (iconObject instanceof Bitmap) {
                        icon = BitmapUtils.fromBitmap((Bitmap) iconObject, mApp.getSettings().getIconSize(), null);

                    } else {
                        Parcelable iconResourceObject = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                        if (iconResourceObject instanceof Intent.ShortcutIconResource) {
                            Intent.ShortcutIconResource shortcutIconResource = (Intent.ShortcutIconResource) iconResourceObject;
                            PackageManager packageManager = getPackageManager();
                            try {
                                Resources resourcesForApplication = packageManager.getResourcesForApplication(shortcutIconResource.packageName);
                                // If the resource lookup throws, the trace is printed and icon
                                // stays null, so the shortcut is returned without an icon.
                                if (resourcesForApplication != null) {
                                    //noinspection ExtractMethodRecommender,deprecation
                                    Drawable iconDrawable = resourcesForApplication.getDrawable(resourcesForApplication.getIdentifier(shortcutIconResource.resourceName, null, null));
                                    icon = BitmapUtils.toBitmap(iconDrawable, mApp.getSettings().getIconSize(), null);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A new intent is built with just the three extras so nothing else from the
                    // other app's reply is passed on.
                    Intent newIntent = new Intent();
                    newIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                    newIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
                    newIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);

                    ActionShortcutActivity.this.setResult(RESULT_OK, newIntent);
                    ActionShortcutActivity.this.finish();

                } catch (Exception e) {
                    Toast.makeText(ActionShortcutActivity.this, R.string.message_shortcut_failed, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(ActionShortcutActivity.this, R.string.message_shortcut_failed, Toast.LENGTH_SHORT).show();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
