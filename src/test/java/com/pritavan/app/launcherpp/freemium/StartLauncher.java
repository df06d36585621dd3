package com.pritavan.app.launcherpp.freemium;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.panel.Panel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start command (see README): runs the launcher under Robolectric as Android does — the real
 * LauncherApplication, then LauncherActivity from a HOME intent through create, start and resume —
 * on a phone-sized screen with a dozen apps installed, draws its window into target/screen.png and
 * prints what the home screen holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class StartLauncher {

	@Test
	public void start() throws Exception {
		TestLauncher.installDefaultApps();
		LauncherActivity activity = TestLauncher.startHome().get();

		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		LauncherData data = ((LauncherApplication) activity.getApplication()).getLauncherData();
		SpanGrid[] pages = data.getDesktop().getScreens();
		System.out.println("Home screen, drawn into " + file.getAbsolutePath());
		System.out.println("desktop: " + pages.length + " pages");
		for (int i = 0; i < pages.length; i++) {
			System.out.println("  page " + (i + 1) + ": " + TestLauncher.describe(pages[i]));
		}
		System.out.println("dock: " + TestLauncher.describe(data.getDockSettings().getGrid()));
		System.out.println("fixed dock: " + TestLauncher.describe(data.getFixedDock().getGrid()));
		List<String> panels = new ArrayList<String>();
		for (Panel panel : TestLauncher.findAll(window, Panel.class)) {
			panels.add(panel.getName());
		}
		System.out.println("panels shown: " + panels);
		System.out.println("app drawer: " + data.getAppShortcuts().size() + " apps");
	}
}
