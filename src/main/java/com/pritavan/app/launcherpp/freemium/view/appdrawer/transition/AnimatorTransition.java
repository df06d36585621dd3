/*
 * Switches between the desktop and the app drawer by running one ValueAnimator from 0 to 1 that
 * cross-fades alpha: the desktop and docks fade out while the drawer fades in on show, and the
 * reverse on hide. The animator field doubles as a busy flag, so a call made while it is non-null
 * returns false and does nothing; each end listener clears it. A duration of 0 skips the animation
 * and lets the base class apply the end state at once. When an animation ends,
 * updateViewsVisibility from the base class sets the final visibilities. Unless skipState is set,
 * launcher state 9 is pushed on show and popped on hide.
 */
package com.pritavan.app.launcherpp.freemium.view.appdrawer.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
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

/**
 * Registered as type 1 in AppDrawerTransition.create, and getType returns the same number.
 */
public class AnimatorTransition extends AppDrawerTransition {
    /**
     * Kept only while the drawer is shown; a hide call sets it back to null before any animation
     * is built.
     */
    private View targetView;
    /**
     * Non-null only while an animation is running; both end listeners reset it, which lets the
     * next call through the guard.
     */
    private ValueAnimator animator;

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean animateTransition(final LauncherActivity activity,
                                     boolean show,
                                     int duration,
                                     View sourceView, View targetView, final boolean skipState) {
        // Returning false tells the caller the request was dropped because another animation is
        // still running.
        if (animator != null) return false;

        this.targetView = show ? targetView : null;

        if (show) {
            // Before showing, the views are put into their desktop-visible state, so the fade
            // starts from the desktop as it is currently configured.
            updateViewsVisibility(activity, false);
        }

        final LauncherApplication context = (LauncherApplication) activity.getApplicationContext();
        final LauncherData launcherData = context.getLauncherData();
        final LauncherLayout currentScreen = launcherData.getCurrentScreen();

        activity.getDragLayer();

        final View desktop =
                activity.getDesktopFragment();
        final View dock =
                activity.getDockFragment();
        final FragmentFakeDock fakeDock =
                activity.getFakeDockFragment();
        final View fixedDock =
                activity.getFixedDockFragment();
        FragmentLeftDock leftDock =
                activity.getLeftDockFragment();
        FragmentRightDock rightDock =
                activity.getRightDockFragment();
        final FragmentAppDrawer drawer =
                activity.getAppDrawerFragment();
        final FrameLayout rect = drawer.getContentFrame();

        // The drawer accepts input only while shown. This is set before the duration check, so the
        // instant path gets it too.
        drawer.setEnabled(show);

        currentScreen.getDragImage().resolveColor(context);

        // With no duration, the base class applies the end state at once, and the animator field
        // and layer types are left untouched.
        if (duration == 0) {
            return super.animateTransition(activity, show, duration, sourceView, targetView, skipState);
        } else if (show) {
            drawer.setVisibility(View.VISIBLE);

            // Hardware layers let each per-frame alpha change composite a cached layer instead of
            // redrawing the view; they are set back to LAYER_TYPE_NONE when the animation ends.
            desktop.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            dock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            fakeDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            fixedDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            rect.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            // Progress runs from 0 to 1 under a decelerating interpolator. At progress 0.25 the
            // desktop side is at alpha 0.75 and the drawer at 0.25, so the two always sum to 1.
            animator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
            animator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();

                    desktop.setAlpha(1 - progress);
                    dock.setAlpha(1 - progress);
                    fakeDock.setAlpha(1 - progress);
                    fixedDock.setAlpha(1 - progress);
                    drawer.setAlpha(progress);
                    drawer.invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Back and home keys stay unblocked when the application state equals 17;
                    // otherwise they are blocked until the end listener releases them.
                    if (context.getState() != 17) {
                        activity.setBackAndHomeKeysBlocked(true);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the field ends the busy period that the guard at the top of the
                    // method checks.
                    AnimatorTransition.this.animator = null;

                    activity.setBackAndHomeKeysBlocked(false);

                    desktop.setLayerType(View.LAYER_TYPE_NONE, null);
                    dock.setLayerType(View.LAYER_TYPE_NONE, null);
                    fakeDock.setLayerType(View.LAYER_TYPE_NONE, null);
                    fixedDock.setLayerType(View.LAYER_TYPE_NONE, null);
                    rect.setLayerType(View.LAYER_TYPE_NONE, null);

                    // The drawer message is shown only when the drawer layout is not locked.
                    if (!drawer.getDataAppDrawer().isLockedLayout()) {
                        drawer.setMessageVisibility(View.VISIBLE, true);
                    }

                    // The base class sets the final visibilities: desktop and docks hidden, drawer
                    // and its content frame visible.
                    updateViewsVisibility(activity, true);

                    fakeDock.animate(true);
                }
            });
            animator.start();

            // skipState lets a caller change what is on screen without touching the launcher state
            // stack.
            if (!skipState) {
                context.pushState(9);
            }
        } else {
            // The hide path first makes everything behind the drawer visible again, with docks
            // following their enabled settings and the fake dock shown only on auto-arranged
            // screens, so the desktop can fade in beneath the drawer.
            fakeDock.animate(false);

            drawer.setVisibility(View.VISIBLE);
            drawer.setAlpha(1);

            dock.setVisibility(launcherData.getDockSettings().isEnabled() ? View.VISIBLE : View.GONE);
            leftDock.setVisibility(launcherData.getLeftDock().isEnabled() ? View.VISIBLE : View.GONE);
            rightDock.setVisibility(launcherData.getRightDock().isEnabled() ? View.VISIBLE : View.GONE);
            fixedDock.setVisibility(launcherData.getFixedDock().isEnabled() ? View.VISIBLE : View.GONE);

            desktop.setVisibility(View.VISIBLE);
            fakeDock.setVisibility(currentScreen.isAutoArrange() ? View.VISIBLE : View.GONE);

            drawer.setMessageVisibility(View.GONE, true);

            desktop.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            dock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            fakeDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            fixedDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            rect.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            animator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
            animator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();

                    desktop.setAlpha(progress);
                    dock.setAlpha(progress);
                    fakeDock.setAlpha(progress);
                    fixedDock.setAlpha(progress);
                    drawer.setAlpha(1 - progress);
                    drawer.invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (context.getState() != 17) {
                        activity.setBackAndHomeKeysBlocked(true);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    AnimatorTransition.this.animator = null;
                    activity.setBackAndHomeKeysBlocked(false);

                    // The drawer is removed from layout only after it has faded fully out.
                    drawer.setVisibility(View.GONE);

                    desktop.setLayerType(View.LAYER_TYPE_NONE, null);
                    dock.setLayerType(View.LAYER_TYPE_NONE, null);
                    fakeDock.setLayerType(View.LAYER_TYPE_NONE, null);
                    fixedDock.setLayerType(View.LAYER_TYPE_NONE, null);
                    rect.setLayerType(View.LAYER_TYPE_NONE, null);

                    // Leaves the desktop and enabled docks visible and the drawer invisible,
                    // matching the state the instant hide produces.
                    updateViewsVisibility(activity, false);
                }
            });
            animator.start();

            if (!skipState) {
                context.popState(9);
            }
        }
        // The flag passed is true only when showing and when the drawer's drag image color is
        // light and opaque; a hide always passes false.
        activity.updateSystemUi(context.getLauncherData(),
                show && ColorUtils.isLightOpaque(drawer.getDataAppDrawer().getDragImage().resolveColor(context)));
        return true;
    }

    @Override
    public View getTargetView() {
        return targetView;
    }
}
