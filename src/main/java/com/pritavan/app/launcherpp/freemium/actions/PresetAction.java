/*
 * Implements the built-in launcher actions, each chosen by an integer action id. createPresets
 * builds the list of choices offered for a target view, and perform dispatches on the id to
 * launcher UI, system services or other apps. The getLabel, getDescription, getIconRes and
 * getThemedIconRes switches map the same id to strings and drawables. perform needs a live
 * launcher activity from the application and does nothing without one. Failures of outside
 * services are caught and reported with a toast instead of being thrown.
 */
package com.pritavan.app.launcherpp.freemium.actions;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.pritavan.app.launcherpp.freemium.AdminReceiver;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.UnlockerActivity;
import com.pritavan.app.launcherpp.freemium.view.screen.FolderItemView;
import com.pritavan.app.launcherpp.freemium.view.settings.BaseSettingsDialog;

import java.lang.reflect.Method;

public class PresetAction extends LauncherAction {
    /**
     * Action ids passed to the constructor and switched on by perform and the lookup methods; an
     * id with no case gets a null label and description, icon resource 0, and a false result from
     * perform.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_ALL_APPS = 1;
    public static final int ACTION_GOTO_DEFAULT_DESKTOP = 2;
    public static final int ACTION_DESKTOP_PREVIEW = 3;
    public static final int ACTION_GOOGLE_NOW = 4;
    public static final int ACTION_GOOGLE_SEARCH = 5;
    public static final int ACTION_VOICE_SEARCH = 6;
    public static final int ACTION_EXPAND_NOTIFICATION = 7;
    public static final int ACTION_EXPAND_QUICKSETTINGS = 8;
    public static final int ACTION_LOCK_SCREEN = 10;
    public static final int ACTION_LPP_SETTINGS = 11;
    public static final int ACTION_FOLDER_OPEN = 12;
    public static final int ACTION_DOCK_OPEN = 13;
    public static final int ACTION_LEFTDOCK_OPEN = 14;
    public static final int ACTION_RIGHTDOCK_OPEN = 15;
    public static final int ACTION_PEEK_STATUSBAR = 16;
    public static final int ACTION_UNLOCK_SCREEN = 17;

    /**
     * Source of the launcher activity, settings, launcher data, resources and system services for
     * every method below.
     */
    private LauncherApplication application;
    
    /**
     * One of the ACTION_ constants, set once in the constructor and never reassigned.
     */
    private int actionId;
    
    public PresetAction(LauncherApplication application, int actionId) {
        super(TYPE_PRESET);
        this.application = application;
        this.actionId = actionId;
    }
    
