/*
 * Draws a small diamond drawable at each intersection of a grid's row and column lines, fading
 * markers by distance from a fade origin down to a lower floor than the cross marker. The
 * constructor converts the 5 dp half-size and the 50 to 200 dp fade band to pixels once;
 * setColor's multiply tint stays on the shared drawable across draws.
 */
package com.pritavan.app.launcherpp.freemium.view.gridmarker;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;

public class DiamondGridMarker extends GridMarker {
    @Override
    public void citrus() {}
    
    private Drawable marker;
    private int markerHalfSize;
    
    private float fadeStart;
    private float fadeEnd;
    
    
    public DiamondGridMarker(LauncherApplication app)
    {
        marker = app.getResources().getDrawable(R.drawable.gridmarker_diamond);
        marker.setFilterBitmap(true);
        markerHalfSize = app.getSettings().dpToPx(5f);
        
        fadeStart = app.getSettings().dpToPx(50f);
        fadeEnd = app.getSettings().dpToPx(200f);
    }
    
    
    @Override
    public int getType()
    {
        return 2;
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
        // Remainders are dropped, so on width 1000 with 3 columns the rightmost line sits at 999;
        // zero rows or columns throw ArithmeticException.
        int rowHeight = height / rowsCount;
        int colWidth = width / colsCount;
        int x, y;
        int opacity;
        
        // draw the diamonds
        for (int r = 0; r <= colsCount; r++)
        {
            for (int t = 0; t <= rowsCount; t++)
            {
                x = (r * colWidth);
                y = (t * rowHeight);
                
                marker.setBounds(x - markerHalfSize,  y - markerHalfSize, x + markerHalfSize,  y + markerHalfSize);
                
                // The ramp is clamped to [0.2, 1]: at one pixel per dp, a distance within 50 gives
                // 155 × factor, while any distance past 200 gives 31 at factor 1.
                opacity = (int) (155f * factor * Math.max(0.2f, Math.min(1f, 1f - ((float) Math.sqrt((fadeOriginX-x)*(fadeOriginX-x) + (fadeOriginY-y)*(fadeOriginY-y)) - fadeStart) / (fadeEnd-fadeStart))));
                marker.setAlpha(opacity);
                marker.draw(c);
            }
        }
    } 
}
