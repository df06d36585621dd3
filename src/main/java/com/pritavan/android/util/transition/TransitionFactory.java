package com.pritavan.android.util.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.Outline;
import android.graphics.Rect;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.Transition.TransitionListener;
import android.transition.TransitionSet;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Interpolator;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;

/**
 * Class used for managing transition instances
 */
public class TransitionFactory {

    // Resolves an offset depending on which of the two values is positive
    public static int resolveOffset(int firstValue, int firstOffset, int secondValue, int secondOffset) {
        // Zero or negative counts as not positive. Examples: (10, 5, 0, 7) gives 10 + 5 = 15; (0,
        // 5, 8, 20) gives 20 - 8 = 12; (3, 5, 8, 20) gives 20; (0, 5, 0, 20) gives 5.
        int result;

        if (firstValue > 0 && secondValue > 0) {
            result = secondOffset;
        } else {
            if (firstValue > 0) {
                result = firstValue + firstOffset;
            } else {
                if (secondValue > 0) {
                    result = secondOffset - secondValue;
                } else {
                    result = firstOffset;
                }
            }
        }

        return result;
    }

    /**
     * Static method for creating a default transition combining fade and bounds changes
     *
     * @param launcherData # Source of the animation scale
     * @return The created transition instance
     */
    public static Transition createDefaultTransition(LauncherData launcherData) {
        // Base of 300 ms scaled by the animation scale; a scale of 0.5 gives 150 ms, and the int
        // cast truncates, so a scale of 0 gives 0 ms.
        int transitionDuration = (int) (300.0F * launcherData.getAnimationScale());

        TransitionSet transitionSet = new TransitionSet();
        transitionSet.setDuration(transitionDuration);
        transitionSet.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
        // Fade and ChangeBounds both take the set's duration and interpolator.
        transitionSet.addTransition(new Fade());
        transitionSet.addTransition(new ChangeBounds());

        return transitionSet;
    }

    /**
     * Static method for creating a transition set from the selected transitions
     *
     * @return The created transition instance
     */
    @SuppressWarnings("unused")
    public static Transition createTransitionSet(LauncherActivity launcherActivity, boolean includeFade, boolean includeChangeBounds, boolean includeChangeBounds2, boolean includeChangeTransform,
            int[] excludeIds, TransitionListener transitionListener) {
        LauncherApplication application = (LauncherApplication) launcherActivity.getApplicationContext();
        // Same 300 ms base as the other factory methods, so all of them scale alike.
        int transitionDuration = (int) (application.getLauncherData().getAnimationScale() * 300.0F);

        TransitionSet transitionSet = new TransitionSet();
        transitionSet.setDuration(transitionDuration);
        transitionSet.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
        if (includeFade) {
            transitionSet.addTransition(new Fade());
        }
        if (includeChangeBounds) {
            transitionSet.addTransition(new ChangeBounds());
        }
        if (includeChangeBounds2) {
            transitionSet.addTransition(new BoundsUpdateTransition(null));
        }
        if (includeChangeTransform) {
            // Null listener: the transform transition adds no extra update animator.
            transitionSet.addTransition(new TransformTransition(null));
        }
        if (excludeIds != null) {
            for (int excludeId : excludeIds) {
                // Only the children of each id are excluded; the view with that id still takes
                // part.
                transitionSet.excludeChildren(excludeId, true);
            }
        }
        if (transitionListener != null) {
            transitionSet.addListener(transitionListener);
        }

        return transitionSet;
    }

    /**
     * Static method for creating a fade transition
     *
     * @param launcherData # Source of the animation scale
     * @param excludeIds # The IDs of views whose children are excluded from the transition. Null for none.
     * @param transitionListener # A transition listener instance. Null for none.
     * @return The created transition instance
     */
    @SuppressWarnings("unused")
    public static Fade createFadeTransition(LauncherData launcherData, int[] excludeIds, TransitionListener transitionListener) {
        int duration = (int) (300.0F * launcherData.getAnimationScale());

        Fade fade = new Fade();
        fade.setDuration(duration);
        fade.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
        if (excludeIds != null) {
            for (int excludeId : excludeIds) {
                fade.excludeChildren(excludeId, true);
            }
        }
        if (transitionListener != null) {
            fade.addListener(transitionListener);
        }

        return fade;
    }

