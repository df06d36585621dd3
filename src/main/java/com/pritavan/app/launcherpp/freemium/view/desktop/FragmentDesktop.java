/*
 * Lays out and drives the launcher desktop: a vertical stack of eight children around a frame that
 * holds a DesktopViewPager, whose FragmentScreen pages are built from the DataDesktop model.
 * refreshLayout with resetState true must run first, because it binds every collaborator field,
 * creates the screens and add buttons, and posts the wallpaper listener and page sizing to later
 * frames. setEditMode and setEditOverlayVisible each resize the pager frame, scale the pager and
 * show or hide docks and filler views; the overlay mode also adds empty end screens, then removes
 * them or keeps them. Adding, removing and restoring screens keeps the pager, page indicator,
 * model and Persistence in step and resets the wallpaper listener's range. WallpaperPageListener
 * turns pager scroll positions into wallpaper offsets, which a static WallpaperThread passes to
 * WallpaperManager off the UI thread.
 */
package com.pritavan.app.launcherpp.freemium.view.desktop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.InsetDrawable;
import android.support.v4.view.ViewPager;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pritavan.android.util.screen.ScreenHelper;
import com.pritavan.android.util.transition.TransitionFactory;
import com.pritavan.android.util.transition.TransitionListener;
import com.pritavan.android.util.view.PritavanDrawerLayout;
import com.pritavan.android.util.view.RectMaskLinearLayout;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.data.desktop.DataDesktop;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataDock;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataFixedDock;
import com.pritavan.app.launcherpp.freemium.iconstyle.IconStyle;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.FragmentButtonsBand;
import com.pritavan.app.launcherpp.freemium.view.FragmentDropViews;
import com.pritavan.app.launcherpp.freemium.view.pageindicator.PageIndicator;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;

/**
 * Registered with the DragLayer for itself and for both dock trigger views, so onDragEvent
 * receives drags over any of the three and can tell them apart by the view passed in.
 */
public class FragmentDesktop extends RectMaskLinearLayout implements DragLayer.DragListener {
	// Marks the placeholder screens added at both ends while in scroll mode
	public static final Object emptyScreenTag = new Object();
	/**
	 * Static, so it outlives any one instance; each new WallpaperPageListener stops the previous
	 * thread and replaces it. It is null until the first listener is built, and
	 * getWallpaperPosition reports 0.5 until then.
	 */
	private static WallpaperThread wallpaperThread;

	/**
	 * Set in refreshLayout to 60dp in pixels. It is the side of each star, and half of it is the
	 * top padding of each screen and the negative top margin of the grid, the star and the pager
	 * frame.
	 */
	public static int screenPadding;
	/**
	 * Set in refreshLayout to 50dp in pixels: the side of each square add button, with twice this
	 * reserved for the two buttons in getEditModeHeight.
	 */
	public static int addButtonSize;

	/**
	 * Describe a screen removed by removeScreen until commitPendingScreen puts it back.
	 */
	private int pendingIndex;
	/**
	 * True when the removed screen was the default one, so commitPendingScreen moves the default
	 * index and the star back to it.
	 */
	private boolean pendingSelected;
	/**
	 * State last set by setEditOverlayVisible; a call asking for the state already held returns at
	 * once.
	 */
	private boolean scrollMode;
	/**
	 * Assigned by setEditMode even when it returns early. It is also read by the posted resize in
	 * refreshLayout and by the touch blocking in WallpaperPageListener.
	 */
	private boolean editMode;

	/**
	 * Passed to ScreenHelper.fitToScreen in updateWallpaperScale and returned as is by
	 * getWallpaperBounds.
	 */
	private RectF wallpaperBounds = new RectF();
	/**
	 * Updated only while wallpaper fit is enabled; otherwise it keeps its last value, which is 0
	 * before any update.
	 */
	private float wallpaperScale;

	/**
	 * Child that holds the pager. Its LinearLayout params switch between weight 1 with
	 * MATCH_PARENT height and weight 0 with a computed fixed height, and onMeasure reads that
	 * height directly.
	 */
	private FrameLayout pagerFrame;
	private LauncherActivity activity;
	private LauncherApplication application;
	private ScreenMetrics screenMetrics;
	private DragLayer dragLayer;
	private LauncherData preferences;
	private DataDesktop desktopModel;
	private DataDock layoutConfig;
	private LauncherLayout gridConfig;
	private IconStyle leftDockConfig;
	private IconStyle rightDockConfig;
	private ViewGroup pageIndicatorHost;
	private PageIndicator pageIndicator;
	private View leftDockTrigger;
	private View rightDockTrigger;
	/**
	 * Screen taken out by removeScreen. It is cleared by commitPendingScreen, by either add
	 * button, or when a screen drag starts with more than one screen; after any of these, nothing
	 * is restored.
	 */
	private FragmentScreen pendingScreen;
	private DesktopViewPager viewPager;
	/**
	 * Created in a runnable that refreshLayout posts, so it stays null until that runnable has
	 * run. The add buttons, removeScreen, commitPendingScreen and setEditOverlayVisible all call
	 * it.
	 */
	private WallpaperPageListener pageChangeListener;
	/**
	 * Built in refreshLayout and handed to the pager with setAddButtons. getEditModeHeight
	 * rescales them, and onDragEvent fades them while a screen is dragged.
	 */
	private ImageView addLeftButton, addRightButton;
	private View.OnClickListener starClickListener;

	public FragmentDesktop(Context context) {
		super(context);
	}

	public FragmentDesktop(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A negative duration applies the mode with no animation and leaves the application state
	 * stack alone. Otherwise entering pushes state 3 and leaving pops it, and the method returns
	 * early when the state already matches.
	 */
	public void setEditMode(boolean editMode, int duration) {
		this.editMode = editMode;

		if (duration >= 0) {
			if(editMode) {
				if (application.getState() == 3) return;
				application.pushState(3);
			}
			else {
				if (application.getState() != 3) return;
				application.popState(3);
			}
		}
		else
			duration = 0;

		// Fades the page indicator out in edit mode and back in on leaving, over the same
		// duration.
		pageIndicatorHost.animate()
			.alpha(editMode ? 0.0f : 1.0f)
			.setDuration(duration)
			.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR)
			.withEndAction(null);

		// All three drop view buttons are hidden first, whichever way the mode changes.
		activity.getDropViewsFragment().setButtonVisibilities(GONE, GONE, GONE);
		// The scale is the edit height over the page height less half the padding. For example, a
		// 1200 px edit height, 1530 px pages and 60 px padding give 1200 / 1500 = 0.8.
		viewPager.setZoomMode(
			editMode,
			editMode ?
				(float) getEditModeHeight() / (float)(viewPager.getPageHeight() - screenPadding / 2) : 1f,
			R.drawable.screenpanel,
			false,
			duration);

		// The transitions begin before the visibility and layout changes below, so those changes
		// are what they animate; with duration 0 everything changes at once.
		if (duration > 0) {
			TransitionManager.beginDelayedTransition(
				this,
				TransitionFactory.createTransitionSet(
					activity,
					true,
					true,
					false,
					true,
					new int[] {R.id.id_gridlayout_screen, R.id.id_pageindicator},
					null));
			TransitionManager.beginDelayedTransition(
				(ViewGroup) pageIndicatorHost.getChildAt(0),
				TransitionFactory.createTransitionSet(
					activity,
					false,
					true,
					false,
					false,
					null,
					null));
			TransitionManager.beginDelayedTransition(
				activity.getFixedDockFragment(),
				TransitionFactory.createFadeTransition(
					preferences,
					null,
					null));
			TransitionManager.beginDelayedTransition(
				activity.getDockFragment(),
				TransitionFactory.createFadeTransition(
					preferences,
					null,
					null));
			TransitionManager.beginDelayedTransition(
				activity.getFakeDockFragment(),
				TransitionFactory.createFadeTransition(
					preferences,
					null,
					null));
		}

		// A dock is hidden only when it is enabled, and the fake dock only when the current screen
		// auto-arranges, matching the restore branch below.
		if (editMode) {
			activity.getDropViewsFragment().setVisibility(VISIBLE);
			activity.getButtonsBandFragment().setVisibility(VISIBLE);
			if (preferences.getFixedDock().isEnabled())
				activity.getFixedDockFragment().setVisibility(GONE);
			if (layoutConfig.isEnabled())
				activity.getDockFragment().setVisibility(GONE);
			if (leftDockConfig.isEnabled())
				activity.getLeftDockFragment().setVisibility(GONE);
			if (rightDockConfig.isEnabled())
				activity.getRightDockFragment().setVisibility(GONE);
			if (preferences.getCurrentScreen().isAutoArrange())
				activity.getFakeDockFragment().setVisibility(GONE);
			findViewById(R.id.id_fragment_desktop_filler1).setVisibility(VISIBLE);
			findViewById(R.id.id_fragment_desktop_filler2).setVisibility(VISIBLE);
			findViewById(R.id.id_fragment_desktop_filler3).setVisibility(VISIBLE);

			// Weight 0 with a fixed height stops the frame from taking the leftover space;
			// onMeasure and onLayout then share what remains among the visible fillers.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)pagerFrame.getLayoutParams();
			lp.weight = 0;
			lp.height = getEditModeHeight();
			pagerFrame.requestLayout();

			// Applies the same ratio passed to setZoomMode directly as the pager's scale, with the
			// pivot at the top edge and one and a half page widths across.
			float targetScaling = (float)lp.height / (float)(viewPager.getPageHeight() - screenPadding / 2);
			viewPager.setPivotX(viewPager.getPageWidth() * 3 / 2);
			viewPager.setPivotY(0);
			viewPager.setScaleX(targetScaling);
			viewPager.setScaleY(targetScaling);
		}
		else {
			activity.getDropViewsFragment().setVisibility(GONE);
			activity.getButtonsBandFragment().setVisibility(GONE);
			if (preferences.getFixedDock().isEnabled()) {
				activity.getFixedDockFragment().setVisibility(VISIBLE);
				activity.getFixedDockFragment().setAlpha(1);
			}
			if (layoutConfig.isEnabled()) {
				activity.getDockFragment().setVisibility(VISIBLE);
				activity.getDockFragment().setAlpha(1);
			}
			if (leftDockConfig.isEnabled()) {
				activity.getLeftDockFragment().setVisibility(VISIBLE);
				activity.getLeftDockFragment().setAlpha(1);
			}
			if (rightDockConfig.isEnabled()) {
				activity.getRightDockFragment().setVisibility(VISIBLE);
				activity.getRightDockFragment().setAlpha(1);
			}
			if (preferences.getCurrentScreen().isAutoArrange()) {
				activity.getFakeDockFragment().setVisibility(VISIBLE);
				activity.getFakeDockFragment().setAlpha(1);
			}
			findViewById(R.id.id_fragment_desktop_filler1).setVisibility(GONE);
			findViewById(R.id.id_fragment_desktop_filler2).setVisibility(GONE);
			findViewById(R.id.id_fragment_desktop_filler3).setVisibility(GONE);

			// Back to weight 1 and MATCH_PARENT, so the frame again fills the height the
			// fixed-size children leave; the pager returns to scale 1.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)pagerFrame.getLayoutParams();
			lp.weight = 1;
			lp.height = LayoutParams.MATCH_PARENT;
			pagerFrame.requestLayout();

			viewPager.setPivotX(viewPager.getPageWidth() * 3 / 2);
			viewPager.setPivotY(0);
			viewPager.setScaleX(1);
			viewPager.setScaleY(1);
		}

		// Stars show only in edit mode; INVISIBLE keeps their space, so the screen layout does not
		// shift.
		for (int i = 0; i < viewPager.getScreenCount(); i++)
			viewPager.getScreen(i).findViewById(R.id.id_star_desktop).setVisibility(editMode ? VISIBLE : INVISIBLE);

		// Add buttons become visible on entering edit mode and GONE on leaving.
		if (editMode)
			viewPager.setAddButtonsVisibility(VISIBLE, VISIBLE);
		else
			viewPager.setAddButtonsVisibility(GONE, GONE);
	}

