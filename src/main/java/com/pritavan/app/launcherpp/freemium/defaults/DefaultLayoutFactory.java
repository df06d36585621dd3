/*
 * Builds the launcher's default setup: every create* method constructs one profile object, fills
 * it through its matching apply* method, and, where it has a grid, builds a SpanGrid from the
 * profile's own getters. Each grid's context comes from data.createGridContext, with the new
 * profile in its own slot and the other slots read from data. Home-screen and dock icons come from
 * createAppItem, which resolves a standard Android intent through the package manager and matches
 * the result against data.getAppShortcuts(). Apps that cannot be resolved are left out. The class
 * keeps no state; sizes, paddings and fonts are read from app.getSettings() on every call.
 */
package com.pritavan.app.launcherpp.freemium.defaults;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;

import com.pritavan.android.util.array.ArrayUtils;
import com.pritavan.android.util.color.ColorUtils;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.actions.LauncherAction;
import com.pritavan.app.launcherpp.freemium.actions.PresetAction;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.FolderItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.data.ShortcutItem;
import com.pritavan.app.launcherpp.freemium.data.WidgetItem;
import com.pritavan.app.launcherpp.freemium.data.cache.LauncherCache;
import com.pritavan.app.launcherpp.freemium.counter.Counter;
import com.pritavan.app.launcherpp.freemium.data.desktop.DataDesktop;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataDock;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataFixedDock;
import com.pritavan.app.launcherpp.freemium.iconstyle.IconStyle;
import com.pritavan.app.launcherpp.freemium.flag.Flag;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.IntentItem;
import com.pritavan.app.launcherpp.freemium.grid.ResourceItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout.TaskProgress;
import com.pritavan.app.launcherpp.freemium.layout.PagedLayout;
import com.pritavan.app.launcherpp.freemium.layout.ScreenLayout;
import com.pritavan.app.launcherpp.freemium.panel.Panel;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.transition.FadeTransition;
import com.pritavan.app.launcherpp.freemium.view.transition.RotateRightTransformer;
import com.pritavan.app.launcherpp.freemium.view.screen.LabeledIconView;
import com.pritavan.app.launcherpp.freemium.view.widgetdrawer.animation.FadeDrawerAnimation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static factory with no instance state. Each create* method returns a new object, and each apply*
 * method overwrites fields on an object it is given, so apply* methods can also reset an existing
 * profile to defaults.
 */
@SuppressLint("InflateParams")
public class DefaultLayoutFactory
{
	// Basic layout styles and default items for the launcher
	
	private static IconLabelItem createDialerItem(Map<String,AppItem> apps, int mode, SpanGrid items, LauncherApplication app, LauncherData data)
	{
		// Create the text item for the phone app
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// ACTION_DIAL activities match intents that carry a tel: URI, so the data is set before
		// resolving; without it the query may find no dialer.
		intent.setData(Uri.parse("tel:12345"));
		return createAppItem(apps, mode, items, app, data, intent);
	}

	/**
	 * Resolves the intent, then looks for a known AppItem in the same package as the first match.
	 * Returns null when no activity resolves, when no AppItem shares that package, or when
	 * building the item throws. The result starts at cell 0,0 with a 1x1 span; callers add it to
	 * the grid and then call placeWithSpan to give it its real position and size.
	 */
	private static IconLabelItem createAppItem(Map<String, AppItem> apps, int mode,
			SpanGrid items, LauncherApplication app, LauncherData data, Intent intent)
	{
		// Flags 0 means no filtering, so the list holds every activity that answers the intent.
		// Only its first entry is used below.
		List<ResolveInfo> list = app.getPackageManager().queryIntentActivities(intent, 0);
		if (list.size() > 0)
		{
			// With several handlers, such as two browsers, the choice is whatever the package
			// manager lists first.
			ResolveInfo ri = list.get(0);
			// Stays null unless some AppItem's package equals the resolved package; that null is
			// what makes the method return null at the end.
			AppItem appItem = null;
			Iterator<AppItem> iter = apps.values().iterator();
			while (iter.hasNext())
			{
				AppItem candidate = iter.next();
				// The values of a HashMap come in no defined order, so when several activities of
				// one package exist and none matches exactly, which one is kept depends on that
				// order.
				if(candidate.getComponent().getPackageName().equals(ri.activityInfo.applicationInfo.packageName))
				{
					// Same package: keep the last one, stop at an exact activity match
					appItem = candidate;
					// The exact match compares the full class name; the second test compares the
					// short form ComponentName derives. Either one ends the scan with this
					// candidate.
					if(candidate.getComponent().getClassName().equals(ri.activityInfo.name))
					{
						break;
					}
					else if(candidate.getComponent().getShortClassName().equals(ri.activityInfo.name))
					{
						break;
					}
				}
			}
			
			if(appItem != null)
			{
				try
				{
					// Create the item for the resolved app
					ComponentName call = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
					// The label key uses the resolved activity, while the icon key uses the
					// matched AppItem's component. These are the same when the scan stopped on an
					// exact match but can differ when it only matched the package.
					IconLabelItem dialer = new IconLabelItem(data, items, appItem, 0, 0, 1, 1, true, new LabelLoader(app, "app:" + call.flattenToShortString()), new IconLoader(app, data, "app:" + appItem.getComponent().flattenToShortString(), mode, false, false, false, false));
					return dialer;
				}
				catch (Exception e)
				{
					// A failure while building the loaders is logged and the method falls through
					// to return null, so callers skip the item the same way they skip a missing
					// app.
					e.printStackTrace();
				}
			}
		}
		
		// Callers test for null before adding to a grid, so a device without a matching app just
		// leaves that cell empty.
		return null;
	}

	/**
	 * The ACTION_MAIN plus category form finds the app registered as the device's calendar; the
	 * calculator, contacts, browser, messaging and email helpers below follow the same pattern
	 * with their own category.
	 */
	private static IconLabelItem createCalendarItem(Map<String,AppItem> apps, int mode, SpanGrid items, LauncherApplication app, LauncherData data)
	{
		// Create the text item for the calendar
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
		return createAppItem(apps, mode, items, app, data, intent);
	}

	private static IconLabelItem createCalculatorItem(Map<String,AppItem> apps, int mode, SpanGrid items, LauncherApplication app, LauncherData data)
	{
		// Create the text item for the calculator
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
		return createAppItem(apps, mode, items, app, data, intent);
	}

