/*
 * Shows a frame with four drag handles over either a whole folder screen or one widget or panel
 * item on a home grid, and lets the user resize it in whole grid cells. setup(true) has to run
 * first: it binds the activity, app and frame and builds the handles. showFolder or showWidget
 * then records the target, works out cell sizes, fades the frame in and calls onShown. During a
 * handle drag, currentRect follows the finger in pixels, and rounded cell bounds are offered
 * through commitCells. On release the frame animates to targetRect. hide pops the app state,
 * notifies onDismissed, saves the grid and fades out.
 */
package com.pritavan.app.launcherpp.freemium.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.FolderItem;
import com.pritavan.app.launcherpp.freemium.data.WidgetItem;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.PanelScreenItem;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;
import com.pritavan.app.launcherpp.freemium.view.screen.WidgetView;

/**
 * <p>The resize handler and resize frame itself.</p>
 */
public class FragmentResizer extends FrameLayout {


    /*
    |===============================================================================================
    | INTERFACES
    |===============================================================================================
    */


    public interface ResizeListener {
        default void citrus() {}

        /**
         * Called at the end of showFolder and showWidget, after the frame's layout params have
         * been set from the measured cell rectangle.
         */
        void onShown();

        /**
         * Called only by the folder frame's drag listener, with the touch offset in the frame's
         * own coordinates; because the frame is translated by that same offset, each call carries
         * roughly the movement since the previous move event.
         */
        void onDragged(float deltaX, float deltaY);

        /**
         * Row and col are the first cell; rowSpan and colSpan are counts (last index minus first
         * plus one). Returning true makes the resizer adopt the cells into cellRect; false leaves
         * cellRect as it was.
         */
        boolean commitCells(int row, int col, int rowSpan, int colSpan);

        /**
         * Called from hide, after which the listener reference is cleared, so a second hide does
         * not notify again.
         */
        void onDismissed();
    }


    /*
    |===============================================================================================
    | FIELDS
    |===============================================================================================
    */


    public void citrus() {}


    /** <p>The current resize listener</p> **/
    ResizeListener listener;


    /** <p>The pending folder screen</p> **/
    FragmentScreen folderScreen;


    /** <p>The pending widget screen</p> **/
    ScreenItemView widgetScreen;


    /** <p>The bitmaps of the dots</p> **/
    private Bitmap[] handleBitmaps;


    /** <p>Unified "draw" height/width of the cells as per resizing</p> **/
    int cellWidth, cellHeight;


    /** <p>The draw cell rectangle</p> **/
    Rect currentRect;


    /** <p>The targeted draw rectangle</p> **/
    Rect targetRect;


    /** <p>The actual cell rectangle</p> **/
    Rect cellRect;


    /** <p>The rectangle of the grid layout (LTRB) which the margins won't affect (i.e: Padding)</p> **/
    RectF insetRect;


    /** <p>Padding values per handle (Left, top, right, bottom order)</p> **/
    int[] handlePadding;


    /** <p>The ImageView reference of the left dot</p> **/
    ImageView leftHandle;


    /** <p>The ImageView reference of the top dot</p> **/
    ImageView topHandle;


    /** <p>The ImageView reference of the right dot</p> **/
    ImageView rightHandle;


    /** <p>The ImageView reference of the bottom dot</p> **/
    ImageView bottomHandle;


    /** <p>The application context</p> **/
    private LauncherApplication app;


    /** <p>Reference to the drag layer</p> **/
    private DragLayer dragLayer;


    /** <p>Reference to the activity</p> **/
    LauncherActivity activity;


    /** <p>The starting rectangle (LTRB) state</p> **/
    Rect startRect;


    /** <p>The pending frame layout</p> **/
    FrameLayout frame;


    /** <p>The grid spec (screen data)</p> **/
    SpanGrid gridSpec;


    /** <p>Whether the resizer is currently sized for a widget</p> **/
    boolean isWidget;


    /** <p>The pending grid item</p> **/
    private GridItem widgetItem;


    /** <p>The last computed cell height</p> **/
    private int lastCellHeight;


    /** <p>The last computed cell width</p> **/
    private int lastCellWidth;


    /** <p>ScreenMetrics instance</p> **/
    private ScreenMetrics density;


    /*
    |===============================================================================================
    | METHODS
    |===============================================================================================
    */


