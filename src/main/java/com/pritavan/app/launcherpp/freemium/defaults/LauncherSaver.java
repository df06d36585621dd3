/*
 * Serialises launcher settings and grid contents into binary files, with each public method
 * targeting one file. Each method creates a temp file beside its target and writes fields in a
 * fixed order through a buffered DataOutputStream. It then closes the stream, deletes the old
 * target and renames the temp file onto its name, returning whether the write completed. Two
 * private helpers encode recurring pieces: writeItem writes a type-tagged action record and
 * writeSwatch writes a five-int record. The format is positional, with no markers beyond counts
 * and type tags, and saveScreen recurses to write nested grids to files of their own.
 */
package com.pritavan.app.launcherpp.freemium.defaults;

import android.widget.Toast;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.actions.LauncherAction;
import com.pritavan.app.launcherpp.freemium.actions.AppLaunchAction;
import com.pritavan.app.launcherpp.freemium.actions.IntentAction;
import com.pritavan.app.launcherpp.freemium.actions.PresetAction;
import com.pritavan.app.launcherpp.freemium.data.LauncherItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.data.FolderItem;
import com.pritavan.app.launcherpp.freemium.data.ShortcutItem;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.WidgetItem;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.layout.PagedLayout;
import com.pritavan.app.launcherpp.freemium.layout.ScreenLayout;
import com.pritavan.app.launcherpp.freemium.data.desktop.DataDesktop;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataDock;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataFixedDock;
import com.pritavan.app.launcherpp.freemium.iconstyle.IconStyle;
import com.pritavan.app.launcherpp.freemium.flag.Flag;
import com.pritavan.app.launcherpp.freemium.counter.Counter;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.ResourceItem;
import com.pritavan.app.launcherpp.freemium.grid.IntentItem;
import com.pritavan.app.launcherpp.freemium.data.cache.LauncherCache;
import com.pritavan.app.launcherpp.freemium.view.theme.IconTheme;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Has only static methods and no fields, so no state carries over between calls; each save builds
 * its own temp file and stream.
 */
public class LauncherSaver {

    //region Private methods

