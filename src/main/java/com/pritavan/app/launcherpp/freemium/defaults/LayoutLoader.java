/*
 * Restores the launcher's saved state from binary files in the app's files directory under
 * Persistence.rootPath, one file per area: the home flag, the global launcher settings, the
 * desktop, each dock, the app drawer, the widget drawer and the popup menu. Each loader opens its
 * file with a DataInputStream and reads fields in a fixed order, so the read sequence is the file
 * format and every field must be read in the order it was written. Two helpers are shared:
 * readItem decodes a tagged action record and readCellRect decodes a five-int Swatch. loadScreen
 * decodes a screen_<n> grid file; the desktop, dock and folder loaders call it, and it calls
 * itself for folders. Screens and drawer contents look items up in the maps of a LauncherData, and
 * the drawer contents use the tags and display settings of a layout from loadAppDrawerState, so
 * those two must be loaded first.
 */
package com.pritavan.app.launcherpp.freemium.defaults;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pritavan.android.util.view.PageTransformer;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.actions.AppLaunchAction;
import com.pritavan.app.launcherpp.freemium.actions.IntentAction;
import com.pritavan.app.launcherpp.freemium.actions.LauncherAction;
import com.pritavan.app.launcherpp.freemium.actions.PresetAction;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.GridItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.data.FolderItem;
import com.pritavan.app.launcherpp.freemium.data.ShortcutItem;
import com.pritavan.app.launcherpp.freemium.data.WidgetItem;
import com.pritavan.app.launcherpp.freemium.data.desktop.DataDesktop;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataDock;
import com.pritavan.app.launcherpp.freemium.iconstyle.IconStyle;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataFixedDock;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.IntentItem;
import com.pritavan.app.launcherpp.freemium.grid.ResourceItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.flag.Flag;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.layout.PagedLayout;
import com.pritavan.app.launcherpp.freemium.layout.ScreenLayout;
import com.pritavan.app.launcherpp.freemium.counter.Counter;
import com.pritavan.app.launcherpp.freemium.data.cache.LauncherCache;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.transition.AppDrawerTransition;
import com.pritavan.app.launcherpp.freemium.view.gridmarker.GridMarker;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.view.theme.IconTheme;
import com.pritavan.app.launcherpp.freemium.view.theme.ThemePackage;
import com.pritavan.app.launcherpp.freemium.view.widgetdrawer.animation.DrawerAnimation;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static loaders; every public method reads one state file and wraps any failure in a
 * RuntimeException, with the stream closed in a finally block.
 */
public class LayoutLoader {

	// Action type codes: 1 = preset, 2 = app launch, 3 = intent; anything else means no action.
	private static LauncherAction readItem(LauncherApplication application, DataInputStream dis) throws IOException, URISyntaxException {
		LauncherAction action = null;
		switch (dis.readInt()) {
		case 1:
			action = new PresetAction(application, dis.readInt());
			break;
		case 2:
			action = new AppLaunchAction(application, ComponentName.unflattenFromString(dis.readUTF()));
			break;
		case 3:
			ComponentName name = ComponentName.unflattenFromString(dis.readUTF());
			Intent uri = null;
			String extra = null;
			// The flag picks which one of two strings follows: with it set, an intent URI is read
			// and extra stays null; with it clear, a plain string is read and uri stays null.
			boolean hasUri = dis.readBoolean();
			if (hasUri) {
				// Intent.parseUri with flags 0 can throw URISyntaxException; it is declared on
				// this method and the calling loader wraps it in a RuntimeException.
				uri = Intent.parseUri(dis.readUTF(), 0);
			}
			else {
				extra = dis.readUTF();
			}
			// One more string always follows the URI-or-extra pair and is passed as the last
			// constructor argument.
			action = new IntentAction(application, name, uri, extra, dis.readUTF());
			break;
		}
		return action;
	}

	/**
	 * The home file holds a single boolean, which becomes the on state of a new Flag.
	 */
	public static Flag loadHomeState(LauncherApplication application, LauncherData data) {
		DataInputStream dis = null;
		Flag HomePreferences = new Flag();

		try {
			File f = new File(application.getFilesDir() + Persistence.rootPath + "home");
			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
			boolean val = dis.readBoolean();
			HomePreferences.setOn(val);
		} catch (Exception e) {
			// A missing file surfaces as a FileNotFoundException and is rethrown unchecked like
			// any other error, so callers never receive a partly filled Flag.
			throw new RuntimeException(e);
		} finally {
			if (dis != null) {
				// A failure while closing is only printed; the value already read is still
				// returned.
				try { dis.close(); } catch (IOException ignored) { ignored.printStackTrace(); }
			}
		}

		return HomePreferences;
	}

