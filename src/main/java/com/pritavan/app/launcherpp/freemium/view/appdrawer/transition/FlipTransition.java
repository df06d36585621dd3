/*
 * Flips the launcher's home views and the app drawer about one shared horizontal axis to open or
 * close the drawer. animateTransition works out a single pivot point from the desktop, fixed dock
 * and dock sizes and converts it into each view's local coordinates. It then runs one 0→1
 * ValueAnimator whose update listener tilts and fades the home views out while the drawer turns
 * in, or the reverse when hiding. The animator field is non-null only while an animation runs and
 * is cleared in onAnimationEnd, so calls arriving in between return false. getTargetView returns
 * the target view of the latest accepted show, or null after a hide.
 */
package com.pritavan.app.launcherpp.freemium.view.appdrawer.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.Gravity;
import android.view.View;

import com.pritavan.android.util.color.ColorUtils;
import com.pritavan.android.util.drawable.BackgroundDrawable;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.FragmentAppDrawer;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentFakeDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentLeftDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentRightDock;

public class FlipTransition extends AppDrawerTransition {

	@Override
	public int getType() {
		return 2;
	}
	
	private ValueAnimator animator;
	
	private View anchorView;
	
	@Override
	public boolean animateTransition(final LauncherActivity activity, boolean show,
			int duration, View sourceView, View targetView, final boolean fromOnState) {
		// An animation still in flight rejects the call with false; the field is cleared in either
		// end listener, and the duration-0 path never sets it.
		if (animator != null) {
			return false;
		}
		
		// The target is kept only when showing, so getTargetView yields null once a hide has
		// started.
		anchorView = show ? targetView : null;
		if (show) {
			// Called with false before a show starts and with true once the show animation ends.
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

		final int desktopWidth = desktopView.getWidth();
		final int desktopHeight = desktopView.getHeight();
		// A disabled fixed dock contributes no height, so the pivot then depends on the desktop
		// and dock alone.
		final int fixedDockHeight = application.getLauncherData().getFixedDock().isEnabled() ? fixedDock.getHeight() : 0;
		
		final int dockSide = application.getSettings().isLandscape() ? application.getLauncherData().getDockSettings().getLandscapePosition() : application.getLauncherData().getDockSettings().getPortraitPosition();
		
		// Only an enabled dock on the right adds its minimum size for the current orientation to
		// the width used for the pivot, e.g. (1080 + 120) / 2 gives a pivot X of 600; any other
		// case adds 0.
		final int leftOffset = application.getLauncherData().getDockSettings().isEnabled() && dockSide == Gravity.RIGHT ? 
				((application.getSettings().isLandscape()) ?
				application.getLauncherData().getDockSettings().getLandscapeMinSize() : application.getLauncherData().getDockSettings().getPortraitMinSize())
				: 0;

		// Same rule for a dock at the bottom, feeding the pivot Y instead.
		final int bottomOffset = application.getLauncherData().getDockSettings().isEnabled() && dockSide == Gravity.BOTTOM ? 
				((application.getSettings().isLandscape()) ?
				application.getLauncherData().getDockSettings().getLandscapeMinSize() : application.getLauncherData().getDockSettings().getPortraitMinSize())
				: 0;

		// all views flip around the same point, the centre of the whole launcher area
		final int desktopPivotX = (desktopWidth + leftOffset) / 2;
		// With desktopHeight 1600, a bottom dock of 120 and a fixed dock of 200, the pivot Y is
		// (1600 + 120 + 200) / 2 = 960.
		final int desktopPivotY = (desktopHeight + bottomOffset + fixedDockHeight) / 2;
		
		appDrawer.setPivotY(desktopPivotY);
		appDrawer.setPivotX(desktopPivotX);

		fixedDock.setPivotY(desktopPivotY);
		fixedDock.setPivotX(desktopPivotX);

		// Pivots are in each view's own coordinates, so the desktop's pivot is shifted up by the
		// fixed dock height (960 - 200 = 760 in the example) to meet the shared point.
		desktopView.setPivotY(desktopPivotY - fixedDockHeight);
		desktopView.setPivotX(desktopPivotX);
		
		// Only right and bottom docks get new pivots; for any other side the dock views keep
		// whatever pivots they already had.
		if (dockSide == Gravity.RIGHT) {
			dockView.setPivotY(desktopPivotY);
			// Subtracting the desktop width places this pivot at the shared point when the dock
			// starts where the desktop ends.
			dockView.setPivotX(desktopPivotX - desktopWidth);
			
			fakeDock.setPivotY(desktopPivotY);
			fakeDock.setPivotX(desktopPivotX - desktopWidth);
		} else if (dockSide == Gravity.BOTTOM) {
			dockView.setPivotY(desktopPivotY - (fixedDockHeight + desktopHeight));
			dockView.setPivotX(desktopPivotX);

			fakeDock.setPivotY(desktopPivotY - (fixedDockHeight + desktopHeight));
			fakeDock.setPivotX(desktopPivotX);
		}
		
		// Twenty times the larger drag-layer side, e.g. 1920 * 20 = 38400, puts the camera far
		// away so the 80° tilt shows little perspective distortion.
		final float cameraDistance = Math.max(dragLayer.getWidth(), dragLayer.getHeight()) * 20;
		
		desktopView.setCameraDistance(cameraDistance);
		dockView.setCameraDistance(cameraDistance);
		fakeDock.setCameraDistance(cameraDistance);
		fixedDock.setCameraDistance(cameraDistance);
		appDrawer.setCameraDistance(cameraDistance);
		
		// The drawer's enabled state follows show, so it is disabled as soon as a hide begins.
		appDrawer.setEnabled(show);
		
		layout.getDragImage().resolveColor(application);

		// With no duration the pivots and camera distance are still set but no animator is
		// created; the base implementation's result is returned instead.
		if (duration == 0) {
			return super.animateTransition(activity, show, duration, sourceView, targetView, fromOnState);
		}
		
		if (show) {
			appDrawer.setVisibility(View.VISIBLE);
			
			// Hardware layers let each frame redraw alpha and rotation from cached layers; every
			// one is set back to LAYER_TYPE_NONE in onAnimationEnd.
			desktopView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
			dockView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			fakeDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			fixedDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
			appDrawer.setLayerType(View.LAYER_TYPE_HARDWARE, null);

			animator = ValueAnimator.ofFloat(0.0f, 1.0f);
			animator.setDuration(duration);
			animator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
			animator.addUpdateListener(new AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					final float progress = (Float) animator.getAnimatedValue();
					
					desktopView.setAlpha(1 - progress);
					// Home views tilt from 0° to 80° as they fade, and the drawer turns from -80°
					// to 0°, so at progress 0.5 both sit 40° off flat with alpha 0.5.
					desktopView.setRotationX(progress * 80);
					
					dockView.setAlpha(1 - progress);
					dockView.setRotationX(progress * 80);

					fakeDock.setAlpha(1 - progress);
					fakeDock.setRotationX(progress * 80);

					fixedDock.setAlpha(1 - progress);
					fixedDock.setRotationX(progress * 80);
					
					appDrawer.setAlpha(progress);
					appDrawer.setRotationX(80 * (progress - 1));
					
				}
				
			});
			animator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationStart(Animator animation) {
					((BackgroundDrawable) appDrawer.getBackground()).setAnimating(true);
					
					// Back and home keys stay blocked for the run unless the application state is
					// 17; the end listener unblocks them in every case.
					if (application.getState() != 17) {
						activity.setBackAndHomeKeysBlocked(true);
					}
					
					appDrawer.invalidate();
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					((BackgroundDrawable) appDrawer.getBackground()).setAnimating(false);
					
					// Clearing the field here is what lets the next animateTransition call
					// through.
					FlipTransition.this.animator = null;
					activity.setBackAndHomeKeysBlocked(false);
					
					desktopView.setLayerType(View.LAYER_TYPE_NONE, null);
					dockView.setLayerType(View.LAYER_TYPE_NONE, null);
					fakeDock.setLayerType(View.LAYER_TYPE_NONE, null);
					fixedDock.setLayerType(View.LAYER_TYPE_NONE, null);
					
					appDrawer.setLayerType(View.LAYER_TYPE_NONE, null);
					
					// If the drawer's data is not ready when opening finishes, its message is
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
				// State 9 is pushed only when fromOnState is false; the hide branch pops the same
				// value under the same condition.
				application.pushState(9);
			}
		} else {
			// The fake dock's animate is called with false at the start of a hide and with true at
			// the end of a show.
			fakeDock.animate(false);
			
			// Before the reverse flip each home view is made visible according to its settings so
			// it can fade back in; the fake dock shows only on auto-arranged layouts.
			appDrawer.setVisibility(View.VISIBLE);
			appDrawer.setAlpha(1.0f);
			
			dockView.setVisibility(launcherData.getDockSettings().isEnabled() ? View.VISIBLE : View.GONE);
			leftDock.setVisibility(launcherData.getLeftDock().isVisible() ? View.VISIBLE : View.GONE);
			rightDock.setVisibility(launcherData.getRightDock().isVisible() ? View.VISIBLE : View.GONE);
			fixedDock.setVisibility(launcherData.getFixedDock().isEnabled() ? View.VISIBLE : View.GONE);
			
			desktopView.setVisibility(View.VISIBLE);
			fakeDock.setVisibility(layout.isAutoArrange() ? View.VISIBLE : View.GONE);

			// The drawer's message is hidden before it starts to turn away.
			appDrawer.setMessageVisibility(View.GONE, true);

			desktopView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
			dockView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			fakeDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			fixedDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
			appDrawer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
			animator = ValueAnimator.ofFloat(0.0f, 1.0f);
			animator.setDuration(duration);
			animator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
			animator.addUpdateListener(new AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					final float progress = (Float) animator.getAnimatedValue();

					desktopView.setAlpha(progress);
					desktopView.setRotationX(80 * (1 - progress));

					dockView.setAlpha(progress);
					dockView.setRotationX(80 * (1 - progress));

					fakeDock.setAlpha(progress);
					fakeDock.setRotationX(80 * (1 - progress));

					fixedDock.setAlpha(progress);
					fixedDock.setRotationX(80 * (1 - progress));
					
					appDrawer.setAlpha(1 - progress);
					// Reverse of the show curves: home views untilt from 80° to 0° while the
					// drawer tips from 0° to -80° and fades out.
					appDrawer.setRotationX(-80 * progress);

				}
				
			});
			animator.addListener(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					((BackgroundDrawable) appDrawer.getBackground()).setAnimating(true);
					
					if (application.getState() != 17) {
						activity.setBackAndHomeKeysBlocked(true);
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					((BackgroundDrawable) appDrawer.getBackground()).setAnimating(false);
					
					FlipTransition.this.animator = null;
					activity.setBackAndHomeKeysBlocked(false);
					
					// The drawer leaves the layout only after it has fully faded.
					appDrawer.setVisibility(View.GONE);

					desktopView.setLayerType(View.LAYER_TYPE_NONE, null);
					dockView.setLayerType(View.LAYER_TYPE_NONE, null);
					fakeDock.setLayerType(View.LAYER_TYPE_NONE, null);
					fixedDock.setLayerType(View.LAYER_TYPE_NONE, null);
					
					appDrawer.setLayerType(View.LAYER_TYPE_NONE, null);

					updateViewsVisibility(activity, false);
				}
				
			});
			animator.start();
			
			if (!fromOnState) {
				application.popState(9);
			}
		}

		// Runs as soon as the animation starts; the flag is true only when showing over a drawer
		// whose resolved colour is light and opaque, so a hide always passes false.
		activity.updateSystemUi(application.getLauncherData(), show && ColorUtils.isLightOpaque(appDrawer.getDataAppDrawer().getDragImage().resolveColor(application)));

		return true;
	}

	@Override
	public View getTargetView() {
		return anchorView;
	}

}
