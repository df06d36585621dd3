/*
 * Shows three switches for usage access, notification-listener access and device admin, each set
 * from the launcher activity's current state. When activated, it makes the three rows clickable,
 * and onClick sends each row to the activity method that opens the matching system screen or
 * request. The switches are read again on every setActive call, active or not.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.R;

public class SettingsViewPermissions extends BaseSettingsDialog implements View.OnClickListener
{
    public SettingsViewPermissions(Context context)
    {
        super(context);
    }

    public SettingsViewPermissions(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SettingsViewPermissions(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each helper casts the context to LauncherActivity, so this view has to be inflated with that
     * activity as its context.
     */
    private void openUsageAccess(View v)
    {
        ((LauncherActivity)getContext()).openUsageAccessSettings();
    }

    private void openNotificationAccess(View v)
    {
        ((LauncherActivity)getContext()).openNotificationListenerSettings();
    }

    private void openDeviceAdmin(View v)
    {
        ((LauncherActivity)getContext()).requestDeviceAdmin();
    }

    @Override
    public void setActive(boolean active)
    {
        super.setActive(active);

        // Listeners are attached only when activating, but the switch states below are refreshed
        // on every call, so calling setActive again after a system screen closes updates them.
        if (active)
        {
            findViewById(R.id.id_settings_permissions_appusage).setOnClickListener(this);
            findViewById(R.id.id_settings_permissions_notification).setOnClickListener(this);
            findViewById(R.id.id_settings_permissions_admin).setOnClickListener(this);
        }

        ((Switch)findViewById(R.id.id_settings_permissions_appusage_switch)).setChecked(((LauncherActivity)getContext()).hasUsageStatsPermission());
        ((Switch)findViewById(R.id.id_settings_permissions_notification_switch)).setChecked(((LauncherActivity)getContext()).isNotificationListenerEnabled());
        ((Switch)findViewById(R.id.id_settings_permissions_admin_switch)).setChecked(((LauncherActivity)getContext()).isDeviceAdminActive());
    }

    @Override
    public void citrus()
    {
    }

    @Override
    public void onClick(View v)
    {
        // Rows are told apart by view id. Clicks on the switches themselves never reach this
        // method because they have no listener here.
        switch (v.getId())
        {
            case R.id.id_settings_permissions_appusage:
                openUsageAccess(v);
                break;
            case R.id.id_settings_permissions_notification:
                openNotificationAccess(v);
                break;
            case R.id.id_settings_permissions_admin:
                openDeviceAdmin(v);
                break;
        }
    }
}
