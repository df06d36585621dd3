/*
 * Installs the default apps, starts the home activity and opens the dock page of settings through
 * TestLauncher. The dock settings object is kept from the application's live data, so changes a
 * dialog makes before apply or cancel can be read from it directly. Each test clicks through a
 * dialog and checks the dock's grid orientation, its visibility and size, and the values loaded
 * back from Persistence. A click waits 1000 ms before the next step.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.TestLauncher;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataDock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

/** J18: the dock settings show the stored values, apply and save a change; cancel, the switch and a pro-only size. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsViewDockTest {

	private LauncherActivity activity;
	private LauncherApplication app;
	private DataDock dock;
	private View settings;

	@Before
	public void openDockSettings() {
		TestLauncher.installDefaultApps();
		activity = TestLauncher.startHome().get();
		app = (LauncherApplication) activity.getApplication();
		dock = app.getLauncherData().getDockSettings();
		TestLauncher.openSettings(activity, R.id.id_settings_main_dock);
		settings = activity.getSettingsFragment();
	}

	private void click(int id) {
		settings.findViewById(id).performClick();
		TestLauncher.idle(1000);
	}

	/** The dock's grid turns with its side: 0 at the bottom, 90 on the right, -90 on the left. */
	private int dockRotation() {
		// Reads the orientation of the dock's data grid, not the rotation of its view.
		return activity.getDockFragment().getFragmentScreen().getDataScreen().getOrientation();
	}

	@Test
	public void positionAppliedTurnsTheDockToItsSideAndIsSaved() {
		click(R.id.id_settings_dock_position);
		// The position dialog opens with bottom checked, the stored position before any change.
		assertTrue(((Checkable) settings.findViewById(R.id.id_settings_dialog_position_portrait_radio_bottom)).isChecked());
		click(R.id.id_settings_dialog_position_portrait_radio_left);
		click(R.id.id_settings_dialog_button_apply);
		assertEquals(-90, dockRotation());
		assertEquals(Gravity.LEFT, Persistence.load(app).getDockSettings().getPortraitPosition());
	}

	@Test
	public void cancelPutsThePositionAndGridBackAndTheSwitchHidesAndSavesTheDock() {
		int columns = dock.getGrid().getColumnCount();
		click(R.id.id_settings_dock_grid_size);
		TestLauncher.turnUp((NumberPicker) settings.findViewById(R.id.id_settings_dialog_gridsize_columns));
		// The grid size picker changes the live dock grid at once, and cancel puts the old column
		// count back.
		assertEquals(columns + 1, dock.getGrid().getColumnCount());
		click(R.id.id_settings_dialog_button_cancel);
		assertEquals(columns, dock.getGrid().getColumnCount());

		click(R.id.id_settings_dock_position);
		click(R.id.id_settings_dialog_position_portrait_radio_right);
		// Picking a side turns the dock right away; cancel then restores both the stored position
		// and the rotation.
		assertEquals(90, dockRotation());
		click(R.id.id_settings_dialog_button_cancel);
		assertEquals(Gravity.BOTTOM, dock.getPortraitPosition());
		assertEquals(0, dockRotation());

		// The switch takes effect and is saved without an apply button: the dock fragment becomes
		// GONE and the reloaded settings show it disabled.
		click(R.id.id_settings_dock_enable);
		assertFalse(((Checkable) settings.findViewById(R.id.id_settings_dock_enable_switch)).isChecked());
		assertEquals(View.GONE, activity.getDockFragment().getVisibility());
		assertFalse(Persistence.load(app).getDockSettings().isEnabled());
	}

	@Test
	public void aProOnlySizeDraggedWithoutProGoesBackOnReleaseAndOffersPro() {
		int minSize = dock.getPortraitMinSize();
		click(R.id.id_settings_dock_minsize);
		SeekBar bar = (SeekBar) settings.findViewById(R.id.id_settings_dialog_docksize_seekbar);
		long now = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		// MotionEvent.obtain takes a down time, an event time, an action, x, y and meta state. The
		// drag runs from the middle of the bar to one pixel inside its right edge, so every point
		// stays within the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, bar.getWidth() - 1f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, bar.getWidth() - 1f, y, 0));
		TestLauncher.idle(500);
		// After release and a 500 ms wait, the minimum size is unchanged, and the latest alert
		// dialog is showing with the get_pro_title string as its title.
		assertEquals(minSize, dock.getPortraitMinSize());
		AlertDialog getPro = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(getPro.isShowing());
		assertEquals(activity.getString(R.string.get_pro_title), shadowOf(getPro).getTitle());
	}
}
