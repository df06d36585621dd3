/*
 * Robolectric tests for the left, right and fixed dock settings. The @Before method only starts
 * the home activity; each test then calls open with a settings row id, which sets the settings
 * field that click and turnUp look views up in. Grid sizes are read from the dock fragment's live
 * SpanGrid before settings open and compared with the NumberPickers, with the same grid after
 * apply or cancel, and with what Persistence.load returns. The right dock test checks that,
 * without pro, the switch stays off and the get-pro dialog appears.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Checkable;
import android.widget.NumberPicker;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.TestLauncher;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

/** J19: the left, right and fixed dock settings: a change applied, shown and saved; cancel, the switch and the pro-only right dock. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsViewSideDocksTest {

	private LauncherActivity activity;
	private LauncherApplication app;
	private View settings;

	@Before
	public void startLauncher() {
		TestLauncher.installDefaultApps();
		activity = TestLauncher.startHome().get();
		app = (LauncherApplication) activity.getApplication();
		// Stays null until open runs, so calling click or turnUp first throws a
		// NullPointerException.
		settings = null;
	}

	/**
	 * Opens the settings page for the given main-menu row and keeps its view for the helpers
	 * below.
	 */
	private void open(int row) {
		TestLauncher.openSettings(activity, row);
		settings = activity.getSettingsFragment();
	}

	/**
	 * Clicks inside the currently open settings view, then idles 1000 ms so posted work completes.
	 */
	private void click(int id) {
		settings.findViewById(id).performClick();
		TestLauncher.idle(1000);
	}

	private void turnUp(int id) {
		// Raises the picker by one step; no idle follows, so a change seen right after comes
		// straight from the picker's listener.
		TestLauncher.turnUp((NumberPicker) settings.findViewById(id));
	}

	@Test
	public void leftDockColumnAddedIsShownAndSaved() {
		// The grid object is captured before settings open and checked again after apply, so the
		// test relies on the dock updating this same grid in place.
		SpanGrid shown = activity.getLeftDockFragment().getFragmentScreen().getDataScreen();
		int rows = shown.getRowCount(), columns = shown.getColumnCount();
		open(R.id.id_settings_main_leftdock);
		click(R.id.id_settings_leftdock_grid_size);
		// Both pickers start at the dock's current row and column counts.
		assertEquals(rows, ((NumberPicker) settings.findViewById(R.id.id_settings_dialog_gridsize_rows_total)).getValue());
		assertEquals(columns, ((NumberPicker) settings.findViewById(R.id.id_settings_dialog_gridsize_columns)).getValue());
		turnUp(R.id.id_settings_dialog_gridsize_columns);
		click(R.id.id_settings_dialog_button_apply);
		assertEquals(rows, shown.getRowCount());
		assertEquals(columns + 1, shown.getColumnCount());
		// With, say, 4 columns shown, one turn up and apply gives 5 on screen and 5 in the saved
		// left dock.
		assertEquals(columns + 1, Persistence.load(app).getLeftDock().getListener().getColumnCount());
	}

	@Test
	public void fixedDockGridCancelPutsTheSizeBackAndTheSwitchHidesAndSavesIt() {
		SpanGrid shown = activity.getFixedDockFragment().getFragmentScreen().getDataScreen();
		int columns = shown.getColumnCount();
		open(R.id.id_settings_main_fixeddock);
		click(R.id.id_settings_fixeddock_grid_size);
		turnUp(R.id.id_settings_dialog_gridsize_columns);
		// The picker change already resizes the shown grid before apply.
		assertEquals(columns + 1, shown.getColumnCount());
		click(R.id.id_settings_dialog_button_cancel);
		// Cancel puts the column count back to what it was before the dialog opened.
		assertEquals(columns, shown.getColumnCount());

		// The fixed dock starts enabled; one click on the row turns the switch off, hides the dock
		// fragment and saves it as disabled.
		click(R.id.id_settings_fixeddock_enable);
		assertFalse(((Checkable) settings.findViewById(R.id.id_settings_fixeddock_enable_switch)).isChecked());
		assertEquals(View.GONE, activity.getFixedDockFragment().getVisibility());
		assertFalse(Persistence.load(app).getFixedDock().isEnabled());
	}

	@Test
	public void theRightDockStaysOffWithoutProAndOffersPro() {
		open(R.id.id_settings_main_rightdock);
		click(R.id.id_settings_rightdock_enable);
		// Without pro the right dock switch stays unchecked and the launcher data keeps the dock
		// disabled.
		assertFalse(((Checkable) settings.findViewById(R.id.id_settings_rightdock_enable_switch)).isChecked());
		assertFalse(app.getLauncherData().getRightDock().isEnabled());
		AlertDialog getPro = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(getPro.isShowing());
		assertEquals(activity.getString(R.string.get_pro_title), shadowOf(getPro).getTitle());
	}
}
