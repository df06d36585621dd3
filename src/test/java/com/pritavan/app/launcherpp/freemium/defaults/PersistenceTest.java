/*
 * Exercises Persistence end to end on real files in the app's files directory, each test starting
 * from a state wiped by resetAll with two launchable apps and one widget provider installed. One
 * test loads the defaults, adds a folder and a widget, saves every part, then reloads and saves
 * again and requires byte-identical files, so every record must survive a round trip. Others
 * rewrite saved files into the previous version's format and check the migration, check that
 * resetSettings restores and saves the defaults, and check that an unreadable file wipes the data
 * and leaves a notice for the next start.
 */
package com.pritavan.app.launcherpp.freemium.defaults;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.FolderItem;
import com.pritavan.app.launcherpp.freemium.data.GridItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.ResourceItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.grid.WidgetItem;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The launcher's state under files/v_006: the first start writes the default layout, a later start
 * reads every part back as written, and data of the previous version is migrated.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

    /**
     * Short flattened component names, used both to install the activities and as keys into the
     * loaded app shortcuts.
     */
    private static final String CALENDAR = "org.example.calendar/.Main";
    private static final String BROWSER = "org.example.browser/.Main";

    private LauncherApplication app;
    private File root;

    /**
     * Runs before each test; the calendar and browser categories and the Clock provider are what
     * the later assertions and the added widget look for.
     */
    @Before
    public void firstStartWithTwoApps() {
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
        install(CALENDAR, Intent.CATEGORY_APP_CALENDAR);
        install(BROWSER, Intent.CATEGORY_APP_BROWSER);
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = ComponentName.unflattenFromString("org.example.browser/.Clock");
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(clock);

        // The application has already started once, with no apps; start again from nothing.
        Persistence.resetAll(app);
        root = new File(app.getFilesDir(), "v_006");
        // The directory being absent proves that each test's first load is really a first start.
        assertFalse(root.exists());
    }

    /**
     * Registers the activity with a MAIN filter carrying the launcher category plus the given one,
     * so it resolves both as a launcher entry and for that category.
     */
    private void install(String component, String category) {
        ComponentName name = ComponentName.unflattenFromString(component);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(category);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    @Test
    public void firstStartWritesTheDefaultLayoutAndALaterStartReadsEveryPartBack() throws Exception {
        // On a first start load returns the defaults and writes each part listed below as its own
        // file.
        LauncherData first = Persistence.load(app);

        for (String part : new String[] {"launcher", "home", "desktop", "dock", "left_dock", "right_dock",
                "top_dock", "appdrawer", "widgetdrawer", "popupmenu"}) {
            assertTrue(part, new File(root, part).isFile());
        }
        SpanGrid[] pages = first.getDesktop().getScreens();
        // The default desktop has three pages, with the calendar app on the first and the browser
        // on the third, each found by appAt with 0.
        assertEquals(3, pages.length);
        assertEquals(CALENDAR, appAt(pages[0], 0));
        assertEquals(BROWSER, appAt(pages[2], 0));
        // panels lists the folder ids behind resource cells in item order: one in the dock, two in
        // the fixed dock.
        assertEquals("[0]", panels(first.getDockSettings().getGrid()));
        assertEquals("[3, 2]", panels(first.getFixedDock().getGrid()));
        assertEquals(2, first.getCurrentScreen().getAllApps().length);

        // A folder and a widget, the two records the defaults do not hold.
        SpanGrid page = pages[1];
        // The inner grid takes the next free screen id, so it is stored as its own screen_ file
        // and cannot clash with a page; it copies the page's icon size, label font, size, colour
        // and overlay.
        SpanGrid inside = new SpanGrid(0, first.getNextFreeScreenId(), 1, 2, 2, 2, page.getIconSize(), true, false,
                page.getLabelFont(), page.getLabelSize(), page.getLabelColor(), true, 3, page.getOverlay());
        inside.addItem(new IconLabelItem(first, inside, first.getAppShortcuts().get(BROWSER), 0, 0, 1, 1, true,
                new LabelLoader(app, "app:" + BROWSER), new IconLoader(app, first, "app:" + BROWSER, 48, 7, true, false, false, false)));
        // Id 42 and the label, selection and preview settings below differ from defaults, so a
        // field that is not saved or not read back changes the second file set and the byte
        // comparison fails.
        GridItem folder = new GridItem(first, inside, 42L);
        folder.setLabelOpened(true);
        WidgetGridItem folderCell = new WidgetGridItem(first, page, folder, 0, 0, 1, 1, false,
                new LabelLoader(app, "str:Tools"), new IconLoader(app, first, first.getIconName(), 48, 9, false, true, false, false), true);
        folderCell.setSelected(true);
        folderCell.setPreviewMode(2);
        page.addItem(folderCell);
        // The provider is looked up by the Clock component registered in setup; row, span and cell
        // size are then moved off their constructor values for the same reason.
        WidgetItem widget = new WidgetItem(first, page, first.getWidgetProviders().get("org.example.browser/.Clock"), 1, 0, 2, 1, true, 17);
        widget.setRowIndex(3);
        widget.setSpanX(4);
        widget.setCellSize(5);
        page.addItem(widget);
        saveEverything(first);
        Map<String, byte[]> written = contents(root);
        // saveEverything never saves the inner grid directly, so this file shows it was written
        // along with the page or folder that holds it.
        assertTrue(written.containsKey("screen_" + inside.getCellPadding()));

        LauncherData second = Persistence.load(app);
        // Loads the drawer's contents into the second instance before saving, so both saves start
        // from the same data.
        Persistence.loadAppDrawerContents(app, second, second.getCurrentScreen());
        saveEverything(second);

        Map<String, byte[]> rewritten = contents(root);
        // Same file names, then the same bytes per file, with the file's name as the message: any
        // field lost or reordered in a save and load cycle fails here.
        assertEquals(written.keySet(), rewritten.keySet());
        for (String part : written.keySet()) {
            assertArrayEquals(part, written.get(part), rewritten.get(part));
        }
    }

    @Test
    public void dataOfTheVersionBeforeIsMigratedAndItsTagsKeptById() throws Exception {
        // A first load writes v_006, which is then renamed to v_005 and rewritten below into the
        // older format.
        LauncherData data = Persistence.load(app);
        File old = new File(app.getFilesDir(), "v_005");
        assertTrue(root.renameTo(old));

        // v_005 named the drawer's tags where v_006 numbers them, and listed hidden apps apart.
        byte[] drawer = Files.readAllBytes(new File(old, "appdrawer").toPath());
        // The current drawer file stores each tag as name, running flag, done flag and numeric id;
        // the same sequence is rebuilt here so it can be found in the saved bytes.
        LauncherLayout.TaskProgress[] tags = data.getCurrentScreen().getTasks();
        ByteArrayOutputStream current = new ByteArrayOutputStream();
        ByteArrayOutputStream previous = new ByteArrayOutputStream();
        DataOutputStream c = new DataOutputStream(current);
        DataOutputStream p = new DataOutputStream(previous);
        // The older format stores a title looked up by the tag's id in this array, plus one more
        // boolean, so the default tags' ids must lie between 1 and 4; index 0 has no title.
        String[] titles = {null, "ALL APPS", "PRELOADED", "DOWNLOADED", "HIDDEN"};
        c.writeInt(tags.length);
        p.writeInt(tags.length);
        for (LauncherLayout.TaskProgress tag : tags) {
            c.writeUTF(tag.getName());
            c.writeBoolean(tag.isRunning());
            c.writeBoolean(tag.isDone());
            c.writeInt(tag.getProgress());
            p.writeUTF(titles[tag.getProgress()]);
            p.writeBoolean(tag.isRunning());
            p.writeBoolean(tag.isDone());
            p.writeBoolean(true);
        }
        // The rewritten file is the bytes before the tag block, the older tag block, the bytes
        // after it except the last four, a hidden list of one entry naming the calendar, then
        // those last four bytes again.
        int at = indexOf(drawer, current.toByteArray());
        ByteArrayOutputStream migrated = new ByteArrayOutputStream();
        migrated.write(drawer, 0, at);
        migrated.write(previous.toByteArray());
        int rest = at + current.size();
        migrated.write(drawer, rest, drawer.length - 4 - rest);
        DataOutputStream m = new DataOutputStream(migrated);
        m.writeInt(1);
        m.writeUTF(CALENDAR);
        migrated.write(drawer, drawer.length - 4, 4);
        Files.write(new File(old, "appdrawer").toPath(), migrated.toByteArray());

        // The older drawer-contents file: one entry for the calendar, whose single tag is named
        // DOWNLOADED rather than numbered.
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(contents);
        o.writeInt(1);
        o.writeInt(0);
        o.writeUTF(CALENDAR);
        o.writeLong(0L);
        o.writeLong(0L);
        o.writeInt(1);
        o.writeUTF("DOWNLOADED");
        o.writeUTF("app:" + CALENDAR);
        o.writeUTF("app:" + CALENDAR);
        o.writeBoolean(false);
        o.writeBoolean(false);
        o.writeInt(5);
        Files.write(new File(old, "appdrawer_contents").toPath(), contents.toByteArray());

        // Load finds v_005, migrates it into v_006, carries appdrawer_contents across and deletes
        // the old directory.
        LauncherData loaded = Persistence.load(app);
        assertNotNull(loaded);
        assertFalse(old.exists());
        assertTrue(new File(root, "appdrawer_contents").isFile());
        Persistence.loadAppDrawerContents(app, loaded, loaded.getCurrentScreen());

        // The calendar is pinned, matching the hidden list that named it, and its tags are 3 for
        // DOWNLOADED, index 3 in titles, plus 4, the index of HIDDEN.
        AppItem calendar = loaded.getAppShortcuts().get(CALENDAR);
        assertTrue(calendar.isPinned());
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (LauncherLayout.TaskProgress tag : calendar.getSlots()) {
            ids.add(tag.getProgress());
        }
        assertEquals("[3, 4]", ids.toString());
    }

    @Test
    public void resetPutsTheDefaultsBackAndSavesThem() {
        // Changes one launcher setting and one desktop setting and saves both, so after reset a
        // fresh load can only match the defaults if reset also saved them.
        LauncherData data = Persistence.load(app);
        float scale = data.getAnimationScale();
        data.setAnimationScale(scale + 2f);
        data.getDesktop().setLabelSize(99);
        Persistence.saveLauncher(app, data);
        Persistence.saveDesktop(app, data.getDesktop());

        Persistence.resetSettings(app, data);

        LauncherData reloaded = Persistence.load(app);
        assertEquals(scale, reloaded.getAnimationScale(), 0f);
        // The label index must equal the application's default label size although 99 was set and
        // saved.
        assertEquals(app.getSettings().getDefaultLabelSize(), reloaded.getDesktop().getLabelIndex());
    }

    @Test
    public void unreadableDataIsWipedAndTheNextStartBeginsCleanWithANotice() throws Exception {
        // Writes a valid v_006, then replaces the launcher part with a single byte that load
        // cannot read.
        Persistence.load(app);
        Files.write(new File(root, "launcher").toPath(), new byte[] {1});

        // A failed read returns null and deletes the whole directory, not only the bad part.
        assertNull(Persistence.load(app));
        assertFalse(root.exists());

        // The next load starts clean and writes the defaults again; the toast is posted to the
        // main looper, so it shows only after idling.
        assertNotNull(Persistence.load(app));
        assertTrue(new File(root, "launcher").isFile());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.lpp_corrupted_data_started_clean), ShadowToast.getTextOfLatestToast());
        // The flag is read with a default of true, so false means the key was written as false,
        // not merely absent.
        assertFalse(app.getSharedPreferences("PREF_NAME", 0).getBoolean("PREF_KEY_CORRUPTED_DATA", true));
    }

    /**
     * Returns the flattened component of the first app item whose getY on this grid equals the
     * argument, or null if none does.
     */
    private static String appAt(SpanGrid grid, int column) {
        for (com.pritavan.app.launcherpp.freemium.grid.GridItem item : grid.getItems()) {
            if (item.getInfo() instanceof AppItem && item.getY(grid) == column) {
                return ((AppItem) item.getInfo()).getComponent().flattenToShortString();
            }
        }
        return null;
    }

    /**
     * Collects, in grid order, the ids of the folder infos behind resource cells, as text such as
     * "[3, 2]".
     */
    private static String panels(SpanGrid grid) {
        ArrayList<Integer> types = new ArrayList<Integer>();
        for (com.pritavan.app.launcherpp.freemium.grid.GridItem item : grid.getItems()) {
            if (item instanceof ResourceItem) {
                types.add(((FolderItem) item.getInfo()).getId());
            }
        }
        return types.toString();
    }

    /** Every part, as Persistence.load writes them on a first start, the drawer's contents too. */
    private void saveEverything(LauncherData data) {
        Persistence.saveLauncher(app, data);
        Persistence.saveHome(app, data.getHome());
        Persistence.saveDesktop(app, data.getDesktop());
        for (SpanGrid page : data.getDesktop().getScreens()) {
            Persistence.saveScreen(app, page);
        }
        Persistence.saveDock(app, data.getDockSettings());
        Persistence.saveScreen(app, data.getDockSettings().getGrid());
        Persistence.saveLeftDock(app, data.getLeftDock());
        Persistence.saveScreen(app, data.getLeftDock().getListener());
        Persistence.save(app, data.getRightDock());
        Persistence.saveScreen(app, data.getRightDock().getListener());
        Persistence.save(app, data.getFixedDock());
        Persistence.saveScreen(app, data.getFixedDock().getGrid());
        Persistence.save(app, data.getCurrentScreen(), true);
        Persistence.saveWidgetDrawer(app, data.getWidgetDrawer());
        Persistence.savePopupMenu(app, data.getPopupMenuSettings());
    }

    /**
     * A TreeMap sorts by name so key sets and iteration compare regardless of listing order;
     * subdirectories are skipped.
     */
    private static Map<String, byte[]> contents(File dir) throws IOException {
        Map<String, byte[]> files = new TreeMap<String, byte[]>();
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                files.put(file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
        return files;
    }

    /**
     * Finds the first occurrence of part in data; the AssertionError stops the migration test at
     * once if the saved tag block cannot be found.
     */
    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        throw new AssertionError("not found");
    }
}
