/*
 * Draws a folder preview as a circle: the canvas is clipped to a disc, the disc is filled with the
 * first item's colour, the inherited four-cell layout draws the icons inside the clip, and the
 * disc is then outlined in the grid's label colour.
 */
package com.pritavan.app.launcherpp.freemium.view.folder.preview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;

public class CircleRenderer extends FourGridRenderer {

/* Properties */

	protected Path path = new Path();

/* Protected */

	@Override
	protected int getPadding(LauncherApplication application, WidgetGridItem spanGridItem) {
		// With more than one visible item the padding is negative (-5dp), so the inherited layout
		// spreads the icons over cellSize + 10dp and the circular clip trims their outer corners;
		// a single item keeps the normal 5dp inset.
		return ((GridItem) spanGridItem.getInfo()).getPosition().getVisibleItems().length > 1 ? -application.getSettings().dpToPx(5.0F) : super.getPadding(application, spanGridItem);
	}
	
	@Override
	public void draw(LauncherActivity activity, Canvas canvas, SpanGrid spanGrid, WidgetGridItem gridItem, int cellSize) {

		LauncherApplication application = (LauncherApplication) activity.getApplicationContext();
		ScreenMetrics screenMetrics = application.getSettings();
		
		GridItem item = (GridItem) gridItem.getInfo();

		int radius = screenMetrics.dpToPx(2.0F);
		int strokeWidth = screenMetrics.dpToPx(1.0F);

		// Each style has one shared instance, so the path must be cleared here, since addCircle
		// appends to it.
		path.reset();
		// The radius leaves a 2dp margin plus half the stroke, because a stroke is centred on its
		// path; e.g. cellSize 100 px with 2dp = 4 px and 1dp = 2 px gives 50 - 4 - 1 = 45, so the
		// outline reaches 46 px from the centre.
		path.addCircle(cellSize / 2, cellSize / 2, cellSize / 2 - radius - strokeWidth / 2, Path.Direction.CW);
		
		canvas.save();
		canvas.clipPath(path);
		
		canvas.drawColor(item.getFirst().resolveColor(application));
		
		super.draw(activity, canvas, spanGrid, gridItem, cellSize);

		// Restoring before the stroke keeps the outline out of the clip, so its outer half is not
		// cut off.
		canvas.restore();
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(spanGrid.getLabelColor().resolveColor(application));
		
		canvas.drawPath(path, paint);

	}

	@Override
	public void citrus() {}

}
