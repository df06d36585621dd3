package com.pritavan.app.launcherpp.freemium.view.desktop;

import android.content.Context;
import android.graphics.Rect;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pritavan.android.util.transition.TransitionFactory;
import com.pritavan.android.util.view.PagedLayout;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.data.desktop.DataDesktop;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;

/**
 * DesktopViewPager
 * Desktop ViewPager class allows panning between {@link com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen}
 */
public class DesktopViewPager extends PagedLayout implements DragLayer.DragListener {

    private LauncherActivity activity;

    private LauncherApplication application;

    private ScreenMetrics settings;

    private DragLayer dragLayer;

    private DataDesktop pageSettings;

    private LauncherData appPreferences;

    private Runnable pendingMoveTask;

    public DesktopViewPager(Context context) {
        super(context);
        configure(context);
    }

    public DesktopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure(context);
    }

    public DesktopViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure(context);
    }

    private void configure(Context context) {

        // The context must be a LauncherActivity, or this cast throws.
        this.activity = (LauncherActivity) context;
        this.application = (LauncherApplication) activity.getApplicationContext();
        this.settings = application.getSettings();
        this.dragLayer = activity.getDragLayer();
        this.appPreferences = application.getLauncherData();
        this.pageSettings = appPreferences.getDesktop();

        // The base duration is 300 ms scaled by the user's animation scale. For example, a scale
        // of 0.5 gives 150 ms.
        setAnimationDuration((int) (300f * application.getLauncherData().getAnimationScale()));

        setPageScrollMode(pageSettings.getPageScrollMode());
        setPageScrollShade(pageSettings.getPageScrollShade());
        setPageScrollElasticity(pageSettings.getPageScrollElasticity());
        setPageTransformer(pageSettings.getPageTransformer());

    }

    @Override
    public void onDragEvent(final View interceptingView, int action, int pointerId, Object event, float velocityX, float velocityY, DragLayer.DragInfo info) {

        // Only intercept movements related to FragmentScreen
        if(info.dragView instanceof FragmentScreen) {

            final FragmentScreen screen = (FragmentScreen) info.dragView;

            switch (action) {

                case 1:
                    // The dragged screen is hidden for the whole drag and only shown again when a
                    // refused drop finishes its animation.
                    screen.setVisibility(View.INVISIBLE);
                    activity.getButtonsBandFragment().animate().alpha(0f).withEndAction(null);
                    break;

                case 5:

                    // Cancel a pending move task
                    if(pendingMoveTask != null) {
                        // Clearing the task here keeps a queued reorder from firing after the drag
                        // has ended.
                        dragLayer.removeCallbacks(pendingMoveTask);
                        pendingMoveTask = null;
                    }

                    // If the drop was refused, the screen scales back from the pager's current
                    // scale to 1 and only then becomes visible again.
                    if(!activity.getDragLayer().hasDropTarget()) {
                        activity.getDragLayer().setDropAnimation(screen, getScaleX(), 1f, false, new Runnable() {
                            public void citrus() {}

                            @Override
                            public void run() {
                                screen.setVisibility(View.VISIBLE);
                            }
                        }, (int) (300f * appPreferences.getAnimationScale()));
                    }

                    activity.getButtonsBandFragment().animate().alpha(1f).withEndAction(null);

                    break;

                case 6:

                    if(interceptingView instanceof ViewFixedGridLayout) {

                        // FragmentScreen to by dropped into
                        final FragmentScreen parent = (FragmentScreen) interceptingView.getParent();

                        // If there was a pending move task, cancel that
                        if(pendingMoveTask != null) {
                            // An earlier move that has not run yet is dropped, so a quick pass
                            // over several screens triggers only the latest one.
                            dragLayer.removeCallbacks(pendingMoveTask);
                        }

                        // Left and/or right moves
                        final int index = indexOfScreen(parent);

                        // The target's position relative to the dragged screen decides the
                        // direction. A target to the left moves one slot right, and a target to
                        // the right moves one slot left. An equal index schedules nothing.
                        if(index < indexOfScreen((FragmentScreen) info.dragView)) {
                            pendingMoveTask = new Runnable() {
                                public void citrus() {}

                                @Override
                                public void run() {

                                    // The transition must begin before the views are removed and
                                    // re-added, so the reorder animates instead of jumping.
                                    TransitionManager.beginDelayedTransition(DesktopViewPager.this, TransitionFactory.createTransitionSet(activity, true, true, true, true, new int[]{R.id.id_gridlayout_screen}, null));

                                    // The view order and the stored screen order are changed in
                                    // step, so both stay aligned before the desktop is saved.
                                    removeView(parent);
                                    addView(parent, index + 1);

                                    SpanGrid dataScreen = parent.getDataScreen();

                                    pageSettings.removeDataScreen(dataScreen);
                                    pageSettings.addDataScreen(dataScreen, index + 1);

                                    int currentIndex = pageSettings.getDefaultScreen();

                                    // The default screen index follows the swap. With index 2, a
                                    // default of 2 becomes 3 and a default of 3 becomes 2; any
                                    // other default is untouched.
                                    if(currentIndex == index) {
                                        pageSettings.setDefaultScreen(index + 1);
                                    } else if(currentIndex == index + 1) {
                                        pageSettings.setDefaultScreen(index);
                                    }

                                    Persistence.saveDesktop(application, pageSettings);

                                    // When the page being moved is not the one on display, the
                                    // pager follows the dragged screen back by one page and the
                                    // stored current screen is updated to match.
                                    if(index != getCurrentScreen()) {
                                        pageSettings.setCurrentScreen(getCurrentScreen() - 1);

                                        setCurrentScreen(getCurrentScreen() - 1, true);
                                    }

                                }
                            };

                            // The move runs only after the drag has rested over this screen for
                            // 300 ms. Leaving the grid, ending the drag or entering another grid
                            // cancels it first, so only the last target reorders.
                            dragLayer.postOnAnimationDelayed(pendingMoveTask, 300L);

                        } else if(index > indexOfScreen((FragmentScreen) info.dragView)) {
                            pendingMoveTask = new Runnable() {
                                public void citrus() {}

                                @Override
                                public void run() {

                                    TransitionManager.beginDelayedTransition(DesktopViewPager.this, TransitionFactory.createTransitionSet(activity, true, true, true, true, new int[]{R.id.id_gridlayout_screen}, null));

                                    removeView(parent);
                                    addView(parent, index - 1);

                                    SpanGrid dataScreen = parent.getDataScreen();

                                    pageSettings.removeDataScreen(dataScreen);
                                    pageSettings.addDataScreen(dataScreen, index - 1);

                                    int currentIndex = pageSettings.getDefaultScreen();

                                    // Mirror of the left case. With index 3, a default of 3
                                    // becomes 2 and a default of 2 becomes 3.
                                    if(currentIndex == index) {
                                        pageSettings.setDefaultScreen(index - 1);
                                    } else if(currentIndex == index - 1) {
                                        pageSettings.setDefaultScreen(index);
                                    }

                                    Persistence.saveDesktop(application, pageSettings);

                                    if(index != getCurrentScreen()) {
                                        pageSettings.setCurrentScreen(getCurrentScreen() + 1);

                                        setCurrentScreen(getCurrentScreen() + 1, true);
                                    }

                                }
                            };

                            dragLayer.postOnAnimationDelayed(pendingMoveTask, 300L);

                        }

                    }
                    break;

                case 7:

                    if(interceptingView instanceof ViewFixedGridLayout && pendingMoveTask != null) {
                        dragLayer.removeCallbacks(pendingMoveTask);
                    }
                    break;

                default:
                    break;
            }

        }

    }

    @Override
    public void addScreen(FragmentScreen newScreen, int index, boolean smooth) {

        super.addScreen(newScreen, index, smooth);

        // Each new screen's grid is registered as a drop target, so dragging over it reaches
        // onDragEvent.
        activity.getDragLayer().addDragListener(newScreen.getGridLayout(), this);

        // Margins are set after super.addScreen has attached the screen, and they depend on the
        // current orientation. The params are expected to be FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) newScreen.getLayoutParams();

        if(this.settings.isPortrait()) {
            params.leftMargin = this.pageSettings.getPortraitMarginLeft();
            params.topMargin = this.pageSettings.getPortraitMarginTop();
            params.rightMargin = this.pageSettings.getPortraitMarginRight();
            params.bottomMargin = this.pageSettings.getPortraitMarginBottom();
        } else {
            params.leftMargin = this.pageSettings.getLandscapeMarginLeft();
            params.topMargin = this.pageSettings.getLandscapeMarginTop();
            params.rightMargin = this.pageSettings.getLandscapeMarginRight();
            params.bottomMargin = this.pageSettings.getLandscapeMarginBottom();
        }

    }

    @Override
    public void removeScreen(int position, boolean smooth) {

        FragmentScreen screen = (FragmentScreen) getChildAt(position);
        activity.getDragLayer().removeDragListener(screen.getGridLayout(), this);

        // Normal fragment removal procedure
        super.removeScreen(position, smooth);

    }

    @Override
    protected boolean canScrollLeft() {
        // Scrolling left needs the preference enabled, and it is never allowed while the mode is
        // 3.
        return this.appPreferences.getLeftDock().isEnabled() && application.getState() != 3;
    }

    @Override
    protected boolean canScrollRight() {
        return this.appPreferences.getRightDock().isEnabled() && application.getState() != 3;
    }

    @Override
    public void citrus() {}

    @Override
    protected Rect getBackgroundDrawableInsets() {
        // Only the top is inset, by half the screen padding. For example, a padding of 40 gives
        // 20.
        return new Rect(0, FragmentDesktop.screenPadding / 2, 0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean result = false;

        // A second finger lets the drag layer take over the gesture
        if(ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {

            // Returning false here keeps this pager from taking the gesture.
            activity.getDragLayer().requestDisallowInterceptTouchEvent(false);

            activity.getDragLayer().setMultiTouch(true);

        } else {
            result = super.onInterceptTouchEvent(ev);
        }

        return result;
    }
}
