/*
 * Draws full-length grid lines along every column and row boundary of a SpanGrid, stretching one
 * tinted drawable into each line. Unlike the point markers it ignores the fade origin: every line
 * shares one opacity, taken from the settable alpha field times factor. The line half-width is
 * converted from 2 dp to pixels once, in the constructor.
 */
package com.pritavan.app.launcherpp.freemium.view.gridmarker;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;

public class LineGridMarker extends GridMarker {
    @Override
    public void citrus() {}
    
    private Drawable marker;
    private int lineHalfWidth;
    /**
     * Base opacity out of 255; setAlpha replaces it, taking effect on the next draw.
     */
    private int alpha = 155;
    
    
    public LineGridMarker(LauncherApplication app)
    {
        marker = app.getResources().getDrawable(R.drawable.gridmarker_line);
        marker.setFilterBitmap(true);
        lineHalfWidth = app.getSettings().dpToPx(2f);
    }
    
    
    @Override
    public int getType()
    {
        return 3;
    }
    
    
    @Override
    public void setColor(int color)
    {
        marker.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
    
    @Override
    public void draw(SpanGrid grid, Canvas c, float factor, float fadeOriginX, float fadeOriginY, int width, int height)
    {
        int rowsCount = grid.getRowCount();
        int colsCount = grid.getColumnCount();
        int rowHeight = height / rowsCount;
        int colWidth = width / colsCount;
        int x, y, r, t;
        // Computed once per draw, e.g. alpha 155 at factor 0.5 gives 77 for every line.
        int opacity = (int) (alpha * factor);
        
        // draw the vertical lines
        for (r = 0; r <= colsCount; r++)
        {
            x = (r * colWidth);
            
            marker.setBounds(x - lineHalfWidth, 0, x + lineHalfWidth, height);
            marker.setAlpha(opacity);
            marker.draw(c);
        }
        
        // draw the horizontal lines
        for (t = 0; t <= rowsCount; t++)
        {
            y = (t * rowHeight);
            
            marker.setBounds(0, y - lineHalfWidth, width, y + lineHalfWidth);
            marker.setAlpha(opacity);
            marker.draw(c);
        }
    } 
    
    
    public void setAlpha(int alpha)
    {
        this.alpha = alpha;
    }
}