    /**
     * Static method for creating transition based on revealing view from circularly growing radius
     *
     * @param transitionListener # A transition listener instance. Null for none.
     * @param startReferenceView # The view to use as reference for the very starting bounds to determine the center of the radius. Null to use default.
     * @param endReferenceRect # The rect to use as reference for the reveal center. Null to use default.
     * @param excludeIds # The IDs of views to exclude from transition
     * @param animator # An additional animator to animate with the transition
     * @param duration # Duration of the transition and of the additional animator
     * @return The created transition instance
     */
    public static Transition createCircularRevealTransition(LauncherActivity launcherActivity, View startReferenceView, Rect endReferenceRect, int[] excludeIds, Animator animator, int duration,
            TransitionListener transitionListener) {
        if (animator != null) {
            // The extra animator gets the same duration as the reveal so both end together.
            animator.setDuration(duration);
        }

        CircularRevealVisibility transition = new CircularRevealVisibility(launcherActivity, startReferenceView, endReferenceRect, animator);
        transition.setDuration(duration);
        transition.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
        if (excludeIds != null) {
            for (int excludeId : excludeIds) {
                transition.excludeChildren(excludeId, true);
            }
        }
        if (transitionListener != null) {
            transition.addListener(transitionListener);
        }

        return transition;
    }

    /**
     * Interpolator with optional phases: when bouncing in, it first accelerates up to the amplitude and then eases to 1; when bouncing out, it ends with a sine oscillation between 1 - amplitude
     * and 1.
     */
    public static class OvershootInterpolator implements Interpolator {

        private boolean bounceIn;
        private boolean bounceOut;
        private float amplitude;
        private float firstPhaseEnd;
        private float secondPhaseStart;
        private int cycles;

        public OvershootInterpolator(float _amplitude, float _firstPhaseEnd, float _secondPhaseStart, int _cycles, boolean _bounceIn, boolean _bounceOut) {
            amplitude = _amplitude;
            firstPhaseEnd = _firstPhaseEnd;
            secondPhaseStart = _secondPhaseStart;
            cycles = _cycles;
            bounceIn = _bounceIn;
            bounceOut = _bounceOut;
        }

        @Override
        public float getInterpolation(float input) {
            float result;

            // Preconditions: 0 < firstPhaseEnd < secondPhaseStart < 1 for the phases in use, or
            // the divisions give infinity or NaN. In the sine phase 6.28f and 1.57075f approximate
            // 2π and π/2: output starts near 1, dips to 1 - amplitude and returns near 1 after
            // each of the cycles.
            if (bounceIn && bounceOut) {
                if (input < firstPhaseEnd) {
                    // First phase accelerates from 0 up to amplitude, ending exactly where the
                    // second phase starts.
                    result = DefaultStyles.ACCELERATE_INTERPOLATOR.getInterpolation(input / firstPhaseEnd) * amplitude;
                } else if (input < secondPhaseStart) {
                    result = DefaultStyles.ACCELERATE_DECELERATE_INTERPOLATOR.getInterpolation((input - firstPhaseEnd) / (secondPhaseStart - firstPhaseEnd)) * (1 - amplitude) + amplitude;
                } else {
                    result = (((float) Math.sin((input - secondPhaseStart) / (1 - secondPhaseStart) * 6.28f * cycles + 1.57075f)) - 1) / 2 * amplitude + 1;
                }
            } else if (bounceIn) {
                if (input < firstPhaseEnd) {
                    result = DefaultStyles.ACCELERATE_INTERPOLATOR.getInterpolation(input / firstPhaseEnd) * amplitude;
                } else {
                    result = DefaultStyles.ACCELERATE_DECELERATE_INTERPOLATOR.getInterpolation((input - firstPhaseEnd) / (1 - firstPhaseEnd)) * (1 - amplitude) + amplitude;
                }
            } else if (bounceOut) {
                if (input < secondPhaseStart) {
                    // Reaches 1 at secondPhaseStart, where the sine phase starts at about 1 as
                    // well, so the curve has no jump.
                    result = DefaultStyles.ACCELERATE_DECELERATE_INTERPOLATOR.getInterpolation(input / secondPhaseStart);
                } else {
                    result = (((float) Math.sin((input - secondPhaseStart) / (1 - secondPhaseStart) * 6.28f * cycles + 1.57075f)) - 1) / 2 * amplitude + 1;
                }
            } else {
                result = DefaultStyles.ACCELERATE_DECELERATE_INTERPOLATOR.getInterpolation(input);
            }

            return result;
        }
    }

