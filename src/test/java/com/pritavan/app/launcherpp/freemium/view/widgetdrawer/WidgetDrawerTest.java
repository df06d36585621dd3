/*
 * A Robolectric test of placing a launcher panel from the widget drawer. The @Before method
 * installs one launchable app, resets storage, loads the data and the app drawer contents, sets up
 * screen metrics, sets the application state, and only then starts the home activity and enters
 * desktop edit mode. The test opens the drawer from the buttons band and lays out its nested
 * RecyclerViews by hand so their rows exist. It then long-presses the first item of the launcher's
 * own row and drags it with touch events sent to the drag layer. Success is one more ResourceItem
 * on the current page.
 */
package com.pritavan.app.launcherpp.freemium.view.widgetdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.ResourceItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The widget drawer opens from the widgets button of the desktop edit mode, lists the launcher's
 * own panels first, and a long press on a panel puts it on the desktop page.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetDrawerTest {

    private LauncherActivity activity;
    private LauncherApplication app;

    @Before
    public void startInDesktopEditMode() {
        // One app installed, so the apps-list panel has something to list.
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
        // Registering the activity with a MAIN/LAUNCHER filter makes it resolve as a launchable
        // app.
        ComponentName name = ComponentName.unflattenFromString("org.example.alpha/.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
        // Storage is reset and loaded before the activity is built, so the launcher starts from
        // default data.
        Persistence.resetAll(app);
        LauncherData data = Persistence.load(app);
        Persistence.loadAppDrawerContents(app, data, data.getCurrentScreen());
        ScreenMetrics.init(app, data);
        app.setState(1);

        activity = Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
                .setup().get();
        // The intro fragment is removed so it does not sit in front of the desktop.
        activity.removeIntroFragment();
        idle();
        activity.enterEditDesktop(true, 0);
        idle();
        // Entering edit mode leaves the application in state 3.
        assertEquals(3, app.getState());
    }

    private void idle() {
        // Advances the main looper by one second, running everything due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends a single-pointer event to the drag layer with equal down and event times and no
        // meta state.
        activity.getDragLayer().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Counts only ResourceItems on the page, so other grid items do not change the result; a page
     * without any gives 0.
     */
    private static int panels(SpanGrid page) {
        int count = 0;
        for (GridItem item : page.getItems())
            if (item instanceof ResourceItem)
                count++;
        return count;
    }

    @Test
    public void aLongPressOnAPanelOfTheOwnRowPutsThePanelOnThePage() {
        activity.getButtonsBandFragment().getButtonWidgets().performClick();
        idle();
        // The widgets button sets state 12 and shows the drawer.
        assertEquals(12, app.getState());
        FragmentWidgetDrawer widgetDrawer = activity.getWidgetDrawerFragment();
        assertEquals(View.VISIBLE, widgetDrawer.getVisibility());

        RecyclerView rows = (RecyclerView) widgetDrawer.getContentView();
        // RecyclerView creates its children only during layout, so the list is measured and laid
        // out at an exact 1080 by 1920.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // The first row is the launcher's own, identified by its label matching the app's label.
        ViewGroup ownRow = (ViewGroup) rows.getChildAt(0);
        assertEquals(activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()).toString(),
                ((TextView) ownRow.findViewById(R.id.id_widget_provider_label)).getText().toString());
        RecyclerView items = (RecyclerView) ownRow.findViewById(R.id.id_widget_drawer_itemlist);
        // The inner item list also needs its own measure and layout before it has children.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 600);
        assertTrue(items.getChildCount() > 0);

        SpanGrid page = activity.getDesktopFragment().getCurrentFragmentScreen().getDataScreen();
        int before = panels(page);
        View preview = items.getChildAt(0).findViewById(R.id.id_widget_list_item_image);
        // A handled long press returns true and starts the panel's drag.
        assertTrue(preview.performLongClick());
        idle();
        // The panel is dragged along with the finger and dropped on the page.
        View grid = activity.getDesktopFragment().getCurrentFragmentScreen().getGridLayout();
        int[] at = new int[2];
        grid.getLocationOnScreen(at);
        // The drop point is the centre of the page's grid, in screen coordinates.
        float x = at[0] + grid.getWidth() / 2f, y = at[1] + grid.getHeight() / 2f;
        // Five moves of one pixel each, 100 ms apart, carry the drag over the grid before the
        // finger lifts.
        for (int step = 0; step < 5; step++) {
            touch(MotionEvent.ACTION_MOVE, x, y + step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        touch(MotionEvent.ACTION_UP, x, y);
        idle();
        // Dropping adds exactly one panel to the page.
        assertEquals(before + 1, panels(page));
    }
}
