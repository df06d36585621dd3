/*
 * Builds a drawer-hosted dock that inflates a screen grid from the dock settings. The dock is
 * sized and rotated to the configured edge for the current orientation, and tinted between its
 * primary and secondary colors as the drawer slides. refresh(true, ...) caches its collaborators
 * from the activity and application, inflates and attaches the grid, and registers this view as
 * drag listener and drawer listener. Later calls reuse those fields. The inner drawer listener
 * blends colors, updates system bar colors and blur when the dock sits on a padded screen edge,
 * pushes or pops application states, and toggles drag flags in the drawer layout params. Layout
 * and color syncing are deferred through chains of postOnAnimation calls on the drag layer.
 */
package com.pritavan.app.launcherpp.freemium.view.dock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pritavan.android.util.color.ColorUtils;
import com.pritavan.android.util.drawable.ColorOverlayDrawable;
import com.pritavan.android.util.drawable.WallpaperDrawable;
import com.pritavan.android.util.view.PritavanDrawerLayout;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataDock;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.FragmentSystemBars;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;

/**
 * Most fields start null and are filled by refresh, so refresh(true, ...) must run before layout,
 * drawer or visibility callbacks reach code that reads them.
 */
public class FragmentDock extends FrameLayout implements DragLayer.DragListener {

	////////////////////////////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////////////////////////////

	public FragmentDock(Context context) {
		super(context);
	}

