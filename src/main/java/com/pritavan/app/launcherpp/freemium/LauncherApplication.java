package com.pritavan.app.launcherpp.freemium;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.pritavan.android.util.bitmap.BitmapUtils;
import com.pritavan.android.util.screen.ScreenHelper;
import com.pritavan.android.util.view.ViewUtils;
import com.pritavan.app.launcherpp.freemium.billing.BillingService;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.data.LauncherItem;
import com.pritavan.app.launcherpp.freemium.data.ShortcutItem;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IntentItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.shortcut.ShortcutProvider;
import com.pritavan.app.launcherpp.freemium.widget.WidgetHostView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process-wide state of the launcher: the loaded data, the stack of UI states, the attached
 * activity, the wallpaper blur, the widget host and the purchase state.
 *
 * Start: onCreate loads the data through Persistence (the saved files, or the defaults on a first
 * run) before any activity is created, and leaves state 1 on the stack. LauncherActivity.onCreate
 * then finds a state other than 0 and builds its GUI at once. State 0 stays only when the data
 * could not be read; Persistence has then asked for a restart.
 */
public class LauncherApplication extends Application {

	/** Request code of a purchase started from the get-pro dialog. */
	public static final int REQUEST_PURCHASE = 500;

	private static final int APPWIDGET_HOST_ID = 1024;

	/** States, bottom first. Numbers as LauncherActivity uses them: 0 data not loaded, 1 loaded, 2 desktop … */
	private final ArrayList<Integer> states = new ArrayList<Integer>();
	private final List<Runnable> pendingTasks = new ArrayList<Runnable>();
	private final List<PendingItem> pendingItems = new ArrayList<PendingItem>();
	private final List<DateChangeListener> dateListeners = new CopyOnWriteArrayList<DateChangeListener>();

	private Handler handler;
	private LauncherData launcherData;
	private ScreenMetrics settings;
	private LauncherActivity activity;
	private AppWidgetHost appWidgetHost;
	private BillingService billing;

	private Bitmap wallpaperBlur;
	private float wallpaperBlurScale;
	private int wallpaperWidth;
	private int wallpaperHeight;
	private int wallpaperId = -1;

	private boolean suppressUpdates;
	private boolean reloadPending;
	private SensorEventListener waveListener;

	/** An item whose app is not installed: it goes back to its grid (or to the drawer) when it is. */
	public static class PendingItem {
		final SpanGrid grid;
		final String componentKey;
		final GridItem item;
		final LauncherItem info;

		public PendingItem(SpanGrid grid, String componentKey, GridItem item, LauncherItem info) {
			this.grid = grid;
			this.componentKey = componentKey;
			this.item = item;
			this.info = info;
		}
	}

