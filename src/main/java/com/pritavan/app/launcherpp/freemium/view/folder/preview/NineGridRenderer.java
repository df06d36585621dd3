/*
 * Lays out up to nine item bitmaps in rows of at most three, centred in the cell, and hands four
 * or fewer to the shared four-cell renderer. Five or six items form two rows and seven to nine
 * form three. The first row takes the remainder, and offset marks the first bitmap of the full
 * rows beneath it. The bounds and paint fields are reused for every tile.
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

public class NineGridRenderer extends PreviewRenderer {

/* Properties */

	protected Rect bounds = new Rect();
	protected Paint paint = new Paint();

/* Public */

	NineGridRenderer() {
		// Tiles are scaled down from bitmaps rendered at the cell size less 10dp, so filtering
		// smooths the downscale.
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}
	
	@Override
	public void draw(LauncherActivity activity, Canvas canvas, SpanGrid spanGrid, WidgetGridItem gridItem, int cellSize) {

		LauncherApplication application = (LauncherApplication) activity.getApplicationContext();
		
		com.pritavan.app.launcherpp.freemium.grid.GridItem[] gridItems = ((GridItem) gridItem.getInfo()).getPosition().getItems();
		
		// This call also fixes how many items qualify, capped at nine, which selects the layout
		// below.
		Bitmap[] bitmaps = createItemBitmaps(activity, gridItems, 9, (cellSize - application.getSettings().dpToPx(5.0F) * 2));
		
		if (bitmaps.length == 0) return;

		// The four-cell renderer builds its own bitmaps from the same items, so here the array
		// only decides the branch.
		if (bitmaps.length <= 4) {
			
			// Few items are drawn as the four-cell grid.
			PreviewRenderer.ofStyle(1).draw(activity, canvas, spanGrid, gridItem, cellSize);
			
		}
		else {
		
			int padX = cellSize / 40;
			// Three tiles and four gaps span the cell: cellSize 120 gives padX 3 and itemSize 36,
			// so the columns run 3-39, 42-78 and 81-117.
			int itemSize = (cellSize - padX * 4) / 3;
			
			// In the two-row case the top row ends padX/2 above the centre line and the bottom row
			// starts padX/2 below it, so with cellSize 120 the rows cover 23-59 and 61-97.
			if (bitmaps.length == 5 || bitmaps.length == 6) {
				
				// Two rows: a top row of two or three items and a bottom row of three.
				int offset = 0;
				
				switch (bitmaps.length) {

					case 5:
						
						// Five items put two tiles in the top row, padX apart around the vertical
						// centre line, as in the four-cell grid.
						bounds.set(cellSize / 2 - padX / 2 - itemSize, cellSize / 2 - padX / 2 - itemSize, cellSize / 2 - padX / 2, cellSize / 2 - padX / 2);
						canvas.drawBitmap(bitmaps[0], null, bounds, paint);
						
						bounds.set(cellSize / 2 + padX / 2, cellSize / 2 - padX / 2 - itemSize, cellSize / 2 + padX / 2 + itemSize, cellSize / 2 - padX / 2);
						canvas.drawBitmap(bitmaps[1], null, bounds, paint);

						offset = 2;
						
						break;
						
					case 6:
						
						// Six items fill the top row with the three standard columns.
						bounds.set(cellSize / 2 - itemSize / 2 - padX - itemSize, cellSize / 2 - padX / 2 - itemSize, cellSize / 2 - itemSize / 2 - padX, cellSize / 2 - padX / 2);
						canvas.drawBitmap(bitmaps[0], null, bounds, paint);
						
						bounds.set(cellSize / 2 - itemSize / 2, cellSize / 2 - padX / 2 - itemSize, cellSize / 2 + itemSize / 2, cellSize / 2 - padX / 2);
						canvas.drawBitmap(bitmaps[1], null, bounds, paint);

						bounds.set(cellSize / 2 + itemSize / 2 + padX, cellSize / 2 - padX / 2 - itemSize, cellSize / 2 + itemSize / 2 + padX + itemSize, cellSize / 2 - padX / 2);
						canvas.drawBitmap(bitmaps[2], null, bounds, paint);

						offset = 3;
						
						break;
						
				}
				
				// offset is the number of top-row tiles, so bitmaps[offset] to bitmaps[offset + 2]
				// are exactly the remaining three.
				bounds.set(cellSize / 2 - itemSize / 2 - padX - itemSize, cellSize / 2 + padX / 2, cellSize / 2 - itemSize / 2 - padX, cellSize / 2 + padX / 2 + itemSize);
				canvas.drawBitmap(bitmaps[offset], null, bounds, paint);
				
				bounds.set(cellSize / 2 - itemSize / 2, cellSize / 2 + padX / 2, cellSize / 2 + itemSize / 2, cellSize / 2 + padX / 2 + itemSize);
				canvas.drawBitmap(bitmaps[offset + 1], null, bounds, paint);

				bounds.set(cellSize / 2 + itemSize / 2 + padX, cellSize / 2 + padX / 2, cellSize / 2 + itemSize / 2 + padX + itemSize, cellSize / 2 + padX / 2 + itemSize);
				canvas.drawBitmap(bitmaps[offset + 2], null, bounds, paint);
				
			}
			else {
				
				// Three rows: a top row of one to three items and two full rows of three.
				int offset = 0;
				
				switch (bitmaps.length) {
	
					case 7:
						
						// In three rows the middle row is centred on the cell and the top row ends
						// padX above it, covering 3-39 with cellSize 120; seven items put one
						// centred tile there.
						bounds.set(cellSize / 2 - itemSize / 2, cellSize / 2 - itemSize / 2 - padX - itemSize, cellSize / 2 + itemSize / 2, cellSize / 2 - itemSize / 2 - padX);
						canvas.drawBitmap(bitmaps[0], null, bounds, paint);

						offset = 1;
						
						break;
						
					case 8:
						
						// Eight items put two tiles in the top row, padX apart around the vertical
						// centre line.
						bounds.set(cellSize / 2 - padX / 2 - itemSize, cellSize / 2 - itemSize / 2 - padX - itemSize, cellSize / 2 - padX / 2, cellSize / 2 - itemSize / 2 - padX);
						canvas.drawBitmap(bitmaps[0], null, bounds, paint);
			
						bounds.set(cellSize / 2 + padX / 2, cellSize / 2 - itemSize / 2 - padX - itemSize, cellSize / 2 + padX / 2 + itemSize, cellSize / 2 - itemSize / 2 - padX);
						canvas.drawBitmap(bitmaps[1], null, bounds, paint);
			
						offset = 2;
						
						break;
						
					case 9:
						
						bounds.set(cellSize / 2 - itemSize / 2 - padX - itemSize, cellSize / 2 - itemSize / 2 - padX - itemSize, cellSize / 2 - itemSize / 2 - padX, cellSize / 2 - itemSize / 2 - padX);
						canvas.drawBitmap(bitmaps[0], null, bounds, paint);
			
						bounds.set(cellSize / 2 - itemSize / 2, cellSize / 2 - itemSize / 2 - padX - itemSize, cellSize / 2 + itemSize / 2, cellSize / 2 - itemSize / 2 - padX);
						canvas.drawBitmap(bitmaps[1], null, bounds, paint);
			
						bounds.set(cellSize / 2 + itemSize / 2 + padX, cellSize / 2 - itemSize / 2 - padX - itemSize, cellSize / 2 + itemSize / 2 + padX + itemSize, cellSize / 2 - itemSize / 2 - padX);
						canvas.drawBitmap(bitmaps[2], null, bounds, paint);

						offset = 3;
						
						break;
						
				}
				
				// The six remaining bitmaps fill the middle row and the bottom row, which starts
				// padX below the middle row (81-117 with cellSize 120); the length cases above
				// keep offset + 5 as the last index.
				bounds.set(cellSize / 2 - itemSize / 2 - padX - itemSize, cellSize / 2 - itemSize / 2, cellSize / 2 - itemSize / 2 - padX, cellSize / 2 + itemSize / 2);
				canvas.drawBitmap(bitmaps[offset], null, bounds, paint);
	
				bounds.set(cellSize / 2 - itemSize / 2, cellSize / 2 - itemSize / 2, cellSize / 2 + itemSize / 2, cellSize / 2 + itemSize / 2);
				canvas.drawBitmap(bitmaps[offset + 1], null, bounds, paint);
	
				bounds.set(cellSize / 2 + itemSize / 2 + padX, cellSize / 2 - itemSize / 2, cellSize / 2 + itemSize / 2 + padX + itemSize, cellSize / 2 + itemSize / 2);
				canvas.drawBitmap(bitmaps[offset + 2], null, bounds, paint);
	
				bounds.set(cellSize / 2 - itemSize / 2 - padX - itemSize, cellSize / 2 + itemSize / 2 + padX, cellSize / 2 - itemSize / 2 - padX, cellSize / 2 + itemSize / 2 + padX + itemSize);
				canvas.drawBitmap(bitmaps[offset + 3], null, bounds, paint);
	
				bounds.set(cellSize / 2 - itemSize / 2, cellSize / 2 + itemSize / 2 + padX, cellSize / 2 + itemSize / 2, cellSize / 2 + itemSize / 2 + padX + itemSize);
				canvas.drawBitmap(bitmaps[offset + 4], null, bounds, paint);
	
				bounds.set(cellSize / 2 + itemSize / 2 + padX, cellSize / 2 + itemSize / 2 + padX, cellSize / 2 + itemSize / 2 + padX + itemSize, cellSize / 2 + itemSize / 2 + padX + itemSize);
				canvas.drawBitmap(bitmaps[offset + 5], null, bounds, paint);
				
			}
			
		}

	}

	@Override
	public void citrus() {}

}
