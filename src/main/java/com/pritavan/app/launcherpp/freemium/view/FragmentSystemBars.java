/*
 * Paints colored strips over the parts of the screen covered by the DragLayer's padding, and can
 * also draw wallpaper into the side and bottom strips on another canvas. attach(true) must run
 * first: it reads the activity, application and drag layer from the view's context, and until then
 * dragLayer is null, so onDraw and drawBlurredInsets draw nothing. setSystemBarColors stores the
 * two colors and invalidates. onDraw then fills the top padding strip with the status bar color
 * and the left, right and bottom strips with the navigation bar color. drawBlurredInsets draws
 * into those same side and bottom strips, using the alpha from setNavigationBarBlurStrength.
 */
package com.pritavan.app.launcherpp.freemium.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pritavan.android.util.drawable.WallpaperDrawable;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;

public class FragmentSystemBars extends View {

    /**
     * One fill paint serves every strip, and its color is set just before each group of fills, so
     * the green set in the constructors is replaced whenever a strip is drawn.
     */
    Paint paint = new Paint();
    private Paint bitmapPaint;
    private int statusBarColor;
    private int navigationBarColor;
    /**
     * Used as blurPaint's alpha; at its default of 0 drawBlurredInsets draws no wallpaper.
     */
    private int navigationBarBlurStrength;
    private DragLayer dragLayer;
    private LauncherActivity activity;
    private LauncherApplication app;
    /**
     * Because this field is static, every instance shares one paint, and each constructor replaces
     * it.
     */
    private static Paint blurPaint;
    private PorterDuffXfermode xfermode;
    /**
     * Refilled for each strip in drawBlurredInsets; source and destination always get the same
     * rectangle in drag layer coordinates.
     */
    private RectF srcRect;
    private Rect dstRect;

    public FragmentSystemBars(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GREEN);
        blurPaint = new Paint();
        blurPaint.setFilterBitmap(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        srcRect = new RectF();
        dstRect = new Rect();
    }

    public FragmentSystemBars(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GREEN);
        blurPaint = new Paint();
        blurPaint.setFilterBitmap(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        srcRect = new RectF();
        dstRect = new Rect();
    }

    /**
     * Sets the status bar and navigation bar overlay colors
     *
     * @param statusBarColor the color to set the status bar overlay to
     * @param navigationBarColor the color to set the navigation bar overlay to
     */
    public void setSystemBarColors(int statusBarColor, int navigationBarColor) {
        this.statusBarColor = statusBarColor;
        this.navigationBarColor = navigationBarColor;
        invalidate();
    }

    /**
     * Draws wallpaper only when the view is visible, the navigation color is nonzero and the blur
     * strength is positive. The blur paint is passed only when the application has a wallpaper
     * blur; otherwise null is passed. Example: a 1080x1920 drag layer with bottom padding 126 gets
     * one strip from y 1794 to 1920 across the full width.
     */
    public void drawBlurredInsets(Canvas canvas) {
        if (dragLayer != null && getVisibility() == VISIBLE) {
            int width = dragLayer.getWidth();
            int height = dragLayer.getHeight();
            int left = dragLayer.getPaddingLeft();
            int top = dragLayer.getPaddingTop();
            int right = dragLayer.getPaddingRight();
            int bottom = dragLayer.getPaddingBottom();
            // Here the navigation color is not drawn; it only switches the wallpaper strips on or
            // off.
            if (navigationBarColor != 0) {
                paint.setColor(navigationBarColor);
                if (left > 0 && navigationBarBlurStrength > 0) {
                    srcRect.set(0, 0, left, height);
                    dstRect.set(0, 0, left, height);
                    blurPaint.setAlpha(navigationBarBlurStrength);
                    WallpaperDrawable.drawWallpaper(activity, srcRect, dstRect, canvas,
                            app.getWallpaperBlur() != null ? blurPaint : null);
                }
                if (right > 0 && navigationBarBlurStrength > 0) {
                    srcRect.set(width - right, 0, width, height);
                    dstRect.set(width - right, 0, width, height);
                    blurPaint.setAlpha(navigationBarBlurStrength);
                    WallpaperDrawable.drawWallpaper(activity, srcRect, dstRect, canvas,
                            app.getWallpaperBlur() != null ? blurPaint : null);
                }
                if (bottom > 0 && navigationBarBlurStrength > 0) {
                    srcRect.set(0, height - bottom, width, height);
                    dstRect.set(0, height - bottom, width, height);
                    blurPaint.setAlpha(navigationBarBlurStrength);
                    WallpaperDrawable.drawWallpaper(activity, srcRect, dstRect, canvas,
                            app.getWallpaperBlur() != null ? blurPaint : null);
                }
            }
        }
    }

    /**
     * With initial true the context must be a LauncherActivity, or the cast throws; the view is
     * also disabled. Every call replaces bitmapPaint, whether or not initial is true.
     */
    public void attach(boolean initial) {
        if (initial) {
            activity = ((LauncherActivity) getContext());
            app = (LauncherApplication) activity.getApplicationContext();
            dragLayer = activity.getDragLayer();
            setEnabled(false);
        }

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

    }

    public void citrus() { }

    /**
     * Gets the statusbar overlay color.
     *
     * @return the current color of the statusbar color overlay
     */
    public int getStatusbarAreaColor() {
        return statusBarColor;
    }

    public int getNavigationbarAreaColor() {
        return navigationBarColor;
    }


    /**
     * The top strip runs only between the left and right padding, so it does not overlap the
     * full-height side strips. The bottom strip spans the whole width and overlaps the side strips
     * at the corners. Example: width 1080, left 0, right 0, top 63 gives the rectangle (0, 0,
     * 1080, 63).
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (dragLayer != null) {
            int width = dragLayer.getWidth();
            int height = dragLayer.getHeight();
            int left = dragLayer.getPaddingLeft();
            int top = dragLayer.getPaddingTop();
            int right = dragLayer.getPaddingRight();
            int bottom = dragLayer.getPaddingBottom();

            if (statusBarColor != 0 && top > 0) {
                paint.setColor(statusBarColor);
                canvas.drawRect(left, 0, width - right, top, paint);
            }
            if (navigationBarColor != 0) {
                paint.setColor(navigationBarColor);
                if (left > 0) {
                    canvas.drawRect(0, 0, left, height, paint);
                }
                if (right > 0) {
                    canvas.drawRect(width - right, 0, width, height, paint);
                }
                if (bottom > 0) {
                    canvas.drawRect(0, height - bottom, width, height, paint);
                }
            }
        }
    }

    /**
     * The value becomes a paint alpha, so only 0 to 255 are meaningful, and 0 turns the wallpaper
     * strips off.
     */
    public void setNavigationBarBlurStrength(int alpha) {
        navigationBarBlurStrength = alpha;
    }
}