	public FragmentDock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	////////////////////////////////////////////////////////////////////////////////
	// Lifecycle
	////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The runnable reads dragLayer, fragmentScreen, drawerLayout and dataDock. A layout pass
		// before refresh has assigned them would fail when the runnable runs on the next animation
		// frame.
		super.onLayout(changed, l, t, r, b);
		dragLayer.postOnAnimation(new Runnable() {
			@Override
			public void run() {
				((ColorOverlayDrawable) fragmentScreen.getBackground()).setColor(drawerLayout.isDrawerClosed(FragmentDock.this) ? dataDock.getPrimaryColor().resolveColor(application) : dataDock.getSecondaryColor().resolveColor(application));
				// The shadow color is multiplied into the dock's own background drawable, which
				// refresh picks per edge.
				getBackground().setColorFilter(drawerLayout.isDrawerClosed(FragmentDock.this) ? dataDock.getPrimaryShadowColor().resolveColor(application) : dataDock.getSecondaryShadowColor().resolveColor(application), PorterDuff.Mode.MULTIPLY);
			}
		});
	}

	@Override
	public boolean hasOverlappingRendering() {
		// Returning false lets the framework apply view alpha without an offscreen buffer.
		return false;
	}


	////////////////////////////////////////////////////////////////////////////////
	// DragListener
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onDragEvent(View target, int action, int x, Object obj, float xOffset, float yOffset, DragLayer.DragInfo dragInfo) {
		// Only action value 3 is handled; every other drag action is ignored here.
		if (action == 3) {
			if (dragInfo.dragView instanceof ScreenItemView) {
				// Drops of ScreenItemView instances are finished by the shared FragmentScreen
				// logic; any other dragged view type is left alone.
				FragmentScreen.finishDrag(dragInfo, (ScreenItemView) dragInfo.dragView);
			}
		}
	}

	/**
	 * Required by the listener interface; intentionally empty.
	 */
	@Override
	public void citrus() {
	}

	////////////////////////////////////////////////////////////////////////////////
	// Public methods
	////////////////////////////////////////////////////////////////////////////////

	public void updateLayout() {
		// The min size becomes a minimum width or height, while the max size, plus padding,
		// becomes the layout extent. Example: portrait max 200 with left and right padding of 10
		// gives ln.width 220 on a side dock.
		int dockSize = screenMetrics.isPortrait() ? dataDock.getPortraitMinSize() : dataDock.getLandscapeMinSize();
		int dockContentSize = screenMetrics.isPortrait() ? dataDock.getPortraitMaxSize() : dataDock.getLandscapeMaxSize();
		int side = screenMetrics.isPortrait() ? dataDock.getPortraitPosition() : dataDock.getLandscapePosition();

		// Both param objects are changed in place, so the two requestLayout calls at the end are
		// what apply them. Side values other than LEFT, RIGHT and BOTTOM leave them untouched.
		PritavanDrawerLayout.LayoutParams ln = (PritavanDrawerLayout.LayoutParams) getLayoutParams();
		LinearLayout.LayoutParams lnSq = (LinearLayout.LayoutParams) fragmentScreen.getGridLayout().getLayoutParams();
		switch (side) {
			case Gravity.LEFT:
				setMinimumWidth(dockSize);
				setMinimumHeight(0);
				ln.width = getPaddingLeft() + dockContentSize + getPaddingRight();
				ln.height = LayoutParams.MATCH_PARENT;
				ln.gravity = Gravity.LEFT;

				// Negative margins equal to the padding push the view out by its padding on each
				// side. Top and bottom also cancel the drag layer padding, so a side dock spans
				// the full height behind the system bars.
				ln.leftMargin = -getPaddingLeft();
				ln.topMargin = -dragLayer.getPaddingTop() - getPaddingTop();
				ln.rightMargin = -getPaddingRight();
				ln.bottomMargin = -dragLayer.getPaddingBottom() - getPaddingBottom();

				// The grid margins come from the dock settings for the current orientation, the
				// same for every side.
				lnSq.leftMargin = screenMetrics.isPortrait() ? dataDock.getPortraitMarginLeft() : dataDock.getLandscapeMarginLeft();
				lnSq.topMargin = screenMetrics.isPortrait() ? dataDock.getPortraitMarginTop() : dataDock.getLandscapeMarginTop();
				lnSq.rightMargin = screenMetrics.isPortrait() ? dataDock.getPortraitMarginRight() : dataDock.getLandscapeMarginRight();
				lnSq.bottomMargin = screenMetrics.isPortrait() ? dataDock.getPortraitMarginBottom() : dataDock.getLandscapeMarginBottom();

				// The drag layer's vertical padding is given back to the grid so its items stay
				// inside the padded area that the margins above extended past.
				fragmentScreen.getGridLayout().setPadding(0, dragLayer.getPaddingTop(), 0, dragLayer.getPaddingBottom());
				break;
			// Mirrors the LEFT case except for gravity.
			case Gravity.RIGHT:
				setMinimumWidth(dockSize);
				setMinimumHeight(0);
				ln.width = getPaddingLeft() + dockContentSize + getPaddingRight();
				ln.height = LayoutParams.MATCH_PARENT;
				ln.gravity = Gravity.RIGHT;

				ln.leftMargin = -getPaddingLeft();
				ln.topMargin = -dragLayer.getPaddingTop() - getPaddingTop();
				ln.rightMargin = -getPaddingRight();
				ln.bottomMargin = -dragLayer.getPaddingBottom() - getPaddingBottom();

				lnSq.leftMargin = screenMetrics.isPortrait() ? dataDock.getPortraitMarginLeft() : dataDock.getLandscapeMarginLeft();
				lnSq.topMargin = screenMetrics.isPortrait() ? dataDock.getPortraitMarginTop() : dataDock.getLandscapeMarginTop();
				lnSq.rightMargin = screenMetrics.isPortrait() ? dataDock.getPortraitMarginRight() : dataDock.getLandscapeMarginRight();
				lnSq.bottomMargin = screenMetrics.isPortrait() ? dataDock.getPortraitMarginBottom() : dataDock.getLandscapeMarginBottom();

				fragmentScreen.getGridLayout().setPadding(0, dragLayer.getPaddingTop(), 0, dragLayer.getPaddingBottom());
				break;
			// A bottom dock compensates only its own padding, not the drag layer padding, and the
			// grid gets no extra padding.
			case Gravity.BOTTOM:
				setMinimumWidth(0);
				setMinimumHeight(dockSize);
				ln.width = LayoutParams.MATCH_PARENT;
				ln.height = dockContentSize + getPaddingTop() + getPaddingBottom();
				ln.gravity = Gravity.BOTTOM;

				ln.leftMargin = -getPaddingLeft();
				ln.topMargin = -getPaddingTop();
				ln.rightMargin = -getPaddingRight();
				ln.bottomMargin = -getPaddingBottom();

				lnSq.leftMargin = screenMetrics.isPortrait() ? dataDock.getPortraitMarginLeft() : dataDock.getLandscapeMarginLeft();
				lnSq.topMargin = screenMetrics.isPortrait() ? dataDock.getPortraitMarginTop() : dataDock.getLandscapeMarginTop();
				lnSq.rightMargin = screenMetrics.isPortrait() ? dataDock.getPortraitMarginRight() : dataDock.getLandscapeMarginRight();
				lnSq.bottomMargin = screenMetrics.isPortrait() ? dataDock.getPortraitMarginBottom() : dataDock.getLandscapeMarginBottom();

				fragmentScreen.getGridLayout().setPadding(0, 0, 0, 0);
				break;
		}
		requestLayout();
		fragmentScreen.getGridLayout().requestLayout();
	}

	public void setDrawerLocked(boolean locked) {
		// Passes lock mode 1 when locked and 0 otherwise.
		drawerLayout.setDrawerLockMode(locked ? 1 : 0);
	}

	@SuppressLint({"InflateParams", "RtlHardcoded"})
	public void refresh(boolean animate, boolean fadeScreen) {
		// Re-read on every call, which requires the context to be a LauncherActivity and its
		// application context a LauncherApplication, or the casts throw.
		activity = (LauncherActivity) getContext();
		application = (LauncherApplication) activity.getApplicationContext();
		dragLayer = activity.getDragLayer();
		systemBars = activity.getSystemBarsFragment();
		drawerLayout = activity.getHomeFragment();

		// The animate path is the only one that reads settings, inflates the screen and registers
		// listeners. refresh(true, ...) must run before refresh(false, ...), because the else branch
		// and everything below use fields assigned only here.
		if (animate) {
			screenMetrics = application.getSettings();
			launcherData = application.getLauncherData();
			dataDock = launcherData.getDockSettings();
			launcherLayout = launcherData.getCurrentScreen();

			// inflate screen
			fragmentScreen = (FragmentScreen) LayoutInflater.from(activity).inflate(R.layout.fragment_screen, null);
			fragmentScreen.bindToScreen(dataDock.getGrid(), this);
			fragmentScreen.getGridLayout().setExtendClip(true);

			addView(fragmentScreen);

			setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The edit transition lasts 300 times the animation scale. Example: a scale of
					// 0.5 gives 150.
					activity.enterEditDesktop(true, (int) (300.0F * application.getLauncherData().getAnimationScale()));
					return true;
				}
			});
			dragLayer.addDragListener(this, this);
		} else {
			// Reloads the grid items from the dock settings with a fixed set of flags.
			fragmentScreen.refreshItemsWithFade(dataDock.getGrid(), false, true, true, false);
		}

		// The shadow background is chosen per edge; onLayout and the drawer listener later tint it
		// with a multiply color filter.
		int side = screenMetrics.isPortrait() ? dataDock.getPortraitPosition() : dataDock.getLandscapePosition();
		switch (side) {
			case Gravity.LEFT: {
				setBackgroundResource(R.drawable.bkg_dock_shadow_left);
				break;
			}
			case Gravity.RIGHT: {
				setBackgroundResource(R.drawable.bkg_dock_shadow_right);
				break;
			}
			case Gravity.BOTTOM: {
				setBackgroundResource(R.drawable.bkg_dock_shadow_bottom);
				break;
			}
		}

		// The initial color follows the same closed-versus-open rule as onLayout. A new drawable
		// is created on every refresh.
		wallpaperDrawable = new WallpaperDrawable(activity, drawerLayout.isDrawerClosed(this) ? dataDock.getPrimaryColor().resolveColor(application) : dataDock.getSecondaryColor().resolveColor(application), dragLayer);
		wallpaperDrawable.setMode2(1);

		// The backdrop image is fully transparent while closed and opaque otherwise, and the slide
		// listener later interpolates between these.
		wallpaperDrawable.setImageAlpha(drawerLayout.isDrawerClosed(this) ? 0 : 255);

		fragmentScreen.setBackground(wallpaperDrawable);
		getBackground().setColorFilter(drawerLayout.isDrawerClosed(this) ? dataDock.getPrimaryShadowColor().resolveColor(application) : dataDock.getSecondaryShadowColor().resolveColor(application), PorterDuff.Mode.MULTIPLY);

		if (drawerLayout.isDrawerClosed(this)) {
			wallpaperDrawable.setEnabled(false);
		}

		if (animate) {
			// Created once and then reused, so the removeDrawerListener call below finds the same
			// instance.
			drawerListener = new DrawerListener();
		}

		int dockSide = screenMetrics.isPortrait() ? dataDock.getPortraitPosition() : dataDock.getLandscapePosition();
		if (dataDock.isEnabled()) {
			drawerLayout.requestLayout();

			// Removing before adding keeps repeated refresh calls from registering the listener
			// twice.
			drawerLayout.removeDrawerListener(drawerListener);
			drawerLayout.addDrawerListener(drawerListener);
			// After three nested animation-frame postings, a slide event with offset 0 or 1 is
			// replayed so colors, alpha and system bars match the drawer's current state.
			dragLayer.postOnAnimation(new Runnable() {
				@Override
				public void run() {
					dragLayer.postOnAnimation(new Runnable() {
						@Override
						public void run() {
							dragLayer.postOnAnimation(new Runnable() {
								@Override
								public void run() {
									drawerListener.onDrawerSlide(FragmentDock.this, drawerLayout.isDrawerClosed(FragmentDock.this) ? 0 : 1);
								}
							});
						}
					});
				}
			});
		} else {
			// A disabled dock is hidden and detached from drawer events, so slides stop changing
			// its colors.
			setVisibility(GONE);
			drawerLayout.removeDrawerListener(drawerListener);
		}
		requestLayout();
		if (fadeScreen) {
			// Going through the overridden setVisibility also refreshes the navigation bar color.
			setVisibility(dataDock.isEnabled() ? VISIBLE : GONE);
		}
		// A bottom dock is not rotated, a right dock turns 90 degrees, and any other side turns
		// -90.
		fragmentScreen.getGridLayout().setRotation(dockSide == Gravity.BOTTOM ? 0 : dockSide == Gravity.RIGHT ? 90 : -90);

		// Only on non-animate refreshes, and outside application states 3, 12, 15 and 16, the
		// drawer is re-opened or closed to match state.
		if (!animate && application.getState() != 3 && application.getState() != 12 && application.getState() != 15 && application.getState() != 16) {
			int side2 = screenMetrics.isPortrait() ? dataDock.getPortraitPosition() : dataDock.getLandscapePosition();
			// ruleSide is the page index in portrait and the row count in landscape, and it is
			// compared with the dock side value.
			int ruleSide = screenMetrics.isPortrait() ? launcherLayout.getPageIndex() : launcherLayout.getRows();

			// The condition reduces to state 4 and (not auto-arranged or ruleSide differs from
			// side). Example: state 4, auto arrange on and equal sides means the drawer is closed
			// and state 4 is popped.
			if (application.getState() == 4 && (!launcherLayout.isAutoArrange() || launcherLayout.isAutoArrange() && ruleSide != side2)) {
				open();
			} else {
				close();
				application.popState(4);
			}
			drawerLayout.requestLayout();
		}

		// updateLayout is deferred by the same three-frame chain, so it reads layout params after
		// this call's requestLayout.
		dragLayer.postOnAnimation(new Runnable() {
			@Override
			public void run() {
				dragLayer.postOnAnimation(new Runnable() {
					@Override
					public void run() {
						dragLayer.postOnAnimation(new Runnable() {
							@Override
							public void run() {
								updateLayout();
							}
						});
					}
				});
			}
		});
	}

	public void refreshScreen(boolean animate, boolean from, boolean force) {
		// The screen reloads its own current data, and the from argument fills both middle flags.
		fragmentScreen.refreshItemsWithFade(fragmentScreen.getDataScreen(), animate, from, from, force);
	}

	@SuppressLint("RtlHardcoded")
	public void open() {
		PritavanDrawerLayout.LayoutParams ln = (PritavanDrawerLayout.LayoutParams) getLayoutParams();
		// An open dock is marked draggable and passive in the drawer params before the layout
		// request.
		ln.canDrag = true;
		ln.isPassive = true;
		activity.getDockFragment().requestLayout();

		// The check skips setDrawerOpen when the drawer is already open.
		if (!drawerLayout.isDrawerOpen(this)) {
			drawerLayout.setDrawerOpen(this);
		}

		// wallpaperDrawable is null until refresh has run.
		if (wallpaperDrawable != null) {
			wallpaperDrawable.setEnabled(true);
		}
	}

	@SuppressLint("RtlHardcoded")
	public void setExpanded(boolean open) {
		if (open) {
			drawerLayout.openDrawer(this);
		} else {
			drawerLayout.closeDrawer(this);
		}
	}

	@SuppressLint("RtlHardcoded")
	public void close() {
		int side = screenMetrics.isPortrait() ? dataDock.getPortraitPosition() : dataDock.getLandscapePosition();
		int ruleSide = screenMetrics.isPortrait() ? launcherLayout.getPageIndex() : launcherLayout.getRows();
		PritavanDrawerLayout.LayoutParams ln = (PritavanDrawerLayout.LayoutParams) activity.getDockFragment().getLayoutParams();
		// The expression reduces to state 4 or not auto-arranged or side differs from ruleSide.
		// Example: state other than 4, auto arrange on and equal sides gives false; every other
		// combination gives true.
		boolean draggable = (application.getState() != 4 && (application.getState() == 4 || launcherLayout.isAutoArrange() && (!launcherLayout.isAutoArrange() || side == ruleSide))) ? false : true;
		ln.canDrag = draggable;
		// isPassive always mirrors canDrag here.
		ln.isPassive = draggable;
		if (drawerLayout.isDrawerOpen(this)) {
			drawerLayout.setDrawerClosed(this);
		}

		if (wallpaperDrawable != null) {
			wallpaperDrawable.setEnabled(false);
		}
	}

	public void setBackdropEnabled(boolean enabled) {
		if (wallpaperDrawable != null) {
			wallpaperDrawable.setEnabled(enabled);
		}
	}

	public boolean isExpanded() {
		// Returns false before refresh has assigned drawerLayout.
		return drawerLayout != null ? drawerLayout.isDrawerOpen(this) : false;
	}

	/**
	 * The system bar edge is inferred from the drag layer padding. Bottom padding with no right
	 * padding means the bottom edge; no bottom with right padding means the right edge; no bottom
	 * with left padding means the left edge. The right branch wins when both side paddings are
	 * set, and other combinations give false. Example: bottom 48 and right 0 yields true only for
	 * a BOTTOM dock.
	 */
	public boolean isDockedOnEdge() {
		boolean result = false;
		if (dragLayer.getPaddingBottom() > 0 && dragLayer.getPaddingRight() == 0) {
			int side = screenMetrics.isPortrait() ? dataDock.getPortraitPosition() : dataDock.getLandscapePosition();
			result = side == Gravity.BOTTOM ? true : false;
		} else if (dragLayer.getPaddingBottom() == 0 && dragLayer.getPaddingRight() > 0) {
			int side = screenMetrics.isPortrait() ? dataDock.getPortraitPosition() : dataDock.getLandscapePosition();
			result = side == Gravity.RIGHT ? true : false;
		} else if (dragLayer.getPaddingBottom() == 0 && dragLayer.getPaddingLeft() > 0) {
			int side = screenMetrics.isPortrait() ? dataDock.getPortraitPosition() : dataDock.getLandscapePosition();
			result = side == Gravity.LEFT ? true : false;
		}

		return result;
	}

	public DataDock getDataDock() {
		return dataDock;
	}

	public FragmentScreen getFragmentScreen() {
		return fragmentScreen;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		// The navigation bar is painted with the dock color only when the configured bar color is
		// transparent, the dock is enabled with a non-transparent primary color, and it sits on
		// the padded edge.
		if (launcherData.getNavigationBarColor().resolveColor(application) == Color.TRANSPARENT && dataDock.isEnabled() && dataDock.getPrimaryColor().resolveColor(application) != Color.TRANSPARENT && isDockedOnEdge()) {
			FragmentSystemBars sysBars = activity.getSystemBarsFragment();
			int dockBkgColor = dataDock.getPrimaryColor().resolveColor(application);
			float dockBkgAlpha = Color.alpha(dataDock.getPrimaryColor().resolveColor(application));
			// The primary alpha is scaled by the view alpha when visible and by zero otherwise.
			// Example: primary alpha 200 and view alpha 0.5 give 100.
			float dockBkgAlpha2 = visibility == VISIBLE ? getAlpha() : 0.0F;
			sysBars.setSystemBarColors(launcherData.getStatusBarColor().resolveColor(application), ColorUtils.withAlpha(dockBkgColor, (int) (dockBkgAlpha2 * dockBkgAlpha)));
		}
	}

	@Override
	public void setAlpha(float alpha) {
		super.setAlpha(alpha);

		// Same condition as setVisibility, so both paths keep the navigation bar in step with the
		// dock.
		if (launcherData.getNavigationBarColor().resolveColor(application) == Color.TRANSPARENT && dataDock.isEnabled() && dataDock.getPrimaryColor().resolveColor(application) != Color.TRANSPARENT && isDockedOnEdge()) {
			FragmentSystemBars sysBars = activity.getSystemBarsFragment();
			int dockBkgColor = dataDock.getPrimaryColor().resolveColor(application);
			// The primary alpha is scaled by the new view alpha, then zeroed unless visible.
			// Example: 200 times 0.25 gives 50.
			float dockBkgAlpha = Color.alpha(dataDock.getPrimaryColor().resolveColor(application)) * alpha;
			sysBars.setSystemBarColors(launcherData.getStatusBarColor().resolveColor(application), ColorUtils.withAlpha(dockBkgColor, (int) ((getVisibility() == VISIBLE ? 1 : 0) * dockBkgAlpha)));
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// Fields
	////////////////////////////////////////////////////////////////////////////////

	private LauncherActivity activity;
	/**
	 * Assigned on every refresh, together with activity, dragLayer, systemBars and drawerLayout.
	 */
	private LauncherApplication application;

	private DragLayer dragLayer;
	private FragmentSystemBars systemBars;
	/**
	 * Set only on the animate path of refresh, like the next three fields and fragmentScreen, and
	 * read by most methods.
	 */
	private ScreenMetrics screenMetrics;
	private LauncherData launcherData;
	private DataDock dataDock;
	private LauncherLayout launcherLayout;
	private PritavanDrawerLayout drawerLayout;
	private FragmentScreen fragmentScreen;

	/**
	 * Created once on the first animate refresh and kept so it can be removed and re-added.
	 */
	private DrawerListener drawerListener;
	/**
	 * Recreated on every refresh. It is null before the first one, which open, close and
	 * setBackdropEnabled check.
	 */
	private WallpaperDrawable wallpaperDrawable;

	////////////////////////////////////////////////////////////////////////////////
	// Classes
	////////////////////////////////////////////////////////////////////////////////

	private class DrawerListener implements PritavanDrawerLayout.DrawerListener {

		////////////////////////////////////////////////////////////////////////////////
		// DrawerListener
		////////////////////////////////////////////////////////////////////////////////

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			// Events for other drawer views are ignored.
			if (drawerView == FragmentDock.this) {
				// update color
				wallpaperDrawable.setColor(ColorUtils.blendColors(dataDock.getSecondaryColor().resolveColor(application), dataDock.getPrimaryColor().resolveColor(application), slideOffset));
				getBackground().setColorFilter(ColorUtils.blendColors(dataDock.getSecondaryShadowColor().resolveColor(application), dataDock.getPrimaryShadowColor().resolveColor(application), slideOffset), PorterDuff.Mode.MULTIPLY);

				// set alpha
				int pBkgAlpha = (int) (255.0F * DefaultStyles.DECELERATE_INTERPOLATOR_2.getInterpolation(slideOffset));
				wallpaperDrawable.setImageAlpha(pBkgAlpha);
				wallpaperDrawable.setOverlayAlpha2(pBkgAlpha);

				// Navigation bar blur follows the same alpha on an edge dock, except in state 17.
				if (isDockedOnEdge() && application.getState() != 17) {
					activity.getSystemBarsFragment().setNavigationBarBlurStrength(pBkgAlpha);
				}

				// System bar colors are skipped in states 3, 16 and 17.
				if (isDockedOnEdge() && application.getState() != 3 && application.getState() != 16 && application.getState() != 17) {
					// update system bar colors
					if (dataDock.isAffectNavigationBar()) {
						int oColorOri = application.getLauncherData().getNavigationBarColor().resolveColor(application);
						int bColorOri = ColorUtils.blendColors(dataDock.getSecondaryColor().resolveColor(application), dataDock.getPrimaryColor().resolveColor(application), slideOffset);
						// A fully transparent configured navigation color is replaced outright by
						// the blended dock color. Otherwise the two are blended again by the same
						// offset.
						if (Color.alpha(oColorOri) == 0) {
							systemBars.setSystemBarColors(application.getLauncherData().getStatusBarColor().resolveColor(application), bColorOri);
						} else {
							systemBars.setSystemBarColors(application.getLauncherData().getStatusBarColor().resolveColor(application), ColorUtils.blendColors(bColorOri, oColorOri, slideOffset));
						}
					} else {
						// When the dock does not affect the navigation bar, the configured colors
						// are restored.
						systemBars.setSystemBarColors(
								application.getLauncherData().getStatusBarColor().resolveColor(application),
								application.getLauncherData().getNavigationBarColor().resolveColor(application)
						);
					}
				}
				activity.getSystemBarsFragment().invalidate();
				fragmentScreen.invalidate();

				int side = screenMetrics.isPortrait() ? dataDock.getPortraitPosition() : dataDock.getLandscapePosition();
				int ruleSide = screenMetrics.isPortrait() ? launcherLayout.getPageIndex() : launcherLayout.getRows();
				// The condition reduces to not dragging, auto arrange on and side equal to
				// ruleSide. The fake dock then fades against the offset, e.g. 0.3 gives alpha 0.7.
				if (!dragLayer.isDragging() && launcherLayout.isAutoArrange() && (!launcherLayout.isAutoArrange() || side == ruleSide)) {
					activity.getFakeDockFragment().setAlpha(1.0F - slideOffset);
				}
			}
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			if (drawerView == FragmentDock.this) {
				// Each check re-reads the state after the previous pop, so popping 4 can expose 6
				// and then 7. Afterwards a single 4 is pushed.
				if (application.getState() == 4) {
					application.popState(4);
				}
				if (application.getState() == 6) {
					application.popState(6);
				}
				if (application.getState() == 7) {
					application.popState(7);
				}
				application.pushState(4);

				int side = screenMetrics.isPortrait() ? dataDock.getPortraitPosition() : dataDock.getLandscapePosition();
				// Hides the separate side dock that shares this dock's edge while it is open.
				if (side == Gravity.LEFT) {
					activity.getLeftDockFragment().setVisibility(View.INVISIBLE);
				}
				if (side == Gravity.RIGHT) {
					activity.getRightDockFragment().setVisibility(View.INVISIBLE);
				}
				PritavanDrawerLayout.LayoutParams ln = (PritavanDrawerLayout.LayoutParams) getLayoutParams();
				ln.canDrag = true;
				ln.isPassive = true;
				activity.getDockFragment().requestLayout();
			}
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			if (drawerView == FragmentDock.this) {
				// State 4 is popped unconditionally, and the left and right docks reappear
				// whenever they are enabled, whatever this dock's side.
				application.popState(4);

				if (application.getLauncherData().getLeftDock().isEnabled()) {
					activity.getLeftDockFragment().setVisibility(View.VISIBLE);
				}
				if (application.getLauncherData().getRightDock().isEnabled()) {
					activity.getRightDockFragment().setVisibility(View.VISIBLE);
				}

				int side = screenMetrics.isPortrait() ? dataDock.getPortraitPosition() : dataDock.getLandscapePosition();
				int ruleSide = screenMetrics.isPortrait() ? launcherLayout.getPageIndex() : launcherLayout.getRows();
				PritavanDrawerLayout.LayoutParams ln = (PritavanDrawerLayout.LayoutParams) getLayoutParams();
				// Draggable unless auto arrange is on and side equals ruleSide. Unlike close, this
				// ignores the application state.
				boolean draggable = (launcherLayout.isAutoArrange() && (!launcherLayout.isAutoArrange() || side == ruleSide)) ? false : true;
				ln.canDrag = draggable;
				ln.isPassive = draggable;
				activity.getDockFragment().requestLayout();
			}
		}

		@Override
		public void onEdgeDragStateChanged(View drawerView, int state, int edgePosition) {
			if (drawerView == FragmentDock.this) {
				// State 0 drops the hardware layers on the fixed dock, the current desktop screen
				// and this grid, and keeps the backdrop only if the drawer is not closed. Any
				// other state enables them, keyed by this view.
				if (state == 0) {
					wallpaperDrawable.setEnabled(!drawerLayout.isDrawerClosed(FragmentDock.this) ? true : false);
					activity.getFixedDockFragment().getFragmentScreen().getGridLayout().setHardwareLayer(false, FragmentDock.this);
					activity.getDesktopFragment().getCurrentFragmentScreen().getGridLayout().setHardwareLayer(false, FragmentDock.this);
					fragmentScreen.getGridLayout().setHardwareLayer(false, FragmentDock.this);
				} else {
					wallpaperDrawable.setEnabled(true);
					activity.getFixedDockFragment().getFragmentScreen().getGridLayout().setHardwareLayer(true, FragmentDock.this);
					activity.getDesktopFragment().getCurrentFragmentScreen().getGridLayout().setHardwareLayer(true, FragmentDock.this);
					fragmentScreen.getGridLayout().setHardwareLayer(true, FragmentDock.this);

					int side = screenMetrics.isPortrait() ? dataDock.getPortraitPosition() : dataDock.getLandscapePosition(),
							ruleSide = screenMetrics.isPortrait() ? launcherLayout.getPageIndex() : launcherLayout.getRows();
					// The fake dock is shown for the drag when auto arrange is on and side equals
					// ruleSide, matching the fade condition in onDrawerSlide.
					if (side == ruleSide && launcherLayout.isAutoArrange()) {
						activity.getFakeDockFragment().setVisibility(View.VISIBLE);
					}
				}
			}
		}

		@Override
		public void citrus() {
		}

	}

}
