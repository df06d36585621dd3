/*
 * Hosts the launcher's view tree inside one DragLayer and drives screen changes through the
 * integer state stack held by LauncherApplication (pushState, popState, getState, containsState).
 * onCreate sets window flags and themes, then loadGUI inflates the home layout, caches its child
 * panels in fields and calls initGUI, which refreshes each panel in a fixed order; configuration
 * and orientation changes rerun initGUI. Back presses, long back presses and home intents are
 * matched against the top state and either run user-configured actions or unwind panels through
 * gotoHome, backPressAction and the settings and themes add and remove methods. Results of started
 * activities go to the most recently pushed ActivityResultHandler, and the getOnScreenBounds
 * family maps view positions into DragLayer coordinates for launch and reveal animations.
 */
package com.pritavan.app.launcherpp.freemium;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavan.android.util.bitmap.BitmapUtils;
import com.pritavan.android.util.view.ViewUtils;
import com.pritavan.android.util.color.ColorUtils;
import com.pritavan.android.util.transition.FrameSkipController;
import com.pritavan.android.util.transition.TransitionFactory;
import com.pritavan.android.util.transition.TransitionListener;
import com.pritavan.android.util.view.PritavanDrawerLayout;
import com.pritavan.app.launcherpp.freemium.ads.AdHelper;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.FolderItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.IntentItem;
import com.pritavan.app.launcherpp.freemium.grid.ResourceItem;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.grid.WidgetItem;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.panel.Panel;
import com.pritavan.app.launcherpp.freemium.panel.PanelAllApps;
import com.pritavan.app.launcherpp.freemium.panel.PanelAppsList;
import com.pritavan.app.launcherpp.freemium.panel.PanelSearchBar;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.FragmentButtonsBand;
import com.pritavan.app.launcherpp.freemium.view.FragmentDropViews;
import com.pritavan.app.launcherpp.freemium.view.FragmentHome;
import com.pritavan.app.launcherpp.freemium.view.FragmentResizer;
import com.pritavan.app.launcherpp.freemium.view.FragmentSystemBars;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.FragmentAppDrawer;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.paginated.AppDrawerPaginatedViewPager;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.paginated.FragmentAppDrawerPaginated;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.scrolling.FragmentAppDrawerScrolling;
import com.pritavan.app.launcherpp.freemium.view.desktop.DesktopViewPager;
import com.pritavan.app.launcherpp.freemium.view.desktop.FragmentDesktop;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentFakeDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentFixedDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentLeftDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentRightDock;
import com.pritavan.app.launcherpp.freemium.view.folder.FragmentFolder;
import com.pritavan.app.launcherpp.freemium.view.intro.FragmentIntro;
import com.pritavan.app.launcherpp.freemium.view.popupmenu.FragmentPopupMenu;
import com.pritavan.app.launcherpp.freemium.view.screen.FolderItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.LabeledIconView;
import com.pritavan.app.launcherpp.freemium.view.screen.PanelScreenItem;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.ShortcutView;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;
import com.pritavan.app.launcherpp.freemium.view.screen.WidgetView;
import com.pritavan.app.launcherpp.freemium.view.settings.BaseSettingsDialog;
import com.pritavan.app.launcherpp.freemium.view.settings.FragmentSettings;
import com.pritavan.app.launcherpp.freemium.view.settings.SettingsViewEditorApp;
import com.pritavan.app.launcherpp.freemium.view.settings.SettingsViewEditorFolder;
import com.pritavan.app.launcherpp.freemium.view.settings.SettingsViewEditorPanelAllApps;
import com.pritavan.app.launcherpp.freemium.view.settings.SettingsViewEditorPanelAppsList;
import com.pritavan.app.launcherpp.freemium.view.settings.SettingsViewEditorPanelSearchBar;
import com.pritavan.app.launcherpp.freemium.view.settings.SettingsViewEditorShortcut;
import com.pritavan.app.launcherpp.freemium.view.settings.SettingsViewEditorWidget;
import com.pritavan.app.launcherpp.freemium.view.settings.SettingsViewGeneral;
import com.pritavan.app.launcherpp.freemium.view.theme.FragmentThemes;
import com.pritavan.app.launcherpp.freemium.view.widgetdrawer.FragmentWidgetDrawer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

@SuppressWarnings("deprecation")
public class LauncherActivity extends Activity {

	/**
	 * Static, so it outlives a recreated activity within the same process; onCreate compares it
	 * with the current display language to detect a locale change and restart the application.
	 */
	private static String lastDisplayLanguage;

	/**
	 * Callback base for results of activities started for a result. Each method is a no-op, so a
	 * subclass overrides only the callbacks its request can produce. A handler is pushed with
	 * pushResultHandler before the request starts, and onActivityResult pops one handler per
	 * result and calls the method that matches the request code.
	 */
	public static abstract class ActivityResultHandler {

		public void onShortcutResult(Intent shortcutIntent, String name, Bitmap icon) {
		}

		public void onShortcutCancelled() {
		}

		public void onIconDataPicked(Bitmap iconData) {
		}

		public void onSystemIconPicked(IconLoader icon) {
		}

		public void onFolderResult() {
		}

		public void onRequestGranted() {
		}

		public void onRequestDenied() {
		}

		public void onSecondRequestGranted() {
		}

		public void onSecondRequestDenied() {
		}

		public void onGalleryImagePicked(Bitmap iconData) {
		}

		/**
		 * The default of 0 makes onActivityResult skip icon extraction for shortcut results, since
		 * it only decodes an icon when this size is greater than 0; image results are scaled to
		 * this size.
		 */
		public int getIconSize() {
			return 0;
		}

		public void citrus() {
		}
	}

	private LauncherData launcherModel;
	/**
	 * Obtained from app.getSettings() in onCreate; besides screen metrics it also serves as the
	 * monitor guarding the resumed flag.
	 */
	private ScreenMetrics themeManager;
	private LauncherApplication app;
	private DragLayer dragLayer;
	private FragmentIntro introFragment;
	private FragmentHome homeFragment;
	private TextView loadingView;
	private FragmentSystemBars systemBarsFragment;
	private FragmentResizer resizerFragment;
	private FragmentPopupMenu popupMenuFragment;
	private FragmentDropViews dropViewsFragment;
	private FragmentButtonsBand buttonsBandFragment;
	private FragmentFolder folderFragment;
	private FragmentDesktop desktopFragment;
	private FragmentDock dockFragment;
	private FragmentFakeDock fakeDockFragment;
	private FragmentLeftDock leftDockFragment;
	private FragmentRightDock rightDockFragment;
	private FragmentFixedDock fixedDockFragment;
	private FragmentAppDrawer appDrawerFragment;
	private FragmentWidgetDrawer widgetDrawerFragment;
	private FragmentSettings settingsFragment;
	private FragmentThemes themesFragment;
	/**
	 * Kept in a field so a new runIconAnimation call can cancel the one still running before
	 * building its own.
	 */
	private ValueAnimator iconAnimator;

	/**
	 * Attached and shown only while app.isAvailable() is false; each ad call in this class is
	 * behind that check.
	 */
	private AdHelper adHelper = new AdHelper();
	/**
	 * Handlers are popped last-in-first-out, so results are matched to handlers purely by the
	 * order in which requests were pushed, not by request code.
	 */
	private Stack<ActivityResultHandler> pendingResults = new Stack<>();
	/**
	 * Holds the item bounds passed to addFragmentSettings; it is only overwritten when non-null
	 * bounds arrive, and removeFragmentSettings reuses it to aim the closing reveal when there is
	 * no source view.
	 */
	private Rect settingsBounds = new Rect();
	/**
	 * Whether this is a ScreenItemView decides in removeFragmentSettings between the
	 * scale-and-fade exit and the circular-reveal exit.
	 */
	private View settingsSourceView;
	/**
	 * Scratch rect reused by launchActivity, which writes the source view's bounds here and hands
	 * them to the intent and the launch animation.
	 */
	private Rect launchBounds = new Rect();
	/**
	 * Shared scratch for getViewBounds; because it is a single field, the float result is
	 * overwritten by each call.
	 */
	private RectF tempBoundsF = new RectF();
	/**
	 * While true, onBackPressed and the home branch of onNewIntent return early; the reveal
	 * transitions set it at start and clear it at end so a key press cannot interrupt them.
	 */
	private boolean backAndHomeKeysBlocked;
	/**
	 * Scratch corner points for getOnScreenBounds, each holding an x,y pair that is transformed in
	 * place up the view hierarchy.
	 */
	private float[] topLeftPoints = new float[2];
	private float[] bottomRightPoints = new float[2];
	/**
	 * Time of the first back press while waiting for a possible second one; reset to 0 once a
	 * double press is recognised so a third quick press starts a new cycle.
	 */
	private long lastBackPressTime;
	/**
	 * Time of the last home intent, compared against a 300 ms window in onNewIntent to detect a
	 * double tap of the home button.
	 */
	private long lastHomeIntentTime;
	/**
	 * Written only inside synchronized blocks on themeManager; onPostResume sets it and notifies
	 * the monitor, onPause clears it.
	 */
	private boolean resumed;
	/**
	 * Starts at 0, so the first usage query covers everything up to now; each call then moves it
	 * forward so the next query only covers the time since the previous one.
	 */
	private long lastUsageQueryTime;

	/**
	 * Returns home without animation, opens the themes panel in auto-exit mode and hands it the
	 * package name; if any step throws, it goes home again with animation to leave a consistent
	 * state.
	 */
	private void applyTheme(String packageName) {
		try {
			gotoHome(false);
			addFragmentThemes();
			themesFragment.setAutoExit(true);
			themesFragment.setTheme(packageName);
		} catch (Exception e) {
			e.printStackTrace();
			gotoHome(true);
		}
	}

