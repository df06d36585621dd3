/*
 * Shows a launcher panel holding a scrolling list of apps, each row an icon and a label, where a
 * tap launches that app. Its settings cover icon and label styling, scrollbar, divider, margin and
 * an optional list of component names. They live in fields that saveSettings writes to a per-panel
 * data file and refresh reads back in the same order. The panel listens for updates on the current
 * screen, and each update posts refresh, which rebuilds the AppListAdapter from the current apps
 * and reapplies list styling. Setters store one field and rewrite the whole file; some also apply
 * the change to the list at once.
 */
package com.pritavan.app.launcherpp.freemium.panel;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritavan.android.util.view.PritavanFrameLayout;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout.UpdateListener;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PanelAppsList extends Panel implements View.OnClickListener, UpdateListener {
	
	/**
	 * One row's data: the app's component, which onClick uses to find its launch intent, and the
	 * loaders that supply its icon and label, possibly after the row is first shown.
	 */
	private static class ListEntry {
		
		ComponentName component;
		IconLoader icon;
		LabelLoader label;
		
		ListEntry(ComponentName component, LabelLoader label, IconLoader icon) {
			
			this.component = component;
			this.label = label == null ? null : label;
			this.icon = icon;
			
		}
		
	}
	
	/**
	 * Supplies rows for the ListView and also receives icon and label load callbacks, with the
	 * target view handed back as the extra value given to addListener in getView.
	 */
	private class AppListAdapter extends BaseAdapter implements IconLoader.IconListener, LabelLoader.LabelListener {
		
		private LayoutInflater inflater = LayoutInflater.from(activity);
		
		ArrayList<ListEntry> entries;

		public void citrus() {}
		
		/**
		 * Matches each name against the app shortcuts map and then against the current screen's
		 * computed items, which are keyed by AppItem, so the lookup relies on AppItem's equals and
		 * hashCode. A name missing from either map is skipped without error, and a repeated name
		 * yields a repeated row. For example, with names a and b where b has no shortcut, only the
		 * entry for a remains before sorting.
		 */
		public AppListAdapter(String[] compNames) {
			
			HashMap<Object, IconLabelItem> items = new HashMap<Object, IconLabelItem>();
			IconLabelItem[] computed = appRepository.getCurrentScreen().getAllApps();
			
			for (IconLabelItem item : computed)
				items.put((AppItem) item.getInfo(), item);
			
			HashMap<String, AppItem> shortcuts = appRepository.getAppShortcuts();
			
			entries = new ArrayList<ListEntry>();
			
			for (String compName : compNames) {
				
				AppItem appItem = shortcuts.get(compName);
				
				if (appItem == null)
					continue;
				
				IconLabelItem computedItem = items.get(appItem);
				
				if (computedItem == null)
					continue;
				
				entries.add(new ListEntry(appItem.getComponent(), computedItem.getIcon(), computedItem.getLabel()));
				
			}
			
			// Sort alphabetically by label, entries without a label count as empty
			Collections.sort(entries, new Comparator<Object>() {
				
				public int compareLabels(ListEntry appItem1, ListEntry appItem2) {
					
					String title1 = appItem1.label != null ? appItem1.label.getLabel() : "";
					String title2 = appItem2.label != null ? appItem2.label.getLabel() : "";
					
					return title1.compareToIgnoreCase(title2);
					
				}

				@Override
				public int compare(Object object1, Object object2) {
					return compareLabels((ListEntry) object1, (ListEntry) object2);
				}
				
			});
			
		}
		
		@Override
		public int getCount() {
			return entries.size();
		}
		
		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A newly inflated row gets the click listener and the icon size here; a recycled row
			// keeps both from its first binding.
			boolean firstInit = false;
			
			if (convertView == null) {
				
				convertView = inflater.inflate(R.layout.panel_apps_list_row, parent, false);
				firstInit = true;
				convertView.setOnClickListener(PanelAppsList.this);
				
			}
			
			View row = convertView;
			
			TextView label = (TextView) row.findViewById(R.id.id_label);
			ImageView icon = (ImageView) row.findViewById(R.id.id_icon);
			
			// The icon size is set only on first inflation, so a changed iconSize reaches only
			// rows inflated after the change.
			if (firstInit) {
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();
				params.width = params.height = iconSize;
				
			}
			
			ListEntry appItem = entries.get(position);
			
			// Styling is reapplied on every bind so recycled rows pick up the current colour,
			// size, font and visibility settings.
			label.setTextColor(labelColor.resolveColor(application));
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
			label.setTypeface(labelFont.getTypeface(), labelFont.getStyle());
			label.setVisibility(labelsEnabled ? View.VISIBLE : View.GONE);
			
			// Text and bitmap are set now if already loaded; otherwise the listener registered
			// below fills them in through onLabelLoaded or onIconLoaded when loading finishes.
			if (appItem.label.getLabel() != null)
				label.setText(appItem.label.getLabel());
			
			appItem.label.addListener(this, label);
			
			if (appItem.icon.getIcon() != null)
				icon.setImageBitmap(appItem.icon.getIcon());
			
			appItem.icon.addListener(this, icon);
			icon.setVisibility(iconsEnabled ? View.VISIBLE : View.GONE);
			
			// With labels hidden the icon spans the whole row width; otherwise it keeps iconSize.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();
			
			if (labelsEnabled)
				params.width = iconSize;
			else
				params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			
			// Gravity 3 places the icon before the label
			((ViewGroup) row).removeView(icon);
			((ViewGroup) row).addView(icon, iconGravity == 3 ? 0 : 1);
			
			// The tag lets onClick recover this entry from the tapped row view.
			row.setTag(appItem);
			
			return row;
			
		}

		/**
		 * The extra is the ImageView passed to addListener in getView; a null extra is ignored.
		 */
		@Override
		public void onIconLoaded(IconLoader icon, Object extra) {
			
			ImageView imageView = (ImageView) extra;
			
			if (imageView != null)
				imageView.setImageBitmap(icon.getIcon());
			
		}

		@Override
		public void onLabelLoaded(LabelLoader label, Object extra) {
			
			TextView labelView = (TextView) extra;
			
			if (labelView != null)
				labelView.setText(label.getLabel());
			
		}
		
	}
	
	/**
	 * Assigned only in the file-reading path of refresh; the other paths pass a new adapter
	 * straight to the list.
	 */
	private AppListAdapter adapter;
	private LauncherApplication application;
	private ScreenMetrics dimensions;
	private LauncherActivity activity;
	private PritavanFrameLayout panelLayout;
	private ListView list;
	private LauncherData appRepository;
	private DragLayer dragLayer;
	
	private boolean iconsEnabled;
	/**
	 * 3 puts the icon before the label in each row; any other value puts it after.
	 */
	private int iconGravity;
	private int iconSize;
	private int marginSize;
	private boolean scrollbarEnabled;
	/**
	 * 3 puts the scrollbar on the left; any other value puts it on the right.
	 */
	private int scrollbarGravity;
	private boolean fastScrollEnabled;
	private Swatch backgroundColor;
	private boolean dividerEnabled;
	private boolean labelsEnabled;
	private Swatch labelColor;
	private int labelSize;
	private FontSpec labelFont;
	/**
	 * The chosen apps as flattened short component strings; null means every app of the current
	 * screen and is stored as a count of -1.
	 */
	private String[] componentNames;
	
	/**
	 * Inflates the panel layout, sets up the list, registers for screen updates and runs refresh,
	 * which loads settings and installs the adapter.
	 */
	public PanelAppsList(LauncherActivity activity, int id) {
		
		super(activity, id);
		
		application = (LauncherApplication) activity.getApplicationContext();
		dimensions = application.getSettings();
		
		this.activity = activity;
		
		appRepository = application.getLauncherData();
		dragLayer = this.activity.getDragLayer();
		
		setClipToPadding(false);
		setIgnorePadding(true);
		setImpartPadding(true);
		
		LayoutInflater inflater = LayoutInflater.from(activity);

		panelLayout = (PritavanFrameLayout) inflater.inflate(R.layout.panel_apps_list, null);
		panelLayout.setIgnorePadding(true);
		panelLayout.setImpartPadding(true);
		
		addView(panelLayout);
		
		list = (ListView) findViewById(R.id.id_panel_appslist_list);
		// The loading view is shown while the list has no rows.
		list.setEmptyView(findViewById(R.id.id_panel_appslist_loading));
		list.setDivider(null);
		list.setDividerHeight(0);
		list.setFastScrollEnabled(false);
		
		list.setDivider(getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
		
		appRepository.getCurrentScreen().addListener(this);
		
		refresh();
		
	}
	
	/**
	 * The first argument 1 is the same number refresh and saveSettings pass to getDataFile; the
	 * four sizes are given in dp and converted to pixels for the current screen.
	 */
	public static PanelInfo createPanelInfo(LauncherApplication application) {
		
		ScreenMetrics dimensions = application.getSettings();
		
		return new PanelInfo(
				1, 
				true, 
				true, 
				true,
				dimensions.dpToPx(100.0F),
				dimensions.dpToPx(30.0F),
				dimensions.dpToPx(100.0F),
				dimensions.dpToPx(50.0F),
				true);
		
	}
	
	/**
	 * Lists the current screen's apps as flattened short component strings, in screen order, which
	 * is the key format of the getAppShortcuts map used by the adapter and by onClick. An empty
	 * screen gives an empty array.
	 */
	private String[] getAllApps() {
		
		IconLabelItem[] allApps = appRepository.getCurrentScreen().getAllApps();
		String[] allAppsComps = new String[allApps.length];
		
		for (int i = 0; i < allApps.length; i++)
			allAppsComps[i] = ((AppItem) allApps[i].getInfo()).getComponent().flattenToShortString();
		
		return allAppsComps;
		
	}
	
	// Field order here must match the read order in refresh()
	private void saveSettings() {
		
		// The whole file is rewritten on each call. Each Swatch goes out as five ints and is read
		// back as the five Swatch constructor arguments in the same order. Any exception is
		// printed and not passed on to callers.
		File panelFile = getDataFile((LauncherApplication) activity.getApplicationContext(), 1, id, "data");
		DataOutputStream out;
		
		try {
			
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(panelFile)));
			
			out.writeBoolean(iconsEnabled);
			out.writeInt(iconGravity);
			out.writeInt(iconSize);
			out.writeInt(marginSize);
			out.writeBoolean(scrollbarEnabled);
			out.writeInt(scrollbarGravity);
			out.writeBoolean(fastScrollEnabled);
			
			out.writeInt(backgroundColor.getAuto());
			out.writeInt(backgroundColor.getColor());
			out.writeInt(backgroundColor.getKind());
			out.writeInt(backgroundColor.getTint());
			out.writeInt(backgroundColor.getModifier());
			
			out.writeBoolean(dividerEnabled);
			out.writeBoolean(labelsEnabled);
			
			out.writeInt(labelColor.getAuto());
			out.writeInt(labelColor.getColor());
			out.writeInt(labelColor.getKind());
			out.writeInt(labelColor.getTint());
			out.writeInt(labelColor.getModifier());
			
			out.writeInt(labelSize);
			out.writeUTF(labelFont.getSpec());
			
			// A null selection is written as a count of -1; otherwise the count comes first, then
			// that many UTF strings.
			if (componentNames == null) {
				
				out.writeInt(-1);
				
			} else {
				
				out.writeInt(componentNames.length);
				
				for (String componentName : componentNames)
					out.writeUTF(componentName);
				
			}
			
			out.close();
			
		} catch (Exception e) { e.printStackTrace(); }
		
	}
	
	/**
	 * post defers refresh to the view's UI thread queue, so the update callback itself touches no
	 * views and refresh runs after it returns.
	 */
	@Override
	public void onUpdate() {
		
		post(new Runnable() {
			
			@Override
			public void run() {
				refresh();
			}
			
		});
		
	}
	
	/**
	 * Negative ids skip everything. Id 0, or a missing file, resets every setting to defaults; id
	 * 0 never saves them, so it always starts from defaults, while other ids write the defaults to
	 * create their file. Otherwise the file is read field by field in saveSettings order. The
	 * styling at the end runs on every call with id of 0 or more.
	 */
	@Override
	public void refresh() {
		
		if (id >= 0) {
			
			// With no apps yet, only the first refresh loads the settings; later ones leave the
			// adapter and fields as they were and reapply only the styling below.
			if (appRepository.getCurrentScreen().getAllApps().length > 0 || backgroundColor == null) {
				
				File panelFile = getDataFile(
						(LauncherApplication) activity.getApplicationContext(), 
						1, id, "data");
				
				if (id == 0 || !panelFile.exists()) {
					
					iconsEnabled = true;
					iconGravity = 3;
					iconSize = dimensions.dpToPx(35.0F);
					marginSize = 0;
					scrollbarEnabled = true;
					scrollbarGravity = 3;
					fastScrollEnabled = false;
					
					backgroundColor = DefaultStyles.TRANSPARENT_STYLE;
					dividerEnabled = true;
					labelsEnabled = true;
					labelColor = DefaultStyles.WHITE_STYLE;
					labelSize = dimensions.dpToPx(20.0F);
					labelFont = dimensions.getFont();
					
					if (id != 0)
						saveSettings();
					
					// The default path lists all apps, whatever componentNames holds.
					list.setAdapter(new AppListAdapter(getAllApps()));
					
				} else {
					
					DataInputStream in;
					
					try {
						
						in = new DataInputStream(new BufferedInputStream(new FileInputStream(panelFile)));

						iconsEnabled = in.readBoolean();
						iconGravity = in.readInt();
						iconSize = in.readInt();
						marginSize = in.readInt();
						scrollbarEnabled = in.readBoolean();
						scrollbarGravity = in.readInt();
						fastScrollEnabled = in.readBoolean();
						
						backgroundColor = new Swatch(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
						
						dividerEnabled = in.readBoolean();
						labelsEnabled = in.readBoolean();
						
						labelColor = new Swatch(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
						
						labelSize = in.readInt();
						labelFont = new FontSpec(application, in.readUTF());
						
						int compLen = in.readInt();
						
						// -1 means no explicit selection: show all apps
						if (compLen == -1) {
							
							adapter = new AppListAdapter(getAllApps());
							
						} else {
							
							componentNames = new String[compLen];
							
							for (int i = 0; i < compLen; i++)
								componentNames[i] = in.readUTF();
							
							adapter = new AppListAdapter(componentNames);
							
						}
						
						in.close();
						
						list.setAdapter(adapter);
						
					} catch (Exception e) { e.printStackTrace(); }
					
				}
				
			}
			
			list.setVerticalScrollbarPosition(scrollbarGravity == 3 ? SCROLLBAR_POSITION_LEFT : SCROLLBAR_POSITION_RIGHT);
			list.setBackgroundColor(backgroundColor.resolveColor(application));
			list.setVerticalScrollBarEnabled(scrollbarEnabled);
			list.setFastScrollEnabled(fastScrollEnabled);
			list.setDivider(dividerEnabled ? getResources().getDrawable(android.R.drawable.divider_horizontal_bright) : null);
			
			// marginSize pads the left and right equally; top and bottom get none.
			setExtraPadding(marginSize, 0, marginSize, 0);
			
			requestLayout();
			forceLayout();
			
		}
		
	}

	public boolean getIconsEnabled() {
		return iconsEnabled;
	}

	public boolean getScrollbarEnabled() {
		return scrollbarEnabled;
	}

	public boolean getFastScrollEnabled() {
		return fastScrollEnabled;
	}

	public boolean getDividerEnabled() {
		return dividerEnabled;
	}
	
	public boolean getLabelsEnabled() {
		return labelsEnabled;
	}

	public Swatch getBackgroundColor() {
		return backgroundColor;
	}
	
	public String[] getComponentNames() {
		return componentNames;
	}

	public int getIconGravity() {
		return iconGravity;
	}

	public int getIconSize() {
		return iconSize;
	}

	public Swatch getLabelColor() {
		return labelColor;
	}

	public FontSpec getLabelFont() {
		return labelFont;
	}

	public int getLabelSize() {
		return labelSize;
	}

	public int getMarginSize() {
		return marginSize;
	}

	@Override
	public String getName() {
		return activity.getResources().getString(R.string.panel_appslist_name);
	}

	public int getScrollbarGravity() {
		return scrollbarGravity;
	}

	@Override
	public Drawable getThumbnail() {
		return activity.getResources().getDrawable(R.drawable.panel_appsllist_thumbnail);
	}

	@Override
	public View getView() {
		return this;
	}
	
	@Override
	public void onClick(final View view) {
		
		// Launch the tapped app after a short delay
		dragLayer.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				// The entry comes from the row tag set in getView; its flattened component is the
				// key into the shortcuts map, and that shortcut's createIntent result is what the
				// activity launches.
				ListEntry entry = (ListEntry) view.getTag();

				Intent intent = new Intent();
				intent.setComponent(entry.component);

				Intent launchIntent = appRepository.getAppShortcuts().get(entry.component.flattenToShortString()).createIntent();
				
				activity.launchActivity(view, launchIntent);
				
			}
			
		}, 100);
		
	}

	/**
	 * Only stores and saves; the list background changes on the next refresh, which resolves the
	 * swatch.
	 */
	public void setBackgroundColor(Swatch backgroundColor) {
		
		this.backgroundColor = backgroundColor;
		
		saveSettings();
		
	}
	
	/**
	 * Passing null returns the list to all apps; the adapter is rebuilt at once so the new
	 * selection shows without waiting for refresh.
	 */
	public void setComponentNames(String[] componentNames) {
		
		this.componentNames = componentNames;
		
		saveSettings();
		
		list.setAdapter(new AppListAdapter(this.componentNames != null ? this.componentNames : getAllApps()));
		
	}

	public void setDividerEnabled(boolean dividerEnabled) {
		
		list.setDivider(dividerEnabled ? getResources().getDrawable(android.R.drawable.divider_horizontal_bright) : null);
		
		this.dividerEnabled = dividerEnabled;
		
		saveSettings();
		
	}
	
	public void setFastScrollEnabled(boolean fastScrollEnabled) {
		
		list.setFastScrollEnabled(fastScrollEnabled);
		
		this.fastScrollEnabled = fastScrollEnabled;
		
		saveSettings();
		
	}

	/**
	 * Only stores and saves; rows show the new position when getView next binds them.
	 */
	public void setIconGravity(int iconGravity) {
		
		this.iconGravity = iconGravity;
		
		saveSettings();
		
	}

	/**
	 * A new adapter is installed because getView sets the icon's size only when a row is first
	 * inflated.
	 */
	public void setIconSize(int iconSize) {
		
		this.iconSize = iconSize;
		
		saveSettings();
		
		list.setAdapter(new AppListAdapter(componentNames != null ? componentNames : getAllApps()));
		
	}
	
	public void setIconsEnabled(boolean iconsEnabled) {
		
		this.iconsEnabled = iconsEnabled;
		
		saveSettings();
		
	}

	public void setLabelColor(Swatch labelColor) {
		
		this.labelColor = labelColor;
		
		saveSettings();
		
	}

	public void setLabelFont(FontSpec labelFont) {
		
		this.labelFont = labelFont;
		
		saveSettings();
		
	}
	
	public void setLabelSize(int labelSize) {
		
		this.labelSize = labelSize;
		
		saveSettings();
		
	}
	
	public void setLabelsEnabled(boolean labelsEnabled) {
		
		this.labelsEnabled = labelsEnabled;
		
		saveSettings();
		
	}

	/**
	 * Applies the margin as left and right padding at once, the same way refresh does.
	 */
	public void setMarginSize(int marginSize) {
		
		this.marginSize = marginSize;
		
		saveSettings();
		
		setExtraPadding(this.marginSize, 0, this.marginSize, 0);
		requestLayout();
		forceLayout();
		
	}

	public void setScrollbarEnabled(boolean scrollbarEnabled) {
		
		list.setVerticalScrollBarEnabled(scrollbarEnabled);
		
		this.scrollbarEnabled = scrollbarEnabled;
		
		saveSettings();
		
	}

	/**
	 * Only stores and saves; refresh applies the chosen side to the list.
	 */
	public void setScrollbarGravity(int scrollbarGravity) {
		
		this.scrollbarGravity = scrollbarGravity;
		
		saveSettings();
		
	}

}
