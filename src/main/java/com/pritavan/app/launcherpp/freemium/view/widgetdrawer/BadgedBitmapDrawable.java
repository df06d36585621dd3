/*
 * Draws a bitmap scaled down to fit its bounds, keeping its aspect ratio and centred, with an
 * optional badge bitmap centred on the bottom-right corner of the drawn image. The intrinsic width
 * and height are the fixed size passed in, not the bitmap's own dimensions, and draw uses
 * computeOffset to place both images.
 */
package com.pritavan.app.launcherpp.freemium.view.widgetdrawer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public class BadgedBitmapDrawable extends BitmapDrawable
{
	/**
	 * Both rects and points are shared by every instance; computeOffset returns this same Point,
	 * so its values hold only until the next call from any instance.
	 */
	private static Rect drawRect = new Rect();
	private static Point offset = new Point();

	private int size;
	private Bitmap badge;
	
	/**
	 * 
	 * @param bitmap drawable bitmap
	 * @param size intrinsic width and height in pixels
	 * @param badge bitmap
	 */
	public BadgedBitmapDrawable(final Bitmap bitmap, final int size, final Bitmap badge)
	{
		super(bitmap);
		this.size = size;
		this.badge = badge;
	}
	
	@Override
	public int getIntrinsicWidth()
	{
		return size;
	}
	
	@Override
	public int getIntrinsicHeight()
	{
		return size;
	}
	
	public Point computeOffset()
	{
		Rect bounds = getBounds();
		int drawWidth, drawHeight;
		
		Bitmap bitmap = getBitmap();
		// A bitmap that fits is drawn at its own size; otherwise it is scaled by the smaller of
		// the two ratios, e.g. 200x100 in 100x100 bounds gives p = min(0.5, 1.0) = 0.5, a 100x50
		// image and offset (0, 25).
		if(bitmap.getWidth() <= bounds.width()
				&& bitmap.getHeight() <= bounds.height())
		{
			drawWidth = bitmap.getWidth();
			drawHeight = bitmap.getHeight();
		}
		else
		{
		    float pWidth = ((float)bounds.width() / getBitmap().getWidth());
		    float pHeight = ((float)bounds.height() / getBitmap().getHeight());
		    float p = pWidth < pHeight ? pWidth : pHeight;
		    drawWidth = (int)(getBitmap().getWidth() * p);
		    drawHeight = (int)(getBitmap().getHeight() * p);
		}

		offset.set(
				(bounds.width() - drawWidth) / 2,
				(bounds.height() - drawHeight) / 2);

		return offset;
	}

	public void citrus()
	{
	}

	@Override
	public void draw(final Canvas canvas)
	{
		Rect bounds = getBounds();
		Point offset = computeOffset();
		
		drawRect.set(offset.x,
                offset.y,
                bounds.width() - offset.x,
                bounds.height() - offset.y);

		canvas.drawBitmap(getBitmap(), null, drawRect, getPaint());
		if(badge != null)
		{
			// Continuing that example, drawRect is (0, 25, 100, 75) and a 20x20 badge gets (90,
			// 65, 110, 85), half outside the image.
			drawRect.set(drawRect.right - badge.getWidth() / 2,
                    drawRect.bottom - badge.getHeight() / 2,
                    drawRect.right + badge.getWidth() / 2,
                    drawRect.bottom + badge.getHeight() / 2);
			canvas.drawBitmap(badge, null, drawRect, getPaint());
		}
	}
}
