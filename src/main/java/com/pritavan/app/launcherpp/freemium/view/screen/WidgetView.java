/*
 * Hosts an app widget inside a grid cell of a launcher screen. Its measured size comes from the
 * pixel bounds of its cell span in the grid, not from the measure specs it is given. The single
 * child is laid out inset on every side by the item's getRowIndex value. startResize hands the
 * view to the resizer fragment, whose callbacks check the minimum size, move the item to its new
 * span through the grid, and finally re-enable rearranging. Size changes are reported to the
 * widget host in dp, either at once or debounced by a second depending on the application state.
 */
package com.pritavan.app.launcherpp.freemium.view.screen;

import android.appwidget.AppWidgetHostView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.grid.WidgetItem;
import com.pritavan.app.launcherpp.freemium.view.FragmentResizer;
import com.pritavan.app.launcherpp.freemium.widget.WidgetHostView;

public class WidgetView extends ScreenItemView {

    //region Fields
    private static Rect tempBounds = new Rect();
    //endregion

    //region Constructor
    public WidgetView(LauncherActivity launcherActivity, FragmentScreen fragmentScreen, WidgetItem item) {
        super(launcherActivity, fragmentScreen, item);
    }
    //endregion

    //region Methods: Public
    public void startResize() {
        // Set before the resizer appears, so this view is left out of rearranges while being
        // resized. onDismissed clears it again.
        setOmitInRearrange(true);
        final Rect wasBounds = new Rect();
        final Rect rect = new Rect();
        activity.getResizerFragment().showWidget(this, new FragmentResizer.ResizeListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDragged(float dx, float dy) {

            }

            @Override
            public boolean commitCells(int x, int y, int rowSpan, int columnSpan) {
                // Unless locked, the widget may not shrink below its minimum size
                if (!themeSettings.isNoMinSize()) {
                    // Example: an 800px grid with 5 rows gives 160px cells, so a widget 250px high
                    // needs ceil(1.5625) = 2 rows; any smaller span is rejected with false.
                    int cellHeight = hostScreen.getGridLayout().getHeight() / dataScreen.getRowCount();
                    int cellWidth = hostScreen.getGridLayout().getWidth() / dataScreen.getColumnCount();
                    com.pritavan.app.launcherpp.freemium.data.WidgetItem widgetItem = (com.pritavan.app.launcherpp.freemium.data.WidgetItem) dataItem.getInfo();
                    int minHeight = (int) Math.ceil(widgetItem.getHeight() / (float) cellHeight);
                    int minWidth = (int) Math.ceil(widgetItem.getWidth() / (float) cellWidth);
                    if ((rowSpan < minHeight) || (columnSpan < minWidth)) {
                        return false;
                    }
                }

                // The current position and span are saved so the item can be put back if the grid
                // refuses the new drop target.
                int originaloriginalCellX = dataItem.getX(dataScreen);
                int originaloriginalCellY = dataItem.getY(dataScreen);
                int originalCellHeight = dataItem.getRowSpan(dataScreen);
                int originalCellWidth = dataItem.getColumnSpan(dataScreen);

                activity.getViewBounds(hostScreen.getGridLayout(), true, wasBounds);
                // The target rect for the requested cells is computed from the grid's on-screen
                // bounds. The grid then checks whether those cells can take the widget.
                dataItem.getGrid().getCellRect(x, y, rowSpan, columnSpan, wasBounds, hostScreen.getGridLayout().getWidth(), hostScreen.getGridLayout().getHeight(), rect);
                boolean success = getHostFragmentScreen().getGridLayout().updateDropTarget(WidgetView.this, rowSpan, columnSpan, rect, 0, 0, false, themeSettings.isAnimationEnabled(), false, true);
                if (success) {
                    dataItem.placeWithSpan(dataScreen, x, y, rowSpan, columnSpan);
                    requestLayout();
                    if (themeSettings.isAnimationEnabled()) {
                        Transition transition = new ChangeBounds();
                        // The transition lasts 300ms times the animation scale; for example, a
                        // scale of 0.5 gives 150ms.
                        transition.setDuration((int) (300 * themeSettings.getAnimationScale()));
                        transition.setInterpolator(DefaultStyles.TRANSITION_INTERPOLATOR);
                        TransitionManager.beginDelayedTransition(WidgetView.this, transition);
                    }
                }
                else {
                    dataItem.placeWithSpan(dataScreen, originaloriginalCellX, originaloriginalCellY, originalCellHeight, originalCellWidth);
                }
                return success;
            }

            @Override
            public void onDismissed() {
                activity.getViewBounds(WidgetView.this, true, rect);
                getHostFragmentScreen().getGridLayout().finishRearrange(true, themeSettings.isAnimationEnabled(), false, false);
                // Re-enables rearranging, which startResize turned off.
                setOmitInRearrange(false);
            }

            @Override
            public void citrus() {

            }

        });
    }

    @Override
    protected boolean onDragIntercept(MotionEvent motionEvent) {
        return false;
    }

    @Override
    protected boolean onDragTouch(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void setExpanded(boolean b) {

    }
    //endregion

    //region Methods: Override
    @Override
    public void citrus() {

    }

    @Override
    public View getContentView() {
        return this;
    }

    @Override
    public Drawable getDragImage() {
        // Snapshots the current drawing of the view into a bitmap of its size, so the view must be
        // laid out with non-zero width and height.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return new BitmapDrawable(activity.getResources(), bitmap);
    }

    @Override
    public View getLabelView() {
        // Widgets have no caption view.
        return null;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        AppWidgetHostView hostView = (AppWidgetHostView) getChildAt(0);
        if (hostView != null) {
            int itemPadding = ((WidgetItem) dataItem).getRowIndex();
            // Example: a 200 x 100 view with an inset of 8 has its child laid out from (8,8) to
            // (192,92).
            hostView.layout(itemPadding, itemPadding, r - l - itemPadding, b - t - itemPadding);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewFixedGridLayout.GridLayoutParams layoutParams = ((ViewFixedGridLayout.GridLayoutParams) getLayoutParams());

        ViewFixedGridLayout gridLayout = getHostFragmentScreen().getGridLayout();
        // The grid's span bounds for this item are written into tempBounds, and their width and
        // height become this view's size.
        gridLayout.getSpanBounds(layoutParams.dataItem.getY(dataScreen), layoutParams.dataItem.getX(dataScreen), (layoutParams.dataItem.getY(dataScreen) + layoutParams.dataItem.getColumnSpan(dataScreen) - 1), (layoutParams.dataItem.getX(dataScreen) + layoutParams.dataItem.getRowSpan(dataScreen) - 1), tempBounds);
        int actualContentWidth = tempBounds.right - tempBounds.left;
        int actualContentHeight = tempBounds.bottom - tempBounds.top;

        ViewGroup hostView = (ViewGroup) getChildAt(0);
        if (hostView != null) {
            // Forces the host view to lay out again, since the exact specs below may match earlier
            // ones.
            hostView.forceLayout();

            WidgetItem widgetItem = ((WidgetItem) dataItem);

            int childCount = hostView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                FrameLayout.LayoutParams childView = (FrameLayout.LayoutParams) hostView.getChildAt(i).getLayoutParams();

                // Both gravity axes are cleared first, so the item's values replace any earlier
                // horizontal or vertical gravity instead of combining with it.
                childView.gravity &= ~(Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.VERTICAL_GRAVITY_MASK);
                childView.gravity |= widgetItem.getSpanX() | widgetItem.getCellSize();
            }

            // The host is measured exactly at the content size minus the inset on both sides,
            // which matches the rectangle used in onLayout.
            int spanX = (actualContentWidth - ((WidgetItem) dataItem).getRowIndex() * 2);
            int spanY = (actualContentHeight - ((WidgetItem) dataItem).getRowIndex() * 2);
            int widthSpec = MeasureSpec.makeMeasureSpec(spanX, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(spanY, MeasureSpec.EXACTLY);
            hostView.measure(widthSpec, heightSpec);
        }

        setMeasuredDimension(actualContentWidth, actualContentHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Changes of 2px or less in both dimensions are ignored, so no size update reaches the
        // widget for them.
        if (Math.abs(w - oldw) > 2 || Math.abs(h - oldh) > 2) {
            // In mode 17 size updates are debounced on the drag layer
            if (application.getState() == 17) {
                // Removing the pending callback first means only the last size change within the
                // one-second window gets reported.
                dragLayer.removeCallbacks(sizeUpdater);
                dragLayer.postOnAnimationDelayed(sizeUpdater, 1000);
            }
            else {
                sizeUpdater.run();
            }
        }
    }
    //endregion

    private Runnable sizeUpdater = new Runnable() {
        @Override
        public void run() {
            // Reports the current pixel size, converted to dp, as both the minimum and maximum
            // size with no options bundle. A failure is printed and swallowed so that layout
            // carries on.
            WidgetHostView hostView = ((WidgetHostView) getChildAt(0));
            if (hostView != null) {
                int w = (int) dimens.pxToDp(getWidth());
                int h = (int) dimens.pxToDp(getHeight());
                try {
                    hostView.updateAppWidgetSize(null, w, h, w, h);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void citrus() {

        }

    };
}
