/*
 * Computes wallpaper geometry for the launcher from the screen and wallpaper sizes. fitToScreen
 * reads the wallpaper size from the application and picks the scale at which the wallpaper covers
 * the screen. It then writes into outRegion the wallpaper-pixel rectangle that the screen shows at
 * a given horizontal offset. getScreenSize derives a virtual size from the display's real size,
 * widening it past the physical width; scaleRatio supplies that factor on large screens. Every
 * method is static and none keeps state.
 */
package com.pritavan.android.util.screen;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.WindowManager;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;

public class ScreenHelper {
    /**
     * Linear in the long-to-short side ratio, so in getScreenSize a taller large screen gets a
     * wider virtual width.
     */
    private static float scaleRatio(int screenRealHeight, int screenWidth) {
        return (float) screenRealHeight / screenWidth * 0.30769226f + 1.0076923f;
    }

    /**
     * Returns screen pixels per wallpaper pixel and fills outRegion in wallpaper coordinates.
     * Example: a 2000x800 wallpaper on a 1080x1600 screen takes the second branch: ratio 2, fit
     * area 1000x800, paddingX 500, availableWidth 1000 - 540 = 460. Offset 0.5 then gives left 730
     * and outRegion (730, 0, 1269, 799). The wallpaper dimensions must be nonzero in every branch
     * that divides by them.
     */
    public static float fitToScreen(LauncherApplication app, int screenWidth, int screenHeight, float offset, RectF outRegion) {
        final int originalWallpaperWidth = app.getWallpaperWidth();
        final int originalWallpaperHeight = app.getWallpaperHeight();
        float ratio;
        int fitWallpaperWidth;
        int fitWallpaperHeight;
        // Large enough in both directions: there is no scaling, and only a band of screen height
        // is used.
        if (originalWallpaperWidth >= screenWidth && originalWallpaperHeight >= screenHeight) {
            ratio = 1.0f;
            fitWallpaperWidth = originalWallpaperWidth;
            fitWallpaperHeight = screenHeight;
        } else if (originalWallpaperWidth >= screenWidth && originalWallpaperHeight < screenHeight) {
            ratio = (float) screenHeight / originalWallpaperHeight;
            fitWallpaperWidth = (int) ((float) originalWallpaperWidth * originalWallpaperHeight / screenHeight);
            fitWallpaperHeight = originalWallpaperHeight;
        } else if (originalWallpaperWidth < screenWidth && originalWallpaperHeight >= screenHeight) {
            ratio = (float) screenWidth / originalWallpaperWidth;
            fitWallpaperWidth = originalWallpaperWidth;
            fitWallpaperHeight = (int) ((float) screenHeight * originalWallpaperWidth / screenWidth);
        } else {
            float widthRatio = (float) screenWidth / originalWallpaperWidth;
            float heightRatio = (float) screenHeight / originalWallpaperHeight;
            if (widthRatio > heightRatio) {
                ratio = widthRatio;
                fitWallpaperWidth = originalWallpaperWidth;
                fitWallpaperHeight = (int) (screenHeight / ratio);
            } else {
                ratio = heightRatio;
                fitWallpaperWidth = (int) (screenWidth / ratio);
                fitWallpaperHeight = originalWallpaperHeight;
            }
        }
        // Centres the fit area inside the wallpaper; the clamp keeps the padding from going
        // negative.
        int paddingX = Math.max(0, (originalWallpaperWidth - fitWallpaperWidth) / 2);
        int paddingY = Math.max(0, (originalWallpaperHeight - fitWallpaperHeight) / 2);
        // Horizontal slack in wallpaper pixels after one screen width. Offset 0 stays at the left
        // edge and offset 1 reaches the right edge.
        float availableWidth = Math.max(0, fitWallpaperWidth - screenWidth / ratio);
        float extraWidth = availableWidth * offset;
        float left = paddingX + extraWidth;
        float top = paddingY;
        // The minus one makes right and bottom the last covered pixel rather than one past it.
        outRegion.set(left, top,
                left + Math.min(fitWallpaperWidth, screenWidth / ratio) - 1,
                top + Math.min(fitWallpaperHeight, screenHeight / ratio) - 1);
        return ratio;
    }

    /**
     * Height is the longer real side and width a wider scrolling width, so the result is the same
     * in either orientation.
     */
    public static Point getScreenSize(Resources res, WindowManager windowManager) {
        Point currentScreenSize = new Point(), biggestScreenSize = new Point();
        windowManager.getDefaultDisplay().getCurrentSizeRange(currentScreenSize, biggestScreenSize);

        Point realScreenSize = new Point();
        windowManager.getDefaultDisplay().getRealSize(realScreenSize);
        int largestSize = Math.max(realScreenSize.x, realScreenSize.y);
        int screenWidth;
        if (res.getConfiguration().smallestScreenWidthDp >= 720) {
            screenWidth = (int) (scaleRatio(largestSize, Math.min(realScreenSize.x, realScreenSize.y)) * largestSize);
        } else {
            // Example: a 1080x1920 display gives max(2160, 1920) = 2160, so the result is (2160,
            // 1920).
            screenWidth = Math.max(2 * Math.min(realScreenSize.x, realScreenSize.y), largestSize);
        }
        return new Point(screenWidth, largestSize);
    }
}
