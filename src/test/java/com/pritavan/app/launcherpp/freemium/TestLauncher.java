package com.pritavan.app.launcherpp.freemium;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.ResourceItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.view.settings.BaseSettingsDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The device the launcher runs on in tests: apps installed into Robolectric's package manager and the
 * launcher started from a HOME intent, as Android starts it. Test classes that install apps before
 * the launcher's first start run with {@code @LazyApplication(LazyLoad.ON)}, so that
 * LauncherApplication.onCreate, which loads the data, sees them.
 */
public final class TestLauncher {

	/**
	 * The apps of the default layout, each with the intent DefaultLayoutFactory resolves for it (a
	 * category of ACTION_MAIN, or an action), and three more.
	 */
	public static final String[][] DEFAULT_APPS = { { "Phone", Intent.ACTION_DIAL },
			{ "Messages", Intent.CATEGORY_APP_MESSAGING }, { "Browser", Intent.CATEGORY_APP_BROWSER },
			{ "Email", Intent.CATEGORY_APP_EMAIL }, { "Camera", MediaStore.ACTION_IMAGE_CAPTURE },
			{ "Calculator", Intent.CATEGORY_APP_CALCULATOR }, { "Calendar", Intent.CATEGORY_APP_CALENDAR },
			{ "Contacts", Intent.CATEGORY_APP_CONTACTS }, { "Settings", Settings.ACTION_SETTINGS },
			{ "Music", Intent.CATEGORY_APP_MUSIC }, { "Gallery", Intent.CATEGORY_APP_GALLERY },
			{ "Maps", Intent.CATEGORY_APP_MAPS } };

	private TestLauncher() {
	}

	/** The package manager of the device; usable before the application exists. */
	public static ShadowPackageManager packages() {
		return shadowOf(((Context) ActivityThread.currentActivityThread().getSystemContext()).getPackageManager());
	}

	/** Installs a package with one launcher activity that also answers the given filters. */
	public static ComponentName installApp(String packageName, String label, IntentFilter... roles) {
		ShadowPackageManager packages = packages();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.firstInstallTime = System.currentTimeMillis();
		packages.installPackage(info);
		ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
		ActivityInfo activity = packages.addActivityIfNotPresent(component);
		activity.nonLocalizedLabel = label;
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(component, launcher);
		for (IntentFilter role : roles) {
			packages.addIntentFilterForActivity(component, role);
		}
		return component;
	}

	/** Installs the twelve apps of {@link #DEFAULT_APPS}. */
	public static void installDefaultApps() {
		for (String[] app : DEFAULT_APPS) {
			IntentFilter role;
			if (app[1].contains(".category.")) {
				role = new IntentFilter(Intent.ACTION_MAIN);
				role.addCategory(app[1]);
			} else {
				role = new IntentFilter(app[1]);
				if (app[1].equals(Intent.ACTION_DIAL)) {
					role.addDataScheme("tel");
				}
			}
			installApp("com.example." + app[0].toLowerCase(), app[0], role);
		}
	}

	/** Starts the launcher from a HOME intent (create, start, resume, first frames). */
	public static ActivityController<LauncherActivity> startHome() {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ActivityController<LauncherActivity> controller =
				Robolectric.buildActivity(LauncherActivity.class, home).setup();
		idle(3000);
		return controller;
	}

	/**
	 * Opens a settings screen as the user does: the first-run intro's OK, a long press on the desktop
	 * (edit mode), the settings button of the buttons band, then the screen's row of the settings list.
	 */
	public static BaseSettingsDialog openSettings(LauncherActivity activity, int row) {
		if (activity.getIntroFragment() != null) {
			activity.getIntroFragment().findViewById(R.id.id_intro_desktop_ok).performClick();
			idle(500);
		}
		activity.getDesktopFragment().findViewById(R.id.id_elasticviewpager_desktop).performLongClick();
		idle(1000);
		activity.getButtonsBandFragment().getButtonSettings().performClick();
		idle(1000);
		activity.getSettingsFragment().findViewById(row).performClick();
		idle(1000);
		return activity.getSettingsFragment().getSettingsViewSub();
	}

	/** Turns a number picker one step up its wheel, as a D-pad press does, drawing the frames of the turn. */
	public static void turnUp(NumberPicker picker) {
		picker.requestFocus();
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		for (int frame = 0; frame < 20; frame++) {
			idle(20);
			picker.computeScroll();
		}
	}

	/** Runs the main looper for the given time, animations and posted work included. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The items of a grid as the user reads them: app and shortcut labels, "panel" for a panel. */
	public static String describe(SpanGrid grid) {
		List<String> items = new ArrayList<String>();
		for (GridItem item : grid.getItems()) {
			items.add(item instanceof ResourceItem ? "panel" : String.valueOf(item));
		}
		return items.toString();
	}

	/** Every view of the given type below the root, in tree order. */
	public static <T extends View> List<T> findAll(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), type, found);
			}
		}
	}
}
