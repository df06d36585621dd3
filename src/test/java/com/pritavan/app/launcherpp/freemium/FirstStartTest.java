/*
 * Runs the launcher's first start on a device with the default apps installed and checks it three
 * ways: the saved files exist, the data model holds the default desktop and dock, and the window
 * shows the expected panels and items. It then loads the saved data afresh with Persistence.load
 * and checks that the desktop pages and fixed dock match those in memory. Apps are installed
 * before the activity starts, since the lazily created LauncherApplication reads them when it
 * loads its data.
 */
package com.pritavan.app.launcherpp.freemium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.panel.Panel;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** J1: the first start builds, saves and shows the default layout; a later start loads it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FirstStartTest {

	@Test
	public void firstStartBuildsSavesAndShowsTheDefaultLayoutThatALaterStartLoads() {
		TestLauncher.installDefaultApps();
		LauncherActivity activity = TestLauncher.startHome().get();
		LauncherApplication app = (LauncherApplication) activity.getApplication();
		LauncherData data = app.getLauncherData();

		for (String part : new String[] { "launcher", "home", "desktop", "dock", "left_dock", "right_dock",
				"top_dock", "appdrawer", "widgetdrawer", "popupmenu" }) {
			// Each part of the layout must exist as a file under v_006 in the app's files
			// directory once the first start is done.
			assertTrue(part, new File(app.getFilesDir(), "v_006/" + part).isFile());
		}
		assertEquals(3, data.getDesktop().getScreens().length);
		// The dock lists the first six default apps in their order, followed by one panel item.
		assertEquals("[Phone, Messages, Browser, Email, Camera, Calculator, panel]",
				TestLauncher.describe(data.getDockSettings().getGrid()));

		View window = activity.getWindow().getDecorView();
		List<String> panels = new ArrayList<String>();
		for (Panel panel : TestLauncher.findAll(window, Panel.class)) {
			panels.add(panel.getName());
		}
		assertTrue(panels.toString(), panels.containsAll(Arrays.asList("All apps", "Clock", "Pill")));
		List<String> shown = new ArrayList<String>();
		// Items are read through their data item's string form, the label the assertion matches.
		for (ScreenItemView item : TestLauncher.findAll(window, ScreenItemView.class)) {
			shown.add(String.valueOf(item.getDataScreenItem()));
		}
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Calendar", "Contacts", "Camera", "Phone")));

		List<String> pages = new ArrayList<String>();
		for (SpanGrid page : data.getDesktop().getScreens()) {
			pages.add(TestLauncher.describe(page));
		}
		// Reads the saved files into a new LauncherData, distinct from the one in memory, so the
		// equal descriptions below show that the saved layout loads back unchanged.
		LauncherData loaded = Persistence.load(app);
		assertTrue(loaded != data);
		List<String> loadedPages = new ArrayList<String>();
		for (SpanGrid page : loaded.getDesktop().getScreens()) {
			loadedPages.add(TestLauncher.describe(page));
		}
		// Pages are compared by their described item lists, page by page and in order.
		assertEquals(pages, loadedPages);
		assertEquals(TestLauncher.describe(data.getFixedDock().getGrid()), TestLauncher.describe(loaded.getFixedDock().getGrid()));
	}
}
