/*
 * Lays out up to four item bitmaps centred in a square cell: one fills the padded area, two sit
 * side by side, three form one tile above two, and four form a two-by-two grid. getPadding sets
 * the inset and is overridden by CircleRenderer. The bounds and paint fields are reused for every
 * tile and every call.
 */
package com.pritavan.app.launcherpp.freemium.view.folder.preview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.data.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;

public class FourGridRenderer extends PreviewRenderer {

/* Properties */

	protected Rect bounds = new Rect();
	protected Paint paint = new Paint();

/* Public */

	FourGridRenderer() {
		// Item bitmaps are scaled into their bounds, so anti-aliasing and bitmap filtering smooth
		// the result.
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}
	
/* Protected */

	protected int getPadding(LauncherApplication application, WidgetGridItem spanGridItem) {
		return application.getSettings().dpToPx(5.0F);
	}
	
	@Override
	public void draw(LauncherActivity activity, Canvas canvas, SpanGrid spanGrid, WidgetGridItem gridItem, int cellSize) {

		LauncherApplication application = (LauncherApplication) activity.getApplicationContext();
		
		com.pritavan.app.launcherpp.freemium.grid.GridItem[] gridItems = ((GridItem) gridItem.getInfo()).getPosition().getItems();
		
		int padding = getPadding(application, gridItem);
		
		// Bitmaps are rendered at the padded inner width, and at most four qualifying items are
		// taken; if none qualify, nothing is drawn.
		Bitmap[] bitmaps = createItemBitmaps(activity, gridItems, 4, cellSize - padding * 2);
		
		if (bitmaps.length == 0) return;

		int padX = (cellSize - padding * 2) / 20;
		// Two tiles and three equal gaps span the inner width: cellSize 100 with 10 px padding
		// gives an inner 80, padX 4 and itemSize (80 - 12) / 2 = 34, so the columns run 14-48 and
		// 52-86, leaving 4 px at each side and between.
		int itemSize = bitmaps.length == 1 ? cellSize - padding * 2 : (cellSize - padding * 2 - padX * 3) / 2;
		
		switch (bitmaps.length) {

			case 1:
				// A single item fills the whole square from padding to cellSize - padding.
				bounds.set(padding, padding, padding + (cellSize - padding * 2), padding + (cellSize - padding * 2));
				canvas.drawBitmap(bitmaps[0], null, bounds, paint);
				break;
			
			case 2:
				
				// The two tiles flank the vertical centre line, padX apart, and are centred
				// vertically.
				bounds.set(cellSize / 2 - padX / 2 - itemSize, cellSize / 2 - itemSize / 2, cellSize / 2 - padX / 2, cellSize / 2 + itemSize / 2);
				canvas.drawBitmap(bitmaps[0], null, bounds, paint);
				
				bounds.set(cellSize / 2 + padX / 2, cellSize / 2 - itemSize / 2, cellSize / 2 + padX / 2 + itemSize, cellSize / 2 + itemSize / 2);
				canvas.drawBitmap(bitmaps[1], null, bounds, paint);

				break;
				
			case 3:
				
				// The first tile is centred horizontally above the centre line; the other two take
				// the bottom row of the four-item layout.
				bounds.set(cellSize / 2 - itemSize / 2, cellSize / 2 - padX / 2 - itemSize, cellSize / 2 + itemSize / 2, cellSize / 2 - padX / 2);
				canvas.drawBitmap(bitmaps[0], null, bounds, paint);
				
				bounds.set(cellSize / 2 - padX / 2 - itemSize, cellSize / 2 + padX / 2, cellSize / 2 - padX / 2, cellSize / 2 + padX / 2 + itemSize);
				canvas.drawBitmap(bitmaps[1], null, bounds, paint);
				
				bounds.set(cellSize / 2 + padX / 2, cellSize / 2 + padX / 2, cellSize / 2 + padX / 2 + itemSize, cellSize / 2 + padX / 2 + itemSize);
				canvas.drawBitmap(bitmaps[2], null, bounds, paint);

				break;

			case 4:
				
				bounds.set(cellSize / 2 - padX / 2 - itemSize, cellSize / 2 - padX / 2 - itemSize, cellSize / 2 - padX / 2, cellSize / 2 - padX / 2);
				canvas.drawBitmap(bitmaps[0], null, bounds, paint);
				
				bounds.set(cellSize / 2 + padX / 2, cellSize / 2 - padX / 2 - itemSize, cellSize / 2 + padX / 2 + itemSize, cellSize / 2 - padX / 2);
				canvas.drawBitmap(bitmaps[1], null, bounds, paint);
				
				bounds.set(cellSize / 2 - padX / 2 - itemSize, cellSize / 2 + padX / 2, cellSize / 2 - padX / 2, cellSize / 2 + padX / 2 + itemSize);
				canvas.drawBitmap(bitmaps[2], null, bounds, paint);

				bounds.set(cellSize / 2 + padX / 2, cellSize / 2 + padX / 2, cellSize / 2 + padX / 2 + itemSize, cellSize / 2 + padX / 2 + itemSize);
				canvas.drawBitmap(bitmaps[3], null, bounds, paint);

				break;
			
		}

	}

	@Override
	public void citrus() {}

}