    private static void writeItem(DataOutputStream dos, LauncherAction data) throws IOException {
        if (data == null) {
            dos.writeInt(0);
        }
        else {
            int type = data.getType();
            dos.writeInt(type);

            // The casts below assume getType() agrees with the runtime class. A mismatch throws
            // ClassCastException, which the calling save method catches and turns into a false
            // return.
            switch (type) {
                case 1:
                    dos.writeInt(((PresetAction) data).getActionId());
                    break;
                case 2:
                    // flattenToShortString packs package and class into one string, so the
                    // component can be rebuilt from a single UTF field.
                    dos.writeUTF(((AppLaunchAction) data).getComponentName().flattenToShortString());
                    break;
                case 3:
                    dos.writeUTF(((IntentAction) data).getComponentName().flattenToShortString());
                    // A boolean tells the reader which string follows: true means the intent's
                    // URI, false means the action's name. The reader must check the flag before
                    // reading the next UTF.
                    if (((IntentAction) data).getIntent() != null) {
                        dos.writeBoolean(true);
                        // toUri(0) turns the whole intent into one string. writeUTF limits its
                        // encoded form to 65535 bytes and throws UTFDataFormatException past that,
                        // which fails the enclosing save.
                        dos.writeUTF(((IntentAction) data).getIntent().toUri(0));
                    }
                    else {
                        dos.writeBoolean(false);
                        dos.writeUTF(((IntentAction) data).getName());
                    }
                    // Both branches end with the label. writeUTF throws NullPointerException on a
                    // null label, which aborts the whole save.
                    dos.writeUTF(data.getLabel());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the five ints of a swatch, twenty bytes, with no tag or null marker, so a reader
     * always takes exactly five ints back. A null swatch throws NullPointerException here and
     * fails the enclosing save.
     */
    private static void writeSwatch(DataOutputStream dos, Swatch data) throws IOException {
        dos.writeInt(data.getAuto());
        dos.writeInt(data.getColor());
        dos.writeInt(data.getKind());
        dos.writeInt(data.getTint());
        dos.writeInt(data.getModifier());
    }

    //endregion

    //region Public methods

    public static boolean saveAppDrawer(LauncherApplication context, LauncherLayout data) {
        // The path is the files directory's path with Persistence.rootPath and the file name
        // appended as plain text. No separator is inserted here, so rootPath decides where the
        // name lands.
        File file = new File(context.getFilesDir()+Persistence.rootPath+"appdrawer");

        File tmpFile;
        try {
            // The temp file is created in the target's own directory so the later rename moves it
            // within one directory. createTempFile throws if that directory does not exist; the
            // method then returns false and the target is not touched.
            tmpFile = File.createTempFile("TempFile", ".tmp", file.getParentFile());
        } catch (Exception e) {
            // The failure is shown on screen and its stack trace printed, and false is returned.
            // Toast.makeText needs the calling thread to have a Looper, as the main thread has.
            Toast.makeText(context, "saveDataAppDrawer: Couldn't create temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }

        // Becomes true only after every field has been written without an exception; it gates the
        // replace step after the stream is closed.
        boolean toReturn = false;
        DataOutputStream dos = null;

        try {
            // Buffering batches the many small writes. Bytes are only sure to reach the temp file
            // when close flushes the buffer in the finally block.
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));

            // From here on, the order of writes is the file format. A reader must consume the same
            // types in the same order, and inserting, removing or reordering one write shifts
            // every field after it.
            dos.writeBoolean(data.isAutoArrange());
            dos.writeBoolean(data.isCompactMode());
            dos.writeInt(data.getPageIndex());
            dos.writeInt(data.getRows());
            writeSwatch(dos, data.getDefaultIcon());
            dos.writeInt(data.getPortraitPaddingLeft());
            dos.writeInt(data.getPortraitPaddingTop());
            dos.writeInt(data.getPortraitPaddingRight());
            dos.writeInt(data.getPortraitPaddingBottom());
            dos.writeInt(data.getLandscapePaddingLeft());
            dos.writeInt(data.getLandscapePaddingTop());
            dos.writeInt(data.getLandscapePaddingRight());
            dos.writeInt(data.getLandscapePaddingBottom());
            dos.writeInt(data.getIconPadding());
            dos.writeBoolean(data.isShowBadges());
            dos.writeBoolean(data.isShowShadows());
            // Style objects are stored as their spec strings rather than field by field; a null
            // spec makes writeUTF throw and fails the save.
            dos.writeUTF(data.getIconStyle().getSpec());
            dos.writeInt(data.getLabelSize());
            writeSwatch(dos, data.getLabelTypeface());
            dos.writeBoolean(data.isDragEnabled());
            dos.writeInt(data.getIconSpacing());
            writeSwatch(dos, data.getLabelFont());
            dos.writeBoolean(data.isShowLabels());
            dos.writeBoolean(data.isAllowOverlap());
            dos.writeBoolean(data.isLockedLayout());
            writeSwatch(dos, data.getBackgroundImage());
            writeSwatch(dos, data.getSelectedBackground());
            dos.writeUTF(data.getLabelStyle().getSpec());
            writeSwatch(dos, data.getPressedImage());
            writeSwatch(dos, data.getFocusedImage());
            dos.writeInt(data.getPageWidth());
            dos.writeInt(data.getPageHeight());
            dos.writeInt(data.getMaxItems());
            writeSwatch(dos, data.getDragImage());
            dos.writeBoolean(data.isReady());
            writeSwatch(dos, data.getEmptyIcon());
            dos.writeInt(data.getLayoutMode());
            // Only the adapter's type int is stored, not the adapter's state.
            dos.writeInt(data.getAppDrawerAdapter().getType());

            // Tasks are stored as a count followed by that many four-field records, and an empty
            // array writes only the count 0. Example: two tasks write the int 2, then for each a
            // UTF name, two booleans and an int progress.
            LauncherLayout.TaskProgress[] tasks = data.getTasks();
            int count = tasks.length;
            dos.writeInt(count);
            for (int i=0;i<count;i++) {
                dos.writeUTF(tasks[i].getName());
                dos.writeBoolean(tasks[i].isRunning());
                dos.writeBoolean(tasks[i].isDone());
                dos.writeInt(tasks[i].getProgress());
            }

            // Grid host section: portrait and landscape column and row counts, then the
            // scroll-track, alphabet-index and callout settings, with each colour as a five-int
            // swatch.
            ScreenLayout gridHost = data.getGridHost();
            dos.writeInt(gridHost.getPortraitColumns());
            dos.writeInt(gridHost.getLandscapeColumns());
            dos.writeInt(gridHost.getPortraitRows());
            dos.writeInt(gridHost.getLandscapeRows());
            dos.writeBoolean(gridHost.isScrollTrackShown());
            writeSwatch(dos, gridHost.getScrollTrackColor());
            writeSwatch(dos, gridHost.getThumbColor());
            dos.writeBoolean(gridHost.isAlphabetsShown());
            writeSwatch(dos, gridHost.getAlphabetsNormalColor());
            writeSwatch(dos, gridHost.getAlphabetsHighlightedColor());
            writeSwatch(dos, gridHost.getAlphabetsBackgroundColor());
            dos.writeBoolean(gridHost.isCalloutShown());
            writeSwatch(dos, gridHost.getCalloutBackgroundColor());
            writeSwatch(dos, gridHost.getCalloutTextColor());

            // List host section: the same four column and row counts as the grid host, followed by
            // scroll mode, elasticity and shade, the page indicator string and colour, and the
            // page transformer's type int.
            PagedLayout pagedLayout = data.getListHost();
            dos.writeInt(pagedLayout.getPortraitColumns());
            dos.writeInt(pagedLayout.getLandscapeColumns());
            dos.writeInt(pagedLayout.getPortraitRows());
            dos.writeInt(pagedLayout.getLandscapeRows());
            dos.writeInt(pagedLayout.getScrollMode());
            dos.writeFloat(pagedLayout.getElasticity());
            dos.writeInt(pagedLayout.getScrollShade());
            dos.writeUTF(pagedLayout.getPageIndicator());
            writeSwatch(dos, pagedLayout.getPageIndicatorColor());
            dos.writeInt(pagedLayout.getPageTransformer().getType());

            dos.writeInt(data.getSortType());

            // Reached only if no write threw; any exception jumps to the catch and leaves toReturn
            // false.
            toReturn = true;
        } catch (Exception e) {
            Toast.makeText(context, "saveDataAppDrawer: Couldn't write to temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            // dos stays null if opening the FileOutputStream failed, and then there is nothing to
            // close. Closing flushes the buffer into the temp file, which has to happen before the
            // rename below.
            if (dos!=null)
            {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The target is replaced only after a complete write, so a failed save leaves the previous
        // file, if there is one, as it was.
        if (toReturn) {
            // The old file is deleted first and the temp file is then renamed onto its name. The
            // booleans returned by delete and renameTo are not consulted, so the return value
            // reports only the write.
            if (file.exists()) {
                file.delete();
            }
            tmpFile.renameTo(file);
        }

        return toReturn;
    }

    /**
     * Writes desktop-wide settings to the desktop file, followed by one cell-padding int per
     * screen; the screens' items are not written here.
     */
    public static boolean saveDesktop(LauncherApplication context, DataDesktop data) {
        File file = new File(context.getFilesDir()+Persistence.rootPath+"desktop");

        File tmpFile;
        try {
            tmpFile = File.createTempFile("TempFile", ".tmp", file.getParentFile());
        } catch (Exception e) {
            Toast.makeText(context, "saveDataDesktop: Couldn't create temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }

        boolean toReturn = false;
        DataOutputStream dos = null;

        try {
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));

            // The run from cell span through the shadow colour is repeated field for field in
            // saveDock, so a shared reading routine for that run would have to change in both
            // places together.
            dos.writeInt(data.getCellSpan());
            dos.writeInt(data.getGridWidth());
            dos.writeInt(data.getGridHeight());
            dos.writeInt(data.getIconSize());
            dos.writeInt(data.getPortraitMarginLeft());
            dos.writeInt(data.getPortraitMarginTop());
            dos.writeInt(data.getPortraitMarginRight());
            dos.writeInt(data.getPortraitMarginBottom());
            dos.writeInt(data.getLandscapeMarginLeft());
            dos.writeInt(data.getLandscapeMarginTop());
            dos.writeInt(data.getLandscapeMarginRight());
            dos.writeInt(data.getLandscapeMarginBottom());
            dos.writeBoolean(data.isLabelEnabled());
            dos.writeBoolean(data.isLabelSingleLine());
            // The label font is kept as its spec string, while the label and shadow colours are
            // written as five-int swatches.
            dos.writeUTF(data.getLabelFont().getSpec());
            dos.writeInt(data.getLabelIndex());
            writeSwatch(dos, data.getLabelColor());
            dos.writeBoolean(data.isShadowEnabled());
            dos.writeInt(data.getShadowSize());
            writeSwatch(dos, data.getShadowColor());
            // Page scrolling stores a mode, a float elasticity and a shade. Wallpaper scrolling
            // stores a mode and four floats, the left and right bounds for each orientation.
            dos.writeInt(data.getPageScrollMode());
            dos.writeFloat(data.getPageScrollElasticity());
            dos.writeInt(data.getPageScrollShade());
            dos.writeInt(data.getWallpaperScrollMode());
            dos.writeFloat(data.getWallpaperPortraitLeft());
            dos.writeFloat(data.getWallpaperPortraitRight());
            dos.writeFloat(data.getWallpaperLandscapeLeft());
            dos.writeFloat(data.getWallpaperLandscapeRight());
            dos.writeInt(data.getDefaultScreenIndex());
            dos.writeInt(data.getCurrentScreenIndex());
            dos.writeInt(data.getPageTransformer().getType());
            dos.writeUTF(data.getPageIndicator());
            writeSwatch(dos, data.getPageIndicatorColor());
            // The wallpaper picker component is flattened to one string; a null picker throws and
            // fails the save.
            dos.writeUTF(data.getWallpaperPicker().flattenToShortString());

            // The screens are written as the array length followed by each screen's cell padding.
            // Example: three screens give the int 3 and three more ints, sixteen bytes.
            // getScreens() is called again on every pass, so the array must keep its length while
            // this loop runs.
            int count = data.getScreens().length;
            dos.writeInt(count);
            for (int i=0;i<count;i++)
                dos.writeInt(data.getScreens()[i].getCellPadding());

            toReturn = true;
        } catch (Exception e) {
            Toast.makeText(context, "saveDataDesktop: Couldn't write to temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (dos!=null)
            {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (toReturn) {
            if (file.exists()) {
                file.delete();
            }
            tmpFile.renameTo(file);
        }

        return toReturn;
    }

    /**
     * Writes the dock's settings to the dock file. First come the enable flag, the positions and
     * min and max sizes per orientation, and the styling run shared with saveDesktop. Then come
     * the navigation-bar flag, four colour swatches and the grid's cell padding.
     */
    public static boolean saveDock(LauncherApplication context, DataDock data) {
        File file = new File(context.getFilesDir()+Persistence.rootPath+"dock");

        File tmpFile;
        try {
            tmpFile = File.createTempFile("TempFile", ".tmp", file.getParentFile());
        } catch (Exception e) {
            Toast.makeText(context, "saveDataDock: Couldn't create temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }

        boolean toReturn = false;
        DataOutputStream dos = null;

        try {
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));

            dos.writeBoolean(data.isEnabled());
            dos.writeInt(data.getPortraitPosition());
            dos.writeInt(data.getLandscapePosition());
            dos.writeInt(data.getPortraitMinSize());
            dos.writeInt(data.getPortraitMaxSize());
            dos.writeInt(data.getLandscapeMinSize());
            dos.writeInt(data.getLandscapeMaxSize());
            dos.writeInt(data.getCellSpan());
            dos.writeInt(data.getGridWidth());
            dos.writeInt(data.getGridHeight());
            dos.writeInt(data.getIconSize());
            dos.writeInt(data.getPortraitMarginLeft());
            dos.writeInt(data.getPortraitMarginTop());
            dos.writeInt(data.getPortraitMarginRight());
            dos.writeInt(data.getPortraitMarginBottom());
            dos.writeInt(data.getLandscapeMarginLeft());
            dos.writeInt(data.getLandscapeMarginTop());
            dos.writeInt(data.getLandscapeMarginRight());
            dos.writeInt(data.getLandscapeMarginBottom());
            dos.writeBoolean(data.isLabelEnabled());
            dos.writeBoolean(data.isLabelSingleLine());
            dos.writeUTF(data.getLabelFont().getSpec());
            dos.writeInt(data.getLabelIndex());
            writeSwatch(dos, data.getLabelColor());
            dos.writeBoolean(data.isShadowEnabled());
            dos.writeInt(data.getShadowSize());
            writeSwatch(dos, data.getShadowColor());
            dos.writeBoolean(data.isAffectNavigationBar());
            writeSwatch(dos, data.getPrimaryColor());
            writeSwatch(dos, data.getSecondaryColor());
            writeSwatch(dos, data.getPrimaryShadowColor());
            writeSwatch(dos, data.getSecondaryShadowColor());
            // The grid contributes only its cell padding, and that int ends the file.
            dos.writeInt(data.getGrid().getCellPadding());

            toReturn = true;
        } catch (Exception e) {
            Toast.makeText(context, "saveDataDock: Couldn't write to temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (dos!=null)
            {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (toReturn) {
            if (file.exists()) {
                file.delete();
            }
            tmpFile.renameTo(file);
        }

        return toReturn;
    }

    /**
     * Laid out like saveDock, but with one size per orientation instead of positions and open and
     * closed sizes, no navigation-bar flag, and a single background colour instead of four.
     */
    public static boolean saveFixedDock(LauncherApplication context, DataFixedDock data) {
        // Goes to the top_dock file, so it never replaces the dock file that saveDock writes.
        File file = new File(context.getFilesDir()+Persistence.rootPath+"top_dock");

        File tmpFile;
        try {
            tmpFile = File.createTempFile("TempFile", ".tmp", file.getParentFile());
        } catch (Exception e) {
            Toast.makeText(context, "saveDataFixedDock: Couldn't create temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }

        boolean toReturn = false;
        DataOutputStream dos = null;

        try {
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));

            dos.writeBoolean(data.isEnabled());
            dos.writeInt(data.getPortraitSize());
            dos.writeInt(data.getLandscapeSize());
            dos.writeInt(data.getCellSpan());
            dos.writeInt(data.getGridWidth());
            dos.writeInt(data.getGridHeight());
            dos.writeInt(data.getIconSize());
            // Paddings sit where margins sit in the dock and desktop files, in the same order:
            // portrait then landscape, each left, top, right, bottom.
            dos.writeInt(data.getPortraitPaddingLeft());
            dos.writeInt(data.getPortraitPaddingTop());
            dos.writeInt(data.getPortraitPaddingRight());
            dos.writeInt(data.getPortraitPaddingBottom());
            dos.writeInt(data.getLandscapePaddingLeft());
            dos.writeInt(data.getLandscapePaddingTop());
            dos.writeInt(data.getLandscapePaddingRight());
            dos.writeInt(data.getLandscapePaddingBottom());
            dos.writeBoolean(data.isLabelEnabled());
            dos.writeBoolean(data.isLabelSingleLine());
            dos.writeUTF(data.getLabelFont().getSpec());
            dos.writeInt(data.getLabelIndex());
            writeSwatch(dos, data.getLabelColor());
            dos.writeBoolean(data.isShadowEnabled());
            dos.writeInt(data.getShadowSize());
            writeSwatch(dos, data.getShadowColor());
            writeSwatch(dos, data.getBackgroundColor());
            // As in saveDock, the grid contributes only its cell padding, as the final int.
            dos.writeInt(data.getGrid().getCellPadding());

            toReturn = true;
        } catch (Exception e) {
            Toast.makeText(context, "saveDataFixedDock: Couldn't write to temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (dos!=null)
            {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (toReturn) {
            if (file.exists()) {
                file.delete();
            }
            tmpFile.renameTo(file);
        }

        return toReturn;
    }

    /**
     * Writes an IconStyle to the left_dock file as a flat sequence that ends with the listener's
     * cell padding. saveRightDock writes the same sequence to right_dock, so a change to one
     * sequence needs the same change in the other to keep the two files alike.
     */
    public static boolean saveLeftDock(LauncherApplication context, IconStyle data) {
        File file = new File(context.getFilesDir()+Persistence.rootPath+"left_dock");

        File tmpFile;
        try {
            tmpFile = File.createTempFile("TempFile", ".tmp", file.getParentFile());
        } catch (Exception e) {
            Toast.makeText(context, "saveDataLeftDock: Couldn't create temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }

        boolean toReturn = false;
        DataOutputStream dos = null;

        try {
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));

            dos.writeBoolean(data.isEnabled());
            dos.writeInt(data.getPortraitSize());
            dos.writeInt(data.getLandscapeSize());
            // Five ints come between the sizes and the margins: tint, left, top, right and radius.
            // There is no bottom value in this run, so a reader takes exactly five.
            dos.writeInt(data.getTint());
            dos.writeInt(data.getLeft());
            dos.writeInt(data.getTop());
            dos.writeInt(data.getRight());
            dos.writeInt(data.getRadius());
            dos.writeInt(data.getPortraitMarginLeft());
            dos.writeInt(data.getPortraitMarginTop());
            dos.writeInt(data.getPortraitMarginRight());
            dos.writeInt(data.getPortraitMarginBottom());
            dos.writeInt(data.getLandscapeMarginLeft());
            dos.writeInt(data.getLandscapeMarginTop());
            dos.writeInt(data.getLandscapeMarginRight());
            dos.writeInt(data.getLandscapeMarginBottom());
            dos.writeBoolean(data.isSelected());
            dos.writeBoolean(data.isFocused());
            // The font is kept as a spec string. Alpha and weight are ints, and the bold and
            // visible flags are single booleans placed between the swatches.
            dos.writeUTF(data.getFont().getSpec());
            dos.writeInt(data.getAlpha());
            writeSwatch(dos, data.getSwatch());
            dos.writeBoolean(data.isBold());
            dos.writeInt(data.getWeight());
            writeSwatch(dos, data.getLightSwatch());
            writeSwatch(dos, data.getBackgroundColor());
            dos.writeBoolean(data.isVisible());
            writeSwatch(dos, data.getBackgroundShadowColor());
            // The listener's cell padding is the last field; a null listener throws and fails the
            // save.
            dos.writeInt(data.getListener().getCellPadding());

            toReturn = true;
        } catch (Exception e) {
            Toast.makeText(context, "saveDataLeftDock: Couldn't write to temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (dos!=null)
            {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (toReturn) {
            if (file.exists()) {
                file.delete();
            }
            tmpFile.renameTo(file);
        }

        return toReturn;
    }

    /**
     * This writes the same field sequence as saveLeftDock, so the two files share one layout.
     */
    public static boolean saveRightDock(LauncherApplication context, IconStyle data) {
        // Only the target name differs from saveLeftDock, and each side uses its own temp file, so
        // a failed save of one side leaves the other side's file untouched.
        File file = new File(context.getFilesDir()+Persistence.rootPath+"right_dock");

        File tmpFile;
        try {
            tmpFile = File.createTempFile("TempFile", ".tmp", file.getParentFile());
        } catch (Exception e) {
            Toast.makeText(context, "saveDataRightDock: Couldn't create temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }

        boolean toReturn = false;
        DataOutputStream dos = null;

        try {
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));

            dos.writeBoolean(data.isEnabled());
            dos.writeInt(data.getPortraitSize());
            dos.writeInt(data.getLandscapeSize());
            dos.writeInt(data.getTint());
            dos.writeInt(data.getLeft());
            dos.writeInt(data.getTop());
            dos.writeInt(data.getRight());
            dos.writeInt(data.getRadius());
            dos.writeInt(data.getPortraitMarginLeft());
            dos.writeInt(data.getPortraitMarginTop());
            dos.writeInt(data.getPortraitMarginRight());
            dos.writeInt(data.getPortraitMarginBottom());
            dos.writeInt(data.getLandscapeMarginLeft());
            dos.writeInt(data.getLandscapeMarginTop());
            dos.writeInt(data.getLandscapeMarginRight());
            dos.writeInt(data.getLandscapeMarginBottom());
            dos.writeBoolean(data.isSelected());
            dos.writeBoolean(data.isFocused());
            dos.writeUTF(data.getFont().getSpec());
            dos.writeInt(data.getAlpha());
            writeSwatch(dos, data.getSwatch());
            dos.writeBoolean(data.isBold());
            dos.writeInt(data.getWeight());
            writeSwatch(dos, data.getLightSwatch());
            writeSwatch(dos, data.getBackgroundColor());
            dos.writeBoolean(data.isVisible());
            writeSwatch(dos, data.getBackgroundShadowColor());
            dos.writeInt(data.getListener().getCellPadding());

            toReturn = true;
        } catch (Exception e) {
            Toast.makeText(context, "saveDataRightDock: Couldn't write to temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (dos!=null)
            {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (toReturn) {
            if (file.exists()) {
                file.delete();
            }
            tmpFile.renameTo(file);
        }

        return toReturn;
    }

    /**
     * Writes one boolean, so a complete home file is exactly one byte long.
     */
    public static boolean saveHome(LauncherApplication context, Flag data) {
        File file = new File(context.getFilesDir()+Persistence.rootPath+"home");

        File tmpFile;
        try {
            tmpFile = File.createTempFile("TempFile", ".tmp", file.getParentFile());
        } catch (Exception e) {
            Toast.makeText(context, "saveDataHome: Couldn't create temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }

        boolean toReturn = false;
        DataOutputStream dos = null;

        try {
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));

            dos.writeBoolean(data.isOn());

            toReturn = true;
        } catch (Exception e) {
            Toast.makeText(context, "saveDataHome: Couldn't write to temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (dos!=null)
            {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (toReturn) {
            if (file.exists()) {
                file.delete();
            }
            tmpFile.renameTo(file);
        }

        return toReturn;
    }

    /**
     * Writes the global launcher settings to the launcher file in runs: display and animation
     * values, lock switches, folder and label styling, nineteen gesture and button actions,
     * icon-pack and frame layers, palette colours, and unread-badge styling.
     */
    public static boolean saveLauncher(LauncherApplication context, LauncherData data) {
        File file = new File(context.getFilesDir()+Persistence.rootPath+"launcher");

        File tmpFile;
        try {
            tmpFile = File.createTempFile("TempFile", ".tmp", file.getParentFile());
        } catch (Exception e) {
            Toast.makeText(context, "saveDataLauncher: Couldn't create temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }

        boolean toReturn = false;
        DataOutputStream dos = null;

        try {
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));

            // A null swatch or spec from any getter below fails the entire save. Null handling
            // exists only for the grid marker, the actions, the icon theme and the three frame
            // loaders.
            dos.writeBoolean(data.isEnabled());
            dos.writeBoolean(data.isDropTargetsShown());
            dos.writeInt(data.getRotation());
            dos.writeBoolean(data.isStatusBarEnabled());
            writeSwatch(dos, data.getStatusBarColor());
            writeSwatch(dos, data.getNavigationBarColor());
            dos.writeInt(data.getLaunchAnimation());
            dos.writeInt(data.getIconAnimation());
            dos.writeInt(data.getIconAnimationDelay());
            // Animation scale is the only float in this opening run; the launch and icon
            // animations and the delay are ints.
            dos.writeFloat(data.getAnimationScale());
            dos.writeBoolean(data.isResizeLocked());
            dos.writeBoolean(data.isRearrangeLocked());
            dos.writeBoolean(data.isAddRemoveLocked());
            // A missing grid marker is written as 0, the same int that a marker whose type is 0
            // produces.
            dos.writeInt(data.getGridMarker()==null? 0 : data.getGridMarker().getType());
            dos.writeInt(data.getEdgeDragSize());
            dos.writeBoolean(data.isEditItemsLocked());
            dos.writeBoolean(data.isPopupMenuLocked());
            dos.writeBoolean(data.isSmoothResize());
            dos.writeBoolean(data.isThrowawayLocked());
            dos.writeBoolean(data.isAnimationEnabled());
            dos.writeBoolean(data.isRearrangeEnabled());
            dos.writeBoolean(data.isFreeSpanEnabled());
            dos.writeBoolean(data.isResizeAll());
            dos.writeInt(data.getEntryExit());
            dos.writeInt(data.getPreviewMode());
            // writeUTF throws NullPointerException on a null icon name. The icon theme and frame
            // fields further down are instead written as empty strings when they are absent.
            dos.writeUTF(data.getIconName());
            dos.writeBoolean(data.isIconEnabled());
            dos.writeBoolean(data.isSkipTheme());
            dos.writeBoolean(data.isNoShadow());
            writeSwatch(dos, data.getScreenColor());
            writeSwatch(dos, data.getBorderColor());
            writeSwatch(dos, data.getBackdropSwatch());
            dos.writeInt(data.getBackdropMode());
            dos.writeInt(data.getFolderWidth());
            dos.writeInt(data.getFolderHeight());
            dos.writeInt(data.getIconSize());
            dos.writeBoolean(data.isLabelEnabled());
            dos.writeBoolean(data.isLabelSingleLine());
            dos.writeUTF(data.getLabelFont().getSpec());
            dos.writeInt(data.getLabelIndex());
            writeSwatch(dos, data.getLabelColor());
            dos.writeBoolean(data.isShadowEnabled());
            dos.writeInt(data.getShadowSize());
            writeSwatch(dos, data.getShadowColor());
            // Each action goes through writeItem, so each record's length varies with its type,
            // and a reader must decode one fully before the next. The order of these nineteen
            // calls is fixed by the format and does not follow any grouping by button or gesture.
            writeItem(dos, data.getProximityWaveOnceAction());
            writeItem(dos, data.getHomeButtonNotOnDefaultHomeAction());
            writeItem(dos, data.getHomeButtonDoubleTapAction());
            writeItem(dos, data.getBackButtonOnDefaultHomeAction());
            writeItem(dos, data.getBackButtonNotOnDefaultHomeAction());
            writeItem(dos, data.getBackButtonLongOnDefaultHomeAction());
            writeItem(dos, data.getBackButtonLongNotOnDefaultHomeAction());
            writeItem(dos, data.getBackButtonDoubleOnDefaultHomeAction());
            writeItem(dos, data.getBackButtonDoubleNotOnDefaultHomeAction());
            writeItem(dos, data.getSwipeUp2Action());
            writeItem(dos, data.getHomeButtonOnDefaultHomeAction());
            writeItem(dos, data.getSwipeUpAction());
            writeItem(dos, data.getSwipeDownAction());
            writeItem(dos, data.getDoubleTapAction());
            writeItem(dos, data.getSwipeDown2Action());
            writeItem(dos, data.getRotateLeftAction());
            writeItem(dos, data.getPinchInAction());
            writeItem(dos, data.getRotateRightAction());
            writeItem(dos, data.getPinchOutAction());

            // Absent icon theme and frame loaders are written as empty strings instead of failing.
            // A reader cannot tell an absent loader from one whose source is the empty string. For
            // the theme, only the pack's package name is kept.
            IconTheme iconTheme = data.getIconTheme();
            dos.writeUTF(iconTheme==null? "" : iconTheme.getPack().getPackageName());
            IconLoader iconLoader = data.getFrameBackground();
            dos.writeUTF(iconLoader==null? "" : iconLoader.getSource());
            IconLoader customIcon = data.getFrameMask();
            dos.writeUTF(customIcon==null? "" : customIcon.getSource());
            IconLoader wallpaperIcon = data.getFrameOverlay();
            dos.writeUTF(wallpaperIcon==null? "" : wallpaperIcon.getSource());
            // The frame is written as four layers, each a block of seven floats: translation X and
            // Y, scale X and Y, and rotation X, Y and Z. Background and overlay blocks are
            // preceded by enabled and masked flags, the mask block by an enabled flag only, and
            // the icon block by no flag. This gives 30, 28, 29 and 30 bytes, 117 in all.
            dos.writeBoolean(data.isFrameBackgroundEnabled());
            dos.writeBoolean(data.isFrameBackgroundMasked());
            dos.writeFloat(data.getFrameBackgroundTranslationX());
            dos.writeFloat(data.getFrameBackgroundTranslationY());
            dos.writeFloat(data.getFrameBackgroundScaleX());
            dos.writeFloat(data.getFrameBackgroundScaleY());
            dos.writeFloat(data.getFrameBackgroundRotationX());
            dos.writeFloat(data.getFrameBackgroundRotationY());
            dos.writeFloat(data.getFrameBackgroundRotationZ());
            dos.writeFloat(data.getFrameIconTranslationX());
            dos.writeFloat(data.getFrameIconTranslationY());
            dos.writeFloat(data.getFrameIconScaleX());
            dos.writeFloat(data.getFrameIconScaleY());
            dos.writeFloat(data.getFrameIconRotationX());
            dos.writeFloat(data.getFrameIconRotationY());
            dos.writeFloat(data.getFrameIconRotationZ());
            dos.writeBoolean(data.isFrameMaskEnabled());
            dos.writeFloat(data.getFrameMaskTranslationX());
            dos.writeFloat(data.getFrameMaskTranslationY());
            dos.writeFloat(data.getFrameMaskScaleX());
            dos.writeFloat(data.getFrameMaskScaleY());
            dos.writeFloat(data.getFrameMaskRotationX());
            dos.writeFloat(data.getFrameMaskRotationY());
            dos.writeFloat(data.getFrameMaskRotationZ());
            dos.writeBoolean(data.isFrameOverlayEnabled());
            dos.writeBoolean(data.isFrameOverlayMasked());
            dos.writeFloat(data.getFrameOverlayTranslationX());
            dos.writeFloat(data.getFrameOverlayTranslationY());
            dos.writeFloat(data.getFrameOverlayScaleX());
            dos.writeFloat(data.getFrameOverlayScaleY());
            dos.writeFloat(data.getFrameOverlayRotationX());
            dos.writeFloat(data.getFrameOverlayRotationY());
            dos.writeFloat(data.getFrameOverlayRotationZ());
            // Nine palette colours follow as raw ints, 36 bytes, and then the accent colour as a
            // twenty-byte swatch; a reader must not treat the raw ints as swatches.
            dos.writeInt(data.getDominantColor());
            dos.writeInt(data.getVibrantColor());
            dos.writeInt(data.getVibrantLightColor());
            dos.writeInt(data.getVibrantDarkColor());
            dos.writeInt(data.getVibrantInverseColor());
            dos.writeInt(data.getMutedColor());
            dos.writeInt(data.getMutedLightColor());
            dos.writeInt(data.getMutedDarkColor());
            dos.writeInt(data.getMutedInverseColor());
            writeSwatch(dos, data.getAccentColor());
            dos.writeBoolean(data.isDarkTheme());
            dos.writeBoolean(data.isBlurEnabled());
            // Unread-badge settings come as flags, position and radius floats, and then colours
            // and sizes interleaved. The label stroke width sits among them and has to keep that
            // slot.
            dos.writeBoolean(data.isUnreadEnabled());
            dos.writeBoolean(data.isUnreadIconColor());
            dos.writeFloat(data.getUnreadPositionX());
            dos.writeFloat(data.getUnreadPositionY());
            dos.writeFloat(data.getUnreadRadius());
            writeSwatch(dos, data.getUnreadBackgroundColor());
            writeSwatch(dos, data.getUnreadBorderColor());
            dos.writeInt(data.getLabelStrokeWidth());
            writeSwatch(dos, data.getUnreadShadowColor());
            dos.writeInt(data.getUnreadLabelSize());
            writeSwatch(dos, data.getUnreadLabelColor());
            writeSwatch(dos, data.getUnreadLabelShadowColor());

            toReturn = true;
        } catch (Exception e) {
            Toast.makeText(context, "saveDataLauncher: Couldn't write to temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (dos!=null)
            {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (toReturn) {
            if (file.exists()) {
                file.delete();
            }
            tmpFile.renameTo(file);
        }

        return toReturn;
    }

    /**
     * Writes the counter's int value and active flag, five bytes in all, to the popupmenu file.
     */
    public static boolean savePopupMenu(LauncherApplication context, Counter data) {
        File file = new File(context.getFilesDir()+Persistence.rootPath+"popupmenu");

        File tmpFile;
        try {
            tmpFile = File.createTempFile("TempFile", ".tmp", file.getParentFile());
        } catch (Exception e) {
            Toast.makeText(context, "saveDataPopupMenu: Couldn't create temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }

        boolean toReturn = false;
        DataOutputStream dos = null;

        try {
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));

            dos.writeInt(data.getValue());
            dos.writeBoolean(data.isActive());

            toReturn = true;
        } catch (Exception e) {
            Toast.makeText(context, "saveDataPopupMenu: Couldn't write to temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (dos!=null)
            {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (toReturn) {
            if (file.exists()) {
                file.delete();
            }
            tmpFile.renameTo(file);
        }

        return toReturn;
    }

    /**
     * Writes a grid and its items to the path the caller gives: grid settings, then a counted list
     * of items, each with a common prefix and a type-tagged body. For items of type 1, the nested
     * grid is written to its own screen_ file by a recursive call before this file is finished.
     */
    public static boolean saveScreen(LauncherApplication context, SpanGrid data, String pathname) {
        // Unlike the other save methods, the target comes from the caller. If the path has no
        // parent, createTempFile falls back to the default temporary directory.
        File file = new File(pathname);

        File tmpFile;
        try {
            tmpFile = File.createTempFile("TempFile", ".tmp", file.getParentFile());
        } catch (Exception e) {
            Toast.makeText(context, "saveDataScreen: Couldn't create temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }

        boolean toReturn = false;
        DataOutputStream dos = null;

        try {
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));

            dos.writeInt(data.getType());
            dos.writeInt(data.getCellPadding());
            dos.writeInt(data.getSpanSize());
            dos.writeInt(data.getRowCount());
            dos.writeInt(data.getColumnCount());
            dos.writeInt(data.getGravity());
            dos.writeInt(data.getIconSize());
            dos.writeBoolean(data.isLabelEnabled());
            dos.writeBoolean(data.isLabelSingleLine());
            // The label font is kept as its spec string and the label colour and overlay as
            // swatches; a null among them fails the save.
            dos.writeUTF(data.getLabelFont().getSpec());
            dos.writeInt(data.getLabelSize());
            writeSwatch(dos, data.getLabelColor());
            dos.writeBoolean(data.isLocked());
            dos.writeInt(data.getMaxColumns());
            writeSwatch(dos, data.getOverlay());

            // Items are written as a count and then one record each; zero items give just the int
            // 0 after the grid settings.
            GridItem[] gridItems = data.getItems();
            int count = gridItems.length;
            dos.writeInt(count);
            for (int i=0;i<count;i++) {
                GridItem item = gridItems[i];
                LauncherItem info = item.getInfo();

                // Every item starts with the same prefix: enabled flag, x and y, row and column
                // spans, and two actions through writeItem. A reader can therefore parse the
                // prefix before it knows the item type.
                dos.writeBoolean(item.isEnabled());
                dos.writeInt(item.getX(null));
                dos.writeInt(item.getY((SpanGrid) null));
                dos.writeInt(item.getRowSpan(null));
                dos.writeInt(item.getColumnSpan((SpanGrid) null));
                writeItem(dos, item.getPrimaryAction());
                writeItem(dos, item.getSecondaryAction());

                // The item type decides which fields follow
                int type = info.getType();
                dos.writeInt(type);
                // Each case casts both the data and the grid item to the classes its type implies,
                // and a mismatch throws ClassCastException and fails the save. A type with no case
                // writes only its tag, so nothing follows it.
                switch (type)
                {
                    // Type 0 body: label source, two label flags and mode, then icon spec and
                    // component. The app records in saveAppDrawerContents put the component first
                    // instead, so the two layouts are not interchangeable.
                    case 0:
                        AppItem appInfo = (AppItem) info;
                        IconLabelItem gridItem = (IconLabelItem) item;

                        dos.writeUTF(gridItem.getLabel().getSource());
                        dos.writeBoolean(gridItem.getLabel().isSkipTheme());
                        dos.writeBoolean(gridItem.getLabel().isNoShadow());
                        dos.writeInt(gridItem.getLabel().getMode());

                        dos.writeUTF(gridItem.getIcon().getSpec());
                        dos.writeUTF(appInfo.getComponent().flattenToShortString());
                        break;
                    // Type 4 body is five ints, twenty bytes: the folder id followed by four
                    // values from the resource item.
                    case 4:
                        FolderItem folderItem = (FolderItem) info;
                        ResourceItem resourceItem1 = (ResourceItem) item;

                        dos.writeInt(folderItem.getId());
                        dos.writeInt(resourceItem1.getIconResId());
                        dos.writeInt(resourceItem1.getRowIndex());
                        dos.writeInt(resourceItem1.getSpanX());
                        dos.writeInt(resourceItem1.getCellSize());
                        break;
                    // Type 3 body starts with the same four handler fields as the type 0 label,
                    // then the descriptor spec and the component. As in writeItem's type 3, a flag
                    // follows that chooses between the intent's URI and the title.
                    case 3:
                        ShortcutItem shortcutItem = (ShortcutItem) info;
                        IntentItem intentItem = (IntentItem) item;

                        dos.writeUTF(intentItem.getHandler().getSource());
                        dos.writeBoolean(intentItem.getHandler().isSkipTheme());
                        dos.writeBoolean(intentItem.getHandler().isNoShadow());
                        dos.writeInt(intentItem.getHandler().getMode());

                        dos.writeUTF(intentItem.getDescriptor().getSpec());
                        dos.writeUTF(shortcutItem.getComponent().flattenToShortString());
                        if (intentItem.getIntent()!=null) {
                            dos.writeBoolean(true);
                            dos.writeUTF(intentItem.getIntent().toUri(0));
                        }
                        else {
                            dos.writeBoolean(false);
                            dos.writeUTF(intentItem.getTitle());
                        }
                        break;
                    case 2:
                        WidgetItem widgetItem = (WidgetItem) info;
                        // grid.WidgetItem is written out in full because data.WidgetItem is
                        // imported under the same simple name.
                        com.pritavan.app.launcherpp.freemium.grid.WidgetItem widgetGridItem = (com.pritavan.app.launcherpp.freemium.grid.WidgetItem) item;

                        dos.writeUTF(widgetItem.getProviderInfo().provider.flattenToShortString());
                        dos.writeInt(widgetGridItem.getAppWidgetId());
                        dos.writeInt(widgetGridItem.getRowIndex());
                        dos.writeInt(widgetGridItem.getSpanX());
                        dos.writeInt(widgetGridItem.getCellSize());
                        break;
                    case 1:
                        // data.GridItem is written out in full because the simple name GridItem
                        // already refers to the imported grid.GridItem.
                        com.pritavan.app.launcherpp.freemium.data.GridItem widgetGridPage = (com.pritavan.app.launcherpp.freemium.data.GridItem) info;
                        WidgetGridItem widgetGridItem1 = (WidgetGridItem) item;

                        // Type 1 body: the item's own action, its label fields, visibility and
                        // selection flags, preview mode and icon spec. Then come the page's long
                        // id, three swatches, row and cell sizes, two label flags, and the cell
                        // padding.
                        writeItem(dos, widgetGridItem1.getAction());
                        dos.writeUTF(widgetGridItem1.getLabel().getSource());
                        dos.writeBoolean(widgetGridItem1.getLabel().isSkipTheme());
                        dos.writeBoolean(widgetGridItem1.getLabel().isNoShadow());
                        dos.writeInt(widgetGridItem1.getLabel().getMode());

                        dos.writeBoolean(widgetGridItem1.isVisible());
                        dos.writeBoolean(widgetGridItem1.isSelected());
                        dos.writeInt(widgetGridItem1.getPreviewMode());
                        dos.writeUTF(widgetGridItem1.getIcon().getSpec());

                        dos.writeLong(widgetGridPage.getId());
                        writeSwatch(dos, widgetGridPage.getFirst());
                        writeSwatch(dos, widgetGridPage.getSecond());
                        writeSwatch(dos, widgetGridPage.getThird());
                        dos.writeInt(widgetGridPage.getRow());
                        dos.writeInt(widgetGridPage.getCellWidth());
                        dos.writeInt(widgetGridPage.getCellHeight());
                        dos.writeBoolean(widgetGridPage.isLabelIconized());
                        dos.writeBoolean(widgetGridPage.isLabelOpened());

                        // The nested grid's cell padding is written here and also names its file;
                        // a padding of 5 saves the nested grid to screen_5 under the root path.
                        // Two nested grids with the same padding write to the same file, and the
                        // later call replaces the earlier one.
                        int cellPadding = widgetGridPage.getPosition().getCellPadding();
                        dos.writeInt(cellPadding);
                        // The recursive call runs while this method's stream is still open and
                        // uses a separate temp file. If it returns false, this method returns
                        // false at once, after showing only the nested call's Toast. The finally
                        // block still closes the stream, and the rename is skipped, so the file at
                        // pathname keeps its previous content.
                        if (!saveScreen(context, widgetGridPage.getPosition(), context.getFilesDir()+Persistence.rootPath+"screen_"+cellPadding))
                            return false;
                        break;
                    default:
                        break;
                }
            }

            toReturn = true;
        } catch (Exception e) {
            Toast.makeText(context, "saveDataScreen: Couldn't write to temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (dos!=null)
            {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (toReturn) {
            if (file.exists()) {
                file.delete();
            }
            tmpFile.renameTo(file);
        }

        return toReturn;
    }

    /**
     * Writes only the filter's type int, four bytes, to the widgetdrawer file.
     */
    public static boolean saveWidgetDrawer(LauncherApplication context, LauncherCache data) {
        File file = new File(context.getFilesDir()+Persistence.rootPath+"widgetdrawer");

        File tmpFile;
        try {
            tmpFile = File.createTempFile("TempFile", ".tmp", file.getParentFile());
        } catch (Exception e) {
            Toast.makeText(context, "saveDataWidgetDrawer: Couldn't create temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }

        boolean toReturn = false;
        DataOutputStream dos = null;

        try {
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));

            // A null filter throws NullPointerException inside the try, so the save returns false
            // and the existing file stays as it was.
            dos.writeInt(data.getFilter().getType());

            toReturn = true;
        } catch (Exception e) {
            Toast.makeText(context, "saveDataWidgetDrawer: Couldn't write to temp file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (dos!=null)
            {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (toReturn) {
            if (file.exists()) {
                file.delete();
            }
            tmpFile.renameTo(file);
        }

        return toReturn;
    }

    /**
     * Writes the drawer's items to appdrawer_contents as a count, then for each item its type and
     * a body. Type 0 is an app record; every other type is written as a group page with its child
     * apps inlined. The whole save holds Persistence.lock, and it is the only method in this class
     * that takes that lock.
     */
    public static boolean saveAppDrawerContents(LauncherApplication context, LauncherLayout data) {
        // Returning from inside the synchronized block releases the lock on every path, including
        // the early return when the temp file cannot be created.
        synchronized (Persistence.lock) {
            File file = new File(context.getFilesDir()+Persistence.rootPath+"appdrawer_contents");

            File tmpFile;
            try {
                tmpFile = File.createTempFile("TempFile", ".tmp", file.getParentFile());
            } catch (Exception e) {
                Toast.makeText(context, "saveDataAppDrawerContents: Couldn't create temp file!", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return false;
            }

            boolean toReturn = false;
            DataOutputStream dos = null;

            try {
                dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));

                GridItem[] items = data.getItems();

                int length = items.length;
                dos.writeInt(length);
                for (int i = 0; i < length; i++) {
                    GridItem item = items[i];
                    LauncherItem info = item.getInfo();

                    // Every type other than 0 goes to the group branch, not just type 1. An item
                    // of another type must still be a WidgetGridItem with data.GridItem info, or
                    // the cast fails the save.
                    dos.writeInt(info.getType());
                    if (info.getType() == 0) {
                        IconLabelItem gridItem = (IconLabelItem) item;

                        AppItem appInfo = (AppItem) info;

                        // An app record holds the component, the pinned flag, the slot count and
                        // one progress int per slot, then the icon spec and the four label fields.
                        // Example: an app with two slots writes the UTF component, a boolean, the
                        // int 2 and two progress ints before its icon and label.
                        dos.writeUTF(appInfo.getComponent().flattenToShortString());

                        dos.writeBoolean(appInfo.isPinned());

                        // Only each slot's progress is kept here, while saveAppDrawer's task
                        // records also store a name and two state flags.
                        LauncherLayout.TaskProgress[] taskProgresses = appInfo.getSlots();
                        int taskCount = taskProgresses.length;
                        dos.writeInt(taskCount);
                        for (int j = 0; j < taskCount; j++)
                            dos.writeInt(taskProgresses[j].getProgress());

                        dos.writeUTF(gridItem.getIcon().getSpec());
                        dos.writeUTF(gridItem.getLabel().getSource());
                        dos.writeBoolean(gridItem.getLabel().isSkipTheme());
                        dos.writeBoolean(gridItem.getLabel().isNoShadow());
                        dos.writeInt(gridItem.getLabel().getMode());
                    } else {
                        WidgetGridItem gridItem = (WidgetGridItem) item;
                        com.pritavan.app.launcherpp.freemium.data.GridItem gridPage = (com.pritavan.app.launcherpp.freemium.data.GridItem) info;

                        // The page header up to the cell padding matches the type 1 body in
                        // saveScreen, except that no action comes before the label fields here.
                        dos.writeUTF(gridItem.getLabel().getSource());
                        dos.writeBoolean(gridItem.getLabel().isSkipTheme());
                        dos.writeBoolean(gridItem.getLabel().isNoShadow());
                        dos.writeInt(gridItem.getLabel().getMode());

                        dos.writeBoolean(gridItem.isVisible());
                        dos.writeBoolean(gridItem.isSelected());
                        dos.writeInt(gridItem.getPreviewMode());
                        dos.writeUTF(gridItem.getIcon().getSpec());

                        dos.writeLong(gridPage.getId());
                        writeSwatch(dos, gridPage.getFirst());
                        writeSwatch(dos, gridPage.getSecond());
                        writeSwatch(dos, gridPage.getThird());
                        dos.writeInt(gridPage.getRow());
                        dos.writeInt(gridPage.getCellWidth());
                        dos.writeInt(gridPage.getCellHeight());
                        dos.writeBoolean(gridPage.isLabelIconized());
                        dos.writeBoolean(gridPage.isLabelOpened());
                        // Unlike saveScreen, the page's child items are written inline below
                        // instead of into a separate screen_ file.
                        dos.writeInt(gridPage.getPosition().getCellPadding());

                        GridItem[] gridItems = gridPage.getPosition().getItems();

                        int childCount = gridItems.length;
                        // Children carry no type tag. Each is cast to IconLabelItem with AppItem
                        // info and written as an app record, so any other kind of child fails the
                        // save.
                        dos.writeInt(childCount);
                        for (int j = 0; j < childCount; j++) {
                            IconLabelItem gridItemChild = (IconLabelItem) gridItems[j];
                            AppItem appInfo = (AppItem) gridItemChild.getInfo();

                            dos.writeUTF(appInfo.getComponent().flattenToShortString());

                            dos.writeBoolean(appInfo.isPinned());

                            LauncherLayout.TaskProgress[] taskProgresses = appInfo.getSlots();
                            int taskCount = taskProgresses.length;
                            dos.writeInt(taskCount);
                            for (int k = 0; k < taskCount; k++)
                                dos.writeInt(taskProgresses[k].getProgress());

                            dos.writeUTF(gridItemChild.getIcon().getSpec());
                            dos.writeUTF(gridItemChild.getLabel().getSource());
                            dos.writeBoolean(gridItemChild.getLabel().isSkipTheme());
                            dos.writeBoolean(gridItemChild.getLabel().isNoShadow());
                            dos.writeInt(gridItemChild.getLabel().getMode());
                        }
                    }
                }

                toReturn = true;
            } catch (Exception e) {
                Toast.makeText(context, "saveDataAppDrawerContents: Couldn't write to temp file!", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The delete and rename happen while the lock is held, so other code that takes
            // Persistence.lock does not run between them.
            if (toReturn) {
                if (file.exists()) {
                    file.delete();
                }
                tmpFile.renameTo(file);
            }

            return toReturn;
        }
    }

    //endregion

}
