/*
 * Keeps the launcher's in-memory settings and its catalogs of installed components. Most state is
 * plain fields behind getter and setter pairs. Four groups of rotation, scale and translation
 * values are each folded into a Matrix whenever one value changes. The constructor fills the
 * catalogs through loadPanels, which queries PackageManager and AppWidgetManager for launcher
 * activities, widget providers and shortcut-creating activities and builds the panel entries, then
 * applies saved cell indexes from shared preferences. When a package is reloaded, updated or
 * removed, the synchronized package methods bring the catalogs, every held grid and the current
 * app drawer layout into line, then save them through Persistence.
 */
package com.pritavan.app.launcherpp.freemium.data;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.Log;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.actions.LauncherAction;
import com.pritavan.app.launcherpp.freemium.data.cache.LauncherCache;
import com.pritavan.app.launcherpp.freemium.counter.Counter;
import com.pritavan.app.launcherpp.freemium.data.desktop.DataDesktop;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataDock;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataFixedDock;
import com.pritavan.app.launcherpp.freemium.iconstyle.IconStyle;
import com.pritavan.app.launcherpp.freemium.flag.Flag;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.layout.PagedLayout;
import com.pritavan.app.launcherpp.freemium.layout.ScreenLayout;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.panel.Panel;
import com.pritavan.app.launcherpp.freemium.panel.PanelAllApps;
import com.pritavan.app.launcherpp.freemium.panel.PanelAppsList;
import com.pritavan.app.launcherpp.freemium.panel.PanelClock;
import com.pritavan.app.launcherpp.freemium.panel.PanelPill;
import com.pritavan.app.launcherpp.freemium.panel.PanelSearchBar;
import com.pritavan.app.launcherpp.freemium.view.gridmarker.GridMarker;
import com.pritavan.app.launcherpp.freemium.view.theme.IconTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Only the methods that rebuild the catalogs or edit the grids lock on this object; the accessors
 * and the matrix setters take no lock.
 */
public class LauncherData {

    private boolean enabled;
    /**
     * Set only by the constructor and read back through isFirstRun.
     */
    private boolean firstRun;

    private IconTheme iconTheme;
    private IconLoader themeIconLoader;
    private boolean themeEnabled;
    private boolean wallpaperEnabled;
    /**
     * Inputs for the frame background transform. Each setFrameBackground setter stores one value
     * and calls updateRotationMatrix, which rebuilds rotationMatrix from all seven of them.
     */
    private float rotationTranslateX, rotationTranslateY;
    private float rotationScaleX, rotationScaleY;
    private float rotationX, rotationY, rotationZ;
    /**
     * Starts as the identity matrix and stays so until a frame background setter runs. The same
     * instance is reset and refilled on each update, so a reference taken from
     * getFrameBackgroundMatrix sees later changes.
     */
    private Matrix rotationMatrix = new Matrix();

    /**
     * Inputs for the frame icon transform, written by the setFrameIcon setters and folded into
     * widgetMatrix by updateWidgetMatrix.
     */
    private float widgetTranslateX, widgetTranslateY;
    private float widgetScaleX, widgetScaleY;
    private float widgetRotationX, widgetRotationY, widgetRotationZ;
    private Matrix widgetMatrix = new Matrix();
    /**
     * Read through getFrameMask and written through setMaskIcon; widgetReady below backs
     * isFrameMaskEnabled.
     */
    private IconLoader widgetIconLoader;
    private boolean widgetReady;

    /**
     * Inputs for the frame mask transform, written by the setFrameMask setters and folded into
     * panelMatrix by updatePanelMatrix.
     */
    private float panelTranslateX, panelTranslateY;
    private float panelScaleX, panelScaleY;
    private float panelRotationX, panelRotationY, panelRotationZ;
    private Matrix panelMatrix = new Matrix();
    /**
     * Backs getFrameOverlay and setOverlayIcon; panelReady backs isFrameOverlayEnabled.
     */
    private IconLoader panelIconLoader;
    private boolean panelReady;

    /**
     * Backs isFrameOverlayMasked. The dock values below are written by the setFrameOverlay setters
     * and folded into dockMatrix by updateDockMatrix.
     */
    private boolean dockReady;
    private float dockTranslateX, dockTranslateY;
    private float dockScaleX, dockScaleY;
    private float dockRotationX, dockRotationY, dockRotationZ;
    private Matrix dockMatrix = new Matrix();

    /**
     * screenWidth is written by setLaunchAnimation; cellWidth and cellHeight are written together
     * by setFolderSize.
     */
    private int screenWidth, cellWidth, cellHeight;

    /**
     * These margins and paddings are reached only through the color-named int accessors further
     * down, and spacing through setLabelSize and getLabelIndex.
     */
    private int marginTop, marginBottom, marginLeft, marginRight;
    private int paddingTop, paddingBottom, paddingLeft, paddingRight;
    private int spacing;

    private Swatch primarySwatch, secondarySwatch, tertiarySwatch;
    private Swatch accentSwatch;
    private Swatch labelSwatch;
    private FontSpec fontSpec;
    /**
     * Stored through setIconSize. The icon loaders built in reloadPackage and updatePackageAdded
     * take their size from the application's settings, not from this field.
     */
    private int iconSize;

    private boolean showStatusBar, showNavBar, showDock;
    private boolean autoArrange;
    private boolean showLabels;
    private boolean dragEnabled;

    /**
     * Each gesture action has exactly one setter and one getter, whose names differ from the
     * field; for example setProximityWaveOnceAction writes tapAction and
     * getProximityWaveOnceAction reads it.
     */
    private LauncherAction tapAction, longPressAction, doubleTapAction, swipeUpAction, swipeDownAction, swipeLeftAction, swipeRightAction, pinchInAction, pinchOutAction;
    /**
     * Written and read through the home button and back button accessors; for example
     * setHomeButtonDoubleTapAction writes dockLongPressAction.
     */
    private LauncherAction dockTapAction, dockLongPressAction, dockSwipeUpAction, dockSwipeDownAction, dockSwipeLeftAction, dockSwipeRightAction;
    /**
     * searchAction is written by setBackButtonDoubleNotOnDefaultHomeAction and menuAction by
     * setSwipeDown2Action.
     */
    private LauncherAction searchAction, menuAction, backAction, homeAction;

    private boolean gridVisible;

    private boolean showMarkers;
    private boolean snapEnabled, wobbleEnabled;
    /**
     * gridScale, gridOffsetX and gridOffsetY back the unread position X, unread position Y and
     * unread radius accessors, in that order.
     */
    private float gridScale, gridOffsetX, gridOffsetY;
    private Swatch cellSwatch, highlightSwatch;
    private int highlightAlpha;

    private Swatch overlaySwatch;
    private int overlayAlpha;
    private Swatch borderSwatch;

    private Swatch gridSwatch, shadowSwatch;

    private int rowCount, maxColumns;

    private boolean showIcons, showText, showShadow, showTitle, showHeader;
    private int headerHeight, headerWidth;

    /**
     * Launcher activities keyed by ComponentName.flattenToShortString. The LinkedHashMap keeps
     * insertion order for iteration, and putting an existing key again replaces the value without
     * moving the entry.
     */
    private HashMap<String,AppItem> appShortcuts = new LinkedHashMap<String,AppItem>();
    /**
     * Widget providers keyed by the flattened provider component. Being a plain HashMap, iteration
     * order is unspecified, and that order is the order widgets are handed to the binder in
     * loadWidgetProviders.
     */
    private HashMap<String,WidgetItem> widgetProviders = new HashMap<String,WidgetItem>();
    /**
     * Shortcut-creating activities keyed by the flattened component; like widgetProviders this has
     * no defined iteration order.
     */
    private HashMap<String,ShortcutItem> shortcutInfos = new HashMap<String,ShortcutItem>();
    /**
     * Panel entries keyed by panel id, iterated in the order loadPanels inserts them.
     */
    private HashMap<Integer,FolderItem> panelInfos = new LinkedHashMap<Integer,FolderItem>();

    private Flag flag;
    private DataDesktop desktop;
    private DataDock dock;
    private IconStyle leftDock;
    private IconStyle iconStyle;
    private DataFixedDock fixedDock;
    /**
     * reloadPackage, updatePackageAdded and removePackageData all dereference currentScreen
     * without a check, so it must be set before any of them runs.
     */
    private LauncherLayout currentScreen;

    /**
     * The load methods and reloadPackage skip the binder when this is null, but updatePackageAdded
     * and removePackageData call it directly, so it must be set before those run.
     */
    private LauncherCache shortcutBinder;

    /**
     * Exposed through getPopupMenuSettings and setPopupMenuSettings.
     */
    private Counter textBinder;

    private boolean sortEnabled;

    private int pageIndex;
    private boolean recentlyChanged;
    private Swatch swatchA;
    private Swatch swatchB;

    /**
     * Written and read through the icon animation delay, edge drag size and muted inverse color
     * accessors.
     */
    private int focusedIndex, dragIndex, hoverIndex;

