/*
 * Background drawable that, when enabled, fills its bounds with the host view's background color,
 * either replacing the pixels or after erasing them by an overlay alpha. It then draws the
 * matching crop of the application's blurred wallpaper bitmap, and finally lets the parent class
 * paint its overlay color. drawWallpaper maps a screen rectangle into blur-bitmap pixels using the
 * desktop fragment's wallpaper bounds and scale plus the blur scale. The host view's background is
 * cast on every draw, so it must be null or a ColorDrawable.
 */
package com.pritavan.android.util.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;

public class WallpaperDrawable extends ColorOverlayDrawable
{
    private static final Paint clearPaint = new Paint();
    private static final Paint bitmapPaint = new Paint();
    private static Rect bitmapRect = new Rect();
    
    private LauncherApplication app;
    private LauncherActivity activity;
    
    private boolean reverse;
    
    private final PorterDuffXfermode srcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    private final PorterDuffXfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private final PorterDuffXfermode srcOverMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
    private Paint paint2 = new Paint();
    
    private boolean enabled = true;
    private int mode2 = 0; // 0: fill with background color, 1: cut out by overlay alpha, then fill
    private int overlayAlpha = 255;
    
    private View hostView;
    
    private int imageAlpha = 255;
    
    private RectF tempRect = new RectF();
    
    static
    {
        bitmapPaint.setFilterBitmap(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }
    
    {
        paint2 = new Paint();
        paint2.setFilterBitmap(true);
    }
    
    public WallpaperDrawable(LauncherActivity activity, int bgColor, View hostView)
    {
        super(bgColor);
        this.activity = activity;
        app = (LauncherApplication) this.activity.getApplicationContext();
        this.hostView = hostView;
    }
    
    public static void drawWallpaper(LauncherActivity activity, RectF rect, Rect bounds, Canvas canvas, Paint paint)
    {
        LauncherApplication app = (LauncherApplication) activity.getApplicationContext();
        final Bitmap bitmap = app.getWallpaperBlur();
        // Without a blur bitmap, the bounds are filled with the given paint, or left untouched
        // when paint is null.
        if (bitmap == null)
        {
            if (paint != null)
                canvas.drawRect(bounds, paint);
            return;
        }
        final RectF wb = activity.getDesktopFragment().getWallpaperBounds();
        final float ws = activity.getDesktopFragment().getWallpaperScale();
        // rect is changed in place. It is shifted by the wallpaper offset at scale ws, multiplied
        // by blurScale / ws into blur pixels, and then shifted by a third of the bitmap's width
        // and height.
        rect.offset(wb.left * ws, wb.top * ws);
        
        final float blurScale = app.getWallpaperBlurScale();
        final float scale = blurScale / ws;
        rect.left *= scale;
        rect.top *= scale;
        rect.right *= scale;
        rect.bottom *= scale;
        rect.offset(bitmap.getWidth() / 3, bitmap.getHeight() / 3);
        canvas.save();
        canvas.clipRect(bounds);
        // Source coordinates are rounded to whole pixels, and each destination edge moves by the
        // rounding difference divided by scale, so the sub-pixel position is kept. For example,
        // with scale 0.25 and rect.left 10.3, bitmapRect.left is 10 and b.left moves by (10 - 10.3
        // - 1) / 0.25 = -5.2.
        bitmapRect = new Rect((int) (rect.left + 0.5f), (int) (rect.top + 0.5f), (int) (rect.right + 0.5f),
                (int) (rect.bottom + 0.5f));
        final RectF b = new RectF(bounds);
        b.left += (bitmapRect.left - rect.left - 1) / scale;
        b.top += (bitmapRect.top - rect.top - 1) / scale;
        b.right += (bitmapRect.right - rect.right + 1) / scale;
        b.bottom += (bitmapRect.bottom - rect.bottom + 1) / scale;
        // Widens the source by one pixel per side to match the extra 1 / scale added to each
        // destination edge above; clipRect keeps this overdraw inside bounds.
        bitmapRect.left--;
        bitmapRect.top--;
        bitmapRect.right++;
        bitmapRect.bottom++;
        canvas.scale(1, 1);
        canvas.drawBitmap(bitmap, bitmapRect, b, paint);
        canvas.restore();
    }
    
    public void setMode2(int mode)
    {
        mode2 = mode;
    }
    
    public void setEnabled(boolean on)
    {
        enabled = on;
        invalidateSelf();
    }
    
    public void setOverlayAlpha2(int alpha)
    {
        overlayAlpha = alpha;
        invalidateSelf();
    }
    
    public void setReverse(boolean reverse)
    {
        this.reverse = reverse;
    }
    
    public void setImageAlpha(int alpha)
    {
        imageAlpha = alpha;
        invalidateSelf();
    }
    
    @Override
    public void draw(Canvas canvas)
    {
        final ColorDrawable cd = (ColorDrawable) hostView.getBackground();
        if (enabled)
        {
            switch (mode2)
            {
                case 0:
                    paint2.setXfermode(srcMode);
                    paint2.setColor(cd != null ? cd.getColor() : 0);
                    canvas.drawRect(getBounds(), paint2);
                    break;
                case 1:
                    paint2.setXfermode(dstOutMode);
                    // Keeping only the top byte leaves black at overlayAlpha (128 gives
                    // 0x80000000). DST_OUT uses just that alpha to erase, and the background color
                    // is then laid over with SRC_OVER.
                    paint2.setColor((0xff000000 | (cd != null ? cd.getColor() : 0)) & (overlayAlpha << 24));
                    canvas.drawRect(getBounds(), paint2);
                    paint2.setXfermode(srcOverMode);
                    paint2.setColor(cd != null ? cd.getColor() : 0);
                    canvas.drawRect(getBounds(), paint2);
                    break;
            }
        }
        
        if (imageAlpha > 0)
        {
            final View view = (View) getCallback();
            activity.getOnScreenBounds(view, true, reverse, true, tempRect);
            bitmapPaint.setAlpha(imageAlpha);
            paint2.setXfermode(srcOverMode);
            paint2.setColor(cd != null ? cd.getColor() : 0);
            // When there is no blur bitmap, paint2 serves as the fallback and fills the bounds
            // with the background color.
            drawWallpaper(activity, tempRect, getBounds(), canvas, app.getWallpaperBlur() != null ? bitmapPaint : paint2);
        }
        
        // Drawn last, so the parent's overlay color sits above the wallpaper.
        super.draw(canvas);
    }
    
    @Override
    public void citrus()
    {
    }
}
