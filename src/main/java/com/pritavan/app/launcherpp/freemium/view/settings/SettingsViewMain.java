/*
 * Main settings menu. When activated, it takes the launcher activity and its settings fragment
 * from the context and sends clicks on every menu row to onClick. Most rows inflate their own
 * settings view from a layout, activate it and give it to the fragment as a titled sub-screen. The
 * feedback, mail and store rows start external activities instead. Every click ends by marking the
 * fragment's sub-screen as active. The beta cluster's visibility follows the theme configuration
 * on each setActive call, whether activating or not.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.R;

public class SettingsViewMain extends BaseSettingsDialog implements View.OnClickListener {
    public SettingsViewMain(Context context) {
        super(context);
    }

    public SettingsViewMain(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsViewMain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // onClick relies on the activity and settingsFragment fields that this view assigns here,
        // so the menu must be activated before any row is clicked.
        if (active) {
            activity = (LauncherActivity) getContext();
            settingsFragment = activity.getSettingsFragment();

            // Every row uses this view as its listener. SettingsViewMain.this and this are the
            // same object here, and onClick tells the rows apart by view id.
            findViewById(R.id.id_settings_main_desktop).setOnClickListener(SettingsViewMain.this);
            findViewById(R.id.id_settings_main_dock).setOnClickListener(SettingsViewMain.this);
            findViewById(R.id.id_settings_main_leftdock).setOnClickListener(SettingsViewMain.this);
            findViewById(R.id.id_settings_main_rightdock).setOnClickListener(SettingsViewMain.this);
            findViewById(R.id.id_settings_main_fixeddock).setOnClickListener(SettingsViewMain.this);
            findViewById(R.id.id_settings_main_appdrawer).setOnClickListener(SettingsViewMain.this);
            findViewById(R.id.id_settings_main_folders).setOnClickListener(SettingsViewMain.this);
            findViewById(R.id.id_settings_main_general).setOnClickListener(SettingsViewMain.this);
            findViewById(R.id.id_settings_main_gestures).setOnClickListener(SettingsViewMain.this);
            findViewById(R.id.id_settings_main_backuprestore).setOnClickListener(SettingsViewMain.this);
            findViewById(R.id.id_settings_main_permissions).setOnClickListener(this);

            // The help row is hidden, so it cannot be clicked, even though onClick still has a
            // case for its id.
            findViewById(R.id.id_settings_main_help).setVisibility(View.GONE);
            findViewById(R.id.id_settings_main_feedback).setOnClickListener(SettingsViewMain.this);
            findViewById(R.id.id_settings_main_mail).setOnClickListener(SettingsViewMain.this);
            findViewById(R.id.id_settings_main_playstore).setOnClickListener(SettingsViewMain.this);
            findViewById(R.id.id_settings_main_about).setOnClickListener(SettingsViewMain.this);
            findViewById(R.id.id_settings_main_tester).setOnClickListener(SettingsViewMain.this);
        }

        // Sits outside the active check, so the beta cluster follows themeConfig on deactivation
        // as well.
        findViewById(R.id.id_settings_main_cluster_beta).setVisibility(themeConfig.isEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    @SuppressLint("InflateParams")
    public void onClick(View v) {
        // Dispatches on the clicked row's id. An id that matches no case still reaches
        // setSubScreenActive below.
        switch (v.getId()) {
            case R.id.id_settings_main_desktop:
                // Inflates without a parent, which is why InflateParams is suppressed. The view is
                // activated before openSubScreen so its own listeners and state are ready when it
                // is shown.
                SettingsViewDesktop desktopSettings = (SettingsViewDesktop) LayoutInflater.from(activity).inflate(R.layout.settings_view_desktop, null);
                desktopSettings.setActive(true);
                settingsFragment.openSubScreen(desktopSettings, getResources().getString(R.string.settings_main_desktop), true);
                break;
            case R.id.id_settings_main_dock:
                // Each click inflates a new instance, so every sub-screen reads its settings fresh
                // in its own setActive.
                SettingsViewDock dockSettings = (SettingsViewDock) LayoutInflater.from(activity).inflate(R.layout.settings_view_dock, null);
                dockSettings.setActive(true);
                settingsFragment.openSubScreen(dockSettings, getResources().getString(R.string.settings_main_dock), true);
                break;
            case R.id.id_settings_main_leftdock:
                // The left and right dock screens follow the same inflate, activate and open
                // pattern, each with its own layout and title string.
                SettingsViewLeftDock leftDockSettings = (SettingsViewLeftDock) LayoutInflater.from(activity).inflate(R.layout.settings_view_leftdock, null);
                leftDockSettings.setActive(true);
                settingsFragment.openSubScreen(leftDockSettings, getResources().getString(R.string.settings_main_leftdock), true);
                break;
            case R.id.id_settings_main_rightdock:
                SettingsViewRightDock rightDockSettings = (SettingsViewRightDock) LayoutInflater.from(activity).inflate(R.layout.settings_view_rightdock, null);
                rightDockSettings.setActive(true);
                settingsFragment.openSubScreen(rightDockSettings, getResources().getString(R.string.settings_main_rightdock), true);
                break;
            case R.id.id_settings_main_fixeddock:
                // The cast must match the root class of the inflated layout, or a
                // ClassCastException is thrown when the row is clicked.
                SettingsViewFixedDock fixedDockSettings = (SettingsViewFixedDock) LayoutInflater.from(activity).inflate(R.layout.settings_view_fixeddock, null);
                fixedDockSettings.setActive(true);
                settingsFragment.openSubScreen(fixedDockSettings, getResources().getString(R.string.settings_main_fixeddock), true);
                break;
            case R.id.id_settings_main_appdrawer:
                SettingsViewAppDrawer appDrawerSettings = (SettingsViewAppDrawer) LayoutInflater.from(activity).inflate(R.layout.settings_view_appdrawer, null);
                appDrawerSettings.setActive(true);
                settingsFragment.openSubScreen(appDrawerSettings, getResources().getString(R.string.settings_main_appdrawer), true);
                break;
            case R.id.id_settings_main_folders:
                SettingsViewFolder folderSettings = (SettingsViewFolder) LayoutInflater.from(activity).inflate(R.layout.settings_view_folder, null);
                folderSettings.setActive(true);
                settingsFragment.openSubScreen(folderSettings, getResources().getString(R.string.settings_main_folders), true);
                break;
            case R.id.id_settings_main_general:
                // The title passed to openSubScreen comes from the same string resource used for
                // the menu entry's label key.
                SettingsViewGeneral generalSettings = (SettingsViewGeneral) LayoutInflater.from(activity).inflate(R.layout.settings_view_general, null);
                generalSettings.setActive(true);
                settingsFragment.openSubScreen(generalSettings, getResources().getString(R.string.settings_main_general), true);
                break;
            case R.id.id_settings_main_gestures:
                SettingsViewGestures gesturesSettings = (SettingsViewGestures) LayoutInflater.from(activity).inflate(R.layout.settings_view_gestures, null);
                gesturesSettings.setActive(true);
                settingsFragment.openSubScreen(gesturesSettings, getResources().getString(R.string.settings_main_gestures), true);
                break;
            case R.id.id_settings_main_backuprestore:
                // The backup and restore screen is opened like the others, and all of its work
                // happens inside that view.
                SettingsViewBackupRestore backuprestoreSettings = (SettingsViewBackupRestore) LayoutInflater.from(activity).inflate(R.layout.settings_view_backuprestore, null);
                backuprestoreSettings.setActive(true);
                settingsFragment.openSubScreen(backuprestoreSettings, getResources().getString(R.string.settings_main_backuprestore), true);
                break;
            case R.id.id_settings_main_permissions:
                // This opens the screen that shows and requests the special permissions the
                // launcher uses.
                SettingsViewPermissions permissionSettings = (SettingsViewPermissions) LayoutInflater.from(activity).inflate(R.layout.settings_view_permissions, null);
                permissionSettings.setActive(true);
                settingsFragment.openSubScreen(permissionSettings, getResources().getString(R.string.settings_main_permissions), true);
                break;
            case R.id.id_settings_main_help:
                // Opens a web search in whatever app handles ACTION_VIEW for web links.
                Intent helpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/search?q=faq+and+help"));
                activity.startActivity(helpIntent);
                break;
            case R.id.id_settings_main_feedback:
                // Opens the feedback page in a browser.
                Intent feedbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/launcherpp/feedback.shtml"));
                activity.startActivity(feedbackIntent);
                break;
            case R.id.id_settings_main_mail:
                // Builds a send intent with an email-list MIME type and a preset recipient and
                // subject, so a mail app opens ready to write.
                Intent mailIntent = new Intent(Intent.ACTION_SEND);
                mailIntent.setType("vnd.android.cursor.dir/email");
                mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "[Launcher++] subject here");
                activity.startActivity(mailIntent);
                break;
            case R.id.id_settings_main_playstore:
                try {
                    // A market: link built from this app's own package name opens its store
                    // listing. If no app handles the link, the ActivityNotFoundException is caught
                    // and printed.
                    Intent playstoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                    activity.startActivity(playstoreIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.id_settings_main_about:
                // The about and tester screens open the same way as the settings categories.
                SettingsViewAbout aboutSettings = (SettingsViewAbout) LayoutInflater.from(activity).inflate(R.layout.settings_view_about, null);
                aboutSettings.setActive(true);
                settingsFragment.openSubScreen(aboutSettings, getResources().getString(R.string.settings_main_about), true);
                break;
            case R.id.id_settings_main_tester:
                SettingsViewTester testerSettings = (SettingsViewTester) LayoutInflater.from(activity).inflate(R.layout.settings_view_tester, null);
                testerSettings.setActive(true);
                settingsFragment.openSubScreen(testerSettings, getResources().getString(R.string.settings_main_tester), true);
                break;
        }
        // Runs after every branch, including the ones that start external activities.
        settingsFragment.setSubScreenActive(true);
    }

    @Override
    public void citrus() {
    }
}
