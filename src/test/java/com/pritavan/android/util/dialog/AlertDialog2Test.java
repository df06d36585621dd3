/*
 * Shows an AlertDialog2 on a plain activity built by Robolectric and checks that its negative
 * button dismisses it.
 */
package com.pritavan.android.util.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.pritavan.app.launcherpp.freemium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertDialog2Test
{
    @Test
    public void negativeButtonClosesTheDialog()
    {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AlertDialog2 dialog = new AlertDialog2(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        // No click listener is set, yet clicking the button found by this id must still close the
        // shown dialog.
        dialog.findViewById(R.id.id_settings_dialog_appspicker_button_negative).performClick();
        assertFalse(dialog.isShowing());
    }
}
