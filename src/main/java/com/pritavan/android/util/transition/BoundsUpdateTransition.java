package com.pritavan.android.util.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.transition.ChangeBounds;
import android.transition.TransitionValues;
import android.view.ViewGroup;

/**
 * Bounds transition that additionally drives an optional update listener with a 0..1 animator played together with the bounds animator.
 */
public class BoundsUpdateTransition extends ChangeBounds {

    private AnimatorUpdateListener updateListener;

    /**
     * Public constructor
     * 
     * @param updateListener # The update listener run alongside the bounds animator. Null for none.
     */
    public BoundsUpdateTransition(AnimatorUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public Animator createAnimator(final ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // A null result from the bounds animation means there is nothing to animate for this view,
        // so no update animator is created either and null is passed on.
        Animator animator = super.createAnimator(sceneRoot, startValues, endValues);
        Animator result;

        if (animator != null) {
            if (updateListener != null) {
                // Played together with the bounds animator so both start at once; a duration set
                // on the returned AnimatorSet applies to both children.
                ValueAnimator updateListenerAnimator = ValueAnimator.ofFloat(0f, 1f);
                updateListenerAnimator.addUpdateListener(updateListener);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animator, updateListenerAnimator);

                result = animatorSet;
            } else {
                result = animator;
            }
        } else {
            result = null;
        }

        return result;
    }

}
