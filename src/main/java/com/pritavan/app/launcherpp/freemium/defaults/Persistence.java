/*
 * Keeps the launcher's state as files in the app's private files directory. Most paths are
 * getFilesDir() plus the static rootPath. load has to run first: it points rootPath at the v_006
 * folder, running DataMigrator3 when that folder is absent. It then either reads each part through
 * LayoutLoader or builds defaults with DefaultLayoutFactory in a TempFile folder, writes them out
 * and renames that folder to v_006. The part savers hand off to LauncherSaver, while bitmaps,
 * fonts, panel folders and per-screen files are handled here directly. Every method does its file
 * work while holding the shared lock, so file access from different threads runs one call at a
 * time.
 */
package com.pritavan.app.launcherpp.freemium.defaults;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.Toast;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.data.desktop.DataDesktop;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataDock;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataFixedDock;
import com.pritavan.app.launcherpp.freemium.iconstyle.IconStyle;
import com.pritavan.app.launcherpp.freemium.flag.Flag;
import com.pritavan.app.launcherpp.freemium.counter.Counter;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.data.cache.LauncherCache;
import com.pritavan.app.launcherpp.freemium.migration.DataMigrator3;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Holds only static members, so rootPath, orderFile and lock are shared by every caller in the
 * process.
 */
public class Persistence {

    /**
     * Java monitors are reentrant, so methods that call other methods of this class while holding
     * lock (save of the app drawer, copyFont) do not block themselves.
     */
    public static final Object lock = new Object();

    /**
     * Assigned on every load call; being a static reference, it is null until load has run once.
     */
    public static File orderFile;
    /**
     * Folder relative to getFilesDir(), with leading and trailing slash, for example "/v_006/" or
     * "/v_006/" after defaults are moved into place. It stays null until load assigns it, and
     * string concatenation would then put the text null into every path built from it, so callers
     * need load to have run.
     */
    public static String rootPath;

    /**
     * Scans ids upward from 1 under panels/<simple class name>/ and claims the first id whose
     * folder does not exist by creating it. An id freed by deAllocatePanelId is therefore reused:
     * with folders 1 and 3 present, the result is 2. Holding lock keeps two callers from claiming
     * the same id.
     */
    public static int allocatePanelId(final LauncherApplication application, final Class clazz) {
        Log.d("Persistence", "allocatePanelId");

        synchronized (lock) {

            int i = 1;

            while (true) {

                // Panel folders are grouped by getSimpleName(), so ids are counted per simple
                // class name rather than per fully qualified class.
                final File file = new File(application.getFilesDir() + rootPath + "panels/" + clazz
                    .getSimpleName() + "/" + i + "/");

                if (!file.exists()) {

                    file.mkdirs();

                    final File panelDir = new File(application.getFilesDir() + rootPath + "panels/" + clazz
                        .getSimpleName() + "/" + i + "/");
                    panelDir.mkdirs();
                    return i;
                }

                i++;
            }

        }
    }

    /**
     * Reads bitmaps/<fileName>.png under rootPath. inMutable asks BitmapFactory for a bitmap that
     * can be changed after decoding, and decodeFile yields null when the file is missing or cannot
     * be decoded.
     */
    public static Bitmap loadBitmap(final LauncherApplication application, final String fileName) {
        Log.d("Persistence", "loadBitmap " + fileName);

        synchronized (lock) {

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            return BitmapFactory.decodeFile(new File(application.getFilesDir() + rootPath + "bitmaps/" + fileName + ".png").getAbsolutePath(), options);
        }
    }