    /**
     * Visibility transition that reveals or hides a view with a growing or shrinking circular clip, moving the view from or to the reveal center.
     */
    private static class CircularRevealVisibility extends Visibility {

        private LauncherActivity activity;
        private Animator extraAnimator;
        private Rect revealBounds = new Rect();
        private float centerX;
        private float centerY;

        private LauncherApplication application;

        /**
         * Constructor
         *
         * @param activity # The home activity. Cannot be null.
         * @param startReferenceView # The view to use as reference for the very starting bounds to determine the center of the radius. Null to use default.
         * @param endReferenceRect # The rect to use as reference for the reveal center. Null to use default.
         * @param extraAnimator # An extra animator to be played together with the circular reveal animator
         */
        CircularRevealVisibility(LauncherActivity _activity, View startReferenceView, Rect endReferenceRect, Animator _extraAnimator) {
            activity = _activity;
            application = (LauncherApplication) activity.getApplicationContext();
            extraAnimator = _extraAnimator;

            if (startReferenceView != null) {
                activity.getViewBounds(startReferenceView, true, revealBounds);
            } else {
                activity.getViewBounds(activity.getDragLayer(), true, revealBounds);
                // Default reveal area: pushSize either side of the horizontal centre, from the
                // bottom edge to pushSize below it. Width 1080 and pushSize 90 give left 450 and
                // right 630.
                int pushSize = ((LauncherApplication) _activity.getApplication()).getSettings().dpToPx(30);
                revealBounds.left = activity.getDragLayer().getWidth() / 2 - pushSize;
                revealBounds.right = activity.getDragLayer().getWidth() / 2 + pushSize;
                revealBounds.top = activity.getDragLayer().getHeight();
                revealBounds.bottom = activity.getDragLayer().getHeight() + pushSize;
            }
            // An end reference rect takes precedence over both the reference view and the default.
            if (endReferenceRect != null) {
                revealBounds.set(endReferenceRect);
            }
            // Integer division happens before the float conversion, so odd sums round down: (101 +
            // 200) / 2 = 150.
            centerX = (revealBounds.left + revealBounds.right) / 2 + activity.getDragLayer().getPaddingLeft();
            centerY = (revealBounds.top + revealBounds.bottom) / 2 + activity.getDragLayer().getPaddingTop();
        }

        private float computeRadius(View target) {
            // Half the diagonal, the smallest circle around the view's centre that covers its
            // corners: 300 x 400 gives 250.
            return (float) Math.sqrt((float) (target.getWidth() * target.getWidth()) + target.getHeight() * target.getHeight()) / 2;
        }