    /**
     * Builds the presets in a fixed display order, not in numeric id order, so the array length is
     * computed up front to match exactly what the conditions below add. addNone controls
     * ACTION_NONE; smallList drops the desktop, settings, folder and dock actions; singleList
     * drops ACTION_UNLOCK_SCREEN; ACTION_FOLDER_OPEN appears only for a FolderItemView target.
     */
    public static PresetAction[] createPresets(
            LauncherApplication application, View target, boolean addNone, 
            boolean smallList, boolean singleList) {
        // 16 entries for an ordinary view and 17 for a folder view, because of ACTION_FOLDER_OPEN;
        // each flag then subtracts exactly the entries it suppresses. Example: a non-folder target
        // with addNone true, smallList true and singleList false gives 16 - 7 = 9 entries: none,
        // the three search actions, peek, notifications, quick settings, lock and unlock.
        int length = target instanceof FolderItemView ? 17 : 16;
        if(!addNone)
            length--;
        // smallList suppresses all apps, default desktop, desktop preview, settings and the three
        // docks, which is 7 entries, plus folder open for a folder view, which makes 8.
        if(smallList)
            length -= target instanceof FolderItemView ? 8 : 7;
        if(singleList)
            length--;
        
        // index advances once per added entry. If a condition here and the length arithmetic above
        // disagree, the array keeps null slots at its end or the next store throws
        // ArrayIndexOutOfBoundsException.
        int index = 0;
        PresetAction[] presets = new PresetAction[length];
        if(addNone)
            presets[index++] = new PresetAction(application, ACTION_NONE);
        if(!smallList)
            presets[index++] = new PresetAction(application, ACTION_ALL_APPS);
        if(!smallList)
            presets[index++] = new PresetAction(application, ACTION_GOTO_DEFAULT_DESKTOP);
        if(!smallList)
            presets[index++] = new PresetAction(application, ACTION_DESKTOP_PREVIEW);
        // These seven entries have no condition, so they appear in every list.
        presets[index++] = new PresetAction(application, ACTION_GOOGLE_NOW);
        presets[index++] = new PresetAction(application, ACTION_GOOGLE_SEARCH);
        presets[index++] = new PresetAction(application, ACTION_VOICE_SEARCH);
        // Peek comes after voice search although its id is 16, so list order does not follow id
        // values.
        presets[index++] = new PresetAction(application, ACTION_PEEK_STATUSBAR);
        presets[index++] = new PresetAction(application, ACTION_EXPAND_NOTIFICATION);
        presets[index++] = new PresetAction(application, ACTION_EXPAND_QUICKSETTINGS);
        presets[index++] = new PresetAction(application, ACTION_LOCK_SCREEN);
        // Unlock is the only entry singleList removes, matching the single decrement above.
        if(!singleList)
            presets[index++] = new PresetAction(application, ACTION_UNLOCK_SCREEN);
        if(!smallList)
            presets[index++] = new PresetAction(application, ACTION_LPP_SETTINGS);
        // Folder open needs both a full list and a folder target, which is why the folder case
        // subtracts one more for smallList.
        if(!smallList)
            if(target instanceof FolderItemView)
                presets[index++] = new PresetAction(application, ACTION_FOLDER_OPEN);
        if(!smallList)
            presets[index++] = new PresetAction(application, ACTION_DOCK_OPEN);
        if(!smallList)
            presets[index++] = new PresetAction(application, ACTION_LEFTDOCK_OPEN);
        if(!smallList)
            presets[index++] = new PresetAction(application, ACTION_RIGHTDOCK_OPEN);
        
        return presets;
    }
    
