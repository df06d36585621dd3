package com.pritavan.app.launcherpp.freemium.view.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.data.FolderItem;
import com.pritavan.app.launcherpp.freemium.grid.ResourceItem;
import com.pritavan.app.launcherpp.freemium.panel.Panel;
import com.pritavan.app.launcherpp.freemium.view.FragmentResizer;

/**
 * Grid item whose content is a single child panel. Its size comes only from the grid cells it
 * spans, and it can be resized through the resizer fragment.
 */
public class PanelScreenItem extends ScreenItemView {

    public PanelScreenItem(LauncherActivity activity, FragmentScreen hostScreen, ResourceItem dataItem) {
        super(activity, hostScreen, dataItem);

        // Lets the child draw into this view's padding area instead of being clipped at its edge.
        setClipToPadding(false);
    }

    @Override
    public View getContentView() {
        return this;
    }

    @Override
    public Drawable getDragImage() {

        // Snapshot of the item as currently drawn. createBitmap throws if the width or height is
        // 0, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));

        return new BitmapDrawable(activity.getResources(), bitmap);
    }

    @Override
    public View getLabelView() {
        // This item has no separate label view, so callers always get null.
        return null;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Child 0 is inset on every side by getRowIndex(). For example, with 4 on a 200x100 item
        // the child gets (4, 4, 196, 96). The coordinates are relative to this view, hence right -
        // left.
        if (getChildAt(0) != null) {
            int padding = ((ResourceItem) dataItem).getRowIndex();
            getChildAt(0).layout(padding, padding, right - left - padding, bottom - top - padding);

}
    }

    /**
     * Reused on every measure pass instead of allocating a new Rect.
     */
    private Rect measuredBounds = new Rect();

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        int maxColumns = dataScreen.getColumnCount();
        int maxRows = dataScreen.getRowCount();

        ResourceItem resourceItem = (ResourceItem) dataItem;

        ViewFixedGridLayout.GridLayoutParams layoutParams =
                (ViewFixedGridLayout.GridLayoutParams) getLayoutParams();

        // The end indices are inclusive, hence the -1. For example, Y 1 with column span 3 covers
        // columns 1..3.
        final ViewFixedGridLayout viewGrid = getHostFragmentScreen().getGridLayout();
        viewGrid.getSpanBounds(layoutParams.dataItem.getY(dataScreen),
                layoutParams.dataItem.getX(dataScreen),
                layoutParams.dataItem.getY(dataScreen) + layoutParams.dataItem.getColumnSpan(dataScreen) - 1,
                layoutParams.dataItem.getX(dataScreen) + layoutParams.dataItem.getRowSpan(dataScreen) - 1,
                measuredBounds);

        // The incoming measure specs are never consulted. The size is the pixel extent of the
        // spanned cells.
        int desiredWidth = measuredBounds.right - measuredBounds.left;
        int desiredHeight = measuredBounds.bottom - measuredBounds.top;

        final int pL = getPaddingLeft();
        final int pT = getPaddingTop();
        final int pR = getPaddingRight();
        final int pB = getPaddingBottom();

        final int cellX = resourceItem.getX(dataScreen);
        final int cellY = resourceItem.getY(dataScreen);
        final int spanX = resourceItem.getRowSpan(dataScreen);
        final int spanY = resourceItem.getColumnSpan(dataScreen);

        // First row also takes the top padding
        if (cellX == 0 && pT > 0) {
            desiredHeight += pT;
        }

        // Last row also takes the bottom padding
        if (cellX + spanX == maxRows && pB > 0) {
            desiredHeight += pB;
        }

        // Child 0 must be a ViewGroup. Without a child, only this view's own size is set.
        ViewGroup contentView = (ViewGroup) getChildAt(0);
        if (contentView != null) {

            // Marks the child for layout so it is measured again even with unchanged specs. Its
            // children's gravity changes below.
            contentView.forceLayout();

            final int childCount = contentView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Every child of the content view must carry FrameLayout.LayoutParams, or this
                // cast throws.
                FrameLayout.LayoutParams childLayoutParams = (FrameLayout.LayoutParams) contentView.getChildAt(i).getLayoutParams();
                // Old horizontal and vertical bits are cleared first so they cannot combine with
                // the new ones OR-ed in next.
                childLayoutParams.gravity &= ~(Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.VERTICAL_GRAVITY_MASK);
                childLayoutParams.gravity |= resourceItem.getCellSize() | resourceItem.getSpanX();
            }

            contentView.setPadding(pL, pT, pR, pB);

