/*
 * Draws up to three item bitmaps as overlapping cards, each later one narrower and placed higher
 * than the one before, inside a 2dp inset on every side.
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

public class TripleRenderer extends PreviewRenderer {

/* Properties */

	protected Paint paint = new Paint();

/* Public */

	TripleRenderer() {
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

	@Override
	public void draw(LauncherActivity activity, Canvas canvas, SpanGrid spanGrid, WidgetGridItem gridItem, int cellSize) {
		
		LauncherApplication application = (LauncherApplication) activity.getApplicationContext();
		
		com.pritavan.app.launcherpp.freemium.grid.GridItem[] gridItems = ((GridItem) gridItem.getInfo()).getPosition().getItems();
		
		int offset = application.getSettings().dpToPx(2.0F);
		// cellSize is shrunk by the inset so the percentages below apply to the inner square, and
		// offset is added back to shift the rects into place.
		cellSize -= offset * 2;
		
		Bitmap[] bitmaps = createItemBitmaps(activity, gridItems, 3, cellSize);
		
		if (bitmaps.length == 0) return;

		// Each rect is a fixed percentage of the inner size: with cellSize 100 and offset 2 px the
		// inner size is 96, item 0 spans 11,21 to 88,98 and item 1 spans 17,13 to 82,78, both
		// square.
		int[] lefts = new int[] {
			(cellSize * 10 / 100) + offset,
			(cellSize * 16 / 100) + offset,
			(cellSize * 25 / 100) + offset
		};

		int[] tops = new int[] {
			(cellSize * 20 / 100) + offset,
			(cellSize * 12 / 100) + offset,
			(cellSize * 0 / 100) + offset + 7
		};

		int[] rights = new int[] {
			(cellSize * 90 / 100) + offset,
			(cellSize * 84 / 100) + offset,
			(cellSize * 75 / 100)
		};

		int[] bottoms = new int[] {
			(cellSize * 100 / 100) + offset,
			(cellSize * 80 / 100) + offset,
			(cellSize * 57 / 100) + offset
		};

		// Drawn back to front so the first item ends up on top.
		for (int i = bitmaps.length - 1; i >= 0; i--) {
			
			Rect rect = new Rect(lefts[i], tops[i], rights[i], bottoms[i]);
			canvas.drawBitmap(bitmaps[i], null, rect, paint);
			
		}
		
	}

	@Override
	public void citrus() {}

}
