/*
 * Tests LauncherLayout on items built in memory against the application's LauncherData: sorting by
 * label, enabling items by their tags, and numbering new tags. TaskProgress serves as the tag,
 * with a name, running and done flags and a numeric id read through getProgress.
 */
package com.pritavan.app.launcherpp.freemium.layout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherLayoutTest
{
    private final LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
    private final LauncherData data = app.getLauncherData();

    /**
     * Builds an app cell whose component and id come from the arguments, carrying the given tags
     * and a label loader but no icon loader.
     */
    private IconLabelItem app(String label, long id, LauncherLayout.TaskProgress... tags)
    {
        final AppItem info = new AppItem(new ComponentName("p", "p." + label), id);
        info.setSlots(tags);
        return new IconLabelItem(data, null, info, 0, 0, 1, 1, true, new LabelLoader(app, "str:" + label), null);
    }

    /**
     * Wraps a one-cell grid in a folder info with id 9, shown under the given label.
     */
    private WidgetGridItem folder(String label)
    {
        final SpanGrid grid = new SpanGrid(8, 90, 1, 1, 1, 1, 48, true, false, null, 12, null, false, 0, null);
        return new WidgetGridItem(data, null, new com.pritavan.app.launcherpp.freemium.data.GridItem(data, grid, 9L), 0, 0, 1, 1,
                true, new LabelLoader(app, "str:" + label), null, false);
    }

    @Test
    public void sortingByLabelPutsFoldersFirstAndIgnoresCase()
    {
        final LauncherLayout layout = new LauncherLayout();
        final IconLabelItem beta = app("Beta", 1);
        final IconLabelItem alpha = app("alpha", 2);
        final WidgetGridItem zed = folder("Zed");
        layout.addItem(beta);
        layout.addItem(alpha);
        layout.addItem(zed);

        // Sort type 1 orders by label with folders first: Zed leads although Z sorts last, and
        // alpha precedes Beta, which a case-sensitive order would reverse since 'B' sorts before
        // 'a'.
        layout.applySort(data, 1);
        assertArrayEquals(new GridItem[] { zed, alpha, beta }, layout.getItems());
        assertEquals(1, layout.getSortType());
    }

    @Test
    public void tagsEnableAppsAndHiddenAppsWaitForTheHiddenTag()
    {
        final LauncherLayout layout = new LauncherLayout();
        // Arguments are name, running flag, done flag and id; All is done, while Hidden, id 4, is
        // not yet.
        final LauncherLayout.TaskProgress all = new LauncherLayout.TaskProgress("All", true, true, 1);
        final LauncherLayout.TaskProgress hidden = new LauncherLayout.TaskProgress("Hidden", true, false, 4);
        layout.addTask(all);
        layout.addTask(hidden);
        final IconLabelItem shown = app("Shown", 1, all);
        final IconLabelItem secret = app("Secret", 2, all);
        ((AppItem) secret.getInfo()).setPinned(true);
        final IconLabelItem untagged = app("Untagged", 3);
        layout.addItem(shown);
        layout.addItem(secret);
        layout.addItem(untagged);

        // Only items with a done tag are enabled: the shown app has All, the untagged one has
        // nothing, and the pinned app stays disabled while the tag with id 4 is not done.
        layout.arrangeItems(app, data, false);
        assertTrue(shown.isEnabled());
        assertFalse(secret.isEnabled());
        assertFalse(untagged.isEnabled());

        // Marking that tag done and arranging again enables the pinned app.
        hidden.setDone(true);
        layout.arrangeItems(app, data, false);
        assertTrue(secret.isEnabled());
    }

    @Test
    public void aNewUserTagGetsTheNextFreeId()
    {
        final LauncherLayout layout = new LauncherLayout();
        layout.addTask(new LauncherLayout.TaskProgress("All", true, true, 1));
        // With only id 1 taken the next id is 100; with 100 and 101 taken it is 102.
        assertEquals(100, layout.getCompletionPercent());
        layout.addTask(new LauncherLayout.TaskProgress("Work", true, true, 100));
        layout.addTask(new LauncherLayout.TaskProgress("Games", true, true, 101));
        assertEquals(102, layout.getCompletionPercent());
        // Tag 101 is editable, while id 1 is not.
        assertTrue(layout.findTask(101).isEditable());
        assertFalse(layout.findTask(1).isEditable());
    }
}