    private float zoom;
    private boolean dragging;
    private boolean resizing;
    private boolean editing;
    private GridMarker gridMarker;
    private int pageCount;
    private boolean animating;
    private boolean selecting;
    private boolean refreshing;

    /**
     * Stored and returned by setIconName and getIconName.
     */
    private String screenKey;

    private boolean popupMenuLocked, smoothResize, throwawayLocked, rearrangeEnabled, freeSpanEnabled, resizeAll;
    private boolean noMinSize, testerEnabled, immediateEditMode, wallpaperFitEnabled;
    /**
     * Starts true and has only a getter, so it keeps that value within this class.
     */
    private boolean labelShown = true;
    private boolean iconShadowEnabled, iconOutlineEnabled, iconGlowEnabled;

    /**
     * Order matters here: loadPanels fills appShortcuts first, so the preference pass below can
     * only match keys that were just loaded. shortcutBinder is still null at this point, so the
     * load methods skip their binder step.
     */
    public LauncherData(LauncherApplication app, boolean firstRun) {
        this.firstRun = firstRun;
        loadPanels(app);
        // Mode 0 opens the preferences privately. Every stored key is compared with the flattened
        // component keys of appShortcuts.
        Map<String,?> values = app.getSharedPreferences("UNREAD_PREF_NAME", 0).getAll();
        for (String key : values.keySet()) {
            AppItem item = appShortcuts.get(key);
            // Keys with no matching installed app are ignored, so stale entries cause no error.
            if (item != null) {
                // The value is cast to Integer, so each matched entry must have been stored as an
                // int.
                item.setCellIndex(((Integer) values.get(key)).intValue());
            }
        }
    }

    /**
     * Adds the id of the given grid and the ids of the grids held by its items of type 1.
     */
    private void collectScreenIds(TreeSet<Integer> ids, SpanGrid cell) {
        // A null grid is skipped, so callers may pass a grid that is absent.
        if (cell == null) return;
        // The grid's own id is read through getCellPadding; the set drops duplicates, so an id
        // shared by two grids is counted once.
        ids.add(cell.getCellPadding());
        // Only one level is walked: a type 1 item adds its inner grid's id, but the items of that
        // inner grid are not scanned.
        for (com.pritavan.app.launcherpp.freemium.grid.GridItem cellItem : cell.getItems()) {
            if (cellItem.getInfo().getType() == 1) {
                // Type 1 items are cast to GridItem, whose getPosition is the inner grid they
                // hold.
                ids.add(((GridItem) cellItem.getInfo()).getPosition().getCellPadding());
            }
        }
    }

    /**
     * The smallest screen id not used by any of the held grids.
     */
    public int getNextFreeScreenId() {
        // Passes the held grids, any of which may be null, to createGridContext.
        return createGridContext(desktop, dock, leftDock, iconStyle, fixedDock, currentScreen);
    }

    /**
     * Collects every live id into a sorted set from each non-null source, then returns the first
     * gap in the sequence 0, 1, 2 and so on.
     */
    public int createGridContext(DataDesktop desktop, DataDock dock, IconStyle leftDock, IconStyle iconStyle, DataFixedDock fixedDock, LauncherLayout currentScreen) {
        TreeSet<Integer> liveIds = new TreeSet<Integer>();
        if (desktop != null) {
            SpanGrid[] pages = desktop.getScreens();
            if (pages != null) {
                for (SpanGrid page : pages) collectScreenIds(liveIds, page);
            }
        }
        if (dock != null) collectScreenIds(liveIds, dock.getGrid());
        if (leftDock != null) collectScreenIds(liveIds, leftDock.getListener());
        if (iconStyle != null) collectScreenIds(liveIds, iconStyle.getListener());
        if (fixedDock != null) collectScreenIds(liveIds, fixedDock.getGrid());
        // From the current screen, type 1 containers placed directly on it count, as do the grid
        // of its grid host and each page of its list host.
        if (currentScreen != null) {
            for (com.pritavan.app.launcherpp.freemium.grid.GridItem cellItem : currentScreen.getItems()) {
                if (cellItem.getInfo().getType() == 1) {
                    liveIds.add(((GridItem) cellItem.getInfo()).getPosition().getCellPadding());
                }
            }
            ScreenLayout grid = currentScreen.getGridHost();
            if (grid != null) collectScreenIds(liveIds, grid.getGrid());
            PagedLayout paged = currentScreen.getListHost();
            if (paged != null) {
                SpanGrid[] pages = paged.getGrids();
                if (pages != null) {
                    for (SpanGrid page : pages) collectScreenIds(liveIds, page);
                }
            }
        }

        // The TreeSet yields ids in ascending order, so position i holds the i-th smallest id.
        int used = liveIds.size();
        Integer[] all = liveIds.toArray(new Integer[used]);
        for (int i = 0; i < used; i++) {
            // The first position whose value is not its own index marks a gap. With ids {0, 1, 3},
            // index 2 holds 3, so 2 is returned.
            if (i != all[i].intValue()) return i;
        }
        // No gap means ids run 0 to used minus 1, so the next id is used. With {0, 1, 2} this
        // returns 3, and with no grids at all it returns 0.
        return used;
    }

    /**
     * Stores the page index that getPreviewMode returns.
     */
    public void setPreviewMode(int pageIndex) { this.pageIndex = pageIndex; }
    public int getPreviewMode() { return pageIndex; }
    /**
     * Several accessors in this block write fields named differently from themselves; each setter
     * pairs with the getter of the same name, for example setUnreadBorderColor and
     * getUnreadBorderColor both use highlightSwatch.
     */
    public void setHomeButtonNotOnDefaultHomeAction(LauncherAction dockTapAction) { this.dockTapAction = dockTapAction; }
    public void setAccentColor(Swatch accentSwatch) { this.accentSwatch = accentSwatch; }
    public void setIconSize(int iconSize) { this.iconSize = iconSize; }
    public int getIconSize() { return iconSize; }
    public void setLabelColor(Swatch labelSwatch) { this.labelSwatch = labelSwatch; }
    public void setUnreadBorderColor(Swatch cellHighlightColor) { this.highlightSwatch = cellHighlightColor; }
    public Swatch getUnreadBorderColor() { return highlightSwatch; }
    public void setHomeButtonDoubleTapAction(LauncherAction dockLongPressAction) { this.dockLongPressAction = dockLongPressAction; }
    /**
     * setSkipTheme and isSkipTheme use showText, setNoShadow and isNoShadow use showShadow,
     * setLabelSingleLine uses showTitle, and setShadowEnabled uses showHeader.
     */
    public void setSkipTheme(boolean showText) { this.showText = showText; }
    public boolean isSkipTheme() { return showText; }
    public void setBackButtonNotOnDefaultHomeAction(LauncherAction dockSwipeUpAction) { this.dockSwipeUpAction = dockSwipeUpAction; }
    public void setNoShadow(boolean showShadow) { this.showShadow = showShadow; }
    public boolean isNoShadow() { return showShadow; }
    public void setBackButtonLongOnDefaultHomeAction(LauncherAction dockSwipeDownAction) { this.dockSwipeDownAction = dockSwipeDownAction; }
    public void setLabelSingleLine(boolean showTitle) { this.showTitle = showTitle; }
    public boolean isLabelSingleLine() { return showTitle; }
    public void setBackButtonLongNotOnDefaultHomeAction(LauncherAction dockSwipeLeftAction) { this.dockSwipeLeftAction = dockSwipeLeftAction; }
    public void setShadowEnabled(boolean showHeader) { this.showHeader = showHeader; }
    public boolean isShadowEnabled() { return showHeader; }
    public void setBackButtonDoubleOnDefaultHomeAction(LauncherAction dockSwipeRightAction) { this.dockSwipeRightAction = dockSwipeRightAction; }
    public void setBackButtonDoubleNotOnDefaultHomeAction(LauncherAction searchAction) { this.searchAction = searchAction; }
    public void setIconEnabled(boolean showIcons) { this.showIcons = showIcons; }
    public boolean isIconEnabled() { return showIcons; }

    /**
     * Each setter stores one gesture action; the getters for the same names appear further down.
     */
    public void setRotateLeftAction(LauncherAction swipeLeftAction) { this.swipeLeftAction = swipeLeftAction; }
    public void setRotateRightAction(LauncherAction swipeRightAction) { this.swipeRightAction = swipeRightAction; }
    public void setSwipeUpAction(LauncherAction swipeUpAction) { this.swipeUpAction = swipeUpAction; }
    public void setSwipeDownAction(LauncherAction swipeDownAction) { this.swipeDownAction = swipeDownAction; }
    public void setSwipeDown2Action(LauncherAction menuAction) { this.menuAction = menuAction; }
    public void setBackButtonOnDefaultHomeAction(LauncherAction backAction) { this.backAction = backAction; }
    public void setHomeButtonOnDefaultHomeAction(LauncherAction homeAction) { this.homeAction = homeAction; }
    public void setDoubleTapAction(LauncherAction doubleTapAction) { this.doubleTapAction = doubleTapAction; }
    public void setPinchInAction(LauncherAction pinchInAction) { this.pinchInAction = pinchInAction; }
    public void setPinchOutAction(LauncherAction pinchOutAction) { this.pinchOutAction = pinchOutAction; }
    public void setSwipeUp2Action(LauncherAction longPressAction) { this.longPressAction = longPressAction; }
    public void setProximityWaveOnceAction(LauncherAction tapAction) { this.tapAction = tapAction; }