    /**
     * Returns the loaded data, the freshly built defaults on a first start, or null when loading
     * failed and a restart was requested.
     */
    public static LauncherData load(final LauncherApplication application) {

        Log.d("Persistence", "load");

        synchronized (lock) {

            // orderFile always points into v_006, even on a first start when defaults are still
            // built under TempFile; it is only valid after that folder has been renamed into
            // place.
            orderFile = new File(application.getFilesDir() + "/v_006/app_drawer_custom_sort_data");

            // The folder is checked twice because DataMigrator3.migrate may create v_006 between
            // the two checks; in that case the migrated files are loaded instead of defaults being
            // built.
            final File exists = new File(application.getFilesDir() + "/v_006");

            if (!exists.exists()) {
                DataMigrator3.migrate(application);
            }

            LauncherData ret = null;

            if (exists.exists()) {

                try {

                    // rootPath is set before the loaders run, so any path built from it during
                    // loading points into v_006.
                    rootPath = "/v_006/";

                    ret = LayoutLoader.loadLauncherModel(application);

                    // The data object is registered on the application before the individual parts
                    // are loaded; each loader below receives the partly filled ret.
                    application.setLauncherData(ret);

                    // Parts are attached in the same order as in the defaults branch: app drawer,
                    // home, desktop, dock, left, right and fixed dock, widget drawer, popup menu.
                    ret.setCurrentScreen(LayoutLoader.loadAppDrawerState(application, ret));
                    ret.setHome(LayoutLoader.loadHomeState(application, ret));
                    ret.setDesktop(LayoutLoader.loadDesktopState(application, ret));
                    ret.setDockSettings(LayoutLoader.loadDockState(application, ret));
                    ret.setLeftDock(LayoutLoader.loadLeftDockState(application, ret));
                    ret.setRightDock(LayoutLoader.loadRightDockState(application, ret));
                    ret.setFixedDock(LayoutLoader.loadTopDockState(application, ret));
                    ret.setWidgetDrawer(LayoutLoader.loadWidgetDrawerState(application, ret));
                    ret.setPopupMenuSettings(LayoutLoader.loadPopupMenuState(application, ret));

                } catch (Exception e) {

                    e.printStackTrace();

                    // wipe out...

                    application.getSharedPreferences("PREF_NAME", android.content.Context.MODE_PRIVATE).edit().putBoolean("PREF_KEY_CORRUPTED_DATA", true).commit();

                    // Because rootPath was set to v_006 above, resetAll deletes that whole folder.
                    // The next load finds no folder and builds defaults, and there the flag
                    // written with commit just before is read, cleared and turned into a toast.
                    Persistence.resetAll(application);

                    application.restart();

                    // The caller gets null here, after the restart has been requested.
                    ret = null;

                }

            } else {

                // While the defaults are built and saved, rootPath points at TempFile, so every
                // save below writes into the temporary folder and not into v_006.
                rootPath = "/TempFile/";

                final File dir = new File(application.getFilesDir() + "/TempFile");

                // A TempFile left by a run that stopped before the rename is removed, so that old
                // files do not mix with the new defaults.
                if (dir.exists()) {
                    FileUtils.delete(dir);
                }

                dir.mkdirs();

                // not exists: build the defaults in a temporary folder, then move it into place

                ret = DefaultLayoutFactory.createLauncher(application);

                application.setLauncherData(ret);

                // Each default part is created with the partly built ret, in the same order the
                // loading branch uses.
                ret.setCurrentScreen(DefaultLayoutFactory.createAppDrawer(application, ret));
                ret.setHome(DefaultLayoutFactory.createHome(application, ret));
                ret.setDesktop(DefaultLayoutFactory.createDesktop(application, ret));
                ret.setDockSettings(DefaultLayoutFactory.createDock(application, ret));
                ret.setLeftDock(DefaultLayoutFactory.createLeftDock(application, ret));
                ret.setRightDock(DefaultLayoutFactory.createRightDock(application, ret));
                ret.setFixedDock(DefaultLayoutFactory.createFixedDock(application, ret));
                ret.setWidgetDrawer(DefaultLayoutFactory.createWidgetDrawer(application, ret));
                ret.setPopupMenuSettings(DefaultLayoutFactory.createPopupMenu(application, ret));

                // Each part is written, and then its grids are written through saveScreen, which
                // files each grid as screen_<cell padding> under rootPath.
                saveLauncher(application, ret);

                saveHome(application, ret.getHome());

                final DataDesktop desktop = ret.getDesktop();
                saveDesktop(application, desktop);

                final int length = desktop.getScreens().length;
                for (int i = 0; i < length; i++) {
                    saveScreen(application, desktop.getScreens()[i]);
                }

                final DataDock dock = ret.getDockSettings();
                saveDock(application, dock);
                saveScreen(application, dock.getGrid());

                final IconStyle leftDock = ret.getLeftDock();
                saveLeftDock(application, leftDock);
                saveScreen(application, leftDock.getListener());

                final IconStyle rightDock = ret.getRightDock();
                // This overload, taking an IconStyle, writes the right dock, while the left dock
                // uses saveLeftDock although it has the same type.
                save(application, rightDock);
                saveScreen(application, rightDock.getListener());

                final DataFixedDock fixedDock = ret.getFixedDock();
                save(application, fixedDock);
                saveScreen(application, fixedDock.getGrid());

                // The drawer is saved with saveContents false, so its contents are not written at
                // this point.
                save(application, ret.getCurrentScreen(), false);

                saveWidgetDrawer(application, ret.getWidgetDrawer());

                savePopupMenu(application, ret.getPopupMenuSettings());

                // The rename makes the full set of default files appear under v_006 in one step.
                // Until it happens v_006 is absent, so an interrupted start takes this defaults
                // branch again.
                dir.renameTo(new File(application.getFilesDir() + "/v_006"));

                // From here on, reads and writes target the renamed folder rather than TempFile.
                rootPath = "/v_006/";

                final SharedPreferences preferences = application.getSharedPreferences("PREF_NAME", android.content.Context.MODE_PRIVATE);

                // The flag is set only by the failure branch of an earlier load. It is cleared
                // with commit, and the toast is posted through application.postToHandler instead
                // of being shown directly from this method.
                if (preferences.getBoolean("PREF_KEY_CORRUPTED_DATA", false)) {

                    preferences.edit().putBoolean("PREF_KEY_CORRUPTED_DATA", false).commit();

                    application.postToHandler(new Runnable() {

                        @Override
                        public void run() {

                            Toast.makeText(application, R.string.lpp_corrupted_data_started_clean, Toast.LENGTH_SHORT).show();

                        }
                    });

                }

            }

            return ret;

        }
    }