        private Animator createRevealAnimator(final View target, float start, float end) {
            // Create the circular animator around the view's center
            final Animator circularAnimator = createCircularAnimator(target, target.getWidth() / 2, target.getHeight() / 2, start, end);
            // When shrinking, the view is hidden at the end, at the same moment its original
            // outline and clip are restored.
            if (end < start) {
                circularAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        target.setVisibility(View.INVISIBLE);
                    }
                });
            }

            // Find center for revealing against
            activity.getViewBounds(target, true, revealBounds);
            float newCenterX = (revealBounds.left + revealBounds.right) / 2 + activity.getDragLayer().getPaddingLeft();
            float newCenterY = (revealBounds.top + revealBounds.bottom) / 2 + activity.getDragLayer().getPaddingTop();

            Animator result;
            // Translation animators are added only when the view's centre differs from the reveal
            // centre.
            if (newCenterX != centerX || newCenterY != centerY) {
                ObjectAnimator translateXAnimator;
                ObjectAnimator translateYAnimator;

                // Appearing starts on the reveal centre and moves home; disappearing moves to it.
                // Reveal centre x 540 and view centre x 300 give a translation of 240.
                if (start < end) {
                    // Start with the view's center placed on the reveal center
                    target.setTranslationX(centerX - newCenterX);
                    target.setTranslationY(centerY - newCenterY);

                    // Animate back to the view's own position
                    translateXAnimator = ObjectAnimator.ofFloat(target, View.TRANSLATION_X, 0f);
                    translateYAnimator = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, 0f);
                } else {
                    target.setTranslationX(0f);
                    target.setTranslationY(0f);

                    translateXAnimator = ObjectAnimator.ofFloat(target, View.TRANSLATION_X, centerX - newCenterX);
                    translateYAnimator = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, centerY - newCenterY);
                }

                AnimatorSet animatorSet = new AnimatorSet();
                if (extraAnimator != null) {
                    animatorSet.playTogether(translateXAnimator, translateYAnimator, extraAnimator, circularAnimator);
                } else {
                    animatorSet.playTogether(translateXAnimator, translateYAnimator, circularAnimator);
                }

                result = animatorSet;
            } else {
                if (extraAnimator != null) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(extraAnimator, circularAnimator);

                    result = animatorSet;
                } else {
                    result = circularAnimator;
                }
            }

            return result;
        }

        private Animator createCircularAnimator(final View target, final int centerX, final int centerY, float start, float end) {
            // One-element array so the outline provider and the update listener share a mutable
            // radius.
            final int[] radius = new int[1];
            final ViewOutlineProvider outlineProvider = target.getOutlineProvider();
            // The previous provider and clip flag are saved so onAnimationEnd can put them back.
            final boolean clipped = target.getClipToOutline();
            target.setClipToOutline(true);
            target.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setAlpha(1f);
                    // These centerX and centerY are the parameters in view-local coordinates, not
                    // the fields of the same name.
                    outline.setOval(centerX - radius[0], centerY - radius[0], centerX + radius[0], centerY + radius[0]);
                }
            });

            // The radius animates as an int, so fractional start and end radii are truncated.
            ValueAnimator circularAnimator = ValueAnimator.ofInt((int) start, (int) end);
            circularAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    radius[0] = (int) animation.getAnimatedValue();
                    // Makes the outline provider run again so the clip follows the new radius.
                    target.invalidateOutline();
                }
            });

            circularAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    target.setOutlineProvider(outlineProvider);
                    target.setClipToOutline(clipped);
                }
            });

            // The controller registers itself as an update listener in its constructor; no
            // reference is kept here.
            new FrameSkipController(circularAnimator, target);

            return circularAnimator;
        }

        @Override
        public Animator onAppear(ViewGroup sceneRoot, final View view, TransitionValues startValues, TransitionValues endValues) {
            float end = computeRadius(view);
            final float startAlpha = view.getAlpha();
            // Kept at alpha 0 until the animator starts, then restored, so the view is not shown
            // unclipped before the first radius is applied.
            view.setAlpha(0f);

            // Grows from a 20 dp radius to half the diagonal; onDisappear shrinks back to the same
            // 20 dp.
            Animator circularRevealAnimator = createRevealAnimator(view, application.getSettings().dpToPx(20), end);
            circularRevealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    view.setAlpha(startAlpha);
                }
            });

            return circularRevealAnimator;
        }

        @Override
        public Animator onDisappear(ViewGroup sceneRoot, final View view, TransitionValues startValues, TransitionValues endValues) {
            float start = computeRadius(view);
            float end = application.getSettings().dpToPx(20);

            return createRevealAnimator(view, start, end);
        }

    }

}
