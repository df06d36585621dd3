package com.pritavan.app.launcherpp.freemium.view.screen;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.actions.LauncherAction;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;

/**
 * Base view for items on a screen grid. It keeps references to the activity, settings, host screen
 * and data item, and turns vertical swipes into the item's primary (up) or secondary (down)
 * action.
 */
public abstract class ScreenItemView extends FrameLayout {

    protected LauncherActivity activity;

    protected LauncherApplication application;

    protected ScreenMetrics dimens;

    protected LauncherData themeSettings;

    protected FragmentScreen hostScreen;

    protected SpanGrid dataScreen;

    protected GridItem dataItem;

    /**
     * Shared by every item, so applyPaintStyle restyles all labels at once and has to run before
     * labels are drawn.
     */
    protected static Paint fillPaint = new Paint();
    protected static Paint strokePaint = new Paint();
    protected static Paint textPaint = new Paint();

    protected DragLayer dragLayer;

    private boolean dragStarted;
    private float downX;
    private float downY;
    private float touchSlop;
    private VelocityTracker velocityTracker;

    private boolean omitInRearrange = false;

    public ScreenItemView(LauncherActivity activity, FragmentScreen hostScreen, GridItem dataItem) {
        super(activity);

        this.activity = activity;
        this.application = (LauncherApplication) this.activity.getApplicationContext();
        this.dragLayer = this.activity.getDragLayer();
        dimens = application.getSettings();
        themeSettings = application.getLauncherData();

        this.hostScreen = hostScreen;
        this.dataItem = dataItem;
        // hostScreen may be null here. dataScreen then stays null until bind is called.
        if (hostScreen != null) {
            this.dataScreen = hostScreen.getDataScreen();
        }

        ViewConfiguration viewConfiguration = ViewConfiguration.get(activity);
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    public static void applyPaintStyle(LauncherApplication application, LauncherData themeSettings) {

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(themeSettings.getUnreadBackgroundColor().resolveColor(application));
        // Shadow radius is capped at 15 px on dense screens.
        fillPaint.setShadowLayer(Math.min(application.getSettings().dpToPx(3.0F), 15), 0, 0, themeSettings.getUnreadShadowColor().resolveColor(application));
        fillPaint.setAntiAlias(true);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(themeSettings.getLabelStrokeWidth());
        strokePaint.setColor(themeSettings.getUnreadBorderColor().resolveColor(application));
        strokePaint.setAntiAlias(true);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(themeSettings.getUnreadLabelColor().resolveColor(application));
        textPaint.setTextSize(themeSettings.getUnreadLabelSize());
        textPaint.setShadowLayer(Math.min(application.getSettings().dpToPx(5.0F), 15), 0, 0, themeSettings.getUnreadLabelShadowColor().resolveColor(application));
        textPaint.setAntiAlias(true);
    }

    public abstract View getContentView();

    protected void drawLabel(Canvas canvas, View v, String labelText, int labelBackgroundColor) {

        if (themeSettings.isLabelShown() && activity.isNotificationListenerEnabled()) {

            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Ascent is negative, so this is the text height |ascent| + descent, not a center.
            float textCenter = -fontMetrics.ascent + fontMetrics.descent;
            float labelTextWidth = textPaint.measureText(labelText, 0, labelText.length());

            final float startLabelX = v.getLeft() +
                    themeSettings.getLabelStrokeWidth();
            final float startLabelY = v.getTop() +
                    themeSettings.getLabelStrokeWidth();

            // The corner radius setting scales half the text height.
            float radius = themeSettings.getUnreadRadius() * textCenter / 2;
            // Short text is centered in a label as wide as it is tall. For example, height 20,
            // text 8 and radius 4 give a margin of 6 and a width of 20. Otherwise the margin is
            // radius / 2.
            float labelMarginX = (labelTextWidth + radius < textCenter) ? (textCenter - labelTextWidth) / 2 : radius / 2;
            final float endLabelX = startLabelX + labelMarginX + labelTextWidth
                    + labelMarginX;
            final float endLabelY = startLabelY + textCenter;

            // offset of the label inside the free space of the view
            final float disperseLabelX =
                    (v.getWidth() -
                                    labelTextWidth -
                                    labelMarginX * 2 -
                                    themeSettings.getLabelStrokeWidth() * 2
                    )
                            * themeSettings.getUnreadPositionX();

            // The position fraction scales the free height; 0.5 centers the label vertically, as
            // the X fraction does horizontally.
            final float disperseLabelY =
                    (v.getHeight() -
                                    textCenter -
                                    themeSettings.getLabelStrokeWidth() * 2
                    )
                            * themeSettings.getUnreadPositionY();

            fillPaint.setColor(labelBackgroundColor);
            canvas.drawRoundRect(startLabelX + disperseLabelX,
                    startLabelY + disperseLabelY,
                    endLabelX + disperseLabelX,
                    endLabelY + disperseLabelY,
                    radius,
                    radius,
                    fillPaint);

            if (themeSettings.getLabelStrokeWidth() > 0) {
                // A stroke is centered on its path. Moving the path out by half the stroke width
                // less 1 px puts the stroke's inner edge 1 px inside the fill, leaving no gap.
                canvas.drawRoundRect(startLabelX + disperseLabelX - themeSettings.getLabelStrokeWidth() / 2.0F + 1,
                        startLabelY + disperseLabelY - themeSettings.getLabelStrokeWidth() / 2.0F + 1,
                        endLabelX + disperseLabelX + themeSettings.getLabelStrokeWidth() / 2.0F - 1,
                        endLabelY + disperseLabelY + themeSettings.getLabelStrokeWidth() / 2.0F - 1,
                        radius,
                        radius,
                        strokePaint);
            }

            // The baseline sits |ascent| below the label top, so the text fills the label height.
            canvas.drawText(labelText,
                    startLabelX + labelMarginX + disperseLabelX,
                    startLabelY + (-fontMetrics.ascent) + disperseLabelY,
                    textPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public abstract Drawable getDragImage();

    public abstract View getLabelView();

    public void bind(FragmentScreen hostScreen, GridItem dataItem) {
        // update the references to the data
        this.hostScreen = hostScreen;
        this.dataItem = dataItem;
        // Unlike the constructor, bind needs a non-null hostScreen.
        this.dataScreen = hostScreen.getDataScreen();
    }

    public void setDataScreenItem(GridItem dataItem) {
        // Only the data item changes; the host screen and data screen stay as they were.
        this.dataItem = dataItem;
    }

    public GridItem getDataScreenItem() {
        return dataItem;
    }

    public FragmentScreen getHostFragmentScreen() {
        return hostScreen;
    }

    public abstract void setExpanded(boolean expand);

    @Override
    public boolean performClick() {
        // no click once a swipe has started
        return !dragStarted ? super.performClick() : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepted events feed the tracker too, since they do not reach onTouchEvent until this
        // view intercepts.
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }

        return onDragIntercept(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Without a swipe, FrameLayout handling such as click and long press runs as usual.
        return onDragTouch(event) ? true : super.onTouchEvent(event);
    }

    protected boolean onDragIntercept(MotionEvent event) {
        boolean dragging = false;

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                dragStarted = false;
                downX = event.getX();
                downY = event.getY();
                velocityTracker = VelocityTracker.obtain();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger hands the gesture back to the drag layer and marks it as
                // multi-touch.
                activity.getDragLayer().requestDisallowInterceptTouchEvent(false);
                activity.getDragLayer().setMultiTouch(true);
                break;

            case MotionEvent.ACTION_MOVE:
                float dX = downX - event.getX();
                float dY = downY - event.getY();
                float dist = (float) Math.sqrt(dX * dX + dY * dY);

                // dY > 0 means the finger moved up. A swipe is taken only for an up move with a
                // primary action or a down move with a secondary one.
                if (Math.abs(dY) <= Math.abs(dX)) {
                    // vertical swipes only
                    break;
                } else if (dist <= touchSlop) {
                    //not enough pixels to start
                    break;
                } else if ((dataItem.getPrimaryAction() != null && event.getY() < downY) || ((dataItem.getSecondaryAction() != null && event.getY() > downY))) {

                    // make sure parent does not intercept
                    getParent().requestDisallowInterceptTouchEvent(true);

                    // Keeps a long press from firing after the swipe starts.
                    cancelLongPress();
                    dragStarted = true;

                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    public boolean isOmitInRearrange() {
        return omitInRearrange;
    }

    protected boolean onDragTouch(MotionEvent event) {
        boolean dragging = false;

        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                dragStarted = false;
                downX = event.getX();
                downY = event.getY();

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }

                velocityTracker = VelocityTracker.obtain();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                activity.getDragLayer().requestDisallowInterceptTouchEvent(false);
                activity.getDragLayer().setMultiTouch(true);
                break;

            case MotionEvent.ACTION_UP:
                // let the drag layer intercept touches again
                activity.getDragLayer().requestDisallowInterceptTouchEvent(false);

                if (Math.abs(downY - event.getY()) > touchSlop && Math.abs(downY - event.getY()) > Math.abs(downX - event.getX())) {

                    if (velocityTracker != null) {

                        // With units of 1000, velocities are in pixels per second.
                        velocityTracker.computeCurrentVelocity(1000);
                        float vX = velocityTracker.getXVelocity();
                        float vY = velocityTracker.getYVelocity();
                        float velocity = (float) Math.sqrt(vX * vX + vY * vY);

                        // For example, a slop of 24 px needs more than 120 px/s.
                        if (Math.abs(velocity) > 5 * touchSlop) {

                            final LauncherAction action;
                            // An upward displacement with downward velocity falls through to the
                            // secondary action.
                            if (downY > event.getY() && vY < 0) {
                                action = dataItem.getPrimaryAction();
                            } else {
                                action = dataItem.getSecondaryAction();
                            }

                            // The delay is int(200 * animation scale) * action delay percent / 100
                            // ms, in integer arithmetic. For example, scale 1.5 and 50% give 300 *
                            // 50 / 100 = 150 ms.
                            if (action != null) {

                                // Perform the action after a scaled delay
                                dragLayer.postOnAnimationDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        action.perform(ScreenItemView.this);
                                    }

                                    public void citrus() {

                                    }

                                }, (int) (200 * themeSettings.getAnimationScale()) * application.getLauncherData().getIconAnimationDelay() / 100);

                                // +1 for an upward swipe, -1 for a downward one.
                                final int direction = (int) Math.signum(downY - event.getY());

                                ValueAnimator translateAnim = ValueAnimator.ofFloat(0, 1);
                                translateAnim.setDuration((int) (200 * themeSettings.getAnimationScale()));
                                translateAnim.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
                                translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float progress = animation.getAnimatedFraction();
                                        // sin(progress * π) rises to 5 dp and falls back, so the
                                        // item bumps toward the swipe direction. At the end it is
                                        // near zero, not exactly zero.
                                        float maxTranslation = -direction * dimens.dpToPx(5);
                                        ScreenItemView.this.setTranslationY((float) Math.sin(progress * 3.1415f) * maxTranslation);
                                    }

                                    public void citrus() {

                                    }
                                });
                                translateAnim.start();
                            }
                        }
                    }

                    // Any vertical release beyond the slop is consumed, even without an action.
                    // super.onTouchEvent is then skipped, so no click follows.
                    dragging = true;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                float dist = (float) Math.sqrt((downX - event.getX()) * (downX - event.getX())
                        + (downY - event.getY()) * (downY - event.getY()));

                // Any move beyond the slop cancels the long press and marks a swipe, horizontal
                // ones included. The drag layer is blocked only when the vertical direction has an
                // action.
                if (dist > touchSlop) {

                    cancelLongPress();
                    dragStarted = true;

                    boolean allowDrag = false;

                    if (event.getY() < downY) {
                        allowDrag = dataItem.getPrimaryAction() != null;
                    } else {
                        allowDrag = dataItem.getSecondaryAction() != null;
                    }

                    if (allowDrag) {
                        activity.getDragLayer().requestDisallowInterceptTouchEvent(true);
                        dragging = true;
                    }
                }

                break;
        }

        return dragging;
    }

    public void setOmitInRearrange(boolean omitInRearrange) {
        this.omitInRearrange = omitInRearrange;
    }

    public void citrus() {

    }
}