    /**
     * Builds the path only, with no check that the file or the panel folder exists; id is expected
     * to come from allocatePanelId.
     */
    public static File getPanelFile(final LauncherApplication application, final Class clazz, final int id, final String fileName) {
        Log.d("Persistence", "getPanelFile " + fileName);

        synchronized (lock) {

            final File ret = new File(application.getFilesDir() + rootPath + "panels/" + clazz
                .getSimpleName() + "/" + id + "/" + fileName);

            return ret;
        }
    }

    /**
     * Writes the bitmap as the lowest unused number and returns that number as a string. For
     * example, with 1.png and 2.png present it writes 3.png and returns "3". It returns null when
     * the write fails. PNG is lossless, so the quality value 100 has no effect.
     */
    public static String saveBitmap(final LauncherApplication application, final Bitmap icon) {

        Log.d("Persistence", "saveBitmap");

        synchronized (lock) {

            final File dir = new File(application.getFilesDir() + rootPath + "bitmaps/");

            if (!dir.exists()) {
                dir.mkdirs();
            }

            int i = 1;

            // The probe and the write both run under lock, so two concurrent callers cannot choose
            // the same number.
            while (new File(application.getFilesDir() + rootPath + "bitmaps/" + i + ".png").exists()) {
                i++;
            }

            try {

                final BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(application.getFilesDir() + rootPath + "bitmaps/" + i + ".png"));
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();

            } catch (final Exception e) {
                e.printStackTrace();
                return null;
            }

            return Integer.toString(i);
        }
    }

    /**
     * Writes under the given name, replacing any existing file of that name, and returns the name
     * or null on failure.
     */
    public static String saveBitmap(final LauncherApplication application, final Bitmap icon, final String name) {
        Log.d("Persistence", "saveBitmap " + name);

        synchronized (lock) {

            final File dir = new File(application.getFilesDir() + rootPath + "bitmaps/");

            if (!dir.exists()) {
                dir.mkdirs();
            }

            try {

                final BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(application.getFilesDir() + rootPath + "bitmaps/" + name + ".png"));
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();

            } catch (final Exception e) {
                e.printStackTrace();
                return null;
            }

            return name;
        }
    }

    /**
     * Copies the stream into fonts/<name>.ttf in 2048-byte chunks, replacing any existing file,
     * and returns name, or null on failure. The stream is not closed here; copyFont closes its own
     * stream after the call.
     */
    public static String saveFont(final LauncherApplication application, final InputStream in, final String name) {

        Log.d("Persistence", "saveFont " + name);

        synchronized (lock) {

            final File dir = new File(application.getFilesDir() + rootPath + "fonts/");

            if (!dir.exists()) {
                dir.mkdirs();
            }

            try {

                final BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(application.getFilesDir() + rootPath + "fonts/" + name + ".ttf"));

                final byte[] buffer = new byte[2048];
                int bytesRead;

                // read returns -1 at end of stream, which ends the loop; a read of zero bytes
                // would also stop it.
                while ((bytesRead = in.read(buffer)) > 0) {

                    // write
                    out.write(buffer, 0, bytesRead);

                }

                out.close();

            } catch (final Exception e) {
                e.printStackTrace();
                return null;
            }

            return name;
        }
    }

    /**
     * Returns null when the source PNG is missing. A null newName picks the lowest unused number,
     * the same way saveBitmap does. On success it returns the name actually written, such as "4".
     */
    public static String copyBitmap(final LauncherApplication application, final String old, final String newName) {

        Log.d("Persistence", "saveBitmap " + old + " , " + newName);

        synchronized (lock) {

            if (!new File(application.getFilesDir() + rootPath + "bitmaps/" + old + ".png").exists()) {
                return null;
            }

            // A non-null newName replaces any existing bitmap of that name.
            String name = newName;

            if (name == null) {

                int i = 1;

                while (new File(application.getFilesDir() + rootPath + "bitmaps/" + i + ".png").exists()) {
                    i++;
                }

                name = Integer.toString(i);
            }

            BufferedInputStream in = null;
            BufferedOutputStream out = null;

            try {

                in = new BufferedInputStream(new FileInputStream(application.getFilesDir() + rootPath + "bitmaps/" + old + ".png"));
                out = new BufferedOutputStream(new FileOutputStream(application.getFilesDir() + rootPath + "bitmaps/" + name + ".png"));

                final byte[] buffer = new byte[2048];
                int bytesRead;

                while ((bytesRead = in.read(buffer)) > 0) {

                    // write
                    out.write(buffer, 0, bytesRead);
                }

                out.close();
                in.close();

            } catch (final Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    out.close();
                    in.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            return name;
        }
    }

    /**
     * Thin wrapper that runs LauncherSaver.saveAppDrawerContents under lock.
     */
    public static void saveAppDrawerContents(final LauncherApplication application, final LauncherLayout apps) {

        Log.d("Persistence", "saveAppDrawerContents");

        synchronized (lock) {
            LauncherSaver.saveAppDrawerContents(application, apps);
        }
    }

    /**
     * Always writes the drawer settings, and writes its contents as well only when saveContents is
     * true. The nested call takes lock again, which the reentrant monitor allows.
     */
    public static void save(final LauncherApplication application, final LauncherLayout apps, final boolean saveContents) {

        Log.d("Persistence", "save DataAppDrawer " + saveContents);

        synchronized (lock) {
            LauncherSaver.saveAppDrawer(application, apps);
            if (saveContents) {
                saveAppDrawerContents(application, apps);
            }
        }
    }

    /**
     * Like the part savers below, this only takes lock and hands the object to the matching
     * LauncherSaver method.
     */
    public static void saveDesktop(final LauncherApplication application, final DataDesktop desktop) {

        Log.d("Persistence", "save DataDesktop");

        synchronized (lock) {
            LauncherSaver.saveDesktop(application, desktop);
        }
    }

    public static void saveDock(final LauncherApplication application, final DataDock dock) {

        Log.d("Persistence", "save DataDock");

        synchronized (lock) {
            LauncherSaver.saveDock(application, dock);
        }
    }

    /**
     * Overload chosen by the DataFixedDock parameter type; it writes the fixed dock.
     */
    public static void save(final LauncherApplication application, final DataFixedDock fixedDock) {

        Log.d("Persistence", "save DataFixedDock");

        synchronized (lock) {
            LauncherSaver.saveFixedDock(application, fixedDock);
        }
    }

    public static void saveLeftDock(final LauncherApplication application, final IconStyle leftDock) {

        Log.d("Persistence", "save DataLeftDock");

        synchronized (lock) {
            LauncherSaver.saveLeftDock(application, leftDock);
        }
    }

    /**
     * Overload chosen by the IconStyle parameter type, and it always writes the right dock. A left
     * dock passed here would be saved as the right dock, so saveLeftDock is the entry point for
     * the left one.
     */
    public static void save(final LauncherApplication application, final IconStyle rightDock) {

        Log.d("Persistence", "save DataRightDock");

        synchronized (lock) {
            LauncherSaver.saveRightDock(application, rightDock);
        }
    }

    public static void saveHome(final LauncherApplication application, final Flag home) {

        Log.d("Persistence", "save DataHome");

        synchronized (lock) {
            LauncherSaver.saveHome(application, home);
        }
    }

    public static void saveLauncher(final LauncherApplication application, final LauncherData data) {

        Log.d("Persistence", "save DataLauncher");

        synchronized (lock) {
            LauncherSaver.saveLauncher(application, data);
        }
    }

    /**
     * Loading counterpart of saveAppDrawerContents, run under the same lock so it cannot overlap a
     * write.
     */
    public static void loadAppDrawerContents(final LauncherApplication application, final LauncherData data, final LauncherLayout apps) {

        Log.d("Persistence", "loadAppDrawerContents");

        synchronized (lock) {
            LayoutLoader.loadAppDrawerContents(application, data, apps);
        }
    }

    public static void savePopupMenu(final LauncherApplication application, final Counter popupMenu) {

        Log.d("Persistence", "save DataPopupMenu");

        synchronized (lock) {
            LauncherSaver.savePopupMenu(application, popupMenu);
        }
    }

    /**
     * The grid's getCellPadding value is used as the file key: a value of 4 gives getFilesDir() +
     * "/v_006/screen_4". Grids with the same value share one file, and deleteScreen uses the same
     * naming.
     */
    public static void saveScreen(final LauncherApplication application, final SpanGrid screen) {

        Log.d("Persistence", "save DataScreen " + screen.getCellPadding() + " , host: " + screen
            .getType());

        synchronized (lock) {
            LauncherSaver.saveScreen(application, screen, application.getFilesDir() + rootPath + "screen_" + screen.getCellPadding());
        }
    }

    public static void saveWidgetDrawer(final LauncherApplication application, final LauncherCache widgetDrawer) {

        Log.d("Persistence", "save DataWidgetDrawer");

        synchronized (lock) {
            LauncherSaver.saveWidgetDrawer(application, widgetDrawer);
        }
    }

    /**
     * Deletes the folder of the given panel.
     *
     * @return true if the folder was deleted without error
     */
    public static boolean deAllocatePanelId(final LauncherApplication application, final Class clazz, final int id) {

        Log.d("Persistence", "deAllocatePanelId " + id);

        synchronized (lock) {

            try {

                // Deleting the folder makes the id free again, so the next allocatePanelId for
                // this class may return it.
                FileUtils.delete(new File(application.getFilesDir() + rootPath + "panels/" + clazz
                    .getSimpleName() + "/" + id + "/"));

                return true;

            } catch (final Exception e) {
                e.printStackTrace();
                return false;
            }

        }
    }

    /**
     * Returns null when the source font is missing. Otherwise it streams the old file through
     * saveFont, which takes lock again reentrantly, and returns saveFont's result.
     */
    public static String copyFont(final LauncherApplication application, final String old, final String newName) {

        Log.d("Persistence", "saveFont " + newName);

        synchronized (lock) {

            if (!new File(application.getFilesDir() + rootPath + "fonts/" + old + ".ttf").exists()) {
                return null;
            }

            try {

                final BufferedInputStream in = new BufferedInputStream(new FileInputStream(application.getFilesDir() + rootPath + "fonts/" + old + ".ttf"));
                final String ret = saveFont(application, in, newName);
                in.close();
                return ret;

            } catch (final Exception e) {
                e.printStackTrace();
                return null;
            }

        }
    }

    /**
     * Deletes the whole current root folder, including bitmaps, fonts, panels and screen files. A
     * failure is only printed and not passed to the caller. The next load then finds no v_006 and
     * builds defaults again.
     */
    public static void resetAll(final LauncherApplication application) {

        Log.d("Persistence", "resetAll");

        synchronized (lock) {

            final File file = new File(application.getFilesDir() + rootPath);

            try {
                FileUtils.delete(file);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts default settings back onto the existing objects rather than replacing them, reapplies
     * item styling to every grid, and then writes every part and grid under the current rootPath.
     * Files are overwritten in place; no temporary folder is used.
     */
    public static void resetSettings(final LauncherApplication application, final LauncherData data) {

        Log.d("Persistence", "resetSettings");

        synchronized (lock) {

            // save old instances
            final Flag home = data.getHome();
            final DataDesktop desktop = data.getDesktop();
            final DataDock dock = data.getDockSettings();
            final IconStyle leftDock = data.getLeftDock();
            final IconStyle rightDock = data.getRightDock();
            final DataFixedDock fixedDock = data.getFixedDock();
            final LauncherLayout appDrawer = data.getCurrentScreen();
            final LauncherCache widgetDrawer = data.getWidgetDrawer();

            // The launcher-wide defaults are applied first, and each part's own defaults follow.
            DefaultLayoutFactory.applyHomeConfig(application, data);
            DefaultLayoutFactory.applyFlag(application, home);
            DefaultLayoutFactory.applyBasicLayout(application, desktop);
            DefaultLayoutFactory.applyDockLayout(application, dock);
            DefaultLayoutFactory.applyWorkspaceLayout(application, leftDock);
            DefaultLayoutFactory.applySearchLayout(application, rightDock);
            DefaultLayoutFactory.applyHotseatLayout(application, fixedDock);
            DefaultLayoutFactory.applyAppDrawer(application, data, appDrawer, appDrawer.getListHost(), appDrawer.getGridHost());
            DefaultLayoutFactory.applyWidgetDrawer(application, widgetDrawer);

            // desktop screens
            for (final SpanGrid grid : desktop.getScreens()) {
                // Each desktop grid gets the desktop's icon, label and shadow settings, read after
                // applyBasicLayout has reset them.
                DefaultLayoutFactory.applyFolderItems(application, data, grid, desktop.getIconSize(), desktop.isLabelEnabled(), desktop.isLabelSingleLine(),
                    desktop.getLabelFont(), desktop.getLabelIndex(), desktop.getLabelColor(), desktop.isShadowEnabled(), desktop.getShadowColor(),
                    desktop.getShadowSize());
            }

            // dock
            DefaultLayoutFactory.applyFolderItems(application, data, dock.getGrid(), dock.getIconSize(), dock.isLabelEnabled(), dock.isLabelSingleLine(),
                dock.getLabelFont(), dock.getLabelIndex(), dock.getLabelColor(), dock.isShadowEnabled(), dock.getShadowColor(),
                dock.getShadowSize());

            // left dock
            DefaultLayoutFactory.applyFolderItems(application, data, leftDock.getListener(), leftDock.getRadius(), leftDock.isSelected(),
                leftDock.isFocused(), leftDock.getFont(), leftDock.getAlpha(), leftDock.getSwatch(), leftDock.isBold(),
                leftDock.getLightSwatch(), leftDock.getWeight());

            // right dock
            DefaultLayoutFactory.applyFolderItems(application, data, rightDock.getListener(), rightDock.getRadius(), rightDock.isSelected(),
                rightDock.isFocused(), rightDock.getFont(), rightDock.getAlpha(), rightDock.getSwatch(), rightDock
                    .isBold(), rightDock.getLightSwatch(), rightDock.getWeight());

            // fixed dock
            DefaultLayoutFactory.applyFolderItems(application, data, fixedDock.getGrid(), fixedDock.getIconSize(), fixedDock.isLabelEnabled(),
                fixedDock.isLabelSingleLine(), fixedDock.getLabelFont(), fixedDock.getLabelIndex(), fixedDock.getLabelColor(), fixedDock
                    .isShadowEnabled(), fixedDock.getShadowColor(), fixedDock.getShadowSize());

            // app drawer.. its scrolling grid exists only once the drawer has been laid out scrolling

            if (appDrawer.getGridHost().getGrid() != null) {
                DefaultLayoutFactory.applyFolderItems(application, data, appDrawer.getGridHost().getGrid(), appDrawer.getIconPadding(), appDrawer
                        .isShowBadges(),
                    appDrawer.isShowShadows(), appDrawer.getIconStyle(), appDrawer.getLabelSize(), appDrawer.getLabelTypeface(), appDrawer.isDragEnabled(),
                    appDrawer.getLabelFont(), appDrawer.getIconSpacing());
            }

            // Every grid of the list host is restyled with the drawer's settings, whether or not
            // the scrolling grid exists.
            for (final SpanGrid grid : appDrawer.getListHost().getGrids()) {
                DefaultLayoutFactory.applyFolderItems(application, data, grid, appDrawer.getIconPadding(), appDrawer.isShowBadges(),
                    appDrawer.isShowShadows(), appDrawer.getIconStyle(), appDrawer.getLabelSize(), appDrawer
                        .getLabelTypeface(),
                    appDrawer.isDragEnabled(), appDrawer.getLabelFont(), appDrawer.getIconSpacing());
            }

            // then save everything
            saveLauncher(application, data);
            saveHome(application, data.getHome());
            saveDesktop(application, data.getDesktop());
            saveDock(application, data.getDockSettings());
            saveLeftDock(application, data.getLeftDock());
            save(application, data.getRightDock());
            save(application, data.getFixedDock());
            // Unlike the first-start save in load, the drawer is written with its contents here.
            save(application, data.getCurrentScreen(), true);
            saveWidgetDrawer(application, data.getWidgetDrawer());

            // desktop screens
            for (final SpanGrid grid : desktop.getScreens()) {
                // Grids are saved after all parts, again keyed by each grid's cell padding.
                saveScreen(application, grid);
            }

            // dock
            saveScreen(application, dock.getGrid());

            // left dock
            saveScreen(application, leftDock.getListener());

            // right dock
            saveScreen(application, rightDock.getListener());

            // fixed dock
            saveScreen(application, fixedDock.getGrid());

            // app drawer screens
            if (appDrawer.getGridHost().getGrid() != null) {
                // Saved only when the scrolling grid exists, matching the styling step above.
                saveScreen(application, appDrawer.getGridHost().getGrid());
            }

            for (final SpanGrid grid : appDrawer.getListHost().getGrids()) {
                saveScreen(application, grid);
            }

        }
    }

    /**
     * Removes screen_<cell padding> for this grid; File.delete just returns false when the file is
     * absent.
     */
    public static void deleteScreen(final LauncherApplication application, final SpanGrid screen) {

        Log.d("Persistence", "deleteScreen " + screen.getCellPadding() + " , host: " +
            screen.getType());

        synchronized (lock) {
            new File(application.getFilesDir() + rootPath + "screen_" + screen.getCellPadding()).delete();
        }
    }

    /**
     * Deletes bitmaps/<old>.png; a missing file is ignored.
     */
    public static void deleteBitmap(final LauncherApplication application, final String old) {

        Log.d("Persistence", "deleteBitmap " + old);

        synchronized (lock) {
            new File(application.getFilesDir() + rootPath + "bitmaps/" + old + ".png").delete();
        }
    }

    /**
     * Returns null when fonts/<name>.ttf does not exist, so callers must handle a missing font.
     */
    public static Typeface loadTypeface(final LauncherApplication application, final String name) {

        Log.d("Persistence", "loadFont " + name);

        synchronized (lock) {

            final File font = new File(application.getFilesDir() + rootPath + "fonts/" + name + ".ttf");

            if (font.exists()) {
                return Typeface.createFromFile(font);
            } else {
                return null;
            }
        }
    }

    /**
     * Deletes fonts/<old>.ttf; a missing file is ignored.
     */
    public static void deleteFont(final LauncherApplication application, final String old) {

        Log.d("Persistence", "deleteFont " + old);

        synchronized (lock) {
            new File(application.getFilesDir() + rootPath + "fonts/" + old + ".ttf").delete();
        }
    }

}
