/*
 * Shows the wallpaper inside a padded frame, with a tinted overlay and two arrow handles marking a
 * horizontal range of it; if a live wallpaper is set, a checker pattern and a message are shown
 * instead. The range is kept as fractions of the inner width (positionLeft, positionRight) and as
 * pixel handle positions (startX, endX) plus in-progress drag offsets. setPositionLeft and
 * setPositionRight turn fractions into pixels, touch drags move the pixels, and onDraw turns the
 * drawn overlay back into fractions. setPortraitSelected must run before the first measure or
 * draw, because it sets previewRect and wallpaperDrawable, which both use.
 */
package com.pritavan.app.launcherpp.freemium.view.settings.view;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritavan.android.util.screen.ScreenHelper;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;

public class WallpaperLimitsPreview extends FrameLayout
{
    private Paint                             paint;
    private PorterDuffXfermode                xfermode;

    private int                               accentColor;
    private Drawable                          overlayDrawable;
    private ColorFilter                       overlayColorFilter;
    private OnRangeDragListener               listener;

    private ScreenMetrics                     displayHelper;
    private DragLayer                         dragLayer;

    /**
     * Range ends as fractions of the width inside the padding: 0 is the left inner edge and 1 is
     * the right one.
     */
    private float                             positionLeft, positionRight;
    /**
     * startX and endX are the committed handle x positions in pixels; startDelta and endDelta are
     * the offsets of a drag still in progress, added to them on release.
     */
    private int                               startX, endX, startDelta, endDelta;
    /**
     * dragMode is 0 while no handle is held, 1 while the left (top) handle is dragged and 2 while
     * the right (bottom) handle is dragged; downX is the x where the current drag is measured
     * from.
     */
    private int                               dragMode, downX;
    private float                             touchSlop;

    private LauncherApplication               app;
    private LauncherActivity                  activity;
    private int                               padding;
    private int                               strokeWidth;
    private Path                              topArrowPath;
    private Path                              bottomArrowPath;
    private boolean                           portrait;
    private Drawable                          wallpaperDrawable;
    private RectF                             previewRect;
    private TextView                          messageView;

    public WallpaperLimitsPreview(Context context)
    {
        super(context);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        previewRect = new RectF();
        topArrowPath = new Path();
        bottomArrowPath = new Path();

        // The context must be the LauncherActivity itself, since its drag layer and application
        // are read from it.
        activity = (LauncherActivity)getContext();
        app = (LauncherApplication)activity.getApplicationContext();
        dragLayer = activity.getDragLayer();
        displayHelper = app.getSettings();
        padding = displayHelper.dpToPx(20.0f);
        strokeWidth = displayHelper.dpToPx(2.0f);

        messageView = new TextView(activity);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(R.string.message_no_preview);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayHelper.dpToPx(20.0f));
        messageView.setTextColor(Color.BLACK);
        messageView.setVisibility(GONE);

        addView(messageView);

        // Without this, FrameLayout skips onDraw and nothing of the preview would appear.
        setWillNotDraw(false);

