/*
 * Draws the folder frame's background: a shadow nine-patch and a card nine-patch, each tinted with
 * MULTIPLY using colors from the constructor or setColors. When the application has a wallpaper
 * blur, the wallpaper is painted beneath them inside the card's padded area. Before any of that,
 * the folder fragment's getFolderInOut object, when present, draws onto the same canvas with a SRC
 * paint. The drawable must be the background of a View, because draw casts its callback to View.
 */
package com.pritavan.app.launcherpp.freemium.view.folder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import com.pritavan.android.util.drawable.WallpaperDrawable;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;

public class FolderBackgroundDrawable extends Drawable {
    private NinePatchDrawable shadowDrawable;
    private NinePatchDrawable cardDrawable;
    private Rect padding = new Rect();
    private int cardColor, shadowColor;
    private LauncherActivity activity;
    private LauncherApplication application;
    private FragmentFolder folder;
    private Paint clearPaint, shadowPaint;
    private RectF cardRect = new RectF();
    private Rect insetBounds = new Rect();

    /**
     * The context must be a LauncherActivity because it is cast. The folder fragment is fetched
     * once here, so it must already exist. Only the card's padding is read, and draw uses it to
     * inset both wallpaper rectangles.
     */
    public FolderBackgroundDrawable(Context context, int cardColor,
                                    int shadowColor) {
        activity = (LauncherActivity) context;
        application = (LauncherApplication) activity.getApplicationContext();
        folder = activity.getFolderFragment();
        clearPaint = new Paint();
        // This paint is handed to the folder animation in draw. SRC replaces destination pixels
        // instead of blending with them.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        shadowPaint = new Paint();
        shadowPaint.setFilterBitmap(true);
        // DST_OVER draws the wallpaper under what is already on the canvas, so it shows only where
        // the shadow and card left pixels transparent or translucent.
        shadowPaint.setXfermode(
                new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        shadowDrawable = (NinePatchDrawable) context.getResources().
                getDrawable(R.drawable.bkg_folder_shadow);
        cardDrawable = (NinePatchDrawable) context.getResources().
                getDrawable(R.drawable.bkg_folder_card);
        this.cardColor = cardColor;
        this.shadowColor = shadowColor;
        cardDrawable.getPadding(padding);
    }

    /**
     * Stores the colors only. They are applied as filters at the next draw, and nothing here
     * requests a redraw.
     */
    public void setColors(int cardColor, int shadowColor) {
        this.cardColor = cardColor;
        this.shadowColor = shadowColor;
    }

    public void citrus() {}

    @Override
    public void draw(Canvas canvas) {
        if (folder.getFolderInOut() != null) {
            folder.getFolderInOut().draw(activity, canvas, clearPaint);
        }
        View callback = (View) getCallback();
        // cardRect starts as the host view's bounds from getViewBoundsF and is shrunk by the card
        // padding. insetBounds gets the same inset applied to this drawable's own bounds, and both
        // rectangles go to drawWallpaper.
        activity.getViewBoundsF(callback, true, cardRect);
        // Padding is multiplied by the host's scale, so padding.left 16 at scaleX 0.5 insets by 8
        // pixels.
        cardRect.left += padding.left * callback.getScaleX();
        cardRect.top += padding.top * callback.getScaleY();
        cardRect.right -= padding.right * callback.getScaleX();
        cardRect.bottom -= padding.bottom * callback.getScaleY();
        insetBounds.set(getBounds());
        insetBounds.left += padding.left * callback.getScaleX();
        insetBounds.top += padding.top * callback.getScaleY();
        insetBounds.right -= padding.right * callback.getScaleX();
        insetBounds.bottom -= padding.bottom * callback.getScaleY();
        // Filters are reapplied on every draw, so a setColors call shows up at the next frame.
        shadowDrawable.setColorFilter(shadowColor, PorterDuff.Mode.MULTIPLY);
        cardDrawable.setColorFilter(cardColor, PorterDuff.Mode.MULTIPLY);
        Rect bounds = getBounds();
        shadowDrawable.setBounds(bounds);
        cardDrawable.setBounds(bounds);
        // The card is drawn over the shadow. The wallpaper, drawn last with DST_OVER, ends up
        // beneath both.
        shadowDrawable.draw(canvas);
        cardDrawable.draw(canvas);
        if (application.getWallpaperBlur() != null) {
            WallpaperDrawable.drawWallpaper(activity, cardRect,
                    insetBounds, canvas, shadowPaint);
        }
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha goes to both nine-patches but not to the wallpaper paint.
        shadowDrawable.setAlpha(alpha);
        cardDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public void setColorFilter(int i, PorterDuff.Mode mode) {
    }

    @Override
    public boolean getPadding(Rect rect) {
        // Reports the shadow's padding, while draw insets with the card's padding.
        return shadowDrawable.getPadding(rect);
    }

}
