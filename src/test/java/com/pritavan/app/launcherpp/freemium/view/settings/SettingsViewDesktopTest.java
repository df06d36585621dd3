/*
 * Installs the default apps, starts the home activity and opens the desktop page of settings
 * through TestLauncher. It then clicks controls on that page and checks both the live desktop and
 * the data loaded back from Persistence. Each click waits 1000 ms so that dialog changes and any
 * animations have finished before the next step.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Checkable;
import android.widget.NumberPicker;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.TestLauncher;
import com.pritavan.app.launcherpp.freemium.data.desktop.DataDesktop;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.view.pageindicator.PageIndicatorBars;
import com.pritavan.app.launcherpp.freemium.view.pageindicator.PageIndicatorLine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** J17: the desktop settings show the stored values, apply and save a change; the grid size dialog's cancel and apply. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsViewDesktopTest {

	private LauncherActivity activity;
	private LauncherApplication app;
	private View settings;

	@Before
	public void openDesktopSettings() {
		TestLauncher.installDefaultApps();
		activity = TestLauncher.startHome().get();
		app = (LauncherApplication) activity.getApplication();
		TestLauncher.openSettings(activity, R.id.id_settings_main_desktop);
		settings = activity.getSettingsFragment();
	}

	private void click(int id) {
		settings.findViewById(id).performClick();
		TestLauncher.idle(1000);
	}

	@Test
	public void pageIndicatorPickedIsShownOnTheDesktopAndSaved() {
		click(R.id.id_settings_desktop_pageindicator);
		// The page indicator dialog opens with the line option checked, the value in effect before
		// the change.
		assertTrue(((Checkable) settings.findViewById(R.id.id_settings_dialog_pageindicator_radio_line)).isChecked());
		click(R.id.id_settings_dialog_pageindicator_radio_bars);
		click(R.id.id_settings_dialog_button_apply);

		// After apply, the desktop holds exactly one bars indicator and no line indicator. The
		// saved value is the layout name, the same form PageIndicatorTest inflates by.
		assertEquals(1, TestLauncher.findAll(activity.getDesktopFragment(), PageIndicatorBars.class).size());
		assertEquals(0, TestLauncher.findAll(activity.getDesktopFragment(), PageIndicatorLine.class).size());
		assertEquals("pageindicator_bars", Persistence.load(app).getDesktop().getPageIndicator());
	}

	@Test
	public void gridSizeCancelRestoresTheGridAndApplyResizesAndSavesEveryPage() {
		DataDesktop desktop = app.getLauncherData().getDesktop();
		// The stored width is held as rows and the height as columns, and the assertions below
		// compare against them in that same pairing.
		int rows = desktop.getGridWidth(), columns = desktop.getGridHeight();
		SpanGrid current = activity.getDesktopFragment().getCurrentFragmentScreen().getDataScreen();
		click(R.id.id_settings_desktop_grid_size);
		assertEquals(columns, ((NumberPicker) settings.findViewById(R.id.id_settings_dialog_gridsize_columns)).getValue());
		TestLauncher.turnUp((NumberPicker) settings.findViewById(R.id.id_settings_dialog_gridsize_columns));
		// Turning the picker already changes the live page before apply, and cancel puts the old
		// count back.
		assertEquals(columns + 1, current.getColumnCount());
		click(R.id.id_settings_dialog_button_cancel);
		assertEquals(columns, current.getColumnCount());

		click(R.id.id_settings_desktop_grid_size);
		TestLauncher.turnUp((NumberPicker) settings.findViewById(R.id.id_settings_dialog_gridsize_rows));
		click(R.id.id_settings_dialog_button_apply);
		DataDesktop saved = Persistence.load(app).getDesktop();
		assertEquals(rows + 1, saved.getGridWidth());
		// Every saved page, not only the one on screen, gets the new row count and keeps its
		// column count.
		for (SpanGrid page : saved.getScreens()) {
			assertEquals(rows + 1, page.getRowCount());
			assertEquals(columns, page.getColumnCount());
		}
	}
}
