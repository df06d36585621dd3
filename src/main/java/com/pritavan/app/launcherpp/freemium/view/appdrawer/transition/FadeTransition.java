/*
 * Shows and hides the app drawer with a transition built by
 * TransitionFactory.createCircularRevealTransition. Its ValueAnimator cross-fades the desktop, the
 * docks and the drawer content and blends the drawer background. Each direction calls
 * TransitionManager.beginDelayedTransition on the drawer and then changes the drawer's visibility,
 * so the platform animates that change on the next frame. The transitioning flag is set in the
 * transition's start callback and cleared in its end callback; while it is set, further calls
 * return false. The targetView field carries the view given on show over to the matching hide and
 * is cleared when the hide ends, and a duration of 0 falls back to the base class's instant
 * switch.
 */
package com.pritavan.app.launcherpp.freemium.view.appdrawer.transition;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.FrameLayout;

import com.pritavan.android.util.color.ColorUtils;
import com.pritavan.android.util.transition.TransitionFactory;
import com.pritavan.android.util.transition.TransitionListener;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.FragmentAppDrawer;
import com.pritavan.app.launcherpp.freemium.view.desktop.FragmentDesktop;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentFakeDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentFixedDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentLeftDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentRightDock;

/**
 * Registered as type 0 in AppDrawerTransition.create.
 */
public class FadeTransition extends AppDrawerTransition {
    /**
     * True from the transition's start callback until its end callback; the guard at the top of
     * animateTransition refuses calls while it is set.
     */
    private boolean transitioning;