    /**
     * These int setters fill the margin and padding fields: setDominantColor sets marginTop,
     * setVibrantColor marginBottom, setVibrantLightColor marginLeft, setVibrantDarkColor
     * marginRight, setVibrantInverseColor paddingTop, setMutedColor paddingBottom,
     * setMutedLightColor paddingLeft and setMutedDarkColor paddingRight.
     */
    public void setDominantColor(int actionBarSize) { this.marginTop = actionBarSize; }
    public void setVibrantLightColor(int margin) { this.marginLeft = margin; }
    public void setVibrantDarkColor(int margin) { this.marginRight = margin; }
    public void setVibrantColor(int margin) { this.marginBottom = margin; }
    public void setMutedLightColor(int padding) { this.paddingLeft = padding; }
    public void setMutedDarkColor(int padding) { this.paddingRight = padding; }
    public void setVibrantInverseColor(int padding) { this.paddingTop = padding; }
    public void setMutedColor(int padding) { this.paddingBottom = padding; }
    public void setLabelSize(int spacing) { this.spacing = spacing; }

    /**
     * Each getter returns the field its same-named setter above writes.
     */
    public int getDominantColor() { return marginTop; }
    public int getVibrantColor() { return marginBottom; }
    public int getVibrantLightColor() { return marginLeft; }
    public int getVibrantDarkColor() { return marginRight; }
    public int getVibrantInverseColor() { return paddingTop; }
    public int getMutedColor() { return paddingBottom; }
    public int getMutedLightColor() { return paddingLeft; }
    public int getMutedDarkColor() { return paddingRight; }
    public int getLabelIndex() { return spacing; }

    /**
     * overlaySwatch, overlayAlpha and borderSwatch back the unread shadow color, unread label size
     * and unread label color accessors.
     */
    public void setUnreadShadowColor(Swatch overlaySwatch) { this.overlaySwatch = overlaySwatch; }
    public Swatch getUnreadShadowColor() { return overlaySwatch; }
    public void setUnreadLabelSize(int overlayAlpha) { this.overlayAlpha = overlayAlpha; }
    public int getUnreadLabelSize() { return overlayAlpha; }
    public void setUnreadLabelColor(Swatch borderSwatch) { this.borderSwatch = borderSwatch; }
    public Swatch getUnreadLabelColor() { return borderSwatch; }

    /**
     * focusedIndex, dragIndex and hoverIndex back the icon animation delay, edge drag size and
     * muted inverse color accessors.
     */
    public void setIconAnimationDelay(int focusedIndex) { this.focusedIndex = focusedIndex; }
    public void setEdgeDragSize(int dragIndex) { this.dragIndex = dragIndex; }
    public void setMutedInverseColor(int hoverIndex) { this.hoverIndex = hoverIndex; }
    public int getIconAnimationDelay() { return focusedIndex; }
    public int getEdgeDragSize() { return dragIndex; }
    public int getMutedInverseColor() { return hoverIndex; }

    public Counter getPopupMenuSettings() { return textBinder; }
    public void setPopupMenuSettings(Counter textBinder) { this.textBinder = textBinder; }

    /**
     * Each boolean here pairs one setter with the getter of the same name: status bar uses
     * showStatusBar, rearrange lock uses showNavBar, add and remove lock uses showDock, drop
     * targets use autoArrange, labels use showLabels and edit lock uses dragEnabled.
     */
    public void setStatusBarEnabled(boolean showStatusBar) { this.showStatusBar = showStatusBar; }
    public void setRearrangeLocked(boolean showNavBar) { this.showNavBar = showNavBar; }
    public void setAddRemoveLocked(boolean showDock) { this.showDock = showDock; }
    public void setDropTargetsShown(boolean autoArrange) { this.autoArrange = autoArrange; }
    public void setLabelEnabled(boolean showLabels) { this.showLabels = showLabels; }
    public void setEditItemsLocked(boolean dragEnabled) { this.dragEnabled = dragEnabled; }
    public boolean isStatusBarEnabled() { return showStatusBar; }
    public boolean isRearrangeLocked() { return showNavBar; }
    public boolean isAddRemoveLocked() { return showDock; }
    public boolean isDropTargetsShown() { return autoArrange; }
    public boolean isLabelEnabled() { return showLabels; }
    public boolean isEditItemsLocked() { return dragEnabled; }

    /**
     * These return the live maps, not copies; changes made through them are what the package
     * methods later read, unflatten and remove from.
     */
    public HashMap<String,AppItem> getAppShortcuts() { return appShortcuts; }
    public HashMap<Integer,FolderItem> getPanelInfos() { return panelInfos; }
    public HashMap<String,WidgetItem> getWidgetProviders() { return widgetProviders; }
    public HashMap<String,ShortcutItem> getShortcutInfos() { return shortcutInfos; }

    public void setGridMarker(GridMarker gridMarker) { this.gridMarker = gridMarker; }

    /**
     * The screen, border and backdrop colors map to primarySwatch, secondarySwatch and
     * tertiarySwatch.
     */
    public Swatch getScreenColor() { return primarySwatch; }
    public Swatch getBorderColor() { return secondarySwatch; }
    public Swatch getBackdropSwatch() { return tertiarySwatch; }
    public void setScreenColor(Swatch primarySwatch) { this.primarySwatch = primarySwatch; }
    public void setBorderColor(Swatch secondarySwatch) { this.secondarySwatch = secondarySwatch; }
    public void setBackdropColor(Swatch tertiarySwatch) { this.tertiarySwatch = tertiarySwatch; }

    public FontSpec getLabelFont() { return fontSpec; }
    public void setLabelFont(FontSpec fontSpec) { this.fontSpec = fontSpec; }
    /**
     * setEntryExit stores maxColumns and setBackdropMode stores rowCount.
     */
    public void setEntryExit(int maxColumns) { this.maxColumns = maxColumns; }
    public int getEntryExit() { return maxColumns; }
    public void setBackdropMode(int rowCount) { this.rowCount = rowCount; }
    public int getBackdropMode() { return rowCount; }
    public void setHome(Flag flag) { this.flag = flag; }
    public Flag getHome() { return flag; }
    /**
     * The desktop, docks and fixed dock set here are the grids scanned by getNextFreeScreenId and
     * edited when a package changes; the package methods expect all of them to be set.
     */
    public void setDesktop(DataDesktop desktop) { this.desktop = desktop; }
    public DataDesktop getDesktop() { return desktop; }
    public void setFixedDock(DataFixedDock fixedDock) { this.fixedDock = fixedDock; }
    public DataFixedDock getFixedDock() { return fixedDock; }
    public void setLeftDock(IconStyle leftDock) { this.leftDock = leftDock; }
    public IconStyle getLeftDock() { return leftDock; }
    /**
     * setRightDock and getRightDock use the iconStyle field.
     */
    public void setRightDock(IconStyle iconStyle) { this.iconStyle = iconStyle; }
    public IconStyle getRightDock() { return iconStyle; }
    public void setDockSettings(DataDock dock) { this.dock = dock; }
    public DataDock getDockSettings() { return dock; }
    /**
     * The current screen is the app drawer layout that reloadPackage, updatePackageAdded and
     * removePackageData edit and save.
     */
    public void setCurrentScreen(LauncherLayout currentScreen) { this.currentScreen = currentScreen; }
    public LauncherLayout getCurrentScreen() { return currentScreen; }

    /**
     * The animation scale is kept in the zoom field.
     */
    public void setAnimationScale(float zoom) { this.zoom = zoom; }
    public float getAnimationScale() { return zoom; }

    /**
     * swatchA and swatchB back the status bar and navigation bar colors.
     */
    public void setStatusBarColor(Swatch swatchA) { this.swatchA = swatchA; }
    public Swatch getStatusBarColor() { return swatchA; }
    public void setNavigationBarColor(Swatch swatchB) { this.swatchB = swatchB; }
    public Swatch getNavigationBarColor() { return swatchB; }
    /**
     * The unread enabled flag is snapEnabled, and the unread icon color flag is wobbleEnabled.
     */
    public void setUnreadEnabled(boolean snapEnabled) { this.snapEnabled = snapEnabled; }
    public boolean isUnreadEnabled() { return snapEnabled; }
    public void setUnreadIconColor(boolean wobbleEnabled) { this.wobbleEnabled = wobbleEnabled; }
    public boolean isUnreadIconColor() { return wobbleEnabled; }
    public void setUnreadPositionX(float gridScale) { this.gridScale = gridScale; }
    public float getUnreadPositionX() { return gridScale; }
    public void setUnreadPositionY(float gridOffsetX) { this.gridOffsetX = gridOffsetX; }
    public float getUnreadPositionY() { return gridOffsetX; }
    public void setUnreadRadius(float gridOffsetY) { this.gridOffsetY = gridOffsetY; }
    public float getUnreadRadius() { return gridOffsetY; }
    /**
     * setDarkTheme and isDarkTheme use gridVisible.
     */
    public void setDarkTheme(boolean gridVisible) { this.gridVisible = gridVisible; }
    public boolean isDarkTheme() { return gridVisible; }