	/**
	 * Fills a new LauncherData from the launcher file with one setter per field, then initialises
	 * ScreenMetrics from the finished object.
	 */
	public static LauncherData loadLauncherModel(LauncherApplication application) {
		DataInputStream dis = null;

		LauncherData LauncherData = new LauncherData(application, false);

		try {
			File f = new File(application.getFilesDir() + Persistence.rootPath + "launcher");
			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
			// From here on each read depends on the ones before it: adding, removing or reordering
			// a field shifts every later value, so this sequence must mirror the file layout
			// exactly.
			LauncherData.setEnabled(dis.readBoolean());
			LauncherData.setDropTargetsShown(dis.readBoolean());
			LauncherData.setRotation(dis.readInt());
			LauncherData.setStatusBarEnabled(dis.readBoolean());
			// Every colour-like setting is stored as a five-int Swatch and decoded by
			// readCellRect.
			LauncherData.setStatusBarColor(readCellRect(dis));
			LauncherData.setNavigationBarColor(readCellRect(dis));
			LauncherData.setLaunchAnimation(dis.readInt());
			LauncherData.setIconAnimation(dis.readInt());
			LauncherData.setIconAnimationDelay(dis.readInt());
			LauncherData.setAnimationScale(dis.readFloat());
			LauncherData.setResizeLocked(dis.readBoolean());
			LauncherData.setRearrangeLocked(dis.readBoolean());
			LauncherData.setAddRemoveLocked(dis.readBoolean());
			// Only an int id is stored; GridMarker.create turns it into a marker for this
			// application.
			LauncherData.setGridMarker(GridMarker.create(application, dis.readInt()));
			LauncherData.setEdgeDragSize(dis.readInt());
			LauncherData.setEditItemsLocked(dis.readBoolean());
			LauncherData.setPopupMenuLocked(dis.readBoolean());
			LauncherData.setSmoothResize(dis.readBoolean());
			LauncherData.setThrowawayLocked(dis.readBoolean());
			LauncherData.setAnimationEnabled(dis.readBoolean());
			LauncherData.setRearrangeEnabled(dis.readBoolean());
			LauncherData.setFreeSpanEnabled(dis.readBoolean());
			LauncherData.setResizeAll(dis.readBoolean());
			LauncherData.setEntryExit(dis.readInt());
			LauncherData.setPreviewMode(dis.readInt());
			LauncherData.setIconName(dis.readUTF());
			LauncherData.setIconEnabled(dis.readBoolean());
			LauncherData.setSkipTheme(dis.readBoolean());
			LauncherData.setNoShadow(dis.readBoolean());
			LauncherData.setScreenColor(readCellRect(dis));
			LauncherData.setBorderColor(readCellRect(dis));
			LauncherData.setBackdropColor(readCellRect(dis));
			LauncherData.setBackdropMode(dis.readInt());
			// Java evaluates arguments left to right, so the first int in the file becomes the
			// first argument of setFolderSize.
			LauncherData.setFolderSize(dis.readInt(), dis.readInt());
			LauncherData.setIconSize(dis.readInt());
			LauncherData.setLabelEnabled(dis.readBoolean());
			LauncherData.setLabelSingleLine(dis.readBoolean());
			LauncherData.setLabelFont(new FontSpec(application, dis.readUTF()));
			LauncherData.setLabelSize(dis.readInt());
			LauncherData.setLabelColor(readCellRect(dis));
			LauncherData.setShadowEnabled(dis.readBoolean());
			LauncherData.setShadowSize(dis.readInt());
			LauncherData.setShadowColor(readCellRect(dis));
			// These nineteen action slots are read in file order, which is not the grouping their
			// names suggest. Each slot is whatever readItem returns, so a slot whose code is not
			// 1, 2 or 3 is set to null.
			LauncherData.setProximityWaveOnceAction(readItem(application, dis));
			LauncherData.setHomeButtonNotOnDefaultHomeAction(readItem(application, dis));
			LauncherData.setHomeButtonDoubleTapAction(readItem(application, dis));
			LauncherData.setBackButtonOnDefaultHomeAction(readItem(application, dis));
			LauncherData.setBackButtonNotOnDefaultHomeAction(readItem(application, dis));
			LauncherData.setBackButtonLongOnDefaultHomeAction(readItem(application, dis));
			LauncherData.setBackButtonLongNotOnDefaultHomeAction(readItem(application, dis));
			LauncherData.setBackButtonDoubleOnDefaultHomeAction(readItem(application, dis));
			LauncherData.setBackButtonDoubleNotOnDefaultHomeAction(readItem(application, dis));
			LauncherData.setSwipeUp2Action(readItem(application, dis));
			LauncherData.setHomeButtonOnDefaultHomeAction(readItem(application, dis));
			LauncherData.setSwipeUpAction(readItem(application, dis));
			LauncherData.setSwipeDownAction(readItem(application, dis));
			LauncherData.setDoubleTapAction(readItem(application, dis));
			LauncherData.setSwipeDown2Action(readItem(application, dis));
			LauncherData.setRotateLeftAction(readItem(application, dis));
			LauncherData.setPinchInAction(readItem(application, dis));
			LauncherData.setRotateRightAction(readItem(application, dis));
			LauncherData.setPinchOutAction(readItem(application, dis));
			// An empty string means no icon theme is stored; setIconTheme is then never called and
			// the object keeps the theme it was built with.
			String str = dis.readUTF();
			if (str.length() > 0) {
				LauncherData.setIconTheme(IconTheme.load(new ThemePackage(application, str), true));
			}

			IconLoader loader = null;
			// Each of the three optional icon specs is a string that is always read; only a
			// non-empty spec builds an IconLoader. The loader takes its size from the application
			// settings, not from any value in this file.
			String dialogDrawerSpecLookup = dis.readUTF();
			if (dialogDrawerSpecLookup.length() > 0) {
				loader = new IconLoader(application, LauncherData, dialogDrawerSpecLookup, application.getSettings().getIconSize(), true, true, false, false);
			}

			IconLoader widthActionGroupMenuValue2 = null;
			String popupActionPopupItemWidth = dis.readUTF();
			if (popupActionPopupItemWidth.length() > 0) {
				widthActionGroupMenuValue2 = new IconLoader(application, LauncherData, popupActionPopupItemWidth, application.getSettings().getIconSize(), true, true, false, false);
			}

			IconLoader widthUserMenuValueTextStartInput = null;
			String typeSheetMenuFullCategoryColor = dis.readUTF();
			if (typeSheetMenuFullCategoryColor.length() > 0) {
				widthUserMenuValueTextStartInput = new IconLoader(application, LauncherData, typeSheetMenuFullCategoryColor, application.getSettings().getIconSize(), true, true, false, false);
			}

			// The three loaders are assigned only after all three strings are read; a spec that
			// was empty leaves its loader null.
			LauncherData.setBackgroundIcon(loader);
			LauncherData.setMaskIcon(widthActionGroupMenuValue2);
			LauncherData.setOverlayIcon(widthUserMenuValueTextStartInput);
			// Four frame layers follow: background, icon, mask and overlay. Each stores seven
			// floats in the order translation X and Y, scale X and Y, rotation X, Y and Z,
			// preceded by one or two booleans. The icon layer has no boolean of its own.
			LauncherData.setFrameBackgroundEnabled(dis.readBoolean());
			LauncherData.setFrameBackgroundMasked(dis.readBoolean());
			LauncherData.setFrameBackgroundTranslationX(dis.readFloat());
			LauncherData.setFrameBackgroundTranslationY(dis.readFloat());
			LauncherData.setFrameBackgroundScaleX(dis.readFloat());
			LauncherData.setFrameBackgroundScaleY(dis.readFloat());
			LauncherData.setFrameBackgroundRotationX(dis.readFloat());
			LauncherData.setFrameBackgroundRotationY(dis.readFloat());
			LauncherData.setFrameBackgroundRotationZ(dis.readFloat());
			LauncherData.setFrameIconTranslationX(dis.readFloat());
			LauncherData.setFrameIconTranslationY(dis.readFloat());
			LauncherData.setFrameIconScaleX(dis.readFloat());
			LauncherData.setFrameIconScaleY(dis.readFloat());
			LauncherData.setFrameIconRotationX(dis.readFloat());
			LauncherData.setFrameIconRotationY(dis.readFloat());
			LauncherData.setFrameIconRotationZ(dis.readFloat());
			LauncherData.setFrameMaskEnabled(dis.readBoolean());
			LauncherData.setFrameMaskTranslationX(dis.readFloat());
			LauncherData.setFrameMaskTranslationY(dis.readFloat());
			LauncherData.setFrameMaskScaleX(dis.readFloat());
			LauncherData.setFrameMaskScaleY(dis.readFloat());
			LauncherData.setFrameMaskRotationX(dis.readFloat());
			LauncherData.setFrameMaskRotationY(dis.readFloat());
			LauncherData.setFrameMaskRotationZ(dis.readFloat());
			LauncherData.setFrameOverlayEnabled(dis.readBoolean());
			LauncherData.setFrameOverlayMasked(dis.readBoolean());
			LauncherData.setFrameOverlayTranslationX(dis.readFloat());
			LauncherData.setFrameOverlayTranslationY(dis.readFloat());
			LauncherData.setFrameOverlayScaleX(dis.readFloat());
			LauncherData.setFrameOverlayScaleY(dis.readFloat());
			LauncherData.setFrameOverlayRotationX(dis.readFloat());
			LauncherData.setFrameOverlayRotationY(dis.readFloat());
			LauncherData.setFrameOverlayRotationZ(dis.readFloat());
			// These nine palette colours are stored as raw ints, not as Swatches, unlike the
			// accent colour that follows.
			LauncherData.setDominantColor(dis.readInt());
			LauncherData.setVibrantColor(dis.readInt());
			LauncherData.setVibrantLightColor(dis.readInt());
			LauncherData.setVibrantDarkColor(dis.readInt());
			LauncherData.setVibrantInverseColor(dis.readInt());
			LauncherData.setMutedColor(dis.readInt());
			LauncherData.setMutedLightColor(dis.readInt());
			LauncherData.setMutedDarkColor(dis.readInt());
			LauncherData.setMutedInverseColor(dis.readInt());
			LauncherData.setAccentColor(readCellRect(dis));
			LauncherData.setDarkTheme(dis.readBoolean());
			LauncherData.setBlurEnabled(dis.readBoolean());
			LauncherData.setUnreadEnabled(dis.readBoolean());
			LauncherData.setUnreadIconColor(dis.readBoolean());
			LauncherData.setUnreadPositionX(dis.readFloat());
			LauncherData.setUnreadPositionY(dis.readFloat());
			LauncherData.setUnreadRadius(dis.readFloat());
			LauncherData.setUnreadBackgroundColor(readCellRect(dis));
			LauncherData.setUnreadBorderColor(readCellRect(dis));
			// The label stroke width sits in the stream between the unread colours, so it must be
			// read at exactly this point.
			LauncherData.setLabelStrokeWidth(dis.readInt());
			LauncherData.setUnreadShadowColor(readCellRect(dis));
			LauncherData.setUnreadLabelSize(dis.readInt());
			LauncherData.setUnreadLabelColor(readCellRect(dis));
			LauncherData.setUnreadLabelShadowColor(readCellRect(dis));

			// Called only after every field is set, so ScreenMetrics sees the complete settings;
			// it is skipped when any earlier read throws.
			ScreenMetrics.init(application, LauncherData);
		} catch (Exception e) {
			// Any read error, including a truncated file (EOFException), is rethrown unchecked and
			// no LauncherData is returned.
			throw new RuntimeException(e);
		} finally {
			if (dis != null) {
				try { dis.close(); } catch (IOException ignored) { ignored.printStackTrace(); }
			}
		}

		return LauncherData;
	}

