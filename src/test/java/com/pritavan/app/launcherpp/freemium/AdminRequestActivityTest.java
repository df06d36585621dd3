/*
 * Starts AdminRequestActivity with a boolean LPP_COMMAND extra and checks both outcomes: true
 * sends the system request to make AdminReceiver a device admin, false takes that receiver's admin
 * rights away, and either way the activity is finishing. The activity is only created, not started
 * or resumed, so the checks show what creation alone does.
 */
package com.pritavan.app.launcherpp.freemium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The request needs nothing of the launcher's own application, so a plain one hosts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdminRequestActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The component the activity must name in its request and remove on disable.
     */
    private final ComponentName admin = new ComponentName(context, AdminReceiver.class);

    private AdminRequestActivity start(boolean enable) {
        // True asks to enable, false to disable.
        Intent intent = new Intent(context, AdminRequestActivity.class).putExtra("LPP_COMMAND", enable);
        ActivityController<AdminRequestActivity> controller = Robolectric.buildActivity(AdminRequestActivity.class, intent);
        return controller.create().get();
    }

    @Test
    public void enableAsksTheSystemToActivateTheReceiver() {
        AdminRequestActivity activity = start(true);

        // The shadow records started activities instead of launching them, so the request intent
        // can be read back here.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disableGivesTheRightsBack() {
        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The receiver is made active first, so the disable path has rights to remove.
        shadowOf(manager).setActiveAdmin(admin);

        AdminRequestActivity activity = start(false);

        // Creation alone must have left the receiver inactive.
        assertFalse(manager.isAdminActive(admin));
        assertTrue(activity.isFinishing());
    }
}