	private static IconLabelItem createContactsItem(Map<String,AppItem> apps, int mode, SpanGrid items, LauncherApplication app, LauncherData data)
	{
		// Create the text item for the contacts
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_CONTACTS);
		return createAppItem(apps, mode, items, app, data, intent);
	}

	private static IconLabelItem createCameraItem(Map<String,AppItem> apps, int mode, SpanGrid items, LauncherApplication app, LauncherData data)
	{
		// Create the text item for the camera app
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// MediaStore.ACTION_IMAGE_CAPTURE resolves to activities that can take a photo, which is
		// how the camera app is found.
		return createAppItem(apps, mode, items, app, data, intent);
	}

	private static IconLabelItem createSettingsItem(Map<String,AppItem> apps, int mode, SpanGrid items, LauncherApplication app, LauncherData data)
	{
		// Create the text item for the settings app
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		// Settings.ACTION_SETTINGS opens the system settings screen, so the package that handles
		// it is matched as the settings app.
		return createAppItem(apps, mode, items, app, data, intent);
	}
	
	private static IconLabelItem createBrowserItem(Map<String,AppItem> apps, int mode, SpanGrid items, LauncherApplication app, LauncherData data)
	{
		// Create the text item for the browser app
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_BROWSER);
		return createAppItem(apps, mode, items, app, data, intent);
	}
	
	private static IconLabelItem createMessagingItem(Map<String,AppItem> apps, int mode, SpanGrid items, LauncherApplication app, LauncherData data)
	{
		// Create the text item for the messaging app
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
		return createAppItem(apps, mode, items, app, data, intent);
	}

	private static IconLabelItem createEmailItem(Map<String,AppItem> apps, int mode, SpanGrid items, LauncherApplication app, LauncherData data)
	{
		// Create the text item for the email
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_EMAIL);
		return createAppItem(apps, mode, items, app, data, intent);
	}

	/**
	 * Writes the default desktop page style into data. Grid size is given in sub-cells: columns
	 * and rows are multiplied by the cell span, so 4 columns, 5 rows and span 2 give an 8 x 10
	 * grid.
	 */
	public static void applyBasicLayout(LauncherApplication app, DataDesktop data)
    {
		final ScreenMetrics settings = app.getSettings();
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// Pages
		////////////////////////////////////////////////////////////////////////////////////////////

		final int span = settings.getCellSpan();
		// Set before the grid size so the profile holds the span that the multiplied dimensions
		// below were computed with.
		data.setCellSpan(span);
		data.setGridSize(settings.getDesktopColumns() * span, settings.getDesktopRows() * span);
		data.setIconSize(settings.getIconSize());
		data.setPortraitMargins(settings.getDesktopCellPadding());
		// Portrait and landscape both get the value returned by getDesktopCellPadding.
		data.setLandscapeMargins(settings.getDesktopCellPadding());
		data.setLabelEnabled(true);
		data.setLabelFont(settings.getFont());
		data.setLabelSingleLine(true);
		data.setLabelSize(settings.getDefaultLabelSize());
		data.setLabelColor(DefaultStyles.SWATCH_TEXT);
		data.setShadowEnabled(true);
		data.setShadowColor(DefaultStyles.SWATCH_SHADOW);
		data.setShadowSize(5);
		data.setPageScrollMode(0);
		data.setPageScrollElasticity(0.25f);
		data.setPageScrollShade(0);
		data.setWallpaperScrollMode(1);
		// Left 0 and right 1 apply to both orientations; they are the two bounds handed to the
		// wallpaper scroll settings.
		data.setWallpaperPortraitLeft(0f);
		data.setWallpaperPortraitRight(1f);
		data.setWallpaperLandscapeLeft(0f);
		data.setWallpaperLandscapeRight(1f);
		// createDesktop builds three pages numbered 0 to 2; index 1, the second, is both the
		// default page and the one shown first.
		data.setDefaultScreenIndex(1);
		data.setCurrentScreenIndex(1);
		data.setPageTransformer(new RotateRightTransformer());
		data.setPageIndicator("pageindicator_line");
		data.setPageIndicatorColor(DefaultStyles.SWATCH_PAGE_INDICATOR);
		data.setWallpaperPicker(DefaultStyles.NONE_COMPONENT);
    }

	/**
	 * Writes the default dock style. The min and max size come from the dock cell padding and icon
	 * size and are used for both orientations.
	 */
	public static void applyDockLayout(LauncherApplication app, DataDock data)
    {
		final ScreenMetrics settings = app.getSettings();
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// Dock
		////////////////////////////////////////////////////////////////////////////////////////////

		final int span = settings.getCellSpan();
		// Indexes 1 and 3 are read below, so the returned array must have at least four entries or
		// an ArrayIndexOutOfBoundsException is thrown.
		final int[] pads = settings.getDockCellPadding();
		
		// Min size is one icon plus pads[1]; with pads[1] = 4 and a 48 px icon it is 52.
		final int marginX = pads[1] + settings.getIconSize();
		// Max size holds one icon per dock column plus pads[1] and pads[3]; with pads 4 and 6, 48
		// px icons and 5 columns it is 4 + 6 + 240 = 250.
		final int marginY = pads[1] + pads[3] + settings.getIconSize() * settings.getDockColumns();
		data.setEnabled(true);
		data.setPortraitPosition(Gravity.BOTTOM);
		// On screens over 7 inches the dock stays at the bottom in landscape; smaller screens move
		// it to the right side.
		data.setLandscapePosition(app.getSettings().getScreenInches() > 7 ? Gravity.BOTTOM : Gravity.RIGHT);
		data.setPortraitMinSize(marginX);
		data.setPortraitMaxSize(marginY);
		data.setLandscapeMinSize(marginX);
		data.setLandscapeMaxSize(marginY);
		data.setCellSpan(span);
		data.setGridSize(settings.getDockColumns() * span, settings.getDockRows() * span);
		data.setIconSize(settings.getIconSize());
		// The same array instance is handed to both orientation setters.
		data.setPortraitMargins(pads);
		data.setLandscapeMargins(pads);
		data.setLabelEnabled(false);
		data.setLabelFont(settings.getFont());
		data.setLabelSingleLine(true);
		data.setLabelSize(settings.getDefaultLabelSize());
		data.setLabelColor(DefaultStyles.SWATCH_TEXT);
		data.setShadowEnabled(true);
		data.setShadowColor(DefaultStyles.SWATCH_SHADOW);
		data.setShadowSize(5);
		data.setAffectNavigationBar(true);
		data.setPrimaryColor(DefaultStyles.SWATCH_DOCK_BACKGROUND);
		data.setSecondaryColor(DefaultStyles.SWATCH_NONE);
		data.setPrimaryShadowColor(DefaultStyles.SWATCH_DOCK_BORDER);
		data.setSecondaryShadowColor(DefaultStyles.SWATCH_NONE);
    }

	/**
	 * Writes the default fixed-dock style: a single column whose height in sub-cells matches the
	 * desktop's row count.
	 */
	public static void applyHotseatLayout(LauncherApplication app, DataFixedDock data)
    {
		final ScreenMetrics settings = app.getSettings();
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// Hotseat
		////////////////////////////////////////////////////////////////////////////////////////////

		final int span = settings.getCellSpan();
		data.setEnabled(true);
		// The size is 1.5 times the icon size, truncated by the int cast: a 48 px icon gives 72, a
		// 45 px icon gives 67.
		data.setPortraitSize((int)(settings.getIconSize() * 1.5f));
		data.setLandscapeSize((int)(settings.getIconSize() * 1.5f));
		data.setCellSpan(span);
		// Width is a single sub-cell, not multiplied by span, while the height is desktop rows
		// times span.
		data.setGridSize(1, settings.getDesktopRows() * span);
		data.setIconSize(settings.getIconSize());
		data.setPortraitPadding(settings.getDesktopCellPadding());
		data.setLandscapePadding(settings.getDesktopCellPadding());
		data.setLabelEnabled(false);
		data.setLabelFont(settings.getFont());
		data.setLabelSingleLine(true);
		data.setLabelSize(settings.getDefaultLabelSize());
		data.setLabelColor(DefaultStyles.SWATCH_TEXT);
		data.setShadowEnabled(true);
		data.setShadowColor(DefaultStyles.SWATCH_SHADOW);
		data.setShadowSize(5);
		data.setBackgroundColor(DefaultStyles.SWATCH_DOCK_BACKGROUND);
    }

	/**
	 * Writes the left side-dock style. The values are the ones createLeftDock reads back through
	 * the matching getters to build that dock's grid.
	 */
	public static void applyWorkspaceLayout(LauncherApplication app, IconStyle data)
    {
		final ScreenMetrics settings = app.getSettings();
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// Left Dock
		////////////////////////////////////////////////////////////////////////////////////////////

		final int span = settings.getCellSpan();
		// This enabled flag is the only value that differs from applySearchLayout, which writes
		// the same settings but disables the dock.
		data.setEnabled(true);
		data.setPortraitSize(settings.getSideDockMargin());
		data.setLandscapeSize(settings.getSideDockMargin());
		data.setTint(span);
		data.setMargins(settings.getSideDockWidth(), settings.getSideDockHeight(), settings.getSideDockOffset());
		data.setRadius(settings.getIconSize());
		data.setPortraitMargins(settings.getSideDockCellPadding());
		data.setLandscapeMargins(settings.getSideDockCellPadding());
		data.setSelected(true);
		data.setFont(settings.getFont());
		data.setFocused(true);
		data.setAlpha(settings.getDefaultLabelSize());
		data.setSwatch(DefaultStyles.SWATCH_TEXT);
		data.setBold(true);
		data.setLightSwatch(DefaultStyles.SWATCH_SHADOW);
		data.setWeight(5);
		data.setBackgroundColor(DefaultStyles.SWATCH_DOCK_BACKGROUND);
		data.setVisible(true);
		data.setBackgroundShadowColor(DefaultStyles.SWATCH_DOCK_BORDER);
    }
	
	/**
	 * Same values as applyWorkspaceLayout except that the dock starts disabled; createRightDock
	 * uses it to build the right side dock.
	 */
	public static void applySearchLayout(LauncherApplication app, IconStyle data)
    {
		final ScreenMetrics settings = app.getSettings();
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// Icon style
		////////////////////////////////////////////////////////////////////////////////////////////

		final int span = settings.getCellSpan();
		// The right dock is configured in full but starts switched off.
		data.setEnabled(false);
		data.setPortraitSize(settings.getSideDockMargin());
		data.setLandscapeSize(settings.getSideDockMargin());
		data.setTint(span);
		data.setMargins(settings.getSideDockWidth(), settings.getSideDockHeight(), settings.getSideDockOffset());
		data.setRadius(settings.getIconSize());
		data.setPortraitMargins(settings.getSideDockCellPadding());
		data.setLandscapeMargins(settings.getSideDockCellPadding());
		data.setSelected(true);
		data.setFont(settings.getFont());
		data.setFocused(true);
		data.setAlpha(settings.getDefaultLabelSize());
		data.setSwatch(DefaultStyles.SWATCH_TEXT);
		data.setBold(true);
		data.setLightSwatch(DefaultStyles.SWATCH_SHADOW);
		data.setWeight(5);
		data.setVisible(true);
		data.setBackgroundColor(DefaultStyles.SWATCH_DOCK_BACKGROUND);
		data.setBackgroundShadowColor(DefaultStyles.SWATCH_DOCK_BORDER);
    }

	/**
	 * Configures the app drawer's three parts (cells, the scrolling layout and the paged layout)
	 * and then loads its contents. The tag list is rebuilt from scratch, and every listed app is
	 * unpinned and stripped of built-in tags before its loaders are refreshed.
	 */
	public static void applyAppDrawer(LauncherApplication app, LauncherData data, LauncherLayout cells, PagedLayout paged, ScreenLayout layout)
    {
		final ScreenMetrics settings = app.getSettings();
		
		// Screen size picks the rows setting the same way the dock picks its landscape side: over
		// 7 inches gives Gravity.BOTTOM, otherwise Gravity.RIGHT.
		cells.setAutoArrange(true);
		cells.setCompactMode(true);
		cells.setPageIndex(Gravity.BOTTOM);
		cells.setRows(app.getSettings().getScreenInches() > 7 ? Gravity.BOTTOM : Gravity.RIGHT);
		cells.setDefaultIcon(DefaultStyles.SWATCH_DRAWER_BACKGROUND);
		cells.setPortraitPadding(settings.getDrawerCellPadding());
		cells.setLandscapePadding(settings.getDrawerCellPadding());
		cells.setIconPadding(settings.getIconSize());
		cells.setShowBadges(true);
		cells.setShowShadows(true);
		cells.setIconStyle(settings.getFont());
		cells.setLabelSize(settings.getDefaultLabelSize());
		cells.setLabelTypeface(DefaultStyles.SWATCH_DRAWER_TEXT);
		cells.setDragEnabled(false);
		cells.setLabelFont(DefaultStyles.SWATCH_SHADOW);
		cells.setIconSpacing(5);
		cells.setShowLabels(true);
		cells.setAllowOverlap(false);
		cells.setLockedLayout(true);
		cells.setBackgroundImage(DefaultStyles.SWATCH_DRAWER_BAR);
		cells.setSelectedBackground(DefaultStyles.SWATCH_DOCK_BORDER);
		cells.setLabelStyle(new FontSpec(app, "priv:sans-serif-condensed:0:Sans serif condensed"));
		cells.setPressedImage(DefaultStyles.SWATCH_DRAWER_TEXT);
		cells.setFocusedImage(DefaultStyles.SWATCH_DRAWER_TITLE);
		// getDimension returns a float in pixels and the cast truncates it to an int.
		cells.setPageWidth((int) app.getResources().getDimension(R.dimen.actionbar_title_height));
		cells.setPageHeight(Gravity.TOP);
		cells.setMaxItems(3);
		cells.setDragImage(DefaultStyles.SWATCH_DRAWER_TAB);
		cells.setReady(false);
		cells.setEmptyIcon(DefaultStyles.SWATCH_DRAWER_TAB_SELECTED);
		cells.setLayoutMode(0);
		cells.setAppDrawerAdapter(new FadeTransition());
		
		// Walks a cloned array so that removeTask does not change the collection being iterated;
		// after this loop the drawer has no tags left.
		for (TaskProgress task : ArrayUtils.clone(TaskProgress.class, cells.getTasks()))
        {
	        cells.removeTask(task);
        }
		
		// Four tags are created with ids 1 to 4; "all" is the only one whose third constructor
		// argument is true.
		final TaskProgress allTask = new TaskProgress(app.getResources().getString(R.string.tag_all), true, true, 1);
		final TaskProgress preloadedTask = new TaskProgress(app.getResources().getString(R.string.tag_preloaded), true, false, 2);
		final TaskProgress downloadedTask = new TaskProgress(app.getResources().getString(R.string.tag_downloaded), true, false, 3);
		final TaskProgress hiddenTask = new TaskProgress(app.getResources().getString(R.string.tag_hidden), true, false, 4);
		
		// Tags are added in id order, 1 through 4.
		cells.addTask(allTask);
		cells.addTask(preloadedTask);
		cells.addTask(downloadedTask);
		cells.addTask(hiddenTask);
		
		// Every app already listed in the drawer is reset below; each cast requires that an item's
		// info is an AppItem.
		for (IconLabelItem appItem : cells.getAllApps())
		{
			final AppItem item = (AppItem) appItem.getInfo();
			// Unpinning happens for every app, even when creating its loaders below fails.
			item.setPinned(false);
			
			// Only the built-in tags (not editable) are stripped from each app. Any other tag an app
			// carries stays on it.
			for (TaskProgress task : ArrayUtils.clone(TaskProgress.class, item.getSlots()))
            {
				if (!task.isEditable())
					item.removeSlot(task);
            }
			
			// A loader failure is only logged, so one bad app does not stop the others from being
			// refreshed.
			try
            {
	            appItem.setIcon(new LabelLoader(app, "app:" + item.getComponent().flattenToShortString()));
	            appItem.setLabel(new IconLoader(app, app.getLauncherData(), "app:" + item.getComponent().flattenToShortString(), cells.getIconPadding(), false, false, false, false));
            }
            catch (Exception e)
            {
	            e.printStackTrace();
            }
		}
		
		// The scrolling layout and the paged layout both receive the same four drawer paddings
		// from settings.
		layout.setPortraitColumns(settings.getDrawerPaddingLeft());
		layout.setLandscapeColumns(settings.getDrawerPaddingRight());
		layout.setPortraitRows(settings.getDrawerPaddingTop());
		layout.setLandscapeRows(settings.getDrawerPaddingBottom());
		layout.setScrollTrackShown(true);
		layout.setScrollTrackColor(DefaultStyles.SWATCH_SCROLL_BAR);
		layout.setThumbColor(DefaultStyles.SWATCH_ACCENT);
		layout.setAlphabetsShown(true);
		layout.setAlphabetsNormalColor(DefaultStyles.SWATCH_FAST_SCROLL);
		layout.setAlphabetsHighlightedColor(DefaultStyles.SWATCH_ACCENT);
		layout.setAlphabetsBackgroundColor(DefaultStyles.SWATCH_SCROLL_BAR);
		layout.setCalloutShown(true);
		// Accent color at alpha 200
		layout.setCalloutBackgroundColor(new Swatch(0, ColorUtils.withAlpha(DefaultStyles.SWATCH_ACCENT.getColor(), 200), 1, 0, 0));
		layout.setCalloutTextColor(DefaultStyles.SWATCH_FILL);
		
		// The paged layout repeats the scroll values the desktop uses: mode 0, elasticity 0.25 and
		// shade 0.
		paged.setPortraitColumns(settings.getDrawerPaddingLeft());
		paged.setLandscapeColumns(settings.getDrawerPaddingRight());
		paged.setPortraitRows(settings.getDrawerPaddingTop());
		paged.setLandscapeRows(settings.getDrawerPaddingBottom());
		paged.setScrollMode(0);
		paged.setElasticity(0.25f);
		paged.setScrollShade(0);
		paged.setPageIndicator("pageindicator_circles");
		paged.setPageIndicatorColor(DefaultStyles.SWATCH_DRAWER_PAGE_INDICATOR);
		paged.setPageTransformer(new RotateRightTransformer());
		
		// Runs last, once cells, layout and paged have all been configured.
		LayoutLoader.loadAppDrawerContents(app, data, cells);
	}
	
    /**
     * Writes the label, shadow and size settings onto a grid and resets each item by type,
     * recursing into folders with the same arguments, so nested folders of any depth end up with
     * the same style. Types outside 0 to 4 are left unchanged.
     */
    public static void applyFolderItems(LauncherApplication app, LauncherData data, SpanGrid items, int mode, boolean labels, boolean badges, 
    									 FontSpec textFont, int textSize, Swatch textSwatch,
    									 boolean shadow, Swatch shadowSwatch, int elevation)
    {
    	// Configure properties
		items.setIconSize(mode);
		// The badges argument is stored as the single-line flag, the shadow argument as the lock
		// flag and elevation as the column limit; the parameter names do not match the setters.
		items.setLabelEnabled(labels);
		items.setLabelSingleLine(badges);
		items.setLabelFont(textFont);
		items.setLabelSize(textSize);
		items.setLabelColor(textSwatch);
		items.setLocked(shadow);
		items.setOverlay(shadowSwatch);
		items.setMaxColumns(elevation);
		
		// Add icons and text
		for (GridItem item : items.getItems())
		{
			// The numeric type decides which concrete class each item is cast to below; a type
			// whose class does not match throws a ClassCastException.
			switch (item.getInfo().getType())
			{
				// Casting happens before the try, so only loader creation failures are caught and
				// logged here.
				case 0:
				{
					// The item's info must be an AppItem, whose component forms the "app:" key for
					// both loaders.
					IconLabelItem iconLabelItem = (IconLabelItem)item;
					final AppItem appItem = (AppItem)iconLabelItem.getInfo();
					try
					{
						// Add label, icon, action
						iconLabelItem.setIcon(new LabelLoader(app, "app:" + appItem.getComponent().flattenToShortString()));
						iconLabelItem.setLabel(new IconLoader(app, app.getLauncherData(), "app:" + appItem.getComponent().flattenToShortString(), mode, false, false, false, false));
						iconLabelItem.setPrimaryAction((LauncherAction) null);
						iconLabelItem.setSecondaryAction((LauncherAction) null);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
				////////////////////////////////////////////////////////////////////
				case 1:
				{
					// Folder items are hidden, deselected and given preset action 12, with both
					// primary and secondary actions cleared.
					final WidgetGridItem folderItem = (WidgetGridItem)item;
					
					// Add label, icon, and size
					folderItem.setVisible(false);
					folderItem.setSelected(false);
					folderItem.setAction(new PresetAction(app, 12));
					folderItem.setPrimaryAction((LauncherAction) null);
					folderItem.setSecondaryAction((LauncherAction) null);
					
					// Read from the current screen and only used when this grid's type is 5.
					final LauncherLayout layout = app.getLauncherData().getCurrentScreen();
					final com.pritavan.app.launcherpp.freemium.data.GridItem folderData = (com.pritavan.app.launcherpp.freemium.data.GridItem) folderItem.getInfo();
					// Grids of type 5 take their folder fill from the current screen: the empty
					// icon when it is ready, otherwise the drag image. Every other grid type uses
					// the folder background swatch.
					folderData.setFirst(items.getType() == 5 ? (layout.isReady() ? layout.getEmptyIcon() : layout.getDragImage()) : DefaultStyles.SWATCH_FOLDER_BACKGROUND);
					folderData.setSecond(DefaultStyles.SWATCH_FOLDER_BORDER);
					// Cell size comes from settings, not from the caller, so every folder gets the
					// same cell dimensions.
					folderData.setCellSize(app.getSettings().getFolderCellWidth(), app.getSettings().getFolderCellHeight());
					folderData.setLabelIconized(true);
					folderData.setLabelOpened(true);

					// Apply the same settings to the folder's own grid
					final SpanGrid grid = folderData.getPosition();
					// The recursion ends when a folder grid contains no folder items.
					applyFolderItems(app, data, grid, mode, labels, badges, textFont, textSize, textSwatch, shadow, shadowSwatch, elevation);
				}
				break;
				////////////////////////////////////////////////////////////////////
				case 2:
				{
					// The fully qualified name is needed because the grid WidgetItem differs from
					// the imported data WidgetItem.
					final com.pritavan.app.launcherpp.freemium.grid.WidgetItem widgetItem = (com.pritavan.app.launcherpp.freemium.grid.WidgetItem)item;
					// Widgets and resource items get identical row index, span and cell size values.
					widgetItem.setRowIndex(0);
					// Case 4 below sets the same row 0, span 1 and cell size 16 on resource items.
					widgetItem.setSpanX(1);
					widgetItem.setCellSize(16);
				}
				break;
				////////////////////////////////////////////////////////////////////
				case 3:
				{
					// Intent items keep their intent, label and icon; only the two launcher
					// actions are cleared.
					final IntentItem intentItem = (IntentItem)item;
					intentItem.setPrimaryAction((LauncherAction) null);
					intentItem.setSecondaryAction((LauncherAction) null);
				}
				break;
				////////////////////////////////////////////////////////////////////
				case 4:
				{
					final ResourceItem resourceItem = (ResourceItem)item;
					resourceItem.setRowIndex(0);
					resourceItem.setSpanX(1);
					resourceItem.setCellSize(16);
				}
				break;
				// Types not listed above are left exactly as they were.
				default:
				break;
			}
		}
    }

	/**
	 * Writes every home-screen default into data: general behaviour, gesture actions, folder
	 * style, icon frame layers, tint palette, unread badge and theme. It ends by passing the
	 * result to LabeledIconView.applyPaintStyle.
	 */
	public static void applyHomeConfig(LauncherApplication app, LauncherData data)
	{
		final ScreenMetrics settings = app.getSettings();
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// Home
		////////////////////////////////////////////////////////////////////////////////////////////

		data.setEnabled(true);
		// The lock flags all start false, so items can be resized, moved, added, removed and
		// edited.
		data.setDropTargetsShown(true);
		data.setRotation(4);
		data.setStatusBarEnabled(true);
		data.setStatusBarColor(DefaultStyles.SWATCH_NONE);
		data.setNavigationBarColor(DefaultStyles.SWATCH_NONE);
		data.setLaunchAnimation(Gravity.NO_GRAVITY);
		data.setIconAnimation(1);
		data.setIconAnimationDelay(20);
		data.setAnimationScale(1f);
		data.setGridMarker(null);
		// dpToPx turns density-independent units into pixels, so the edge drag zone keeps the same
		// physical width on every screen density.
		data.setEdgeDragSize(settings.dpToPx(25f));
		data.setResizeLocked(false);
		data.setRearrangeLocked(false);
		data.setAddRemoveLocked(false);
		data.setEditItemsLocked(false);
		data.setPopupMenuLocked(false);
		data.setSmoothResize(true);
		data.setThrowawayLocked(false);
		data.setAnimationEnabled(true);
		data.setRearrangeEnabled(false);
		data.setFreeSpanEnabled(true);
		data.setResizeAll(false);
		data.setEntryExit(0);
		data.setPreviewMode(3);
		data.setIconName("res:ic_folder_icon_circle");
		data.setIconEnabled(false);
		data.setSkipTheme(false);
		data.setNoShadow(false);
		data.setScreenColor(DefaultStyles.SWATCH_FOLDER_BACKGROUND);
		data.setBorderColor(DefaultStyles.SWATCH_FOLDER_BORDER);
		data.setBackdropColor(DefaultStyles.SWATCH_FOLDER_HOVER);
		data.setBackdropMode(0);
		data.setFolderSize(settings.getFolderCellWidth(), settings.getFolderCellHeight());
		data.setIconSize(settings.getIconSize());
		data.setLabelEnabled(true);
		data.setLabelSingleLine(true);
		data.setLabelFont(settings.getFont());
		data.setLabelSize(settings.getDefaultLabelSize());
		data.setLabelColor(DefaultStyles.SWATCH_TEXT);
		data.setShadowEnabled(true);
		data.setShadowSize(5);
		data.setShadowColor(DefaultStyles.SWATCH_SHADOW);
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// Gestures
		////////////////////////////////////////////////////////////////////////////////////////////
		
		data.setProximityWaveOnceAction(null);
		// Only four gesture slots get an action (preset ids 2, 13 and 3 here and below); every
		// other gesture slot is cleared to null.
		data.setHomeButtonNotOnDefaultHomeAction(new PresetAction(app, 2));
		data.setHomeButtonDoubleTapAction(null);
		data.setBackButtonOnDefaultHomeAction(null);
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// Corners
		////////////////////////////////////////////////////////////////////////////////////////////
		
		data.setBackButtonNotOnDefaultHomeAction(null);
		data.setBackButtonLongOnDefaultHomeAction(null);
		data.setBackButtonLongNotOnDefaultHomeAction(null);
		data.setBackButtonDoubleOnDefaultHomeAction(null);
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// Touch
		////////////////////////////////////////////////////////////////////////////////////////////
		
		data.setBackButtonDoubleNotOnDefaultHomeAction(null);
		data.setSwipeUp2Action(null);
		// The home button on the default home page runs preset action 13.
		data.setHomeButtonOnDefaultHomeAction(new PresetAction(app, 13));
		data.setSwipeUpAction(null);
		data.setSwipeDownAction(null);
		data.setDoubleTapAction(null);
		data.setSwipeDown2Action(null);
		data.setRotateLeftAction(null);
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// Pages
		////////////////////////////////////////////////////////////////////////////////////////////
		
		data.setPinchInAction(new PresetAction(app, 3));
		data.setRotateRightAction(null);
		data.setPinchOutAction(null);
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// Icon theme
		////////////////////////////////////////////////////////////////////////////////////////////
		
		data.setIconTheme(null);
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// Background
		////////////////////////////////////////////////////////////////////////////////////////////
		
		data.setBackgroundIcon(new IconLoader(app, data, "res:frame_bkg_04", app.getSettings().getIconSize(), true, true, false, false));
		// Frame background, mask and overlay each get an icon loader at icon size, but the
		// background and mask layers start disabled and so does the overlay.
		data.setFrameBackgroundEnabled(false);
		data.setFrameBackgroundMasked(false);
		data.setFrameBackgroundTranslationX(0f);
		data.setFrameBackgroundTranslationY(0f);
		data.setFrameBackgroundScaleX(1f);
		data.setFrameBackgroundScaleY(1f);
		data.setFrameBackgroundRotationX(0f);
		data.setFrameBackgroundRotationY(0f);
		data.setFrameBackgroundRotationZ(0f);
		data.setFrameIconTranslationX(0f);
		data.setFrameIconTranslationY(0f);
		data.setFrameIconScaleX(1.0f);
		data.setFrameIconScaleY(1.0f);
		data.setFrameIconRotationX(0f);
		data.setFrameIconRotationY(0f);
		data.setFrameIconRotationZ(0f);
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// Mask
		////////////////////////////////////////////////////////////////////////////////////////////
		
		data.setMaskIcon(new IconLoader(app, data, "res:frame_mask_01", app.getSettings().getIconSize(), true, true, false, false));
		// The mask is configured but disabled; the 0.85 scales apply only if it is switched on
		// later.
		data.setFrameMaskEnabled(false);
		data.setFrameMaskTranslationX(0f);
		data.setFrameMaskTranslationY(0f);
		// Mask scale 0.85 shrinks the mask to 85 percent of the icon in both directions.
		data.setFrameMaskScaleX(0.85f);
		data.setFrameMaskScaleY(0.85f);
		data.setFrameMaskRotationX(0f);
		data.setFrameMaskRotationY(0f);
		data.setFrameMaskRotationZ(0f);
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// Overlay
		////////////////////////////////////////////////////////////////////////////////////////////
		
		data.setOverlayIcon(new IconLoader(app, data, "res:frame_overlay_01", app.getSettings().getIconSize(), true, true, false, false));
		// The overlay starts disabled but is marked masked, so enabling it later also applies the
		// mask to it.
		data.setFrameOverlayEnabled(false);
		data.setFrameOverlayMasked(true);
		data.setFrameOverlayTranslationX(0f);
		data.setFrameOverlayTranslationY(0f);
		data.setFrameOverlayScaleX(1.0f);
		data.setFrameOverlayScaleY(1.0f);
		data.setFrameOverlayRotationX(0f);
		data.setFrameOverlayRotationY(0f);
		data.setFrameOverlayRotationZ(0f);
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// Tint
		////////////////////////////////////////////////////////////////////////////////////////////
		
		final int clear = -7368817;
		// The same value is stored in all nine palette slots, dominant, vibrant and muted alike.
		data.setDominantColor(clear);
		data.setVibrantColor(clear);
		data.setVibrantLightColor(clear);
		data.setVibrantDarkColor(clear);
		data.setVibrantInverseColor(clear);
		data.setMutedColor(clear);
		data.setMutedLightColor(clear);
		data.setMutedDarkColor(clear);
		data.setMutedInverseColor(clear);
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// Frame
		////////////////////////////////////////////////////////////////////////////////////////////
		
		data.setAccentColor(DefaultStyles.SWATCH_ACCENT);
		// Light theme, with blur and unread badges enabled.
		data.setDarkTheme(false);
		data.setBlurEnabled(true);
		data.setUnreadEnabled(true);
		data.setUnreadIconColor(false);
		data.setUnreadPositionX(1.0f);
		data.setUnreadPositionY(0.0f);
		data.setUnreadRadius(0.8f);
		data.setUnreadBackgroundColor(DefaultStyles.SWATCH_ACCENT);
		data.setUnreadBorderColor(DefaultStyles.SWATCH_FILL);
		// Stroke width and unread label size go through dpToPx like the edge drag size, so they
		// scale with screen density.
		data.setLabelStrokeWidth(settings.dpToPx(1f));
		data.setUnreadShadowColor(DefaultStyles.SWATCH_STROKE);
		data.setUnreadLabelSize(settings.dpToPx(15f));
		data.setUnreadLabelColor(DefaultStyles.SWATCH_FILL);
		data.setUnreadLabelShadowColor(DefaultStyles.SWATCH_NONE);
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// Paint style
		////////////////////////////////////////////////////////////////////////////////////////////
		
		LabeledIconView.applyPaintStyle(app, data);
	}
	
	/**
	 * Turns the flag on; this is its only default.
	 */
	public static void applyFlag(LauncherApplication app, Flag data)
    {
		data.setOn(true);
    }
	
	/**
	 * Starts the counter at 1 and marks it active.
	 */
	public static void applyCounter(LauncherApplication app, Counter data)
    {
		data.setValue(1);
		data.setActive(true);
    }
	
	/**
	 * Builds three desktop pages, each a new grid of type 0, and fills them with app icons in the
	 * bottom corners: calendar and contacts on page 0, camera and settings plus a web shortcut on
	 * page 1, browser and email on page 2.
	 */
	public static DataDesktop createDesktop(LauncherApplication app, LauncherData data)
	{
		// Named settings, which is why the local for the settings app below is called
		// settingsItem: Java does not allow a second local named settings in the same method.
		final ScreenMetrics settings = app.getSettings();
		final int span = settings.getCellSpan();
		
		// Create data
		DataDesktop profile = new DataDesktop();
		// Runs before the grids are built because each SpanGrid takes its span, size, label and
		// shadow values from the profile's getters.
		applyBasicLayout(app, profile);
		// Holds only the current page's grid; each pass of the loop replaces it.
		SpanGrid items = null;
		
		// The desktop icon size, passed to createAppItem and used as the icon loader size.
		int mode = profile.getIconSize();
		
		// Create icons
        final HashMap<String, AppItem> apps = data.getAppShortcuts();
		
		// For each page
		for (int i = 0; i < 3; i++)
		{
			// Create cells
			items = new SpanGrid(0, data.createGridContext(profile, data.getDockSettings(), data.getLeftDock(), data.getRightDock(), data.getFixedDock(), data.getCurrentScreen()), 
												profile.getCellSpan(), profile.getGridWidth(), profile.getGridHeight(), profile.getGridWidth(), profile.getIconSize(),
												profile.isLabelEnabled(), profile.isLabelSingleLine(), profile.getLabelFont(), profile.getLabelIndex(), profile.getLabelColor(), profile.isShadowEnabled(), profile.getShadowSize(), profile.getShadowColor());
			// The page is registered with the profile before it is filled, so pages are added in
			// loop order 0, 1, 2.
			profile.addScreen(items, -1);
			
			// The loop counter doubles as the page number; each page puts one app in the left and
			// one in the right bottom corner.
			switch (i)
			{
				// Corners are computed from the grid: with 10 rows, 8 columns and span 2, calendar
				// goes to row 8 column 0 and contacts to row 8 column 6, each covering 2 x 2
				// sub-cells.
				case 0: // Calendar, contacts
				{
					// Create the text item for the calendar
					IconLabelItem calendar = createCalendarItem(apps, mode, items, app, data);
					
					// Create the text item for the contacts
					IconLabelItem contacts = createContactsItem(apps, mode, items, app, data);
					
					// Items are added before placeWithSpan marks their cells; a missing app leaves
					// its corner empty.
					if (calendar != null)
					{
						// Add the item to the grid
						items.addItem(calendar);
						
						// Reserve the grid cells for this item
						calendar.placeWithSpan(items, items.getRowCount() - span, 0, span, span);
					}
					
					if (contacts != null)
					{
						// Add the item to the grid
						items.addItem(contacts);
						
						// Reserve the grid cells for this item
						contacts.placeWithSpan(items, items.getRowCount() - span, items.getColumnCount() - span, span, span);
					}
				}
				break;
				
				// Besides the camera and settings corners, this page gets a shortcut two spans
				// above the left corner.
				case 1: // Camera
				{
					// Create the text item for the camera app
					IconLabelItem camera = createCameraItem(apps, mode, items, app, data);
					
					// Create the text item for the settings app
					IconLabelItem settingsItem = createSettingsItem(apps, mode, items, app, data);
					
					// Camera and settings use the same left and right bottom corners as the other
					// pages.
					if (camera != null)
					{
						// Add the item to the grid
						items.addItem(camera);
						
						// Reserve the grid cells for this item
						camera.placeWithSpan(items, items.getRowCount() - span, 0, span, span);
					}
					
					// The item is added to the grid first; placeWithSpan then reserves its cells.
					if (settingsItem != null)
					{
						// Add the item to the grid
						items.addItem(settingsItem);
						
						// Reserve the grid cells for this item
						settingsItem.placeWithSpan(items, items.getRowCount() - span, items.getColumnCount() - span, span, span);
					}
					
					// Add a shortcut to the demo video
					ShortcutItem watch = new ShortcutItem(new ComponentName(app, LauncherActivity.class));
					// The shortcut's info names LauncherActivity, but the intent it carries is an
					// ACTION_VIEW of a web address, which the system routes to whatever app
					// handles such links.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=vxitogE81dY"));
					// Placed directly above the camera corner: with 10 rows and span 2 its row is
					// 10 - 2 - 2 = 6, while the camera sits at row 8. Its position is passed to
					// the constructor instead of through placeWithSpan.
					IntentItem shortcut = new IntentItem(data, items, watch, items.getRowCount() - span - span, 
							0, span, span, true, new LabelLoader(app, "str:" + app.getResources().getString(R.string.watch_demo)), 
							new IconLoader(app, data, "res:ic_watch_demo", settings.getIconSize(), false, false, false, false), intent, null, true);
					// This shortcut does not depend on any resolved app, so it is always added.
					items.addItem(shortcut);
				}
				break;
				
				// Browser and email take the two bottom corners; nothing else goes on this page.
				case 2: // Browser, email
				{
					// Create the text item for the browser
					IconLabelItem browser = createBrowserItem(apps, mode, items, app, data);
					
					// Create the text item for the email
					IconLabelItem email = createEmailItem(apps, mode, items, app, data);
					
					// A null from createBrowserItem means no browser resolved or matched a known
					// app, and the left corner stays empty.
					if (browser != null)
					{
						// Add the item to the grid
						items.addItem(browser);
						
						// Reserve the grid cells for this item
						browser.placeWithSpan(items, items.getRowCount() - span, 0, span, span);
					}
					
					// Email goes to the right corner: column count minus span.
					if (email != null)
					{
						// Add the item to the grid
						items.addItem(email);
						
						// Reserve the grid cells for this item
						email.placeWithSpan(items, items.getRowCount() - span, items.getColumnCount() - span, span, span);
					}
				}
				break;

				default:
				break;
			}
		}
		
		// Return page
		return profile;
	}

	/**
	 * Builds the dock grid as type 1 and lays out up to six apps at its corners and near edges,
	 * with panel 0 centred on the top row.
	 */
	public static DataDock createDock(LauncherApplication app, LauncherData data)
	{
		final ScreenMetrics settings = app.getSettings();
		final int span = settings.getCellSpan();
		
		// Create structures
		DataDock profile = new DataDock();
		applyDockLayout(app, profile);
		
		// The new dock goes in the second context slot; the desktop, side docks, fixed dock and
		// current screen come from data.
		profile.setGrid(new SpanGrid(1, data.createGridContext(data.getDesktop(), profile, data.getLeftDock(), data.getRightDock(), data.getFixedDock(), data.getCurrentScreen()), 
				profile.getCellSpan(), profile.getGridWidth(), profile.getGridHeight(), profile.getGridWidth(), profile.getIconSize(),
				profile.isLabelEnabled(), profile.isLabelSingleLine(), profile.getLabelFont(), profile.getLabelIndex(), profile.getLabelColor(), profile.isShadowEnabled(), profile.getShadowSize(), profile.getShadowColor()));
		// Fetched back from the profile so the items below land in the grid the dock owns.
		SpanGrid items = profile.getGrid();
		
		int mode = profile.getIconSize();
		
		// Create icons
        final HashMap<String, AppItem> apps = data.getAppShortcuts();
		
		// All six items are resolved before any is placed; each placement below is skipped on
		// null.
		IconLabelItem dialer = createDialerItem(apps, mode, items, app, data);
		IconLabelItem messaging = createMessagingItem(apps, mode, items, app, data);
		IconLabelItem browser = createBrowserItem(apps, mode, items, app, data);
		IconLabelItem email = createEmailItem(apps, mode, items, app, data);
		IconLabelItem camera = createCameraItem(apps, mode, items, app, data);
		IconLabelItem calculator = createCalculatorItem(apps, mode, items, app, data);
		
		// The top row holds dialer at column 0, messaging at column 1, browser at column count
		// minus two spans and email at column count minus one span.
		if (dialer != null)
		{
			items.addItem(dialer);
			dialer.placeWithSpan(items, 0, 0, span, span);
		}

		if (messaging != null)
		{
			items.addItem(messaging);
			messaging.placeWithSpan(items, 0, 1, span, span);
		}

		if (browser != null)
		{
			items.addItem(browser);
			// With 10 columns and span 2 the browser starts at column 6 and the email at column 8.
			browser.placeWithSpan(items, 0, items.getColumnCount() - span - span, span, span);
		}
		
		if (email != null)
		{
			items.addItem(email);
			email.placeWithSpan(items, 0, items.getColumnCount() - span, span, span);
		}

		if (camera != null)
		{
			items.addItem(camera);
			// Camera and calculator take the bottom-left and bottom-right corners.
			camera.placeWithSpan(items, items.getRowCount() - span, 0, span, span);
		}

		if (calculator != null)
		{
			items.addItem(calculator);
			calculator.placeWithSpan(items, items.getRowCount() - span, items.getColumnCount() - span, span, span);
		}

		// Add the panel in the middle of the dock
		int panelId = Panel.getPanelResource(app, 0);
		// Panel 0 must exist in getPanelInfos and be a FolderItem, otherwise get returns null or
		// the cast throws.
		FolderItem panelItem = (FolderItem) data.getPanelInfos().get(0);
		// The column uses integer division: 10 columns and span 2 give 10 / 2 - 2 / 2 = 4, so the
		// panel covers columns 4 and 5. It is added without checking whether other items already
		// use those cells.
		items.addItem(new ResourceItem(data, items, panelItem, 0, items.getColumnCount() / 2 - span / 2, span, span, true, panelId));
		
		return profile;
	}
	
	/**
	 * Builds the left side dock: style values from applyWorkspaceLayout, then a grid of type 2
	 * whose arguments are read back through the style's getters.
	 */
	public static IconStyle createLeftDock(LauncherApplication app, LauncherData data)
	{
		// Create structures
		IconStyle profile = new IconStyle();
		applyWorkspaceLayout(app, profile);
		
		// The new style sits in the third context slot, the left dock's place, while the other
		// slots are read from data.
		profile.setListener(new SpanGrid(2, data.createGridContext(data.getDesktop(), data.getDockSettings(), profile, data.getRightDock(), data.getFixedDock(), data.getCurrentScreen()), 
				profile.getTint(), profile.getLeft(), profile.getRight(), profile.getTop(), profile.getRadius(),
				profile.isSelected(), profile.isFocused(), profile.getFont(), profile.getAlpha(), profile.getSwatch(), profile.isBold(), profile.getWeight(), profile.getLightSwatch()));
		
		return profile;
	}
	
	/**
	 * Builds the right side dock the same way as the left one but with applySearchLayout's values,
	 * which leave it disabled, and a grid of type 3.
	 */
	public static IconStyle createRightDock(LauncherApplication app, LauncherData data)
	{
		// Create structures
		IconStyle profile = new IconStyle();
		applySearchLayout(app, profile);
		
		// The new style fills the fourth context slot, the right dock's place.
		profile.setListener(new SpanGrid(3, data.createGridContext(data.getDesktop(), data.getDockSettings(), data.getLeftDock(), profile, data.getFixedDock(), data.getCurrentScreen()), 
				profile.getTint(), profile.getLeft(), profile.getRight(), profile.getTop(), profile.getRadius(),
				profile.isSelected(), profile.isFocused(), profile.getFont(), profile.getAlpha(), profile.getSwatch(), profile.isBold(), profile.getWeight(), profile.getLightSwatch()));
		return profile;
	}
	
	/**
	 * Builds the fixed dock grid as type 4 and adds two full-width panels: panel 3 sized from its
	 * icon size and panel 2 one span high at the start.
	 */
	public static DataFixedDock createFixedDock(LauncherApplication app, LauncherData data)
	{
		final ScreenMetrics settings = app.getSettings();
		final int span = settings.getCellSpan();
		
		// Create structures
		DataFixedDock profile = new DataFixedDock();
		applyHotseatLayout(app, profile);
		
		// The new dock fills the fifth context slot, between the side docks and the current
		// screen.
		profile.setGrid(new SpanGrid(4, data.createGridContext(data.getDesktop(), data.getDockSettings(), data.getLeftDock(), data.getRightDock(), profile, data.getCurrentScreen()), 
				profile.getCellSpan(), profile.getGridWidth(), profile.getGridHeight(), profile.getGridWidth(), profile.getIconSize(),
				profile.isLabelEnabled(), profile.isLabelSingleLine(), profile.getLabelFont(), profile.getLabelIndex(), profile.getLabelColor(), profile.isShadowEnabled(), profile.getShadowSize(), profile.getShadowColor()));
		
		// Add the panel at the bottom, sized to its preferred height
		int panelIdBottom = Panel.getPanelResource(app, 3);
		SpanGrid items = profile.getGrid();
		// Panel keys 3 and 2 must map to FolderItems in getPanelInfos.
		FolderItem panelItem = (FolderItem) data.getPanelInfos().get(3);
		// The panel's icon size is divided by the pixel size of one grid step, which is the
		// smaller screen side divided by the grid height, and rounded by adding 0.5 before
		// truncating. Example: icon size 120, smaller side 1080, grid height 12 gives 1080 / 12 =
		// 90 and 120 / 90 + 0.5 = 1.83, so 1.
		int height = (int) (0.5f + (float) panelItem.getIconSize() / (float) (Math.min(settings.getScreenWidth(), settings.getScreenHeight()) / profile.getGridHeight()));
		// The offset argument is grid height minus the computed height, so the panel sits at the
		// far end of the grid; its span is the grid width times span by the height times span.
		items.addItem(new ResourceItem(data, items, panelItem, 0, profile.getGridHeight() - height, profile.getGridWidth() * span, height * span, true, panelIdBottom));

		// Add the panel at the top
		int panelIdTop = Panel.getPanelResource(app, 2);
		// The same grid object as before; panel 2 is added to it at offset 0, one span tall.
		items = profile.getGrid();
		panelItem = (FolderItem) data.getPanelInfos().get(2);
		// Both panels span the full grid width times the cell span.
		items.addItem(new ResourceItem(data, items, panelItem, 0, 0, profile.getGridWidth() * span, span, true, panelIdTop));
		
		return profile;
	}

	/**
	 * The true flag passed to the constructor is not explained by this file; the new data is then
	 * filled with all home defaults.
	 */
	public static LauncherData createLauncher(LauncherApplication app)
	{
		// Create structures
		LauncherData myLauncher = new LauncherData(app, true);
		applyHomeConfig(app, myLauncher);
		return myLauncher;
	}
	
	/**
	 * Returns a new Flag that applyFlag has switched on.
	 */
	public static Flag createHome(LauncherApplication app, LauncherData data)
	{
		// Create structures
		Flag profile = new Flag();
		applyFlag(app, profile);
		return profile;
	}
	
	/**
	 * Returns a new Counter set by applyCounter to value 1 and active.
	 */
	public static Counter createPopupMenu(LauncherApplication app, LauncherData data)
	{
		// Create structures
		Counter profile = new Counter();
		applyCounter(app, profile);
		return profile;
	}
	
	/**
	 * Builds the app drawer from a scrolling layout and a paged layout that share the current
	 * orientation, then configures both along with the cells.
	 */
	public static LauncherLayout createAppDrawer(LauncherApplication app, LauncherData data)
	{
		// Read once, so both hosts are built for the same orientation.
		boolean landscape = app.getSettings().isLandscape();
		
		ScreenLayout screen = new ScreenLayout(landscape);
		PagedLayout paged = new PagedLayout(landscape);
		LauncherLayout cells = new LauncherLayout();
		
		// The hosts are attached before applyAppDrawer, which configures the same two objects
		// through its own parameters.
		cells.setGridHost(screen);
		cells.setListHost(paged);
		
		// Returns the cells object; the two hosts are reached only through it.
		applyAppDrawer(app, data, cells, paged, screen);
		return cells;
	}
	
	/**
	 * Builds the widget drawer cache and registers every panel, widget provider and shortcut known
	 * to data.
	 */
	public static LauncherCache createWidgetDrawer(LauncherApplication app, LauncherData data)
	{
		// Create structures
		LauncherCache profile = new LauncherCache();
		applyWidgetDrawer(app, profile);
		
		// Add item references
		Map<Integer, ?> panels = data.getPanelInfos();
		// Each panel value is cast to FolderItem, so a value of any other type throws a
		// ClassCastException.
		for (Integer key : panels.keySet())
			profile.addShortcutItem(app, (FolderItem) panels.get(key));
		
		// Widget providers are cast to the data WidgetItem type, not the grid WidgetItem used in
		// applyFolderItems.
		Map<String, ?> widgets = data.getWidgetProviders();
		for (String key : widgets.keySet())
			profile.addWidget(app, (WidgetItem) widgets.get(key));
		
		// Shortcuts are added last; within each group the order follows the map's iteration order.
		Map<String, ?> shortcuts = data.getShortcutInfos();
		for (String key : shortcuts.keySet())
			profile.addShortcut(app, (ShortcutItem) shortcuts.get(key));
		
		// Return profile
		return profile;
	}
	
	/**
	 * The fade animation is the drawer's only default setting.
	 */
	public static void applyWidgetDrawer(LauncherApplication app, LauncherCache profile)
	{
		profile.setFilter(new FadeDrawerAnimation());
	}
}
