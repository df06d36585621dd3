/*
 * Starts the launcher, builds a two-app folder in code, places it in the first empty row of column
 * 0 on the current desktop page, refreshes that screen and keeps the folder's item view. The test
 * taps the view and checks that the folder fragment becomes visible, refers to that same view, and
 * shows the folder's title and two app items. It then taps the fragment itself and checks that the
 * folder closes. Each wait goes through idle, which advances the main looper by one second so that
 * delayed posts and animations inside that span have run before anything is asserted.
 */
package com.pritavan.app.launcherpp.freemium.view.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.GridItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.view.screen.FolderItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A folder on the desktop opens over the home screen with its title and its apps, and a tap
 * outside closes it again.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    private LauncherActivity activity;
    private LauncherApplication app;
    private FolderItemView folderView;

    @Before
    public void startWithAFolderOfTwoApps() {
        activity = Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
                .setup().get();
        app = (LauncherApplication) activity.getApplication();
        activity.removeIntroFragment();
        idle();

        LauncherData data = app.getLauncherData();
        FragmentScreen screen = activity.getDesktopFragment().getCurrentFragmentScreen();
        SpanGrid page = screen.getDataScreen();
        // The folder's own grid reuses the page's icon size, label font, label size, label colour
        // and overlay. It takes its id from data.getNextFreeScreenId, so it does not collide with
        // an existing screen id.
        SpanGrid inside = new SpanGrid(0, data.getNextFreeScreenId(), 1, 2, 2, 2, page.getIconSize(), true, false,
                page.getLabelFont(), page.getLabelSize(), page.getLabelColor(), true, 3, page.getOverlay());
        String[] apps = { "org.example.alpha/.Main", "org.example.beta/.Main" };
        for (int i = 0; i < apps.length; i++) {
            // Each app is placed using its loop index i and gets the label "str:App " plus i and a
            // resource icon.
            inside.addItem(new IconLabelItem(data, inside, new AppItem(ComponentName.unflattenFromString(apps[i]), 0), 0, i, 1, 1, true,
                    new LabelLoader(app, "str:App " + i), new IconLoader(app, data, "res:ic_android", 48, 7, true, false, false, false)));
        }
        // The GridItem wraps the inner grid under id 42, and the WidgetGridItem added below places
        // it on the page.
        GridItem folder = new GridItem(data, inside, 42L);
        folder.setLabelOpened(true);
        int row = 0;
        // Walks down column 0 until getItemAt returns null, so the folder goes into the first
        // empty row.
        while (page.getItemAt(row, 0) != null)
            row++;
        // The label is given as "str:Tools", and the folder title later reads "Tools", so the
        // prefix is not part of the shown text.
        page.addItem(new WidgetGridItem(data, page, folder, row, 0, 1, 1, true, new LabelLoader(app, "str:Tools"),
                new IconLoader(app, data, data.getIconName(), 48, 9, false, true, false, false), false));
        screen.refreshItemsWithFade(page, false, false, false, false);
        idle();
        folderView = (FolderItemView) screen.getGridLayout().getItemViewAt(0, row);
        // Setup fails here if the refresh did not put a FolderItemView in the chosen cell.
        assertNotNull(folderView);
    }

    private void idle() {
        // idleFor moves the looper clock forward as well, so tasks posted with a delay of up to
        // one second also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aTapOpensTheFolderWithItsAppsAndATapOutsideClosesIt() {
        FragmentFolder folderFragment = activity.getFolderFragment();
        // A closed folder fragment is GONE, not just invisible.
        assertEquals(View.GONE, folderFragment.getVisibility());

        folderView.performClick();
        idle();
        assertEquals(8, app.getState());
        assertSame(folderView, folderFragment.getViewFolder());
        assertEquals(View.VISIBLE, folderFragment.getVisibility());
        assertEquals("Tools", ((TextView) folderFragment.findViewById(R.id.id_folder_title)).getText().toString());
        ViewGroup host = (ViewGroup) folderFragment.findViewById(R.id.id_folder_host);
        // The host's first child is the FragmentScreen showing the folder's grid; it has two
        // children, one for each app added in setup.
        assertEquals(2, ((FragmentScreen) host.getChildAt(0)).getGridLayout().getChildCount());

        // A click on the fragment outside the folder content closes the folder, returning the
        // state to 2 and clearing the stored folder view.
        folderFragment.performClick();
        idle();
        assertEquals(2, app.getState());
        assertNull(folderFragment.getViewFolder());
    }
}