	/**
	 * Reads five ints and passes them to the Swatch constructor in the order written;
	 * left-to-right argument evaluation keeps the first int as the first argument.
	 */
	private static Swatch readCellRect(DataInputStream dis) throws IOException {
		return new Swatch(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());
	}

	/**
	 * Decodes one screen file into a SpanGrid: a header of grid settings, an item count, then per
	 * item a common prefix (rollover flag, cell, spans, two actions), a type code and a payload
	 * for that type. Items whose target cannot be found are either dropped or handed to the
	 * application as pending items, depending on the type.
	 */
	private static SpanGrid loadScreen(final LauncherApplication application, final String path, final LauncherData LauncherData) {
		// These maps are the lookups for the saved keys: apps by their component string, widget
		// providers by a string, and panels by an int key that is autoboxed for the get.
		Map AppShortcuts = LauncherData.getAppShortcuts();
		Map widgetInfos = LauncherData.getWidgetProviders();
		LauncherData.getShortcutInfos();
		Map panelInfos = LauncherData.getPanelInfos();
		// The PackageManager is used only by the shortcut case, to test whether the target package
		// is installed.
		PackageManager PackUser = application.getPackageManager();

		DataInputStream dis = null;

		try {
			File f = new File(path);
			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
			// Seven ints, two booleans, a font spec string, an int, a Swatch, a boolean, an int
			// and a Swatch, all read left to right into the SpanGrid constructor.
			SpanGrid SpanGrid = new SpanGrid(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readBoolean(), dis.readBoolean(), new FontSpec(application, dis.readUTF()), dis.readInt(), readCellRect(dis), dis.readBoolean(), dis.readInt(), readCellRect(dis));
			// A count of zero or less skips the loop and yields an empty grid with only the header
			// settings.
			int iconCount = dis.readInt();

			for (int i = 0; i < iconCount; i++) {
				boolean rolloverEnabled = dis.readBoolean();
				int cellX = dis.readInt();
				int cellY = dis.readInt();
				int spanX = dis.readInt();
				int spanY = dis.readInt();
				// Both actions are read before the type code, so the stream stays aligned even
				// when the item built below is later discarded.
				LauncherAction primaryAction = readItem(application, dis);
				LauncherAction secondaryAction = readItem(application, dis);
				com.pritavan.app.launcherpp.freemium.grid.GridItem curr = null;

				// Item type codes: 0 = app, 1 = folder, 2 = widget, 3 = shortcut, 4 = panel.
				switch (dis.readInt()) {
				case 0: {
					String iconSpec = dis.readUTF();
					boolean iconFirstOption = dis.readBoolean();
					boolean iconSecondOption = dis.readBoolean();
					int iconValue = dis.readInt();
					String labelSpec = dis.readUTF();
					String componentKey = dis.readUTF();

					// A key with no installed app gives null here. The item is still built, on a
					// placeholder app, so it can be restored later through the pending list.
					AppItem TmpAppShortcut = (AppItem) AppShortcuts.get(componentKey);

					// The grid's own icon size is given to the icon loader, so icons follow the
					// screen they sit on rather than a global size.
					IconLabelItem IconLabelItem = new IconLabelItem(LauncherData, SpanGrid, null != TmpAppShortcut ? TmpAppShortcut : new AppItem(ComponentName.unflattenFromString(componentKey), 0L), cellX, cellY, spanX, spanY,
							rolloverEnabled, new LabelLoader(application, labelSpec),
							new IconLoader(application, LauncherData, iconSpec, SpanGrid.getIconSize()
									, iconValue, iconFirstOption, iconSecondOption, false, false));

					// Only a resolved app is placed in the grid now. Otherwise the pending item
					// records the grid, the saved key and the built item, and the last argument is
					// null in that branch.
					if (null != TmpAppShortcut) {
						curr = IconLabelItem;
					}
					else {
						application.addPendingItem(new LauncherApplication.PendingItem(SpanGrid, componentKey, IconLabelItem, TmpAppShortcut));
					}
					break;
				}
				case 1: {
					// A folder stores a third action of its own, read ahead of its icon and label
					// fields, which is set on the folder item below.
					LauncherAction folderAction = readItem(application, dis);
					String iconSpec = dis.readUTF();
					boolean iconFirstOption = dis.readBoolean();
					boolean iconSecondOption = dis.readBoolean();
					int iconValue = dis.readInt();
					boolean folderOption = dis.readBoolean();
					boolean folderEnabled = dis.readBoolean();
					int folderRank = dis.readInt();
					String labelSpec = dis.readUTF();
					long folderId = dis.readLong();
					Swatch firstSwatch = readCellRect(dis);
					Swatch secondSwatch = readCellRect(dis);
					Swatch thirdSwatch = readCellRect(dis);
					int folderRow = dis.readInt();
					int folderSpanX = dis.readInt();
					int folderSpanY = dis.readInt();
					boolean folderVisible = dis.readBoolean();
					boolean folderLocked = dis.readBoolean();
					int folderScreenId = dis.readInt();

					// The folder's contents are another screen file named by the stored id, read
					// by calling loadScreen with the same LauncherData. An error there arrives
					// here as a RuntimeException and is wrapped again by the catch below.
					SpanGrid folderGrid = loadScreen(application, application.getFilesDir() + Persistence.rootPath + "screen_" + folderScreenId, LauncherData);
					// The GridItem carries the folder's grid and saved id; the swatches, row, cell
					// size and label flags read above are then copied onto it.
					GridItem folder = new GridItem(LauncherData, folderGrid, folderId);
					folder.setPosition(folderGrid);
					folder.setFirst(firstSwatch);
					folder.setSecond(secondSwatch);
					folder.setThird(thirdSwatch);
					folder.setRow(folderRow);
					folder.setCellSize(folderSpanX, folderSpanY);
					folder.setLabelIconized(folderVisible);
					folder.setLabelOpened(folderLocked);

					// The folder is placed in the outer grid through a WidgetGridItem, with the
					// stored cell and spans and with folderOption as the last argument.
					WidgetGridItem folderItem = new WidgetGridItem(LauncherData, SpanGrid, folder, cellX, cellY, spanX, spanY,
							rolloverEnabled, new LabelLoader(application, labelSpec),
							new IconLoader(application, LauncherData, iconSpec, SpanGrid.getIconSize()
									, iconValue, iconFirstOption, iconSecondOption, false, false), folderOption);

					// The saved enabled flag goes to setSelected and the saved rank to
					// setPreviewMode.
					folderItem.setSelected(folderEnabled);
					folderItem.setPreviewMode(folderRank);
					folderItem.setAction(folderAction);

					curr = folderItem;
					break;
				}
				case 2: {
					// A widget provider that is no longer present gives null here.
					WidgetItem widgetInfo = (WidgetItem) widgetInfos.get(dis.readUTF());
					// The item is built and its three following ints are read even when the
					// provider is null, so the whole record is consumed before the item is
					// discarded.
					com.pritavan.app.launcherpp.freemium.grid.WidgetItem labelPopupMenuWidgetSize = new com.pritavan.app.launcherpp.freemium.grid.WidgetItem(LauncherData, SpanGrid, widgetInfo, cellX, cellY, spanX, spanY,
							rolloverEnabled, dis.readInt());
					curr = labelPopupMenuWidgetSize;
					labelPopupMenuWidgetSize.setRowIndex(dis.readInt());
					labelPopupMenuWidgetSize.setSpanX(dis.readInt());
					labelPopupMenuWidgetSize.setCellSize(dis.readInt());

					// A missing widget is dropped outright; unlike apps and shortcuts, it is not
					// added to the pending list.
					if (null == widgetInfo) {
						curr = null;
					}
					break;
				}
				case 3: {
					String iconSpec = dis.readUTF();
					boolean iconFirstOption = dis.readBoolean();
					boolean iconSecondOption = dis.readBoolean();
					int iconValue = dis.readInt();
					String labelSpec = dis.readUTF();
					ComponentName component = ComponentName.unflattenFromString(dis.readUTF());
					// As in readItem, the flag chooses between an intent URI and a plain extra
					// string, and exactly one of them is read.
					boolean hasTrueValue = dis.readBoolean();
					Intent intent = null;
					String intentExtra = null;

					if (hasTrueValue) {
						intent = Intent.parseUri(dis.readUTF(), 0);
					}
					else {
						intentExtra = dis.readUTF();
					}

					ShortcutItem TmpInfo;
					try {
						// getApplicationInfo throws when the package is not installed. Any
						// exception from this check sets TmpInfo to null, which sends the item to
						// the pending list below.
						PackUser.getApplicationInfo(component.getPackageName(), 0);
						TmpInfo = new ShortcutItem(component);
					} catch (Exception e) {
						TmpInfo = null;
					}

					// When the check fails, a fresh ShortcutItem for the same component is used as
					// a placeholder so the item can still be built. The stored intent or extra is
					// passed to the item as read.
					IntentItem IntentItem = new IntentItem(LauncherData, SpanGrid, null != TmpInfo ? TmpInfo : new ShortcutItem(component), cellX, cellY, spanX, spanY,
							rolloverEnabled, new LabelLoader(application, labelSpec),
							new IconLoader(application, LauncherData, iconSpec, SpanGrid.getIconSize()
									, iconValue, iconFirstOption, iconSecondOption, false, false), intent, intentExtra, true);
					if (null != TmpInfo) {
						curr = IntentItem;
					}
					else {
						// The pending key for a shortcut is the short flattened form of its
						// component.
						application.addPendingItem(new LauncherApplication.PendingItem(SpanGrid, component.flattenToShortString(), IntentItem, TmpInfo));
					}
					break;
				}
				case 4: {
					// The panel is looked up by an int key and cast; unlike the widget case, the
					// item is kept and added to the grid whatever the lookup returns.
					ResourceItem panelItem = new ResourceItem(LauncherData, SpanGrid, (FolderItem) panelInfos.get(dis.readInt()), cellX, cellY, spanX, spanY,
							rolloverEnabled, dis.readInt());
					curr = panelItem;
					panelItem.setRowIndex(dis.readInt());
					panelItem.setSpanX(dis.readInt());
					panelItem.setCellSize(dis.readInt());
					break;
				}
				}

				// curr is null for an unresolved app or shortcut, for a missing widget and for an
				// unknown type code, and such items never reach the grid.
				if (null != curr) {
					// Actions are set only when present, so an item whose code was not 1, 2 or 3
					// keeps whatever action it was constructed with.
					if (primaryAction != null) {
						curr.setPrimaryAction(primaryAction);
					}
					if (secondaryAction != null) {
						curr.setSecondaryAction(secondaryAction);
					}
					// The item is added only after its actions are set, so the grid receives it
					// complete.
					SpanGrid.addItem(curr);
				}
			}
			// The grid is returned from inside the try; the finally block still closes the stream
			// first.
			return SpanGrid;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (dis != null) {
				try { dis.close(); } catch (IOException ignored) { ignored.printStackTrace(); }
			}
		}
	}