    public void setUnreadLabelShadowColor(Swatch gridSwatch) { this.gridSwatch = gridSwatch; }
    public Swatch getUnreadLabelShadowColor() { return gridSwatch; }

    /**
     * The label stroke width is kept in highlightAlpha.
     */
    public void setLabelStrokeWidth(int highlightAlpha) { this.highlightAlpha = highlightAlpha; }
    public int getLabelStrokeWidth() { return highlightAlpha; }

    /**
     * Each frame background setter rebuilds the whole matrix at once, so setting all seven values
     * rebuilds it seven times, and each step in between uses whatever values are stored at that
     * moment.
     */
    public void setFrameBackgroundTranslationY(float rotationTranslateY) {
        this.rotationTranslateY = rotationTranslateY;
        updateRotationMatrix();
    }

    public void setFrameBackgroundTranslationX(float rotationTranslateX) {
        this.rotationTranslateX = rotationTranslateX;
        updateRotationMatrix();
    }

    public void setFrameBackgroundScaleX(float rotationScaleX) {
        this.rotationScaleX = rotationScaleX;
        updateRotationMatrix();
    }

    public void setFrameBackgroundScaleY(float rotationScaleY) {
        this.rotationScaleY = rotationScaleY;
        updateRotationMatrix();
    }

    public void setFrameBackgroundRotationX(float rotationX) {
        this.rotationX = rotationX;
        updateRotationMatrix();
    }

    public void setFrameBackgroundRotationY(float rotationY) {
        this.rotationY = rotationY;
        updateRotationMatrix();
    }

    public void setFrameBackgroundRotationZ(float rotationZ) {
        this.rotationZ = rotationZ;
        updateRotationMatrix();
    }

    /**
     * These return the stored inputs, not values read back from the matrix.
     */
    public float getFrameBackgroundTranslationX() { return rotationTranslateX; }
    public float getFrameBackgroundTranslationY() { return rotationTranslateY; }
    public float getFrameBackgroundScaleX() { return rotationScaleX; }
    public float getFrameBackgroundScaleY() { return rotationScaleY; }
    public float getFrameBackgroundRotationX() { return rotationX; }
    public float getFrameBackgroundRotationY() { return rotationY; }
    public float getFrameBackgroundRotationZ() { return rotationZ; }
    /**
     * Returns the live matrix that updateRotationMatrix refills in place.
     */
    public Matrix getFrameBackgroundMatrix() { return rotationMatrix; }

    /**
     * Same pattern as the frame background setters, feeding widgetMatrix through
     * updateWidgetMatrix.
     */
    public void setFrameIconTranslationX(float widgetTranslateX) {
        this.widgetTranslateX = widgetTranslateX;
        updateWidgetMatrix();
    }

    public void setFrameIconTranslationY(float widgetTranslateY) {
        this.widgetTranslateY = widgetTranslateY;
        updateWidgetMatrix();
    }

    public void setFrameIconScaleX(float widgetScaleX) {
        this.widgetScaleX = widgetScaleX;
        updateWidgetMatrix();
    }

    public void setFrameIconScaleY(float widgetScaleY) {
        this.widgetScaleY = widgetScaleY;
        updateWidgetMatrix();
    }

    public void setFrameIconRotationX(float widgetRotationX) {
        this.widgetRotationX = widgetRotationX;
        updateWidgetMatrix();
    }

    public void setFrameIconRotationY(float widgetRotationY) {
        this.widgetRotationY = widgetRotationY;
        updateWidgetMatrix();
    }

    public void setFrameIconRotationZ(float widgetRotationZ) {
        this.widgetRotationZ = widgetRotationZ;
        updateWidgetMatrix();
    }

    /**
     * Same pattern again, feeding panelMatrix through updatePanelMatrix.
     */
    public void setFrameMaskTranslationX(float panelTranslateX) {
        this.panelTranslateX = panelTranslateX;
        updatePanelMatrix();
    }

    public void setFrameMaskTranslationY(float panelTranslateY) {
        this.panelTranslateY = panelTranslateY;
        updatePanelMatrix();
    }

    public void setFrameMaskScaleX(float panelScaleX) {
        this.panelScaleX = panelScaleX;
        updatePanelMatrix();
    }

    public void setFrameMaskScaleY(float panelScaleY) {
        this.panelScaleY = panelScaleY;
        updatePanelMatrix();
    }

    public void setFrameMaskRotationX(float panelRotationX) {
        this.panelRotationX = panelRotationX;
        updatePanelMatrix();
    }

    public void setFrameMaskRotationY(float panelRotationY) {
        this.panelRotationY = panelRotationY;
        updatePanelMatrix();
    }

    public void setFrameMaskRotationZ(float panelRotationZ) {
        this.panelRotationZ = panelRotationZ;
        updatePanelMatrix();
    }

    /**
     * setRotation and getRotation use pageCount.
     */
    public void setRotation(int pageCount) { this.pageCount = pageCount; }
    public int getRotation() { return pageCount; }

    /**
     * The frame background icon loader is stored in themeIconLoader and read through
     * getFrameBackground.
     */
    public void setBackgroundIcon(IconLoader themeIconLoader) { this.themeIconLoader = themeIconLoader; }
    public IconLoader getFrameBackground() { return themeIconLoader; }

    public void setIconTheme(IconTheme iconTheme) { this.iconTheme = iconTheme; }
    public IconTheme getIconTheme() { return iconTheme; }

    /**
     * setBlurEnabled and isBlurEnabled use showMarkers.
     */
    public void setBlurEnabled(boolean showMarkers) { this.showMarkers = showMarkers; }
    public boolean isBlurEnabled() { return showMarkers; }

    /**
     * The frame overlay setters feed dockMatrix through updateDockMatrix.
     */
    public void setFrameOverlayTranslationX(float dockTranslateX) {
        this.dockTranslateX = dockTranslateX;
        updateDockMatrix();
    }

    public void setFrameOverlayTranslationY(float dockTranslateY) {
        this.dockTranslateY = dockTranslateY;
        updateDockMatrix();
    }

    public void setFrameOverlayScaleX(float dockScaleX) {
        this.dockScaleX = dockScaleX;
        updateDockMatrix();
    }

    public void setFrameOverlayScaleY(float dockScaleY) {
        this.dockScaleY = dockScaleY;
        updateDockMatrix();
    }

    public void setFrameOverlayRotationX(float dockRotationX) {
        this.dockRotationX = dockRotationX;
        updateDockMatrix();
    }

    public void setFrameOverlayRotationY(float dockRotationY) {
        this.dockRotationY = dockRotationY;
        updateDockMatrix();
    }

    public void setFrameOverlayRotationZ(float dockRotationZ) {
        this.dockRotationZ = dockRotationZ;
        updateDockMatrix();
    }

    /**
     * The resize lock uses recentlyChanged, and the animation flag uses sortEnabled, which is read
     * by isAnimationEnabled.
     */
    public boolean isResizeLocked() { return recentlyChanged; }
    public void setResizeLocked(boolean recentlyChanged) { this.recentlyChanged = recentlyChanged; }
    public void setAnimationEnabled(boolean sortEnabled) { this.sortEnabled = sortEnabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }

    /**
     * Both return false unconditionally and read no state.
     */
    public boolean isPremium() { return false; }
    public boolean isUnlocked() { return false; }

