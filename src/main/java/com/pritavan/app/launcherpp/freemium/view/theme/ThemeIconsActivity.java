package com.pritavan.app.launcherpp.freemium.view.theme;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pritavan.android.util.thread.LooperThread;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shows every icon of the icon pack named by the "EXTRA_THEME_PKG" extra, one per drawable its
 * appfilter names, sorted by drawable name. Tapping an icon returns its bitmap as "ICON_DATA" with
 * RESULT_OK and closes the activity. The pack and the icons are loaded on a looper thread.
 */
public class ThemeIconsActivity extends Activity {

	private GridView iconGrid;
	private LooperThread iconLoader;
	private IconTheme theme;
	private ComponentName[] components = new ComponentName[0];
	private int iconSize;
	private int iconPadding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_themeicons);

		final LauncherApplication app = (LauncherApplication) getApplication();
		iconSize = app.getSettings().dpToPx(60);
		iconPadding = app.getSettings().dpToPx(5);

		iconGrid = (GridView) findViewById(R.id.id_themeicons_list);
		iconGrid.setColumnWidth(iconSize);

		iconLoader = new LooperThread(true);
		synchronized (iconLoader) {
			iconLoader.start();
			try {
				iconLoader.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		final String packageName = getIntent().getStringExtra("EXTRA_THEME_PKG");
		iconLoader.post(new Runnable() {

			@Override
			public void run() {
				final IconTheme loaded = IconTheme.load(new ThemePackage(ThemeIconsActivity.this, packageName), false);
				// One component per drawable, so an icon several apps share is shown once.
				TreeMap<String, ComponentName> byDrawable = new TreeMap<String, ComponentName>();
				if (loaded != null) {
					for (Map.Entry<ComponentName, String> entry : loaded.getComponentIcons().entrySet()) {
						if (entry.getValue() != null && !byDrawable.containsKey(entry.getValue())) {
							byDrawable.put(entry.getValue(), entry.getKey());
						}
					}
				}
				final ComponentName[] list = new ArrayList<ComponentName>(byDrawable.values()).toArray(new ComponentName[0]);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						theme = loaded;
						components = list;
						iconGrid.setAdapter(new IconAdapter());
						findViewById(R.id.id_themeicons_loading).setVisibility(View.GONE);
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		iconLoader.quitLooper();
	}

	private class IconAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return components.length;
		}

		@Override
		public Object getItem(int position) {
			return components[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ImageView iconView = convertView == null ? new ImageView(ThemeIconsActivity.this) : (ImageView) convertView;
			iconView.setLayoutParams(new GridView.LayoutParams(iconSize, iconSize));
			iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
			iconView.setImageResource(R.drawable.ic_placeholder);
			// The tag tells a recycled view's late bitmap from the one it shows now.
			iconView.setTag(position);

			final LauncherApplication app = (LauncherApplication) getApplication();
			iconLoader.post(new Runnable() {

				@Override
				public void run() {
					final Bitmap bitmap = theme.getIcon(app, components[position], null, iconSize, 0);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (bitmap != null && Integer.valueOf(position).equals(iconView.getTag())) {
								iconView.setImageBitmap(bitmap);
							}
						}
					});
				}
			});

			iconView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Drawn at the cell height, the largest size the picker's callers scale it to.
					Bitmap bitmap = theme.getIcon(app, components[position], null, app.getSettings().getCellHeight(), 0);
					if (bitmap != null) {
						Intent resultData = new Intent();
						resultData.putExtra("ICON_DATA", bitmap);
						setResult(RESULT_OK, resultData);
						finish();
					}
				}
			});
			return iconView;
		}
	}
}