	/**
	 * Rebuilds the app drawer under Persistence.lock. Saved entries are restored first, in file
	 * order; every remaining installed app is appended with default tags, then the drawer is
	 * restored, sorted and listeners are notified. Without a saved contents file, all apps get
	 * default tags and sort mode 1 is used.
	 */
	public static void loadAppDrawerContents(LauncherApplication application, LauncherData LauncherData, LauncherLayout appDrawerTransition) {
		DataInputStream dis = null;

		// Clearing, rebuilding, sorting and notifying listeners all happen while holding
		// Persistence.lock, so other code that locks on it never sees a half-built drawer.
		synchronized (Persistence.lock) {
			// Existing items are removed first, so calling this again rebuilds the drawer instead
			// of adding duplicates.
			appDrawerTransition.clearItems();

			application.getSettings();

			PackageManager packManager = application.getPackageManager();

			// A copy is taken because matched entries are removed from it below; whatever remains
			// is the set of installed apps missing from the saved file. It is a shallow HashMap
			// copy, so pinning and tagging below change the same AppItem objects that LauncherData
			// holds.
			Map map = new HashMap<>(LauncherData.getAppShortcuts());

			// The drawer's display settings are captured once and passed to every folder grid
			// built below, so all folders share the drawer's current look.
			int textSwatchAppIndicatorValue2 = appDrawerTransition.getIconPadding();
			boolean prefAllShortcutCountFlag =  appDrawerTransition.isShowBadges();
			boolean prefAllShortcutBoolean = appDrawerTransition.isShowShadows();
			FontSpec prefAllShortcutNameOnly = appDrawerTransition.getIconStyle();
			int prefNameShortIcon = appDrawerTransition.getLabelSize();
			Swatch prefNameShortValueWidthFullPopupMenu = appDrawerTransition.getLabelTypeface();
			boolean editFullUserMenuValueWidthAppValueList = appDrawerTransition.isDragEnabled();
			int LayoutShowSheetMenuScreenColorSwatch = appDrawerTransition.getIconSpacing();
			Swatch MaskScreenContentValueList = appDrawerTransition.getLabelFont();

			// Tags are found by their ids 1 to 4, and any of these lookups can return null when
			// the layout lacks that tag.
			LauncherLayout.TaskProgress allTag = appDrawerTransition.findTask(1);
			LauncherLayout.TaskProgress preloadedTag = appDrawerTransition.findTask(2);
			LauncherLayout.TaskProgress downloadedTag = appDrawerTransition.findTask(3);
			LauncherLayout.TaskProgress hiddenTag = appDrawerTransition.findTask(4);

			// Makes sure the layout has a tag with id 4, as loadAppDrawerState also does.
			if (null == hiddenTag) {
				appDrawerTransition.addTask(new LauncherLayout.TaskProgress(application.getResources().getString(R.string.tag_hidden), true, false, 4));
			}

			File pFile = new File(application.getFilesDir() + Persistence.rootPath + "appdrawer_contents");
			// Unlike the other state files, a missing contents file is not an error; the else
			// branch below builds the drawer from installed apps alone.
			if (pFile.exists()) {
				try {
					dis = new DataInputStream(new BufferedInputStream(new FileInputStream(pFile)));

					int nQueue;
					// An unreadable count, such as an EOFException on an empty file, is treated as
					// zero entries, so every installed app falls through to the default-tag loop.
					try {
						nQueue = dis.readInt();
					} catch (Exception e) {
						e.printStackTrace();
						nQueue = 0;
					}
					int n = 0;
					for (n = 0; n < nQueue; n++) {
						// Each entry begins with its type; single apps and folders then have
						// different record layouts, read in the two branches below.
						int type = dis.readInt();
						// Entry type 0 is a single app, anything else a folder of apps.
						if (type == 0) {
							// A single-app record holds the component key, the pinned flag, a tag
							// count and that many tag ids, a label spec, an icon spec, two icon
							// booleans and an icon int.
							String SlotTextTrackTextContent = dis.readUTF();
							boolean binScreenSlotbuffer = dis.readBoolean();
							int slotCount = dis.readInt();
							ArrayList<LauncherLayout.TaskProgress> slots = new ArrayList<>(slotCount);
							for (int j = 0; j < slotCount; j++) {
								// Tag ids that no longer match a layout tag are skipped, so slots
								// can end up shorter than slotCount while the stream still
								// advances by one int per id.
								LauncherLayout.TaskProgress slot = appDrawerTransition.findTask(dis.readInt());
								if (slot != null) {
									slots.add(slot);
								}
							}
							String Save = dis.readUTF();
							String SlotTextXCollectVyield = dis.readUTF();
							boolean RequestCode = dis.readBoolean();
							boolean timesSlotSlotCapacityAutoLoadItem = dis.readBoolean();
							int MaskSlotItemSlot = dis.readInt();

							AppItem info = (AppItem) map.get(SlotTextTrackTextContent);
							if (info != null) {
								// Removing the match keeps this app out of the default-tag loop
								// after the file is read.
								map.remove(SlotTextTrackTextContent);
								info.setPinned(binScreenSlotbuffer);
								info.setSlots(slots.toArray(new LauncherLayout.TaskProgress[slots.size()]));
								// Pinned apps also get the hidden tag. For example, saved tag ids
								// 1 and 3 on a pinned app give the slots for ids 1 and 3 plus
								// hiddenTag.
								if (info.isPinned()) {
									info.addSlot(hiddenTag);
								}

								// Drawer items have no grid and sit at 0,0 with a 1x1 span; their
								// real positions come from arrangeItems once all entries are in.
								IconLabelItem item = new IconLabelItem(LauncherData, null, info, 0, 0, 1, 1, true, new LabelLoader(application, Save), new IconLoader(application, LauncherData, SlotTextXCollectVyield, textSwatchAppIndicatorValue2, MaskSlotItemSlot, RequestCode, timesSlotSlotCapacityAutoLoadItem, true, false));

								appDrawerTransition.addItem(item);

							} else {
								// For an app that is not installed, a placeholder AppItem is built
								// from the saved key with the same tags. It goes to the pending
								// list with a null grid instead of into the drawer.
								info = new AppItem(ComponentName.unflattenFromString(SlotTextTrackTextContent), 0L);
								info.setPinned(binScreenSlotbuffer);
								info.setSlots(slots.toArray(new LauncherLayout.TaskProgress[slots.size()]));

								if (info.isPinned()) {
									info.addSlot(hiddenTag);
								}
								IconLabelItem item = new IconLabelItem(LauncherData, null, info, 0, 0, 1, 1, true, new LabelLoader(application, Save), new IconLoader(application, LauncherData, SlotTextXCollectVyield, textSwatchAppIndicatorValue2, MaskSlotItemSlot, RequestCode, timesSlotSlotCapacityAutoLoadItem, true, false));

								application.addPendingItem(new LauncherApplication.PendingItem(null, SlotTextTrackTextContent, item, info));
							}
						} else {

							// A folder record holds the folder's own icon and label fields, its
							// id, three Swatches, a row, a cell size, two label flags, an int
							// passed to the folder grid and finally the entry count.
							String boolAutoUpdateFontSelect = dis.readUTF();
							boolean ruleViewLine = dis.readBoolean();
							boolean gallerySwatchText = dis.readBoolean();
							int DiagonalTrackViewerSybolIndentPad = dis.readInt();
							boolean womanSwatchText = dis.readBoolean();
							boolean BuySwatchSwatch = dis.readBoolean();
							int MemeBodyReferenceColorToggle = dis.readInt();
							String InputRelevantExtremeArgument = dis.readUTF();
							long relevantsAppShortcutKit = dis.readLong();
							Swatch assetLeftTmpAppShortcutMaskFoot = readCellRect(dis);
							Swatch screenLeftTmpAppShortcutMaskFoot = readCellRect(dis);
							Swatch TmpAppShortcutMaskFoot = readCellRect(dis);
							int TmpAppShortcutMask = dis.readInt();
							int QuickListSortQuickItemContentRange = dis.readInt();
							int filePreferencesPadding = dis.readInt();
							boolean motionMotionStaffContent = dis.readBoolean();
							boolean ButtonSwatchTextValue1 = dis.readBoolean();
							int MaskListCompatible = dis.readInt();
							int index5AutoTrackSysol = dis.readInt();

							// Near-square grid just large enough for all folder entries.
							int size = (int) Math.max(1.0, Math.ceil(Math.sqrt(index5AutoTrackSysol)));
							// For example, 5 entries give a size of ceil(sqrt 5) = 3 and ceil(5 /
							// 3) = 2 rows, a 3x2 grid with room for 6. Zero entries give max(1, 0)
							// for both, a 1x1 grid.
							int nRows = (int) Math.max(1.0, Math.ceil((float) index5AutoTrackSysol / size));
							SpanGrid screen = new SpanGrid(8, MaskListCompatible, 1, nRows, size, nRows, textSwatchAppIndicatorValue2,
									prefAllShortcutCountFlag, prefAllShortcutBoolean, prefAllShortcutNameOnly,
									prefNameShortIcon, prefNameShortValueWidthFullPopupMenu, editFullUserMenuValueWidthAppValueList,
									LayoutShowSheetMenuScreenColorSwatch, MaskScreenContentValueList);

							// Each folder entry uses the single-app record layout. A matched app
							// goes into the folder's grid instead of the drawer, and an unmatched
							// one is pending with that grid.
							for (int j = 0; j < index5AutoTrackSysol; j++) {
								String slotTextXCollectVyield = dis.readUTF();
								boolean measurementScreenBag = dis.readBoolean();
								int TmpAppShortcutType = dis.readInt();
								ArrayList<LauncherLayout.TaskProgress> slots = new ArrayList<>(TmpAppShortcutType);
								for (int i = 0; i < TmpAppShortcutType; i++) {
									LauncherLayout.TaskProgress slot = appDrawerTransition.findTask(dis.readInt());
									if (null != slot) {
										slots.add(slot);
									}
								}
								String NumberuserContentBagOriginScreen = dis.readUTF();
								String RequestMaskBag = dis.readUTF();
								boolean MaskBagScreenOrigin = dis.readBoolean();
								boolean OriginSwatchIconCount = dis.readBoolean();
								int MaskSwatchInputCount = dis.readInt();

								AppItem info = (AppItem) map.get(slotTextXCollectVyield);
								if (info != null) {
									map.remove(slotTextXCollectVyield);
									info.setPinned(measurementScreenBag);
									info.setSlots(slots.toArray(new LauncherLayout.TaskProgress[slots.size()]));
									if (info.isPinned()) {
										info.addSlot(hiddenTag);
									}
									IconLabelItem item = new IconLabelItem(LauncherData, null, info, 0, 0, 1, 1, true, new LabelLoader(application, NumberuserContentBagOriginScreen), new IconLoader(application, LauncherData, RequestMaskBag, textSwatchAppIndicatorValue2, MaskSwatchInputCount, MaskBagScreenOrigin, OriginSwatchIconCount, true, false));

									screen.addItem(item);
								} else {
									info = new AppItem(ComponentName.unflattenFromString(slotTextXCollectVyield), 0L);
									info.setPinned(measurementScreenBag);
									info.setSlots(slots.toArray(new LauncherLayout.TaskProgress[slots.size()]));
									if (info.isPinned()) {
										info.addSlot(hiddenTag);
									}
									IconLabelItem item = new IconLabelItem(LauncherData, null, info, 0, 0, 1, 1, true, new LabelLoader(application, NumberuserContentBagOriginScreen), new IconLoader(application, LauncherData, RequestMaskBag, textSwatchAppIndicatorValue2, MaskSwatchInputCount, MaskBagScreenOrigin, OriginSwatchIconCount, true, false));

									application.addPendingItem(new LauncherApplication.PendingItem(screen, slotTextXCollectVyield, item, info));
								}
							}

							// The folder GridItem keeps the saved id. Its wrapper is added to the
							// drawer before the setters run; since both refer to the same objects,
							// the later setters still take effect.
							GridItem comp = new GridItem(LauncherData, screen, relevantsAppShortcutKit);
							WidgetGridItem testwg = new WidgetGridItem(LauncherData, null, comp, 0, 0, 1, 1, true,
									new LabelLoader(application, InputRelevantExtremeArgument), new IconLoader(application, LauncherData, boolAutoUpdateFontSelect, textSwatchAppIndicatorValue2, DiagonalTrackViewerSybolIndentPad, ruleViewLine, gallerySwatchText, true, false), womanSwatchText);
							appDrawerTransition.addItem(testwg);

							testwg.setSelected(BuySwatchSwatch);
							testwg.setPreviewMode(MemeBodyReferenceColorToggle);
							comp.setFirst(assetLeftTmpAppShortcutMaskFoot);
							comp.setSecond(screenLeftTmpAppShortcutMaskFoot);
							comp.setThird(TmpAppShortcutMaskFoot);
							comp.setRow(TmpAppShortcutMask);
							comp.setCellSize(QuickListSortQuickItemContentRange, filePreferencesPadding);
							comp.setLabelIconized(motionMotionStaffContent);
							comp.setLabelOpened(ButtonSwatchTextValue1);
						}
					}

					// Apps that were not in the saved contents are added with default tags.
					for (Object value : map.values()) {
						AppItem info = (AppItem) value;
						// Every app not in the file gets the tag with id 1, then the id 2 tag if
						// its package has FLAG_SYSTEM, otherwise the id 3 tag.
						info.addSlot(allTag);
						try {
							int flags = packManager.getApplicationInfo(info.getComponent().getPackageName(), 0).flags;
							if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
								info.addSlot(preloadedTag);
							} else {
								info.addSlot(downloadedTag);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// New entries use a label spec and an icon spec of "app:" followed by
							// the short flattened component.
							IconLabelItem item = new IconLabelItem(LauncherData, null, info, 0, 0, 1, 1, true, new LabelLoader(application, "app:" + info.getComponent().flattenToShortString()), new IconLoader(application, LauncherData, "app:" + info.getComponent().flattenToShortString(), textSwatchAppIndicatorValue2, false, false, true, false));
							appDrawerTransition.addItem(item);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Positions are assigned first, then the order is set by the layout's stored
					// sort type.
					appDrawerTransition.arrangeItems(application, LauncherData, false);
					appDrawerTransition.applySort(LauncherData, appDrawerTransition.getSortType());

				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					if (dis != null) {
						try { dis.close(); } catch (IOException ignored) { ignored.printStackTrace(); }
					}
				}
			}
			else {
				// No saved contents: every installed app is added with default tags only.
				for (String slotName : (Set<String>) map.keySet()) {
					AppItem info = (AppItem) map.get(slotName);
					info.addSlot(allTag);

					try {
						int flags = packManager.getApplicationInfo(info.getComponent().getPackageName(), 0).flags;
						if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
							info.addSlot(preloadedTag);
						} else {
							info.addSlot(downloadedTag);
						}

						// Here the item is built in the same try as the package check, so an app
						// whose lookup fails is left out of the drawer altogether.
						IconLabelItem item = new IconLabelItem(LauncherData, null, info, 0, 0, 1, 1, true, new LabelLoader(application, "app:" + info.getComponent().flattenToShortString()), new IconLoader(application, LauncherData, "app:" + info.getComponent().flattenToShortString(), textSwatchAppIndicatorValue2, false, false, true, false));
						appDrawerTransition.addItem(item);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				appDrawerTransition.arrangeItems(application, LauncherData, false);
				// Without a saved file, sort type 1 is used instead of the layout's stored sort
				// type.
				appDrawerTransition.applySort(LauncherData, 1);
			}

			// Listeners are told about the change while the lock is still held, after either
			// branch. They are not called when a read error has already thrown.
			LauncherLayout.UpdateListener[] listeners = appDrawerTransition.getListeners();
			for (LauncherLayout.UpdateListener listener : listeners) {
				listener.onUpdate();
			}
		}
	}

	/**
	 * Reads the desktop file's grid, margin, label, shadow, scroll, wallpaper and page settings,
	 * then loads each listed screen file in turn.
	 */
	public static DataDesktop loadDesktopState(LauncherApplication application, LauncherData LauncherData) {
		DataInputStream dis = null;
		DataDesktop desktopPreferences = new DataDesktop();

		LauncherData.getCurrentScreen();

		try {
			File f = new File(application.getFilesDir() + Persistence.rootPath + "desktop");
			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));

			desktopPreferences.setCellSpan(dis.readInt());
			desktopPreferences.setGridSize(dis.readInt(), dis.readInt());
			desktopPreferences.setIconSize(dis.readInt());
			// Each margin set is four ints kept in file order in a new array; portrait comes
			// before landscape.
			desktopPreferences.setPortraitMargins(new int[] {dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt()});
			desktopPreferences.setLandscapeMargins(new int[] {dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt()});

			desktopPreferences.setLabelEnabled(dis.readBoolean());
			desktopPreferences.setLabelSingleLine(dis.readBoolean());
			desktopPreferences.setLabelFont(new FontSpec(application, dis.readUTF()));
			desktopPreferences.setLabelSize(dis.readInt());
			desktopPreferences.setLabelColor(readCellRect(dis));

			desktopPreferences.setShadowEnabled(dis.readBoolean());
			desktopPreferences.setShadowSize(dis.readInt());
			desktopPreferences.setShadowColor(readCellRect(dis));

			desktopPreferences.setPageScrollMode(dis.readInt());
			desktopPreferences.setPageScrollElasticity(dis.readFloat());
			desktopPreferences.setPageScrollShade(dis.readInt());
			desktopPreferences.setWallpaperScrollMode(dis.readInt());
			desktopPreferences.setWallpaperPortraitLeft(dis.readFloat());
			desktopPreferences.setWallpaperPortraitRight(dis.readFloat());
			desktopPreferences.setWallpaperLandscapeLeft(dis.readFloat());
			desktopPreferences.setWallpaperLandscapeRight(dis.readFloat());

			desktopPreferences.setDefaultScreenIndex(dis.readInt());
			desktopPreferences.setCurrentScreenIndex(dis.readInt());
			// Only an int id is stored, and PageTransformer.fromId turns it into a transformer.
			desktopPreferences.setPageTransformer(PageTransformer.fromId(dis.readInt()));
			desktopPreferences.setPageIndicator(dis.readUTF());
			desktopPreferences.setPageIndicatorColor(readCellRect(dis));
			ComponentName component = ComponentName.unflattenFromString(dis.readUTF());
			// An unparsable picker string (unflattenFromString gives null) and a stored
			// NONE_COMPONENT both end up as DefaultStyles.NONE_COMPONENT; any other component is
			// kept.
			desktopPreferences.setWallpaperPicker(component != null && !DefaultStyles.NONE_COMPONENT.equals(component) ? component : DefaultStyles.NONE_COMPONENT);

			// The file lists screen indices, not screens. Each index names a screen_<index> file
			// that loadScreen reads, and screens are added in the order listed.
			int nScreen = dis.readInt();
			for (int n = 0; n < nScreen; n++) {
				int index = dis.readInt();
				SpanGrid screen = loadScreen(application, application.getFilesDir() + Persistence.rootPath + "screen_" + index, LauncherData);
				desktopPreferences.addScreen(screen, -1);
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (dis != null) {
				try { dis.close(); } catch (IOException ignored) { ignored.printStackTrace(); }
			}
		}

		return desktopPreferences;
	}

	/**
	 * Reads the dock file's position, size, grid, label, shadow and colour settings, then a single
	 * screen file for the dock's grid.
	 */
	public static DataDock loadDockState(LauncherApplication application, LauncherData LauncherData) {
		DataInputStream dis = null;
		DataDock dockPreferences = new DataDock();

		LauncherData.getCurrentScreen();

		try {
			File f = new File(application.getFilesDir() + Persistence.rootPath + "dock");
			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));

			dockPreferences.setEnabled(dis.readBoolean());
			dockPreferences.setPortraitPosition(dis.readInt());
			dockPreferences.setLandscapePosition(dis.readInt());
			dockPreferences.setPortraitMinSize(dis.readInt());
			dockPreferences.setPortraitMaxSize(dis.readInt());
			dockPreferences.setLandscapeMinSize(dis.readInt());
			dockPreferences.setLandscapeMaxSize(dis.readInt());
			dockPreferences.setCellSpan(dis.readInt());
			dockPreferences.setGridSize(dis.readInt(), dis.readInt());

			dockPreferences.setIconSize(dis.readInt());
			// Each padding set is four ints in file order; portrait comes before landscape, as on
			// the desktop.
			dockPreferences.setPortraitMargins(new int[] {dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt()});
			dockPreferences.setLandscapeMargins(new int[] {dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt()});

			dockPreferences.setLabelEnabled(dis.readBoolean());
			dockPreferences.setLabelSingleLine(dis.readBoolean());
			dockPreferences.setLabelFont(new FontSpec(application, dis.readUTF()));
			dockPreferences.setLabelSize(dis.readInt());
			dockPreferences.setLabelColor(readCellRect(dis));

			dockPreferences.setShadowEnabled(dis.readBoolean());
			dockPreferences.setShadowSize(dis.readInt());
			dockPreferences.setShadowColor(readCellRect(dis));

			dockPreferences.setAffectNavigationBar(dis.readBoolean());
			dockPreferences.setPrimaryColor(readCellRect(dis));
			dockPreferences.setSecondaryColor(readCellRect(dis));
			dockPreferences.setPrimaryShadowColor(readCellRect(dis));
			dockPreferences.setSecondaryShadowColor(readCellRect(dis));


			// This int is the number of the screen_<n> file that holds the dock's grid.
			int MemeBodySlotCount = dis.readInt();

			SpanGrid screen = loadScreen(application, application.getFilesDir() + Persistence.rootPath + "screen_" + MemeBodySlotCount, LauncherData);
			dockPreferences.setGrid(screen);

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (dis != null) {
				try { dis.close(); } catch (IOException ignored) { ignored.printStackTrace(); }
			}
		}

		return dockPreferences;
	}

