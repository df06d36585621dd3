/*
 * Animates a view's appearance and disappearance by growing or shrinking it while fading it, with
 * scale X, scale Y and alpha all driven by one shared value. Both visibility callbacks go through
 * a single helper that builds the animator from a start and end value.
 */
package com.pritavan.android.util.transition;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.view.View;
import android.view.ViewGroup;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;

/**
 * Class used for handling visibility changes on a view by applying scale and fade on the view's values
 */
public class ScaleFadeVisibility extends Visibility {

    private Animator createScaleFadeAnimator(final View view, float start, float end) {
        Animator result;

        // Equal endpoints give no animator, which the transition framework treats as nothing to
        // animate for this view.
        if (start == end) {
            result = null;
        } else {
            ValueAnimator animator = ValueAnimator.ofFloat(start, end);
            animator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The same value feeds scale and alpha, so at 0.5 the view is half size and
                    // half opaque; the decelerate interpolator puts most of the change early in
                    // the run.
                    float value = (float) animation.getAnimatedValue();
                    view.setScaleX(value);
                    view.setScaleY(value);
                    view.setAlpha(value);
                }
            });
            animator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);

            result = animator;
        }

        return result;
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, final View view, TransitionValues startValues, TransitionValues endValues) {
        return createScaleFadeAnimator(view, 0f, 1f);
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, final View view, TransitionValues startValues, TransitionValues endValues) {
        // Disappearing runs the reverse of appearing, ending with the view at scale 0 and alpha 0.
        return createScaleFadeAnimator(view, 1f, 0f);
    }

}
