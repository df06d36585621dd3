package com.pritavan.app.launcherpp.freemium;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Invisible step between the launcher and the device-admin settings. LPP_COMMAND true asks the
 * system to activate AdminReceiver, which the lock-screen action needs; false gives the rights
 * back. It finishes at once either way.
 */
public class AdminRequestActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ComponentName admin = new ComponentName(this, AdminReceiver.class);
        if (getIntent().getBooleanExtra("LPP_COMMAND", false)) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
            startActivity(intent);
        } else {
            ((DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE)).removeActiveAdmin(admin);
        }
        finish();
    }
}
