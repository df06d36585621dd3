/*
 * Resolves display text for a spec string and notifies listeners through the application's
 * handler. An "app:" spec gives an activity's label, and a "str:" spec gives the literal text
 * after the prefix. The label is resolved synchronously in the constructor. Loaders for "app:"
 * specs are recorded in a static per-component weak registry, so getLoadersFor can find them and
 * callers can run the public resolveLabel again.
 */
package com.pritavan.app.launcherpp.freemium.icon;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LabelLoader {

	private String spec;
	private String label;

	/**
	 * Static registry mapping each component to a weak set of live "app:" loaders; loaders drop
	 * out as they are collected.
	 */
	private static Map<ComponentName, WeakHashMap<LabelLoader, Boolean>> loadersbyComponent = new HashMap<ComponentName, WeakHashMap<LabelLoader, Boolean>>();

	public static interface LabelListener {
		public void onLabelLoaded(LabelLoader loader, Object object);

		default void citrus() {
		}
	}

	/**
	 * Weak listener keys mapped to weak references to each caller's tag object; a listener needs
	 * another strong reference to stay registered.
	 */
	@SuppressWarnings("rawtypes")
	private WeakHashMap<LabelListener, WeakReference> listeners = new WeakHashMap<LabelListener, WeakReference>(
			8);

	public LabelLoader(LauncherApplication app, LabelLoader other) {
		this(app, other.spec);
	}

	public LabelLoader(LauncherApplication app, String spec) {
		super();
		this.spec = spec;

		// The label is resolved before registration, so a loader can only be found through
		// getLoadersFor once its label is known.
		this.resolveLabel(app);

		if (this.spec.startsWith("app:")) {
			ComponentName name = ComponentName.unflattenFromString(this.spec
					.substring(4));
			WeakHashMap<LabelLoader, Boolean> list = loadersbyComponent
					.get(name);
			if (list == null) {
				list = new WeakHashMap<LabelLoader, Boolean>();
				loadersbyComponent.put(name, list);
			}
			list.put(this, null);
		}
	}

	/**
	 * Snapshot of the live loaders for the component, or null if none was ever registered.
	 */
	public static List<LabelLoader> getLoadersFor(ComponentName componentName) {
		WeakHashMap<LabelLoader, Boolean> loaders = loadersbyComponent
				.get(componentName);
		List<LabelLoader> result = null;

		if (loaders != null) {
			result = new ArrayList<LabelLoader>(loaders.keySet());
		}

		return result;
	}

	public String getSpec() {
		return spec;
	}

	public void resolveLabel(final LauncherApplication application) {
		if (this.spec.startsWith("app:")) {
			PackageManager pm = application.getPackageManager();

			ActivityInfo info = null;
			// The exact activity is tried first; otherwise the first activity resolved from the
			// package's launch intent is used, and the null check skips the query when the package
			// has no launch intent.
			try {
				info = pm.getActivityInfo(ComponentName
						.unflattenFromString(this.spec.substring(4)), 0);
			} catch (Exception ex) {
				ex.printStackTrace();

				try {
					Intent intent = pm.getLaunchIntentForPackage(ComponentName
							.unflattenFromString(this.spec.substring(4))
							.getPackageName());

					if (intent != null) {
						List<ResolveInfo> activities = application
								.getPackageManager().queryIntentActivities(
										intent, 0);

						if (activities.size() > 0) {
							info = activities.get(0).activityInfo;
						}
					}
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}

			// An activity that can't be resolved gives an empty label rather than null, so
			// addListener still calls back immediately.
			this.label = info == null ? "" : info.loadLabel(pm).toString();
		} else if (this.spec.startsWith("str:")) {
			// Any prefix other than "app:" or "str:" leaves label unchanged, which is null for a
			// new loader, so addListener won't call back at once.
			this.label = this.spec.substring(4);
		}

		// Listeners are notified later on the handler even if the label did not change; a listener
		// added through addListener before this runnable runs is called both there and here.
		application.postToHandler(new Runnable() {

			public void citrus() {
			}

			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void run() {
				for (LabelListener listener : LabelLoader.this.listeners
						.keySet()) {
					listener.onLabelLoaded(LabelLoader.this,
							LabelLoader.this.listeners.get(listener).get());
				}
			}
		});
	}

	/**
	 * Stores the listener with a weak reference to its tag, and calls it at once when a label is
	 * already set.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void addListener(LabelListener listener, Object object) {
		this.listeners.put(listener, new WeakReference(object));

		if (this.label != null && listener != null) {
			listener.onLabelLoaded(LabelLoader.this, object);
		}
	}

	public String getLabel() {
		return label;
	}

	public void citrus() {
	}

}