    /**
     * Both dimensions are set together; getFolderWidth and getFolderHeight return them unchanged.
     */
    public void setFolderSize(int cellWidth, int cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    public int getFolderWidth() { return cellWidth; }
    public int getFolderHeight() { return cellHeight; }

    /**
     * headerHeight backs the shadow size and headerWidth backs the icon animation accessors.
     */
    public void setShadowSize(int headerHeight) { this.headerHeight = headerHeight; }
    public int getShadowSize() { return headerHeight; }
    public void setIconAnimation(int headerWidth) { this.headerWidth = headerWidth; }
    public int getIconAnimation() { return headerWidth; }
    public void setLaunchAnimation(int screenWidth) { this.screenWidth = screenWidth; }
    public int getLaunchAnimation() { return screenWidth; }
    /**
     * cellSwatch backs the unread background color and shadowSwatch backs the shadow color.
     */
    public void setUnreadBackgroundColor(Swatch cellBorderColor) { this.cellSwatch = cellBorderColor; }
    public Swatch getUnreadBackgroundColor() { return cellSwatch; }
    public void setShadowColor(Swatch cellBorderColor) { this.shadowSwatch = cellBorderColor; }
    public Swatch getShadowColor() { return shadowSwatch; }

    /**
     * themeEnabled backs the frame background enabled flag and wallpaperEnabled backs the masked
     * flag.
     */
    public void setFrameBackgroundEnabled(boolean themeEnabled) { this.themeEnabled = themeEnabled; }
    public boolean isFrameBackgroundEnabled() { return themeEnabled; }
    public void setFrameBackgroundMasked(boolean wallpaperEnabled) { this.wallpaperEnabled = wallpaperEnabled; }
    public boolean isFrameBackgroundMasked() { return wallpaperEnabled; }

    /**
     * These transient flags hold interaction state; nothing in this class reads them besides their
     * getters.
     */
    public boolean isAnimating() { return animating; }
    public void setAnimating(boolean animating) { this.animating = animating; }
    public boolean isSelecting() { return selecting; }
    public void setSelecting(boolean selecting) { this.selecting = selecting; }
    public boolean isRefreshing() { return refreshing; }
    public void setRefreshing(boolean refreshing) { this.refreshing = refreshing; }
    public boolean isDragging() { return dragging; }
    public void setDragging(boolean b) { dragging = b; }
    public void setEditing(boolean b) { editing = b; }
    public void setResizing(boolean b) { resizing = b; }
    public boolean isEditing() { return editing; }
    public boolean isResizing() { return resizing; }

    /**
     * The icon name is kept in screenKey.
     */
    public void setIconName(String screenKey) { this.screenKey = screenKey; }
    public String getIconName() { return screenKey; }

    public GridMarker getGridMarker() { return gridMarker; }

    /**
     * Getters for the gesture, home button and back button actions, each reading the field its
     * same-named setter writes.
     */
    public LauncherAction getProximityWaveOnceAction() { return tapAction; }
    public LauncherAction getSwipeUp2Action() { return longPressAction; }
    public LauncherAction getDoubleTapAction() { return doubleTapAction; }
    public LauncherAction getSwipeUpAction() { return swipeUpAction; }
    public LauncherAction getSwipeDownAction() { return swipeDownAction; }
    public LauncherAction getRotateLeftAction() { return swipeLeftAction; }
    public LauncherAction getRotateRightAction() { return swipeRightAction; }
    public LauncherAction getPinchInAction() { return pinchInAction; }
    public LauncherAction getPinchOutAction() { return pinchOutAction; }
    public LauncherAction getHomeButtonNotOnDefaultHomeAction() { return dockTapAction; }
    public LauncherAction getHomeButtonDoubleTapAction() { return dockLongPressAction; }
    public LauncherAction getBackButtonNotOnDefaultHomeAction() { return dockSwipeUpAction; }
    public LauncherAction getBackButtonLongOnDefaultHomeAction() { return dockSwipeDownAction; }
    public LauncherAction getBackButtonLongNotOnDefaultHomeAction() { return dockSwipeLeftAction; }
    public LauncherAction getBackButtonDoubleOnDefaultHomeAction() { return dockSwipeRightAction; }
    public LauncherAction getBackButtonDoubleNotOnDefaultHomeAction() { return searchAction; }
    public LauncherAction getSwipeDown2Action() { return menuAction; }
    public LauncherAction getBackButtonOnDefaultHomeAction() { return backAction; }
    public LauncherAction getHomeButtonOnDefaultHomeAction() { return homeAction; }

    public float getFrameIconTranslationX() { return widgetTranslateX; }
    public float getFrameIconTranslationY() { return widgetTranslateY; }
    public float getFrameIconScaleX() { return widgetScaleX; }
    public float getFrameIconScaleY() { return widgetScaleY; }
    public float getFrameIconRotationX() { return widgetRotationX; }
    public float getFrameIconRotationY() { return widgetRotationY; }
    public float getFrameIconRotationZ() { return widgetRotationZ; }
    /**
     * Returns the live matrix that updateWidgetMatrix refills in place.
     */
    public Matrix getFrameIconMatrix() { return widgetMatrix; }

    /**
     * The frame mask loader is widgetIconLoader, stored by setMaskIcon.
     */
    public IconLoader getFrameMask() { return widgetIconLoader; }
    public void setMaskIcon(IconLoader widgetIconLoader) { this.widgetIconLoader = widgetIconLoader; }

    public boolean isFrameMaskEnabled() { return widgetReady; }
    public void setFrameMaskEnabled(boolean widgetReady) { this.widgetReady = widgetReady; }

    public float getFrameMaskTranslationX() { return panelTranslateX; }
    public float getFrameMaskTranslationY() { return panelTranslateY; }
    public float getFrameMaskScaleX() { return panelScaleX; }
    public float getFrameMaskScaleY() { return panelScaleY; }
    public float getFrameMaskRotationX() { return panelRotationX; }
    public float getFrameMaskRotationY() { return panelRotationY; }
    public float getFrameMaskRotationZ() { return panelRotationZ; }
    /**
     * Returns the live matrix that updatePanelMatrix refills in place.
     */
    public Matrix getFrameMaskMatrix() { return panelMatrix; }
    /**
     * The frame overlay loader is panelIconLoader, stored by setOverlayIcon.
     */
    public IconLoader getFrameOverlay() { return panelIconLoader; }
    public void setOverlayIcon(IconLoader panelIconLoader) { this.panelIconLoader = panelIconLoader; }
    public boolean isFrameOverlayEnabled() { return panelReady; }
    public void setFrameOverlayEnabled(boolean panelReady) { this.panelReady = panelReady; }
    public boolean isFrameOverlayMasked() { return dockReady; }
    public void setFrameOverlayMasked(boolean dockReady) { this.dockReady = dockReady; }

    public float getFrameOverlayTranslationX() { return dockTranslateX; }
    public float getFrameOverlayTranslationY() { return dockTranslateY; }
    public float getFrameOverlayScaleX() { return dockScaleX; }
    public float getFrameOverlayScaleY() { return dockScaleY; }
    public float getFrameOverlayRotationX() { return dockRotationX; }
    public float getFrameOverlayRotationY() { return dockRotationY; }
    public float getFrameOverlayRotationZ() { return dockRotationZ; }
    /**
     * Returns the live matrix that updateDockMatrix refills in place.
     */
    public Matrix getFrameOverlayMatrix() { return dockMatrix; }

    public Swatch getLabelColor() { return labelSwatch; }
    public Swatch getAccentColor() { return accentSwatch; }
    /**
     * The widget drawer is the shortcutBinder that the load and package methods feed and trim.
     */
    public LauncherCache getWidgetDrawer() { return shortcutBinder; }

    public void setWidgetDrawer(LauncherCache shortcutBinder) { this.shortcutBinder = shortcutBinder; }

    public boolean isAnimationEnabled() { return sortEnabled; }

    public boolean isFirstRun() { return firstRun; }

    public boolean isPopupMenuLocked() { return popupMenuLocked; }
    public void setPopupMenuLocked(boolean popupMenuLocked) { this.popupMenuLocked = popupMenuLocked; }
    public boolean isSmoothResize() { return smoothResize; }
    public void setSmoothResize(boolean smoothResize) { this.smoothResize = smoothResize; }
    public boolean isThrowawayLocked() { return throwawayLocked; }
    public void setThrowawayLocked(boolean throwawayLocked) { this.throwawayLocked = throwawayLocked; }
    public boolean isRearrangeEnabled() { return rearrangeEnabled; }
    public void setRearrangeEnabled(boolean rearrangeEnabled) { this.rearrangeEnabled = rearrangeEnabled; }
    public boolean isFreeSpanEnabled() { return freeSpanEnabled; }
    public void setFreeSpanEnabled(boolean freeSpanEnabled) { this.freeSpanEnabled = freeSpanEnabled; }
    public boolean isResizeAll() { return resizeAll; }
    public void setResizeAll(boolean resizeAll) { this.resizeAll = resizeAll; }

    // Runtime switches that are not part of the launcher file
    public boolean isNoMinSize() { return noMinSize; }
    /**
     * No method here assigns labelShown, immediateEditMode, wallpaperFitEnabled or the icon
     * shadow, outline and glow flags, so they keep their initial values: true for labelShown and
     * false for the rest.
     */
    public void setNoMinSize(boolean noMinSize) { this.noMinSize = noMinSize; }
    public boolean isTesterEnabled() { return testerEnabled; }
    public void setTesterEnabled(boolean testerEnabled) { this.testerEnabled = testerEnabled; }
    public boolean isLabelShown() { return labelShown; }
    public boolean isImmediateEditMode() { return immediateEditMode; }
    public boolean isWallpaperFitEnabled() { return wallpaperFitEnabled; }
    public boolean isIconShadowEnabled() { return iconShadowEnabled; }
    public boolean isIconOutlineEnabled() { return iconOutlineEnabled; }
    public boolean isIconGlowEnabled() { return iconGlowEnabled; }

    /**
     * Adds the launcher activities and shortcut-creating activities of one package to the catalogs
     * and the app drawer, then saves the drawer. Existing entries are not removed first: a
     * repeated key replaces its map value, while each call still adds a new drawer item.
     */
    public synchronized void reloadPackage(LauncherApplication application, String packageName) {
        // The three tasks are looked up once and shared by every item built below.
        LauncherLayout.TaskProgress tabletView = currentScreen.findTask(1);
        LauncherLayout.TaskProgress mobileSystemView = currentScreen.findTask(2);
        LauncherLayout.TaskProgress mobileUserView = currentScreen.findTask(3);

        // add app shortcuts

        PackageManager pm = application.getPackageManager();
        // The query asks for MAIN and LAUNCHER activities limited to this one package.
        Intent appListQuery = new Intent(Intent.ACTION_MAIN, null);
        appListQuery.addCategory(Intent.CATEGORY_LAUNCHER);
        appListQuery.setPackage(packageName);

        List<ResolveInfo> infoList = pm.queryIntentActivities(appListQuery, 0);
        for (ResolveInfo info : infoList) {
            boolean systemApp = false;
            try {
                // The system flag is looked up by package, so every activity of the package gets
                // the same result.
                ApplicationInfo pinfo = pm.getApplicationInfo(packageName, 0);

                // If the lookup throws, systemApp stays false and the item gets the non-system
                // slot.
                if ((pinfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) systemApp = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                // firstInstallTime from the package info becomes part of the new AppItem; if the
                // lookup fails, the catch below skips this activity only.
                PackageInfo pinfo = pm.getPackageInfo(component.getPackageName(), 0);

                AppItem shortcut = new AppItem(component, pinfo.firstInstallTime);
                shortcut.setSortOrder(0L);
                shortcut.setScreenId(0L);
                shortcut.setPinned(false);
                // Each new item gets two slots: task 1 first, then task 2 for system packages or
                // task 3 otherwise.
                shortcut.setSlots(new LauncherLayout.TaskProgress[]{tabletView, systemApp ? mobileSystemView : mobileUserView});
                appShortcuts.put(component.flattenToShortString(), shortcut);

                // The drawer item sits at cell 0,0 with a 1 by 1 span. Label and icon loaders are
                // both keyed by "app:" plus the flattened component, and the icon size comes from
                // the application's settings.
                IconLabelItem cellItem = new IconLabelItem(this, null, shortcut, 0, 0, 1, 1, true, new LabelLoader(application, "app:" + shortcut.getComponent().flattenToShortString()), new IconLoader(application, this, "app:" + shortcut.getComponent().flattenToShortString(), application.getSettings().getIconSize(), false, false, false, false));

                currentScreen.addItem(cellItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sorting after all additions places the new items according to the drawer's current sort
        // type.
        currentScreen.applySort(this, currentScreen.getSortType());

        // add shortcut infos

        Intent shortcutListQuery = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        shortcutListQuery.setPackage(packageName);
        infoList = pm.queryIntentActivities(shortcutListQuery, 0);
        for (ResolveInfo info : infoList) {
            try {
                ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);

                ShortcutItem shortcutInfo = new ShortcutItem(component);
                shortcutInfos.put(component.flattenToShortString(), shortcutInfo);

                // Unlike updatePackageAdded, this path tolerates a missing binder.
                if (shortcutBinder != null) shortcutBinder.addShortcut(application, shortcutInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The drawer is saved once, after both passes.
        Persistence.saveAppDrawerContents(application, getCurrentScreen());
    }

    /**
     * Rebuilds appShortcuts from scratch using every launcher activity on the device. Activities
     * of this application's own package are left out, and an activity whose package info cannot be
     * read is skipped with its stack trace printed.
     */
    public synchronized void loadAppShortcuts(LauncherApplication application) {
        appShortcuts.clear();

        PackageManager pm = application.getPackageManager();
        Intent appListQuery = new Intent(Intent.ACTION_MAIN, null);
        appListQuery.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infoList = pm.queryIntentActivities(appListQuery, 0);

        for (ResolveInfo info : infoList) {
            try {
                if (!application.getPackageName().equals(info.activityInfo.packageName)) {
                    ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                    PackageInfo pinfo = pm.getPackageInfo(component.getPackageName(), 0);

                    // Loaded entries carry only the component and its first install time; drawer
                    // slots and sort order are set elsewhere.
                    appShortcuts.put(component.flattenToShortString(), new AppItem(component, pinfo.firstInstallTime));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds widgetProviders from AppWidgetManager, then replaces the binder's widgets with the
     * new set when a binder is present.
     */
    public synchronized void loadWidgetProviders(LauncherApplication application) {
        widgetProviders.clear();

        AppWidgetManager manager = AppWidgetManager.getInstance(application);
        List<AppWidgetProviderInfo> infoList = manager.getInstalledProviders();

        for (AppWidgetProviderInfo info : infoList) {
            try {
                WidgetItem item = new WidgetItem(info);
                // RESIZE_BOTH combines the horizontal and vertical bits, so the test is true when
                // either one is set; a provider declaring only RESIZE_HORIZONTAL gives 1 & 3 = 1
                // and counts as resizable.
                item.setResizable((info.resizeMode & AppWidgetProviderInfo.RESIZE_BOTH) != 0);
                // The configured flag is set from the same resize-mode test as resizable.
                item.setConfigured((info.resizeMode & AppWidgetProviderInfo.RESIZE_BOTH) != 0);
                // The spans take the minimum resize size and the width and height take the minimum
                // size, all as reported by the provider info.
                item.setSpanX(info.minResizeWidth);
                item.setSpanY(info.minResizeHeight);
                item.setWidth(info.minWidth);
                item.setHeight(info.minHeight);
                widgetProviders.put(info.provider.flattenToShortString(), item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The binder is cleared before refilling, so it ends with exactly the providers loaded
        // above.
        if (shortcutBinder != null) {
            shortcutBinder.clearWidgets();
            for (WidgetItem widget : widgetProviders.values()) {
                shortcutBinder.addWidget(application, widget);
            }
        }
    }

    /**
     * Rebuilds shortcutInfos from every ACTION_CREATE_SHORTCUT activity, then replaces the
     * binder's shortcuts in the same clear-then-add way as loadWidgetProviders.
     */
    public synchronized void loadShortcutInfos(LauncherApplication application) {
        shortcutInfos.clear();

        PackageManager pm = application.getPackageManager();
        Intent shortcutListQuery = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        List<ResolveInfo> infoList = pm.queryIntentActivities(shortcutListQuery, 0);

        for (ResolveInfo info : infoList) {
            try {
                ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);

                shortcutInfos.put(component.flattenToShortString(), new ShortcutItem(component));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (shortcutBinder != null) {
            shortcutBinder.clearShortcuts();
            for (String component : shortcutInfos.keySet()) {
                shortcutBinder.addShortcut(application, shortcutInfos.get(component));
            }
        }
    }

    /**
     * Reconciles one package after install or update. Entries already present are kept and
     * reloaded, entries no longer reported are removed from the catalogs and all grids, and new
     * launcher activities are added to the drawer; shortcut infos of the package are then replaced
     * and the drawer saved.
     */
    public synchronized void updatePackageAdded(LauncherApplication application, String packageName) {
        ArrayList<AppItem> added = new ArrayList<AppItem>();
        ArrayList<AppItem> updated = new ArrayList<AppItem>();
        ArrayList<AppItem> removed = new ArrayList<AppItem>();

        // The keys are copied first because entries are removed from appShortcuts later in this
        // method.
        ArrayList<String> packages = new ArrayList<String>(appShortcuts.keySet());
        for (String key : packages) {
            // Keys written in this class come from flattenToShortString, so unflattening them
            // gives back the component.
            ComponentName component = ComponentName.unflattenFromString(key);
            if (component.getPackageName().equals(packageName)) {
                // At first every entry of the package counts as removed; the loop below takes back
                // those still reported.
                removed.add(appShortcuts.get(key));
            }
        }

        PackageManager pm = application.getPackageManager();
        Intent appListQuery = new Intent(Intent.ACTION_MAIN, null);
        appListQuery.addCategory(Intent.CATEGORY_LAUNCHER);
        appListQuery.setPackage(packageName);
        List<ResolveInfo> infoList = pm.queryIntentActivities(appListQuery, 0);

        for (ResolveInfo info : infoList) {
            ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);

            AppItem item = appShortcuts.get(component.flattenToShortString());
            if (item != null) {
                // An entry still reported moves from removed to updated. If the package had A and
                // B and now reports A and C, then A is updated, B removed and C added.
                removed.remove(item);
                updated.add(item);
            } else {
                try {
                    PackageInfo pinfo = pm.getPackageInfo(component.getPackageName(), 0);

                    // A new activity whose package info cannot be read is not added.
                    added.add(new AppItem(component, pinfo.firstInstallTime));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // reload app icons

        for (AppItem item : updated) {
            // Every icon loader registered for the component reloads, so existing icons pick up
            // the updated package.
            List<IconLoader> loaders = IconLoader.getIconLoaders(item.getComponent());

            if (loaders != null) {
                for (IconLoader loader : loaders) {
                    loader.load(application, this);
                }
            }

            List<LabelLoader> bloaders = LabelLoader.getLoadersFor(item.getComponent());

            if (bloaders != null) {
                for (LabelLoader loader : bloaders) {
                    // Labels are resolved again for the same reason.
                    loader.resolveLabel(application);
                }
            }
        }

        // remove items

        for (AppItem item : removed) {
            // Catalog removal happens before additions, so a key cannot be removed right after
            // being re-added.
            appShortcuts.remove(item.getComponent().flattenToShortString());
        }

        // add new app shortcuts

        for (AppItem item : added) {
            appShortcuts.put(item.getComponent().flattenToShortString(), item);
        }

        // remove app shortcuts from screen

        for (AppItem shortcut : removed) {
            // Unlike createGridContext, this path reads the desktop pages and all four dock grids
            // without null checks.
            SpanGrid[] pages = desktop.getScreens();
            for (SpanGrid page : pages) {
                // Matching is by full component, so other activities of the same package stay in
                // place.
                removeAppItemFromScreen(application, page, shortcut.getComponent());
            }
            removeAppItemFromScreen(application, dock.getGrid(), shortcut.getComponent());
            removeAppItemFromScreen(application, leftDock.getListener(), shortcut.getComponent());
            removeAppItemFromScreen(application, iconStyle.getListener(), shortcut.getComponent());
            removeAppItemFromScreen(application, fixedDock.getGrid(), shortcut.getComponent());
        }

        for (AppItem shortcut : removed) {
            com.pritavan.app.launcherpp.freemium.grid.GridItem[] items = currentScreen.getItems();

            // In the drawer, type 0 items are apps; any other type is treated as a container whose
            // inner grid holds app items.
            for (com.pritavan.app.launcherpp.freemium.grid.GridItem cellItem : items) {
                if (cellItem.getInfo().getType() == 0) {
                    if (((AppItem) cellItem.getInfo()).getComponent().equals(shortcut.getComponent())) {
                        currentScreen.removeItem(cellItem);
                    }
                } else {
                    SpanGrid position = ((GridItem) cellItem.getInfo()).getPosition();

                    for (com.pritavan.app.launcherpp.freemium.grid.GridItem gridItem : position.getItems()) {
                        if (((AppItem) gridItem.getInfo()).getComponent().equals(shortcut.getComponent())) {
                            position.removeItem(gridItem);
                        }
                    }

                    // A container whose inner grid has been emptied is taken off the drawer as
                    // well.
                    if (position.getItems().length == 0) {
                        currentScreen.removeItem(cellItem);
                    }
                }
            }
        }

        // add new app shortcuts

        LauncherLayout.TaskProgress tabletView = currentScreen.findTask(1);
        LauncherLayout.TaskProgress mobileSystemView = currentScreen.findTask(2);
        LauncherLayout.TaskProgress mobileUserView = currentScreen.findTask(3);

        boolean systemApp;

        for (AppItem shortcut : added) {
            systemApp = false;
            try {
                // The system flag is looked up by package name and gives the same result for every
                // added item.
                ApplicationInfo pinfo = pm.getApplicationInfo(packageName, 0);

                if ((pinfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) systemApp = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            shortcut.setSortOrder(0L);
            shortcut.setScreenId(0L);
            shortcut.setPinned(false);
            shortcut.setSlots(new LauncherLayout.TaskProgress[]{tabletView, systemApp ? mobileSystemView : mobileUserView});

            IconLabelItem cellItem = new IconLabelItem(this, null, shortcut, 0, 0, 1, 1, true, new LabelLoader(application, "app:" + shortcut.getComponent().flattenToShortString()), new IconLoader(application, this, "app:" + shortcut.getComponent().flattenToShortString(), application.getSettings().getIconSize(), false, false, false, false));
            currentScreen.addItem(cellItem);
        }

        // Sorting after all additions positions the new items by the drawer's sort type.
        currentScreen.applySort(this, currentScreen.getSortType());

        // remove shortcut infos

        packages = new ArrayList<String>(shortcutInfos.keySet());
        // Shortcut keys are copied for the same reason as the app keys above.
        for (String key : packages) {
            ComponentName component = ComponentName.unflattenFromString(key);

            if (component.getPackageName().equals(packageName)) {
                ShortcutItem item = shortcutInfos.remove(key);
                // The binder is called without a null check, so it must be set before this runs.
                if (item != null) shortcutBinder.removeShortcut(item);
            }
        }

        // add new shortcut infos

        Intent shortcutListQuery = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        shortcutListQuery.setPackage(packageName);
        infoList = pm.queryIntentActivities(shortcutListQuery, 0);

        for (ResolveInfo info : infoList) {
            try {
                ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);

                ShortcutItem shortcutInfo = new ShortcutItem(component);
                shortcutInfos.put(component.flattenToShortString(), shortcutInfo);

                // Every shortcut-creating activity of the package is added again, including ones
                // that were present before the update.
                shortcutBinder.addShortcut(application, shortcutInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Persistence.saveAppDrawerContents(application, currentScreen);
    }

    /**
     * Removes every trace of an uninstalled package: catalog entries, binder entries, items on the
     * desktop pages and all docks, and drawer items. The drawer is then sorted and saved.
     */
    public synchronized void removePackageData(LauncherApplication application, String packageName) {
        ArrayList<String> packages;

        // remove app shortcuts

        packages = new ArrayList<String>(appShortcuts.keySet());
        for (String key : packages) {
            ComponentName component = ComponentName.unflattenFromString(key);
            if (component.getPackageName().equals(packageName)) {
                // Matching is by package name, so every activity of the package is removed.
                appShortcuts.remove(key);
            }
        }

        // remove widget infos

        packages = new ArrayList<String>(widgetProviders.keySet());
        for (String key : packages) {
            ComponentName component = ComponentName.unflattenFromString(key);

            if (component.getPackageName().equals(packageName)) {
                WidgetItem item = widgetProviders.remove(key);
                // Removed widget providers are also taken out of the binder, which must be set.
                if (item != null) shortcutBinder.removeWidget(item);
            }
        }

        // remove shortcut infos

        packages = new ArrayList<String>(shortcutInfos.keySet());
        for (String key : packages) {
            ComponentName component = ComponentName.unflattenFromString(key);

            if (component.getPackageName().equals(packageName)) {
                ShortcutItem item = shortcutInfos.remove(key);
                if (item != null) shortcutBinder.removeShortcut(item);
            }
        }

        // remove app shortcuts from screen

        SpanGrid[] pages = desktop.getScreens();
        for (SpanGrid page : pages) {
            removeDataScreenItemsFromScreen(application, page, packageName);
        }
        removeDataScreenItemsFromScreen(application, dock.getGrid(), packageName);
        removeDataScreenItemsFromScreen(application, leftDock.getListener(), packageName);
        removeDataScreenItemsFromScreen(application, iconStyle.getListener(), packageName);
        removeDataScreenItemsFromScreen(application, fixedDock.getGrid(), packageName);

        com.pritavan.app.launcherpp.freemium.grid.GridItem[] items = currentScreen.getItems();

        for (com.pritavan.app.launcherpp.freemium.grid.GridItem cellItem : items) {
            // As in updatePackageAdded, non-app drawer items are treated as containers of app
            // items.
            if (cellItem.getInfo().getType() == 0) {
                if (((AppItem) cellItem.getInfo()).getComponent().getPackageName().equals(packageName)) {
                    currentScreen.removeItem(cellItem);
                }
            } else {
                SpanGrid position = ((GridItem) cellItem.getInfo()).getPosition();

                for (com.pritavan.app.launcherpp.freemium.grid.GridItem gridItem : position.getItems()) {
                    if (((AppItem) gridItem.getInfo()).getComponent().getPackageName().equals(packageName)) {
                        position.removeItem(gridItem);
                    }
                }

                // A container left with no items is removed from the drawer.
                if (position.getItems().length == 0) {
                    currentScreen.removeItem(cellItem);
                }
            }
        }

        // Sorting after removal closes the gaps left by removed items.
        currentScreen.applySort(this, currentScreen.getSortType());

        Persistence.saveAppDrawerContents(application, currentScreen);
    }

    /**
     * Removes items matching one component from a grid, recursing into type 1 containers, and
     * returns whether anything changed so the caller can rebuild the container's occupancy. The
     * grid must be non-null, as its type is logged first.
     */
    private boolean removeAppItemFromScreen(LauncherApplication application, SpanGrid screen, ComponentName component) {
        Log.d("DataLauncher", "removeAppItemFromScreen\t" + screen.getType() + " , " + component);

        com.pritavan.app.launcherpp.freemium.grid.GridItem[] items = screen.getItems();
        boolean found = false;

        for (com.pritavan.app.launcherpp.freemium.grid.GridItem cellItem : items) {
            boolean rfound;
            switch (cellItem.getInfo().getType()) {
                case 0:
                    // Type 0 items are cast to AppItem and matched by their component.
                    if (component.equals(((AppItem) cellItem.getInfo()).getComponent())) {
                        screen.removeItem(cellItem);
                        found = true;
                    }
                    break;
                case 1:
                    GridItem position = (GridItem) cellItem.getInfo();
                    // The recursive call saves the inner grid on its own when it changes.
                    rfound = removeAppItemFromScreen(application, position.getPosition(), component);
                    if (rfound) {
                        // After an inner removal, the inner grid's occupancy is rebuilt so the
                        // freed cells count as empty.
                        position.getPosition().rebuildOccupancy(true);
                        found = true;
                    }
                    // This check runs whether or not anything was removed, so an already empty
                    // container is also dropped.
                    if (position.getPosition().getItems().length == 0) {
                        screen.removeItem(cellItem);
                    }
                    break;
                case 2:
                    // Widgets are matched on the provider component of their provider info.
                    if (component.equals(((WidgetItem) cellItem.getInfo()).getProviderInfo().provider)) {
                        screen.removeItem(cellItem);
                        found = true;
                    }
                    break;
                case 3:
                    if (component.equals(((ShortcutItem) cellItem.getInfo()).getComponent())) {
                        screen.removeItem(cellItem);
                        found = true;
                    }
                    break;
                case 4:
                    // A type 4 item with id 1 is not removed, but it marks the grid as changed so
                    // the grid is saved.
                    if (((FolderItem) cellItem.getInfo()).getId() == 1) {
                        found = true;
                    }
                    break;
                default:
                    break;
            }
        }

        // Saving only on change avoids writing grids that did not contain the component.
        if (found) {
            Persistence.saveScreen(application, screen);
        }

        return found;
    }

    /**
     * Same walk as removeAppItemFromScreen, but items are matched by package name instead of by
     * full component.
     */
    private boolean removeDataScreenItemsFromScreen(LauncherApplication application, SpanGrid screen, String packageName) {
        Log.d("DataLauncher", "removeDataScreenItemsFromScreen\t" + screen.getType() + " , " + packageName);

        com.pritavan.app.launcherpp.freemium.grid.GridItem[] items = screen.getItems();
        boolean found = false;

        for (com.pritavan.app.launcherpp.freemium.grid.GridItem cellItem : items) {
            boolean rfound = false;
            switch (cellItem.getInfo().getType()) {
                case 0:
                    // Every app of the package matches, whatever its activity name.
                    if (packageName.equals(((AppItem) cellItem.getInfo()).getComponent().getPackageName())) {
                        screen.removeItem(cellItem);
                        found = true;
                    }
                    break;
                case 1:
                    GridItem position = (GridItem) cellItem.getInfo();
                    // The inner grid is handled by the same package match and saves itself when
                    // changed.
                    rfound = removeDataScreenItemsFromScreen(application, position.getPosition(), packageName);
                    if (rfound) {
                        position.getPosition().rebuildOccupancy(true);
                        found = true;
                    }
                    if (position.getPosition().getItems().length == 0) {
                        screen.removeItem(cellItem);
                    }
                    break;
                case 2:
                    // Widgets are matched on the package of their provider component.
                    if (packageName.equals(((WidgetItem) cellItem.getInfo()).getProviderInfo().provider.getPackageName())) {
                        screen.removeItem(cellItem);
                        found = true;
                    }
                    break;
                case 3:
                    if (packageName.equals(((ShortcutItem) cellItem.getInfo()).getComponent().getPackageName())) {
                        screen.removeItem(cellItem);
                        found = true;
                    }
                    break;
                case 4:
                    // As in the component walk, a type 4 item with id 1 only marks the grid as
                    // changed.
                    if (((FolderItem) cellItem.getInfo()).getId() == 1) {
                        found = true;
                    }
                    break;
                default:
                    break;
            }
        }

        if (found) {
            Persistence.saveScreen(application, screen);
        }

        return found;
    }

    /**
     * A fresh Camera on each call keeps rotations from piling up across updates. getMatrix writes
     * the X, Y and Z rotations in degrees into the matrix, about the origin. Scale is then applied
     * to the rotated result and translation last, in unscaled units: with no rotation, scale 2 and
     * translation 5,5, the point 10,0 maps to 25,5. The scale fields start at 0, so until both
     * scale setters have stored non-zero values, every point maps to the translation point.
     */
    private void updateRotationMatrix() {
        rotationMatrix.reset();
        Camera camera = new Camera();
        camera.rotateX(rotationX);
        camera.rotateY(rotationY);
        camera.rotateZ(rotationZ);
        camera.getMatrix(rotationMatrix);
        rotationMatrix.postScale(rotationScaleX, rotationScaleY);
        rotationMatrix.postTranslate(rotationTranslateX, rotationTranslateY);
    }

    /**
     * Same construction as updateRotationMatrix, built from the frame icon values.
     */
    private void updateWidgetMatrix() {
        widgetMatrix.reset();
        Camera camera = new Camera();
        camera.rotateX(widgetRotationX);
        camera.rotateY(widgetRotationY);
        camera.rotateZ(widgetRotationZ);
        camera.getMatrix(widgetMatrix);
        widgetMatrix.postScale(widgetScaleX, widgetScaleY);
        widgetMatrix.postTranslate(widgetTranslateX, widgetTranslateY);
    }

    /**
     * Same construction, built from the frame mask values.
     */
    private void updatePanelMatrix() {
        panelMatrix.reset();
        Camera camera = new Camera();
        camera.rotateX(panelRotationX);
        camera.rotateY(panelRotationY);
        camera.rotateZ(panelRotationZ);
        camera.getMatrix(panelMatrix);
        panelMatrix.postScale(panelScaleX, panelScaleY);
        panelMatrix.postTranslate(panelTranslateX, panelTranslateY);
    }

    /**
     * Same construction, built from the frame overlay values.
     */
    private void updateDockMatrix() {
        dockMatrix.reset();
        Camera dockCamera = new Camera();
        dockCamera.rotateX(dockRotationX);
        dockCamera.rotateY(dockRotationY);
        dockCamera.rotateZ(dockRotationZ);
        dockCamera.getMatrix(dockMatrix);
        dockMatrix.postScale(dockScaleX, dockScaleY);
        dockMatrix.postTranslate(dockTranslateX, dockTranslateY);
    }

    /**
     * Reloads the three catalogs, then rebuilds panelInfos from the panel classes in a fixed
     * order: all apps, apps list, clock, pill and search bar. Each panel's info is copied field by
     * field into a FolderItem keyed by its id; a panel sharing an id with an earlier one replaces
     * its value but keeps its position.
     */
    public synchronized void loadPanels(LauncherApplication app) {
        loadAppShortcuts(app);
        loadWidgetProviders(app);
        loadShortcutInfos(app);

        // The panel map is cleared only after the catalogs load, so panels are rebuilt from
        // scratch on every call.
        panelInfos.clear();

        Panel.PanelInfo panelInfo;

        // The PanelInfo variable is reused for each panel class, so each block must read its
        // fields before the next createPanelInfo call replaces it.
        panelInfo = PanelAllApps.createPanelInfo(app);
        FolderItem panel0 = new FolderItem(panelInfo.id);
        panel0.setRows(panelInfo.rows);
        panel0.setColumns(panelInfo.columns);
        panel0.setIconSize(panelInfo.iconSize);
        panel0.setOpen(panelInfo.open);
        panel0.setExpanded(panelInfo.expanded);
        panel0.setItemCount(panelInfo.itemCount);
        panel0.setLocked(panelInfo.locked);
        panelInfos.put(panelInfo.id, panel0);

        panelInfo = PanelAppsList.createPanelInfo(app);
        FolderItem panel1 = new FolderItem(panelInfo.id);
        panel1.setRows(panelInfo.rows);
        panel1.setColumns(panelInfo.columns);
        panel1.setIconSize(panelInfo.iconSize);
        panel1.setOpen(panelInfo.open);
        panel1.setExpanded(panelInfo.expanded);
        panel1.setItemCount(panelInfo.itemCount);
        panel1.setLocked(panelInfo.locked);
        panelInfos.put(panelInfo.id, panel1);

        panelInfo = PanelClock.createPanelInfo(app);
        FolderItem panel4 = new FolderItem(panelInfo.id);
        panel4.setRows(panelInfo.rows);
        panel4.setColumns(panelInfo.columns);
        panel4.setIconSize(panelInfo.iconSize);
        panel4.setOpen(panelInfo.open);
        panel4.setExpanded(panelInfo.expanded);
        panel4.setItemCount(panelInfo.itemCount);
        panel4.setLocked(panelInfo.locked);
        panelInfos.put(panelInfo.id, panel4);

        panelInfo = PanelPill.createPanelInfo(app);
        FolderItem panel6 = new FolderItem(panelInfo.id);
        panel6.setRows(panelInfo.rows);
        panel6.setColumns(panelInfo.columns);
        panel6.setIconSize(panelInfo.iconSize);
        panel6.setOpen(panelInfo.open);
        panel6.setExpanded(panelInfo.expanded);
        panel6.setItemCount(panelInfo.itemCount);
        panel6.setLocked(panelInfo.locked);
        panelInfos.put(panelInfo.id, panel6);

        panelInfo = PanelSearchBar.createPanelInfo(app);
        FolderItem panel7 = new FolderItem(panelInfo.id);
        panel7.setRows(panelInfo.rows);
        panel7.setColumns(panelInfo.columns);
        panel7.setIconSize(panelInfo.iconSize);
        panel7.setOpen(panelInfo.open);
        panel7.setExpanded(panelInfo.expanded);
        panel7.setItemCount(panelInfo.itemCount);
        panel7.setLocked(panelInfo.locked);
        panelInfos.put(panelInfo.id, panel7);

    }

    /**
     * Has an empty body and changes no state.
     */
    public void citrus() { }
}