    /**
     * Runs the action for this id; triggerView is the view that started it and may be null for
     * some ids. Returns false when there is no launcher activity, for an unknown id, for the
     * default desktop and unlock actions, and when the desktop preview cannot be shown. Every
     * other path returns true, including those that only show a failure toast.
     */
    @Override
    public boolean perform(View triggerView) {
        boolean result = true;
        
        // Held as a final local so the anonymous runnables and the dialog listener below can use
        // it after this method has returned.
        final LauncherActivity launcherActivity = application.getActivity();
        if(launcherActivity!=null) {
            switch(actionId) {
                // ACTION_NONE does nothing but still returns true, unlike the default case.
                case ACTION_NONE:
                    break;
                case ACTION_ALL_APPS: {
                    // All three docks are collapsed before the drawer animation starts, so none
                    // stays expanded over it.
                    launcherActivity.getDockFragment().setExpanded(false);
                    launcherActivity.getLeftDockFragment().setExpanded(false);
                    launcherActivity.getRightDockFragment().setExpanded(false);
                    // Without a trigger view, the animation is anchored on the live preview view
                    // that BaseSettingsDialog finds instead.
                    View anchorView = triggerView!=null ? triggerView : 
                        BaseSettingsDialog.findLivePreviewView(launcherActivity);
                    // The duration scales a 300 ms base by the animation duration setting and
                    // truncates to int, so a scale of 0.5 gives 150 ms and 1.5 gives 450 ms.
                    application.getLauncherData().getCurrentScreen().getAppDrawerAdapter().animateTransition(launcherActivity, true,
                            (int) (300 * application.getSettings().getAnimationDurationScale()),
                            anchorView, anchorView, false);
                    break;
                }
                case ACTION_GOTO_DEFAULT_DESKTOP:
                    // Moves the desktop pager to the desktop's default screen index; this case
                    // returns false even though the page change was requested.
                    launcherActivity.getDesktopFragment().setCurrentPage(
                            application.getLauncherData().getDesktop().getDefaultScreenIndex());
                    result = false;
                    break;
                case ACTION_DESKTOP_PREVIEW:
                    // Close whatever is open on the current screen first, then show the preview
                    if(application.getState()==2) {
                        // In state 2 nothing is closed first, so edit mode starts at once with the
                        // scaled duration.
                        launcherActivity.enterEditDesktop(true, (int) (300 * application.getSettings().getAnimationDurationScale()));
                    }
                    else if(application.getState()==4) {
                        // States 4, 6 and 7 collapse the dock, left dock and right dock, and state
                        // 8 calls showFolder with null. Each then waits a fixed 300 ms, not scaled
                        // by the animation setting, before entering edit mode.
                        launcherActivity.getDockFragment().setExpanded(false);
                        // The runnable reads the duration scale when it runs, so a setting changed
                        // during the 300 ms wait takes effect.
                        launcherActivity.getDragLayer().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launcherActivity.enterEditDesktop(true, (int) (300 * application.getSettings().getAnimationDurationScale()));
                            }
                        }, 300);
                    }
                    else if(application.getState()==6) {
                        launcherActivity.getLeftDockFragment().setExpanded(false);
                        launcherActivity.getDragLayer().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launcherActivity.enterEditDesktop(true, (int) (300 * application.getSettings().getAnimationDurationScale()));
                            }
                        }, 300);
                    }
                    else if(application.getState()==7) {
                        launcherActivity.getRightDockFragment().setExpanded(false);
                        launcherActivity.getDragLayer().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launcherActivity.enterEditDesktop(true, (int) (300 * application.getSettings().getAnimationDurationScale()));
                            }
                        }, 300);
                    }
                    else if(application.getState()==8) {
                        launcherActivity.getFolderFragment().showFolder(
                                null, true, true, true);
                        launcherActivity.getDragLayer().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launcherActivity.enterEditDesktop(true, (int) (300 * application.getSettings().getAnimationDurationScale()));
                            }
                        }, 300);
                    }
                    else {
                        // Any other state cannot reach the preview, so the user gets a toast and
                        // the result is false.
                        result = false;
                        Toast.makeText(application, R.string.couldnt_show_dektop_preview, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ACTION_LOCK_SCREEN:
                    try {
                        // The admin component is this package's AdminReceiver; lockNow is called
                        // only while that receiver is an active device admin.
                        ComponentName deviceAdminComponentName = new ComponentName(
                                application.getPackageName(), AdminReceiver.class.getCanonicalName());
                        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) 
                                application.getSystemService(Context.DEVICE_POLICY_SERVICE);
                        if (devicePolicyManager.isAdminActive(deviceAdminComponentName)) {
                            devicePolicyManager.lockNow();
                        }
                        else {
                            // Without admin rights nothing is locked now; the dialog only offers
                            // to start the admin request, and the screen is not locked until the
                            // action runs again.
                            new AlertDialog.Builder(launcherActivity)
                                .setTitle(R.string.warning)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(R.string.settings_permissions_admin_description)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The listener runs later on the UI thread, after perform
                                        // has already returned true.
                                        launcherActivity.requestDeviceAdmin();
                                    }
                                })
                                .show();
                        }
                    }
                    catch(Exception e) {
                        // Any failure, including a SecurityException from lockNow, ends in the
                        // couldnt_lock toast while perform still returns true.
                        e.printStackTrace();
                        Toast.makeText(application, R.string.couldnt_lock, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ACTION_PEEK_STATUSBAR:
                    // Peeking is done only when the settings hide the status bar; otherwise a
                    // toast says it is already visible.
                    if(!application.getSettings().isStatusBarVisible()) {
                        // FLAG_FORCE_NOT_FULLSCREEN makes the window leave room for the status
                        // bar, which shows it even though the launcher is fullscreen.
                        launcherActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        // After about 1000 ms, posted against the animation timing, the flag is
                        // cleared again, which gives a one second peek.
                        launcherActivity.getDragLayer().postOnAnimationDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // If the activity has lost window focus by then, the flag is left
                                // set.
                                if(launcherActivity.hasWindowFocus()) { //Check if we're still in the foreground 
                                    launcherActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                                }
                            }
                        }, 1000);
                    }
                    else {
                        Toast.makeText(application, R.string.message_statusbar_already_visible, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ACTION_LPP_SETTINGS: {
                    // Area just below the bottom edge of the drag layer
                    Rect settingsRect = new Rect(0, launcherActivity.getDragLayer().getHeight(),
                            launcherActivity.getDragLayer().getWidth(),
                            launcherActivity.getDragLayer().getHeight() + 100);
                    // The default rect is used only when there is no trigger view. Example: on a
                    // 1080 by 1920 drag layer it is (0, 1920, 1080, 2020), a 100 pixel strip below
                    // the visible area. Otherwise getViewBounds receives the trigger view and this
                    // same rect object.
                    if(triggerView!=null)
                        launcherActivity.getViewBounds(triggerView, true, settingsRect);
                    launcherActivity.addFragmentSettings(null, settingsRect, true);
                    break;
                }
                case ACTION_GOOGLE_NOW:
                    try {
                        // ACTION_ASSIST opens whatever assistant the system resolves; if none can
                        // handle it, startActivity throws ActivityNotFoundException and the catch
                        // turns that into a toast.
                        launcherActivity.startActivity(new Intent(Intent.ACTION_ASSIST));
                        // The transition override follows startActivity, so it applies to the
                        // launch just made.
                        launcherActivity.overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_hold);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(application, R.string.couldnt_start_googlenow, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ACTION_GOOGLE_SEARCH:
                    try {
                        Intent googleSearchIntent = new Intent(
                                "android.search.action.GLOBAL_SEARCH");
                        // The intent is pinned to an explicit component in another app's package,
                        // so on a device without that app the launch throws and the
                        // couldnt_start_googlesearch toast is shown.
                        googleSearchIntent.setComponent(new ComponentName(
                                "com.google.android.googlequicksearchbox",
                                "com.google.android.apps.gsa.queryentry.QueryEntryActivity"));
                        launcherActivity.startActivity(googleSearchIntent);
                        launcherActivity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_hold);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(application, R.string.couldnt_start_googlesearch, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ACTION_VOICE_SEARCH:
                    try {
                        // ACTION_VOICE_ASSIST goes to whichever voice assistant the system
                        // resolves, with the same toast fallback.
                        launcherActivity.startActivity(new Intent(Intent.ACTION_VOICE_ASSIST));
                        launcherActivity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_hold);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(application, R.string.couldnt_start_voicesearch, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ACTION_FOLDER_OPEN:
                    // triggerView is cast to FolderItemView, so this id needs a folder view or
                    // null as trigger; any other view type throws an uncaught ClassCastException.
                    // createPresets offers this id only for FolderItemView targets.
                    launcherActivity.getFolderFragment().showFolder(
                            (FolderItemView) triggerView, true, true, true);
                    break;
                case ACTION_UNLOCK_SCREEN:
                    // Starts UnlockerActivity and returns false, unlike the other launch actions.
                    launcherActivity.startActivity(new Intent(launcherActivity,
                            UnlockerActivity.class));
                    result = false;
                    break;
                case ACTION_DOCK_OPEN:
                    // Each dock action reads that dock's enabled flag through the activity's
                    // application, which must be a LauncherApplication for the cast. A disabled
                    // dock gets a message instead of expanding.
                    if(((LauncherApplication) launcherActivity.getApplication()).
                            getLauncherData().getDockSettings().isEnabled()) {
                        launcherActivity.getDockFragment().setExpanded(true);
                    }
                    else {
                        Toast.makeText(launcherActivity, R.string.message_dock_disabled, 
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ACTION_LEFTDOCK_OPEN:
                    if(((LauncherApplication) launcherActivity.getApplication()).
                            getLauncherData().getLeftDock().isEnabled()) {
                        launcherActivity.getLeftDockFragment().setExpanded(true);
                    }
                    else {
                        Toast.makeText(launcherActivity, 
                                R.string.message_leftdock_disabled, Toast.LENGTH_SHORT).
                                show();
                    }
                    break;
                case ACTION_RIGHTDOCK_OPEN:
                    if(((LauncherApplication) launcherActivity.getApplication()).
                            getLauncherData().getRightDock().isEnabled()) {
                        launcherActivity.getRightDockFragment().setExpanded(true);
                    }
                    else {
                        Toast.makeText(launcherActivity, 
                                R.string.message_rightdock_disabled, Toast.LENGTH_SHORT).
                                show();
                    }
                    break;
                case ACTION_EXPAND_NOTIFICATION:
                    try
                    {
                        // StatusBarManager is reached by reflection: the statusbar service object
                        // is fetched by name and expandNotificationsPanel is looked up on the
                        // class. A missing class or method, or any exception the invoked method
                        // throws, lands in the catch and shows a toast.
                        Object statusBarManager = application.getSystemService("statusbar");
                        Class<?> statusBarManagerClass = 
                                Class.forName("android.app.StatusBarManager");
                        Method method = statusBarManagerClass.getMethod("expandNotificationsPanel");
                        method.invoke(statusBarManager);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(application, R.string.couldnt_expand_notifications, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ACTION_EXPAND_QUICKSETTINGS:
                    try
                    {
                        // Follows the same reflective path as the notification case, calling
                        // expandSettingsPanel instead.
                        Object statusBarManager = application.getSystemService("statusbar");
                        Class<?> statusBarManagerClass = 
                                Class.forName("android.app.StatusBarManager");
                        Method method = statusBarManagerClass.getMethod("expandSettingsPanel");
                        method.invoke(statusBarManager);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(application, R.string.couldnt_expand_quicksettings, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Ids with no case here do nothing and return false.
                default:
                    result = false;
                    break;
            }
        }
        else {
            // Without a launcher activity no action runs, not even those that use only system
            // services, such as lock or notification expansion.
            result = false;
        }
            
        return result;
    }

    /**
     * Maps the id to a short string resource; an id with no case returns null.
     */
    @Override
    public String getLabel() {
        String label = null;
        switch(actionId) {
            case ACTION_NONE:
                label = application.getResources().getString(R.string.action_none);
                break;
            case ACTION_ALL_APPS:
                label = application.getResources().getString(R.string.action_app_drawer);
                break;
            case ACTION_EXPAND_NOTIFICATION:
                label = application.getResources().getString(R.string.action_expand_notification);
                break;
            case ACTION_GOTO_DEFAULT_DESKTOP:
                label = application.getResources().getString(R.string.action_goto_default_desktop);
                break;
            case ACTION_PEEK_STATUSBAR:
                label = application.getResources().getString(R.string.action_peek_stausbar);
                break;
            case ACTION_LPP_SETTINGS:
                label = application.getResources().getString(R.string.action_settings_open);
                break;
            case ACTION_DESKTOP_PREVIEW:
                label = application.getResources().getString(R.string.action_desktop_preview);
                break;
            case ACTION_GOOGLE_NOW:
                label = application.getResources().getString(R.string.action_google_now);
                break;
            case ACTION_GOOGLE_SEARCH:
                label = application.getResources().getString(R.string.action_google_search);
                break;
            case ACTION_VOICE_SEARCH:
                label = application.getResources().getString(R.string.action_voice_search);
                break;
            case ACTION_UNLOCK_SCREEN:
                label = application.getResources().getString(R.string.action_unlock_screen);
                break;
            case ACTION_LOCK_SCREEN:
                label = application.getResources().getString(R.string.action_lock_screen);
                break;
            case ACTION_FOLDER_OPEN:
                label = application.getResources().getString(R.string.action_folder_open);
                break;
            case ACTION_DOCK_OPEN:
                label = application.getResources().getString(R.string.action_dock_open);
                break;
            case ACTION_LEFTDOCK_OPEN:
                label = application.getResources().getString(R.string.action_leftdock_open);
                break;
            case ACTION_RIGHTDOCK_OPEN:
                label = application.getResources().getString(R.string.action_rightdock_open);
                break;
            case ACTION_EXPAND_QUICKSETTINGS:
                label = application.getResources().getString(R.string.action_expand_quicksettings);
                break;
        }
        
        return label;
    }
    
    /**
     * A lookup parallel to getLabel that uses mostly different strings; only ACTION_NONE uses the
     * same resource in both, and an unmatched id yields null.
     */
    public String getDescription() {
        String description = null;
        switch(actionId) {
            case ACTION_NONE:
                description = application.getResources().getString(R.string.action_none);
                break;
            case ACTION_ALL_APPS:
                description = application.getResources().getString(R.string.all_apps);
                break;
            case ACTION_EXPAND_NOTIFICATION:
                description = application.getResources().getString(R.string.notifications);
                break;
            case ACTION_GOTO_DEFAULT_DESKTOP:
                description = application.getResources().getString(R.string.default_screen);
                break;
            case ACTION_PEEK_STATUSBAR:
                description = application.getResources().getString(R.string.peek_stausbar);
                break;
            case ACTION_LPP_SETTINGS:
                description = application.getResources().getString(R.string.lpp_settings);
                break;
            case ACTION_DESKTOP_PREVIEW:
                description = application.getResources().getString(R.string.desktop_preview);
                break;
            case ACTION_GOOGLE_NOW:
                description = application.getResources().getString(R.string.google_now);
                break;
            case ACTION_GOOGLE_SEARCH:
                description = application.getResources().getString(R.string.google_search);
                break;
            case ACTION_VOICE_SEARCH:
                description = application.getResources().getString(R.string.voice_search);
                break;
            case ACTION_LOCK_SCREEN:
                description = application.getResources().getString(R.string.lock_screen);
                break;
            case ACTION_UNLOCK_SCREEN:
                description = application.getResources().getString(R.string.unlock_screen);
                break;
            case ACTION_FOLDER_OPEN:
                description = application.getResources().getString(R.string.folder_open);
                break;
            case ACTION_DOCK_OPEN:
                description = application.getResources().getString(R.string.dock_open);
                break;
            case ACTION_LEFTDOCK_OPEN:
                description = application.getResources().getString(R.string.leftdock_open);
                break;
            case ACTION_RIGHTDOCK_OPEN:
                description = application.getResources().getString(R.string.rightdock_open);
                break;
            case ACTION_EXPAND_QUICKSETTINGS:
                description = application.getResources().getString(R.string.quicksettings);
                break;
        }
        
        return description;
    }
    
    public int getActionId() {
        return actionId;
    }

    /**
     * Themed drawable for the id, or 0 when nothing matches; 0 is never a valid Android resource
     * id, so callers can test for it.
     */
    public int getThemedIconRes() {
        int icon = 0;
        switch(actionId) {
            case ACTION_NONE:
                icon = R.drawable.themed_ic_settings_action_none;
                break;
            case ACTION_ALL_APPS:
                icon = R.drawable.themed_ic_settings_action_appdrawer;
                break;
            case ACTION_EXPAND_NOTIFICATION:
                icon = R.drawable.themed_ic_settings_action_expandnotifications;
                break;
            case ACTION_GOTO_DEFAULT_DESKTOP:
                icon = R.drawable.themed_ic_settings_action_goto_default_desktop;
                break;
            case ACTION_PEEK_STATUSBAR:
                icon = R.drawable.themed_ic_settings_action_peek_statusbar;
                break;
            case ACTION_LPP_SETTINGS:
                icon = R.drawable.themed_ic_settings_action_lppsettings;
                break;
            case ACTION_DESKTOP_PREVIEW:
                icon = R.drawable.themed_ic_settings_action_desktoppreview;
                break;
            case ACTION_GOOGLE_NOW:
                icon = R.drawable.themed_ic_settings_action_googlenow;
                break;
            case ACTION_GOOGLE_SEARCH:
                icon = R.drawable.themed_ic_settings_action_googlesearch;
                break;
            case ACTION_VOICE_SEARCH:
                icon = R.drawable.themed_ic_settings_action_voicesearch;
                break;
            case ACTION_LOCK_SCREEN:
                icon = R.drawable.themed_ic_settings_action_lockscreen;
                break;
            case ACTION_UNLOCK_SCREEN:
                icon = R.drawable.themed_ic_settings_action_unlockscreen;
                break;
            case ACTION_FOLDER_OPEN:
                icon = R.drawable.themed_ic_settings_action_folder_open;
                break;
            case ACTION_DOCK_OPEN:
                icon = R.drawable.themed_ic_settings_dock;
                break;
            case ACTION_LEFTDOCK_OPEN:
                icon = R.drawable.themed_ic_settings_leftdock;
                break;
            case ACTION_RIGHTDOCK_OPEN:
                icon = R.drawable.themed_ic_settings_rightdock;
                break;
            case ACTION_EXPAND_QUICKSETTINGS:
                icon = R.drawable.themed_ic_settings_action_expandquicksettings;
                break;
        }
        
        return icon;
    }
    
    /**
     * Non-themed counterpart of getThemedIconRes covering the same ids, with the same 0 when
     * nothing matches.
     */
    public int getIconRes() {
        int icon = 0;
        switch(actionId) {
            case ACTION_NONE:
                icon = R.drawable.ic_settings_action_none;
                break;
            case ACTION_ALL_APPS:
                icon = R.drawable.ic_allapps;
                break;
            case ACTION_EXPAND_NOTIFICATION:
                icon = R.drawable.ic_settings_action_expandnotifications;
                break;
            case ACTION_GOTO_DEFAULT_DESKTOP:
                icon = R.drawable.ic_settings_action_goto_default_desktop;
                break;
            case ACTION_PEEK_STATUSBAR:
                icon = R.drawable.ic_settings_statusbar;
                break;
            case ACTION_LPP_SETTINGS:
                icon = R.drawable.ic_settings_action_lppsettings;
                break;
            case ACTION_DESKTOP_PREVIEW:
                icon = R.drawable.ic_settings_action_desktoppreview;
                break;
            case ACTION_GOOGLE_NOW:
                icon = R.drawable.ic_settings_action_googlenow;
                break;
            case ACTION_GOOGLE_SEARCH:
                icon = R.drawable.ic_settings_action_googlesearch;
                break;
            case ACTION_VOICE_SEARCH:
                icon = R.drawable.ic_settings_action_voicesearch;
                break;
            case ACTION_LOCK_SCREEN:
                icon = R.drawable.ic_settings_action_lockscreen;
                break;
            case ACTION_UNLOCK_SCREEN:
                icon = R.drawable.ic_settings_action_unlockscreen;
                break;
            case ACTION_FOLDER_OPEN:
                icon = R.drawable.ic_settings_action_folder_open;
                break;
            case ACTION_DOCK_OPEN:
                icon = R.drawable.ic_settings_dock;
                break;
            case ACTION_LEFTDOCK_OPEN:
                icon = R.drawable.ic_settings_leftdock;
                break;
            case ACTION_RIGHTDOCK_OPEN:
                icon = R.drawable.ic_settings_rightdock;
                break;
            case ACTION_EXPAND_QUICKSETTINGS:
                icon = R.drawable.ic_settings_action_expandquicksettings;
                break;
        }
        
        return icon;
    }
}