    /**
     * Set on show and kept until the hide transition ends, so the hide can use the same view that
     * was current when the drawer opened.
     */
    private View targetView;

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean animateTransition(final LauncherActivity activity,
                                     final boolean show,
                                     int duration,
                                     final View sourceView, View targetView, final boolean skipState) {
        // Returning false tells the caller the request was dropped.
        if (transitioning) return false;

        if (show) {
            // Before showing, the views are put into their desktop-visible state, so the fade
            // starts from the desktop as it is currently configured.
            updateViewsVisibility(activity, false);
        }

        final LauncherApplication context = (LauncherApplication) activity.getApplicationContext();
        final LauncherData launcherData = context.getLauncherData();
        final LauncherLayout currentScreen = launcherData.getCurrentScreen();

        activity.getDragLayer();

        final FragmentDesktop desktop =
                activity.getDesktopFragment();
        final FragmentDock dock =
                activity.getDockFragment();
        final FragmentFakeDock fakeDock =
                activity.getFakeDockFragment();
        FragmentLeftDock leftDock =
                activity.getLeftDockFragment();
        FragmentRightDock rightDock =
                activity.getRightDockFragment();
        final FragmentFixedDock fixedDock =
                activity.getFixedDockFragment();
        final FragmentAppDrawer drawer =
                activity.getAppDrawerFragment();
        final FrameLayout rect = drawer.getContentFrame();

        // The drawer accepts input only while shown. This is set before the duration check, so the
        // instant path gets it too.
        drawer.setEnabled(show);

        // Translation is reset to 0 on every call, including the instant path, so the drawer is
        // drawn at its laid-out position.
        drawer.setTranslationX(0);
        drawer.setTranslationY(0);

        // Resolved once per call and captured by the update listeners, so the blend uses the color
        // that was current when the transition began.
        final int drawerColor = currentScreen.getDragImage().resolveColor(context);

        if (duration == 0) {
            // On the instant path a show stores targetView and a hide clears it, because no end
            // callback will run to clear it later.
            this.targetView = show ? targetView : null;

            return super.animateTransition(activity, show, duration, sourceView, targetView, skipState);
        } else {
            if (show) {
                // GONE is set before beginDelayedTransition, so GONE is recorded as the start
                // state. The change to VISIBLE made after the call is what the transition
                // animates.
                drawer.setVisibility(View.GONE);

                desktop.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                dock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                fakeDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                fixedDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                rect.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                // Stored before the transition starts, so the start callback can disable it and
                // the later hide can reuse it.
                this.targetView = targetView;

                ValueAnimator animator = ValueAnimator.ofFloat(0, 1)
                        .setDuration(duration);
                animator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR_08);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (float) animation.getAnimatedValue();

                        desktop.setAlpha(1 - progress);
                        dock.setAlpha(1 - progress);
                        fakeDock.setAlpha(1 - progress);
                        fixedDock.setAlpha(1 - progress);
                        // Only the content frame fades in here, and the drawer's own alpha is left
                        // alone, unlike in AnimatorTransition. The drawer's background is blended
                        // instead.
                        rect.setAlpha(progress);
                        // The blend weight is progress squared: 0.25 at progress 0.5 and 1 at the
                        // end. The background therefore changes slowly at first and quickly near
                        // the end.
                        drawer.setBackgroundColor(ColorUtils.blendColors(drawerColor, Color.WHITE, progress * progress));
                    }
                });

                // The drawer is the scene root whose changes are captured. The factory receives
                // the source view, the three drawer content ids, the animator and the duration.
                TransitionManager.beginDelayedTransition(
                        drawer,
                        TransitionFactory
                                .createCircularRevealTransition(activity,
                                        sourceView, null,
                                        new int[] {
                                                R.id.id_drawer_content,
                                                R.id.id_drawer_action_panel_frame,
                                                R.id.id_drawer_sarch_result_panel_frame
                                        },
                                        animator,
                                        duration,
                                        new TransitionListener() {
                                            @Override
                                            public void onTransitionStart(Transition transition) {
                                                transitioning = true;

                                                // Keys are blocked unless the application state
                                                // equals 17.
                                                if (context.getState() != 17) {
                                                    activity.setBackAndHomeKeysBlocked(true);
                                                }

                                                // The target view is disabled for the length of the
                                                // transition and re-enabled in the end callback.
                                                if (FadeTransition.this.targetView != null) {
                                                    FadeTransition.this.targetView.setEnabled(false);
                                                }
                                            }

                                            @Override
                                            public void onTransitionEnd(Transition transition) {
                                                desktop.setLayerType(View.LAYER_TYPE_NONE, null);
                                                dock.setLayerType(View.LAYER_TYPE_NONE, null);
                                                fakeDock.setLayerType(View.LAYER_TYPE_NONE, null);
                                                fixedDock.setLayerType(View.LAYER_TYPE_NONE, null);
                                                rect.setLayerType(View.LAYER_TYPE_NONE, null);

                                                activity.setBackAndHomeKeysBlocked(false);

                                                transitioning = false;
                                                if (FadeTransition.this.targetView != null) {
                                                    FadeTransition.this.targetView.setEnabled(true);
                                                }

                                                // The drawer message is shown only when the drawer
                                                // layout is not locked.
                                                if (!drawer.getDataAppDrawer().isLockedLayout()) {
                                                    drawer.setMessageVisibility(View.VISIBLE, true);
                                                }

                                                // The base class sets the final shown visibilities
                                                // before the fake dock's show animation starts.
                                                updateViewsVisibility(activity, true);

                                                fakeDock.animate(true);
                                            }
                                        }));

                // This visibility change, made after beginDelayedTransition, is what the
                // transition animates.
                drawer.setVisibility(View.VISIBLE);

                // Unless skipState is set, state 9 is pushed here and popped by the matching hide.
                if (!skipState) {
                    context.pushState(9);
                }
            } else {
                // A show leaves targetView set, so the hide normally reuses that view; the view
                // passed now is used only when none is stored.
                if (this.targetView == null) {
                    this.targetView = targetView;
                }

                // Everything behind the drawer is made visible first, with docks following their
                // enabled settings and the fake dock shown only on auto-arranged screens, so it
                // can fade in as the drawer content fades out.
                fakeDock.animate(false);

                drawer.setVisibility(View.VISIBLE);
                drawer.setAlpha(1);

                dock.setVisibility(launcherData.getDockSettings().isEnabled() ? View.VISIBLE : View.GONE);
                leftDock.setVisibility(launcherData.getLeftDock().isEnabled() ? View.VISIBLE : View.GONE);
                rightDock.setVisibility(launcherData.getRightDock().isEnabled() ? View.VISIBLE : View.GONE);
                fixedDock.setVisibility(launcherData.getFixedDock().isEnabled() ? View.VISIBLE : View.GONE);

                desktop.setVisibility(View.VISIBLE);
                fakeDock.setVisibility(currentScreen.isAutoArrange() ? View.VISIBLE : View.GONE);

                // The message is set to INVISIBLE here, while AnimatorTransition uses GONE for the
                // same step.
                drawer.setMessageVisibility(View.INVISIBLE, true);

                desktop.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                dock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                fakeDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                fixedDock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                rect.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                ValueAnimator animator = ValueAnimator.ofFloat(0, 1)
                        .setDuration(duration);
                animator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR_08);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (float) animation.getAnimatedValue();

                        // At progress 0.3 the desktop side is at alpha 0.3 and the content frame
                        // at 0.7.
                        desktop.setAlpha(progress);
                        dock.setAlpha(progress);
                        fakeDock.setAlpha(progress);
                        fixedDock.setAlpha(progress);
                        rect.setAlpha(1 - progress);
                        // Compared with the show path, the weight here is linear and the two
                        // colors swap places; for example, the weight is 0.5 at progress 0.5.
                        drawer.setBackgroundColor(
                                ColorUtils.blendColors(Color.WHITE, drawerColor, progress));
                    }
                });

                // The stored targetView is passed in the position that sourceView takes in the
                // show call.
                TransitionManager.beginDelayedTransition(
                        drawer,
                        TransitionFactory
                                .createCircularRevealTransition(activity,
                                        this.targetView, null,
                                        new int[]{
                                                R.id.id_drawer_content,
                                                R.id.id_drawer_action_panel_frame,
                                                R.id.id_drawer_sarch_result_panel_frame
                                        },
                                        animator,
                                        duration,
                                        new TransitionListener() {
                                            @Override
                                            public void onTransitionStart(Transition transition) {
                                                transitioning = true;

                                                // Keys are blocked unless the application state
                                                // equals 17.
                                                if (context.getState() != 17) {
                                                    activity.setBackAndHomeKeysBlocked(true);
                                                }

                                                if (FadeTransition.this.targetView != null) {
                                                    FadeTransition.this.targetView.setEnabled(false);
                                                }
                                            }

                                            @Override
                                            public void onTransitionEnd(Transition transition) {
                                                desktop.setLayerType(View.LAYER_TYPE_NONE, null);
                                                dock.setLayerType(View.LAYER_TYPE_NONE, null);
                                                fakeDock.setLayerType(View.LAYER_TYPE_NONE, null);
                                                fixedDock.setLayerType(View.LAYER_TYPE_NONE, null);
                                                rect.setLayerType(View.LAYER_TYPE_NONE, null);

                                                transitioning = false;
                                                activity.setBackAndHomeKeysBlocked(false);

                                                if (FadeTransition.this.targetView != null) {
                                                    FadeTransition.this.targetView.setEnabled(true);
                                                }

                                                // Cleared only after it has been re-enabled, which
                                                // ends the hand-over from the show that stored it.
                                                FadeTransition.this.targetView = null;

                                                // The background is reset to transparent once the
                                                // blend is over.
                                                drawer.setBackgroundColor(Color.TRANSPARENT);

                                                // Leaves the desktop and enabled docks visible and
                                                // the drawer invisible.
                                                updateViewsVisibility(activity, false);
                                            }
                                        }));

                // Set after beginDelayedTransition, so the transition animates the drawer from
                // visible to gone.
                drawer.setVisibility(View.GONE);

                if (!skipState) {
                    context.popState(9);
                }
            }
            // The flag passed is true only when showing and when the drawer's drag image color is
            // light and opaque.
            activity.updateSystemUi(context.getLauncherData(),
                    show && ColorUtils.isLightOpaque(drawer.getDataAppDrawer().getDragImage().resolveColor(context)));
            return true;
        }
    }

    @Override
    public View getTargetView() {
        return targetView;
    }
}