	/**
	 * Computes the pager frame height for edit mode. It takes the desktop height without the fixed
	 * dock, the page indicator and a bottom dock, and scales it by the smaller of two ratios. The
	 * height ratio is the space left after drop views, indicator and buttons band, over that
	 * height. The width ratio is the width left after both add buttons, over the width without a
	 * right dock. As a side effect, both add buttons get scale 1/ratio.
	 */
	private int getEditModeHeight(){
		int layoutOrientation = screenMetrics.isPortrait() ?
			preferences.getDockSettings().getPortraitPosition() : preferences.getDockSettings().getLandscapePosition();

		int fixedDockHeight = preferences.getFixedDock().isEnabled() ?
			(screenMetrics.isPortrait() ?
				preferences.getFixedDock().getPortraitSize() : preferences.getFixedDock().getLandscapeSize()) : 0;

		int bottomDockHeight = (preferences.getDockSettings().isEnabled() && layoutOrientation == Gravity.BOTTOM) ?
			(screenMetrics.isPortrait() ?
				preferences.getDockSettings().getPortraitMinSize() : preferences.getDockSettings().getLandscapeMinSize()) : 0;

		int rightDockWidth = (preferences.getDockSettings().isEnabled() && layoutOrientation == Gravity.RIGHT) ?
			(screenMetrics.isPortrait() ?
				preferences.getDockSettings().getPortraitMinSize() : preferences.getDockSettings().getLandscapeMinSize()) : 0;

		int pageIndicatorHeight = (int)activity.getResources().getDimension(
			desktopModel.getPageIndicator().equals("") ?
				R.dimen.desktop_pageindicator_none_size :
				R.dimen.desktop_pageindicator_size);

		int height = dragLayer.getHeight() - dragLayer.getPaddingTop() - dragLayer.getPaddingBottom() - fixedDockHeight - pageIndicatorHeight - bottomDockHeight;

		// For example, a 2000 px layer with no padding, a 100 px indicator, a 200 px bottom dock
		// and a 150 px drop view and buttons band give height 1700 and a ratio of 1600 / 1700 ≈
		// 0.94.
		float editModeTargetScalingHeight = (float)(dragLayer.getHeight() - dragLayer.getPaddingTop() - dragLayer.getPaddingBottom() - (int)getResources().getDimension(R.dimen.dropviews_height) - pageIndicatorHeight - (int)getResources().getDimension(R.dimen.buttonsband_height)) /
			height;

		int width = dragLayer.getWidth() - dragLayer.getPaddingLeft() - dragLayer.getPaddingRight() - rightDockWidth;
		int addButtonWidth = addButtonSize * 2;

		// With a 1080 px width, no right dock and 150 px add buttons this is (1080 − 300) / 1080 ≈
		// 0.72, the smaller ratio, so the result is about 0.72 × 1700 ≈ 1227.
		float editModeTargetScalingWidth = (float)(dragLayer.getWidth() - dragLayer.getPaddingLeft() - dragLayer.getPaddingRight() - addButtonWidth) /
			width;

		float ratio = Math.min(editModeTargetScalingHeight, editModeTargetScalingWidth);

		// left add button
		addLeftButton.setPivotX(addButtonSize);
		addLeftButton.setPivotY(addButtonSize / 2);
		// With the pivot on its right edge and vertical centre, scaling by 1/ratio keeps that edge
		// fixed; the right button below mirrors this with its pivot on its left edge.
		addLeftButton.setScaleX(1.0f / ratio);
		addLeftButton.setScaleY(1.0f / ratio);

		// right add button
		addRightButton.setPivotX(0);
		addRightButton.setPivotY(addButtonSize / 2);
		addRightButton.setScaleX(1.0f / ratio);
		addRightButton.setScaleY(1.0f / ratio);

		// Multiplies the ratio by the same height used as the ratio's denominator and truncates to
		// int.
		return (int)(ratio * (dragLayer.getHeight() - pageIndicatorHeight - bottomDockHeight - fixedDockHeight - dragLayer.getPaddingTop() - dragLayer.getPaddingBottom()));
	}

	/**
	 * Computes the pager frame height for the overlay mode. The height ratio loses the drop view
	 * height only when drop targets are shown, and the width ratio loses 60dp; the smaller ratio
	 * wins. With height 1700, 150 px drop views, width 1080 and 60dp = 180 px the ratios are 0.91
	 * and 0.83, so it returns about 1416. Unlike getEditModeHeight, it changes nothing.
	 */
	private int getScrollModeHeight(){
		int layoutOrientation = screenMetrics.isPortrait() ?
			preferences.getDockSettings().getPortraitPosition() : preferences.getDockSettings().getLandscapePosition();

		int fixedDockHeight = preferences.getFixedDock().isEnabled() ?
			(screenMetrics.isPortrait() ?
				preferences.getFixedDock().getPortraitSize() : preferences.getFixedDock().getLandscapeSize()) : 0;

		int bottomDockHeight = (preferences.getDockSettings().isEnabled() && layoutOrientation == Gravity.BOTTOM) ?
			(screenMetrics.isPortrait() ?
				preferences.getDockSettings().getPortraitMinSize() : preferences.getDockSettings().getLandscapeMinSize()) : 0;

		int rightDockWidth = (preferences.getDockSettings().isEnabled() && layoutOrientation == Gravity.RIGHT) ?
			(screenMetrics.isPortrait() ?
				preferences.getDockSettings().getPortraitMinSize() : preferences.getDockSettings().getLandscapeMinSize()) : 0;

		int pageIndicatorHeight = (int)activity.getResources().getDimension(
			desktopModel.getPageIndicator().equals("") ?
				R.dimen.desktop_pageindicator_none_size :
				R.dimen.desktop_pageindicator_size);

		int height = dragLayer.getHeight() - dragLayer.getPaddingTop() - dragLayer.getPaddingBottom() - fixedDockHeight - pageIndicatorHeight - bottomDockHeight;

		float scrollModeTargetScalingHeight = (float)(height - (preferences.isDropTargetsShown() ?
			((int)getResources().getDimension(R.dimen.dropviews_height)) :
			0)) /
			height;

		int width = dragLayer.getWidth() - dragLayer.getPaddingLeft() - dragLayer.getPaddingRight() - rightDockWidth;

		float scrollModeTargetScalingWidth = (float)(width - screenMetrics.dpToPx(60)) /
			width;

		float ratio = Math.min(scrollModeTargetScalingHeight, scrollModeTargetScalingWidth);

		return (int)(ratio * height);
	}