        paint.setStyle(Paint.Style.FILL);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);

        TypedValue typed_value = new TypedValue();
        int[] textSizeAttr = new int[] { android.R.attr.colorAccent };
        TypedArray array = getContext().obtainStyledAttributes(typed_value.data, textSizeAttr);
        // Accent color for the handle arrows, taken from the colorAccent attribute; it falls back
        // to 0 if the attribute does not resolve.
        accentColor = array.getColor(0, 0);
        array.recycle();

        overlayDrawable = getResources().getDrawable(R.drawable.wallpaper_limits_preview_overlay);
        overlayColorFilter = new LightingColorFilter(0xFFFF0000, 0);
        // The distance a finger must move before a press counts as a drag.
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Same setup as the single-argument constructor.
     */
    public WallpaperLimitsPreview(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        previewRect = new RectF();
        topArrowPath = new Path();
        bottomArrowPath = new Path();

        activity = (LauncherActivity)getContext();
        app = (LauncherApplication)activity.getApplicationContext();
        dragLayer = activity.getDragLayer();
        displayHelper = app.getSettings();
        padding = displayHelper.dpToPx(20.0f);
        strokeWidth = displayHelper.dpToPx(2.0f);

        messageView = new TextView(activity);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(R.string.message_no_preview);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayHelper.dpToPx(20.0f));
        messageView.setTextColor(Color.BLACK);
        messageView.setVisibility(GONE);

        addView(messageView);

        setWillNotDraw(false);

        paint.setStyle(Paint.Style.FILL);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);

        TypedValue typed_value = new TypedValue();
        int[] textSizeAttr = new int[] { android.R.attr.colorAccent };
        TypedArray array = getContext().obtainStyledAttributes(typed_value.data, textSizeAttr);
        accentColor = array.getColor(0, 0);
        array.recycle();

        overlayDrawable = getResources().getDrawable(R.drawable.wallpaper_limits_preview_overlay);
        overlayColorFilter = new LightingColorFilter(0xFFFF0000, 0);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Same setup as the single-argument constructor.
     */
    public WallpaperLimitsPreview(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        previewRect = new RectF();
        topArrowPath = new Path();
        bottomArrowPath = new Path();

        activity = (LauncherActivity)getContext();
        app = (LauncherApplication)activity.getApplicationContext();
        dragLayer = activity.getDragLayer();
        displayHelper = app.getSettings();
        padding = displayHelper.dpToPx(20.0f);
        strokeWidth = displayHelper.dpToPx(2.0f);

        messageView = new TextView(activity);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(R.string.message_no_preview);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayHelper.dpToPx(20.0f));
        messageView.setTextColor(Color.BLACK);
        messageView.setVisibility(GONE);

        addView(messageView);

        setWillNotDraw(false);

        paint.setStyle(Paint.Style.FILL);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);

        TypedValue typed_value = new TypedValue();
        int[] textSizeAttr = new int[] { android.R.attr.colorAccent };
        TypedArray array = getContext().obtainStyledAttributes(typed_value.data, textSizeAttr);
        accentColor = array.getColor(0, 0);
        array.recycle();

        overlayDrawable = getResources().getDrawable(R.drawable.wallpaper_limits_preview_overlay);
        overlayColorFilter = new LightingColorFilter(0xFFFF0000, 0);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Maps the stored fractions onto the inner width and rounds to the nearest pixel. With width
     * 440 and padding 20, the inner width is 400, so positionLeft 0.25 gives startX = 20 + 100 =
     * 120. Any drag offset still pending is discarded.
     */
    private void updateRange(int width, int height)
    {
        startX = padding + (int)((width - padding * 2) * positionLeft + 0.5f);
        startDelta = 0;
        endX = padding + (int)((width - padding * 2) * positionRight + 0.5f);
        endDelta = 0;

        invalidate();
    }

    public boolean isPortrait()
    {
        return portrait;
    }

    public float getPositionLeft()
    {
        return positionLeft;
    }

    public float getPositionRight()
    {
        return positionRight;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        canvas.save();

        int width = getWidth();
        int height = getHeight();

        // Pixels per wallpaper unit, chosen so that previewRect's width fills the inner frame
        // exactly.
        float scale = (float)(width - padding * 2) / previewRect.width();

        int weripx = (int)(previewRect.left * scale);
        int wertipx = (int)(previewRect.top * scale);
        int wbrrpx = (int)((wallpaperDrawable.getIntrinsicWidth() - previewRect.right) * scale);
        int wbrbpx = (int)((wallpaperDrawable.getIntrinsicHeight() - previewRect.bottom) * scale);
        int wallpaperHeight = (int)(scale * wallpaperDrawable.getIntrinsicHeight());

        // The drawable's bounds reach past the frame on each side by the scaled parts of the
        // wallpaper that lie outside previewRect, so only the previewRect area lands inside the
        // frame.
        wallpaperDrawable.setBounds(padding - weripx, padding - wertipx, width - padding + wbrrpx, height - padding + wbrbpx);

        canvas.save();
        canvas.clipRect(padding, padding, width - padding, height - padding);
        wallpaperDrawable.draw(canvas);
        canvas.restore();

        // Darkens the whole inner frame so that the lighter range overlay stands out.
        paint.setColor(Color.argb(0x4F, 0x00, 0x00, 0x00));
        canvas.drawRect(padding, padding, width - padding, height - padding, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(((LauncherApplication)getContext().getApplicationContext()).getLauncherData().getAccentColor().resolveColor((LauncherApplication)getContext().getApplicationContext()));
        // Moving each edge out by half the stroke width makes the border line sit just outside the
        // wallpaper area.
        canvas.drawRect(padding - strokeWidth / 2, padding - strokeWidth / 2, width - padding + strokeWidth / 2, height - padding + strokeWidth / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        // The screen width in the chosen orientation: the shorter side in portrait, the longer one
        // in landscape.
        int screenWidth = portrait ? Math.min(displayHelper.getScreenWidth(), displayHelper.getScreenHeight()) : Math.max(displayHelper.getScreenWidth(), displayHelper.getScreenHeight());
        // How many preview pixels one screen covers, capped at the inner width. With an inner
        // width of 400, a screen of 1080 and a wallpaper 2160 wide, this gives 200.
        int wallpaperWidth = Math.min(width - padding * 2, screenWidth * (width - padding * 2) / wallpaperDrawable.getIntrinsicWidth());
        int left = startX + startDelta;
        int right = endX + endDelta;

        // If the handles are closer together than one screen, the overlay is widened to exactly
        // one screen, centred on the handles' midpoint, kept inside the frame and tinted. With
        // left 150, right 200 and width 200 this gives l = 150 - 75 = 75 and r = 275.
        if (Math.abs(left - right) <= wallpaperWidth)
        {
            int l = (int)Math.max(Math.min(left - Math.abs(Math.abs(left - right) - wallpaperWidth) / 2, width - padding - wallpaperWidth), padding);
            int r = l + wallpaperWidth;

            overlayDrawable.setBounds(l, padding, r, height - padding);
            overlayDrawable.setColorFilter(overlayColorFilter);

            // The stored fractions are rewritten from what was drawn, so after a drag the getters
            // return the values of the last draw.
            positionLeft = (float)(l - padding) / (width - padding * 2);
            positionRight = (float)(r - padding) / (width - padding * 2);
        }
        else
        {
            // The handles are at least a screen apart, so the overlay spans exactly from one to
            // the other and is not tinted.
            overlayDrawable.setBounds(left, padding, right, height - padding);
            overlayDrawable.setColorFilter(null);

            positionLeft = (float)(left - padding) / (width - padding * 2);
            positionRight = (float)(right - padding) / (width - padding * 2);
        }

        overlayDrawable.draw(canvas);

        // The arrow shapes are built around the origin and reach up into negative y by the
        // padding, so after translation they fill the padding band. The inner shape is 2 px
        // smaller and is drawn in the accent color over a white outer shape.
        topArrowPath.reset();
        topArrowPath.moveTo(0, -2);
        topArrowPath.lineTo(-padding / 2 + 2, -padding / 3);
        topArrowPath.lineTo(-padding / 2 + 2, -padding + 2);
        topArrowPath.lineTo(padding / 2 - 2, -padding + 2);
        topArrowPath.lineTo(padding / 2 - 2, -padding / 3);
        topArrowPath.close();

        bottomArrowPath.reset();
        bottomArrowPath.moveTo(-1, 0);
        bottomArrowPath.lineTo(-padding / 2, -padding / 3);
        bottomArrowPath.lineTo(-padding / 2, -padding);
        bottomArrowPath.lineTo(padding / 2, -padding);
        bottomArrowPath.lineTo(padding / 2, -padding / 3);
        bottomArrowPath.lineTo(1, 0);
        bottomArrowPath.close();

        // The left handle sits in the top padding band at x = left and points down at the frame.
        canvas.translate(left, padding);
        paint.setColor(Color.WHITE);
        paint.setXfermode(xfermode);
        canvas.drawPath(bottomArrowPath, paint);
        paint.setColor(accentColor);
        paint.setXfermode(null);
        canvas.drawPath(topArrowPath, paint);
        canvas.translate(-left, -padding);

        // The right handle is drawn at x = right in the bottom padding band. The vertical flip
        // makes the same paths point up. The save before the draw and the restore after it undo
        // this transform.
        canvas.translate(right, height - padding);
        canvas.scale(1, -1);
        paint.setColor(Color.WHITE);
        paint.setXfermode(xfermode);
        canvas.drawPath(bottomArrowPath, paint);
        paint.setColor(accentColor);
        paint.setXfermode(null);
        canvas.drawPath(topArrowPath, paint);

        canvas.restore();

        super.onDraw(canvas);
    }

    /**
     * Height follows previewRect's aspect ratio across the inner width, plus padding. If that is
     * taller than 200dp, the height is capped and the width shrunk to keep the ratio. For a width
     * of 440, padding of 20 and a 2:1 rect: 400/2 + 40 = 240.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int)((width - padding * 2) * previewRect.height() / previewRect.width()) + padding * 2;
        if (height > displayHelper.dpToPx(200.0f))
        {
            height = displayHelper.dpToPx(200.0f);
            width = (int)((height - padding * 2) * previewRect.width() / previewRect.height()) + padding * 2;
        }

        // FrameLayout's own measuring is not called, so the message view is measured here to fill
        // the whole view.
        messageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the pixel handles from the stored fractions. Fractions set before layout,
        // when the width was still 0, get their real pixels here.
        updateRange(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
            return false;

        // Touch points are rounded to the nearest pixel. A handle can be grabbed within a third of
        // the view's height of its x, in the top third for the left handle or the bottom third for
        // the right one.
        int x = (int)(event.getX() + 0.5f);
        int y = (int)(event.getY() + 0.5f);
        int width = getWidth();
        int height = getHeight();
        int tolerance = height / 3;

        switch (event.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            // Clears any earlier block, so the parent can take the gesture until a drag begins.
            getParent().requestDisallowInterceptTouchEvent(false);

            dragMode = 0;
            downX = x;
            break;

        case MotionEvent.ACTION_MOVE:
            // Past the touch slop, the listener is told, the parent is kept from stealing the
            // gesture, and a handle is chosen by where the finger is. downX is reset, so the
            // handle moves only by the distance after pickup.
            if (dragMode == 0 && Math.abs(x - downX) >= touchSlop)
            {
                if (listener != null)
                    listener.onDragStart();

                getParent().requestDisallowInterceptTouchEvent(true); // dragging

                if (startX - tolerance < x && x < startX + tolerance && y < tolerance)
                {
                    dragMode = 1;
                    downX = x;
                    startDelta = 0;
                }
                else if (endX - tolerance < x && x < endX + tolerance && y > height - tolerance)
                {
                    dragMode = 2;
                    downX = x;
                    endDelta = 0;
                }
            }

            // Bounds are kept by moving the base startX instead of limiting the offset, so startX
            // + startDelta stays within [padding, width - padding]. With padding 20, startX 60 and
            // a delta of -50, startX becomes 70 and the handle sits at 20. Passing the right
            // handle pushes endX along.
            if (dragMode == 1)
            {
                startDelta = x - downX;
                if (startX + startDelta < padding)
                    startX = padding - startDelta;
                if (startX + startDelta > width - padding)
                    startX = width - padding - startDelta;
                if (endX < startX + startDelta)
                    endX = startX + startDelta;

                invalidate();
            }
            else if (dragMode == 2)
            {
                endDelta = x - downX;

                if (endX + endDelta > width - padding)
                    endX = width - padding - endDelta;
                if (endX + endDelta < padding)
                    endX = padding - endDelta;
                if (startX > endX + endDelta)
                    startX = endX + endDelta;

                invalidate();
            }
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            getParent().requestDisallowInterceptTouchEvent(false);

            // onDragEnd fires only if a handle was actually grabbed.
            if (dragMode != 0 && listener != null)
                listener.onDragEnd();

            dragMode = 0;
            // Adds the pending offsets into the base positions, so the next drag starts from where
            // this one left off.
            startX += startDelta;
            endX += endDelta;
            startDelta = 0;
            endDelta = 0;
            break;
        }

        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming here.
        return true;
    }

    public void setOnRangeChangedListener(OnRangeDragListener listener)
    {
        this.listener = listener;
    }

    /**
     * Chooses what the preview shows and the wallpaper area mapped onto the frame, then asks for a
     * new measure and draw, since the view's size depends on previewRect.
     */
    @SuppressWarnings("deprecation")
    public void setPortraitSelected(boolean portrait)
    {
        this.portrait = portrait;

        WallpaperManager manager = WallpaperManager.getInstance(activity);

        final int size = Math.max(displayHelper.getScreenWidth(), displayHelper.getScreenHeight());
        // A non-null WallpaperInfo means a live wallpaper is set. Its image cannot be drawn here,
        // so a checker pattern stands in, sized at twice the longer screen side, with a rect of
        // size by size/3.
        if (manager.getWallpaperInfo() != null)
        {
            messageView.setVisibility(VISIBLE);
            this.wallpaperDrawable = new InsetDrawable(activity.getResources().getDrawable(R.drawable.tiled_checker), 0, 0, 0, 0)
            {
                @Override
                public int getIntrinsicWidth()
                {
                    return size * 2;
                }

                @Override
                public int getIntrinsicHeight()
                {
                    return size * 2;
                }
            };

            previewRect.set(0, 0, size, size / 3);
        }
        else
        {
            messageView.setVisibility(GONE);
            // Uses the static wallpaper image for the preview and tells the manager to forget its
            // loaded copy of it.
            wallpaperDrawable = manager.getDrawable();
            manager.forgetLoadedWallpaper(); // drop the manager's cached copy of the wallpaper

            int containerWidth = portrait ? Math.min(displayHelper.getScreenWidth(), displayHelper.getScreenHeight()) : Math.max(displayHelper.getScreenWidth(), displayHelper.getScreenHeight());
            int containerHeight = portrait ? Math.max(displayHelper.getScreenWidth(), displayHelper.getScreenHeight()) : Math.min(displayHelper.getScreenWidth(), displayHelper.getScreenHeight());

            // The 0.0f call gives the left and top edges and the 1.0f call gives the right and
            // bottom edges; the combined rect is the area that onDraw scales onto the inner frame.
            ScreenHelper.fitToScreen(app, containerWidth, containerHeight, 0.0f, previewRect);
            float weripx = previewRect.left;
            float wertipx = previewRect.top;
            ScreenHelper.fitToScreen(app, containerWidth, containerHeight, 1.0f, previewRect);
            previewRect.left = weripx;
            previewRect.top = wertipx;
        }

        // forceLayout together with requestLayout makes onMeasure run again with the new
        // previewRect.
        forceLayout();
        requestLayout();
        invalidate();
    }

    /**
     * Takes a fraction of the inner width and moves the committed left handle to match it; the
     * overlay is redrawn at once.
     */
    public void setPositionLeft(float positionLeft)
    {
        this.positionLeft = positionLeft;
        updateRange(getWidth(), getHeight());
    }

    public void setPositionRight(float positionRight)
    {
        this.positionRight = positionRight;
        updateRange(getWidth(), getHeight());
    }

    /**
     * Notified when a drag of the range begins and ends. onDragStart fires once the finger passes
     * the touch slop, and onDragEnd only if a handle was grabbed.
     */
    public interface OnRangeDragListener
    {
        void onDragStart();

        void onDragEnd();
    }
}
