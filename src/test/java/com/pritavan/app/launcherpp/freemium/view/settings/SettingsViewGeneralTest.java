/*
 * Robolectric tests that start the home activity with the default apps installed, open the general
 * settings page and drive its dialogs by clicking views by id. Each test gets a fresh activity
 * from the @Before method, and every click lets a simulated second pass so posted work runs before
 * the asserts. Results are checked in three places: the activity's requested orientation, the
 * application's in-memory launcher data, and what Persistence.load reads back from storage. The
 * tests cover a rotation applied live and saved, cancel restoring the stored value, reset clearing
 * the grid marker, and a pro-only lock that refuses to turn on.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Checkable;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.TestLauncher;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

/** J16: the general settings show the stored values, apply and save a change; cancel, reset and the pro gate. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsViewGeneralTest {

	private LauncherActivity activity;
	private LauncherApplication app;
	private View screen;

	@Before
	public void openGeneralSettings() {
		// Runs before startHome so the apps already exist when the home activity is built.
		TestLauncher.installDefaultApps();
		activity = TestLauncher.startHome().get();
		app = (LauncherApplication) activity.getApplication();
		TestLauncher.openSettings(activity, R.id.id_settings_main_general);
		// Every later lookup goes through this view, including the dialog's radios and buttons, so
		// the dialogs are found inside the settings fragment's own view tree.
		screen = activity.getSettingsFragment();
	}

	/**
	 * Clicks the view with the given id under root, then idles 1000 ms so delayed callbacks from
	 * the click have run before the caller asserts.
	 */
	private void click(View root, int id) {
		root.findViewById(id).performClick();
		TestLauncher.idle(1000);
	}

	@Test
	public void rotationPickedAndAppliedTurnsTheHomeScreenAndIsSaved() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, activity.getRequestedOrientation());
		click(screen, R.id.id_settings_general_rotation);
		assertEquals(17, app.getState());
		// The dialog opens with the radio for the stored value already checked.
		assertTrue(((Checkable) screen.findViewById(R.id.id_settings_dialog_general_rotation_radio_fullsensor)).isChecked());

		click(screen, R.id.id_settings_dialog_general_rotation_radio_landscape);
		click(screen, R.id.id_settings_dialog_button_apply);
		// Apply changes the state value, turns the activity to landscape, and writes the rotation;
		// reading it through Persistence.load proves it reached storage, not just memory.
		assertEquals(16, app.getState());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(2, Persistence.load(app).getRotation());
	}

	@Test
	public void cancelPutsTheStoredValueBackAndResetRestoresTheDefault() {
		click(screen, R.id.id_settings_general_rotation);
		click(screen, R.id.id_settings_dialog_general_rotation_radio_reverseportrait);
		// The orientation changes as soon as a radio is picked, before apply.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
		click(screen, R.id.id_settings_dialog_button_cancel);
		// After cancel, the in-memory rotation is still the stored 4 and the orientation is back
		// to FULL_USER.
		assertEquals(4, app.getLauncherData().getRotation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, activity.getRequestedOrientation());

		click(screen, R.id.id_settings_general_gridmarker);
		click(screen, R.id.id_settings_dialog_gridmarker_radio_diamonds);
		click(screen, R.id.id_settings_dialog_button_apply);
		assertEquals(2, Persistence.load(app).getGridMarker().getType());
		click(screen, R.id.id_settings_general_gridmarker);
		// Reopening the dialog shows the saved choice, diamonds, as checked.
		assertTrue(((Checkable) screen.findViewById(R.id.id_settings_dialog_gridmarker_radio_diamonds)).isChecked());
		click(screen, R.id.id_settings_dialog_button_reset);
		click(screen, R.id.id_settings_dialog_button_apply);
		// Reset followed by apply stores no grid marker at all, so the reload gives null rather
		// than a marker of a default type.
		assertEquals(null, Persistence.load(app).getGridMarker());
	}

	@Test
	public void aProOnlyLockRevertsWithoutProAndOffersPro() {
		click(screen, R.id.id_settings_general_lockedit);
		click(screen, R.id.id_settings_general_lockedit_resize);
		// Without pro, the resize lock's checkbox flips back to unchecked and the launcher data
		// stays unlocked.
		assertFalse(((Checkable) screen.findViewById(R.id.id_settings_general_lockedit_resize)).isChecked());
		assertFalse(app.getLauncherData().isResizeLocked());
		// The latest alert dialog is the one the refused lock opened; its title identifies it as
		// the get-pro offer.
		AlertDialog getPro = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(getPro.isShowing());
		assertEquals(activity.getString(R.string.get_pro_title), shadowOf(getPro).getTitle());
	}
}