	/**
	 * Enters or leaves the overlay mode. The dock triggers slide in or out, the fake dock fades,
	 * the pager is zoomed and its frame resized, and a placeholder screen is added at any end
	 * whose screen has content. On leaving, a placeholder with no children is removed, while one
	 * that received items becomes a real screen in the model and is saved.
	 */
	public void setEditOverlayVisible(boolean scrollMode, int duration){
		if (this.scrollMode == scrollMode) return;

		this.scrollMode = scrollMode;

		if (scrollMode) {
			// A trigger appears only for an enabled side dock.
			if (preferences.getLeftDock().isEnabled()) {
				leftDockTrigger.setVisibility(VISIBLE);
				// setListener(null) replaces any hide listener left on this view's animator by an
				// earlier exit.
				leftDockTrigger.animate().setDuration(duration).alpha(1).translationX(0).setListener(null);
			}
			if (preferences.getRightDock().isEnabled()) {
				rightDockTrigger.setVisibility(VISIBLE);
				rightDockTrigger.animate().setDuration(duration).alpha(1).translationX(0).setListener(null);
			}

			// The fake dock is faded and the dock made draggable only when the current screen
			// auto-arranges and the dock position equals the value gridConfig gives: getPageIndex
			// in portrait, getRows in landscape.
			int layoutOrientation = screenMetrics.isPortrait() ? layoutConfig.getPortraitPosition() : layoutConfig.getLandscapePosition();
			int fakeDockOrientation = screenMetrics.isPortrait() ? gridConfig.getPageIndex() : gridConfig.getRows();
			if (preferences.getCurrentScreen().isAutoArrange() && (layoutOrientation == fakeDockOrientation))
			{
				activity.getFakeDockFragment().animate()
					.alpha(0)
					.setDuration(duration)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							// INVISIBLE rather than GONE keeps the fake dock's layout space once
							// the fade ends.
							activity.getFakeDockFragment().setVisibility(INVISIBLE);
						}
					});