	/**
	 * Reads the left dock file into an IconStyle: sizes, tint, three margin ints, radius, two
	 * four-int margin sets, state flags, font, alpha and several Swatches, then one screen file.
	 */
	public static IconStyle loadLeftDockState(LauncherApplication application, LauncherData LauncherData) {
		DataInputStream dis = null;
		IconStyle leftDockPreferences = new IconStyle();

		LauncherData.getCurrentScreen();

		try {
			File f = new File(application.getFilesDir() + Persistence.rootPath + "left_dock");
			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));

			leftDockPreferences.setEnabled(dis.readBoolean());
			leftDockPreferences.setPortraitSize(dis.readInt());
			leftDockPreferences.setLandscapeSize(dis.readInt());
			leftDockPreferences.setTint(dis.readInt());
			// The three margin ints are read left to right into setMargins.
			leftDockPreferences.setMargins(dis.readInt(), dis.readInt(), dis.readInt());

			leftDockPreferences.setRadius(dis.readInt());
			leftDockPreferences.setPortraitMargins(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());
			leftDockPreferences.setLandscapeMargins(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());

			leftDockPreferences.setSelected(dis.readBoolean());
			leftDockPreferences.setFocused(dis.readBoolean());
			leftDockPreferences.setFont(new FontSpec(application, dis.readUTF()));
			leftDockPreferences.setAlpha(dis.readInt());
			leftDockPreferences.setSwatch(readCellRect(dis));