            // Uses the same inset as onLayout so measured and laid-out sizes agree. For example,
            // 200 wide with 4 gives 192.
            int padding = resourceItem.getRowIndex();
            contentView.measure(
                    MeasureSpec.makeMeasureSpec(desiredWidth - padding * 2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(desiredHeight - padding * 2, MeasureSpec.EXACTLY));

        }

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    public void setExpanded(boolean expanded) {

        // Child 0 must be a Panel. The expanded flag is not used; the panel is only refreshed.
        Panel contentView = (Panel) getChildAt(0);
        if (contentView != null) {
            contentView.refresh();
        }

    }

    /**
     * The item is left out of rearranging while the resizer is shown and put back when it is
     * dismissed.
     */
    public void startResize() {

        setOmitInRearrange(true);

        final Rect cellBoundsInGrid = new Rect();
        // Shared by the callbacks: commitCells fills it with the overlay rectangle and onDismissed
        // overwrites it with the final view bounds.
        final Rect cellBoundsInDragLayer = new Rect();

        FragmentResizer.ResizeListener itemWidgetResizerListener = new FragmentResizer.ResizeListener() {

            @Override
            public void onShown() {
            }

            @Override
            public void onDragged(float x, float y) {
            }

            @Override
            public void onDismissed() {

                // Captures the item's bounds in drag-layer coordinates before the grid drag is
                // ended.
                activity.getViewBounds(PanelScreenItem.this, true, cellBoundsInDragLayer);

                getHostFragmentScreen().getGridLayout().finishRearrange(true, themeSettings.isAnimationEnabled(), false, false);

                // include the item in rearranging again
                setOmitInRearrange(false);
            }

            @Override
            public boolean commitCells(int overlayX, int overlayY, int overlaySpanX, int overlaySpanY) {

                // Cell size uses integer division. For example, height 1000 over 5 rows gives 200
                // px, and a minimum of 250 px needs ceil(1.25) = 2 cells. A row or column count of
                // 0 throws ArithmeticException.
                if (!themeSettings.isNoMinSize()) {
                    int cellHeight = hostScreen.getGridLayout().getHeight() / dataScreen.getRowCount();
                    int cellWidth = hostScreen.getGridLayout().getWidth() / dataScreen.getColumnCount();
                    // The item's info must be a FolderItem here.
                    FolderItem folderItem = (FolderItem) dataItem.getInfo();

                    int minSpanY = (int) Math.ceil((float) folderItem.getRows() / cellHeight);
                    int minSpanX = (int) Math.ceil((float) folderItem.getColumns() / cellWidth);

                    // overlaySpanX is checked against the height-derived minimum and overlaySpanY
                    // against the width-derived one.
                    if (overlaySpanX < minSpanY || overlaySpanY < minSpanX) {
                        return false;
                    }
                }

                // The current placement is kept so it can be restored if the grid rejects the new
                // spans.
                int oldX = dataItem.getX(dataScreen);
                int oldY = dataItem.getY(dataScreen);
                int oldSpanX = dataItem.getRowSpan(dataScreen);
                int oldSpanY = dataItem.getColumnSpan(dataScreen);

                // The overlay cells are converted to a rectangle in drag-layer coordinates from
                // the grid's own bounds.
                activity.getViewBounds(hostScreen.getGridLayout(), true, cellBoundsInGrid);
                dataItem.getGrid().getCellRect(overlayX, overlayY, overlaySpanX, overlaySpanY,
                        cellBoundsInGrid,
                        hostScreen.getGridLayout().getWidth(), hostScreen.getGridLayout().getHeight(), cellBoundsInDragLayer);

                // The result tells whether the new spans could be placed; only then is the data
                // item moved.
                boolean commit = getHostFragmentScreen().getGridLayout().updateDropTarget(PanelScreenItem.this, overlaySpanX, overlaySpanY, cellBoundsInDragLayer, 0, 0,
                        false, themeSettings.isAnimationEnabled(), false, true);

                if (commit) {
                    dataItem.placeWithSpan(dataScreen, overlayX, overlayY, overlaySpanX, overlaySpanY);

                    // onMeasure reads the new spans from the data item, so a new layout pass is
                    // needed.
                    requestLayout();

                    if (themeSettings.isSmoothResize()) {

                        Transition transition = new ChangeBounds();
                        transition.setDuration((int) (300 * themeSettings.getAnimationScale()));
                        transition.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);

                        // The transition takes the current bounds now and animates to those of the
                        // pending layout, lasting 300 ms at animation scale 1.
                        TransitionManager.beginDelayedTransition(PanelScreenItem.this, transition);
                    }

                } else {

                    dataItem.placeWithSpan(dataScreen, oldX, oldY, oldSpanX, oldSpanY);
                }

                return commit;
            }

            @Override
            public void citrus() {

            }

        };

        activity.getResizerFragment().showWidget(this, itemWidgetResizerListener);
    }

    @Override
    public void citrus() {

    }
}