    /**
     * <p>Constructor for the view.</p>
     * @param context The context
     */
    public FragmentResizer(Context context, AttributeSet attrs) {
        // Only the rectangles and arrays are allocated here; the frame, handles, activity and app
        // stay null until setup(true) runs. Index 0 to 3 of both arrays means left, top, right,
        // bottom.
        super(context, attrs);
        startRect = new Rect();
        currentRect = new Rect();
        targetRect = new Rect();
        cellRect = new Rect();
        insetRect = new RectF();
        handleBitmaps = new Bitmap[4];
        handlePadding = new int[4];
    }

    /**
     * <p>Updates the cell width/height target rectangle.</p>
     */
    private void measureGrid(ViewFixedGridLayout gridLayout) {
        // Padding is read so it can be removed from the layout's size; only top and bottom are
        // also taken off insetRect, while its left and right stay at the layout's bounds.
        int pl = gridLayout.getPaddingLeft();
        int pt = gridLayout.getPaddingTop();
        int pr = gridLayout.getPaddingRight();
        int pb = gridLayout.getPaddingBottom();
        // Fills insetRect with the grid layout's bounds; insetRect.left and top are later added to
        // the frame margins, so targetRect is kept relative to this corner.
        activity.getViewBoundsF(gridLayout, false, insetRect);
        insetRect.top += pt;
        insetRect.bottom -= pb;
        // vScale is the on-screen width over the padded content width, so multiplying back in the
        // next lines makes scaledWidth equal insetRect's width, truncated to int, up to float
        // rounding.
        float vScale = (insetRect.right - insetRect.left) / (gridLayout.getWidth() - pl - pr);
        float hScale = (insetRect.bottom - insetRect.top) / (gridLayout.getHeight() - pt - pb);
        int scaledWidth = (int) ((gridLayout.getWidth() - pl - pr) * vScale);
        int scaledHeight = (int) ((gridLayout.getHeight() - pt - pb) * hScale);
        int rowCount = gridSpec.getRowCount();
        int colCount = gridSpec.getColumnCount();
        int hGap = 0;
        int vGap = 0;
        // With both gaps zero this is (size - (count - 1)) / count in integer division, e.g.
        // scaledHeight 1200 with 5 rows gives 1196 / 5 = 239, and width 1000 with 4 columns gives
        // 997 / 4 = 249.
        int unifiedHeight = (scaledHeight - hGap - (rowCount - 1)) / rowCount;
        int unifiedWidth = (scaledWidth - vGap - (colCount - 1)) / colCount;
        // cellRect is inclusive, so right and bottom use index + 1; e.g. cellRect (1, 0, 2, 1)
        // with cells of 249 by 239 gives targetRect (249, 0, 747, 478).
        targetRect.set(
                cellRect.left * unifiedWidth + vGap,
                cellRect.top * unifiedHeight + hGap,
                (cellRect.right + 1) * unifiedWidth + vGap,
                (cellRect.bottom + 1) * unifiedHeight + hGap);
        // Cached so layoutTarget can rebuild targetRect without measuring the layout again.
        lastCellHeight = unifiedHeight;
        lastCellWidth = unifiedWidth;
    }

    /**
     * <p>Updates the target rectangle from the last computed cell size.</p>
     */
    private void layoutTarget(ViewFixedGridLayout gridLayout) {
        // Rebuilds targetRect from cellRect using the sizes cached by the last measureGrid; before
        // any measureGrid both sizes are zero and the rectangle collapses to the origin. The
        // folder path uses this on every animation frame and after each commit.
        targetRect.set(
                cellRect.left * lastCellWidth,
                cellRect.top * lastCellHeight,
                (cellRect.right + 1) * lastCellWidth,
                (cellRect.bottom + 1) * lastCellHeight);
    }

