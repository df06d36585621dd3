/*
 * Builds an icon Bitmap from a prefixed source string ("app:", "res:", "pers:" or "iconpack:"). It
 * can pass the icon through the current IconTheme and redraw it with shadow, outline or glow
 * effects taken from LauncherData. Each constructor runs load() either inline or as a task queued
 * on one shared static LooperThread. load() stores the result and notifies listeners, either
 * directly on the main looper or through the application's handler. Loaders for "app:" sources are
 * also kept in a static per-component registry, so getIconLoaders() can find every live loader for
 * an activity.
 */
package com.pritavan.app.launcherpp.freemium.icon;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.pritavan.android.util.bitmap.BitmapUtils;
import com.pritavan.android.util.thread.LooperThread;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.theme.IconTheme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public class IconLoader {

	/**
	 * Last delivered result; it stays null until load() publishes and also when the source yields
	 * nothing, in which case addListener does not call back immediately.
	 */
	private Bitmap icon;

	/**
	 * Variant index handed to IconTheme.getIcon; it is random unless it was copied from another
	 * loader.
	 */
	private int mode;
	private int size;
	private String source;

	private boolean skipTheme;
	private boolean noShadow;

	/**
	 * The fixed seed 0 makes the sequence of random modes identical on every process start, so the
	 * n-th loader built with the random constructor gets the same mode each run.
	 */
	private static Random rand = new Random(0L);
	/**
	 * Keys are components parsed from "app:" sources, and each inner WeakHashMap acts as a weak
	 * set of loaders, so a loader drops out once nothing else references it.
	 */
	private static Map<ComponentName, WeakHashMap<IconLoader, Boolean>> loadersbyComponent = new HashMap<ComponentName, WeakHashMap<IconLoader, Boolean>>();

	public static interface IconListener {
		public void onIconLoaded(IconLoader loader, Object object);

		default void citrus() {
		}
	}

	/**
	 * Listeners are weak keys, each mapped to a weak reference to the caller's tag object; a
	 * listener with no other strong reference can be collected and will then never be called.
	 */
	@SuppressWarnings("rawtypes")
	private WeakHashMap<IconListener, WeakReference> listeners = new WeakHashMap<IconListener, WeakReference>(
			8);
	/**
	 * Shared background thread that queues every parallel load.
	 */
	private static LooperThread loadLock = new LooperThread(false);

	static {
		// Because the thread is started while this monitor is held, any notify the thread sends
		// under the same lock can only arrive after wait() releases it, so class initialization
		// blocks until that notify; an interrupt just prints the trace and continues.
		synchronized (loadLock) {
			loadLock.start();
			try {
				loadLock.wait();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Copies source, size, mode and the theme and shadow switches from other, so the new loader
	 * yields the same themed variant, then loads it again.
	 */
	public IconLoader(final LauncherApplication app, final LauncherData data,
			IconLoader other, boolean parallel, boolean front) {
		this(app, data, other.source, other.size, other.mode, other.skipTheme,
				other.noShadow, parallel, front);
	}

	public IconLoader(final LauncherApplication app, final LauncherData data,
			String source, int size, int mode, boolean skipTheme,
			boolean noShadow, boolean parallel, boolean front) {
		super();

		this.source = source;
		this.size = size;
		this.skipTheme = skipTheme;
		this.noShadow = noShadow;
		this.mode = mode;

		// The loader is registered before loading starts, so getIconLoaders can return it while
		// its icon is still pending.
		if (this.source.startsWith("app:")) {
			ComponentName name = ComponentName.unflattenFromString(this.source
					.substring(4));
			WeakHashMap<IconLoader, Boolean> list = loadersbyComponent
					.get(name);
			if (list == null) {
				list = new WeakHashMap<IconLoader, Boolean>();
				loadersbyComponent.put(name, list);
			}
			list.put(this, null);
		}

		Runnable load = new Runnable() {

			public void citrus() {
			}

			@SuppressWarnings("deprecation")
			@Override
			public void run() {

				IconLoader.this.load(app, data);

			}

		};

		// With parallel set, the load is queued on loadLock, and front puts it ahead of loads
		// already queued; otherwise load() runs on the calling thread before the constructor
		// returns.
		if (parallel) {
			if (front)
				loadLock.postAtFront(load);
			else
				loadLock.post(load);
		} else {
			load.run();
		}

	}

	public IconLoader(final LauncherApplication app, final LauncherData data,
			String source, int size, boolean skipTheme, boolean noShadow,
			boolean parallel, boolean front) {
		// Draws mode from the seeded generator, a value from 0 to Integer.MAX_VALUE - 1.
		this(app, data, source, size, rand.nextInt(Integer.MAX_VALUE),
				skipTheme, noShadow, parallel, front);
	}

	/**
	 * Returns the lowest standard density whose 48dp icon size in pixels is at least the argument,
	 * which callers pass as the target icon pixel size. The loop scans from highest to lowest and
	 * overwrites result on each match, so the smallest match is what remains. For 96 the sizes are
	 * LOW 36, MEDIUM 48, TV 63, HIGH 72 and XHIGH 96, giving 320 dpi; any value above 192 matches
	 * nothing and keeps the XXXHIGH default.
	 */
	private int closestDensity(int targetDensityDpi) {
		int definitions[] = new int[] { DisplayMetrics.DENSITY_LOW,
				DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_TV,
				DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_XHIGH,
				DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XXXHIGH
		};

		int result = DisplayMetrics.DENSITY_XXXHIGH;

		// The division is done on ints before the float cast, so TV's 213 * 48 / 160 = 63.9
		// truncates to 63.
		for (int index = definitions.length - 1; index >= 0; index--) {
			// pixel size of a 48dp icon at this density
			if ((float) (definitions[index]
					* 48 / DisplayMetrics.DENSITY_DEFAULT) >= targetDensityDpi) {
				result = definitions[index];
			}
		}

		return result;
	}

	/**
	 * Returns a snapshot list of the live loaders for the component, or null if no "app:" loader
	 * was ever created for it; the copy avoids iterating a weak map that garbage collection can
	 * shrink.
	 */
	public static List<IconLoader> getIconLoaders(
			ComponentName componentName) {
		WeakHashMap<IconLoader, Boolean> loaders = loadersbyComponent
				.get(componentName);
		List<IconLoader> result = null;

		if (loaders != null) {
			result = new ArrayList<IconLoader>(loaders.keySet());
		}

		return result;
	}

	public String getSource() {
		return source;
	}

	/**
	 * Builds the bitmap according to the source prefix, then publishes it. An unrecognised prefix,
	 * or an "iconpack:" source other than "allapps", publishes null. data must be non-null,
	 * because its icon theme is read first.
	 */
	public void load(final LauncherApplication application, LauncherData data) {
		Bitmap newIcon = null;

		IconTheme theme = data.getIconTheme();

		if (this.source.startsWith("app:")) {
			try {
				ComponentName name = ComponentName.unflattenFromString(this.source
						.substring(4));
				PackageManager pm = application.getPackageManager();

				ActivityInfo info = null;
				// If the exact activity can't be fetched, the code falls back to the first
				// activity resolved for the package's launch intent; a failure in either step is
				// printed and leaves info null, which gives a null drawable.
				try {
					info = pm.getActivityInfo(name, 0);
				} catch (Exception ex) {
					ex.printStackTrace();

					try {
						Intent mainIntent = pm.getLaunchIntentForPackage(name
								.getPackageName());
						List<ResolveInfo> activities = application
								.getPackageManager().queryIntentActivities(
										mainIntent, 0);

						if (activities.size() > 0) {
							info = activities.get(0).activityInfo;
						}
					} catch (Exception ex2) {
						ex2.printStackTrace();
					}
				}

				Drawable appDrawable = null;

				if (info != null) {
					// Any Throwable thrown while loading the icon, including errors, is wrapped in
					// a RuntimeException that names the source; the outer catch then prints it, so
					// the icon stays null and the error does not escape.
					try {
						appDrawable = info.loadIcon(pm);
					} catch (Throwable pOETIcons) {
						throw new RuntimeException(">>OOM " + this.source,
								pOETIcons);
					}
				}

				// On the theme path the theme receives the component, raw drawable, size and mode.
				// Effects are then drawn on the themed bitmap at its own width, but only when
				// noShadow is off and at least one of shadow, outline or glow is enabled.
				if (theme != null && !this.skipTheme) {
					newIcon = theme.getIcon(application, name, appDrawable, this.size,
							this.mode);

					if (newIcon != null) {
						if (!this.noShadow && data != null) {
							if (data.isIconShadowEnabled() || data.isIconOutlineEnabled()
									|| data.isIconGlowEnabled()) {
								newIcon = BitmapUtils.fromBitmap(newIcon,
										newIcon.getWidth(), data);
							}
						}
					}
				} else {
					// On the unthemed path, passing null instead of data when noShadow is set is
					// what leaves the effects out.
					newIcon = BitmapUtils.toBitmap(appDrawable, this.size,
							this.noShadow ? null : data);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (this.source.startsWith("res:")) {
			// Looks up the text after "res:" as a drawable name in the app's own package, then
			// loads it at the density chosen for the target size.
			int resId = application.getResources().getIdentifier(
					this.source.substring(4), "drawable",
					application.getPackageName());

			if (theme != null && !this.skipTheme) {
				@SuppressWarnings("deprecation")
				Drawable appDrawable = application.getResources()
						.getDrawableForDensity(resId, closestDensity(size), null);
				newIcon = theme.getIcon(application, null, appDrawable,
						this.size, this.mode);

				if (newIcon != null) {
					if (!this.noShadow && data != null) {
						if (data.isIconShadowEnabled() || data.isIconOutlineEnabled()
								|| data.isIconGlowEnabled()) {
							newIcon = BitmapUtils.fromBitmap(newIcon,
									newIcon.getWidth(), data);
						}
					}
				}
			} else {
				@SuppressWarnings("deprecation")
				Drawable drawable = application.getResources()
						.getDrawableForDensity(resId, closestDensity(size), null);

				newIcon = BitmapUtils.toBitmap(drawable,
						this.size, this.noShadow ? null : data);
			}
		} else if (this.source.startsWith("pers:")) {
			// Loads the bitmap stored under the name after "pers:"; if none loads, the icon stays
			// null, and the unthemed path rescales it to size with fromBitmap.
			Bitmap pIcon = Persistence.loadBitmap(application,
					this.source.substring(5));

			if (pIcon != null) {
				if (theme != null && !this.skipTheme) {
					BitmapDrawable pDrawable = new BitmapDrawable(application
							.getResources(), pIcon);

					newIcon = theme.getIcon(application, null, pDrawable,
							this.size, this.mode);

					if (newIcon != null) {
						if (!this.noShadow && data != null) {
							if (data.isIconShadowEnabled()
									|| data.isIconOutlineEnabled()
									|| data.isIconGlowEnabled()) {
								newIcon = BitmapUtils.fromBitmap(newIcon,
										newIcon.getWidth(), data);
							}
						}
					}
				} else {
					newIcon = BitmapUtils.fromBitmap(pIcon,
							this.size, this.noShadow ? null : data);
				}
			}
		} else if (this.source.startsWith("iconpack:")) {
			// Only the "allapps" pack is handled: the built-in all-apps drawable, themed under the
			// app drawer action component.
			String pack = this.source.substring(9);
			if ("allapps".equals(pack)) {
				if (theme != null && !this.skipTheme) {
					@SuppressWarnings("deprecation")
					Drawable drawable = application.getResources()
							.getDrawableForDensity(R.drawable.ic_allapps, closestDensity(size), null);
					newIcon = theme.getIcon(application, DefaultStyles.APP_DRAWER_ACTION_COMPONENT, drawable,
							this.size, this.mode);

					if (newIcon != null) {
						if (!this.noShadow && data != null) {
							if (data.isIconShadowEnabled() || data.isIconOutlineEnabled()
									|| data.isIconGlowEnabled()) {
								newIcon = BitmapUtils.fromBitmap(newIcon,
										newIcon.getWidth(), data);
							}
						}
					}
				} else {
					@SuppressWarnings("deprecation")
					Drawable drawable = application.getResources()
							.getDrawableForDensity(R.drawable.ic_allapps, closestDensity(size), null);

					newIcon = BitmapUtils.toBitmap(drawable,
							this.size, this.noShadow ? null : data);
				}
			}
		}

		// Final copy so that the posted runnable can capture the result.
		final Bitmap nIcon = newIcon;

		// On the main looper the result is stored and listeners are called at once; otherwise both
		// steps are handed to application.postToHandler. Each listener receives its tag object,
		// which is null if the tag has been collected.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			this.icon = newIcon;
			for (IconListener listener : this.listeners.keySet()) {
				listener.onIconLoaded(this, this.listeners.get(listener).get());
			}

		} else {
			application.postToHandler(new Runnable() {

				public void citrus() {
				}

				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public void run() {
					IconLoader.this.icon = nIcon;

					for (IconListener listener : IconLoader.this.listeners
							.keySet()) {
						listener.onIconLoaded(IconLoader.this,
								IconLoader.this.listeners.get(listener).get());
					}
				}
			});
		}
	}

	/**
	 * Registers the listener or replaces its tag. If an icon is already loaded the listener is
	 * called at once, so it sees the icon whether it was added before or after loading finished.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void addListener(IconListener listener, Object object) {
		this.listeners.put(listener, new WeakReference(object));

		if (this.icon != null && listener != null) {
			listener.onIconLoaded(this, object);
		}
	}

	public int getSize() {
		return size;
	}

	public boolean isSkipTheme() {
		return skipTheme;
	}

	public void citrus() {
	}

	public boolean isNoShadow() {
		return noShadow;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public int getMode() {
		return mode;
	}

}
