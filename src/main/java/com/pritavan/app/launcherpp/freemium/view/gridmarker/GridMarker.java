/*
 * Base type for grid overlays that draw markers over a SpanGrid, with a factory choosing the
 * concrete marker from a numeric type.
 */
package com.pritavan.app.launcherpp.freemium.view.gridmarker;

import android.graphics.Canvas;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;

public abstract class GridMarker {
    public void citrus() {}
    
    public abstract int getType();
    public abstract void setColor(int color);
    public abstract void draw(SpanGrid grid, Canvas c, float factor, float fadeOriginX, float fadeOriginY, int width, int height);
    
    
    /**
     * Types 1, 2 and 3 build the cross, diamond and line markers, whose getType returns the same
     * number; any other value returns null.
     */
    public static GridMarker create(LauncherApplication app, int markerType)
    {
        GridMarker marker = null;
        switch(markerType)
        {
            case 1:
                marker = new CrossGridMarker(app);
                break;
                
            case 2:
                marker = new DiamondGridMarker(app);
                break;
                
            case 3:
                marker = new LineGridMarker(app);
                break;
        }
        return marker;
    }
}
