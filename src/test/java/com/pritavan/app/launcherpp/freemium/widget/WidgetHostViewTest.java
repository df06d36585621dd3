/*
 * Robolectric tests of how a placed widget shares touches with the desktop item that holds it.
 * hostWithAButton creates a WidgetHostView through the app's widget host, replaces its content
 * with one clickable view filling it, attaches it to an activity at 200 by 100, and sets a
 * separate item view as its long-click target. press sends a down and an up at the centre,
 * advancing looper time between them by the given length. Each test uses its own instance, so the
 * flags start false in both.
 */
package com.pritavan.app.launcherpp.freemium.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A placed widget's own buttons take taps, while a long press on them starts the item's drag. */
@RunWith(RobolectricTestRunner.class)
public class WidgetHostViewTest {

    /**
     * One-element arrays let the listener lambdas record a hit, since lambdas cannot assign
     * locals.
     */
    private final boolean[] clicked = new boolean[1];
    private final boolean[] longClicked = new boolean[1];

    private WidgetHostView hostWithAButton() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("org.example.clock", "org.example.clock.Widget");
        WidgetHostView host = (WidgetHostView) app.getAppWidgetHost().createView(app, app.getAppWidgetHost().allocateAppWidgetId(), info);
        // Whatever createView placed in the host is removed, so the test button is its only child.
        host.removeAllViews();
        View button = new View(app);
        button.setOnClickListener(v -> clicked[0] = true);
        host.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Attaching the host to a window lays it out, so a touch at 100, 50 lands on the button.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(host, new ViewGroup.LayoutParams(200, 100));
        shadowOf(Looper.getMainLooper()).idle();
        View item = new View(app);
        item.setOnLongClickListener(v -> longClicked[0] = true);
        // A long press on the widget is handed to this item view instead of its own children.
        host.setOnLongClickTarget(item);
        return host;
    }

    private void press(WidgetHostView host, long millis) {
        long down = SystemClock.uptimeMillis();
        host.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Advancing the looper between down and up lets a long-press timeout fire when the press
        // is held long enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 100, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLongPressGoesToTheItemAndTheWidgetGetsNoClick() {
        // Held 100 ms past the platform's long-press timeout.
        press(hostWithAButton(), ViewConfiguration.getLongPressTimeout() + 100);

        assertTrue(longClicked[0]);
        assertFalse(clicked[0]);
    }

    @Test
    public void aTapStaysTheWidgetsOwn() {
        // A 50 ms press, short enough to count as a tap.
        press(hostWithAButton(), 50);

        assertTrue(clicked[0]);
        assertFalse(longClicked[0]);
    }
}
