/*
 * Drives the real LauncherActivity under Robolectric through touches and clicks, checking the data
 * model, the view hierarchy and the application's state number after each step. Every step is
 * followed by idle, which advances the main looper about a second and draws the window each frame
 * so scroll-driven motion finishes. Touches share one down time per gesture and go to the drag
 * layer, aimed at centers of view bounds from the activity. Most tests first dismiss the intro's
 * desktop step; the last checks the intro itself.
 */
package com.pritavan.app.launcherpp.freemium.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.actions.PresetAction;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.view.desktop.DesktopViewPager;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.ShortcutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The home screen as the launcher builds it on a first start: the drag layer, the desktop's edit
 * mode, the docks, the home gestures and the first-run intro.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private LauncherActivity activity;
    private LauncherApplication app;
    /**
     * Down time of the current gesture, set on ACTION_DOWN and reused by every later event of that
     * gesture.
     */
    private long downTime;

    /**
     * Runs a second of frames. Robolectric lays views out but never draws them, and a drawer
     * slides only from computeScroll, which drawing calls: so each frame draws the window.
     */
    private void idle() {
        View window = activity.getWindow().getDecorView();
        // A bitmap cannot have a zero side, so each is at least 1 even before the window is laid
        // out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            // Sixty frames of 16 ms give about one second of simulated time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    private void start() {
        // setup runs the activity to its resumed state with a HOME intent, as a launcher is
        // started.
        activity = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        app = (LauncherApplication) activity.getApplication();
        idle();
    }

    private void startPastIntro() {
        start();
        // Dismisses the intro's first step so it does not cover the desktop in the tests that use
        // this.
        activity.findViewById(R.id.id_intro_desktop_ok).performClick();
        idle();
    }

    private Rect bounds(View view) {
        Rect rect = new Rect();
        activity.getViewBounds(view, true, rect);
        return rect;
    }

    /** Touches go to the drag layer, which reads their raw screen position. */
    private void touch(int action, float x, float y, long time) {
        if (action == MotionEvent.ACTION_DOWN) downTime = time;
        // Metastate is 0; the event is recycled right after dispatch, so nothing may keep it.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        activity.getDragLayer().dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aPageDraggedOntoRemoveLeavesTheDesktopUntilUndone() {
        startPastIntro();
        LauncherData data = app.getLauncherData();
        DesktopViewPager pager = activity.getDesktopFragment().getDekstopViewPager();
        // Edit mode reports state 3; the default desktop has three pages, so the add below makes
        // four.
        activity.enterEditDesktop(true, 0);
        idle();
        assertEquals(3, app.getState());

        // The right add button sits after the pages.
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        idle();
        assertEquals(4, data.getDesktop().getScreens().length);
        assertEquals(4, pager.getScreenCount());

        // The page picked up is whichever is current after the add; the drag starts at its center.
        FragmentScreen page = pager.getScreen(pager.getCurrentScreen());
        Rect from = bounds(page);
        long time = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, from.centerX(), from.centerY(), time);
        // The down event first gives the drag layer a finger position; the long click then starts
        // the drag, after which the remove target is visible.
        page.performLongClick();
        idle();
        View remove = activity.findViewById(R.id.id_drag_remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        Rect to = bounds(remove);
        // Ten moves 50 ms apart go linearly from the page's center to the remove target, step/10
        // of the way each time: a slow drag, not a fling.
        for (int step = 1; step <= 10; step++) {
            time += 50;
            touch(MotionEvent.ACTION_MOVE, from.centerX() + (to.centerX() - from.centerX()) * step / 10f,
                    from.centerY() + (to.centerY() - from.centerY()) * step / 10f, time);
        }
        touch(MotionEvent.ACTION_UP, to.centerX(), to.centerY(), time + 50);
        idle();

        // Dropping on remove takes the page out of both the data and the pager, and offers undo.
        assertEquals(3, data.getDesktop().getScreens().length);
        assertEquals(3, pager.getScreenCount());
        View undo = activity.findViewById(R.id.id_drag_undo);
        assertEquals(View.VISIBLE, undo.getVisibility());

        // Undo puts the same page object back into both the data and the pager.
        undo.performClick();
        idle();
        assertEquals(4, data.getDesktop().getScreens().length);
        assertEquals(4, pager.getScreenCount());
        assertEquals(page, pager.getScreen(pager.indexOfScreen(page)));
    }

    /** Picks up the current page and throws it upward faster than 5000 px/s. */
    private FragmentScreen flingCurrentPage(DesktopViewPager pager) {
        FragmentScreen page = pager.getScreen(pager.getCurrentScreen());
        Rect from = bounds(page);
        long time = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, from.centerX(), from.centerY(), time);
        page.performLongClick();
        idle();
        // Six moves of 20 px each 2 ms apart, 10 px per ms or 10000 px/s upward, then a lift 120
        // px up after 14 ms.
        for (int step = 1; step <= 6; step++)
            touch(MotionEvent.ACTION_MOVE, from.centerX(), from.centerY() - step * 20, time + step * 2);
        touch(MotionEvent.ACTION_UP, from.centerX(), from.centerY() - 120, time + 14);
        idle();
        return page;
    }

    @Test
    public void aPageThrownUpwardIsRemovedUnlessThrowingAwayIsLocked() {
        startPastIntro();
        LauncherData data = app.getLauncherData();
        DesktopViewPager pager = activity.getDesktopFragment().getDekstopViewPager();
        activity.enterEditDesktop(true, 0);
        idle();

        // Locked, the fling removes nothing: three pages remain and the thrown page is visible
        // again.
        data.setThrowawayLocked(true);
        FragmentScreen page = flingCurrentPage(pager);
        assertEquals(3, pager.getScreenCount());
        assertEquals(View.VISIBLE, page.getVisibility());

        // Unlocked, the same fling drops the page from pager and data, so the count falls from 3
        // to 2.
        data.setThrowawayLocked(false);
        page = flingCurrentPage(pager);
        assertEquals(2, pager.getScreenCount());
        assertEquals(2, data.getDesktop().getScreens().length);
        assertEquals(-1, pager.indexOfScreen(page));
    }

    @Test
    public void aLongPressedShortcutOffersItsMenuAndRemoveTakesItOffThePage() {
        startPastIntro();
        DesktopViewPager pager = activity.getDesktopFragment().getDekstopViewPager();
        FragmentScreen page = pager.getScreen(pager.getCurrentScreen());
        ScreenItemView shortcut = null;
        // Keeps the last ShortcutView child of the current page's grid, so the default first page
        // must hold at least one.
        for (int i = 0; i < page.getGridLayout().getChildCount(); i++)
            if (page.getGridLayout().getChildAt(i) instanceof ShortcutView)
                shortcut = (ScreenItemView) page.getGridLayout().getChildAt(i);
        int items = page.getDataScreen().getItems().length;
        Rect at = bounds(shortcut);
        long time = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), time);
        // The long click goes to the shortcut's content view, between a down and an up at its
        // center.
        shortcut.getContentView().performLongClick();
        touch(MotionEvent.ACTION_UP, at.centerX(), at.centerY(), time + 50);
        idle();

        // The menu shown reports state 14 and offers remove but hides resize for this shortcut.
        assertEquals(14, app.getState());
        assertEquals(View.VISIBLE, activity.getPopupMenuFragment().getVisibility());
        View remove = activity.findViewById(R.id.id_popupmenu_list_remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.id_popupmenu_list_resize).getVisibility());

        // Remove closes the menu, returns the state to 2 and deletes both the item from the page's
        // data and its view from the grid.
        remove.performClick();
        idle();
        assertEquals(2, app.getState());
        assertEquals(View.GONE, activity.getPopupMenuFragment().getVisibility());
        assertEquals(items - 1, page.getDataScreen().getItems().length);
        assertEquals(-1, page.getGridLayout().indexOfChild(shortcut));
    }

    @Test
    public void aSwipeDownRunsItsActionAndBackClosesTheDockItOpened() {
        startPastIntro();
        // Replaces whatever swipe-down action the defaults hold with opening the dock.
        app.getLauncherData().setSwipeDownAction(new PresetAction(app, PresetAction.ACTION_DOCK_OPEN));
        View desktop = activity.getDesktopFragment();
        Rect area = bounds(desktop);
        long time = SystemClock.uptimeMillis();
        // Starts 100 px above center and moves 40 px down every 10 ms over five moves, then lifts
        // 100 px below center: 200 px in 60 ms.
        touch(MotionEvent.ACTION_DOWN, area.centerX(), area.centerY() - 100, time);
        for (int step = 1; step <= 5; step++)
            touch(MotionEvent.ACTION_MOVE, area.centerX(), area.centerY() - 100 + step * 40, time + step * 10);
        touch(MotionEvent.ACTION_UP, area.centerX(), area.centerY() + 100, time + 60);
        idle();

        // The opened dock reports state 4; back collapses it and the state returns to 2.
        assertEquals(4, app.getState());
        assertTrue(activity.getDockFragment().isExpanded());

        activity.onBackPressed();
        idle();
        assertEquals(2, app.getState());
        assertFalse(activity.getDockFragment().isExpanded());
    }

    @Test
    public void theSideDocksOpenAsDrawersAndBackClosesThem() {
        startPastIntro();
        // Runs the preset action directly, with no view, instead of through a gesture.
        new PresetAction(app, PresetAction.ACTION_LEFTDOCK_OPEN).perform(null);
        idle();
        assertEquals(6, app.getState());
        assertTrue(activity.getLeftDockFragment().isExpanded());
        activity.onBackPressed();
        idle();
        assertEquals(2, app.getState());
        assertFalse(activity.getLeftDockFragment().isExpanded());

        // The right dock is off on a first start; turned on, it opens like the left one.
        app.getLauncherData().getRightDock().setEnabled(true);
        activity.getRightDockFragment().refresh(false, true);
        idle();
        activity.getRightDockFragment().setExpanded(true);
        idle();
        assertEquals(7, app.getState());
        activity.onBackPressed();
        idle();
        assertEquals(2, app.getState());
        assertFalse(activity.getRightDockFragment().isExpanded());
    }

    @Test
    public void theIntroShowsTheAppDrawerStepWhenTheDrawerFirstOpens() {
        start();
        assertTrue(activity.getIntroFragment().isVisibleIntro());
        activity.findViewById(R.id.id_intro_desktop_ok).performClick();
        idle();
        assertFalse(activity.getIntroFragment().isVisibleIntro());

        // The intro's drawer step appears only once the fake dock is animated open.
        activity.getFakeDockFragment().animate(true);
        idle();
        assertTrue(activity.getIntroFragment().isVisibleIntro());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_intro_appdrawer).getVisibility());

        activity.findViewById(R.id.id_intro_appdrawer_ok).performClick();
        idle();
        // Confirming the drawer step removes the intro fragment entirely and leaves a reload
        // pending.
        assertNull(activity.getIntroFragment());
        assertTrue(app.isReloadPending());
    }
}
