/*
 * Lets the user pick one of the launcher's apps by its icon and returns that app's component name
 * to the caller. The column count depends on the list's width, so the row adapter is built only
 * after layout. It splits the current screen's apps into rows of as many fixed-size icons as fit
 * that width. Each row queues an IconLoadTask on a private looper thread, which fetches bitmaps
 * off the UI thread and hands them back to it, and a recycled row cancels its old task first.
 * Tapping an icon sets RESULT_OK with the name under "SYSTEM_ICON_DATA" and finishes the activity.
 */
package com.pritavan.app.launcherpp.freemium.view.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pritavan.android.util.thread.LooperThread;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;

public class SystemIconsActivity extends Activity {
	
	private ListView iconList;
	/**
	 * Background looper that runs the IconLoadTask jobs; it is started in onCreate and its looper
	 * is quit in onDestroy.
	 */
	private LooperThread iconLoader;
	/**
	 * Edge of each icon cell in pixels, 60 dp, e.g. 180 px at 480 dpi (480 * 60 / 160).
	 */
	private int iconSize;
	/**
	 * Padding on each side of an icon, 5 dp, e.g. 15 px at 480 dpi.
	 */
	private int iconPadding;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemicon);
		
			//Create icon loading thread
		iconLoader = new LooperThread(true);
		iconLoader.start();
		
			//Calculate dimensions
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		iconSize = Math.round(metrics.densityDpi * 60 / 160f);
		iconPadding = Math.round(metrics.densityDpi * 5 / 160f);
		
			//Initiate list
		try {
			iconList = (ListView)findViewById(R.id.id_systemicon_list);
			iconList.setDivider(null);
			iconList.setDividerHeight(0);
			// The list's pixel width is only known after layout, so the adapter is created here
			// and created again whenever the width changes, such as on rotation.
			iconList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				
					//Store last known width
				private int lastWidth;

					//Initialize list when its width changes
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					
						//Update when list width changed
					if (lastWidth != right - left) {
						
							//Store width
						lastWidth = right - left;
						
							//Load icons
						iconList.postOnAnimation(new Runnable() {

							@Override
							public void run() {
								
									//Initiate adapter in UI thread
								iconList.postOnAnimation(new Runnable() {

									@Override
									public void run() {
										// lastWidth is passed as the adapter's second argument, so
										// inside IconAdapter the field named iconSize holds the
										// list width, not an icon size.
										iconList.setAdapter(new IconAdapter(SystemIconsActivity.this, lastWidth));
										findViewById(R.id.id_systemicon_loading).setVisibility(View.GONE);
										iconList.animate().alpha(1);
									}
									
								});
							}
							
						});
					}
				}
				
			});
			// Kept invisible until the adapter is set, then faded in.
			iconList.setAlpha(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Quitting the loader's looper stops it from processing any icon tasks still queued.
		super.onDestroy();
		
			//Stop loader thread
		iconLoader.quitLooper();
	}
	
	
	
	/**
	 * Each list row holds several icons; the row count and each row's slice of items come from the
	 * list width divided by the activity's icon size.
	 */
	private class IconAdapter extends BaseAdapter {
		
		private IconLabelItem[] items;
		private int iconSize;
		private Context context;
		
		public IconAdapter(Context context, int iconSize) {
			
			this.context = context;
			this.iconSize = iconSize;
			
				//Initialize items
			LauncherApplication app = (LauncherApplication)context.getApplicationContext();
			items = app.getLauncherData().getCurrentScreen().getAllApps();
		}
		
		@Override
		public int getCount() {
			int columns = iconSize / SystemIconsActivity.this.iconSize;
			// E.g. a 1080 px list with 180 px icons gives 6 columns, so 20 apps need ceil(20 / 6)
			// = 4 rows.
			return (int)Math.ceil((float)items.length / columns);
		}

		@Override
		public Object getItem(int position) {
			return new Integer(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
				//Create container
			LinearLayout view;
			if (convertView == null) {
				
					//Create view
				view = new LinearLayout(context);
				view.setOrientation(LinearLayout.HORIZONTAL);
				view.setGravity(Gravity.CENTER);
			} else {
				
					//Clean up the view
				view = (LinearLayout)convertView;
				// A recycled row still holds the previous position's icons and possibly a pending
				// task, which is cancelled and removed from the queue so it cannot draw old
				// bitmaps into this row.
				view.removeAllViews();
				
					//Stop the task
				IconLoadTask task = (IconLoadTask)view.getTag();
				if (task != null) {
					task.cancel();
					iconLoader.removeCallback(task);
				}
			}
			
				//Get item range
			int columns = iconSize / SystemIconsActivity.this.iconSize;
			// Row 3 with 6 columns covers items 18 up to 24, clipped to items.length, so the last
			// row may be shorter.
			int start = position * columns;
			int end = Math.min(start + columns, items.length);
			
				//Initiate item views and icon loaders
			ImageView[] iconViews = new ImageView[end - start];
			IconLoader[] icons = new IconLoader[end - start];
			for (int index = start; index < end; index++) {
				
				// Captured as final for the click listener; this string is what the caller
				// receives.
				final String name = ((AppItem)items[index].getInfo()).getComponent().flattenToShortString();
				
					//Create view
				ImageView iconView = new ImageView(context);
				iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
				// Shown until the loader task delivers the real bitmap.
				iconView.setImageResource(R.drawable.ic_placeholder);
				iconView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
							//Save click result
						Intent resultData = new Intent();
						resultData.putExtra("SYSTEM_ICON_DATA", name);
						setResult(RESULT_OK, resultData);
						finish();
					}
					
				} );
				
					//Add view
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SystemIconsActivity.this.iconSize, SystemIconsActivity.this.iconSize);
				params.gravity = (end - start <= columns ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL) | Gravity.CENTER_VERTICAL;
				view.addView(iconView, params);
				
					//Save reference for later use
				iconViews[index - start] = iconView;
				// getLabel supplies the IconLoader whose getIcon the task calls on the loader
				// thread.
				icons[index - start] = items[index].getLabel();
			}
			
				//Launch loading tasks
			IconLoadTask task = new IconLoadTask(icons, iconViews);
			iconLoader.post(task);
			// Tagging the row with its task lets a later getView for this recycled row find and
			// cancel it.
			view.setTag(task);
			
			return view;
		}
		
	}
	
	/**
	 * Loads one row's bitmaps on the loader thread, then sets them on the UI thread; views and
	 * loaders are paired by array index.
	 */
	class IconLoadTask implements Runnable {
		
		private ImageView[] iconViews;
		private IconLoader[] icons;
		/**
		 * volatile because cancel is called on the UI thread while run reads the flag on the
		 * loader thread.
		 */
		private volatile boolean cancelled;
		
		public IconLoadTask(IconLoader[] icons, ImageView[] iconViews) {
			this.icons = icons;
			this.iconViews = iconViews;
		}

		public void cancel() {
			cancelled = true;
		}

		@Override
		public void run () {
			
				//Return if task cancelled
			if (cancelled) {
				return;
			}
			
				//Load icons
			final int count = icons.length;
			final Bitmap[] bitmaps = new Bitmap[count];
			for (int index = 0; index < count; index++) {
				
					//Load bitmap
				bitmaps[index] = icons[index].getIcon();
				
					//Return if cancelled
				if (cancelled) {
					// Checked after every bitmap so a row recycled mid-load stops early instead of
					// loading the rest.
					return;
				}
			}
			
				//Return if task cancelled
			if (cancelled) {
				return;
			}
			
				//Update UI
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
						//Update views
					for (int index = 0; index < count; index++) {
						
							//Return if task cancelled
						if (cancelled) {
							// Checked again on the UI thread because the row may be recycled
							// between posting this runnable and its execution.
							return;
						}
						
							//Set bitmap
						iconViews[index].setImageBitmap(bitmaps[index]);
					}
				}
			} );
		}
	}
	
}