				((PritavanDrawerLayout.LayoutParams) activity.getDockFragment().getLayoutParams()).canDrag = true;
			}

		}
		else {
			if (preferences.getLeftDock().isEnabled()) {
				// Slides each trigger out by its own width. The cancelled flag stops a cancelled
				// slide from setting the trigger GONE.
				leftDockTrigger.animate().alpha(0).translationX(-leftDockTrigger.getWidth()).setListener(new AnimatorListenerAdapter() {
					private boolean cancelled;

					@Override
					public void onAnimationCancel(Animator animation) {
						cancelled = true;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (!cancelled)
							leftDockTrigger.setVisibility(GONE);
					}
				});
			}
			if (preferences.getRightDock().isEnabled()) {
				rightDockTrigger.animate().alpha(0).translationX(rightDockTrigger.getWidth()).setListener(new AnimatorListenerAdapter() {
					private boolean cancelled;

					@Override
					public void onAnimationCancel(Animator animation) {
						cancelled = true;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (!cancelled)
							rightDockTrigger.setVisibility(GONE);
					}
				});
			}

			int layoutOrientation = screenMetrics.isPortrait() ? layoutConfig.getPortraitPosition() : layoutConfig.getLandscapePosition();
			int fakeDockOrientation = screenMetrics.isPortrait() ? gridConfig.getPageIndex() : gridConfig.getRows();

			PritavanDrawerLayout.LayoutParams layoutParams = ((PritavanDrawerLayout.LayoutParams) activity.getDockFragment().getLayoutParams());
			// The expression reduces to canDrag = (state == 4) || !autoArrange || (dock position
			// != gridConfig value). For example, state 2 with auto-arrange on and matching
			// positions gives false, while state 4 always gives true.
			layoutParams.canDrag = !(
					application.getState() != 4 &&
					(
						application.getState() == 4
						||
						gridConfig.isAutoArrange() && (!gridConfig.isAutoArrange() || layoutOrientation == fakeDockOrientation)
				))
			;
			// After leaving the overlay, isPassive always equals canDrag.
			layoutParams.isPassive = layoutParams.canDrag;

			// In state 4 the fake dock is made visible but left at alpha 0; otherwise it fades
			// from 0 to 1.
			if (preferences.getCurrentScreen().isAutoArrange()) {
				if (application.getState() == 4) {
					activity.getFakeDockFragment().setVisibility(VISIBLE);
					activity.getFakeDockFragment().setAlpha(0);
				}
				else {
					activity.getFakeDockFragment().setVisibility(VISIBLE);
					activity.getFakeDockFragment().setAlpha(0);
					activity.getFakeDockFragment().animate()
						.alpha(1)
						.setDuration(duration)
						.withEndAction(null);
				}
			}
		}

		// Re-syncs the indicator to the pager's current screen.
		if (pageIndicator != null)
			pageIndicator.setScrollPosition(viewPager.getCurrentScreen());

		// The zoom factor is the scroll-mode height over the page height less half the padding, or
		// 1 when leaving.
		viewPager.setZoomMode(
			scrollMode,
			scrollMode ?
				(float) getScrollModeHeight() / (float)(viewPager.getPageHeight() - screenPadding / 2) : 1f,
			R.drawable.page_hover,
			true,
			duration);

		// When the enter transition ends, the next animation frame calls dispatchDelayedMove(0) on
		// the drag layer, but only if a drag is still under way.
		if (scrollMode) {
			Transition tr = TransitionFactory.createTransitionSet(
				activity,
				true,
				true,
				false,
				true,
				new int[] {R.id.id_gridlayout_screen, R.id.id_fragment_pageindicatorhost_desktop_frame},
				new TransitionListener() {
					@Override
					public void onTransitionEnd(Transition transition) {
						dragLayer.postOnAnimation(new Runnable() {
							@Override
							public void run() {
								if (dragLayer.isDragging())
									dragLayer.dispatchDelayedMove(0);
							}
						});
					}
				});
			tr.setDuration(duration);
			TransitionManager.beginDelayedTransition(this, tr);

			if (preferences.isDropTargetsShown())
				activity.getDropViewsFragment().setVisibility(VISIBLE);

			// j becomes the index of the first real screen and count − k the index of the last.
			// With three real screens and a placeholder at each end, the count is 5, j = 1 and k =
			// 2, so the wallpaper range covers pages 1 to 3.
			int j = 0, k = 1;

			// A placeholder goes in front only when the first screen has enabled children. It is
			// tagged so the exit branch can find it, and it is not added to desktopModel here.
			if (viewPager.getScreen(0).getGridLayout().getEnabledChildCount() > 0){
				FragmentScreen newScreen = createScreen(null, false, true);
				newScreen.setTag(emptyScreenTag);
				viewPager.addScreen(newScreen, 0, true);
				// The background is inset at the top by half the padding, matching the top padding
				// createScreen gives every screen.
				newScreen.setBackgroundDrawable(new InsetDrawable(getResources().getDrawable(R.drawable.page_hover), 0, screenPadding / 2, 0, 0));

				if (pageIndicator != null)
					pageIndicator.addPage(0);

				j++;
			}

			// Same check for the last screen; index −1 appends, as in refreshLayout.
			if (viewPager.getScreen(viewPager.getScreenCount() - 1).getGridLayout().getEnabledChildCount() > 0){
				FragmentScreen newScreen = createScreen(null, false, true);
				newScreen.setTag(emptyScreenTag);
				viewPager.addScreen(newScreen, -1, true);
				newScreen.setBackgroundDrawable(new InsetDrawable(getResources().getDrawable(R.drawable.page_hover), 0, screenPadding / 2, 0, 0));

				if (pageIndicator != null)
					pageIndicator.addPage(-1);

				k++;
			}

			pageChangeListener.resetRange(viewPager.getScreenCount(), j, viewPager.getScreenCount() - k, true);
		}
		else {
			// tr animates this layout and tr1 the drop views, both over the given duration.
			Transition tr = TransitionFactory.createTransitionSet(
				activity,
				false,
				true,
				false,
				true,
				new int[] {R.id.id_gridlayout_screen, R.id.id_drag_targets, R.id.id_fragment_pageindicatorhost_desktop_frame},
				null);
			Transition tr1 = TransitionFactory.createTransitionSet(
				activity,
				true,
				true,
				false,
				true,
				null,
				null);
			tr.setDuration(duration);
			tr1.setDuration(duration);
			TransitionManager.beginDelayedTransition(this, tr);
			TransitionManager.beginDelayedTransition(activity.getDropViewsFragment(), tr1);

			if (preferences.isDropTargetsShown())
				activity.getDropViewsFragment().setVisibility(GONE);

			// A front placeholder whose grid has no children is dropped from the pager and the
			// indicator. One that received items loses its tag, is inserted into the model at
			// index 0, and both desktop and screen are saved.
			FragmentScreen oldScreen = viewPager.getScreen(0);
			if (oldScreen.getTag() == emptyScreenTag){
				if (oldScreen.getGridLayout().getChildCount() == 0){
					viewPager.removeScreen(0, true);

					if (pageIndicator != null)
						pageIndicator.removePage(0);
				}
				else {
					oldScreen.setTag(null);
					desktopModel.addScreen(oldScreen.getDataScreen(), 0);
					Persistence.saveDesktop(application, desktopModel);
					Persistence.saveScreen(application, oldScreen.getDataScreen());
				}
			}

			// Same for the end, where the model index is the pager's last index, count − 1.
			oldScreen = viewPager.getScreen(viewPager.getScreenCount() - 1);
			if (oldScreen.getTag() == emptyScreenTag){
				if (oldScreen.getGridLayout().getChildCount() == 0){
					viewPager.removeScreen(viewPager.getScreenCount() - 1, true);

					if (pageIndicator != null)
						pageIndicator.removePage(-1);
				}
				else {
					oldScreen.setTag(null);

					desktopModel.addScreen(oldScreen.getDataScreen(), viewPager.getScreenCount() - 1);
					Persistence.saveDesktop(application, desktopModel);
					Persistence.saveScreen(application, oldScreen.getDataScreen());
				}
			}

			// Once placeholders are gone or kept as real screens, the wallpaper range again spans
			// every page.
			pageChangeListener.resetRange(viewPager.getScreenCount(), 0, viewPager.getScreenCount() - 1, true);
		}

		// This mode shows fillers 0 to 2, while edit mode shows 1 to 3. The frame gets the
		// scroll-mode height and the pager the matching scale.
		if (scrollMode) {
			findViewById(R.id.id_fragment_desktop_filler0).setVisibility(VISIBLE);
			findViewById(R.id.id_fragment_desktop_filler1).setVisibility(VISIBLE);
			findViewById(R.id.id_fragment_desktop_filler2).setVisibility(VISIBLE);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)pagerFrame.getLayoutParams();
			lp.weight = 0;
			lp.height = getScrollModeHeight();
			pagerFrame.requestLayout();

			float targetScaling = (float)lp.height / (float)(viewPager.getPageHeight() - screenPadding / 2);
			viewPager.setPivotX(viewPager.getPageWidth() * 3 / 2);
			viewPager.setPivotY(0);
			viewPager.setScaleX(targetScaling);
			viewPager.setScaleY(targetScaling);
		}
		else {
			findViewById(R.id.id_fragment_desktop_filler0).setVisibility(GONE);
			findViewById(R.id.id_fragment_desktop_filler1).setVisibility(GONE);
			findViewById(R.id.id_fragment_desktop_filler2).setVisibility(GONE);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)pagerFrame.getLayoutParams();
			lp.weight = 1;
			lp.height = LayoutParams.MATCH_PARENT;
			pagerFrame.requestLayout();

			viewPager.setPivotX(viewPager.getPageWidth() * 3 / 2);
			viewPager.setPivotY(0);
			viewPager.setScaleX(1);
			viewPager.setScaleY(1);
		}
	}

	/**
	 * Draws every child except the drop views and buttons band inside a clip to this view's
	 * bounds. Those two are drawn afterwards, outside that clip, so they land over the scaled
	 * pager, and each is drawn only while VISIBLE.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		FragmentDropViews dropViews = activity.getDropViewsFragment();
		FragmentButtonsBand buttonsBand = activity.getButtonsBandFragment();

		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		long drawingTime = getDrawingTime();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != dropViews && child != buttonsBand)
				drawChild(canvas, child, drawingTime);
		}
		canvas.restore();
		if (dropViews.getVisibility() == VISIBLE)
			drawChild(canvas, dropViews, drawingTime);
		if (buttonsBand.getVisibility() == VISIBLE)
			drawChild(canvas, buttonsBand, drawingTime);
	}

	/**
	 * Returning false lets the framework apply this view's alpha to each child directly instead of
	 * through an offscreen layer.
	 */
	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}

	/**
	 * Type 3 first finishes the drag of a ScreenItemView. For a dragged FragmentScreen, type 1
	 * fades both add buttons out and, with more than one screen, drops any pending screen and
	 * shows the third drop button. Type 5 fades the add buttons back in and hides the buttons when
	 * nothing is pending. Type 6 collapses every dock, then expands the side dock whose trigger
	 * sent it.
	 */
	@Override
	public void onDragEvent(View v, int type, int dropTarget, Object targetTag, float alpha, float scale, DragLayer.DragInfo dragInfo) {
		if (type == 3){
			if (dragInfo.dragView instanceof ScreenItemView)
				FragmentScreen.finishDrag(dragInfo, (ScreenItemView)dragInfo.dragView);
		}

		FragmentDropViews fragmentDropViews = activity.getDropViewsFragment();
		switch (type){
			case 1:
				if (dragInfo.dragView instanceof FragmentScreen) {
					addLeftButton.animate().alpha(0.0f);
					addRightButton.animate().alpha(0.0f);
					if (desktopModel.getScreens().length > 1){
						// Once pendingScreen is cleared here, commitPendingScreen can no longer
						// restore the earlier removal.
						if (pendingScreen != null)
							pendingScreen = null;
						activity.getDropViewsFragment().setButtonVisibilities(GONE, GONE, VISIBLE);
					}
				}
				break;

			case 5:
				if (dragInfo.dragView instanceof FragmentScreen) {
					addLeftButton.animate().alpha(1.0f);
					addRightButton.animate().alpha(1.0f);
					if (pendingScreen == null && desktopModel.getScreens().length > 1){
						TransitionManager.beginDelayedTransition(activity.getDropViewsFragment(), TransitionFactory.createFadeTransition(application.getLauncherData(), null, null));
						fragmentDropViews.setButtonVisibilities(GONE, GONE, GONE);
					}
				}
				break;

			case 6:
				activity.getDockFragment().setExpanded(false);
				activity.getLeftDockFragment().setExpanded(false);
				activity.getRightDockFragment().setExpanded(false);
				if (v == leftDockTrigger)
					activity.getLeftDockFragment().setExpanded(true);
				else if (v == rightDockTrigger)
					activity.getRightDockFragment().setExpanded(true);
				break;
		}
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Puts a page at rest where the add-page buttons slide pages in: the given screen, or with
	 * null the two pages at one end of the pager (side 0 the left end, 1 the right end).
	 */
	public void resetPage(FragmentScreen screen, int side) {
		int count = viewPager.getScreenCount();
		// Runs one pass for a given screen, otherwise up to two. Side 0 takes pages 0 and 1 and
		// side 1 the last two; for example, count 5 gives 4 then 3. Cancelling first stops a slide
		// begun by an add button before the page is reset.
		for (int i = 0; i < (screen != null ? 1 : Math.min(2, count)); i++) {
			FragmentScreen page = screen != null ? screen : viewPager.getScreen(side == 0 ? i : count - 1 - i);
			page.animate().cancel();
			page.setTranslationX(0);
			page.setAlpha(1);
		}
	}

	public DesktopViewPager getDekstopViewPager(){
		return viewPager;
	}

	public FragmentScreen getCurrentFragmentScreen() {
		return viewPager.getScreen(getCurrentPage());
	}

	/**
	 * Scrolls with animation and records the index in the model at once, without waiting for
	 * onPageSelected.
	 */
	public void setCurrentPage(int page) {
		viewPager.setCurrentScreen(page, true);
		desktopModel.setCurrentScreenIndex(page);
	}

	public int getCurrentPage() {
		return viewPager.getCurrentScreen();
	}

	public FragmentScreen getScreen(int index){
		return viewPager.getScreen(index);
	}

	public int indexOfScreen(FragmentScreen screen){
		return viewPager.indexOfScreen(screen);
	}

	public RectF getWallpaperBounds() {
		return wallpaperBounds;
	}

	/**
	 * Reports 0.5 until a WallpaperThread exists, then the last offset handed to it.
	 */
	public float getWallpaperPosition() {
		return (wallpaperThread == null) ?
				0.5f : wallpaperThread.offset;
	}

	public float getWallpaperScale() {
		return wallpaperScale;
	}

	/**
	 * WallpaperThread also calls this after each offset update, so it runs on that background
	 * thread as well as on its other callers.
	 */
	public void updateWallpaperScale() {
		if (preferences.isWallpaperFitEnabled()) {
			wallpaperScale = ScreenHelper.fitToScreen(
					application,
					screenMetrics.getScreenWidth(),
					screenMetrics.getScreenHeight(),
					getWallpaperPosition(),
					wallpaperBounds);
		}
	}

	/**
	 * Builds a FragmentScreen for dataScreen. When dataScreen is null, it first makes a new
	 * SpanGrid from the next free screen id and the desktop's grid, icon, label and shadow
	 * settings. A star ImageView, screenPadding square, is inserted as child 0; emptyScreen starts
	 * it INVISIBLE, and starSelected picks the on or off image.
	 */
	@SuppressLint("InflateParams")
	private FragmentScreen createScreen(SpanGrid dataScreen, boolean starSelected, boolean emptyScreen){
		if (dataScreen == null)
			dataScreen = new SpanGrid(
				0,
				application.getLauncherData().getNextFreeScreenId(),
				desktopModel.getCellSpan(),
				desktopModel.getGridWidth(),
				desktopModel.getGridHeight(),
				desktopModel.getGridWidth(),
				desktopModel.getIconSize(),
				desktopModel.isLabelEnabled(),
				desktopModel.isLabelSingleLine(),
				desktopModel.getLabelFont(),
				desktopModel.getLabelIndex(),
				desktopModel.getLabelColor(),
				desktopModel.isShadowEnabled(),
				desktopModel.getShadowSize(),
				desktopModel.getShadowColor());

		FragmentScreen newScreen = (FragmentScreen) LayoutInflater.from(activity).inflate(R.layout.fragment_screen, null);
		newScreen.bindToScreen(dataScreen, this);

		// The grid and star are each pulled up by half the padding, while the screen is padded
		// down by the same amount and stops clipping, so the star sits in the padding area without
		// being cut off. At 180 px padding the star is 180 px square, with a −90 margin and 90 px
		// of top padding.
		LinearLayout.LayoutParams glLP = (LinearLayout.LayoutParams) newScreen.getGridLayout().getLayoutParams();
		glLP.topMargin = -screenPadding / 2;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenPadding, screenPadding);
		lp.topMargin = -screenPadding / 2;
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		ImageView imageView = new ImageView(activity);
		// starClickListener is assigned in refreshLayout before any screen is created, so every
		// star gets it.
		imageView.setOnClickListener(starClickListener);
		imageView.setVisibility(emptyScreen ? INVISIBLE : VISIBLE);
		imageView.setId(R.id.id_star_desktop);
		imageView.setImageResource(starSelected ?
			R.drawable.abc_btn_rating_star_on_mtrl_alpha :
			R.drawable.abc_btn_rating_star_off_mtrl_alpha);
		imageView.setZ(1.0f);
		newScreen.addView(imageView, 0, lp);

		newScreen.setClipChildren(false);
		newScreen.setClipToPadding(false);
		newScreen.setPadding(0, screenPadding / 2, 0, 0);

		return newScreen;
	}

	/**
	 * Rebuilds the page indicator inside the host's first child, a FrameLayout, by inflating the
	 * layout resource whose name the desktop model stores, then sets its page count and current
	 * index from the model. The host height becomes the indicator dimension, or the none dimension
	 * for an empty name, the same pair the height methods and refreshLayout subtract.
	 */
	@SuppressLint("InflateParams")
	public void initPaint(){
		FrameLayout view = (FrameLayout) pageIndicatorHost.getChildAt(0);
		view.removeAllViews();

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)pageIndicatorHost.getLayoutParams();

		if (desktopModel.getPageIndicator().length() > 0) {
			pageIndicator = (PageIndicator) LayoutInflater.from(activity).inflate(getResources().getIdentifier(
				desktopModel.getPageIndicator(),
				"layout",
				activity.getPackageName()), null);
			pageIndicator.setup(Gravity.BOTTOM);
			pageIndicator.setColor(desktopModel.getPageIndicatorColor());
			pageIndicator.setPageCount(desktopModel.getScreens().length);
			pageIndicator.setScrollPosition(desktopModel.getCurrentScreenIndex());
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			flp.gravity = Gravity.CENTER;
			view.addView((View) pageIndicator, flp);
			lp.height = (int)activity.getResources().getDimension(R.dimen.desktop_pageindicator_size);
		}
		else
			lp.height = (int)activity.getResources().getDimension(R.dimen.desktop_pageindicator_none_size);

		pageIndicatorHost.requestLayout();
		viewPager.requestLayout();
		dragLayer.requestLayout();
	}

	/**
	 * Expects the pager to hold a screen for every model index, since model screen i is pushed
	 * into pager screen i.
	 */
	public void refreshScreens(boolean forceReload, boolean fadeDeletedIcons, boolean shrinkDeletedIcons){
		initPaint();
		updateScreenMargins();

		SpanGrid[] screens = desktopModel.getScreens();
		for (int i = 0; i < screens.length; i++)
			viewPager.getScreen(i).refreshItemsWithFade(screens[i], forceReload, fadeDeletedIcons, fadeDeletedIcons, shrinkDeletedIcons);

		viewPager.requestLayout();
	}

	/**
	 * Applies the model's portrait or landscape margins to every pager screen. The pager frame
	 * gets a top margin of −screenPadding/2 and a negative bottom margin matched by equal bottom
	 * padding, so the frame reaches that far down while its content stops where it did.
	 */
	public void updateScreenMargins(){
		int childCount = viewPager.getScreenCount();
		for (int i = 0; i < childCount; i++){
			FragmentScreen screen = viewPager.getScreen(i);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)screen.getLayoutParams();
			if (screenMetrics.isPortrait()) {
				lp.leftMargin = desktopModel.getPortraitMarginLeft();
				lp.topMargin = desktopModel.getPortraitMarginTop();
				lp.rightMargin = desktopModel.getPortraitMarginRight();
				lp.bottomMargin = desktopModel.getPortraitMarginBottom();
			} else {
				lp.leftMargin = desktopModel.getLandscapeMarginLeft();
				lp.topMargin = desktopModel.getLandscapeMarginTop();
				lp.rightMargin = desktopModel.getLandscapeMarginRight();
				lp.bottomMargin = desktopModel.getLandscapeMarginBottom();
			}
			screen.requestLayout();
		}

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)pagerFrame.getLayoutParams();
		lp.topMargin = -screenPadding / 2;
		lp.bottomMargin = -(int)getResources().getDimension(R.dimen.desktop_pagerframe_bottom_margin);
		pagerFrame.setPadding(0, 0, 0, -lp.bottomMargin);
		pagerFrame.requestLayout();
	}

	/**
	 * With resetState true it binds every field from the activity and application, so the first
	 * call must pass true; later calls with false only refresh each screen's items and re-sync the
	 * wallpaper. Both paths end by posting the page size calculation three animation frames ahead.
	 */
	public void refreshLayout(boolean resetState, boolean starForced, boolean fadeDeletedIcons, boolean shrinkDeletedIcons){
		if (resetState) {
			activity = (LauncherActivity) getContext();
			application = (LauncherApplication) activity.getApplicationContext();
			screenMetrics = application.getSettings();
			dragLayer = activity.getDragLayer();
			preferences = application.getLauncherData();
			desktopModel = preferences.getDesktop();
			layoutConfig = preferences.getDockSettings();
			gridConfig = preferences.getCurrentScreen();
			leftDockConfig = preferences.getLeftDock();
			rightDockConfig = preferences.getRightDock();
			screenPadding = screenMetrics.dpToPx(60);
			addButtonSize = screenMetrics.dpToPx(50);

			viewPager = (DesktopViewPager)findViewById(R.id.id_elasticviewpager_desktop);
			leftDockTrigger = activity.getHomeFragment().findViewById(R.id.id_left_dock_trigger);
			rightDockTrigger = activity.getHomeFragment().findViewById(R.id.id_right_dock_trigger);
			pageIndicatorHost = (ViewGroup) findViewById(R.id.id_fragment_pageindicatorhost_desktop_frame);
			pagerFrame = (FrameLayout)findViewById(R.id.id_fragment_desktop_pagerframe);

			// A long press on the indicator host or the pager enters edit mode, unless state 3 is
			// already on. The duration is 300 ms scaled by the animation scale.
			View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (application.getState() != 3)
						activity.enterEditDesktop(true, (int) (300.0f * preferences.getAnimationScale()));
					return true;
				}
			};
			pageIndicatorHost.setOnLongClickListener(onLongClickListener);
			viewPager.setOnLongClickListener(onLongClickListener);

			// Registering both triggers lets onDragEvent recognise them by the view it receives.
			dragLayer.addDragListener(this, this);
			dragLayer.addDragListener(leftDockTrigger, this);
			dragLayer.addDragListener(rightDockTrigger, this);
			// Posted so the trigger widths are known. Each trigger starts parked just off its side
			// and GONE, ready for the slide in setEditOverlayVisible.
			dragLayer.post(new Runnable() {
				@Override
				public void run() {
					leftDockTrigger.setTranslationX(-leftDockTrigger.getWidth());
					rightDockTrigger.setTranslationX(rightDockTrigger.getWidth());
					leftDockTrigger.setVisibility(GONE);
					rightDockTrigger.setVisibility(GONE);
				}
			});

			initPaint();

			starClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (application.getLauncherData().isEditItemsLocked()) {
						Toast.makeText(activity, R.string.message_edit_locked, Toast.LENGTH_SHORT).show();
						return;
					}

					// The star is a direct child of its screen, so its parent gives the page
					// index. Only a change of default is saved, after which every star is set on
					// or off again.
					int selectedPage = viewPager.indexOfScreen((FragmentScreen) v.getParent());
					if (selectedPage != desktopModel.getDefaultScreenIndex()) {
						desktopModel.setDefaultScreenIndex(selectedPage);
						Persistence.saveDesktop(application, desktopModel);

						int childCount = viewPager.getScreenCount();

						for (int i = 0; i < childCount; i++) {
							ImageView imageView = (ImageView) viewPager.getScreen(i).findViewById(R.id.id_star_desktop);
							imageView.setImageResource((selectedPage == i) ?
									R.drawable.abc_btn_rating_star_on_mtrl_alpha :
									R.drawable.abc_btn_rating_star_off_mtrl_alpha);
							imageView.invalidate();
						}
					}
				}
			};

			final SpanGrid[] screens = desktopModel.getScreens();
			for (int i = 0; i < screens.length; i++) {
				// Every screen starts with an invisible star; setEditMode reveals them.
				FragmentScreen screen = createScreen(screens[i], desktopModel.getDefaultScreenIndex() == i, true);
				viewPager.addScreen(screen, -1, false);
			}

			// The desktop opens on the default screen, without animation.
			viewPager.setCurrentScreen(desktopModel.getDefaultScreenIndex(), false);
			desktopModel.setCurrentScreenIndex(desktopModel.getDefaultScreenIndex());

			// Posted to run after the current pass. Creating the listener also starts the
			// wallpaper thread, and the first onPageScrolled call pushes the initial offset.
			dragLayer.post(new Runnable() {
				@Override
				public void run() {
					pageChangeListener = new WallpaperPageListener();
					int screenCount = application.getLauncherData().getDesktop().getScreens().length;
					pageChangeListener.resetRange(screenCount, 0, screenCount - 1, true);
					viewPager.setOnPageChangeListener(pageChangeListener);
					pageChangeListener.onPageScrolled(desktopModel.getCurrentScreenIndex(), 0, 0);
				}
			});

			// The left button slides the current first two pages in from the left and inserts a
			// new screen at index 0 that slides and fades in. It shifts the default index up by
			// one because every existing screen moves right; for example, default 2 becomes 3.
			// Nothing happens while adding and removing is locked.
			addLeftButton = new ImageView(activity); {
				addLeftButton.setVisibility(GONE);
				addLeftButton.setImageResource(R.drawable.add_button);
				addLeftButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (application.getLauncherData().isAddRemoveLocked()) {
							Toast.makeText(activity, R.string.message_addremove_locked, Toast.LENGTH_SHORT).show();
							return;
						}
						if (pendingScreen != null) {
							pendingScreen = null;
							activity.getDropViewsFragment().setButtonVisibilities(GONE, GONE, GONE);
						}
						int screenCount = viewPager.getScreenCount();
						if (screenCount > 0) {
							FragmentScreen first = viewPager.getScreen(0);
							first.setTranslationX(-first.getWidth());
							first.animate().translationX(0).setListener(null);

							if (screenCount > 1) {
								FragmentScreen second = viewPager.getScreen(1);
								second.setTranslationX(-second.getWidth());
								second.animate().translationX(0).setListener(null);
							}
						}

						// emptyScreen false makes the new screen's star visible at once, like the
						// others in edit mode.
						FragmentScreen newScreen = createScreen(null, false, false);

						// The 30dp top inset equals half of screenPadding, the same inset the
						// placeholders use.
						newScreen.setBackground(new InsetDrawable(getResources().getDrawable(R.drawable.screenpanel), 0, screenMetrics.dpToPx(30), 0, 0));
						viewPager.addScreen(newScreen, 0, false);

						newScreen.setTranslationX(-getWidth());
						newScreen.setAlpha(0);
						newScreen.animate().translationX(0).alpha(1).setListener(null);

						// The range is reset to cover all pages, and the indicator gets a new page
						// at index 0.
						pageChangeListener.resetRange(viewPager.getScreenCount(), 0, viewPager.getScreenCount() - 1, true);
						if (pageIndicator != null) {
							pageIndicator.addPage(0);
							pageIndicator.setScrollPosition(viewPager.getCurrentScreen());
						}

						SpanGrid newData = newScreen.getDataScreen();
						desktopModel.addScreen(newData, 0);
						desktopModel.setDefaultScreenIndex(desktopModel.getDefaultScreenIndex() + 1);
						Persistence.saveDesktop(application, desktopModel);
						Persistence.saveScreen(application, newData);
					}
				});
			} {
				// The right button mirrors the left one from the other side. It appends the screen
				// to both the pager and the end of the model, and the default index stays put
				// because no screen before it moves.
				addRightButton = new ImageView(activity);
				addRightButton.setVisibility(GONE);
				addRightButton.setImageResource(R.drawable.add_button);
				addRightButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (application.getLauncherData().isAddRemoveLocked()) {
							Toast.makeText(activity, R.string.message_addremove_locked, Toast.LENGTH_SHORT).show();
							return;
						}

						if (pendingScreen != null) {
							pendingScreen = null;
							activity.getDropViewsFragment().setButtonVisibilities(GONE, GONE, GONE);
						}
						int screenCount = viewPager.getScreenCount();
						if (screenCount > 0) {
							FragmentScreen last = viewPager.getScreen(screenCount - 1);
							last.setTranslationX(last.getWidth());
							last.animate().translationX(0).setListener(null);

							if (screenCount > 1) {
								FragmentScreen next = viewPager.getScreen(screenCount - 2);
								next.setTranslationX(next.getWidth());
								next.animate().translationX(0).setListener(null);
							}
						}

						FragmentScreen newScreen = createScreen(null, false, false);
						newScreen.setBackground(new InsetDrawable(getResources().getDrawable(R.drawable.screenpanel), 0, screenMetrics.dpToPx(30), 0, 0));
						viewPager.addScreen(newScreen, -1, false);

						newScreen.setTranslationX(getWidth());
						newScreen.setAlpha(0);
						newScreen.animate().translationX(0).alpha(1).setListener(null);

						pageChangeListener.resetRange(viewPager.getScreenCount(), 0, viewPager.getScreenCount() - 1, true);
						if (pageIndicator != null) {
							pageIndicator.addPage(-1);
							pageIndicator.setScrollPosition(viewPager.getCurrentScreen());
						}

						SpanGrid newData = newScreen.getDataScreen();
						desktopModel.addScreen(newData, desktopModel.getScreens().length);
						Persistence.saveDesktop(application, desktopModel);
						Persistence.saveScreen(application, newData);
					}
				});
			}

			// Both buttons are addButtonSize square.
			addLeftButton.setLayoutParams(new FrameLayout.LayoutParams(addButtonSize, addButtonSize));
			addRightButton.setLayoutParams(new FrameLayout.LayoutParams(addButtonSize, addButtonSize));
			viewPager.setAddButtons(addLeftButton, addRightButton);
		}
		else {
			int screenCount = viewPager.getScreenCount();
			for (int i = 0; i < screenCount; i++) {
				FragmentScreen screen = viewPager.getScreen(i);
				screen.refreshItemsWithFade(screen.getDataScreen(), false, fadeDeletedIcons, fadeDeletedIcons, shrinkDeletedIcons);
			}

			dragLayer.post(new Runnable() {
				@Override
				public void run() {
					pageChangeListener.onPageScrolled(desktopModel.getCurrentScreenIndex(), 0, 0);
				}
			});
		}

		// The page size is the desktop area minus docks and indicator. The dock takes width unless
		// it sits at the bottom, where it takes height instead, and half the star size is added
		// back to the height.
		DataDock data = preferences.getDockSettings();
		int desktopDockPosition = screenMetrics.isPortrait() ? data.getPortraitPosition() : data.getLandscapePosition();
		boolean bottom = desktopDockPosition == Gravity.BOTTOM;
		final int desktopDockSize = data.isEnabled() ? (screenMetrics.isPortrait() ? data.getPortraitMinSize() : data.getLandscapeMinSize()) : 0;

		DataFixedDock data1 = preferences.getFixedDock();
		final int fixedDockSize = data1.isEnabled() ? (screenMetrics.isPortrait() ? data1.getPortraitSize() : data1.getLandscapeSize()) : 0;
		final int pageIndicatorSize = (int)activity.getResources().getDimension(desktopModel.getPageIndicator().equals("") ? R.dimen.desktop_pageindicator_none_size : R.dimen.desktop_pageindicator_size);
		final int starSize = (int)activity.getResources().getDimension(R.dimen.desktop_star_size) / 2;

		final boolean finalBottom = bottom;
		// The three nested postOnAnimation calls run the sizing three animation frames later.
		dragLayer.postOnAnimation(new Runnable() {
			@Override
			public void run() {
				dragLayer.postOnAnimation(new Runnable() {
					@Override
					public void run() {
						dragLayer.postOnAnimation(new Runnable() {
							@Override
							public void run() {
								// For a 1080 × 2000 layer without padding, a 200 px bottom dock,
								// no fixed dock, a 100 px indicator and a 60 px star, this gives
								// 1080 × (2000 − 200 − 100 + 30) = 1080 × 1730.
								int desktopRecWidth = dragLayer.getWidth() - dragLayer.getPaddingLeft() - dragLayer.getPaddingRight() - (finalBottom ?
									0 :
									desktopDockSize);
								int desktopRecHeight = dragLayer.getHeight() - dragLayer.getPaddingTop() - dragLayer.getPaddingBottom() - fixedDockSize - (finalBottom ?
									desktopDockSize :
									0) - pageIndicatorSize + starSize;

								viewPager.setPageSize(
									desktopRecWidth,
									desktopRecHeight);

								// In edit mode the frame height and pager scale are recomputed
								// from the new page height.
								if (editMode) {
									LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pagerFrame.getLayoutParams();
									lp.weight = 0;
									lp.height = getEditModeHeight();
									pagerFrame.requestLayout();

									float targetScaling = (float) lp.height / (float) (viewPager.getPageHeight() - screenPadding / 2);
									viewPager.setPivotX(viewPager.getPageWidth() * 3 / 2);
									viewPager.setPivotY(0);
									viewPager.setScaleX(targetScaling);
									viewPager.setScaleY(targetScaling);
								}

								updateScreenMargins();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Takes the screen out of the pager and the indicator and keeps it, with its index and default
	 * flag, as the pending screen; desktopModel is not touched here. Before the page is removed,
	 * the indicator moves to currentIndex + 1 when the removed page is the current one. The second
	 * drop view button then fades in.
	 */
	public void removeScreen(FragmentScreen screen){
		TransitionManager.beginDelayedTransition(
			viewPager,
			TransitionFactory.createTransitionSet(
				activity,
				false,
				true,
				true,
				false,
				new int[]{R.id.id_gridlayout_screen, R.id.id_fragment_pageindicatorhost_desktop_frame},
				null));

		int index = viewPager.indexOfScreen(screen);
		viewPager.removeScreen(index, true);
		pageChangeListener.resetRange(viewPager.getScreenCount(), 0, viewPager.getScreenCount() - 1, true);
		if (pageIndicator != null) {
			int currentIndex = viewPager.getCurrentScreen();
			pageIndicator.setScrollPosition(index == currentIndex ? currentIndex + 1 : currentIndex);
			pageIndicator.removePage(index);
		}

		pendingScreen = screen;
		pendingIndex = index;
		pendingSelected = index == desktopModel.getDefaultScreenIndex();

		TransitionManager.beginDelayedTransition(activity.getDropViewsFragment(), TransitionFactory.createFadeTransition(application.getLauncherData(), null, null));
		activity.getDropViewsFragment().setButtonVisibilities(GONE, VISIBLE, GONE);
	}

	/**
	 * Puts the pending screen back, returning false when none is pending. Otherwise it inserts the
	 * screen's data into the model at the old index, restores the default star if the screen was
	 * the default, saves both, and re-adds the screen to the pager.
	 */
	public boolean commitPendingScreen(){
		if (pendingScreen == null) {
			return false;
		}

		TransitionManager.beginDelayedTransition(
			viewPager,
			TransitionFactory.createTransitionSet(
				activity,
				true,
				true,
				true,
				true,
				new int[]{R.id.id_gridlayout_screen, R.id.id_fragment_pageindicatorhost_desktop_frame},
				null));

		SpanGrid newScreen = pendingScreen.getDataScreen();
		desktopModel.addScreen(newScreen, pendingIndex);
		if (pendingSelected) {
			getScreen(desktopModel.getDefaultScreenIndex()).setStarSelected(false);
			desktopModel.setDefaultScreenIndex(pendingIndex);
			pendingScreen.setStarSelected(true);
		}
		Persistence.saveScreen(application, newScreen);
		Persistence.saveDesktop(application, desktopModel);

		int currentIndex = viewPager.getCurrentScreen();
		// addedToEnd holds when the view is on the last page and the screen returns just after it;
		// for example, four pages, current 3 and pendingIndex 4. The insert is then neither
		// animated nor scrolled to, nor is it when pendingIndex equals the current page. For any
		// other index the pager scrolls there and needCycle is set.
		boolean addedToEnd = currentIndex == viewPager.getScreenCount() - 1 &&
			pendingIndex == viewPager.getScreenCount();

		boolean animateAddition = pendingIndex != currentIndex && !addedToEnd;
		viewPager.addScreen(pendingScreen, pendingIndex, animateAddition);
		boolean needCycle = false;
		if (!addedToEnd) {
			if (pendingIndex < currentIndex) {
				viewPager.setCurrentScreen(pendingIndex, true);
				needCycle = true;
				desktopModel.setCurrentScreenIndex(pendingIndex);
			} else if (pendingIndex > currentIndex) {
				viewPager.setCurrentScreen(pendingIndex, true);
				needCycle = true;
				desktopModel.setCurrentScreenIndex(pendingIndex);
			}
		}

		pendingScreen.setVisibility(VISIBLE);
		pendingScreen = null;

		// With needCycle set, reset is false, so resetRange stores the new bounds without starting
		// a wallpaper animation, and onPageScrolled moves the wallpaper during the scroll.
		pageChangeListener.resetRange(viewPager.getScreenCount(), 0, viewPager.getScreenCount() - 1, !needCycle);
		if (pageIndicator != null) {
			pageIndicator.addPage(pendingIndex);
			pageIndicator.setScrollPosition(viewPager.getCurrentScreen());
		}

		return true;
	}

	/**
	 * Measures exactly eight stacked children at full width. Children 1, 4 and 6 take their
	 * LayoutParams heights, child 3 takes all of the rest when MATCH_PARENT or else its fixed
	 * height, and children 0, 2, 5 and 7 split what is left equally among those not GONE. For
	 * example, 2000 px with 150, 100 and 150 px fixed children leaves 1600, and a 1227 px child 3
	 * then leaves 373, about 124 each for three visible ones.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		View v0 = getChildAt(0);
		View v1 = getChildAt(1);
		View v2 = getChildAt(2);
		View v3 = getChildAt(3);
		View v4 = getChildAt(4);
		View v5 = getChildAt(5);
		View v6 = getChildAt(6);
		View v7 = getChildAt(7);

		int h1 = v1.getLayoutParams().height;
		int h4 = v4.getLayoutParams().height;
		int h6 = v6.getLayoutParams().height;
		int heightFirst = heightSize - (v1.getVisibility() == GONE ? 0 : h1) - (v4.getVisibility() == GONE ? 0 : h4) - (v6.getVisibility() == GONE ? 0 : h6);

		int pagerFrameHeight = (
			v3.getVisibility() == GONE
			?
				0 :
			v3.getLayoutParams().height == LayoutParams.MATCH_PARENT
			?
				heightFirst :
				v3.getLayoutParams().height);

		int normalHeight = 0;
		if (v3.getLayoutParams().height == LayoutParams.MATCH_PARENT)
			normalHeight = heightFirst;
		else {
			int count = 0;

			if (v0.getVisibility() != GONE)
				count++;

			if (v2.getVisibility() != GONE)
				count++;

			if (v5.getVisibility() != GONE)
				count++;

			if (v7.getVisibility() != GONE)
				count++;

			int remaining = Math.max(0, heightFirst - pagerFrameHeight);
			normalHeight = count > 0 ? (remaining / count) : 0;
		}

		v0.measure(
			MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(normalHeight, MeasureSpec.EXACTLY));

		v1.measure(
			MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(h1, MeasureSpec.EXACTLY));

		v2.measure(
			MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(normalHeight, MeasureSpec.EXACTLY));
		// Child 3 is measured half the star size taller, matching onLayout, which starts it that
		// much above its slot.
		v3.measure(
			MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(pagerFrameHeight + (int) activity.getResources().getDimension(R.dimen.desktop_star_size) / 2, MeasureSpec.EXACTLY) + (int) getResources().getDimension(R.dimen.desktop_pagerframe_bottom_margin));

		v4.measure(
			MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(h4, MeasureSpec.EXACTLY));

		v5.measure(
			MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(normalHeight, MeasureSpec.EXACTLY));

		v6.measure(
			MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(h6, MeasureSpec.EXACTLY));

		v7.measure(
			MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(normalHeight, MeasureSpec.EXACTLY));

		setMeasuredDimension(widthSize, heightSize);
	}

	/**
	 * Repeats the height arithmetic from onMeasure and stacks the children from the top. Every
	 * child is laid out, but only children that are not GONE advance the running top. Child 3
	 * starts half the star size above its slot and extends desktop_pagerframe_bottom_margin below
	 * it, overlapping its neighbours.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;

		View v0 = getChildAt(0);
		View v1 = getChildAt(1);
		View v2 = getChildAt(2);
		View v3 = getChildAt(3);
		View v4 = getChildAt(4);
		View v5 = getChildAt(5);
		View v6 = getChildAt(6);
		View v7 = getChildAt(7);

		int h1 = v1.getLayoutParams().height;
		int h4 = v4.getLayoutParams().height;
		int h6 = v6.getLayoutParams().height;
		int heightFirst = b - t - (v1.getVisibility() == GONE ? 0 : h1) - (v4.getVisibility() == GONE ? 0 : h4) - (v6.getVisibility() == GONE ? 0 : h6);

		int pagerFrameHeight = (
				v3.getVisibility() == GONE
			?
				0 :
				v3.getLayoutParams().height == LayoutParams.MATCH_PARENT
			?
				heightFirst :
				v3.getLayoutParams().height);

		int normalHeight = 0;
		if (v3.getLayoutParams().height == LayoutParams.MATCH_PARENT)
			normalHeight = heightFirst;
		else {
			int count = 0;
			if (v0.getVisibility() != GONE)
				count++;

			if (v2.getVisibility() != GONE)
				count++;

			if (v5.getVisibility() != GONE)
				count++;

			if (v7.getVisibility() != GONE)
				count++;

			int remaining = Math.max(0, heightFirst - pagerFrameHeight);
			normalHeight = count > 0 ? (remaining / count) : 0;
		}

		int top = 0;
		v0.layout(0, top, width, top + normalHeight);

		if (v0.getVisibility() != GONE)
			top += normalHeight;

		v1.layout(0, top, width, top + h1);

		if (v1.getVisibility() != GONE)
			top += h1;

		v2.layout(0, top, width, top + normalHeight);

		if (v2.getVisibility() != GONE)
			top += normalHeight;

		v3.layout(0, top - (int)activity.getResources().getDimension(R.dimen.desktop_star_size) / 2, width, top + pagerFrameHeight + (int)getResources().getDimension(R.dimen.desktop_pagerframe_bottom_margin));

		if (v3.getVisibility() != GONE)
			top += pagerFrameHeight;

		v4.layout(0, top, width, top + h4);

		if (v4.getVisibility() != GONE)
			top += h4;

		v5.layout(0, top, width, top + normalHeight);

		if (v5.getVisibility() != GONE)
			top += normalHeight;

		v6.layout(0, top, width, top + h6);

		if (v6.getVisibility() != GONE)
			top += h6;

		v7.layout(0, top, width, top + normalHeight);
	}

	/**
	 * Background worker that applies wallpaper offsets. setOffset stores a value and wakes it;
	 * each wake-up calls setWallpaperOffsets with that horizontal offset and a vertical 0.5, then
	 * updateWallpaperScale. stopRunning wakes it so that it returns. Exceptions from those calls
	 * are printed and the loop continues.
	 */
	private class WallpaperThread extends Thread {
		private WallpaperManager wallpaperManager;
		private boolean running;
		private float offset;

		WallpaperThread(WallpaperManager wallpaperManager) {
			this.wallpaperManager = wallpaperManager;
			running = true;
		}

		void setOffset(float offset) {
			synchronized (this) {
				this.offset = offset;
				notifyAll();
			}
		}

		boolean isRunning(){
			return running;
		}

		void stopRunning(){
			synchronized (this) {
				running = false;
				notifyAll();
			}
		}

		@Override
		public void run() {
			// This first notify releases the WallpaperPageListener constructor, which holds this
			// lock while calling start and then waits. The thread cannot enter this block until
			// that wait frees the lock, so the notify arrives after the wait has begun.
			synchronized (this) {
				notifyAll();
			}
			while (true) {
				synchronized (this) {
					try {
						wait();
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					// Checked after every wake-up, including an interrupt, so stopRunning ends the
					// loop before another offset is applied.
					if (!running) {
						return;
					}
				}
				try {
					wallpaperManager.setWallpaperOffsets(getWindowToken(), offset, 0.5f);
					updateWallpaperScale();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Maps pager scroll positions to wallpaper offsets between minIndex and maxIndex, which
	 * resetRange sets, and records the selected page in the model. While scrollAnimator runs, it
	 * drives the offset itself and onPageScrolled stops pushing values.
	 */
	private class WallpaperPageListener implements ViewPager.OnPageChangeListener {
		private ValueAnimator scrollAnimator;
		private WallpaperManager wallpaperManager;
		private float pageSpan;
		/**
		 * pageSpan is the offset one page covers, 1 / (maxIndex − minIndex); pageStart receives
		 * the page count in resetRange.
		 */
		private int minIndex, pageStart, maxIndex;

		/**
		 * Sets offset steps of 1 on the manager, stops any earlier thread and starts a new one.
		 * The calling thread blocks until the new thread's first notify.
		 */
		WallpaperPageListener() {
			wallpaperManager = WallpaperManager.getInstance(activity);

			wallpaperManager.setWallpaperOffsetSteps(1, 1);

			if (wallpaperThread != null && wallpaperThread.isRunning()) {
				wallpaperThread.stopRunning();
			}

			wallpaperThread = new WallpaperThread(wallpaperManager);
			synchronized (wallpaperThread) {
				wallpaperThread.start();
				try {
					wallpaperThread.wait();
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}

		/**
		 * Returns 0.5 when the wallpaper does not scroll or only one screen exists. Otherwise
		 * positions before minIndex, or at or past maxIndex, map to the ends 0 and 1, or with edge
		 * mode 1 to −positionOffset and 1 − positionOffset; positions in between map linearly.
		 * With minIndex 0, maxIndex 4 and pageSpan 0.25, position 2 with offset 0.5 gives 0.625.
		 * Any exception yields 0.
		 */
		private float computeOffset(float position, float positionOffset) {
			float offset = 0f;

			try {
				if (desktopModel.getWallpaperScrollMode() == 0 || desktopModel.getScreens().length == 1) {
					offset = 0.5f;
				} else {
					if ((position + positionOffset) < minIndex) {
						offset = (desktopModel.getWallpaperEdgeMode() == 1) ? (-positionOffset) : 0;
					} else if ((position + positionOffset) >= maxIndex) {
						offset = (desktopModel.getWallpaperEdgeMode() == 1) ? (1 - positionOffset) : 1;
					} else {
						offset = (position - minIndex) * pageSpan + pageSpan * positionOffset;
					}

					if (offset > maxIndex - minIndex)
						offset = maxIndex - minIndex;

					// When the stored window is not the full 0 to 1 range, the offset is remapped
					// into it. packageWidth is the screen width over the wallpaper width, and a
					// narrower window is widened to that width around its centre and kept inside 0
					// to 1. For example, packageWidth 0.5, start 0.2 and end 0.9 map offset 0.5 to
					// (0.2 + 0.5 × 0.2) / 0.5 = 0.6. A window exactly packageWidth wide gives
					// start / (1 − packageWidth) for every offset.
					float start = screenMetrics.isPortrait() ?
						desktopModel.getWallpaperPortraitLeft() : desktopModel.getWallpaperLandscapeLeft();
					float end = screenMetrics.isPortrait() ?
						desktopModel.getWallpaperPortraitRight() : desktopModel.getWallpaperLandscapeRight();
					if (start != 0 || end != 1) {
						float packageWidth = (float) screenMetrics.getScreenWidth() / application.getWallpaperWidth();
						if (Math.abs(start - end) < packageWidth) {
							start = Math.max(Math.min(start - Math.abs(Math.abs(start - end) - packageWidth) / 2, 1 - packageWidth), 0);
							end = start + packageWidth;
						}
						offset = (start + offset * (end - packageWidth - start)) / (1 - packageWidth);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				offset = 0f;
			}

			return offset;
		}

		/**
		 * Keeps the model's current index in step with the pager.
		 */
		@Override
		public void onPageSelected(int position) {
			desktopModel.setCurrentScreenIndex(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The indicator follows the raw position, pinned at 0 for a single screen.
			if (pageIndicator != null)
				pageIndicator.setScrollPosition((viewPager.getScreenCount() == 1) ? 0 : (position + positionOffset));

			int tempCount = viewPager.getScreenCount();
			// Mode 0 pins the position to the middle page: 5 screens give 2.0, and 4 give 1.5,
			// that is position 1 with offset 0.5. Mode 2 mirrors it, so with 5 screens position 1
			// at offset 0.25 becomes 2.75. Other modes pass the position through.
			switch (desktopModel.getWallpaperScrollMode()) {
				case 0:
					float index0 = (float) (tempCount - 1) / 2f;
					position = (int) index0;
					positionOffset = index0 - position;
					break;
				case 2:
					float index1 = (float) (tempCount - 1) - (position + positionOffset);
					position = (int) index1;
					positionOffset = index1 - position;
					break;
			}

			// While the range animation runs it owns the offset, so live scrolling sends nothing.
			if (scrollAnimator == null) {
				float offset = computeOffset(position, positionOffset);

				wallpaperThread.setOffset(offset);
			}
		}

		/**
		 * States follow ViewPager: 0 idle, 1 dragging, 2 settling. Settling hides the resizer,
		 * idle detaches the indicator and the other states attach it. On idle or settling, every
		 * page but the current one blocks touches to its children, and in edit mode all pages do.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			if (state != 0 && state != 1)
				activity.getResizerFragment().hide(true);

			if (state == 0) {
				if (pageIndicator != null)
					pageIndicator.onDetach();
			}
			else if (pageIndicator != null)
				pageIndicator.onAttach();

			if (state == 0 || state == 2) {
				int childCount = viewPager.getScreenCount();
				int currentScreen = viewPager.getCurrentScreen();
				for (int i = 0; i < childCount; i++) {
					viewPager.getScreen(i).getGridLayout().setBlockChildTouch(editMode || (i != currentScreen));
				}
			}
		}

		/**
		 * Stores the page count and the first and last pages that span the wallpaper. With reset
		 * true it recomputes pageSpan, using 1 when both ends coincide so the division never has a
		 * zero divisor. It then cancels any earlier range animation and animates the wallpaper
		 * over 300 ms, from the thread's current offset to the offset of the current page, or to
		 * 0.5 for a one-page range.
		 */
		public void resetRange(int pageCount, int start, int end, boolean reset) {
			pageStart = pageCount;
			minIndex = start;
			maxIndex = end;

			if (reset) {
				// For example, pages 1 to 3 give a span of 0.5 per page.
				pageSpan = 1f / (maxIndex == minIndex ? 1 : (maxIndex - minIndex));

				if (scrollAnimator != null) {
					scrollAnimator.cancel();
				}

				scrollAnimator = ValueAnimator.ofFloat(
						wallpaperThread.offset,
						(maxIndex == minIndex) ?
								(0.5f) :
								(computeOffset(viewPager.getCurrentScreen(), 0)));
				scrollAnimator.setDuration(300);
				scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float offset = (Float) animation.getAnimatedValue();
						wallpaperThread.setOffset(offset);
					}
				});
				// Clearing the field on end, which a cancel also triggers, hands control of the
				// offset back to onPageScrolled.
				scrollAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						scrollAnimator = null;
					}
				});
				scrollAnimator.start();
			}
		}
	}
}
