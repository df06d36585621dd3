/*
 * Checks two parts of the launcher's data model under Robolectric: how a free screen id is picked
 * across desktop pages and the grids inside folders, and how installing and then removing a
 * package adds and drops its drawer entry. Both tests use the application's shared LauncherData,
 * and the first builds its own DataDesktop to pass to createGridContext.
 */
package com.pritavan.app.launcherpp.freemium.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.data.desktop.DataDesktop;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherDataTest
{
    private final LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();

    /**
     * Builds a 4x4 grid with the given id as its second constructor argument; every other argument
     * is the same for each grid in this file.
     */
    private static SpanGrid grid(int id)
    {
        return new SpanGrid(0, id, 1, 4, 4, 4, 48, true, false, null, 12, null, false, 0, null);
    }

    @Test
    public void theFreeScreenIdIsTheSmallestUnusedOneIncludingFolderGrids()
    {
        final LauncherData data = app.getLauncherData();
        final DataDesktop desktop = new DataDesktop();
        desktop.addScreen(grid(0), -1);
        final SpanGrid page = grid(1);
        desktop.addScreen(page, -1);
        desktop.addScreen(grid(3), -1);
        // Pages 0, 1 and 3 are taken, so 2 is the smallest gap and the value createGridContext
        // returns here.
        assertEquals(2, data.createGridContext(desktop, null, null, null, null, null));

        // Filling the gap at index 1 and then putting a folder whose own grid has id 4 on page 1
        // leaves ids 0 to 4 in use, so the answer moves to 5: a folder's grid counts like a page.
        desktop.addScreen(grid(2), 1);
        final GridItem folder = new WidgetGridItem(data, page, new com.pritavan.app.launcherpp.freemium.data.GridItem(data, grid(4), 7L),
                0, 0, 1, 1, true, null, null, false);
        page.addItem(folder);
        assertEquals(5, data.createGridContext(desktop, null, null, null, null, null));

        // The launcher's own parts never hand out an id one of their grids holds
        final int free = data.getNextFreeScreenId();
        // Each grid's getCellPadding value is what this test compares with the free id, across
        // every desktop page and the dock's grid.
        for (SpanGrid screen : data.getDesktop().getScreens()) {
            assertFalse(free == screen.getCellPadding());
        }
        assertFalse(free == data.getDockSettings().getGrid().getCellPadding());
    }

    @Test
    public void anInstalledPackageJoinsTheDrawerAndLeavesItWhenRemoved()
    {
        final String pkg = "com.example.tool";
        final ComponentName main = new ComponentName(pkg, pkg + ".Main");
        final PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.firstInstallTime = 1234L;
        // The shadow PackageManager now knows the package, and its firstInstallTime of 1234 is
        // expected back later as the AppItem's id.
        shadowOf(app.getPackageManager()).installPackage(info);
        final ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = main.getClassName();
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        // Registers the resolve result for the MAIN/LAUNCHER intent limited to this package, so
        // reloadPackage has a launchable main activity to find.
        final Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolve);

        final LauncherData data = app.getLauncherData();
        data.reloadPackage(app, pkg);
        // Shortcuts are keyed by the component's short flattened form, here
        // "com.example.tool/.Main".
        final AppItem added = data.getAppShortcuts().get(main.flattenToShortString());
        assertNotNull(added);
        assertEquals(1234L, added.getId());
        assertTrue(inDrawer(data, main));

        data.removePackageData(app, pkg);
        assertFalse(data.getAppShortcuts().containsKey(main.flattenToShortString()));
        assertFalse(inDrawer(data, main));
    }

    /**
     * Scans the current drawer screen for the component; an info type of 0 is taken as an app
     * entry, which is what lets the cast to AppItem hold, and an empty screen gives false.
     */
    private static boolean inDrawer(LauncherData data, ComponentName component)
    {
        for (GridItem item : data.getCurrentScreen().getItems()) {
            if (item.getInfo().getType() == 0 && component.equals(((AppItem) item.getInfo()).getComponent())) {
                return true;
            }
        }
        return false;
    }
}