	public interface DateChangeListener {
		void onDateChanged();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				CrashHandlerActivity.reportCrash(LauncherApplication.this, ex);
			}
		});

		handler = new Handler(Looper.getMainLooper());
		LogCapture.init(this);
		states.add(0);
		settings = new ScreenMetrics(this);
		appWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID) {
			@Override
			protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
				return new WidgetHostView(context);
			}
		};
		billing = new BillingService(this);

		// Manifest receivers get no clock or wallpaper broadcasts on API 26 and later.
		IntentFilter clockFilter = new IntentFilter();
		clockFilter.addAction(Intent.ACTION_DATE_CHANGED);
		clockFilter.addAction(Intent.ACTION_TIME_CHANGED);
		clockFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		clockFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
		register(new LppBroadcastReceiver(), clockFilter);

		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addDataScheme("package");
		register(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onPackageEvent(intent);
			}
		}, packageFilter);

		LauncherData data = Persistence.load(this);
		if (data != null) {
			Persistence.loadAppDrawerContents(this, data, data.getCurrentScreen());
			ScreenMetrics.init(this, data);
			setAutoBrightness(data.getProximityWaveOnceAction() != null);
			if (data.isTesterEnabled()) {
				LogCapture.startLogging();
			}
			setState(1);
		}
	}

	private void register(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	// State stack

	/**
	 * The state on top of the stack. Throws when the stack is empty; the crash report reads the
	 * stack by popping until then.
	 */
	public int getState() {
		synchronized (states) {
			if (states.isEmpty()) {
				throw new IllegalStateException("state stack is empty");
			}
			return states.get(states.size() - 1);
		}
	}

	public void pushState(int state) {
		synchronized (states) {
			states.add(state);
		}
	}

	/** Removes the topmost occurrence of state; nothing happens when it is not on the stack. */
	public void popState(int state) {
		synchronized (states) {
			int index = states.lastIndexOf(state);
			if (index >= 0) {
				states.remove(index);
			}
		}
	}

	public boolean containsState(int state) {
		synchronized (states) {
			return states.contains(state);
		}
	}

	/** Clears the stack and leaves state alone on it. */
	public void setState(int state) {
		synchronized (states) {
			states.clear();
			states.add(state);
		}
	}

	// Data and metrics

	public LauncherData getLauncherData() {
		return launcherData;
	}

	public void setLauncherData(LauncherData launcherData) {
		this.launcherData = launcherData;
	}

	public ScreenMetrics getSettings() {
		return settings;
	}

	public ShortcutProvider getIconStore() {
		return ShortcutProvider.getInstance(this);
	}

	public AppWidgetHost getAppWidgetHost() {
		return appWidgetHost;
	}

	// Activity

	public LauncherActivity getActivity() {
		return activity;
	}

	public void attachActivity(LauncherActivity activity) {
		this.activity = activity;
	}

	public void detachActivity(LauncherActivity activity) {
		if (this.activity == activity) {
			this.activity = null;
		}
	}

	/** Starts LauncherActivity again in a new process, after this one is killed. */
	public void restart() {
		Intent intent = new Intent(this, LauncherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 200, pendingIntent);
		if (activity != null) {
			activity.finish();
		}
		Process.killProcess(Process.myPid());
	}

	public void postToHandler(Runnable runnable) {
		handler.post(runnable);
	}

	/** Tasks LauncherActivity runs once its window has focus again. */
	public List<Runnable> getPendingTasks() {
		return pendingTasks;
	}

	/** Rebuilds the attached activity's views from the data after the data changed. */
	private void reloadGUI() {
		if (activity != null) {
			activity.initGUI(false, true);
		}
	}

	// Flags of the first run

	public boolean isSuppressUpdates() {
		return suppressUpdates;
	}

	public void setSuppressUpdates(boolean suppressUpdates) {
		this.suppressUpdates = suppressUpdates;
	}

	public boolean isReloadPending() {
		return reloadPending;
	}

	public void setReloadPending(boolean reloadPending) {
		this.reloadPending = reloadPending;
	}

	/** Maps the launch animation setting 0 (system default) to the animation this system shows. */
	public int resolveSdkDefault(int transitionType) {
		if (transitionType >= 1 && transitionType <= 8) {
			return transitionType;
		}
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 1 : 3;
	}

	// Clock

	public List<DateChangeListener> getDateListeners() {
		return dateListeners;
	}

	public void addDateListener(DateChangeListener listener) {
		dateListeners.add(listener);
	}

	public void notifyDateChanged() {
		for (DateChangeListener listener : dateListeners) {
			listener.onDateChanged();
		}
	}

	// Boot, packages and shortcuts

	/** After boot the widgets are updated even before the home screen is shown. */
	public void markBootFinished() {
		appWidgetHost.startListening();
	}

	public void addPendingItem(PendingItem item) {
		synchronized (pendingItems) {
			pendingItems.add(item);
		}
	}

	private void onPackageEvent(Intent intent) {
		final LauncherData data = launcherData;
		if (data == null || intent.getData() == null) {
			return;
		}
		final String packageName = intent.getData().getSchemeSpecificPart();
		final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			// An update removes and adds the package again; only the second broadcast counts.
			if (replacing) {
				return;
			}
			data.removePackageData(this, packageName);
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && !replacing) {
			data.reloadPackage(this, packageName);
			placePendingItems(data, packageName);
		} else {
			data.updatePackageAdded(this, packageName);
		}
		reloadGUI();
	}

	/**
	 * Puts back the items of an app that was not installed when the layout was loaded. A drawer
	 * item replaces the fresh entry the package scan added, so the app keeps its saved tags.
	 */
	private void placePendingItems(LauncherData data, String packageName) {
		final ArrayList<PendingItem> placed = new ArrayList<PendingItem>();
		synchronized (pendingItems) {
			for (PendingItem pending : pendingItems) {
				final ComponentName component = ComponentName.unflattenFromString(pending.componentKey);
				if (component != null && component.getPackageName().equals(packageName)) {
					placed.add(pending);
				}
			}
			pendingItems.removeAll(placed);
		}
		for (PendingItem pending : placed) {
			if (pending.grid != null) {
				pending.grid.addItem(pending.item);
				Persistence.saveScreen(this, pending.grid);
			} else if (pending.info instanceof AppItem) {
				for (GridItem item : data.getCurrentScreen().getItems()) {
					if (item.getInfo() instanceof AppItem
							&& ((AppItem) item.getInfo()).getComponent().flattenToShortString().equals(pending.componentKey)) {
						data.getCurrentScreen().removeItem(item);
					}
				}
				data.getAppShortcuts().put(pending.componentKey, (AppItem) pending.info);
				data.getCurrentScreen().addItem(pending.item);
			}
		}
		if (!placed.isEmpty()) {
			Persistence.saveAppDrawerContents(this, data.getCurrentScreen());
		}
	}

	/**
	 * A legacy shortcut install request: the shortcut goes to the first free cell of the desktop,
	 * from the default page on.
	 */
	public void addShortcut(Intent request, Intent shortcutIntent) {
		final LauncherData data = launcherData;
		if (data == null) {
			return;
		}
		final String name = request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		Bitmap icon = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		if (icon == null) {
			Intent.ShortcutIconResource resource = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			if (resource != null) {
				try {
					Resources res = getPackageManager().getResourcesForApplication(resource.packageName);
					Drawable drawable = res.getDrawable(res.getIdentifier(resource.resourceName, null, null), null);
					icon = BitmapUtils.toBitmap(drawable, settings.getIconSize(), null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		final ComponentName component = shortcutIntent.getComponent() != null
				? shortcutIntent.getComponent() : new ComponentName(this, LauncherActivity.class);
		final String iconSpec = icon != null
				? "pers:" + Persistence.saveBitmap(this, BitmapUtils.fromBitmap(icon, settings.getIconSize(), null))
				: "app:" + component.flattenToShortString();

		final SpanGrid[] pages = data.getDesktop().getScreens();
		final int first = Math.max(0, Math.min(pages.length - 1, data.getDesktop().getDefaultPage()));
		for (int i = 0; i < pages.length; i++) {
			final SpanGrid grid = pages[(first + i) % pages.length];
			final int span = grid.getSpanSize();
			final int[] position = new int[2];
			if (grid.place(span, span, position, grid.getColumnCount(), false, null, null)) {
				grid.addItem(new IntentItem(data, grid, new ShortcutItem(component), position[0], position[1], span, span, true,
						new LabelLoader(this, "str:" + (name != null ? name : "")),
						new IconLoader(this, data, iconSpec, grid.getIconSize(), false, false, false, false),
						shortcutIntent, null, true));
				Persistence.saveScreen(this, grid);
				reloadGUI();
				return;
			}
		}
		Toast.makeText(this, R.string.message_shortcut_failed, Toast.LENGTH_SHORT).show();
	}

	// Wallpaper

	public void suggestWallpaperSize() {
		Point size = ScreenHelper.getScreenSize(getResources(), (WindowManager) getSystemService(Context.WINDOW_SERVICE));
		try {
			WallpaperManager.getInstance(this).suggestDesiredDimensions(size.x, size.y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the wallpaper again, and with blur on makes the blurred copy the docks and bars draw
	 * behind them, and the palette of the automatic colours. With onlyIfChanged nothing is done
	 * while the wallpaper is the one already processed.
	 */
	public void processWallpaper(boolean onlyIfChanged) {
		final WallpaperManager manager = WallpaperManager.getInstance(this);
		final int id = manager.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
		if (onlyIfChanged && id == wallpaperId) {
			return;
		}
		wallpaperId = id;

		Bitmap wallpaper = null;
		try {
			final Drawable drawable = manager.getDrawable();
			if (drawable != null) {
				wallpaper = BitmapUtils.toBitmap(drawable);
			}
		} catch (Exception e) {
			// The wallpaper can't be read (no permission to, or none set): no blur.
			Log.d("LauncherApplication", "processWallpaper: " + e);
		}
		if (wallpaper == null) {
			wallpaperWidth = settings.getScreenWidth();
			wallpaperHeight = settings.getScreenHeight();
			wallpaperBlur = null;
			return;
		}
		wallpaperWidth = wallpaper.getWidth();
		wallpaperHeight = wallpaper.getHeight();

		if (launcherData != null) {
			setPaletteColors(launcherData, Palette.from(wallpaper).generate());
		}

		if (launcherData == null || !launcherData.isBlurEnabled()) {
			wallpaperBlur = null;
			return;
		}
		// The blurred copy is an eighth of the wallpaper's size, with a margin of its own size on
		// every side that repeats the edges, so views beyond the wallpaper's edges still find
		// blurred pixels.
		wallpaperBlurScale = 0.125f;
		final int w = Math.max(1, Math.round(wallpaperWidth * wallpaperBlurScale));
		final int h = Math.max(1, Math.round(wallpaperHeight * wallpaperBlurScale));
		final Bitmap small = Bitmap.createScaledBitmap(wallpaper, w, h, true);
		final Bitmap padded = Bitmap.createBitmap(3 * w, 3 * h, Bitmap.Config.ARGB_8888);
		final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setShader(new BitmapShader(small, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		final Canvas canvas = new Canvas(padded);
		canvas.translate(w, h);
		canvas.drawRect(-w, -h, 2 * w, 2 * h, paint);
		final Bitmap blurred = ViewUtils.getBlurrer(this).blur(padded);
		wallpaperBlur = blurred.getWidth() == padded.getWidth() && blurred.getHeight() == padded.getHeight()
				? blurred
				: Bitmap.createBitmap(blurred, (blurred.getWidth() - padded.getWidth()) / 2,
						(blurred.getHeight() - padded.getHeight()) / 2, padded.getWidth(), padded.getHeight());
	}

	/** The automatic colours: each palette swatch and the text colour that reads on it. */
	private static void setPaletteColors(LauncherData data, Palette palette) {
		final Palette.Swatch vibrant = palette.getVibrantSwatch();
		final Palette.Swatch muted = palette.getMutedSwatch();
		data.setDominantColor(palette.getDominantColor(Color.DKGRAY));
		data.setVibrantColor(palette.getVibrantColor(Color.GRAY));
		data.setVibrantLightColor(palette.getLightVibrantColor(Color.LTGRAY));
		data.setVibrantDarkColor(palette.getDarkVibrantColor(Color.DKGRAY));
		data.setVibrantInverseColor(vibrant != null ? vibrant.getBodyTextColor() : Color.WHITE);
		data.setMutedColor(palette.getMutedColor(Color.GRAY));
		data.setMutedLightColor(palette.getLightMutedColor(Color.LTGRAY));
		data.setMutedDarkColor(palette.getDarkMutedColor(Color.DKGRAY));
		data.setMutedInverseColor(muted != null ? muted.getBodyTextColor() : Color.WHITE);
	}

	/** The blurred wallpaper, or null with blur off. */
	public Bitmap getWallpaperBlur() {
		return wallpaperBlur;
	}

	/** Pixels of the blurred copy per wallpaper pixel. */
	public float getWallpaperBlurScale() {
		return wallpaperBlurScale;
	}

	public int getWallpaperWidth() {
		return wallpaperWidth > 0 ? wallpaperWidth : settings.getScreenWidth();
	}

	public int getWallpaperHeight() {
		return wallpaperHeight > 0 ? wallpaperHeight : settings.getScreenHeight();
	}

	// Proximity wave

	/**
	 * Listens to the proximity sensor while a wave action is set: a hand passed over the sensor
	 * (near, then far within a second) runs the action.
	 */
	public void setAutoBrightness(boolean enabled) {
		final SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		final Sensor proximity = sensors != null ? sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY) : null;
		if (waveListener != null) {
			sensors.unregisterListener(waveListener);
			waveListener = null;
		}
		if (!enabled || proximity == null) {
			return;
		}
		waveListener = new SensorEventListener() {
			private long nearSince;

			@Override
			public void onSensorChanged(SensorEvent event) {
				final boolean near = event.values[0] < Math.min(5f, proximity.getMaximumRange());
				final long now = SystemClock.uptimeMillis();
				if (near) {
					nearSince = now;
				} else if (nearSince != 0 && now - nearSince < 1000) {
					nearSince = 0;
					if (activity != null && launcherData != null && launcherData.getProximityWaveOnceAction() != null) {
						launcherData.getProximityWaveOnceAction().perform(null);
					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		sensors.registerListener(waveListener, proximity, SensorManager.SENSOR_DELAY_NORMAL, handler);
	}

	// Purchase

	/** Whether pro is unlocked. */
	public boolean isAvailable() {
		return billing.isPurchased();
	}

	/**
	 * Offers the purchase of pro. fromLockedFeature tells that a locked feature was asked for.
	 * Without an activity to show it on, nothing is shown.
	 */
	public void showGetProDialog(boolean fromLockedFeature) {
		final LauncherActivity launcher = activity;
		if (launcher == null || isAvailable()) {
			return;
		}
		new AlertDialog.Builder(launcher.getAccentContext(launcherData.isDarkTheme()))
				.setTitle(R.string.get_pro_title)
				.setMessage(fromLockedFeature ? R.string.get_pro_message_locked : R.string.get_pro_message)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.get_pro_buy, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						launcher.startActivityForResult(billing.createPurchaseIntent(), REQUEST_PURCHASE);
					}
				})
				.show();
	}

	/** The result of a purchase started by showGetProDialog; true when it was one. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PURCHASE) {
			return false;
		}
		if (billing.onPurchaseResult(resultCode, data)) {
			if (activity != null) {
				activity.initGUI(false, false);
			}
		} else {
			Toast.makeText(this, R.string.get_pro_not_completed, Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/** Gives back a test purchase (tester page), which locks pro again. */
	public void cancelPurchase() {
		billing.consumePurchase();
		if (activity != null) {
			activity.initGUI(false, false);
		}
	}
}