			leftDockPreferences.setBold(dis.readBoolean());
			leftDockPreferences.setWeight(dis.readInt());
			leftDockPreferences.setLightSwatch(readCellRect(dis));

			leftDockPreferences.setBackgroundColor(readCellRect(dis));
			leftDockPreferences.setVisible(dis.readBoolean());
			leftDockPreferences.setBackgroundShadowColor(readCellRect(dis));

			// This int names the screen file whose grid is passed to setListener.
			int SwatchItemCount = dis.readInt();

			SpanGrid screen = loadScreen(application, application.getFilesDir() + Persistence.rootPath + "screen_" + SwatchItemCount, LauncherData);
			leftDockPreferences.setListener(screen);

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (dis != null) {
				try { dis.close(); } catch (IOException ignored) { ignored.printStackTrace(); }
			}
		}

		return leftDockPreferences;
	}

	/**
	 * Reads the right dock file in exactly the same field order as the left dock, into a separate
	 * IconStyle.
	 */
	public static IconStyle loadRightDockState(LauncherApplication application, LauncherData LauncherData) {
		DataInputStream dis = null;
		IconStyle rightDockPreferences = new IconStyle();

		LauncherData.getCurrentScreen();
		try {
			File f = new File(application.getFilesDir() + Persistence.rootPath + "right_dock");
			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));

			rightDockPreferences.setEnabled(dis.readBoolean());
			rightDockPreferences.setPortraitSize(dis.readInt());
			rightDockPreferences.setLandscapeSize(dis.readInt());
			rightDockPreferences.setTint(dis.readInt());
			rightDockPreferences.setMargins(dis.readInt(), dis.readInt(), dis.readInt());

			rightDockPreferences.setRadius(dis.readInt());
			rightDockPreferences.setPortraitMargins(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());
			rightDockPreferences.setLandscapeMargins(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());

			rightDockPreferences.setSelected(dis.readBoolean());
			rightDockPreferences.setFocused(dis.readBoolean());
			rightDockPreferences.setFont(new FontSpec(application, dis.readUTF()));
			rightDockPreferences.setAlpha(dis.readInt());
			rightDockPreferences.setSwatch(readCellRect(dis));

			rightDockPreferences.setBold(dis.readBoolean());
			rightDockPreferences.setWeight(dis.readInt());
			rightDockPreferences.setLightSwatch(readCellRect(dis));

			rightDockPreferences.setBackgroundColor(readCellRect(dis));
			rightDockPreferences.setVisible(dis.readBoolean());
			rightDockPreferences.setBackgroundShadowColor(readCellRect(dis));

			// Selects the screen_<n> file for this dock's grid, which is passed to setListener as
			// on the left dock.
			int SwatchItemCount1 = dis.readInt();

			SpanGrid mainScreen = loadScreen(application, application.getFilesDir() + Persistence.rootPath + "screen_" + SwatchItemCount1, LauncherData);
			rightDockPreferences.setListener(mainScreen);

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (dis != null) {
				try { dis.close(); } catch (IOException ignored) { ignored.printStackTrace(); }
			}
		}

		return rightDockPreferences;
	}

	/**
	 * Reads the top dock file: enabled flag, sizes, grid size, icon size, two four-int padding
	 * sets, label and shadow settings and a background Swatch, then one screen file for its grid.
	 */
	public static DataFixedDock loadTopDockState(LauncherApplication application, LauncherData LauncherData) {
		DataInputStream dis = null;
		DataFixedDock topDockPreferences = new DataFixedDock();

		LauncherData.getCurrentScreen();
		try {
			File f = new File(application.getFilesDir() + Persistence.rootPath + "top_dock");

			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));

			topDockPreferences.setEnabled(dis.readBoolean());
			topDockPreferences.setPortraitSize(dis.readInt());
			topDockPreferences.setLandscapeSize(dis.readInt());
			topDockPreferences.setCellSpan(dis.readInt());
			topDockPreferences.setGridSize(dis.readInt(), dis.readInt());

			topDockPreferences.setIconSize(dis.readInt());
			topDockPreferences.setPortraitPadding(new int[] {dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt()});
			topDockPreferences.setLandscapePadding(new int[] {dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt()});

			topDockPreferences.setLabelEnabled(dis.readBoolean());
			topDockPreferences.setLabelSingleLine(dis.readBoolean());
			topDockPreferences.setLabelFont(new FontSpec(application, dis.readUTF()));
			topDockPreferences.setLabelSize(dis.readInt());
			topDockPreferences.setLabelColor(readCellRect(dis));

			topDockPreferences.setShadowEnabled(dis.readBoolean());
			topDockPreferences.setShadowSize(dis.readInt());
			topDockPreferences.setShadowColor(readCellRect(dis));

			topDockPreferences.setBackgroundColor(readCellRect(dis));

			// This int is the number of the screen_<n> file that holds the top dock's grid.
			int FontColorLabelShowSlot = dis.readInt();

			SpanGrid mainScreen = loadScreen(application, application.getFilesDir() + Persistence.rootPath + "screen_" + FontColorLabelShowSlot, LauncherData);
			topDockPreferences.setGrid(mainScreen);

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (dis != null) {
				try { dis.close(); } catch (IOException ignored) { ignored.printStackTrace(); }
			}
		}

		return topDockPreferences;
	}

	/**
	 * Builds the drawer layout from the appdrawer file: display settings, tags, then a
	 * ScreenLayout and a PagedLayout host, and finally the stored sort type. The drawer's items
	 * are filled in separately by loadAppDrawerContents.
	 */
	public static LauncherLayout loadAppDrawerState(LauncherApplication application, LauncherData LauncherData) {
		DataInputStream dis = null;
		// The tablet flag comes from the application settings, not from the file, and is given to
		// both hosts built below.
		boolean tabletLayout = application.getSettings().isTabletLayout();
		LauncherLayout appDrawerPreferences = new LauncherLayout();

		try {
			File f = new File(application.getFilesDir() + Persistence.rootPath + "appdrawer");
			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
			appDrawerPreferences.setAutoArrange(dis.readBoolean());
			appDrawerPreferences.setCompactMode(dis.readBoolean());
			appDrawerPreferences.setPageIndex(dis.readInt());
			appDrawerPreferences.setRows(dis.readInt());
			appDrawerPreferences.setDefaultIcon(readCellRect(dis));
			appDrawerPreferences.setPortraitPadding(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());
			appDrawerPreferences.setLandscapePadding(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());
			appDrawerPreferences.setIconPadding(dis.readInt());
			appDrawerPreferences.setShowBadges(dis.readBoolean());
			appDrawerPreferences.setShowShadows(dis.readBoolean());
			appDrawerPreferences.setIconStyle(new FontSpec(application, dis.readUTF()));
			appDrawerPreferences.setLabelSize(dis.readInt());
			appDrawerPreferences.setLabelTypeface(readCellRect(dis));
			appDrawerPreferences.setDragEnabled(dis.readBoolean());
			appDrawerPreferences.setIconSpacing(dis.readInt());
			appDrawerPreferences.setLabelFont(readCellRect(dis));
			appDrawerPreferences.setShowLabels(dis.readBoolean());
			appDrawerPreferences.setAllowOverlap(dis.readBoolean());
			appDrawerPreferences.setLockedLayout(dis.readBoolean());
			appDrawerPreferences.setBackgroundImage(readCellRect(dis));
			appDrawerPreferences.setSelectedBackground(readCellRect(dis));
			appDrawerPreferences.setLabelStyle(new FontSpec(application, dis.readUTF()));
			appDrawerPreferences.setPressedImage(readCellRect(dis));
			appDrawerPreferences.setFocusedImage(readCellRect(dis));
			appDrawerPreferences.setPageWidth(dis.readInt());
			appDrawerPreferences.setPageHeight(dis.readInt());
			appDrawerPreferences.setMaxItems(dis.readInt());
			appDrawerPreferences.setDragImage(readCellRect(dis));
			appDrawerPreferences.setReady(dis.readBoolean());
			appDrawerPreferences.setEmptyIcon(readCellRect(dis));
			appDrawerPreferences.setLayoutMode(dis.readInt());
			// Only an int id is stored; AppDrawerTransition.create builds the adapter from it.
			appDrawerPreferences.setAppDrawerAdapter(AppDrawerTransition.create(dis.readInt()));

			int tasks = dis.readInt();

			for (int k = 0; k < tasks; k++) {
				// A tag record is a name, two booleans and an int id, read left to right;
				// getProgress returns that id.
				LauncherLayout.TaskProgress task = new LauncherLayout.TaskProgress(dis.readUTF(), dis.readBoolean(), dis.readBoolean(), dis.readInt());
				// Tags with ids 1 to 4 take their names from string resources, so their stored
				// names are ignored; any other id keeps the name read from the file.
				switch (task.getProgress()) {
				case 1:
					task.setName(application.getResources().getString(R.string.tag_all));
					break;
				case 2:
					task.setName(application.getResources().getString(R.string.tag_preloaded));
					break;
				case 3:
					task.setName(application.getResources().getString(R.string.tag_downloaded));
					break;
				case 4:
					task.setName(application.getResources().getString(R.string.tag_hidden));
					break;
				}
				appDrawerPreferences.addTask(task);
			}

			// Guarantees a tag with id 4 even when the file lists none.
			if (null == appDrawerPreferences.findTask(4)) {
				appDrawerPreferences.addTask(new LauncherLayout.TaskProgress(application.getResources().getString(R.string.tag_hidden), true, false, 4));
			}

			// Both hosts read portrait and landscape column and row counts first, then their own
			// scroll, index or page settings.
			ScreenLayout screen = new ScreenLayout(tabletLayout);
			screen.setPortraitColumns(dis.readInt());
			screen.setLandscapeColumns(dis.readInt());
			screen.setPortraitRows(dis.readInt());
			screen.setLandscapeRows(dis.readInt());
			screen.setScrollTrackShown(dis.readBoolean());
			screen.setScrollTrackColor(readCellRect(dis));
			screen.setThumbColor(readCellRect(dis));
			screen.setAlphabetsShown(dis.readBoolean());
			screen.setAlphabetsNormalColor(readCellRect(dis));
			screen.setAlphabetsHighlightedColor(readCellRect(dis));
			screen.setAlphabetsBackgroundColor(readCellRect(dis));
			screen.setCalloutShown(dis.readBoolean());
			screen.setCalloutBackgroundColor(readCellRect(dis));
			screen.setCalloutTextColor(readCellRect(dis));
			appDrawerPreferences.setGridHost(screen);

			PagedLayout paged = new PagedLayout(tabletLayout);
			paged.setPortraitColumns(dis.readInt());
			paged.setLandscapeColumns(dis.readInt());
			paged.setPortraitRows(dis.readInt());
			paged.setLandscapeRows(dis.readInt());
			paged.setScrollMode(dis.readInt());
			paged.setElasticity(dis.readFloat());
			paged.setScrollShade(dis.readInt());
			paged.setPageIndicator(dis.readUTF());
			paged.setPageIndicatorColor(readCellRect(dis));
			paged.setPageTransformer(PageTransformer.fromId(dis.readInt()));
			appDrawerPreferences.setListHost(paged);

			// The last int in the file is the sort type; it is applied here, while the drawer
			// still has no items.
			appDrawerPreferences.applySort(LauncherData, dis.readInt());

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (dis != null) {
				try { dis.close(); } catch (IOException ignored) { ignored.printStackTrace(); }
			}
		}

		return appDrawerPreferences;
	}

	/**
	 * The widget drawer file holds a single int for the filter animation; the drawer's panels,
	 * widgets and shortcuts come from the LauncherData maps, added in that order.
	 */
	public static LauncherCache loadWidgetDrawerState(LauncherApplication application, LauncherData LauncherData) {
		DataInputStream systemWhiteBlackPreferences = null;
		LauncherCache widgetDrawerPreferences = new LauncherCache();

		try {
			File f = new File(application.getFilesDir() + Persistence.rootPath + "widgetdrawer");
			systemWhiteBlackPreferences = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));

			widgetDrawerPreferences.setFilter(DrawerAnimation.create(systemWhiteBlackPreferences.readInt()));

			Map panels = LauncherData.getPanelInfos();
			// Each panel is added under its map key, followed by every widget provider and then
			// every shortcut.
			for (Integer index : (Set<Integer>) panels.keySet()) {
				widgetDrawerPreferences.addShortcutItem(application, (FolderItem) panels.get(index));
			}

			for (WidgetItem widgetInfo : LauncherData.getWidgetProviders().values()) {
				widgetDrawerPreferences.addWidget(application, widgetInfo);
			}

			Map shortcuts = LauncherData.getShortcutInfos();
			for (String key : (Set<String>) shortcuts.keySet()) {
				widgetDrawerPreferences.addShortcut(application, (ShortcutItem) shortcuts.get(key));
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (systemWhiteBlackPreferences != null) {
				try { systemWhiteBlackPreferences.close(); } catch (IOException ignored) { ignored.printStackTrace(); }
			}
		}

		return widgetDrawerPreferences;
	}

	/**
	 * The popup menu file holds an int value followed by an active flag, read into a new Counter.
	 */
	public static Counter loadPopupMenuState(LauncherApplication application, LauncherData LauncherData) {
		DataInputStream dis = null;
		Counter popupMenuPreferences = new Counter();

		try {
			File f = new File(application.getFilesDir() + Persistence.rootPath + "popupmenu");
			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
			popupMenuPreferences.setValue(dis.readInt());
			popupMenuPreferences.setActive(dis.readBoolean());
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (dis != null) {
				try { dis.close(); } catch (IOException ignored) { ignored.printStackTrace(); }
			}
		}

		return popupMenuPreferences;
	}
}
