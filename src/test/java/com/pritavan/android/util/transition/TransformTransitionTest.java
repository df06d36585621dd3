/*
 * Checks that TransformTransition asks for a transition only when a view's transform differs
 * between the captured start and end values. The helper fills a fresh TransitionValues through the
 * transition's own capture methods, so each capture reads the view as it stands at that moment.
 */
package com.pritavan.android.util.transition;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.transition.TransitionValues;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransformTransitionTest
{
    private static TransitionValues capture(TransformTransition transition, View view, boolean start)
    {
        final TransitionValues values = new TransitionValues(view);
        if (start)
            transition.captureStartValues(values);
        else
            transition.captureEndValues(values);
        return values;
    }
    
    @Test
    public void onlyAChangedTransformNeedsTheTransition()
    {
        final TransformTransition transition = new TransformTransition(null);
        final View view = new View(RuntimeEnvironment.getApplication());
        view.setScaleX(0.5f);
        final TransitionValues start = capture(transition, view, true);
        // Scale 0.5 is set before both captures, so start and end agree and nothing needs
        // animating.
        assertFalse(transition.isTransitionRequired(start, capture(transition, view, false)));
        
        view.setRotation(30f);
        // Only the rotation changed since the start capture, and that alone must require the
        // transition.
        assertTrue(transition.isTransitionRequired(start, capture(transition, view, false)));
    }
}
