/*
 * Keeps the launcher's in-memory folder items, shortcuts and widgets, plus one DrawerAnimation
 * that callers set and read back. Shortcuts and widgets are grouped in maps keyed by the package
 * name of their component or provider. Each add appends the item and then re-sorts that package's
 * array by label, using the PackageManager of the given LauncherApplication. Folder items sit in
 * one array kept in insertion order. The getters return the live array and maps, so changes made
 * through them act on the cache itself.
 */
package com.pritavan.app.launcherpp.freemium.data.cache;

import android.content.pm.PackageManager;

import com.pritavan.android.util.array.ArrayUtils;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.data.FolderItem;
import com.pritavan.app.launcherpp.freemium.data.ShortcutItem;
import com.pritavan.app.launcherpp.freemium.data.WidgetItem;
import com.pritavan.app.launcherpp.freemium.view.widgetdrawer.animation.DrawerAnimation;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class LauncherCache {

	/**
	 * Starts empty and keeps folder items in the order they were added, since each one is inserted
	 * at the current length.
	 */
	private FolderItem[] shortcutItems = new FolderItem[0];

	/**
	 * Both maps use a package name as the key and hold that package's items as one array.
	 */
	private HashMap<String, WidgetItem[]> widgetsByPackage = new HashMap<String, WidgetItem[]>();
	private HashMap<String, ShortcutItem[]> shortcutsByPackage = new HashMap<String, ShortcutItem[]>();

	private DrawerAnimation filter;

	public DrawerAnimation getFilter() {
		return filter;
	}

	public void addShortcutItem(LauncherApplication context, FolderItem shortcutItem) {
		shortcutItems = ArrayUtils.insert(FolderItem.class, shortcutItems, shortcutItem, shortcutItems.length);
	}

	public void addShortcut(LauncherApplication context, final ShortcutItem shortcutItem) {
		String key = shortcutItem.getComponent().getPackageName();

		ShortcutItem[] shortcutItems = shortcutsByPackage.get(key);

		if (shortcutItems == null)
			shortcutItems = new ShortcutItem[0];

		// Inserting at index length appends, so a package seen for the first time goes from an
		// empty array to one element.
		shortcutItems = ArrayUtils.insert(ShortcutItem.class, shortcutItems, shortcutItem, shortcutItems.length);

		// The array is stored before sorting, and Arrays.sort reorders that same array in place,
		// so the map entry ends up sorted too.
		shortcutsByPackage.put(key, shortcutItems);

		final PackageManager packageManager = context.getPackageManager();

		// Sort the package's shortcuts by their activity labels
		Arrays.sort(shortcutItems, new Comparator<ShortcutItem>() {

			@Override
			public int compare(ShortcutItem lhs, ShortcutItem rhs) {
				int compare = 0;

				try {
					// Labels come from each component's ActivityInfo. If a lookup throws, the
					// exception is printed and 0 is returned, so that pair counts as equal.
					compare = packageManager.getActivityInfo(lhs.getComponent(), 0).loadLabel(packageManager).toString().compareTo(packageManager.getActivityInfo(rhs.getComponent(), 0).loadLabel(packageManager).toString());
				} catch (Exception exception) {
					exception.printStackTrace();
				}

				return compare;
			}
		});
	}

	public void addWidget(LauncherApplication context, final WidgetItem widgetItem) {
		String key = widgetItem.getProviderInfo().provider.getPackageName();

		WidgetItem[] widgets = widgetsByPackage.get(key);

		if (widgets == null)
			widgets = new WidgetItem[0];

		widgets = ArrayUtils.insert(WidgetItem.class, widgets, widgetItem, widgets.length);

		widgetsByPackage.put(key, widgets);

		final PackageManager packageManager = context.getPackageManager();

		Arrays.sort(widgets, new Comparator<WidgetItem>() {

			@Override
			public int compare(WidgetItem lhs, WidgetItem rhs) {

				// Widgets are ordered by the provider label from AppWidgetProviderInfo.loadLabel,
				// using a plain case-sensitive String comparison.
				return lhs.getProviderInfo().loadLabel(packageManager).compareTo(rhs.getProviderInfo().loadLabel(packageManager));
			}
		});
	}

	public void removeShortcut(ShortcutItem shortcutItem) {
		String key = shortcutItem.getComponent().getPackageName();

		ShortcutItem[] shortcuts = shortcutsByPackage.get(key);

		if (shortcuts != null) {
			shortcuts = ArrayUtils.remove(ShortcutItem.class, shortcuts, ArrayUtils.indexOf(shortcuts, shortcutItem));
		}

		// A package whose array is now empty, or that had no entry, is dropped from the map rather
		// than kept with a zero-length array.
		if (shortcuts != null && shortcuts.length > 0)
			shortcutsByPackage.put(key, shortcuts);
		else
			shortcutsByPackage.remove(key);
	}

	public void removeWidget(WidgetItem widgetItem) {
		String key = widgetItem.getProviderInfo().provider.getPackageName();

		WidgetItem[] widgets = widgetsByPackage.get(key);

		if (widgets != null) {
			widgets = ArrayUtils.remove(WidgetItem.class, widgets, ArrayUtils.indexOf(widgets, widgetItem));
		}

		if (widgets != null && widgets.length > 0)
			widgetsByPackage.put(key, widgets);
		else
			widgetsByPackage.remove(key);
	}

	public void setFilter(DrawerAnimation filter) {
		this.filter = filter;
	}

	public FolderItem[] getShortcutItems() {
		return shortcutItems;
	}

	public HashMap<String, WidgetItem[]> getWidgetsByPackage() {
		return widgetsByPackage;
	}

	public void clearWidgets() {
		widgetsByPackage.clear();
	}

	public HashMap<String, ShortcutItem[]> getShortcutsByPackage() {
		return shortcutsByPackage;
	}

	public void clearShortcuts() {
		shortcutsByPackage.clear();
	}
}