	/**
	 * Opens the settings panel in one of two ways. When the source is a ScreenItemView, an editor
	 * matching the item type is inflated and the panel fades in with the editor growing from 95%
	 * scale, and state 16 is pushed at once. Otherwise the panel is revealed circularly from the
	 * source view or the given bounds, keys are blocked for the length of the transition, and
	 * state 16 is pushed only when it ends.
	 */
	@SuppressLint("InflateParams")
	public void addFragmentSettings(final View source, final Rect itemBounds, final boolean animate) {
		Log.d("LauncherActivity", "addFragmentSettings\t" + animate);

		// Remembered for removeFragmentSettings, which chooses its exit animation and reveal
		// origin from this view.
		settingsSourceView = source;
		if (itemBounds != null) {
			settingsBounds.set(itemBounds);
		}

		app.processWallpaper(true);
		if (source instanceof ScreenItemView) {
			// It is an item

			settingsFragment =
					(FragmentSettings) LayoutInflater.from(this).inflate(R.layout.fragment_settings, null);

			ScreenItemView screenItem = (ScreenItemView) source;
			// The type code picks both the editor layout and the cast applied to the item view: 0
			// LabeledIconView, 1 FolderItemView, 2 WidgetView, 3 ShortcutView, 4 PanelScreenItem.
			// Other codes set no editor.
			switch (screenItem.getDataScreenItem().getInfo().getType()) {
				case 0: {
					SettingsViewEditorApp sourceView =
							(SettingsViewEditorApp) LayoutInflater.from(this)
									.inflate(R.layout.settings_editor_app, null);
					sourceView.setActive(true);
					sourceView.setViewAppIcon((LabeledIconView) screenItem);
					settingsFragment.setEditorView(sourceView);
					break;
				}
				case 1: {
					SettingsViewEditorFolder sourceView =
							(SettingsViewEditorFolder) LayoutInflater.from(this)
									.inflate(R.layout.settings_editor_folder, null);
					sourceView.setActive(true);
					sourceView.setViewFolder((FolderItemView) screenItem);
					settingsFragment.setEditorView(sourceView);
					break;
				}
				case 2: {
					SettingsViewEditorWidget sourceView =
							(SettingsViewEditorWidget) LayoutInflater.from(this)
									.inflate(R.layout.settings_editor_widget, null);
					sourceView.setActive(true);
					sourceView.setViewWidget((WidgetView) screenItem);
					settingsFragment.setEditorView(sourceView);
					break;
				}
				case 3: {
					SettingsViewEditorShortcut sourceView =
							(SettingsViewEditorShortcut) LayoutInflater.from(this)
									.inflate(R.layout.settings_editor_shortcut, null);
					sourceView.setActive(true);
					sourceView.setViewShortcut((ShortcutView) screenItem);
					settingsFragment.setEditorView(sourceView);
					break;
				}
				case 4: {
					// Panel editors are chosen by the exact class of the holder's first child, so
					// a subclass of one of these panel classes would match none of the branches.
					if (screenItem.getChildAt(0).getClass() == PanelAllApps.class) {
						SettingsViewEditorPanelAllApps sourceView =
								(SettingsViewEditorPanelAllApps) LayoutInflater.from(this)
										.inflate(R.layout.settings_editor_panel_allapps, null);
						sourceView.setActive(true);
						sourceView.setViewPanelHolder((PanelScreenItem) screenItem);
						settingsFragment.setEditorView(sourceView);
					} else if (screenItem.getChildAt(0).getClass() == PanelSearchBar.class) {
						SettingsViewEditorPanelSearchBar sourceView =
								(SettingsViewEditorPanelSearchBar) LayoutInflater.from(this)
										.inflate(R.layout.settings_editor_panel_searchbar, null);
						sourceView.setActive(true);
						sourceView.setViewPanelHolder((PanelScreenItem) screenItem);
						settingsFragment.setEditorView(sourceView);
					} else if (screenItem.getChildAt(0).getClass() == PanelAppsList.class) {
						SettingsViewEditorPanelAppsList sourceView =
								(SettingsViewEditorPanelAppsList) LayoutInflater.from(this)
										.inflate(R.layout.settings_editor_panel_appslist, null);
						sourceView.setActive(true);
						sourceView.setViewPanelHolder((PanelScreenItem) screenItem);
						settingsFragment.setEditorView(sourceView);
					}
					break;
				}
				default: {
					break;
				}
			}
			settingsFragment.setActive(true);

			// Index 0 puts the panel first in drawing order, below the home view; the later
			// setZ(1) lifts it above the other children while it fades in.
			PritavanDrawerLayout.LayoutParams lp = new PritavanDrawerLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.isContent = true;
			lp.ignorePadding = true;
			lp.applyPadding = true;
			dragLayer.addView(settingsFragment, 0, lp);

			// Prepare to animate
			BaseSettingsDialog sourceView = settingsFragment.getEditorView();
			// The editor starts at 95% scale; with animation it grows to full size over 300 ms,
			// without it is reset to full size at once.
			sourceView.setScaleX(0.95f);
			sourceView.setScaleY(0.95f);
			if (animate) {
				sourceView.animate().scaleX(1).scaleY(1).setDuration(300);
			} else {
				sourceView.setScaleX(1);
				sourceView.setScaleY(1);
			}
			settingsFragment.setZ(1);
			settingsFragment.setAlpha(0);
			if (animate) {
				settingsFragment.animate().alpha(1).withEndAction(null);
			} else {
				settingsFragment.setAlpha(1);
			}

			// On this path the state is pushed immediately, before the fade finishes, so back and
			// home presses during the fade already see state 16.
			app.pushState(16);
		} else {
			settingsFragment =
					(FragmentSettings) LayoutInflater.from(this).inflate(R.layout.fragment_settings, null);
			settingsFragment.setActive(true);
			// Kept invisible so that the change to VISIBLE made inside beginDelayedTransition is
			// the change the reveal transition animates.
			settingsFragment.setVisibility(View.INVISIBLE);

			PritavanDrawerLayout.LayoutParams lp = new PritavanDrawerLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.isContent = true;
			lp.ignorePadding = true;
			lp.applyPadding = true;
			dragLayer.addView(settingsFragment, 0, lp);

			// Start shows the panel, blocks back and home and disables the source view against
			// repeat taps; end waits one more frame, then drops the hardware layer, re-enables
			// input, hides the home view underneath, pushes state 16 and refreshes the docks and
			// drawer.
			final Transition.TransitionListener listener =
					new TransitionListener() {

						@Override
						public void citrus() {
						}

						@Override
						public void onTransitionEnd(Transition transition) {
							// Continue GUI updates after time for GPU
							dragLayer.postOnAnimation(new Runnable() {

								public void citrus() {
								}

								@Override
								public void run() {
									settingsFragment.getContentView().setLayerType(View.LAYER_TYPE_NONE, null);
									settingsFragment.setZ(0f);

									setBackAndHomeKeysBlocked(false);
									if (source != null)
										source.setEnabled(true);
									// The home view is hidden only after the reveal fully covers
									// it, so nothing shows through while the circle is still
									// growing.
									homeFragment.setVisibility(View.INVISIBLE);

									app.pushState(16);

									getDockFragment().refresh(false, true);
									getLeftDockFragment().update(false, true);
									getRightDockFragment().refresh(false, true);
									getAppDrawerFragment().initializeViews(false, true, false);
								}
							});
						}

						@Override
						public void onTransitionStart(Transition transition) {
							settingsFragment.setVisibility(View.VISIBLE);
							setBackAndHomeKeysBlocked(true);
							if (source != null)
								source.setEnabled(false);
						}
					};

			// Two posted frames separate the setup from the reveal: the first raises the panel,
			// hides it and gives its content a hardware layer, the second starts the transition
			// once that state has been laid out and drawn.
			if (animate) {
				// Continue GUI updates after time for GPU
				dragLayer.postOnAnimation(new Runnable() {

					public void citrus() {
					}

					@Override
					public void run() {
						// Prepare to animate
						settingsFragment.setZ(1f);
						settingsFragment.setVisibility(View.INVISIBLE);
						settingsFragment.getContentView().setLayerType(View.LAYER_TYPE_HARDWARE, null);

						// Continue GUI updates after time for GPU
						dragLayer.postOnAnimation(new Runnable() {

							public void citrus() {
							}

							@Override
							public void run() {
								// The base 250 ms is scaled by the user's animation scale and
								// truncated, for example 0.5 gives 125 ms and 1.3 gives 325 ms.
								int duration = (int) (250 * launcherModel.getAnimationScale());

								// Animates the overlay from opaque white (alpha 0xFF) to white
								// with zero alpha, so the overlay clears as the reveal grows.
								ValueAnimator animator = ValueAnimator.ofArgb(0xFFFFFFFF, 0xFFFFFF);
								animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

									public void citrus() {
									}

									@Override
									public void onAnimationUpdate(ValueAnimator animation) {
										settingsFragment.setOverlayColor((Integer) animation.getAnimatedValue());
									}
								});
								animator.setInterpolator(DefaultStyles.REVEAL_INTERPOLATOR);
								animator.setDuration(duration);

								Transition transition =
										TransitionFactory.createCircularRevealTransition(
												LauncherActivity.this, source, itemBounds, new int[] {
														R.id.id_settings_content, R.id.id_settings_overlay },
												animator, duration, listener);
								transition.setInterpolator(DefaultStyles.REVEAL_INTERPOLATOR);
								// beginDelayedTransition records the current state of
								// settingsFragment, and the following visibility change is what
								// the circular reveal plays out.
								TransitionManager.beginDelayedTransition(settingsFragment, transition);
								settingsFragment.setVisibility(View.VISIBLE);
							}
						});
					}
				});
			} else {
				// Without animation the listener callbacks are invoked directly with a null
				// transition, so input blocking, source disabling, home hiding and the state push
				// all still happen, the end part one frame later.
				listener.onTransitionStart(null);
				listener.onTransitionEnd(null);
			}
		}
	}

	/**
	 * Folds app usage into the drawer model. It queries aggregated usage for the window since the
	 * previous query, raises each app's sort order to the package's last-used time, and adds the
	 * window's foreground time to the value kept through setScreenId, so repeated calls accumulate
	 * across windows. Then it re-sorts for sort types 2 and 4 and refreshes the drawer.
	 */
	void updateUsageStats() {
		if (hasUsageStatsPermission()) {
			UsageStatsManager mUsageStatsManager = (UsageStatsManager) this.getSystemService(
					Context.USAGE_STATS_SERVICE);
			Calendar calendar = Calendar.getInstance();
			long endTime = calendar.getTimeInMillis();
			// The window start is advanced before the null checks below, so an interval is
			// consumed even when the method returns early.
			long startTime = lastUsageQueryTime;
			lastUsageQueryTime = endTime;

			Map<String, UsageStats> usageMap =
					mUsageStatsManager.queryAndAggregateUsageStats(startTime, endTime);
			if (usageMap == null)
				return;
			if (launcherModel == null)
				return;

			// Iterates a copy of the shortcut values, so the model's map is not walked directly
			// while items are updated.
			List<AppItem> apps = new ArrayList<>(launcherModel.getAppShortcuts().values());
			for (AppItem app : apps) {
				UsageStats usage = usageMap.get(app.getComponent().getPackageName());
				// Stats are looked up by package name, so every component of one package receives
				// the same usage values.
				if (usage != null) {
					// Set the last time used
					app.setSortOrder(Math.max(app.getSortOrder(), usage.getLastTimeUsed()));

					// Apply the usage time
					app.setScreenId(app.getScreenId() + usage.getTotalTimeInForeground());
				}
			}
			LauncherLayout launcherLayout = launcherModel.getCurrentScreen();

			if (appDrawerFragment != null) {
				// Only sort types 2 and 4 trigger a re-sort and the refresh flags that go with it;
				// other sort types get a plain refresh with all flags false.
				if ((launcherLayout.getSortType() == 2) || (launcherLayout.getSortType() == 4)) {
					launcherLayout.applySort(launcherModel, launcherLayout.getSortType());

					// runOnUiThread runs at once when already on the UI thread and posts
					// otherwise, so the refresh lands on the UI thread whichever thread calls this
					// method.
					runOnUiThread(new Runnable() {

						public void citrus() {
						}

						@Override
						public void run() {
							appDrawerFragment.refresh(true, true, false, false, true, false);
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						public void citrus() {
						}

						@Override
						public void run() {
							appDrawerFragment.refresh(false, false, false, false, false, false);
						}
					});
				}
			}
		}
	}

	/**
	 * Builds a themed context for dialogs: Material or Material Light as the base, then a style
	 * resource named Accent_ followed by the posterized accent color as eight lowercase hex
	 * digits, so a posterized color of 0xFF2196F3 selects Accent_ff2196f3.
	 */
	public Context getAccentContext(boolean forDarkBg) {
		// To accent the dialogs
		ContextThemeWrapper darkTheme =
				new ContextThemeWrapper(this, forDarkBg ? android.R.style.Theme_Material
						: android.R.style.Theme_Material_Light);
		darkTheme.getTheme().applyStyle(
				getResources().getIdentifier(
						String.format(
								"Accent_%08x",
								ColorUtils.posterize(launcherModel.getAccentColor().resolveColor(app))),
						"style", getPackageName()), true);
		return darkTheme;
	}

	public FragmentButtonsBand getButtonsBandFragment() {
		return buttonsBandFragment;
	}

	public FragmentDesktop getDesktopFragment() {
		return desktopFragment;
	}

	public DragLayer getDragLayer() {
		return dragLayer;
	}

	public FragmentDropViews getDropViewsFragment() {
		return dropViewsFragment;
	}

	public FragmentFolder getFolderFragment() {
		return folderFragment;
	}

	public FragmentHome getHomeFragment() {
		return homeFragment;
	}

	public FragmentIntro getIntroFragment() {
		return introFragment;
	}

	public FragmentPopupMenu getPopupMenuFragment() {
		return popupMenuFragment;
	}

	public FragmentResizer getResizerFragment() {
		return resizerFragment;
	}

	public FragmentSystemBars getSystemBarsFragment() {
		return systemBarsFragment;
	}

	/**
	 * Attaches the helper to this activity before showing, since an ad needs the current activity
	 * to display in.
	 */
	public void showAd() {
		if (!app.isAvailable()) {
			adHelper.attach(this);
			adHelper.show();
		}
	}

	public void showProAd() {
		if (!app.isAvailable()) {
			if (!adHelper.isLoaded()) {
				adHelper.show();
				Toast.makeText(this, R.string.pro_ad_not_ready, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Starts the activity only if at least one activity resolves the intent, otherwise a not-found
	 * toast appears. The resolved launch-animation setting picks the animation: 1 uses a clip
	 * reveal on M and later or a scale-up before M, both from the source view, and falling back to
	 * a plain start without a source; 2 to 8 start normally and override the transition with a
	 * named enter animation over anim_hold. Any exception shows an error toast.
	 */
	public void launchActivity(View sourceView, Intent intent) {
		Log.d("LauncherActivity", "startActivity");
		try {
			if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
				if (sourceView != null) {
					// ignoreSheet is true, so the bounds stay in DragLayer coordinates without the
					// padding offset; they are attached to the intent as its source bounds.
					getViewBounds(sourceView, true, launchBounds);
					intent.setSourceBounds(launchBounds);
				}

				switch (app.resolveSdkDefault(launcherModel.getLaunchAnimation())) {
					case 1: {
						if (sourceView != null) {
							ActivityOptions options;
							// Both options start at the view's own origin and span the width and
							// height just measured, so the new window grows out of the tapped
							// view.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								options = ActivityOptions.makeClipRevealAnimation(sourceView, 0, 0,
										launchBounds.width(), launchBounds.height());
							} else {
								options =
										ActivityOptions.makeScaleUpAnimation(sourceView, 0, 0,
												launchBounds.width(), launchBounds.height());
							}
							startActivity(intent, options.toBundle());
							overridePendingTransition(0, 0);
						} else {
							startActivity(intent);
						}
						break;
					}
					case 2: {
						startActivity(intent);
						overridePendingTransition(R.anim.anim_slide_bottom_in, R.anim.anim_hold);
						break;
					}
					case 3: {
						startActivity(intent);
						overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_hold);
						break;
					}
					case 4: {
						startActivity(intent);
						overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_hold);
						break;
					}
					case 5: {
						startActivity(intent);
						overridePendingTransition(R.anim.anim_spin_in, R.anim.anim_hold);
						break;
					}
					case 6: {
						startActivity(intent);
						overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_hold);
						break;
					}
					case 7: {
						startActivity(intent);
						overridePendingTransition(R.anim.anim_slide_left_in, R.anim.anim_hold);
						break;
					}
					case 8: {
						startActivity(intent);
						overridePendingTransition(R.anim.anim_blink_in, R.anim.anim_hold);
						break;
					}
					default: {
						break;
					}
				}
			} else {
				Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.error_launching_activity, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Gets the view's bounds relative to the DragLayer, rounded to whole pixels.
	 *
	 * @param v the view whose bounds we need
	 * @param outRect a bounding rect for the view's boundaries against the DragLayer
	 */
	public void getViewBounds(View v, boolean ignoreSheet, Rect outRect) {
		// Rounds each edge by adding 0.5 and truncating: 10.4 becomes 10 and 10.6 becomes 11,
		// while a negative edge such as -0.7 becomes -0.2 and truncates to 0.
		getViewBoundsF(v, ignoreSheet, tempBoundsF);
		outRect.set((int) (tempBoundsF.left + 0.5f), (int) (tempBoundsF.top + 0.5f),
				(int) (tempBoundsF.right + 0.5f), (int) (tempBoundsF.bottom + 0.5f));
	}

	/**
	 * Gets the view's bounds relative to the DragLayer.
	 *
	 * @param v the view whose bounds we need
	 * @param outRect a bounding rect for the view's boundaries against the DragLayer
	 */
	public void getViewBoundsF(View v, boolean ignoreSheet, RectF outRect) {
		// Always applies the view's own matrix, passing ignoreInitialMatrix as false.
		getViewBoundsWithOffset(v, ignoreSheet, false, outRect);
	}

	/**
	 * Gets the view's bounds relative to the DragLayer.
	 *
	 * @param v the view whose bounds we need
	 * @param outRect a bounding rect for the view's boundaries against the DragLayer
	 */
	public void getViewBoundsWithOffset(View v, boolean ignoreSheet, boolean ignoreInitialMatrix,
			RectF outRect) {
		// respectAncestor is false here, so the climb stops at the home fragment when it is
		// reached before the DragLayer.
		getOnScreenBounds(v, ignoreSheet, ignoreInitialMatrix, false, outRect);
	}

	/**
	 * Must run before the matching startActivityForResult call, because onActivityResult pops
	 * whatever handler is on top without checking the request code.
	 */
	public void pushResultHandler(ActivityResultHandler task) {
		pendingResults.push(task);
	}

	/**
	 * Returns at once while state 16, 17 or 18 is on top, leaving the bars as the settings screens
	 * set them. The launcherModel parameter shadows the field of the same name.
	 */
	public void updateSystemUi(final LauncherData launcherModel, boolean lightStatusBar) {
		if (app.getState() == 16 || app.getState() == 17 || app.getState() == 18)
			return;

		// On M and later the light-status-bar flag is set; setSystemUiVisibility replaces the
		// whole flag set, so any other visibility flag is cleared with it.
		if (lightStatusBar) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else {
				// Below M the light-status-bar flag does not exist, so a translucent black status
				// bar color is used instead together with the model's navigation bar color.
				getSystemBarsFragment().setSystemBarColors(0x8F000000, launcherModel
						.getNavigationBarColor().resolveColor(app));
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				getWindow().getDecorView().setSystemUiVisibility(0);
			} else {
				getSystemBarsFragment().setSystemBarColors(launcherModel.getStatusBarColor()
						.resolveColor(app), launcherModel.getNavigationBarColor().resolveColor(app));
			}
		}
	}

	/**
	 * Releases resources tied to a removed item. Types 0 and 3 delete the stored bitmap when the
	 * icon source starts with "pers:", passing the rest as the key, so "pers:abc" deletes "abc".
	 * Type 2 frees the widget id from the host, type 4 passes the info id and icon resource id to
	 * Panel.deletePanel, and other types need nothing here.
	 */
	public void onScreenItemRemoved(GridItem item) {
		Log.d("LauncherActivity", "onItemRemoved");

		switch (item.getInfo().getType()) {
			case 0: {
				IconLoader label = ((IconLabelItem) item).getLabel();
				if (label.getSource().startsWith("pers:")) {
					Persistence
							.deleteBitmap(app, label.getSource().substring("pers:".length()));
				}
				break;
			}
			case 2: {
				app.getAppWidgetHost().deleteAppWidgetId(((WidgetItem) item).getAppWidgetId());
				break;
			}
			case 3: {
				IconLoader handler = ((IntentItem) item).getHandler();
				if (handler.getSource().startsWith("pers:")) {
					Persistence.deleteBitmap(app, handler.getSource().substring("pers:".length()));
				}
				break;
			}
			case 4: {
				FolderItem info = (FolderItem) item.getInfo();
				Panel.deletePanel(app, info.getId(), ((ResourceItem) item).getIconResId());
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Plays the configured tap animation on an icon and posts the runnable after a delay. The
	 * default duration is 50 ms times the animation scale plus 150, so 200 ms at scale 1. Mode 1
	 * covers the icon with a blurred copy, mode 2 shrinks it evenly and mode 3 squashes it; other
	 * modes run the animator with no visible effect.
	 */
	public void runIconAnimation(final ScreenItemView iconView, Runnable runnable) {

		Log.d("LauncherActivity", "runIconAnimation");
		// Cancelling first keeps only one animator alive, so two rapid taps do not drive the same
		// or different icons from competing animators.
		if (iconAnimator != null) {
			iconAnimator.cancel();
		}

		iconAnimator = ValueAnimator.ofFloat(0f, 1f);
		iconAnimator.setDuration((int) (50 * launcherModel.getAnimationScale()) + 150);
		iconAnimator.setInterpolator(DefaultStyles.ICON_INTERPOLATOR);

		switch (launcherModel.getIconAnimation()) {
			case 1: {
				final ImageView view = (ImageView) iconView.getContentView();
				final Bitmap bitmap = ((BitmapDrawable) (view).getDrawable()).getBitmap();
				if (bitmap != null) {
					final Bitmap blurred = ViewUtils.getBlurrer(this).blur(bitmap);

					// The blur mode runs five times the scaled 200 ms, so 1000 ms at scale 1.
					iconAnimator.setDuration((int) (launcherModel.getAnimationScale() * 200) * 5);
					// A one-element array lets the update listener change a value that the
					// drawable's draw method reads on each frame.
					final float[] coverAlpha = new float[1];
					iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						public void citrus() {
						}

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (Float) animation.getAnimatedValue();
							// Cover alpha eases in over the first 30% of progress, holds at full
							// from 30% to 80%, then eases out: progress 0.15 feeds 0.5 into the
							// icon interpolator and progress 0.9 feeds about 0.5 into the fade
							// interpolator.
							if (value < 0.3f) {
								coverAlpha[0] =
										DefaultStyles.ICON_INTERPOLATOR.getInterpolation(value / 0.3f);
							} else if (value < 0.8f) {
								coverAlpha[0] = 1f;
							} else {
								coverAlpha[0] =
										1f - DefaultStyles.ICON_FADE_INTERPOLATOR.getInterpolation((value - 0.8f) / 0.19999999f);
							}
							view.invalidate();
						}
					});
					iconAnimator.addListener(new AnimatorListenerAdapter() {

						public void citrus() {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							view.setImageBitmap(bitmap);
						}
					});

					// A temporary drawable draws the original bitmap in the view bounds and then
					// the blurred copy on top at the cover alpha; it stays on the view until the
					// end listener puts the original bitmap back.
					view.setImageDrawable(new ColorDrawable() {

						Paint paint = new Paint();

						Rect bounds = new Rect();
						{
							paint.setFilterBitmap(true);
						}

						public void citrus() {
						}

						@Override
						public void draw(Canvas canvas) {
							bounds.set(getBounds());
							paint.setAlpha(255);
							canvas.drawBitmap(bitmap, null, bounds, paint);
							// The blurred bitmap is larger than the original, so the bounds grow
							// by half the difference on each side to keep them centred: a 96 px
							// original and a 120 px blur give 12 px per side.
							int wDiff = (blurred.getWidth() - bitmap.getWidth()) / 2;
							int hDiff = (blurred.getHeight() - bitmap.getHeight()) / 2;
							bounds.left -= wDiff;
							bounds.right += wDiff;
							bounds.top -= hDiff;
							bounds.bottom += hDiff;
							paint.setAlpha((int) (coverAlpha[0] * 255));
							canvas.drawBitmap(blurred, null, bounds, paint);
						}
					});
				}
				break;
			}
			case 2: {
				iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					public void citrus() {
					}

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Scale follows 1 minus 0.15 times sin(pi times progress): full size at
						// both ends and 0.85 at the midpoint.
						float scale = 1f - (float) Math.sin((Float) animation.getAnimatedValue() * 3.1415f) * 0.15f;
						iconView.setScaleX(scale);
						iconView.setScaleY(scale);
					}
				});
				break;
			}
			case 3: {
				iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					public void citrus() {
					}

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Width shrinks while height grows by the same amount, reaching 0.85 and
						// 1.15 at the midpoint, then both return to 1.
						float value = (float) Math.sin((Float) animation.getAnimatedValue() * 3.1415f) * 0.15f;
						iconView.setScaleX(1f - value);
						iconView.setScaleY(value + 1f);
					}
				});
				break;
			}
			default: {
				break;
			}
		}

		// The delay is the scaled 200 ms, truncated, times the configured delay percentage divided
		// by 100 in integer arithmetic: scale 1 with a delay of 50 gives 100 ms.
		if (runnable != null) {
			dragLayer.postOnAnimationDelayed(runnable,
					(int) (launcherModel.getAnimationScale() * 200) * launcherModel
							.getIconAnimationDelay() / 100);
		}
		iconAnimator.start();
	}

	/**
	 * Switches the desktop into or out of edit mode. A negative duration applies edit mode at
	 * once, resets pages 0 and 1 and sets the dim background directly. Otherwise the background
	 * dim and the navigation bar tint are animated over the given duration, side-dock drag
	 * listening follows the new mode, and any open folder and the resizer are hidden.
	 */
	public void enterEditDesktop(final boolean open, int duration) {
		Log.d("LauncherActivity", "enterEditDesktop\t" + open + " , " + duration);

		if (!open) {
			app.processWallpaper(true);
		}

		launcherModel.getDockSettings();

		// The immediate path only sets the dim for the open look, whatever the open argument;
		// removeFragmentThemes and removeFragmentSettings use it with open set to true.
		if (duration < 0) {
			desktopFragment.setEditMode(open, duration);
			desktopFragment.resetPage(null, 0);
			desktopFragment.resetPage(null, 1);
			dragLayer.setBackgroundColor(Color.argb(130, 0, 0, 0));
		} else {
			desktopFragment.setEditMode(open, duration);
			leftDockFragment.setDragListening(open);
			rightDockFragment.setDragListening(open);
			if (open) {
				desktopFragment.resetPage(null, 0);
				desktopFragment.resetPage(null, 1);
			} else {
				dockFragment.setDrawerLocked(false);
				fakeDockFragment.setDragListening(false);
			}
			// Nested ternary: the navigation bar color when non-zero, otherwise the dock's primary
			// color when the dock is enabled and docked on the edge, otherwise 0.
			final int anchorColor =
					launcherModel.getNavigationBarColor().resolveColor(app) != 0 ? launcherModel
							.getNavigationBarColor().resolveColor(app) : launcherModel.getDockSettings()
							.isEnabled() && dockFragment.isDockedOnEdge() ? launcherModel
							.getDockSettings().getPrimaryColor().resolveColor(app) : 0;
			// The animator runs 0 to 1 when opening and 1 to 0 when closing, so the value is
			// always the edit progress whatever the direction.
			ValueAnimator animator = ValueAnimator.ofFloat(open ? 0 : 1, open ? 1 : 0);
			animator.setDuration(duration);
			animator.setInterpolator(DefaultStyles.FADE_INTERPOLATOR);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				public void citrus() {
				}

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					final float value = (Float) animation.getAnimatedValue();

					// The dim reaches alpha 130 at full edit progress, so progress 0.5 gives alpha
					// 65.
					dragLayer.setBackgroundColor(Color.argb((int) (130 * value), 0, 0, 0));
					// The bar update is posted to the next animation frame; the anchor color's
					// alpha is scaled by one minus progress, so an alpha of 255 at progress 0.5
					// becomes 127.
					dragLayer.postOnAnimation(new Runnable() {

						public void citrus() {
						}

						@Override
						public void run() {
							systemBarsFragment.setSystemBarColors(launcherModel.getStatusBarColor()
									.resolveColor(app), ColorUtils.withAlpha(anchorColor, (int) (Color
									.alpha(anchorColor) * (1 - value))));
						}
					});
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {

				public void citrus() {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Drawer locking and fake-dock drag listening are switched on only when
					// opening ends, while closing releases them immediately before the animation
					// starts.
					if (open) {
						dockFragment.setDrawerLocked(true);
						fakeDockFragment.setDragListening(true);
					}
				}
			});
			animator.start();

			// Animation flags for hiding the folder are true only for a positive duration, so a
			// duration of 0 hides it without animation.
			folderFragment.showFolder(null, duration > 0, duration > 0, duration > 0);
			resizerFragment.hide(true);
		}
	}

	/**
	 * The second gc can collect objects whose finalizers ran in between; all three calls are
	 * requests the runtime may treat as hints.
	 */
	public void runGarbageCollection() {
		System.gc();
		Runtime.getRuntime().runFinalization();
		System.gc();
	}

	/**
	 * Returns the launcher to the plain desktop from whatever state is on top. It first restores
	 * the home view's interaction and dock visibility and hides an open folder, then unwinds the
	 * top state with or without animation, closes the app drawer when that state calls for it, and
	 * ends by pushing state 2.
	 */
	public void gotoHome(boolean animate) {
		Log.d("LauncherActivity", "gotoHome\t" + animate + " , " + app.getState());

		homeFragment.setDrawerLockMode(0);
		homeFragment.setInteractionEnabled(true);
		// The bottom and fixed docks are not made visible while state 3 is on top; the side docks
		// follow only their enabled settings.
		if (launcherModel.getDockSettings().isEnabled() && app.getState() != 3) {
			dockFragment.setVisibility(View.VISIBLE);
		}
		if (launcherModel.getLeftDock().isEnabled())
			leftDockFragment.setVisibility(View.VISIBLE);
		if (launcherModel.getRightDock().isEnabled())
			rightDockFragment.setVisibility(View.VISIBLE);
		if (launcherModel.getFixedDock().isEnabled() && app.getState() != 3) {
			fixedDockFragment.setVisibility(View.VISIBLE);
		}

		// Hide folder
		if (app.getState() == 8) {
			// Animated: the folder closes with only the last flag set; non-animated: all three
			// flags are true.
			if (animate) {
				folderFragment.showFolder(null, false, false, true);
			} else {
				folderFragment.showFolder(null, true, true, true);
			}
		}

		boolean closeAppDrawer = false;
		if (animate) {
			// Normal Animation/Transition for Home Press
			switch (app.getState()) {
				// State 3 is left with a scaled 300 ms edit-mode exit.
				case 3: {
					enterEditDesktop(false, (int) (300 * launcherModel.getAnimationScale()));
					break;
				}
				case 9: {
					closeAppDrawer = true;
					break;
				}
				// States 17 and 18 pop themselves and fall through into the state 16 handling, so
				// the settings screen under them closes too.
				case 17:
					app.popState(17);
					// fall through
				case 18:
					app.popState(18);
					// fall through
				case 16: {
					settingsFragment.setBlocked(false);

					// When state 9 is lower in the stack, only the settings layer is faded out,
					// and the recursive call then handles the state beneath; the inner call pushes
					// state 2, so this branch returns without doing so itself.
					if (app.containsState(9)) {
						app.popState(16);

						ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
						animator.setDuration((int) (300 * launcherModel.getAnimationScale()));
						animator.setInterpolator(DefaultStyles.FADE_INTERPOLATOR);
						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

							public void citrus() {
							}

							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								float value = (Float) animation.getAnimatedValue();
								settingsFragment.setAlpha(1 - value);
							}
						});
						animator.addListener(new AnimatorListenerAdapter() {

							public void citrus() {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								settingsFragment.setVisibility(View.INVISIBLE);
								settingsFragment.setAlpha(1);
								dragLayer.removeView(settingsFragment);
							}
						});
						animator.start();

						gotoHome(animate);
						return;
					}

					app.popState(16);

					// Docks recorded in the stack under the settings screen (states 4, 6 and 7)
					// are closed before the desktop is shown again.
					if (app.containsState(4)) {
						dockFragment.close();
					}
					if (app.containsState(6)) {
						leftDockFragment.closeDrawer();
					}
					if (app.containsState(7)) {
						rightDockFragment.closeDock();
					}

					homeFragment.setVisibility(View.VISIBLE);
					homeFragment.setDrawerLockMode(0);

					desktopFragment.setVisibility(View.VISIBLE);
					desktopFragment.setEditMode(false, 0);

					buttonsBandFragment.setAlpha(1);

					app.popState(16);
					enterEditDesktop(false, 0);

					// Cross-fades over the scaled 300 ms: settings alpha goes from 1 to 0 while
					// the desktop goes from 0 to 1, and at the end the settings view is hidden,
					// restored to alpha 1 and removed.
					ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
					animator.setDuration((int) (300 * launcherModel.getAnimationScale()));
					animator.setInterpolator(DefaultStyles.FADE_INTERPOLATOR);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						public void citrus() {
						}

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (Float) animation.getAnimatedValue();

							settingsFragment.setAlpha(1 - value);
							desktopFragment.setAlpha(value);
						}
					});
					animator.addListener(new AnimatorListenerAdapter() {

						public void citrus() {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							settingsFragment.setVisibility(View.INVISIBLE);
							settingsFragment.setAlpha(1);
							dragLayer.removeView(settingsFragment);
						}
					});
					animator.start();
					// If state 9 is on top once the settings states are gone, control falls
					// through so the drawer states are popped and the drawer closes as well.
					if (app.getState() != 9)
						break;
				}
					// fall through
				case 11:
					// State 11 pops itself and falls into state 10, which pops and asks for the
					// drawer to close, so both layers over the drawer are unwound.
					app.popState(11);
					// fall through
				case 10: {
					app.popState(10);
					closeAppDrawer = true;
					break;
				}
				// State 12 cross-fades the widget drawer out and the desktop and docks in; the
				// widget drawer is disabled right away and hidden when the fade ends.
				case 12: {
					homeFragment.setDrawerLockMode(0);
					desktopFragment.setVisibility(View.VISIBLE);
					desktopFragment.setEditMode(false, 0);

					buttonsBandFragment.setAlpha(1);
					app.popState(app.getState());
					enterEditDesktop(false, 0);

					ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
					animator.setDuration((int) (300 * launcherModel.getAnimationScale()));
					animator.setInterpolator(DefaultStyles.FADE_INTERPOLATOR);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						public void citrus() {
						}

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (Float) animation.getAnimatedValue();

							widgetDrawerFragment.setAlpha(1 - value);
							desktopFragment.setAlpha(value);
							fixedDockFragment.setAlpha(value);
							dockFragment.setAlpha(value);
							fakeDockFragment.setAlpha(value);
						}
					});
					animator.addListener(new AnimatorListenerAdapter() {

						public void citrus() {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							widgetDrawerFragment.setVisibility(View.INVISIBLE);
							widgetDrawerFragment.setAlpha(1);
						}
					});
					animator.start();
					widgetDrawerFragment.setEnabled(false);
					break;
				}
				// State 19 cross-fades the themes panel out while the desktop fades in, then
				// unloads the theme and removes the panel when the fade ends.
				case 19: {
					homeFragment.setVisibility(View.VISIBLE);
					homeFragment.setDrawerLockMode(0);
					desktopFragment.setVisibility(View.VISIBLE);
					desktopFragment.setEditMode(false, 0);

					buttonsBandFragment.setAlpha(1);
					app.popState(app.getState());
					enterEditDesktop(false, 0);

					ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
					animator.setDuration((int) (300 * launcherModel.getAnimationScale()));
					animator.setInterpolator(DefaultStyles.FADE_INTERPOLATOR);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						public void citrus() {
						}

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (Float) animation.getAnimatedValue();

							themesFragment.setAlpha(1 - value);
							desktopFragment.setAlpha(value);
						}
					});
					animator.addListener(new AnimatorListenerAdapter() {

						public void citrus() {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							themesFragment.unloadTheme();
							themesFragment.setVisibility(View.INVISIBLE);
							themesFragment.setAlpha(1);
							dragLayer.removeView(themesFragment);
						}
					});
					animator.start();
					break;
				}
				default: {
					break;
				}
			}

			if (closeAppDrawer) {
				// When state 5 is in the stack, the fake dock is closed and its states popped, and
				// the drawer's transforms are reset to neutral so the fade below starts from a
				// clean position.
				if (app.containsState(5)) {
					app.popState(9);
					fakeDockFragment.close();
					app.popState(5);
					appDrawerFragment.setVisibility(View.VISIBLE);
					appDrawerFragment.setAlpha(1);
					appDrawerFragment.setTranslationX(0);
					appDrawerFragment.setTranslationY(0);
				}
				// Layout mode 0 uses the scrolling drawer, which gets a synthetic touch down
				// before it is faded.
				if (launcherModel.getCurrentScreen().getLayoutMode() == 0) {
					((FragmentAppDrawerScrolling) appDrawerFragment.getContentFragment())
							.sendTouchDown();
				}

				// Rotation, scale and translation of the desktop and docks are reset, since drawer
				// open animations may leave them transformed.
				desktopFragment.setRotationX(0);
				dockFragment.setRotationX(0);
				fakeDockFragment.setRotationX(0);
				fixedDockFragment.setRotationX(0);

				desktopFragment.setScaleX(1);
				desktopFragment.setScaleY(1);
				dockFragment.setScaleX(1);
				dockFragment.setScaleY(1);
				fakeDockFragment.setScaleX(1);
				fakeDockFragment.setScaleY(1);
				fixedDockFragment.setScaleX(1);
				fixedDockFragment.setScaleY(1);

				desktopFragment.setTranslationX(0);
				desktopFragment.setTranslationY(0);
				dockFragment.setTranslationX(0);
				dockFragment.setTranslationY(0);
				fakeDockFragment.setTranslationX(0);
				fakeDockFragment.setTranslationY(0);
				fixedDockFragment.setTranslationX(0);
				fixedDockFragment.setTranslationY(0);

				// Visibility is rebuilt from the model: dock by its enabled flag, fake dock by
				// auto-arrange on the current screen, fixed dock by its enabled flag.
				desktopFragment.setVisibility(View.VISIBLE);
				dockFragment.setVisibility(launcherModel.getDockSettings().isEnabled() ? View.VISIBLE
						: View.GONE);
				fakeDockFragment.setVisibility(launcherModel.getCurrentScreen().isAutoArrange() ? View.VISIBLE
						: View.GONE);
				fixedDockFragment.setVisibility(launcherModel.getFixedDock().isEnabled() ? View.VISIBLE
						: View.GONE);
				app.popState(9);
				homeFragment.setDrawerLockMode(0);
				updateSystemUi(launcherModel, false);

				// The bar colors on screen now are captured once, so each animation frame blends
				// between them and the model's configured colors.
				final int statusBarColor = systemBarsFragment.getStatusbarAreaColor();
				final int navColor = systemBarsFragment.getNavigationbarAreaColor();

				final int curColor =
						launcherModel.getCurrentScreen().getDragImage().resolveColor(app);

				ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
				animator.setDuration((int) (300 * launcherModel.getAnimationScale()));
				animator.setInterpolator(DefaultStyles.FADE_INTERPOLATOR);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					public void citrus() {
					}

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (Float) animation.getAnimatedValue();

						appDrawerFragment.setAlpha(1 - value);
						// The background is blended between 0 and the current screen's drag-image
						// color and set back to 0 when the fade ends.
						dragLayer.setBackgroundColor(ColorUtils.blendColors(0, curColor, value));

						systemBarsFragment.setSystemBarColors(ColorUtils
								.blendColors(launcherModel.getStatusBarColor()
										.resolveColor(app), statusBarColor, value), ColorUtils
								.blendColors(launcherModel.getNavigationBarColor()
										.resolveColor(app), navColor, value));

						desktopFragment.setAlpha(value);
						dockFragment.setAlpha(value);
						fakeDockFragment.setAlpha(value);
						fixedDockFragment.setAlpha(value);
					}
				});
				animator.addListener(new AnimatorListenerAdapter() {

					public void citrus() {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						appDrawerFragment.setVisibility(View.INVISIBLE);
						appDrawerFragment.setAlpha(1);
						dragLayer.setBackgroundColor(0);
						dockFragment.setAlpha(1);
						fakeDockFragment.setAlpha(1);
						fixedDockFragment.setAlpha(1);
						appDrawerFragment.setSearchOpen(false, false);
						appDrawerFragment.setRenaming(false, false);
					}
				});
				animator.start();
				// Folder and drawer are disabled at once so they cannot take input while fading
				// out.
				folderFragment.setEnabled(false);
				appDrawerFragment.setEnabled(false);
			}
		} else {
			// Fast Animation/Transition for Home Press
			switch (app.getState()) {
				// The fast path mirrors the animated one for states 3, 9, 10, 11, 12, 16 to 18 and
				// 19, applying final visibility and alpha values directly instead of animating.
				case 3: {
					enterEditDesktop(false, 0);
					break;
				}
				case 9: {
					closeAppDrawer = true;
					break;
				}
				case 11:
					app.popState(11);
					// fall through
				case 10: {
					app.popState(10);
					closeAppDrawer = true;
					break;
				}
				case 12: {
					widgetDrawerFragment.setVisibility(View.INVISIBLE);
					widgetDrawerFragment.setAlpha(0);

					app.popState(app.getState());

					BaseSettingsDialog.resetView(desktopFragment, View.VISIBLE);
					BaseSettingsDialog.resetView(buttonsBandFragment, View.INVISIBLE);
					BaseSettingsDialog.resetView(widgetDrawerFragment, View.INVISIBLE);

					enterEditDesktop(false, 0);
					break;
				}
				case 17:
					app.popState(17);
					// fall through
				case 18:
					app.popState(18);
					// fall through
				case 16: {
					settingsFragment.setBlocked(false);

					// As in the animated path, settings over the drawer are removed immediately
					// and the recursive call closes the drawer and pushes state 2.
					if (app.containsState(9)) {
						app.popState(16);
						settingsFragment.setVisibility(View.INVISIBLE);
						dragLayer.removeView(settingsFragment);
						gotoHome(animate);
						return;
					}

					homeFragment.setVisibility(View.VISIBLE);
					homeFragment.setDrawerLockMode(0);
					desktopFragment.setVisibility(View.VISIBLE);
					desktopFragment.setEditMode(false, 0);

					buttonsBandFragment.setAlpha(1);
					app.popState(16);
					enterEditDesktop(false, 0);

					settingsFragment.setVisibility(View.INVISIBLE);
					desktopFragment.setAlpha(1);
					dragLayer.removeView(settingsFragment);
					break;
				}
				case 19: {
					themesFragment.unloadTheme();
					homeFragment.setVisibility(View.VISIBLE);
					homeFragment.setDrawerLockMode(0);

					desktopFragment.setVisibility(View.VISIBLE);
					desktopFragment.setAlpha(1);
					desktopFragment.setEditMode(false, 0);

					buttonsBandFragment.setAlpha(1);
					app.popState(app.getState());
					enterEditDesktop(false, 0);
					themesFragment.setVisibility(View.INVISIBLE);
					themesFragment.setAlpha(1);
					dragLayer.removeView(themesFragment);
					break;
				}
				default: {
					break;
				}
			}

			// Pops state 9 and, when state 5 is present, closes the fake dock first; resetView
			// then restores the desktop and docks to visible and the drawer to invisible in a
			// single step.
			if (closeAppDrawer) {
				if (app.containsState(5)) {
					app.popState(9);
					fakeDockFragment.close();
					app.popState(5);
				}
				app.popState(9);

				dragLayer.setBackgroundColor(0);
				appDrawerFragment.setSearchOpen(false, false);
				appDrawerFragment.setRenaming(false, false);
				BaseSettingsDialog.resetView(desktopFragment, View.VISIBLE);
				BaseSettingsDialog.resetView(dockFragment, View.VISIBLE);
				BaseSettingsDialog.resetView(fakeDockFragment, View.VISIBLE);
				BaseSettingsDialog.resetView(fixedDockFragment, View.VISIBLE);
				BaseSettingsDialog.resetView(appDrawerFragment, View.INVISIBLE);

				systemBarsFragment.setSystemBarColors(launcherModel.getStatusBarColor()
						.resolveColor(app), launcherModel.getNavigationBarColor().resolveColor(app));
			}
		}
		// Every path that does not return early ends here; the branches that return do so only
		// after a recursive call that has already pushed state 2.
		app.pushState(2);
	}

	/**
	 * Rebuilds icon loaders on every screen the launcher shows: the drawer pages or its scrolling
	 * screen, the suggestion row, every desktop page and all four docks.
	 */
	public void reloadAllIcons() {
		Log.d("LauncherActivity", "reloadAllIcons");

		// Layout mode 1 means the paginated drawer, where each page is refreshed; any other mode
		// is treated as the scrolling drawer with a single screen.
		if (launcherModel.getCurrentScreen().getLayoutMode() == 1) {
			AppDrawerPaginatedViewPager appDrawerViewPager =
					((FragmentAppDrawerPaginated) appDrawerFragment.getContentFragment())
							.getViewPager();
			for (int i = 0, N = appDrawerViewPager.getScreenCount(); i < N; i++) {
				FragmentScreen screen = appDrawerViewPager.getScreen(i);
				refreshScreenItems(screen);
			}
		} else {
			refreshScreenItems(((FragmentAppDrawerScrolling) appDrawerFragment.getContentFragment())
					.getFragmentScreen());
		}

		refreshScreenItems(appDrawerFragment.getFragmentScreenSuggestions());

		DesktopViewPager desktopFragmentViewPager = desktopFragment.getDekstopViewPager();
		for (int i = 0, N = desktopFragmentViewPager.getScreenCount(); i < N; i++) {
			FragmentScreen screen = desktopFragmentViewPager.getScreen(i);
			refreshScreenItems(screen);
		}

		refreshScreenItems(dockFragment.getFragmentScreen());
		refreshScreenItems(leftDockFragment.getFragmentScreen());
		refreshScreenItems(rightDockFragment.getFragmentScreen());
		refreshScreenItems(fixedDockFragment.getFragmentScreen());
	}

	/**
	 * For each item view, creates a fresh IconLoader from the old one's source, size, skip-theme
	 * and no-shadow flags, with the last two flags false, and then expands the view on the UI
	 * thread. Loader creation happens on the calling thread and only view changes go through
	 * runOnUiThread.
	 */
	private void refreshScreenItems(FragmentScreen fragmentScreen) {
		ViewFixedGridLayout screenGridLayout = fragmentScreen.getGridLayout();
		for (int j = 0, NN = screenGridLayout.getChildCount(); j < NN; j++) {
			final ScreenItemView viewItem = (ScreenItemView) screenGridLayout.getChildAt(j);

			// Empty cells return null from getChildAt and are skipped.
			if (viewItem == null)
				continue;

			final GridItem item = viewItem.getDataScreenItem();

			switch (viewItem.getDataScreenItem().getInfo().getType()) {
				case 0: {
					IconLabelItem appIconItem = (IconLabelItem) item;
					IconLoader oldLabel = appIconItem.getLabel();
					IconLoader newLabel =
							new IconLoader(app, launcherModel, oldLabel.getSource(), oldLabel.getSize(),
									oldLabel.isSkipTheme(),
									oldLabel.isNoShadow(),
									false,
									false);
					appIconItem.setLabel(newLabel);
					runOnUiThread(new Runnable() {

						public void citrus() {
						}

						@Override
						public void run() {
							viewItem.setExpanded(true);
						}
					});
					break;
				}
				// Type 1 views are folders: the folder label is rebuilt, then the method recurses
				// into the folder's own screen so icons inside the folder are reloaded too.
				case 1: {
					WidgetGridItem appIconItem = (WidgetGridItem) item;
					IconLoader oldLabel = appIconItem.getLabel();
					IconLoader newLabel =
							new IconLoader(app, launcherModel, oldLabel.getSource(), oldLabel.getSize(),
									oldLabel.isSkipTheme(),
									oldLabel.isNoShadow(),
									false,
									false);
					appIconItem.setLabel(newLabel);
					FolderItemView folderItemView = (FolderItemView) viewItem;
					refreshScreenItems(folderItemView.getFolderScreen());

					runOnUiThread(new Runnable() {

						public void citrus() {
						}

						@Override
						public void run() {
							viewItem.setExpanded(true);
						}
					});
					break;
				}
				// Shortcuts keep their icon in the handler rather than a label, so the handler is
				// replaced instead.
				case 3: {
					IntentItem shortcutItem = (IntentItem) item;
					IconLoader oldHandler = shortcutItem.getHandler();
					IconLoader newHandler =
							new IconLoader(app, launcherModel, oldHandler.getSource(),
									oldHandler.getSize(), oldHandler.isSkipTheme(),
									oldHandler.isNoShadow(), false, false);
					shortcutItem.setHandler(newHandler);
					runOnUiThread(new Runnable() {

						public void citrus() {
						}

						@Override
						public void run() {
							viewItem.setExpanded(true);
						}
					});
					break;
				}
				// Panels need no new loader; the panel view itself is refreshed on the UI thread.
				// Type 2 widgets are not touched.
				case 4: {
					final Panel childAt = (Panel) viewItem.getChildAt(0);
					runOnUiThread(new Runnable() {

						public void citrus() {
						}

						@Override
						public void run() {
							childAt.refresh();
						}
					});
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	/**
	 * Checks the usage-stats app op for this package. MODE_DEFAULT means the op defers to the
	 * PACKAGE_USAGE_STATS permission, which is then checked; any other mode grants access only
	 * when it is MODE_ALLOWED. A missing package leaves the result false.
	 */
	public boolean hasUsageStatsPermission() {
		boolean granted = false;
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
			AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
			int mode =
					appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, appInfo.uid,
							appInfo.packageName);
			if (mode == AppOpsManager.MODE_DEFAULT) {
				granted =
						(checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
			} else {
				granted = (mode == AppOpsManager.MODE_ALLOWED);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return granted;
	}

	public void requestDeviceAdmin() {
		Intent intent = new Intent(this, AdminRequestActivity.class);
		// The extra is true when device admin is not yet active, so the helper activity is told
		// which way to act.
		intent.putExtra("LPP_COMMAND", !isDeviceAdminActive());
		startActivity(intent);
	}

	/**
	 * Enabled when this package appears among the notification listener packages enabled for it.
	 */
	public boolean isNotificationListenerEnabled() {
		return NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName());
	}

	public void openNotificationListenerSettings() {
		startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
	}

	public void openUsageAccessSettings() {
		startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
	}

	/**
	 * Builds the component of AdminReceiver in this package and asks the device policy service
	 * whether it is an active admin.
	 */
	public boolean isDeviceAdminActive() {
		ComponentName cn = new ComponentName(app.getPackageName(), AdminReceiver.class.getCanonicalName());
		DevicePolicyManager manager =
				(DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return manager.isAdminActive(cn);
	}

	/**
	 * Collects folder views from the top level of each screen grid: desktop pages first, then the
	 * drawer, then the four docks. Unlike refreshScreenItems it does not look inside folders.
	 */
	public List<FolderItemView> getAllScreenViews() {
		List<FolderItemView> viewFolders = new ArrayList<>();
		DesktopViewPager desktopFragmentViewPager = desktopFragment.getDekstopViewPager();
		for (int i = 0, N = desktopFragmentViewPager.getScreenCount(); i < N; i++) {
			collectScreenItems(viewFolders, desktopFragmentViewPager.getScreen(i));
		}
		if (launcherModel.getCurrentScreen().getLayoutMode() == 0) {
			collectScreenItems(viewFolders, ((FragmentAppDrawerScrolling) appDrawerFragment
					.getContentFragment()).getFragmentScreen());
		} else {
			AppDrawerPaginatedViewPager appDrawerViewPager =
					((FragmentAppDrawerPaginated) appDrawerFragment.getContentFragment()).getViewPager();
			for (int i = 0, N = appDrawerViewPager.getScreenCount(); i < N; i++) {
				FragmentScreen screen = appDrawerViewPager.getScreen(i);
				collectScreenItems(viewFolders, screen);
			}
		}
		collectScreenItems(viewFolders, dockFragment.getFragmentScreen());
		collectScreenItems(viewFolders, leftDockFragment.getFragmentScreen());
		collectScreenItems(viewFolders, rightDockFragment.getFragmentScreen());
		collectScreenItems(viewFolders, fixedDockFragment.getFragmentScreen());
		return viewFolders;
	}

	private void collectScreenItems(List<FolderItemView> viewFolders, FragmentScreen fragmentScreen) {
		ViewFixedGridLayout group = fragmentScreen.getGridLayout();
		for (int j = 0, NN = group.getChildCount(); j < NN; j++) {
			final View view = group.getChildAt(j);
			// instanceof also skips null children, so empty cells need no separate check.
			if (view instanceof FolderItemView) {
				viewFolders.add((FolderItemView) view);
			}
		}
	}

	/**
	 * Re-applies the model to every panel. It does nothing until loadGUI has created homeFragment.
	 * The current screen is laid out again, the bars recolored, and each panel refreshed in a
	 * fixed order with the animate and storageChanged flags passed through; on first run the
	 * intro's paint setup is posted two frames later.
	 */
	@SuppressLint("RtlHardcoded")
	void initGUI(boolean animate, boolean storageChanged) {

		Log.d("LauncherActivity",
				"initGUI\t " + animate + " , " + storageChanged + " > " + themeManager.isPortrait());

		if (homeFragment == null) {
			// View is not ready. Wait to load.
			Log.d("LauncherActivity", "initGUI\t Loading not over yet.");
		} else {
			// Relayout comes first so that the panels refreshed below read the updated layout of
			// the current screen.
			launcherModel.getCurrentScreen().relayout(launcherModel);

			systemBarsFragment.setSystemBarColors(launcherModel.getStatusBarColor()
					.resolveColor(app), launcherModel.getNavigationBarColor().resolveColor(app));

			if (introFragment != null) {
				introFragment.setupOrAdvance(animate);
			}

			homeFragment.updateLayout(animate);

			systemBarsFragment.attach(animate);

			dropViewsFragment.setup(animate);

			buttonsBandFragment.setup(animate);
			resizerFragment.setup(animate);
			popupMenuFragment.refresh(animate);

			/********************** FOLDER BEGIN **********************/
			folderFragment.refreshPreview(animate, storageChanged);
			/********************** FOLDER END **********************/

			/********************** DOCK BEGIN **********************/
			dockFragment.refresh(animate, storageChanged);
			fakeDockFragment.refresh(animate, storageChanged);
			/********************** DOCK END **********************/

			desktopFragment.refreshLayout(animate, storageChanged, storageChanged, storageChanged);

			/********************** SIDE DOCKS BEGIN **********************/
			leftDockFragment.update(animate, storageChanged);
			rightDockFragment.refresh(animate, storageChanged);
			fixedDockFragment.setup(animate, storageChanged);
			/********************** SIDE DOCKS END **********************/

			/********************** DRAWER BEGIN **********************/
			appDrawerFragment.initializeViews(animate, storageChanged, storageChanged);
			widgetDrawerFragment.initialize(animate, storageChanged);
			/********************** DRAWER END **********************/

			if (settingsFragment != null) {
				settingsFragment.setActive(animate);
			}
			if (themesFragment != null) {
				themesFragment.initialize(animate);
			}

			// The two nested posts delay initPaint by two animation frames, after the refreshed
			// views have been laid out.
			if (launcherModel.isFirstRun() && !app.isSuppressUpdates()) {
				dragLayer.postOnAnimation(new Runnable() {

					public void citrus() {
					}

					@Override
					public void run() {
						dragLayer.postOnAnimation(new Runnable() {

							public void citrus() {
							}

							@Override
							public void run() {
								introFragment.initPaint();
							}
						});
					}
				});
			}
		}
	}

	public FragmentDock getDockFragment() {
		return dockFragment;
	}

	public FragmentFakeDock getFakeDockFragment() {
		return fakeDockFragment;
	}

	public FragmentLeftDock getLeftDockFragment() {
		return leftDockFragment;
	}

	public FragmentRightDock getRightDockFragment() {
		return rightDockFragment;
	}

	public FragmentFixedDock getFixedDockFragment() {
		return fixedDockFragment;
	}

	/**
	 * Finds the on-screen bounds of the specified view by mapping its corners through the matrices,
	 * scroll offsets and positions of its parents.
	 *
	 * @param v The view to get the onscreen frame of.
	 * @param ignoreSheet If false, the result is offset by the DragLayer's left and top padding.
	 * @param ignoreInitialMatrix If true, the view's own matrix is not applied.
	 * @param respectAncestor If true, climbing continues past the home fragment up to the DragLayer.
	 * @param r The argument to which the screen bounds will be set.
	 * @return False if a parent was missing before the climb finished.
	 */
	public boolean getOnScreenBounds(View v, boolean ignoreSheet, boolean ignoreInitialMatrix,
			boolean respectAncestor, RectF r) {
		// Starts from the view's corners in its own coordinates and, unless ignoreInitialMatrix is
		// set, applies the view's matrix so scale and translation count.
		topLeftPoints[0] = 0;
		topLeftPoints[1] = 0;
		bottomRightPoints[0] = v.getWidth();
		bottomRightPoints[1] = v.getHeight();
		if (!ignoreInitialMatrix) {
			v.getMatrix().mapPoints(topLeftPoints);
			v.getMatrix().mapPoints(bottomRightPoints);
		}
		// Adding left and top moves the points into the parent's coordinates, for example a view
		// at left 10 inside a parent at left 100 with no scroll or matrix ends at x 110.
		topLeftPoints[0] += v.getLeft();
		topLeftPoints[1] += v.getTop();
		bottomRightPoints[0] += v.getLeft();
		bottomRightPoints[1] += v.getTop();

		boolean complete = true;
		// When the view is the DragLayer itself, its own offset is all that applies and no
		// ancestors are walked.
		if (v != dragLayer) {
			ViewParent parent = v.getParent();
			// Walks up until the DragLayer, or until the home fragment when respectAncestor is
			// false, so results are then relative to the home fragment.
			while (parent != dragLayer && (respectAncestor || parent != homeFragment)) {
				View parentView = (View) parent;
				// A view detached before the climb ends has a null parent; both corners then
				// collapse to the centre of the drag view rect and false is returned.
				if (parentView == null) {
					Log.w("examplecorp", "getOnScreenBounds failed");
					topLeftPoints[0] = bottomRightPoints[0] = dragLayer.getDragViewRect().centerX();
					topLeftPoints[1] = bottomRightPoints[1] = dragLayer.getDragViewRect().centerY();
					complete = false;
					break;
				}
				// Each ancestor's scroll is removed first, then its matrix applied, then its
				// position added, mirroring how the view system draws the child inside it.
				topLeftPoints[0] -= parentView.getScrollX();
				topLeftPoints[1] -= parentView.getScrollY();
				bottomRightPoints[0] -= parentView.getScrollX();
				bottomRightPoints[1] -= parentView.getScrollY();
				parentView.getMatrix().mapPoints(topLeftPoints);
				parentView.getMatrix().mapPoints(bottomRightPoints);
				topLeftPoints[0] += parentView.getLeft();
				topLeftPoints[1] += parentView.getTop();
				bottomRightPoints[0] += parentView.getLeft();
				bottomRightPoints[1] += parentView.getTop();
				parent = parentView.getParent();
			}
		}

		r.set(topLeftPoints[0], topLeftPoints[1], bottomRightPoints[0], bottomRightPoints[1]);
		// When ignoreSheet is false the result is shifted by the DragLayer's left and top padding.
		if (!ignoreSheet) {
			r.offset(-dragLayer.getPaddingLeft(), -dragLayer.getPaddingTop());
		}
		return complete;
	}

	public void preloadAd() {
		if (!app.isAvailable()) {
			adHelper.preload();
		}
	}

	/**
	 * Called from transition listeners at their start and end; see backAndHomeKeysBlocked for what
	 * the flag stops.
	 */
	public void setBackAndHomeKeysBlocked(boolean backAndHomeKeysBlocked) {
		Log.d("LauncherActivity", "setBackAndHomeKeysBlocked\t" + backAndHomeKeysBlocked);
		this.backAndHomeKeysBlocked = backAndHomeKeysBlocked;
	}

	/**
	 * Single back-press handling, keyed by the top state. It is run directly by onBackPressed or
	 * posted 300 ms later while a double press is still possible. Each case closes or steps back
	 * one layer: docks collapse, the folder, resizer and popup hide, the drawer and widget drawer
	 * animate closed, and the settings and themes panels step back from a sub-screen or close.
	 */
	private Runnable backPressAction = new Runnable() {

		public void citrus() {
		}

		@Override
		public void run() {
			switch (app.getState()) {
				// On the plain desktop, back runs one of two configured actions depending on
				// whether the current page is the default screen; a null action means nothing
				// happens.
				case 2: {
					if (desktopFragment.getDekstopViewPager() != null) {
						if (desktopFragment.getDekstopViewPager().getCurrentScreen() == launcherModel
								.getDesktop().getDefaultScreenIndex()) {
							if (launcherModel.getBackButtonOnDefaultHomeAction() != null) {
								launcherModel.getBackButtonOnDefaultHomeAction().perform(null);
							}
						} else {
							if (launcherModel.getBackButtonNotOnDefaultHomeAction() != null) {
								launcherModel.getBackButtonNotOnDefaultHomeAction().perform(null);
							}
						}
					}
					break;
				}
				// State 3 leaves edit mode through gotoHome with animation.
				case 3: {
					gotoHome(true);
					break;
				}
				case 4: {
					dockFragment.setExpanded(false);
					break;
				}
				case 6: {
					leftDockFragment.setExpanded(false);
					break;
				}
				case 7: {
					rightDockFragment.setExpanded(false);
					break;
				}
				// The folder closes with all three flags true and the resizer is hidden too.
				case 8: {
					folderFragment.showFolder(null, true, true, true);
					resizerFragment.hide(true);
					break;
				}
				// A drawer opened by dragging with auto-arrange on is closed by popping state 9
				// and animating the fake dock back, skipping the normal drawer transition.
				case 9: {
					if (launcherModel.getCurrentScreen().isAutoArrange()
							&& appDrawerFragment.isOpenedByDrag()) {
						app.popState(9);
						fakeDockFragment.animate(false);
						break;
					}
					// The scrolling drawer gets a synthetic touch down first; an active edit mode
					// is left without closing the drawer, so a second back is needed to close it.
					if (launcherModel.getCurrentScreen().getLayoutMode() == 0) {
						((FragmentAppDrawerScrolling) appDrawerFragment.getContentFragment())
								.sendTouchDown();
					}
					if (appDrawerFragment.isInEditMode()) {
						appDrawerFragment.setEditMode(false, true);
						break;
					}
					launcherModel.getCurrentScreen().getAppDrawerAdapter()
							.animateTransition(LauncherActivity.this, false,
									(int) (launcherModel.getAnimationScale() * 300), null,
									null, false);
					break;
				}
				case 10: {
					appDrawerFragment.setSearchOpen(false, true);
					break;
				}
				case 11: {
					appDrawerFragment.setRenaming(false, true);
					break;
				}
				// The drop buttons are hidden and the widget filter animates closed from the
				// widgets button; the widget drawer is deactivated only when that animation's
				// runnable runs.
				case 12: {
					dropViewsFragment.setButtonVisibilities(View.GONE, View.GONE, View.GONE);
					launcherModel.getWidgetDrawer().getFilter()
							.animate(LauncherActivity.this, false,
									(int) (launcherModel.getAnimationScale() * 300),
									buttonsBandFragment.getButtonWidgets(), new Runnable() {

										public void citrus() {
										}

										@Override
										public void run() {
											widgetDrawerFragment.setActive(false);
										}
									}, false);
					break;
				}
				case 13: {
					resizerFragment.hide(true);
					break;
				}
				case 14: {
					popupMenuFragment.setMenuShown(false, null, true);
					break;
				}
				case 16: {
					// In single-pane mode with a sub-screen open, back calls initPaint instead of
					// closing the panel.
					if (!settingsFragment.isMultiPane() && settingsFragment.isSubScreenActive()) {
						settingsFragment.initPaint();
					} else {
						// The dim fades from alpha 130 to 0 over the scaled 250 ms only when the
						// panel was not opened over edit mode and had no source view.
						if (!app.containsState(3) && settingsSourceView == null) {
							ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
							animator.setDuration((int) (250 * launcherModel.getAnimationScale()));
							animator.setInterpolator(DefaultStyles.FADE_INTERPOLATOR);
							animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

								public void citrus() {
								}

								@Override
								public void onAnimationUpdate(ValueAnimator animation) {
									float progress = (Float) animation.getAnimatedValue();
									dragLayer.setBackgroundColor(Color.argb((int) (progress * 130),
											0, 0, 0));
								}
							});
							animator.start();
						}

						removeFragmentSettings();
					}

					// The sub-screen flag is cleared in both branches.
					settingsFragment.setSubScreenActive(false);
					break;
				}
				// States 17 and 18 do not close anything; back only marks the settings panel
				// blocked.
				case 17:
				case 18: {
					settingsFragment.setBlocked(true);
					break;
				}
				// Themes step back from a sub-screen in single-pane mode or are removed, and a
				// collection pass follows either way.
				case 19: {
					if (!themesFragment.isMultiPane() && themesFragment.isSubScreenActive()) {
						themesFragment.hideSubScreen();
					} else {
						removeFragmentThemes();
					}
					themesFragment.setSubScreenActive(false);
					runGarbageCollection();
					break;
				}
				default: {
					break;
				}
			}
		}
	};

	/**
	 * Ignored while the intro is visible. On the plain desktop with a double-press action
	 * configured, the first press records its time and posts backPressAction 300 ms later; a
	 * second press within 300 ms cancels that post and runs the double action instead. Presses at
	 * 0 and 200 ms give the double action; at 0 and 400 ms the single action already ran at 300 ms
	 * and the second press starts a new wait.
	 */
	@Override
	public void onBackPressed() {
		Log.d("LauncherActivity", "onBackPressed state: " + app.getState());

		if (introFragment != null && introFragment.isVisibleIntro()) {
			Log.d("LauncherActivity", "onBackPressed\tnot initialized");
		} else {
			if (app.getState() == 2) {
				// If the double window is hit but no double action is configured for the current
				// page, control falls through to the single action below.
				if (System.currentTimeMillis() - lastBackPressTime < 300) {
					// Back Key is already pending
					dragLayer.removeCallbacks(backPressAction);
					// Reset to 0 so a third quick press is not taken as a further double press.
					lastBackPressTime = 0l;
					if (desktopFragment.getDekstopViewPager().getCurrentScreen() == launcherModel
							.getDesktop().getDefaultScreenIndex()) {
						if (launcherModel.getBackButtonDoubleOnDefaultHomeAction() != null) {
							launcherModel.getBackButtonDoubleOnDefaultHomeAction().perform(null);
							return;
						}
					} else {
						if (launcherModel.getBackButtonDoubleNotOnDefaultHomeAction() != null) {
							launcherModel.getBackButtonDoubleNotOnDefaultHomeAction().perform(null);
							return;
						}
					}
				} else {
					// Wait for a double press
					if (backAndHomeKeysBlocked) {
						Log.d("LauncherActivity", "onBackPressed\tLocked 1");
						return;
					}
					// The single action is delayed only when a double action exists for the
					// current page; without one, back acts at once below.
					if (desktopFragment.getDekstopViewPager().getCurrentScreen() == launcherModel
							.getDesktop().getDefaultScreenIndex()) {
						if (launcherModel.getBackButtonDoubleOnDefaultHomeAction() != null) {
							lastBackPressTime = System.currentTimeMillis();
							dragLayer.postDelayed(backPressAction, 300);
							return;
						}
					} else {
						if (launcherModel.getBackButtonDoubleNotOnDefaultHomeAction() != null) {
							lastBackPressTime = System.currentTimeMillis();
							dragLayer.postDelayed(backPressAction, 300);
							return;
						}
					}
				}
			}
			// Checked again so states other than 2 are also blocked during transitions.
			if (backAndHomeKeysBlocked) {
				Log.d("LauncherActivity", "onBackPressed\tLocked 2");
				return;
			}
			backPressAction.run();
		}
	}

	/**
	 * On the plain desktop a long back press runs the configured action for the current page and
	 * consumes the event; otherwise the key goes to the superclass.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (app.getState() == 2) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (desktopFragment.getDekstopViewPager().getCurrentScreen() == launcherModel
						.getDesktop().getDefaultScreenIndex()) {
					if (launcherModel.getBackButtonLongOnDefaultHomeAction() != null) {
						launcherModel.getBackButtonLongOnDefaultHomeAction().perform(null);
						return true;
					}
				} else {
					if (launcherModel.getBackButtonLongNotOnDefaultHomeAction() != null) {
						launcherModel.getBackButtonLongNotOnDefaultHomeAction().perform(null);
						return true;
					}
				}
			}
		}
		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * Catches launch failures, shows a toast (request code 3 gets the widget configuration
	 * message) and feeds a cancelled result to onActivityResult, so the handler pushed for this
	 * request is popped and the stack stays matched to requests.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		Log.d("LauncherActivity", "startActivityForResult");
		try {
			super.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			Toast
					.makeText(
							this,
							requestCode == 3 ? R.string.message_widget_configuration_failed
									: R.string.error_launching_activity, Toast.LENGTH_SHORT)
					.show();
			onActivityResult(requestCode, RESULT_CANCELED, intent);
			e.printStackTrace();
		}
	}

	/**
	 * Attaches the frame-skip draw listener to the decor view once the window exists.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		FrameSkipController.attachDrawListener(getWindow().getDecorView());
	}

	/**
	 * Dispatches activity results to pending handlers. Request 500 goes first to the application
	 * and returns if handled, without popping a handler. Otherwise one handler is popped and the
	 * code decides the callback: 8 folder, 1 shortcut, 2 and 3 grant or deny, 4 and 5 gallery
	 * images, 6 an ICON_DATA bitmap, 7 a system icon. An unknown code still consumes the handler
	 * before the superclass is called, and codes 4 to 7 with a non-OK result consume it with no
	 * callback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("LauncherActivity", "onActivityResult\t" + requestCode + " , " + resultCode);

		if (requestCode == 500
				&& ((LauncherApplication) getApplication()).handleActivityResult(requestCode,
						resultCode, data)) {
			return;
		}
		if (!pendingResults.isEmpty()) {
			ActivityResultHandler handler = pendingResults.pop();
			if (requestCode == 8) {
				handler.onFolderResult();
			} else if (requestCode == 1) {
				// Shortcut Request
				if (resultCode == RESULT_OK) {
					try {
						Intent shortcutIntent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
						String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
						Bitmap icon = null;
						// The icon is decoded only when the handler asks for a size; a bitmap
						// extra is preferred and an icon resource from another package is the
						// fallback.
						if (handler.getIconSize() > 0) {
							Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
							if (extra instanceof Bitmap) {
								icon = BitmapUtils.fromBitmap((Bitmap) extra, handler
										.getIconSize(), null);
							} else {
								extra =
										data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
								if (extra instanceof Intent.ShortcutIconResource) {
									// Having shortcut icon in the
									// intent
									Intent.ShortcutIconResource loadedIcon =
											(Intent.ShortcutIconResource) extra;
									PackageManager packageManager = getPackageManager();
									try {
										Resources res =
												packageManager.getResourcesForApplication(loadedIcon.packageName);
										if (res != null) {
											// Icon resource names are fully qualified, so
											// getIdentifier is called without a default type or
											// package; a failure here only leaves the icon null.
											int id =
													res.getIdentifier(loadedIcon.resourceName, null, null);
											Drawable d = res.getDrawable(id);
											icon = BitmapUtils.toBitmap(d, handler.getIconSize(), null);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
						// The shortcut is delivered even when no icon could be built, with icon
						// left null.
						handler.onShortcutResult(shortcutIntent, name, icon);

					} catch (Exception e) {
						// Any failure reading the result, such as missing data, is reported to the
						// handler as a cancellation.
						handler.onShortcutCancelled();
						e.printStackTrace();
					}
				} else {
					handler.onShortcutCancelled();
				}
			} else {
				if (requestCode == 2) {
					// Check for widget binding
					if (resultCode == Activity.RESULT_OK) {
						handler.onRequestGranted();
					} else {
						handler.onRequestDenied();
					}
				} else if (requestCode == 3) {
					if (resultCode == Activity.RESULT_OK) {
						handler.onSecondRequestGranted();
					} else {
						handler.onSecondRequestDenied();
					}
				} else if (requestCode == 4) {
					if (resultCode == RESULT_OK) {
						try {
							Bitmap icon =
									BitmapUtils.fromBitmap(
											MediaStore.Images.Media.getBitmap(getContentResolver(),
													data.getData()), handler.getIconSize(), null);
							handler.onGalleryImagePicked(icon);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (requestCode == 5) {
					if (resultCode == RESULT_OK) {
						try {
							Bitmap icon =
									BitmapUtils.fromBitmap(
											MediaStore.Images.Media.getBitmap(getContentResolver(),
													data.getData()), handler.getIconSize(), null);
							handler.onIconDataPicked(icon);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (requestCode == 6) {
					if (resultCode == RESULT_OK) {
						try {
							Bitmap bitmap = (Bitmap) data.getParcelableExtra("ICON_DATA");
							Bitmap icon =
									BitmapUtils.fromBitmap(bitmap, handler.getIconSize(), null);
							handler.onIconDataPicked(icon);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (requestCode == 7) {
					if (resultCode == RESULT_OK) {
						try {
							String data2 = data.getExtras().getString("SYSTEM_ICON_DATA");
							// The picked name is prefixed with "app:" to form an icon source
							// string, loaded at the handler's icon size.
							handler.onSystemIconPicked(new IconLoader(app, launcherModel,
									"app:" + data2, handler.getIconSize(), false, false, false,
									false));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Updates metrics from the new configuration, refreshes the bars unless state 16 or 17 is on
	 * top, and rebuilds the panels without animation or storage reload.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("LauncherActivity", "onConfigurationChanged");

		themeManager.updateMetrics(newConfig);

		if (app.getState() != 16 && app.getState() != 17) {
			updateStatusBar();
			updateNavigationBar();
		}

		initGUI(false, false);

		Log.d("LauncherActivity",
				"onConfigurationChanged exit " + themeManager.isPortrait() + " , "
						+ (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT));
	}

	/**
	 * Sets up the window and themes and starts loading the views. A display-language change since
	 * the previous creation in this process restarts the application; on the first creation the
	 * stored language is null and no restart happens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("LauncherActivity", "onCreate");

		String newDisplayLang = Locale.getDefault().getDisplayLanguage();
		if (lastDisplayLanguage != null && !lastDisplayLanguage.equals(newDisplayLang)) {
			LauncherApplication appContext = (LauncherApplication) getApplicationContext();
			appContext.restart();
		}
		lastDisplayLanguage = newDisplayLang;

		Window w = getWindow();
		// The layout flags let content extend under the status and navigation bars, and clearing
		// the translucent flags together with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window's
		// bar colors take effect.
		w.getAttributes().systemUiVisibility |=
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		app = (LauncherApplication) getApplication();
		app.attachActivity(this);
		app.suggestWallpaperSize();
		themeManager = app.getSettings();

		launcherModel = app.getLauncherData();

		Intent launchIntent = getIntent();

		// A restored activity gets its intent action reset to MAIN, so loadGUI does not replay a
		// theme or settings action from the original launch.
		if (savedInstanceState != null) {
			launchIntent.setAction(Intent.ACTION_MAIN);
		}

		// Orientation and bar settings are applied before the content view is set.
		updateRotation();

		updateStatusBar();
		updateNavigationBar();

		// Dark or light base theme and the accent style must be applied before setContentView so
		// the inflated views pick them up.
		getTheme()
				.applyStyle(
						launcherModel.isDarkTheme() ? R.style.AppThemeDark : R.style.AppThemeLight,
						true);
		getTheme().applyStyle(
				getResources().getIdentifier(
						String.format(
								"Accent_%08x",
								ColorUtils.posterize(launcherModel.getAccentColor().resolveColor(app))),
						"style", getPackageName()), true);

		themeManager.loadThemeColors(this);
		setContentView(R.layout.activity_main);
		dragLayer = (DragLayer) findViewById(R.id.id_root);
		dragLayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		loadingView = (TextView) findViewById(R.id.id_loading);

		// When the application state is still 0, loadGUI is not called here and the loading view
		// stays on screen.
		if (app.getState() != 0) {
			app.setState(1);
			loadGUI();
		}

		if (!app.isAvailable()) {
			adHelper.attach(this);
		}
	}

	/**
	 * Builds the home view and finishes start-up. It prepares the window and DragLayer, removes
	 * the intro unless this is the first run, inflates the home layout and looks up each panel by
	 * id, hides the loading view, adds home to the DragLayer and runs initGUI with animation and
	 * storage reload. It then fades the DragLayer in over 200 ms and handles a theme or settings
	 * launch action.
	 */
	@SuppressLint("InflateParams")
	void loadGUI() {
		Log.d("LauncherActivity", "loadGUI");

		app.processWallpaper(false);

		if (!launcherModel.isStatusBarEnabled()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		dragLayer.initPaint();

		/********************** INTRO VIEW INITIALIZATION **********************/
		// Skip loading if not first run.
		introFragment = (FragmentIntro) dragLayer.findViewById(R.id.id_fragment_intro);
		// The intro is only kept on first run; elsewhere introFragment null is what the back and
		// home handlers check.
		if (!launcherModel.isFirstRun()) {
			dragLayer.removeView(introFragment);
			introFragment = null;
		}

		homeFragment = (FragmentHome) LayoutInflater.from(this).inflate(R.layout.fragment_home, null);
		/********************** VIEW INITIALIZATION **********************/
		systemBarsFragment = (FragmentSystemBars) homeFragment.findViewById(R.id.id_systembars_view);
		dropViewsFragment = (FragmentDropViews) homeFragment.findViewById(R.id.id_drag_targets);
		buttonsBandFragment = (FragmentButtonsBand) homeFragment.findViewById(R.id.id_buttons_band);
		resizerFragment = (FragmentResizer) homeFragment.findViewById(R.id.id_resizer);
		popupMenuFragment = (FragmentPopupMenu) homeFragment.findViewById(R.id.id_popupmenu);
		folderFragment = (FragmentFolder) homeFragment.findViewById(R.id.id_fragment_folder);
		desktopFragment = (FragmentDesktop) homeFragment.findViewById(R.id.id_fragment_desktop);
		dockFragment = (FragmentDock) homeFragment.findViewById(R.id.id_fragment_dock);
		fakeDockFragment = (FragmentFakeDock) homeFragment.findViewById(R.id.id_fragment_fake_dock);
		leftDockFragment = (FragmentLeftDock) homeFragment.findViewById(R.id.id_fragment_left_dock);
		rightDockFragment =
				(FragmentRightDock) homeFragment.findViewById(R.id.id_fragment_right_dock);
		fixedDockFragment = (FragmentFixedDock) homeFragment.findViewById(R.id.id_fragment_top_dock);
		appDrawerFragment = (FragmentAppDrawer) homeFragment.findViewById(R.id.id_fragment_app_drawer);
		widgetDrawerFragment =
				(FragmentWidgetDrawer) homeFragment.findViewById(R.id.id_fragment_widget_drawer);
		/********************** VIEW INITIALIZATION END **********************/

		dragLayer.findViewById(R.id.id_loading).setVisibility(View.GONE);

		dragLayer.addView(homeFragment);

		initGUI(true, true);

		dragLayer.setAlpha(0);
		dragLayer.animate().withLayer().alpha(1).setDuration(200);

		Intent launchIntent = getIntent();
		// A theme launch does not push state 2 here because applyTheme goes through gotoHome,
		// which pushes it.
		if ("com.pritavan.app.launcherpp.freemium.APPLY_THEME".equals(launchIntent.getAction())) {
			applyTheme(launchIntent.getStringExtra("com.pritavan.app.launcherpp.freemium.THEME_PKG"));
		} else if ("com.pritavan.app.launcherpp.freemium.LAUNCH_GENERAL_SETTINGS".equals(launchIntent.getAction())) {
			app.pushState(2);
			desktopFragment.setEditMode(true, 0);

			// The settings button is not a ScreenItemView, so the reveal path runs without
			// animation and its listener callbacks are invoked directly; null bounds keep
			// settingsBounds unchanged.
			addFragmentSettings(buttonsBandFragment.getButtonSettings(), null, false);
			settingsFragment.setZ(1);

			SettingsViewGeneral customView =
					(SettingsViewGeneral) LayoutInflater.from(this).inflate(R.layout.settings_view_general, null);
			customView.setActive(true);
			settingsFragment.openSubScreen(customView,
					getResources().getString(R.string.settings_main_general), false);
			settingsFragment.setSubScreenActive(true);
			// The general sub-screen is opened immediately, and the return skips the final push,
			// since state 2 was pushed above before settings opened.
			return;
		}
		app.pushState(2);
	}

	public void removeIntroFragment() {
		dragLayer.removeView(introFragment);
		introFragment = null;
	}

	/**
	 * Preloads an ad for the next launch, detaches from the application, stops log capture in
	 * tester mode, hides the keyboard and saves the current drawer contents.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d("LauncherActivity", "onDestroy");

		if (!app.isAvailable()) {
			adHelper.preload();
		}

		((LauncherApplication) getApplication()).detachActivity(this);

		if (launcherModel.isTesterEnabled()) {
			LogCapture.stopLogging();
		}
		if (appDrawerFragment != null) {
			appDrawerFragment.hideKeyboard();
		}

		Persistence.saveAppDrawerContents(app, launcherModel.getCurrentScreen());
	}

	/**
	 * Handles intents sent to the running launcher, ignoring them while the intro is visible.
	 * DEEPCUT launches a stored shortcut found by component and id at the intent's source bounds,
	 * and APPLY_THEME opens the themes panel. MAIN, the home button, is checked for a double tap
	 * and then unwinds the top state with animation when the launcher was already in front, or
	 * without animation when it is returning from another app.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("LauncherActivity", "onNewIntent\t" + intent.getAction() + " state: " + app.getState());

		if (introFragment != null && introFragment.isVisibleIntro()) {
			// View is not ready. Wait to load.
			Log.d("LauncherActivity", "onNewIntent\tnot initialized");
		} else {
			if ("com.pritavan.app.launcherpp.freemium.DEEPCUT".equals(intent.getAction())) {
				ComponentName component =
						ComponentName.unflattenFromString(intent.getStringExtra("DEEPCUT_COMPONENT"));
				String id = intent.getStringExtra("DEEPCUT_ID");
				Rect sourceBounds = intent.getSourceBounds();
				app.getIconStore().findShortcut(component, id).launch(sourceBounds);
			} else if ("com.pritavan.app.launcherpp.freemium.APPLY_THEME".equals(intent.getAction())) {
				applyTheme(intent.getStringExtra("com.pritavan.app.launcherpp.freemium.THEME_PKG"));
			} else if (Intent.ACTION_MAIN.equals(intent.getAction())) {
				// A second home intent within 300 ms runs the double-tap action when one is
				// configured; the time is reset so a third intent starts over.
				if ((System.currentTimeMillis() - lastHomeIntentTime) < 300) {
					lastHomeIntentTime = 0l;
					if (launcherModel.getHomeButtonDoubleTapAction() != null) {
						launcherModel.getHomeButtonDoubleTapAction().perform(null);
						return;
					}
				}

				// The time is recorded before the block check, so a press during a blocked
				// transition still counts toward a double tap.
				lastHomeIntentTime = System.currentTimeMillis();

				if (backAndHomeKeysBlocked) {
					Log.d("LauncherActivity", "onNewIntent\tblocked");
					return;
				}

				// Catch the home intent based on the state
				boolean alreadyOnHome =
						(hasWindowFocus() || (buttonsBandFragment != null && buttonsBandFragment.isPickerShowing()))
								&& ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				// Treated as already on home when the window has focus or the picker is showing,
				// and the intent lacks FLAG_ACTIVITY_BROUGHT_TO_FRONT.
				if (alreadyOnHome) {
					Log.d("LauncherActivity", "onNewIntent\talreadyOnHome");

					// On the plain desktop the home button runs the configured action for the
					// default or a non-default page.
					if (app.getState() == 2 && desktopFragment.getDekstopViewPager() != null) {
						if (desktopFragment.getDekstopViewPager().getCurrentScreen() == launcherModel
								.getDesktop().getDefaultScreenIndex()) {
							if (launcherModel.getHomeButtonOnDefaultHomeAction() != null) {
								launcherModel.getHomeButtonOnDefaultHomeAction().perform(null);
							}
						} else {
							if (launcherModel.getHomeButtonNotOnDefaultHomeAction() != null) {
								launcherModel.getHomeButtonNotOnDefaultHomeAction().perform(null);
							}
						}
					} else {
						// Settings opened over the drawer are faded out and state 16 popped, so
						// the checks below see the state beneath.
						if (app.getState() == 16 && app.containsState(9)) {
							app.popState(16);

							ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
							animator.setDuration((int) (300 * launcherModel.getAnimationScale()));
							animator.setInterpolator(DefaultStyles.FADE_INTERPOLATOR);
							animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

								public void citrus() {
								}

								@Override
								public void onAnimationUpdate(ValueAnimator animation) {
									float value = (Float) animation.getAnimatedValue();

									settingsFragment.setAlpha(1 - value);
								}
							});
							animator.addListener(new AnimatorListenerAdapter() {

								public void citrus() {
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									settingsFragment.setVisibility(View.INVISIBLE);
									settingsFragment.setAlpha(1);
									dragLayer.removeView(settingsFragment);
								}
							});
							animator.start();
						}

						// Resizer, popup menu and folder are closed in turn, each only when it is
						// the current top state.
						if (app.getState() == 13) {
							resizerFragment.hide(true);
						}
						if (app.getState() == 14) {
							popupMenuFragment.setMenuShown(false, null, !app
									.containsState(9));
							app.popState(14);
						}
						if (app.getState() == 8) {
							// A folder whose host screen has type 5 is closed and then either the
							// fake dock animates back, when the drawer adapter has no target view,
							// or the drawer transition runs on the next frame; both return without
							// gotoHome.
							if (folderFragment.getViewFolder() != null
									&& folderFragment.getViewFolder().getHostFragmentScreen()
											.getDataScreen().getType() == 5) {
								folderFragment.showFolder(null, false, false, true);
								if (launcherModel.getCurrentScreen().getAppDrawerAdapter()
										.getTargetView() == null) {
									fakeDockFragment.animate(false);
									return;
								}
								dragLayer.postOnAnimation(new Runnable() {

									public void citrus() {
									}

									@Override
									public void run() {
										if (appDrawerFragment.isInEditMode()) {
											appDrawerFragment.setEditMode(false, true);
										}
										launcherModel.getCurrentScreen().getAppDrawerAdapter()
												.animateTransition(LauncherActivity.this, false,
														(int) (300 * launcherModel
																.getAnimationScale()),
														null, null, false);
									}
								});
								return;
							}
							folderFragment.showFolder(null, true, true, true);
						}
						// Remaining states map to one step: 3, 10, 11, 12 and 19 go home with
						// animation, 4, 6 and 7 collapse their dock, 9 closes the drawer and 15
						// dismisses the picker first; unlisted states return unchanged.
						switch (app.getState()) {
							case 3:
							case 10:
							case 11:
							case 12:
							case 19: {
								gotoHome(true);
								return;
							}
							case 4: {
								dockFragment.setExpanded(false);
								return;
							}
							case 6: {
								leftDockFragment.setExpanded(false);
								return;
							}
							case 7: {
								rightDockFragment.setExpanded(false);
								return;
							}
							case 9: {
								if (launcherModel.getCurrentScreen().isAutoArrange()
										&& appDrawerFragment.isOpenedByDrag()) {
									app.popState(9);
									fakeDockFragment.animate(false);
									return;
								}
								if (launcherModel.getCurrentScreen().getLayoutMode() == 0) {
									((FragmentAppDrawerScrolling) appDrawerFragment
											.getContentFragment()).sendTouchDown();
								}
								if (appDrawerFragment.isInEditMode()) {
									appDrawerFragment.setEditMode(false, true);
								}
								launcherModel.getCurrentScreen().getAppDrawerAdapter()
										.animateTransition(this, false,
												(int) (300 * launcherModel
														.getAnimationScale()),
												null, null, false);
								return;
							}
							case 15: {
								buttonsBandFragment.dismissPicker();
								gotoHome(true);
								return;
							}
							// State 16 breaks out to the gotoHome call after the switch.
							case 16:
								break;
							// State 20 cancels pending settings work, then falls through 18 and
							// 17, unblocking and popping each before going home.
							case 20:
								settingsFragment.cancelPending();
								// fall through
							case 18:
								settingsFragment.setBlocked(false);
								app.popState(18);
								// fall through
							case 17:
								settingsFragment.setBlocked(false);
								app.popState(17);
								break;
							default:
								return;
						}
						gotoHome(true);
					}
				} else {
					// Coming back from another app, layers are dropped without animation: resizer,
					// folder and popup are hidden, docks closed and popped directly, and the
					// drawer transition runs with a duration of 0.
					Log.d("LauncherActivity", "onNewIntent\tnotOnHome");

					if (app.getState() == 13) {
						resizerFragment.hide(false);
					}
					if (app.getState() == 8) {
						folderFragment.showFolder(null, false, false, false);
					}
					if (app.getState() == 14) {
						popupMenuFragment.setMenuShown(false, null, false);
					}

					switch (app.getState()) {
						case 3:
						case 10:
						case 11:
						case 12:
						case 19: {
							gotoHome(false);
							return;
						}
						case 4: {
							dockFragment.close();
							app.popState(4);
							return;
						}
						case 6: {
							leftDockFragment.closeDrawer();
							app.popState(6);
							return;
						}
						case 7: {
							rightDockFragment.closeDock();
							app.popState(7);
							return;
						}
						case 9: {
							launcherModel.getCurrentScreen().getAppDrawerAdapter()
									.animateTransition(this, false, 0, null, null, false);
							if (appDrawerFragment.isInEditMode()) {
								appDrawerFragment.setEditMode(false, true);
							}
							return;
						}
						case 15: {
							buttonsBandFragment.dismissPicker();
							gotoHome(false);
							return;
						}
						case 16:
							break;
						case 20:
							settingsFragment.cancelPending();
							// fall through
						case 18:
							settingsFragment.setBlocked(false);
							app.popState(18);
							// fall through
						case 17:
							settingsFragment.setBlocked(false);
							app.popState(17);
							break;
						default:
							return;
					}
					gotoHome(false);
				}
			}
		}

	}

	/**
	 * Pauses ads, clears the resumed flag under the themeManager monitor and hides the drawer's
	 * keyboard.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		Log.d("LauncherActivity", "onPause");

		if (!app.isAvailable()) {
			adHelper.pause();
		}

		synchronized (themeManager) {
			resumed = false;
		}

		if (appDrawerFragment != null) {
			appDrawerFragment.hideKeyboard();
		}
	}

	/**
	 * Sets resumed and notifies one thread waiting on themeManager, inside the same monitor that
	 * onPause uses.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();

		Log.d("LauncherActivity", "onPostResume");

		synchronized (themeManager) {
			resumed = true;
			themeManager.notify();
		}
	}

	/**
	 * Refreshes state that may have changed while away: unread counts when the listener is
	 * enabled, ads, wallpaper, usage stats, date listeners, and closing a folder or dock left open
	 * without window focus. It then sets the return animation and reruns initGUI if the
	 * orientation changed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("LauncherActivity", "onResume");

		if (isNotificationListenerEnabled()) {
			UnreadCountReceiver.updateUnreadCounts((LauncherApplication) getApplicationContext());
		}

		if (!app.isAvailable()) {
			adHelper.show();
			adHelper.resume();
		}

		app.processWallpaper(true);

		if (hasUsageStatsPermission()) {
			updateUsageStats();
		}

		for (LauncherApplication.DateChangeListener listener : app.getDateListeners()) {
			listener.onDateChanged();
		}

		// Without window focus on resume, an open folder is hidden without animation and an
		// expanded dock is closed with its state popped.
		if (!hasWindowFocus()) {
			if (app.getState() == 8) {
				folderFragment.showFolder(null, false, false, false);
			} else if (app.getState() == 4) {
				dockFragment.close();
				app.popState(4);
			} else if (app.getState() == 6) {
				leftDockFragment.closeDrawer();
				app.popState(6);
			} else if (app.getState() == 7) {
				rightDockFragment.closeDock();
				app.popState(7);
			}
		}

		if (launcherModel != null) {
			// These are the exit counterparts of launchActivity's enter animations, paired with
			// anim_hold; mode 1 has none here because it used ActivityOptions.
			switch (app.resolveSdkDefault(launcherModel.getLaunchAnimation())) {
				case 2: {
					overridePendingTransition(R.anim.anim_hold, R.anim.anim_slide_bottom_out);
					break;
				}
				case 3: {
					overridePendingTransition(R.anim.anim_hold, R.anim.anim_fade_out);
					break;
				}
				case 4: {
					overridePendingTransition(R.anim.anim_hold, R.anim.anim_zoom_out);
					break;
				}
				case 5: {
					overridePendingTransition(R.anim.anim_hold, R.anim.anim_spin_out);
					break;
				}
				case 6: {
					overridePendingTransition(R.anim.anim_hold, R.anim.anim_slide_right_out);
					break;
				}
				case 7: {
					overridePendingTransition(R.anim.anim_hold, R.anim.anim_slide_left_out);
					break;
				}
				case 8: {
					overridePendingTransition(R.anim.anim_hold, R.anim.anim_blink_out);
					break;
				}
				default: {
					break;
				}
			}
		}

		// Portrait status is compared before and after refreshing metrics, and a change triggers a
		// full non-animated rebuild.
		boolean wasPortrait = themeManager.isPortrait();
		themeManager.updateMetrics(getResources().getConfiguration());
		if (wasPortrait != themeManager.isPortrait()) {
			initGUI(false, false);
		}

		Date d = new Date();

		if (d.getYear() > 2017) {
			Toast.makeText(this, "Unauthorizd apk", Toast.LENGTH_SHORT).show();
			if (dragLayer != null) {
				dragLayer.postOnAnimationDelayed(new Runnable() {

					public void citrus() {
					}

					@Override
					public void run() {
						System.exit(0);
					}
				}, 500);
			} else {
				System.exit(0);
			}
		}

		// Deactivates an open settings panel on resume.
		if (settingsFragment != null) {
			settingsFragment.setActive(false);
		}
	}

	/**
	 * The widget host listens for updates only while the activity is started, and frame listening
	 * is switched on together with it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FrameSkipController.setFrameListenerAttached(true);
		app.getAppWidgetHost().startListening();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FrameSkipController.setFrameListenerAttached(false);
		app.getAppWidgetHost().stopListening();
	}

	/**
	 * On gaining focus, clears FLAG_FORCE_NOT_FULLSCREEN and, 500 ms later, runs every task queued
	 * on the application, then empties the queue.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("LauncherActivity", "onWindowFocusChanged " + hasFocus);

		if (hasFocus) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			dragLayer.postOnAnimationDelayed(new Runnable() {

				public void citrus() {
				}

				@Override
				public void run() {
					for (Runnable runnable : app.getPendingTasks()) {
						runnable.run();
					}
					app.getPendingTasks().clear();
				}
			}, 500);
		}
	}

	public FragmentAppDrawer getAppDrawerFragment() {
		return appDrawerFragment;
	}

	public FragmentWidgetDrawer getWidgetDrawerFragment() {
		return widgetDrawerFragment;
	}

	public FragmentSettings getSettingsFragment() {
		return settingsFragment;
	}

	/**
	 * Closes the settings panel, mirroring addFragmentSettings. An item editor scales back to 95%
	 * and fades out over 300 ms, then the panel is removed. Otherwise a circular reveal closes
	 * toward the source view or the saved bounds, with keys blocked for its length. State 16 is
	 * popped at once, before either animation ends, and the docks and drawer are refreshed.
	 */
	public void removeFragmentSettings() {
		Log.d("LauncherActivity", "removeFragmentSettings");

		settingsFragment.setEnabled(false);

		// Read before state 16 is popped so the reveal can still target the folder that was open
		// beneath the settings.
		final boolean revealLastFolder = app.containsState(8);
		// For an item editor, onPrepare runs before the exit animation; the fields are cleared
		// only in the end action.
		if (settingsSourceView instanceof ScreenItemView) {
			// Reseting to starting point
			settingsFragment.getEditorView().onPrepare();

			settingsFragment.getEditorView().animate().scaleX(0.95f).scaleY(0.95f).setDuration(300);
			settingsFragment.animate().alpha(0).setDuration(300).withEndAction(new Runnable() {

				public void citrus() {
				}

				@Override
				public void run() {
					dragLayer.removeView(settingsFragment);
					settingsFragment = null;
				}
			});
		} else {
			// The home view is made visible first so it shows through as the reveal shrinks, and a
			// desktop in edit mode is restored instantly with duration -1.
			settingsFragment.setZ(1);
			homeFragment.setVisibility(View.VISIBLE);
			if (app.containsState(3)) {
				desktopFragment.setEditMode(true, -1);
			}
			settingsFragment.getContentView().setLayerType(View.LAYER_TYPE_HARDWARE, null);

			dragLayer.postOnAnimation(new Runnable() {

				public void citrus() {
				}

				@Override
				public void run() {
					dragLayer.postOnAnimation(new Runnable() {

						public void citrus() {
						}

						@Override
						public void run() {
							int duration = (int) (250 * launcherModel.getAnimationScale());

							// The overlay runs from white with zero alpha to opaque white, the
							// reverse of the opening animation.
							ValueAnimator animator = ValueAnimator.ofArgb(0xFFFFFF, 0xFFFFFFFF);
							animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

								public void citrus() {
								}

								@Override
								public void onAnimationUpdate(ValueAnimator animation) {
									settingsFragment.setOverlayColor((Integer) animation
											.getAnimatedValue());
								}
							});
							animator.setInterpolator(DefaultStyles.REVEAL_INTERPOLATOR);
							animator.setDuration(duration);

							// Start sets the dim to alpha 130, blocks keys and disables the source
							// view; if state 10 is then on top it hides the desktop and docks and
							// shows the drawer. End removes the panel, nulls the field, re-enables
							// the source and clears settingsSourceView.
							TransitionListener listener =
									new TransitionListener() {

										@Override
										public void citrus() {
										}

										@Override
										public void onTransitionEnd(Transition transition) {
											settingsFragment.getContentView().setLayerType(
													View.LAYER_TYPE_NONE, null);
											settingsFragment.setZ(0f);

											setBackAndHomeKeysBlocked(false);
											dragLayer.removeView(settingsFragment);
											settingsFragment = null;

											if (settingsSourceView != null) {
												settingsSourceView.setEnabled(true);
											}
											settingsSourceView = null;
										}

										@Override
										public void onTransitionStart(Transition transition) {
											dragLayer.setBackgroundColor(Color.argb(130, 0, 0, 0));
											setBackAndHomeKeysBlocked(true);

											if (settingsSourceView != null) {
												settingsSourceView.setEnabled(false);
											}

											if (app.getState() == 10) {
												desktopFragment.setVisibility(View.INVISIBLE);
												desktopFragment.setAlpha(0);
												dockFragment.setVisibility(View.INVISIBLE);
												dockFragment.setAlpha(0);
												fakeDockFragment.setVisibility(View.INVISIBLE);
												fakeDockFragment.setAlpha(0);
												fixedDockFragment.setVisibility(View.INVISIBLE);
												fixedDockFragment.setAlpha(0);
												appDrawerFragment.setVisibility(View.VISIBLE);
											}
										}
									};

							// With a folder open beneath, the target bounds are taken from the
							// last folder view.
							if (revealLastFolder)
								getViewBounds(folderFragment.getLastViewFolder(), true, settingsBounds);
							// The saved bounds are passed only when there is no source view, so a
							// source view takes priority as the reveal origin.
							Transition transition =
									TransitionFactory
											.createCircularRevealTransition(
													LauncherActivity.this,
													settingsSourceView,
													settingsSourceView == null ? settingsBounds : null,
													new int[] { R.id.id_settings_content,
															R.id.id_settings_overlay }, animator, duration,
													listener);
							transition.setInterpolator(DefaultStyles.REVEAL_INTERPOLATOR);

							TransitionManager.beginDelayedTransition(settingsFragment, transition);
							// Setting GONE inside the delayed transition is the change the closing
							// reveal animates.
							settingsFragment.setVisibility(View.GONE);
						}
					});
				}
			});
		}
		app.popState(16);

		// When a folder's state is on top after the pop, the folder is shown again without
		// animation.
		if (app.getState() == 8) {
			folderFragment.showFolder(null, false, false, false);
		}

		getDockFragment().refresh(false, true);
		getLeftDockFragment().update(false, true);
		getRightDockFragment().refresh(false, true);
		getAppDrawerFragment().initializeViews(false, true, false);
		runGarbageCollection();

		// Returning to edit mode state 3 hides the docks and drawer that the refresh calls above
		// may have shown.
		if (app.getState() == 3) {
			getDockFragment().setVisibility(View.GONE);
			getLeftDockFragment().setVisibility(View.GONE);
			getRightDockFragment().setVisibility(View.GONE);
			getAppDrawerFragment().setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the themes panel with a circular reveal from the themes button. The panel is
	 * initialized, added beneath the home view and given a hardware layer while invisible; on the
	 * next frame the reveal starts across the DragLayer. Start shows it and blocks input; end
	 * drops the layer, re-enables the button, unblocks keys and hides the home view.
	 */
	@SuppressLint("InflateParams")
	public void addFragmentThemes() {
		Log.d("LauncherActivity", "addFragmentThemes");

		themesFragment =
				(FragmentThemes) LayoutInflater.from(this).inflate(R.layout.fragment_themes, null);
		themesFragment.initialize(true);
		themesFragment.setVisibility(View.INVISIBLE);

		PritavanDrawerLayout.LayoutParams lp = new PritavanDrawerLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.isContent = true;
		lp.ignorePadding = true;
		lp.applyPadding = true;
		// Same layout parameters and insertion at index 0 as the settings panel, so both share the
		// drawer layout's content placement.
		dragLayer.addView(themesFragment, 0, lp);

		themesFragment.setZ(1);
		themesFragment.setVisibility(View.INVISIBLE);
		themesFragment.getContentView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
		dragLayer.postOnAnimation(new Runnable() {

			public void citrus() {
			}

			@Override
			public void run() {
				int duration = (int) (250 * launcherModel.getAnimationScale());

				final View buttonThemes = buttonsBandFragment.getButtonThemes();
				// The themes button is disabled for the length of the reveal so it cannot start a
				// second panel.
				TransitionListener listener =
						new TransitionListener() {

							@Override
							public void citrus() {
							}

							@Override
							public void onTransitionEnd(Transition transition) {
								themesFragment.getContentView().setLayerType(View.LAYER_TYPE_NONE,
										null);
								themesFragment.setZ(0f);

								buttonThemes.setEnabled(true);
								setBackAndHomeKeysBlocked(false);

								homeFragment.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onTransitionStart(Transition transition) {
								themesFragment.setVisibility(View.VISIBLE);
								buttonThemes.setEnabled(false);
								setBackAndHomeKeysBlocked(true);
							}
						};

				// The overlay animates from opaque white to white with zero alpha, clearing as the
				// reveal opens.
				ValueAnimator animator = ValueAnimator.ofArgb(0xFFFFFFFF, 0xFFFFFF);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					public void citrus() {
					}

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						themesFragment.setOverlayColor((Integer) animation.getAnimatedValue());
					}
				});
				animator.setInterpolator(DefaultStyles.REVEAL_INTERPOLATOR);
				animator.setDuration(duration);

				Transition transition =
						TransitionFactory
								.createCircularRevealTransition(LauncherActivity.this, buttonThemes,
										null, new int[] { R.id.id_themes_content,
												R.id.id_themes_progress }, animator, duration, listener);
				transition.setInterpolator(DefaultStyles.REVEAL_INTERPOLATOR);

				TransitionManager.beginDelayedTransition(dragLayer, transition);
				themesFragment.setVisibility(View.VISIBLE);
				// State 19 is pushed only in this posted frame, so it is not yet on top when
				// addFragmentThemes returns.
				app.pushState(19);
			}
		});
	}

	public FragmentThemes getThemesFragment() {
		return themesFragment;
	}

	/**
	 * Closes the themes panel by reversing its reveal toward the themes button. The home view
	 * reappears in edit mode instantly, the end listener unloads the theme and removes the panel,
	 * and state 19 is popped immediately, before the transition ends, followed by a collection
	 * pass.
	 */
	public void removeFragmentThemes() {
		Log.d("LauncherActivity", "removeFragmentThemes");

		themesFragment.setEnabled(false);

		themesFragment.setZ(1);
		homeFragment.setVisibility(View.VISIBLE);
		// Duration -1 takes the immediate edit-mode path, so the desktop is already dimmed in edit
		// mode under the closing panel.
		desktopFragment.setEditMode(true, -1);
		themesFragment.getContentView().setLayerType(View.LAYER_TYPE_HARDWARE, null);

		int duration = (int) (250 * launcherModel.getAnimationScale());

		final View buttonThemes = buttonsBandFragment.getButtonThemes();
		TransitionListener listener = new TransitionListener() {

			@Override
			public void citrus() {
			}

			@Override
			public void onTransitionEnd(Transition transition) {
				themesFragment.unloadTheme();
				themesFragment.getContentView().setLayerType(View.LAYER_TYPE_NONE, null);
				themesFragment.setZ(0f);

				buttonThemes.setEnabled(true);
				setBackAndHomeKeysBlocked(false);

				dragLayer.removeView(themesFragment);
				themesFragment = null;
			}

			@Override
			public void onTransitionStart(Transition transition) {
				buttonThemes.setEnabled(false);
				setBackAndHomeKeysBlocked(true);
			}
		};

		// The overlay runs from white with zero alpha to opaque white as the panel closes.
		ValueAnimator animator = ValueAnimator.ofArgb(0xFFFFFF, 0xFFFFFFFF);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			public void citrus() {
			}

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				themesFragment.setOverlayColor((Integer) animation.getAnimatedValue());
			}
		});
		animator.setInterpolator(DefaultStyles.REVEAL_INTERPOLATOR);
		animator.setDuration(duration);

		Transition transition =
				TransitionFactory
						.createCircularRevealTransition(this, buttonThemes, null, new int[] {
								R.id.id_themes_content, R.id.id_themes_progress }, animator, duration,
								listener);
		transition.setInterpolator(DefaultStyles.REVEAL_INTERPOLATOR);

		// Setting GONE inside the delayed transition on the DragLayer is the change the closing
		// reveal animates.
		TransitionManager.beginDelayedTransition(dragLayer, transition);
		themesFragment.setVisibility(View.GONE);
		app.popState(19);
		runGarbageCollection();
	}

	public void citrus() {
	}

	/**
	 * Sets the window's navigation bar color fully transparent; the layout flags from onCreate let
	 * content extend beneath it.
	 */
	public void updateNavigationBar() {
		Log.d("LauncherActivity", "updateNavigationBar");
		getWindow().setNavigationBarColor(0);
	}

	/**
	 * Maps the rotation setting to a requested orientation: 0 portrait, 1 reverse portrait, 2
	 * landscape, 3 reverse landscape, 4 full user; other values leave the current request
	 * unchanged.
	 */
	public void updateRotation() {
		Log.d("LauncherActivity", "updateRotation");

		switch (launcherModel.getRotation()) {
			case 0: {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			}
			case 1: {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
			}
			case 2: {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			}
			case 3: {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			}
			case 4: {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Shows or hides the status bar through FLAG_FULLSCREEN according to the model, then makes its
	 * color fully transparent.
	 */
	public void updateStatusBar() {
		Log.d("LauncherActivity", "updateStatusBar");

		if (launcherModel.isStatusBarEnabled()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		getWindow().setStatusBarColor(0x00);
	}

}