    /**
     * <p>Prepares the resizer frame/views according to the pending folder item.</p>
     * @param folderScreen The screen associated with the folder to be resized
     */
    public void showFolder(final FragmentScreen folderScreen, ResizeListener listener) {

        // Identity check: showing the same screen again does nothing, so no second state push,
        // animation or onShown call happens until hide clears folderScreen.
        if (this.folderScreen != folderScreen) {

            // The frame background depends on the application's isAvailable flag.
            frame.setBackgroundResource(
                    ((LauncherApplication)activity.getApplication()).isAvailable() ?
                    R.drawable.folder_resize_frame_holo : R.drawable.folder_resize_frame_pro_only);
            frame.setPadding(0, 0, 0, 0);
            // Dragging the frame body, not a handle, moves the whole frame by translation once the
            // finger has passed a small threshold; the cell bounds are not changed by this.
            frame.setOnTouchListener(new OnTouchListener() {

                // A quarter of the paging touch slop, so a short movement is enough to start a
                // frame drag.
                private int slop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(activity)) / 4;
                private boolean dragging;
                private int touchDownX, touchDownY;

                public void citrus() {}

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = x;
                            touchDownY = y;
                            // Stops the home fragment's ancestors from intercepting the gesture
                            // while the frame is being touched; this is released again on up or
                            // cancel.
                            activity.getHomeFragment().requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            activity.getHomeFragment().requestDisallowInterceptTouchEvent
                                    (false);
                            dragging = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The frame is translated by the same dx, so on the next event x in
                            // frame coordinates has shifted back and dx again holds only the
                            // newest movement; e.g. 10 px then 5 px on screen give dx 10 then 5.
                            if (dragging) {
                                int dx = x - touchDownX;
                                int dy = y - touchDownY;
                                frame.setTranslationX(frame.getTranslationX() + dx);
                                frame.setTranslationY(frame.getTranslationY() + dy);
                                if (FragmentResizer.this.listener != null) {
                                    FragmentResizer.this.listener.onDragged(dx, dy);
                                }
                            } else {
                                // Until the threshold is crossed nothing moves; the baseline is
                                // then reset to the current point so the frame does not jump by
                                // the slop distance.
                                if (Math.abs(x - touchDownX) > slop ||
                                    Math.abs(y - touchDownY) > slop) {
                                    dragging = true;
                                    touchDownX = x;
                                    touchDownY = y;
                                }
                            }
                            break;
                    }
                    // Every event is consumed, so taps on the frame body never reach the resizer's
                    // own hide-on-touch listener.
                    return true;
                }
            });
            // Selects the folder branches in the shared handle listener and the folder revert on
            // release.
            isWidget = false;
            this.folderScreen = folderScreen;
            gridSpec = folderScreen.getDataScreen();
            ViewFixedGridLayout gridLayout = folderScreen.getGridLayout();
            // Integer pixel size of one cell used by the handle drag math, e.g. 1000 wide minus 20
            // and 20 padding over 4 columns gives 240; measureGrid's cached sizes come from a
            // different formula.
            cellWidth = (gridLayout.getWidth() -
                    gridLayout.getPaddingLeft() - gridLayout.getPaddingRight()) /
                    gridSpec.getColumnCount();
            cellHeight = (gridLayout.getHeight() -
                    gridLayout.getPaddingTop() - gridLayout.getPaddingBottom()) /
                    gridSpec.getRowCount();
            // App state 13 is held while the resizer is shown
            if (app.getState() != 13) {
                // The push happens only when 13 is not already the current state, so showing twice
                // in a row does not push it twice.
                app.pushState(13);
            }
            this.listener = listener;
            // A folder always starts out covering the whole grid, e.g. 4 columns by 5 rows gives
            // cells (0, 0, 3, 4).
            cellRect.set(0, 0, gridSpec.getColumnCount() - 1, gridSpec.getRowCount() - 1);
            // Snapshot of the starting cells that the handle release path commits back to when
            // isAvailable is false.
            startRect.set(cellRect);
            setVisibility(View.VISIBLE);
            // The resizer is made visible with the frame fully transparent, and the animator then
            // raises its alpha to 1 over 300 ms.
            frame.setAlpha(0f);
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(300l);
            // On each frame the frame is laid out again from the cached cell size, so it tracks
            // the grid while fading in.
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void citrus() {}

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    frame.setAlpha(alpha);
                    layoutTarget(folderScreen.getGridLayout());
                    currentRect.set(targetRect);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frame.getLayoutParams();
                    lp.leftMargin = currentRect.left - handlePadding[0] + (int)insetRect.left;
                    lp.topMargin = currentRect.top - handlePadding[1] + (int)insetRect.top;
                    lp.width = currentRect.right - currentRect.left +
                            handlePadding[0] + handlePadding[2];
                    lp.height = currentRect.bottom - currentRect.top +
                            handlePadding[1] + handlePadding[3];
                    requestLayout();
                }
            });
            animator.start();
            // measureGrid fills insetRect and the cached cell sizes that the animation callback's
            // layoutTarget reads, and sets the first targetRect.
            measureGrid(folderScreen.getGridLayout());
            currentRect.set(targetRect);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frame.getLayoutParams();
            // The frame is larger than the cell rectangle by the handle padding on each side; e.g.
            // currentRect (249, 0, 747, 478), padding 20 all round and insetRect corner (0, 100)
            // give margins 229 and 80 with size 538 by 518.
            lp.leftMargin = currentRect.left - handlePadding[0] + (int)insetRect.left;
            lp.topMargin = currentRect.top - handlePadding[1] + (int)insetRect.top;
            lp.width = currentRect.right - currentRect.left +
                    handlePadding[0] + handlePadding[2];
            lp.height = currentRect.bottom - currentRect.top +
                    handlePadding[1] + handlePadding[3];
            requestLayout();
            // A folder always shows all four handles.
            leftHandle.setVisibility(VISIBLE);
            topHandle.setVisibility(VISIBLE);
            rightHandle.setVisibility(VISIBLE);
            bottomHandle.setVisibility(VISIBLE);
            this.listener.onShown();
        }
    }

    /**
     * <p>Prepares the resizer frame/views according to the pending widget.</p>
     * @param screenItemView The pending screen item view (widget)
     */
    public void showWidget(final ScreenItemView screenItemView, ResizeListener listener) {

        // Same identity guard as showFolder, using widgetScreen.
        if (widgetScreen != screenItemView) {

            frame.setBackgroundResource(R.drawable.widget_resize_frame_holo);
            frame.setPadding(0, 0, 0, 0);
            // In widget mode, a touch down on the frame body hides the resizer instead of dragging
            // it; the handles consume their own touches first.
            frame.setOnTouchListener(new OnTouchListener() {
                public void citrus() {}

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        hide(true);
                    }
                    return true;
                }
            });
            // Selects the widget rounding with grid clamping in the handle listener, and full
            // measureGrid calls.
            isWidget = true;
            widgetScreen = screenItemView;
            if (app.getState() != 13) {
                app.pushState(13);
            }
            widgetItem = widgetScreen.getDataScreenItem();
            gridSpec = widgetItem.getGrid();
            this.listener = listener;
            // getY supplies the column and getX the row here; e.g. getY 1, getX 2, column span 2
            // and row span 3 give inclusive cells (1, 2, 2, 4).
            cellRect.set(widgetItem.getY(gridSpec), widgetItem.getX(gridSpec),
                    widgetItem.getY(gridSpec) + widgetItem.getColumnSpan(gridSpec) - 1,
                            widgetItem.getX(gridSpec) + widgetItem.getRowSpan(gridSpec) - 1);
            // The layout comes from the screen hosting the item, not from the item itself.
            ViewFixedGridLayout gridLayout = screenItemView.getHostFragmentScreen().getGridLayout();
            cellWidth = (gridLayout.getWidth() -
                    gridLayout.getPaddingLeft() - gridLayout.getPaddingRight()) /
                    gridSpec.getColumnCount();
            cellHeight = (gridLayout.getHeight() -
                    gridLayout.getPaddingTop() - gridLayout.getPaddingBottom()) /
                    gridSpec.getRowCount();
            setVisibility(View.VISIBLE);
            frame.setAlpha(0f);
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(300l);
            // Unlike the folder path, every animation frame runs a full measureGrid on the host
            // layout.
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void citrus() {}

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    frame.setAlpha(alpha);
                    measureGrid(screenItemView.getHostFragmentScreen().getGridLayout());
                    currentRect.set(targetRect);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frame.getLayoutParams();
                    lp.leftMargin = currentRect.left - handlePadding[0] + (int)insetRect.left;
                    lp.topMargin = currentRect.top - handlePadding[1] + (int)insetRect.top;
                    lp.width = currentRect.right - currentRect.left +
                            handlePadding[0] + handlePadding[2];
                    lp.height = currentRect.bottom - currentRect.top +
                            handlePadding[1] + handlePadding[3];
                    requestLayout();
                }
            });
            animator.start();
            measureGrid(widgetScreen.getHostFragmentScreen().getGridLayout());
            currentRect.set(targetRect);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frame.getLayoutParams();
            lp.leftMargin = currentRect.left - handlePadding[0] + (int)insetRect.left;
            lp.topMargin = currentRect.top - handlePadding[1] + (int)insetRect.top;
            lp.width = currentRect.right - currentRect.left +
                    handlePadding[0] + handlePadding[2];
            lp.height = currentRect.bottom - currentRect.top +
                    handlePadding[1] + handlePadding[3];
            requestLayout();
            int topVis = View.VISIBLE;
            int leftVis = View.VISIBLE;
            // All handles show when isResizeAll is set. Otherwise a WidgetView ties top and bottom
            // to isResizable and left and right to isConfigured, and a PanelScreenItem ties them
            // to isExpanded and isLocked. Any other item type keeps all four visible.
            if (!app.getLauncherData().isResizeAll()) {
                if (screenItemView instanceof WidgetView) {
                    WidgetItem widget = (WidgetItem)widgetItem.getInfo();
                    topVis = widget.isResizable() ? View.VISIBLE : View.GONE;
                    leftVis = widget.isConfigured() ? View.VISIBLE : View.GONE;
                } else if (screenItemView instanceof PanelScreenItem) {
                    FolderItem panel = (FolderItem) widgetItem.getInfo();
                    topVis = panel.isExpanded() ? View.VISIBLE : View.GONE;
                    leftVis = panel.isLocked() ? View.VISIBLE : View.GONE;
                }
            }
            // The handles are paired: left and right share one visibility, and top and bottom
            // share the other.
            leftHandle.setVisibility(leftVis);
            topHandle.setVisibility(topVis);
            rightHandle.setVisibility(leftVis);
            bottomHandle.setVisibility(topVis);
            this.listener.onShown();
        }
    }

    /**
     * Must be called with true once, after inflation, before either show method. It binds the
     * activity, app, drag layer and frame, builds the four handles and sets handlePadding. In both
     * branches it installs a listener that hides the resizer on any touch down that reaches this
     * view itself.
     */
    @SuppressLint({"RtlHardcoded", "ClickableViewAccessibility"})
    public void setup(boolean useEmptyArgs) {

        if (useEmptyArgs) {
            // The view's context is cast to LauncherActivity, so it has to be inflated with that
            // activity as its context.
            activity = (LauncherActivity) getContext();
            app = (LauncherApplication) activity.getApplicationContext();
            density = app.getSettings();
            dragLayer = activity.getDragLayer();
            frame = (FrameLayout) findViewById(R.id.id_resize_frame);

            // One listener serves all four handles and tells them apart by comparing v with each
            // handle field.
            OnTouchListener dotTouchListener = new OnTouchListener() {

                private FrameLayout.LayoutParams lp;
                private int downX, downY;

                public void citrus() {}

                {
                    // The instance initializer grabs the frame's layout params when the listener
                    // is created, so frame has to be found first; edits go to that same object as
                    // long as the frame's params are not replaced.
                    lp = ((FrameLayout.LayoutParams) frame.getLayoutParams());
                }

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches are ignored while neither a folder nor a widget is being resized.
                    if (widgetScreen != null || folderScreen != null) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        ViewFixedGridLayout gridLayout;
                        if (isWidget) {
                            gridLayout = widgetScreen.getHostFragmentScreen().getGridLayout();
                        } else {
                            gridLayout = folderScreen.getGridLayout();
                        }
                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN:
                                downX = x;
                                downY = y;
                                // Stops this view's ancestors from intercepting the handle drag.
                                requestDisallowInterceptTouchEvent(true);
                                break;

                            case MotionEvent.ACTION_MOVE:
                                // downX and downY are not updated, but each handle moves with the
                                // frame edge it sits on. As a result x in handle coordinates
                                // shifts back after each layout, and deltaX works out as an
                                // increment that is added onto currentRect.
                                int deltaX = x - downX;
                                int deltaY = y - downY;
                                int colStart = cellRect.left;
                                int rowStart = cellRect.top;
                                // colSpan and rowSpan hold the last column and row indices copied
                                // from cellRect, not counts; the counts are only formed when
                                // commitCells is called.
                                int colSpan = cellRect.right;
                                int rowSpan = cellRect.bottom;
                                if (v == leftHandle) {
                                    // The left edge moves only while its floored column stays left
                                    // of the last column. Otherwise it is held one cell left of
                                    // targetRect.right. E.g. cellWidth 240, left 480, delta -30
                                    // gives floor(450 / 240) = 1, and with last column 3 the edge
                                    // moves to 450.
                                    colStart = (int)Math.floor((float)(currentRect.left + deltaX) / cellWidth);
                                    if (colSpan > colStart) {
                                        currentRect.left += deltaX;
                                    } else {
                                        currentRect.left = targetRect.right - cellWidth;
                                    }
                                } else if (v == rightHandle) {
                                    // Mirror of the left case: the right edge moves only while its
                                    // floored column stays right of the first column, otherwise it
                                    // is held one cell right of targetRect.left.
                                    colSpan = (int)Math.floor((float)(currentRect.right + deltaX) / cellWidth);
                                    if (colSpan > colStart) {
                                        currentRect.right += deltaX;
                                    } else {
                                        currentRect.right = targetRect.left + cellWidth;
                                    }
                                } else if (v == topHandle) {
                                    rowStart = (int)Math.floor((float)(currentRect.top + deltaY) / cellHeight);
                                    if (rowSpan > rowStart) {
                                        currentRect.top += deltaY;
                                    } else {
                                        currentRect.top = targetRect.bottom - cellHeight;
                                    }
                                } else if (v == bottomHandle) {
                                    rowSpan = (int)Math.floor((float)(currentRect.bottom + deltaY) / cellHeight);
                                    if (rowSpan > rowStart) {
                                        currentRect.bottom += deltaY;
                                    } else {
                                        currentRect.bottom = targetRect.top + cellHeight;
                                    }
                                }
                                // The frame follows currentRect in raw pixels during the drag;
                                // only the cell bounds computed below are snapped.
                                lp.leftMargin = currentRect.left - handlePadding[0] + (int)insetRect.left;
                                lp.topMargin = currentRect.top - handlePadding[1] + (int)insetRect.top;
                                lp.width = currentRect.right - currentRect.left +
                                        handlePadding[0] + handlePadding[2];
                                lp.height = currentRect.bottom - currentRect.top +
                                        handlePadding[1] + handlePadding[3];
                                frame.requestLayout();
                                // Widgets need the edge to cross 60% of a new cell before a bound
                                // changes, in either direction. E.g. cellWidth 240 and
                                // targetRect.left 480: left 330 gives 1.375 + 0.6, so column 1.
                                // Left 380 gives 1.58 + 0.6, so column 2 still. Outward moves add
                                // 0.6 and inward moves add 0.4 before truncation.
                                if (isWidget) {
                                    float mid;
                                    if (v == leftHandle) {
                                        mid = (float)currentRect.left / cellWidth;
                                        colStart = (int) (mid + ((currentRect.left < targetRect.left) ? 0.6f : 0.4f));
                                    } else if (v == rightHandle) {
                                        mid = (float)currentRect.right / cellWidth;
                                        colSpan = (int) (mid - ((currentRect.right > targetRect.right) ? 0.6f : 0.4f));
                                    } else if (v == topHandle) {
                                        mid = (float)currentRect.top / cellHeight;
                                        rowStart = (int) (mid + ((currentRect.top < targetRect.top) ? 0.6f : 0.4f));
                                    } else if (v == bottomHandle) {
                                        mid = (float)currentRect.bottom / cellHeight;
                                        rowSpan = (int) (mid - ((currentRect.bottom > targetRect.bottom) ? 0.6f : 0.4f));
                                    }
                                    // Widget bounds are clamped into the grid: first indices at
                                    // least 0, last indices at most count minus one.
                                    if (colStart < 0) {
                                        colStart = 0;
                                    }
                                    if (colSpan >= gridSpec.getColumnCount()) {
                                        colSpan = gridSpec.getColumnCount() - 1;
                                    }
                                    if (rowStart < 0) {
                                        rowStart = 0;
                                    }
                                    if (rowSpan >= gridSpec.getRowCount()) {
                                        rowSpan = gridSpec.getRowCount() - 1;
                                    }
                                } else {
                                    // The folder branch uses the same 60% rule but no clamping, so
                                    // the proposed bounds can fall outside the grid and the
                                    // listener decides. For negative edges the offsets are negated
                                    // because the int cast truncates toward zero. E.g. width 240,
                                    // target 0, left -150 gives -1.025, which becomes -1.
                                    float mid;
                                    if (v == leftHandle) {
                                        if (currentRect.left < 0) {
                                            mid = (float)currentRect.left / cellWidth;
                                            colStart = (int) (mid + ((currentRect.left < targetRect.left) ? -0.4f : -0.6f));
                                        } else {
                                            mid = (float)currentRect.left / cellWidth;
                                            colStart = (int) (mid + ((currentRect.left < targetRect.left) ? 0.6f : 0.4f));
                                        }
                                    } else if (v == rightHandle) {
                                        mid = (float)currentRect.right / cellWidth;
                                        colSpan = (int) (mid - ((currentRect.right > targetRect.right) ? 0.6f : 0.4f));
                                    } else if (v == topHandle) {
                                        if (currentRect.top < 0) {
                                            mid = (float)currentRect.top / cellHeight;
                                            rowStart = (int) (mid + ((currentRect.top < targetRect.top) ? -0.4f : -0.6f));
                                        } else {
                                            mid = (float)currentRect.top / cellHeight;
                                            rowStart = (int) (mid + ((currentRect.top < targetRect.top) ? 0.6f : 0.4f));
                                        }
                                    } else if (v == bottomHandle) {
                                        mid = (float)currentRect.bottom / cellHeight;
                                        rowSpan = (int) (mid - ((currentRect.bottom > targetRect.bottom) ? 0.6f : 0.4f));
                                    }
                                }
                                // commitCells is called only when a bound changed, converting last
                                // indices to counts. E.g. columns 1 to 2 and rows 0 to 1 give
                                // commitCells(0, 1, 2, 2). targetRect is refreshed even when the
                                // listener refuses, so it always reflects cellRect.
                                if (colStart != cellRect.left || rowStart != cellRect.top ||
                                    colSpan != cellRect.right || rowSpan != cellRect.bottom) {
                                    if (listener != null && listener.commitCells(rowStart,
                                            colStart, rowSpan - rowStart + 1,
                                                    colSpan - colStart + 1)) {
                                        cellRect.set(colStart, rowStart, colSpan, rowSpan);
                                    }
                                    if (isWidget) {
                                        measureGrid(gridLayout);
                                    } else {
                                        layoutTarget(gridLayout);
                                    }
                                }
                                break;

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // Check the license for the folder resizer
                                if (folderScreen != null &&
                                        !((LauncherApplication)activity.getApplication()).isAvailable()) {
                                    ((LauncherApplication)activity.getApplication()).showGetProDialog(true);
                                    // Revert the folder to its starting cells
                                    int tempLeft = startRect.left;
                                    int tempRight = startRect.right;
                                    int tempTop = startRect.top;
                                    int tempBottom = startRect.bottom;
                                    // The starting cells are offered back in the same row, column,
                                    // count form as a move, and cellRect takes them only if the
                                    // listener accepts.
                                    if (tempLeft != cellRect.left || tempTop != cellRect.top ||
                                            tempRight != cellRect.right || tempBottom != cellRect.bottom) {
                                        if (listener != null && listener.commitCells(tempTop,
                                                tempLeft, tempBottom - tempTop + 1,
                                                        tempRight - tempLeft + 1)) {
                                            cellRect.set(tempLeft, tempTop, tempRight, tempBottom);
                                        }
                                        if (isWidget) {
                                            measureGrid(gridLayout);
                                        } else {
                                            layoutTarget(gridLayout);
                                        }
                                    }
                                }
                                requestDisallowInterceptTouchEvent(false);
                                // The pixel rectangle at release is captured before targetRect is
                                // refreshed, giving the two ends of the snap animation.
                                final int startLeft = currentRect.left;
                                final int startTop = currentRect.top;
                                final int startRight = currentRect.right;
                                final int startBottom = currentRect.bottom;
                                if (isWidget) {
                                    measureGrid(gridLayout);
                                } else {
                                    layoutTarget(gridLayout);
                                }
                                // Copied into finals so the animation runs to the target as it was
                                // at release, even if targetRect changes later.
                                final int targetLeft = targetRect.left;
                                final int targetTop = targetRect.top;
                                final int targetRight = targetRect.right;
                                final int targetBottom = targetRect.bottom;
                                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                                animator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR_2);
                                animator.setDuration(300l);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    public void citrus() {}

                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float alpha = (float) animation.getAnimatedValue();
                                        // Linear blend by the decelerated fraction; e.g. at 0.5, a
                                        // start left of 450 and a target of 480 give 465.
                                        currentRect.set(
                                                (int) (startLeft * (1f - alpha) + targetLeft * alpha),
                                                (int) (startTop * (1f - alpha) + targetTop * alpha),
                                                (int) (startRight * (1f - alpha) + targetRight * alpha),
                                                (int) (startBottom * (1f - alpha) + targetBottom * alpha));
                                        lp.leftMargin = currentRect.left - handlePadding[0] + (int)insetRect.left;
                                        lp.topMargin = currentRect.top - handlePadding[1] + (int)insetRect.top;
                                        lp.width = currentRect.right - currentRect.left +
                                                handlePadding[0] + handlePadding[2];
                                        lp.height = currentRect.bottom - currentRect.top +
                                                handlePadding[1] + handlePadding[3];
                                        frame.requestLayout();
                                    }
                                });
                                animator.start();
                                break;
                        }
                    }
                    return true;
                }
            };
            // Ten dp of padding goes on the three sides of each handle facing away from its edge,
            // which enlarges its touch area without pushing the image outward.
            int extra = density.dpToPx(10f);
            // Decoded in left, top, right, bottom order so the array indices match handlePadding.
            handleBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.widget_resize_handle_left);
            handleBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.widget_resize_handle_top);
            handleBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.widget_resize_handle_right);
            handleBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.widget_resize_handle_bottom);
            leftHandle = new ImageView(activity);
            leftHandle.setOnTouchListener(dotTouchListener);
            leftHandle.setImageBitmap(handleBitmaps[0]);
            // Gravity places each handle at the middle of its edge, so it moves with that edge as
            // the frame's margins and size change.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                            Gravity.LEFT | Gravity.CENTER_VERTICAL);
            leftHandle.setPadding(0, extra, extra, extra);
            frame.addView(leftHandle, lp);
            topHandle = new ImageView(activity);
            topHandle.setOnTouchListener(dotTouchListener);
            topHandle.setImageBitmap(handleBitmaps[1]);
            lp = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                            Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            topHandle.setPadding(extra, 0, extra, extra);
            frame.addView(topHandle, lp);
            rightHandle = new ImageView(activity);
            rightHandle.setOnTouchListener(dotTouchListener);
            rightHandle.setImageBitmap(handleBitmaps[2]);
            lp = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                            Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            rightHandle.setPadding(extra, extra, 0, extra);
            frame.addView(rightHandle, lp);
            bottomHandle = new ImageView(activity);
            bottomHandle.setOnTouchListener(dotTouchListener);
            bottomHandle.setImageBitmap(handleBitmaps[3]);
            lp = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            bottomHandle.setPadding(extra, extra, extra, 0);
            frame.addView(bottomHandle, lp);
            // The frame extends beyond the cell rectangle by this amount on each side, a fixed
            // fraction of the handle bitmap's size; e.g. a 40 px bitmap gives 25.
            handlePadding[0] = (int) (handleBitmaps[0].getWidth() * 0.647f);
            handlePadding[1] = (int) (handleBitmaps[1].getHeight() * 0.647f);
            handlePadding[2] = (int) (handleBitmaps[2].getWidth() * 0.647f);
            handlePadding[3] = (int) (handleBitmaps[3].getHeight() * 0.647f);
        } else {
            // With false, no views are bound or built; the resizer is only hidden.
            hide(true);
        }
        // Touches that land on the resizer outside the frame and handles reach this listener, and
        // any touch down hides the resizer.
        setOnTouchListener(new OnTouchListener() {
            public void citrus() {}

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    hide(true);
                }
                return true;
            }
        });
    }

    /**
     * <p>Hides the resizer.</p>
     * @param animate Whether or not the hide should be animated
     */
    public void hide(boolean animate) {

        // Both target references are cleared so the identity guard in showFolder and showWidget
        // lets the next show through, even for the same item.
        app.popState(13);
        folderScreen = null;
        widgetScreen = null;
        if (listener != null) {
            listener.onDismissed();
            listener = null;
        }
        // Saving and fading happen only while visible, so hiding an already hidden resizer does
        // neither; gridSpec is the grid of the last item shown.
        if (getVisibility() != GONE) {
            Persistence.saveScreen(app, gridSpec);
            if (animate) {
                // Only the frame's alpha is animated; the resizer becomes GONE when the fade ends,
                // and the translation left by a folder drag is reset. The next show sets alpha
                // back to 0 and fades in again.
                frame.animate().alpha(0f)
                        .setListener(new AnimatorListenerAdapter() {
                            public void citrus() {}

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                setVisibility(GONE);
                                frame.setTranslationX(0f);
                                frame.setTranslationY(0f);
                            }
                        });
            } else {
                setVisibility(GONE);
                frame.setTranslationX(0f);
                frame.setTranslationY(0f);
            }
        }
    }

    /**
     * Returning false lets the framework apply alpha to this view without an offscreen layer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
