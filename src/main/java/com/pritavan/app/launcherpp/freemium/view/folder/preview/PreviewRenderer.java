/*
 * Base class for folder preview renderers: ofStyle maps a style number to one of four shared
 * static instances, and each subclass's draw lays out the bitmaps returned by createItemBitmaps.
 * That method filters a folder's items through isEnabled and hasContent and converts each one with
 * createItemBitmap. Because each style has a single instance, every preview of that style shares
 * its fields, such as paint, bounds and path.
 */
package com.pritavan.app.launcherpp.freemium.view.folder.preview;

import android.appwidget.AppWidgetProviderInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.data.FolderItem;
import com.pritavan.app.launcherpp.freemium.data.WidgetItem;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.IntentItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.panel.Panel;

public abstract class PreviewRenderer {

/* Properties */

	private static PreviewRenderer tripleRenderer = new TripleRenderer();
	private static PreviewRenderer gridRenderer = new FourGridRenderer();
	private static PreviewRenderer nineGridRenderer = new NineGridRenderer();
	private static PreviewRenderer circleRenderer = new CircleRenderer();

/* Public */

	// Returns the shared renderer for a preview style, or null for an unknown style.
	public static PreviewRenderer ofStyle(int style) {
		
		PreviewRenderer renderer = null;
		
		switch (style) {

			case 0:
				renderer = tripleRenderer;
				break;
				
			case 1:
				renderer = gridRenderer;
				break;

			case 2:
				renderer = nineGridRenderer;
				break;
				
			case 3:
				renderer = circleRenderer;
				break;

		}
		
		return renderer;
		
	}

/* Protected */

	private boolean hasContent(GridItem gridItem) {
		
		// Only items of type 0 and 3 can be excluded, when their icon is null; type 2 and every
		// other type always count as having content.
		boolean has = true;
		
		if (gridItem.getInfo().getType() == 0) {
			if (((IconLabelItem) gridItem).getLabel().getIcon() == null) has = false;
		}
		else if (gridItem.getInfo().getType() == 2) {
			// Widgets always get a preview, falling back to an icon.
		}
		else if (gridItem.getInfo().getType() == 3) {
			if (((IntentItem) gridItem).getHandler().getIcon() == null) has = false;
		}
		
		return has;
		
	}

	protected Bitmap createItemBitmap(LauncherActivity activity, GridItem gridItem, int cellSize) {
		
		Bitmap bitmap = null;
		
		if (gridItem.getInfo().getType() == 0) {
			
			// Icons are returned at their own size, not cellSize; the layouts scale them into
			// their bounds.
			bitmap = ((IconLabelItem) gridItem).getLabel().getIcon();
			
		}
		else if (gridItem.getInfo().getType() == 2) {
			
			PackageManager pm = activity.getPackageManager();
			
			AppWidgetProviderInfo info = ((WidgetItem) gridItem.getInfo()).getProviderInfo();
			
			// Use the widget's preview image, else the providing app's icon, else an alert icon.
			Drawable icon = pm.getDrawable(info.provider.getPackageName(), info.previewImage, null);
			
			if (icon == null) {
				
				try {
					
					icon = pm.getApplicationIcon(pm.getApplicationInfo(info.provider.getPackageName(), 0));
					
				} catch (Exception e) {
					
					icon = activity.getResources().getDrawable(android.R.drawable.ic_dialog_alert);
					
				}
				
			}
			
			// The widget drawable is drawn into a fresh cellSize square and stretched to fill it,
			// whatever its aspect ratio.
			bitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
			
			Canvas draw = new Canvas(bitmap);
			
			icon.setBounds(0, 0, cellSize, cellSize);
			icon.draw(draw);
			
		}
		else if (gridItem.getInfo().getType() == 3) {
			
			bitmap = ((IntentItem) gridItem).getHandler().getIcon();
			
		}
		else {
			
			try {
				
				// Any other type is treated as a folder: a panel is created from the folder id and
				// its thumbnail is drawn at its intrinsic size; if that throws, the stack trace is
				// printed and null is returned for this item.
				Drawable image = Panel.create(activity, ((FolderItem) gridItem.getInfo()).getId(), -1).getThumbnail();
			
				bitmap = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			
				image.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				image.draw(new Canvas(bitmap));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return bitmap;
		
	}
	
	public abstract void draw(LauncherActivity activity, Canvas canvas, SpanGrid spanGrid, WidgetGridItem gridItem, int cellSize);

	// Renders at most capacity of the enabled items that have something to show.
	protected Bitmap[] createItemBitmaps(LauncherActivity activity, GridItem[] gridItems, int capacity, int cellSize) {
		
		// Two passes use the same filter: the first counts qualifying items up to capacity to size
		// the array exactly, and the second fills it in the same order. For example, twelve
		// enabled items with icons and capacity 4 give the first four. With no qualifying items
		// the result is an empty array, which every draw checks for.
		int count = 0;
		
		for (int i = 0; i < gridItems.length; i++) {
			
			if (gridItems[i].isEnabled() && hasContent(gridItems[i])) {
			
				count++;
			
				if (count == capacity) break;
				
			}
			
		}
		
		Bitmap[] bitmaps = new Bitmap[count];
		
		count = 0;
		for (int i = 0; i < gridItems.length; i++) {
			
			if (gridItems[i].isEnabled() && hasContent(gridItems[i])) {
				
				bitmaps[count++] = createItemBitmap(activity, gridItems[i], cellSize);
				
				if (count == bitmaps.length) break;
				
			}
			
		}
		
		return bitmaps;
		
	}

	public void citrus() {}

}
