/*
 * Animates a view between two captured states of its scale, translation and rotation. The same
 * capture routine records eight values under fixed keys at the start and end of a scene change.
 * The framework asks isTransitionRequired whether any of them differ, and createAnimator then
 * blends all eight from one 0-to-1 animator. An optional update listener gets its own 0-to-1
 * animator played alongside, so a caller can react to the same progress.
 */
package com.pritavan.android.util.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

/**
 * Class used for transforming a view's properties with transition
 */
public class TransformTransition extends Transition {

    /**
     * Keys reported to the framework as this transition's properties; they must match the keys
     * written by captureValues and read in createAnimator and isTransitionRequired.
     */
    private static final String[] TRANSITION_PROPERTIES = {
            "scale:x", "scale:y", "trans:x", "trans:y", "trans:z", "rotate:x", "rotate:y", "rotate:z"
    };

    private AnimatorUpdateListener updateListener;

    /**
     * Public constructor
     * 
     * @param updateListener # The update listener whose {@code AnimatorUpdateListener#onAnimationUpdate(ValueAnimator)} is called for every value updates on the transition
     */
    public TransformTransition(AnimatorUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * The float getters are autoboxed to Float in the values map; createAnimator unboxes them
     * again and isTransitionRequired compares them as Float objects. The "rotate:z" key holds the
     * view's plain rotation.
     */
    private void captureValues(TransitionValues transitionValues) {
        transitionValues.values.put("scale:x", transitionValues.view.getScaleX());
        transitionValues.values.put("scale:y", transitionValues.view.getScaleY());
        transitionValues.values.put("trans:x", transitionValues.view.getTranslationX());
        transitionValues.values.put("trans:y", transitionValues.view.getTranslationY());
        transitionValues.values.put("trans:z", transitionValues.view.getTranslationZ());
        transitionValues.values.put("rotate:x", transitionValues.view.getRotationX());
        transitionValues.values.put("rotate:y", transitionValues.view.getRotationY());
        transitionValues.values.put("rotate:z", transitionValues.view.getRotation());
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public Animator createAnimator(final ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        Animator result;

        // A view present in only one scene has no values on one side, so no animator is made for
        // it.
        if (startValues == null || endValues == null) {
            result = null;
        } else {
            final View view = endValues.view;
            // Each cast unboxes the stored Float; a key absent from either map would throw a
            // NullPointerException here, so both capture calls must have run on the view.
            final float startScaleX = (float) startValues.values.get("scale:x");
            final float endScaleX = (float) endValues.values.get("scale:x");
            final float startScaleY = (float) startValues.values.get("scale:y");
            final float endScaleY = (float) endValues.values.get("scale:y");
            final float startTransX = (float) startValues.values.get("trans:x");
            final float endTransX = (float) endValues.values.get("trans:x");
            final float startTransY = (float) startValues.values.get("trans:y");
            final float endTransY = (float) endValues.values.get("trans:y");
            final float startTransZ = (float) startValues.values.get("trans:z");
            final float endTransZ = (float) endValues.values.get("trans:z");
            final float startRotateX = (float) startValues.values.get("rotate:x");
            final float endRotateX = (float) endValues.values.get("rotate:x");
            final float startRotateY = (float) startValues.values.get("rotate:y");
            final float endRotateY = (float) endValues.values.get("rotate:y");
            final float startRotateZ = (float) startValues.values.get("rotate:z");
            final float endRotateZ = (float) endValues.values.get("rotate:z");

            // Apply the starting scale X before the animation runs
            view.setScaleX(startScaleX);

            // One progress value from 0 to 1 drives all eight properties, each blended linearly
            // from its start to its end value instead of getting its own animator.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // With start scale 1, end scale 2 and fraction 0.25, scale becomes 1 × 0.75 +
                    // 2 × 0.25 = 1.25; at fraction 1 every property lands exactly on its captured
                    // end value.
                    float fraction = (float) animation.getAnimatedValue();
                    float invFraction = 1f - fraction;

                    // Interpolate the values between the ending and starting properties, using fraction
                    view.setScaleX(startScaleX * invFraction + endScaleX * fraction);
                    view.setScaleY(startScaleY * invFraction + endScaleY * fraction);
                    view.setTranslationX(startTransX * invFraction + endTransX * fraction);
                    view.setTranslationY(startTransY * invFraction + endTransY * fraction);
                    view.setTranslationZ(startTransZ * invFraction + endTransZ * fraction);
                    view.setRotationX(startRotateX * invFraction + endRotateX * fraction);
                    view.setRotationY(startRotateY * invFraction + endRotateY * fraction);
                    view.setRotation(startRotateZ * invFraction + endRotateZ * fraction);
                }
            });

            // The listener animator changes no view; it only reports a 0-to-1 value, and
            // playTogether starts it with the property animator so both progress side by side.
            if (updateListener != null) {
                ValueAnimator updateListenerAnimator = ValueAnimator.ofFloat(0f, 1f);
                updateListenerAnimator.addUpdateListener(updateListener);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animator, updateListenerAnimator);

                result = animatorSet;
            } else {
                result = animator;
            }
        }

        return result;
    }

    @Override
    public String[] getTransitionProperties() {
        return TRANSITION_PROPERTIES;
    }

    @Override
    public boolean isTransitionRequired(TransitionValues startValues, TransitionValues endValues) {
        boolean result;

        // Missing values on either side count as requiring a transition rather than being skipped.
        if (startValues == null || startValues.values == null || endValues == null || endValues.values == null) {
            result = true;
        } else {
            boolean scaleValuesDifferent = false;
            // All eight properties are ORed into this flag, translation and rotation as well as
            // scale; Float.equals compares bit patterns, so 0.0 and -0.0 count as different while
            // two NaN values count as equal.
            scaleValuesDifferent |= !startValues.values.get("scale:x").equals(endValues.values.get("scale:x"));
            scaleValuesDifferent |= !startValues.values.get("scale:y").equals(endValues.values.get("scale:y"));
            scaleValuesDifferent |= !startValues.values.get("trans:x").equals(endValues.values.get("trans:x"));
            scaleValuesDifferent |= !startValues.values.get("trans:y").equals(endValues.values.get("trans:y"));
            scaleValuesDifferent |= !startValues.values.get("trans:z").equals(endValues.values.get("trans:z"));
            scaleValuesDifferent |= !startValues.values.get("rotate:x").equals(endValues.values.get("rotate:x"));
            scaleValuesDifferent |= !startValues.values.get("rotate:y").equals(endValues.values.get("rotate:y"));
            scaleValuesDifferent |= !startValues.values.get("rotate:z").equals(endValues.values.get("rotate:z"));
            result = scaleValuesDifferent;
        }

        return result;
    }

}
