/*
 * Shows the list of theme packages and opens a details view for the one the user taps.
 * setActive(true) must run first: it looks up the launcher activity, application and themes
 * fragment that the row click handlers use, then installs the adapter. A tapped row inflates a
 * details layout and sets it up. Through a callback, the details view then drives the themes
 * fragment's progress indicator and sub-screen.
 */
package com.pritavan.app.launcherpp.freemium.view.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;

public class ThemesViewMain extends ThemedFrameLayout {
	
		
		/**
		 * Set only by setActive(true), and null until then.
		 */
		private LauncherActivity activity;
		private LauncherApplication app;
		private FragmentThemes themes;
		
		/** 
		 * Constructor to initialize view
		 * @param context 
		 */
		public ThemesViewMain(Context context) {
			super(context);
		}
		
		/** 
		 * Constructor to initialize view
		 * @param context
		 * @param attrs 
		 */
		public ThemesViewMain(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		/** 
		 * Constructor to initialize view
		 * @param context
		 * @param attrs
		 * @param defStyle
		 */
		public ThemesViewMain(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		/**
		 * Initialize this view
		 * @param active <code>true</code> to initialize, <code>false</code> does nothing
		 */
		public void setActive(boolean active) {
			
			if (active) {
				
					//Get activity
				activity = (LauncherActivity)getContext();
				app = (LauncherApplication)activity.getApplicationContext();
				themes = activity.getThemesFragment();
				
					//Initialize list
				ListView list = (ListView)findViewById(R.id.id_themes_main_list);
				list.setAdapter(new ThemeListAdapter(activity));
				// The divider is cleared here, then replaced below by the dark or bright system
				// divider to match isDarkTheme; ListView takes the divider height from a drawable
				// divider, so the height of 0 does not stay.
				list.setDivider(null);
				list.setDividerHeight(0);
		
					//Choose divider
				list.setDivider(activity.getResources().getDrawable(
						app.getLauncherData().isDarkTheme() ? android.R.drawable.divider_horizontal_dark : android.R.drawable.divider_horizontal_bright));
			}
		}
		
		private class ThemeListAdapter extends BaseAdapter {

			private LayoutInflater inflater;
			private ThemePackage[] themeEntries;

			public ThemeListAdapter(LauncherActivity activity) {
				
				inflater = LayoutInflater.from(activity);
				// Loaded once per adapter; list positions index straight into this array.
				themeEntries = ThemePackage.loadAll(activity);
			} 
			
			@Override
			public int getCount() {
				return themeEntries.length;
			}

			@Override
			public Object getItem(int position) {
				return themeEntries[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				
					//Get view
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.layout_themes_row, parent, false);
				}
				
					//Get view items
				ImageView icon = (ImageView)convertView.findViewById(R.id.id_themes_row_icon);
				TextView label = (TextView)convertView.findViewById(R.id.id_themes_row_label);
				
					//Set values
				label.setText(themeEntries[position].label);
				icon.setImageDrawable(themeEntries[position].icon);
				
					//Set click handler
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

							//Create details view
						ThemesViewDetails view;
						// Position 0 gets the lppdetails layout and every other theme the general
						// details layout; either is cast to ThemesViewDetails. The listener is set
						// on every bind, so a recycled row opens the theme at its current
						// position.
						if (position == 0) {
							view = (ThemesViewDetails)LayoutInflater.from(activity).inflate(R.layout.themes_view_lppdetails, null);
						} else {
							view = (ThemesViewDetails)LayoutInflater.from(activity).inflate(R.layout.themes_view_details, null);
						}
						// Prepared with initialize true before showDetails fills it.
						view.setupOrRefresh(true);
						
							//Show view
						final ThemesViewDetails finalView = view;
						// onDismiss shows progress when the details view starts; onRefresh hides
						// it, shows the view titled with the theme label and marks the sub-screen
						// active.
						view.showDetails(themeEntries[position], themes, new FragmentThemes.Callback() {
							
							@Override
							public void onDismiss() {
								themes.showProgress(true);
							}
							
							@Override
							public void onRefresh() {
								themes.showProgress(false);
								themes.showDetails(finalView, themeEntries[position].label, true);
								themes.setSubScreenActive(true);
							}
							
							@Override
							public void citrus() {}
							
						} );
					}
				} );
				
				return convertView;
			}
			
		}
		
	}
