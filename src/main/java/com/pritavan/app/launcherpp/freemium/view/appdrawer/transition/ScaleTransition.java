/*
 * Opens or closes the app drawer by shrinking and fading the home views towards a point above the
 * screen while the drawer slides up into place and fades in, or the reverse. animateTransition
 * computes shared pivots and converts them into each view's local coordinates. It then drives one
 * 0→1 ValueAnimator whose update listener scales the home views between 1 and 0.8 and offsets the
 * drawer by at most maxTranslation. The animator field is non-null only while an animation runs
 * and is cleared in onAnimationEnd, so overlapping calls return false. getTargetView returns the
 * target of the latest accepted show, or null after a hide.
 */
package com.pritavan.app.launcherpp.freemium.view.appdrawer.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.pritavan.android.util.color.ColorUtils;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.FragmentAppDrawer;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentFakeDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentLeftDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentRightDock;

public class ScaleTransition extends AppDrawerTransition {

	@Override
	public int getType() {
		return 3;
	}
	
	private ValueAnimator animator;
	
	private View anchorView;
	/**
	 * Upper bound in pixels on the drawer's slide; it is recomputed on each call and read by the
	 * update listeners on every frame.
	 */
	private float maxTranslation;
	
	@Override
	public boolean animateTransition(final LauncherActivity activity, boolean show,
			int duration, View sourceView, View targetView, final boolean fromOnState) {
		// A running animation rejects the call; the field is cleared only in the end listeners,
		// and the duration-0 path never sets it.
		if (animator != null) {
			return false;
		}
		
		// Kept only while showing, so getTargetView returns null once a hide starts.
		anchorView = show ? targetView : null;
		if (show) {
			updateViewsVisibility(activity, false);
		}

		final View dragLayer = activity.getDragLayer();
		final LauncherApplication application = (LauncherApplication) activity.getApplicationContext();
		final LauncherData launcherData = application.getLauncherData();
		final LauncherLayout layout = launcherData.getCurrentScreen();
		
		final View desktopView = activity.getDesktopFragment();
		final View dockView = activity.getDockFragment();
		final FragmentFakeDock fakeDock = activity.getFakeDockFragment();
		final View fixedDock = activity.getFixedDockFragment();
		final FragmentLeftDock leftDock = activity.getLeftDockFragment();
		final FragmentRightDock rightDock = activity.getRightDockFragment();
		final FragmentAppDrawer appDrawer = activity.getAppDrawerFragment();
		// This content frame, not the drawer itself, gets the hardware layer while animating.
		final FrameLayout content = appDrawer.getContentFrame();

		final int desktopWidth = desktopView.getWidth();
		final int desktopHeight = desktopView.getHeight();
		final int fixedDockHeight = application.getLauncherData().getFixedDock().isEnabled() ? fixedDock.getHeight() : 0;
		
		final int dockSide = application.getSettings().isLandscape() ? application.getLauncherData().getDockSettings().getLandscapePosition() : application.getLauncherData().getDockSettings().getPortraitPosition();
		
		// Only the X pivot uses this dock offset; the Y pivot depends on the drag layer alone, so
		// no bottom offset is computed.
		final int leftOffset = application.getLauncherData().getDockSettings().isEnabled() && dockSide == Gravity.RIGHT ? 
				((application.getSettings().isLandscape()) ?
				application.getLauncherData().getDockSettings().getLandscapeMinSize() : application.getLauncherData().getDockSettings().getPortraitMinSize())
				: 0;

		// scale towards a point above the screen so the views shrink upwards
		final int desktopPivotX = (desktopWidth + leftOffset) / 2;
		// For a drag layer 1920 high this is -1920 / 4 = -480, a quarter of its height above the
		// top edge.
		final int desktopPivotY = -dragLayer.getHeight() / 4;
		
		appDrawer.setPivotY(desktopPivotY);
		appDrawer.setPivotX(desktopPivotX);

		fixedDock.setPivotY(desktopPivotY);
		fixedDock.setPivotX(desktopPivotX);

		// Pivots are local to each view, so the desktop's pivot is moved up by the fixed dock
		// height to meet the shared point.
		desktopView.setPivotY(desktopPivotY - fixedDockHeight);
		desktopView.setPivotX(desktopPivotX);
		
		// Only right and bottom docks get new pivots; any other side keeps the dock's current
		// pivots.
		if (dockSide == Gravity.RIGHT) {
			dockView.setPivotY(desktopPivotY);
			dockView.setPivotX(desktopPivotX - desktopWidth);
			
			fakeDock.setPivotY(desktopPivotY);
			fakeDock.setPivotX(desktopPivotX - desktopWidth);
		} else if (dockSide == Gravity.BOTTOM) {
			// In the example, with a fixed dock of 200 and desktop height 1600, this is -480 -
			// (200 + 1600) = -2280.
			dockView.setPivotY(desktopPivotY - (fixedDockHeight + desktopHeight));
			dockView.setPivotX(desktopPivotX);

			fakeDock.setPivotY(desktopPivotY - (fixedDockHeight + desktopHeight));
			fakeDock.setPivotX(desktopPivotX);
		}
		
		// At 3 px per dp this comes to 450 px.
		maxTranslation = application.getSettings().dpToPx(150.0f);
		appDrawer.setEnabled(show);
		
		layout.getDragImage().resolveColor(application);

		// With no duration the pivots are set but no animator is created, and the base
		// implementation's result is returned.
		if (duration == 0) {
			return super.animateTransition(activity, show, duration, sourceView, targetView, fromOnState);
		}
		
		if (show) {
			appDrawer.setVisibility(View.VISIBLE);
			
			desktopView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
			dockView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			fakeDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			fixedDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
			// The layers avoid a full redraw for every alpha and scale step; all are reset to
			// LAYER_TYPE_NONE in onAnimationEnd.
			content.setLayerType(View.LAYER_TYPE_HARDWARE, null);

			animator = ValueAnimator.ofFloat(0.0f, 1.0f);
			animator.setDuration(duration);
			animator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
			animator.addUpdateListener(new AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					final float progress = (Float) animator.getAnimatedValue();
					
					desktopView.setAlpha(1 - progress);
					// Home views shrink from 1 to 0.8 around the high pivot, 0.9 at progress 0.5,
					// while fading out.
					desktopView.setScaleX(1 - progress * 0.2f);
					desktopView.setScaleY(1 - progress * 0.2f);
					
					dockView.setAlpha(1 - progress);
					dockView.setScaleX(1 - progress * 0.2f);
					dockView.setScaleY(1 - progress * 0.2f);

					fakeDock.setAlpha(1 - progress);
					fakeDock.setScaleX(1 - progress * 0.2f);
					fakeDock.setScaleY(1 - progress * 0.2f);

					fixedDock.setAlpha(1 - progress);
					fixedDock.setScaleX(1 - progress * 0.2f);
					fixedDock.setScaleY(1 - progress * 0.2f);
					
					appDrawer.setAlpha(progress);
					// The drawer starts the smaller of maxTranslation and a quarter of its height
					// below its place, e.g. min(450, 1800 / 4) = 450 px (the quarter uses integer
					// division), and rises to 0 as it fades in.
					appDrawer.setTranslationY((1 - progress) * Math.min(maxTranslation, appDrawer.getHeight() / 4));
					
					appDrawer.invalidate();
					
				}
				
			});
			animator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationStart(Animator animation) {
					// Keys are blocked unless the application state is 17; the end listener
					// unblocks them in every case.
					if (application.getState() != 17) {
						activity.setBackAndHomeKeysBlocked(true);
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Clearing the field lets the next call through the guard at the top.
					ScaleTransition.this.animator = null;
					activity.setBackAndHomeKeysBlocked(false);
					
					desktopView.setLayerType(View.LAYER_TYPE_NONE, null);
					dockView.setLayerType(View.LAYER_TYPE_NONE, null);
					fakeDock.setLayerType(View.LAYER_TYPE_NONE, null);
					fixedDock.setLayerType(View.LAYER_TYPE_NONE, null);
					
					content.setLayerType(View.LAYER_TYPE_NONE, null);
					
					// If the drawer's data is still not ready when opening ends, its message is
					// shown.
					if (!appDrawer.getDataAppDrawer().isReady()) {
						appDrawer.setMessageVisibility(View.VISIBLE, true);
					}
					
					updateViewsVisibility(activity, true);
					
					fakeDock.animate(true);
				}
				
			});
			animator.start();

			if (!fromOnState) {
				// State 9 is pushed only when fromOnState is false; hiding pops it under the same
				// condition.
				application.pushState(9);
			}
		} else {
			fakeDock.animate(false);
			
			// Home views are made visible according to their settings before they fade back in;
			// the fake dock shows only on auto-arranged layouts.
			appDrawer.setVisibility(View.VISIBLE);
			appDrawer.setAlpha(1.0f);
			
			dockView.setVisibility(launcherData.getDockSettings().isEnabled() ? View.VISIBLE : View.GONE);
			leftDock.setVisibility(launcherData.getLeftDock().isVisible() ? View.VISIBLE : View.GONE);
			rightDock.setVisibility(launcherData.getRightDock().isVisible() ? View.VISIBLE : View.GONE);
			fixedDock.setVisibility(launcherData.getFixedDock().isEnabled() ? View.VISIBLE : View.GONE);
			
			desktopView.setVisibility(View.VISIBLE);
			fakeDock.setVisibility(layout.isAutoArrange() ? View.VISIBLE : View.GONE);

			appDrawer.setMessageVisibility(View.GONE, true);

			desktopView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
			dockView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			fakeDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			fixedDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
			content.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
			animator = ValueAnimator.ofFloat(0.0f, 1.0f);
			animator.setDuration(duration);
			animator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
			animator.addUpdateListener(new AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					final float progress = (Float) animator.getAnimatedValue();

					desktopView.setAlpha(progress);
					// Reverse of the show: scale grows from 0.8 back to 1 as alpha rises.
					desktopView.setScaleX(0.8f + progress * 0.2f);
					desktopView.setScaleY(0.8f + progress * 0.2f);

					dockView.setAlpha(progress);
					dockView.setScaleX(0.8f + progress * 0.2f);
					dockView.setScaleY(0.8f + progress * 0.2f);

					fakeDock.setAlpha(progress);
					fakeDock.setScaleX(0.8f + progress * 0.2f);
					fakeDock.setScaleY(0.8f + progress * 0.2f);

					fixedDock.setAlpha(progress);
					fixedDock.setScaleX(0.8f + progress * 0.2f);
					fixedDock.setScaleY(0.8f + progress * 0.2f);
					
					appDrawer.setAlpha(1 - progress);
					// The drawer sinks by the same limit as it fades, e.g. 225 px at progress 0.5
					// when the limit is 450.
					appDrawer.setTranslationY(progress * Math.min(maxTranslation, appDrawer.getHeight() / 4));

					appDrawer.invalidate();
				}
				
			});
			animator.addListener(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					if (application.getState() != 17) {
						activity.setBackAndHomeKeysBlocked(true);
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					ScaleTransition.this.animator = null;
					activity.setBackAndHomeKeysBlocked(false);
					
					// The drawer is removed from layout only after it has fully faded.
					appDrawer.setVisibility(View.GONE);

					desktopView.setLayerType(View.LAYER_TYPE_NONE, null);
					dockView.setLayerType(View.LAYER_TYPE_NONE, null);
					fakeDock.setLayerType(View.LAYER_TYPE_NONE, null);
					fixedDock.setLayerType(View.LAYER_TYPE_NONE, null);
					
					content.setLayerType(View.LAYER_TYPE_NONE, null);
				}
				
			});
			animator.start();
			
			if (!fromOnState) {
				// Matches the push in the show branch, again skipped when fromOnState is set.
				application.popState(9);
			}
		}

		// Updated as soon as the animation starts; the flag is true only when showing over a
		// drawer whose resolved colour is light and opaque.
		activity.updateSystemUi(application.getLauncherData(), show && ColorUtils.isLightOpaque(appDrawer.getDataAppDrawer().getDragImage().resolveColor(application)));

		return true;
	}

	@Override
	public View getTargetView() {
		return anchorView;
	}

}
