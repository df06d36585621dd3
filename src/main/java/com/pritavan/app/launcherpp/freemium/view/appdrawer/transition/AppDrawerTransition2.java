/*
 * Runs a fade-and-zoom transition between the desktop and the app drawer: opening fades the
 * desktop and docks out while shrinking them to 80% and brings the drawer in from 120% to full
 * size, and closing reverses this. animateTransition first sets a shared pivot on every view, then
 * either delegates to the base transition when style is 0 or drives a ValueAnimator lasting style
 * milliseconds. The animator field doubles as a busy flag, so a call made while one runs returns
 * false until the end listener clears it. getTargetView returns the drawer view only after an
 * opening call.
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

public class AppDrawerTransition2 extends AppDrawerTransition {

	private View transitionView;
	
	private ValueAnimator animator;
	
	@Override
	public int getType() {
		return 4;
	}
	
	@Override
	public boolean animateTransition(final LauncherActivity activity,
			boolean open, int style, final View desktopView, final View appDrawerView, final boolean avoidStateChange) {

		// For style 0 this field is never set, so delegated transitions are not held back by this
		// check.
		if (animator != null) {
			return false;
		}
		
		transitionView = open ? appDrawerView : null;
		
		if (open) {
			
			updateViewsVisibility(activity, false);
			
		}
		
		final LauncherApplication application = (LauncherApplication) activity.getApplicationContext();			
		final LauncherData ld = application.getLauncherData();
		final LauncherLayout sd = ld.getCurrentScreen();
		activity.getDragLayer();
		
		final View desktop = activity.getDesktopFragment();
		final View dock = activity.getDockFragment();
		final FragmentFakeDock fakeDock = activity.getFakeDockFragment();
		final View fixedDock = activity.getFixedDockFragment();
		final FragmentLeftDock leftDock = activity.getLeftDockFragment();
		final FragmentRightDock rightDock = activity.getRightDockFragment();
		final FragmentAppDrawer appDrawer = activity.getAppDrawerFragment();
		final FrameLayout contentFrame = appDrawer.getContentFrame();
		
		// w and h are the desktop's size, s the fixed dock's height when enabled, g the dock
		// gravity for the current orientation, and l or t the dock's minimum size when the dock is
		// enabled on the right or at the bottom.
		final int w = desktop.getWidth();
		final int h = desktop.getHeight();
		final int s = application.getLauncherData().getFixedDock().isEnabled() ? fixedDock.getHeight() : 0;
		final int g = application.getSettings().isPortrait() ? application.getLauncherData().getDockSettings().getPortraitPosition() : application.getLauncherData().getDockSettings().getLandscapePosition();
		final int l = (application.getLauncherData().getDockSettings().isEnabled() && g == Gravity.RIGHT) ? (application.getSettings().isPortrait() ? application.getLauncherData().getDockSettings().getPortraitMinSize() : application.getLauncherData().getDockSettings().getLandscapeMinSize()) : 0;
		final int t = (application.getLauncherData().getDockSettings().isEnabled() && g == Gravity.BOTTOM) ? (application.getSettings().isPortrait() ? application.getLauncherData().getDockSettings().getPortraitMinSize() : application.getLauncherData().getDockSettings().getLandscapeMinSize()) : 0;

		// The pivot is the centre of the area spanning desktop and docks. With w 1080, h 1920, no
		// fixed dock and an enabled bottom dock of minimum size 200, l is 0 and t is 200, giving
		// px 540 and py 1060.
		final int px = (l + w) / 2;
		final int py = (t + h + s) / 2;
		appDrawer.setPivotX(px);
		appDrawer.setPivotY(py);
		fixedDock.setPivotX(px);
		fixedDock.setPivotY(py);
		desktop.setPivotX(px);
		// Subtracting s, w or h + s moves the shared pivot into each view's local coordinates when
		// that view starts that many pixels from the drawer's origin, so all views zoom about one
		// screen point.
		desktop.setPivotY(py - s);
		if (g == Gravity.RIGHT) {
			dock.setPivotX(px - w);
			dock.setPivotY(py);
			fakeDock.setPivotX(px - w);
			fakeDock.setPivotY(py);
		} else if (g == Gravity.BOTTOM) {
			dock.setPivotX(px);
			dock.setPivotY(py - h - s);
			fakeDock.setPivotX(px);
			fakeDock.setPivotY(py - h - s);
		}
		
		appDrawer.setEnabled(open);
		sd.getDragImage().resolveColor(application);
		
		// Style 0 uses the base transition, with the pivots and enabled state above already
		// applied.
		if (style == 0) {
			
			return super.animateTransition(activity, open, style, desktopView, appDrawerView, avoidStateChange);
			
		}
		
		if (open) {
			
			appDrawer.setVisibility(View.VISIBLE);
			
			// Hardware layers keep the per-frame alpha and scale changes cheap; each end listener
			// resets them to LAYER_TYPE_NONE.
			desktop.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			dock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			fakeDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			fixedDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			contentFrame.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
			animator = ValueAnimator.ofFloat(0, 1);
			animator.setDuration(style);
			animator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
			animator.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator a) {
					// At t = 0.5 the desktop and docks are at alpha 0.5 and scale 0.9, and the
					// drawer at alpha 0.5 and scale 1.1.
					final float t = (float) a.getAnimatedValue();
					desktop.setAlpha(1 - t);
					desktop.setScaleX(1 - 0.2f * t);
					desktop.setScaleY(1 - 0.2f * t);
					dock.setAlpha(1 - t);
					dock.setScaleX(1 - 0.2f * t);
					dock.setScaleY(1 - 0.2f * t);
					fakeDock.setAlpha(1 - t);
					fakeDock.setScaleX(1 - 0.2f * t);
					fakeDock.setScaleY(1 - 0.2f * t);
					fixedDock.setAlpha(1 - t);
					fixedDock.setScaleX(1 - 0.2f * t);
					fixedDock.setScaleY(1 - 0.2f * t);
					appDrawer.setAlpha(t);
					appDrawer.setScaleX(1.2f - 0.2f * t);
					appDrawer.setScaleY(1.2f - 0.2f * t);
					appDrawer.invalidate();
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator a) {
					// Back and home keys are blocked during the animation unless the application
					// state is 17; the end listener unblocks them.
					if (application.getState() != 17) {
						activity.setBackAndHomeKeysBlocked(true);
					}
				}
				@Override
				public void onAnimationEnd(Animator a) {
					// Clearing the field ends the busy guard so the next transition can start.
					animator = null;
					activity.setBackAndHomeKeysBlocked(false);
					desktop.setLayerType(View.LAYER_TYPE_NONE, null);
					dock.setLayerType(View.LAYER_TYPE_NONE, null);
					fakeDock.setLayerType(View.LAYER_TYPE_NONE, null);
					fixedDock.setLayerType(View.LAYER_TYPE_NONE, null);
					contentFrame.setLayerType(View.LAYER_TYPE_NONE, null);
					// If the drawer's data is not ready once opened, its message is shown.
					if (!appDrawer.getDataAppDrawer().isReady()) {
						appDrawer.setMessageVisibility(View.VISIBLE, true);
					}
					updateViewsVisibility(activity, true);
					fakeDock.animate(true);						
				}
			});
			animator.start();
			
			// Opening pushes state 9 and closing pops it, unless avoidStateChange leaves the state
			// untouched.
			if (!avoidStateChange) {
				
				application.pushState(9);
				
			}
			
		} else {
			
			fakeDock.animate(false);
			
			appDrawer.setVisibility(View.VISIBLE);
			appDrawer.setAlpha(1);
			
			// Before closing, each dock and the desktop are shown again according to their enabled
			// settings, and the fake dock only when the screen auto-arranges, so they are on
			// screen to fade back in.
			dock.setVisibility(ld.getDockSettings().isEnabled() ? View.VISIBLE : View.GONE);
			leftDock.setVisibility(ld.getLeftDock().isEnabled() ? View.VISIBLE : View.GONE);
			rightDock.setVisibility(ld.getRightDock().isEnabled() ? View.VISIBLE : View.GONE);
			fixedDock.setVisibility(ld.getFixedDock().isEnabled() ? View.VISIBLE : View.GONE);
			desktop.setVisibility(View.VISIBLE);
			fakeDock.setVisibility(sd.isAutoArrange() ? View.VISIBLE : View.GONE);
			appDrawer.setMessageVisibility(View.GONE, true);
			
			desktop.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			dock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			fakeDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			fixedDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			contentFrame.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
			animator = ValueAnimator.ofFloat(0, 1);
			animator.setDuration(style);
			animator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
			animator.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator a) {
					// Closing mirrors opening: at t = 0.5 the desktop is at alpha 0.5 and scale
					// 0.9, while the drawer is at alpha 0.5 and scale 1.1 on its way to 1.2.
					final float t = (float) a.getAnimatedValue();
					desktop.setAlpha(t);
					desktop.setScaleX(0.8f + 0.2f * t);
					desktop.setScaleY(0.8f + 0.2f * t);
					dock.setAlpha(t);
					dock.setScaleX(0.8f + 0.2f * t);
					dock.setScaleY(0.8f + 0.2f * t);
					fakeDock.setAlpha(t);
					fakeDock.setScaleX(0.8f + 0.2f * t);
					fakeDock.setScaleY(0.8f + 0.2f * t);
					fixedDock.setAlpha(t);
					fixedDock.setScaleX(0.8f + 0.2f * t);
					fixedDock.setScaleY(0.8f + 0.2f * t);
					appDrawer.setAlpha(1 - t);
					appDrawer.setScaleX(1f + 0.2f * t);
					appDrawer.setScaleY(1f + 0.2f * t);
					appDrawer.invalidate();
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator a) {
					if (application.getState() != 17) {
						activity.setBackAndHomeKeysBlocked(true);
					}
				}
				@Override
				public void onAnimationEnd(Animator a) {
					animator = null;
					activity.setBackAndHomeKeysBlocked(false);
					// The drawer is hidden only at the end, so it stays drawn while it fades.
					appDrawer.setVisibility(View.GONE);
					desktop.setLayerType(View.LAYER_TYPE_NONE, null);
					dock.setLayerType(View.LAYER_TYPE_NONE, null);
					fakeDock.setLayerType(View.LAYER_TYPE_NONE, null);
					fixedDock.setLayerType(View.LAYER_TYPE_NONE, null);
					contentFrame.setLayerType(View.LAYER_TYPE_NONE, null);
					updateViewsVisibility(activity, false);
				}
			});
			animator.start();
			
			if (!avoidStateChange) {
				
				application.popState(9);
				
			}
			
		}
		
		// Light system UI is requested only when opening and the drawer's drag image colour
		// resolves to light and opaque; closing passes false.
		activity.updateSystemUi(application.getLauncherData(), open && ColorUtils.isLightOpaque(appDrawer.getDataAppDrawer().getDragImage().resolveColor(application)));
		
		return true;
		
	}
	
	@Override
	public View getTargetView() {
		return transitionView;
	}
	
}
