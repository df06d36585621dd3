/*
 * Runs the launcher activity under Robolectric with five launchable activities registered in the
 * shadow package manager. It then checks the app drawer's visibility, its content fragment type,
 * the number of enabled app items it shows, and the application state after opening, back, tag
 * clicks, search and edit-mode taps. The @Before method registers the apps, resets and reloads the
 * persisted launcher data, starts the activity, and caches the drawer fragment and current layout
 * that the tests share. Every test first calls open, which starts the drawer transition and drains
 * the main looper so the drawer's views exist before they are queried.
 */
package com.pritavan.app.launcherpp.freemium.view.appdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.paginated.FragmentAppDrawerPaginated;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.scrolling.FragmentAppDrawerScrolling;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app drawer of a started launcher: it opens with the installed apps, pages them in the
 * paginated mode, filters them by tag and by search, and renames a tag.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDrawerTest {

    /**
     * Each entry is in package/.Class form, which ComponentName.unflattenFromString expands
     * against the package. The first, third and fourth tests count against APPS.length, but the
     * paginated test expects a fixed 2 and 3 per page, so a different number of entries changes
     * that test's expectations.
     */
    private static final String[] APPS = { "org.example.alpha/.Main", "org.example.beta/.Main", "org.example.gamma/.Main",
            "org.example.delta/.Main", "org.example.epsilon/.Main" };

    /**
     * Set once per test in startWithFiveApps; the helpers and tests read these fields instead of
     * looking the objects up again.
     */
    private LauncherApplication app;
    private LauncherActivity activity;
    private FragmentAppDrawer drawer;
    private LauncherLayout layout;

    @Before
    public void startWithFiveApps() {
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
        for (String component : APPS) {
            ComponentName name = ComponentName.unflattenFromString(component);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
            // The MAIN action with the LAUNCHER category lets a launcher-style intent query
            // resolve to this activity; addActivityIfNotPresent alone does not add such a filter.
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
        }
        // The application loaded its data before the apps were installed: load it again from nothing.
        Persistence.resetAll(app);
        // The drawer contents are loaded for the current screen of the freshly loaded data, and
        // screen metrics are initialised from that same data, before the activity is built.
        LauncherData data = Persistence.load(app);
        Persistence.loadAppDrawerContents(app, data, data.getCurrentScreen());
        ScreenMetrics.init(app, data);
        app.setState(1);
        // The intent is a home launch; setup() takes the activity through create, start, resume
        // and visible.
        activity = Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
                .setup().get();
        // The first-run intro is done.
        activity.removeIntroFragment();
        // Drains posted work, including fragment transactions, so getAppDrawerFragment returns the
        // fragment the activity actually attached.
        shadowOf(Looper.getMainLooper()).idle();
        drawer = activity.getAppDrawerFragment();
        layout = app.getLauncherData().getCurrentScreen();
    }

    private void open() {
        layout.getAppDrawerAdapter().animateTransition(activity, true, 0, null, null, false);
        // The drain runs whatever the transition posted to the main looper, so callers can assert
        // on the open drawer straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts only ScreenItemView children whose data item is enabled, so the result is the number
     * of enabled app items rather than the number of child views; an empty grid gives 0.
     */
    private int shownApps(FragmentScreen screen) {
        int count = 0;
        ViewGroup grid = screen.getGridLayout();
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i) instanceof ScreenItemView && ((ScreenItemView) grid.getChildAt(i)).getDataScreenItem().isEnabled())
                count++;
        return count;
    }

    @Test
    public void drawerOpensWithEveryAppAndBackClosesIt() {
        assertEquals(View.INVISIBLE, drawer.getVisibility());
        open();
        assertEquals(9, app.getState());
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // Without a layout-mode change, the drawer's content is the scrolling fragment.
        assertTrue(drawer.getContentFragment() instanceof FragmentAppDrawerScrolling);
        assertEquals(APPS.length, shownApps(drawer.getContentFragment().getFragmentScreen()));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After back, the state is 2, the same value FolderTest expects once a folder closes.
        assertEquals(2, app.getState());
    }

    @Test
    public void paginatedModeSpreadsTheAppsOverPages() {
        // Layout mode 1 yields the paginated content fragment cast below, and the grid is set to 2
        // by 2 cells. initializeViews runs before open so that the content is built for these
        // settings.
        layout.setLayoutMode(1);
        layout.getListHost().setPortraitColumns(2);
        layout.getListHost().setPortraitRows(2);
        drawer.initializeViews(false, true, false);
        open();

        FragmentAppDrawerPaginated pages = (FragmentAppDrawerPaginated) drawer.getContentFragment();
        // 4 cells a page, and the first page gives a row to the suggestions: 2 + 3 apps.
        assertEquals(2, pages.getPageCount());
        assertEquals(2, shownApps(pages.getScreen(0)));
        assertEquals(3, shownApps(pages.getScreen(1)));
    }

    @Test
    public void aTagShowsOnlyItsAppsAndALongPressRenamesIt() {
        open();
        ViewGroup tags = (ViewGroup) drawer.findViewById(R.id.id_drawer_tags);
        // The tag strip has four tag views; this test uses the ones at index 1 and 2.
        assertEquals(4, tags.getChildCount());

        // The installed apps are user apps: none is preloaded.
        tags.getChildAt(1).performClick();
        assertEquals(0, shownApps(drawer.getContentFragment().getFragmentScreen()));
        // The container is looked up again after each click, so the test acts on whatever view the
        // drawer holds now rather than on one a refresh may have replaced.
        tags = (ViewGroup) drawer.findViewById(R.id.id_drawer_tags);
        tags.getChildAt(2).performClick();
        assertEquals(APPS.length, shownApps(drawer.getContentFragment().getFragmentScreen()));

        tags = (ViewGroup) drawer.findViewById(R.id.id_drawer_tags);
        // A long press on a tag yields state 11, and the drawer's search field then takes the new
        // name.
        tags.getChildAt(2).performLongClick();
        assertEquals(11, app.getState());
        EditText field = (EditText) drawer.findViewById(R.id.id_drawer_search_field);
        field.setText("Mine");
        // IME_ACTION_DONE commits the name; the state returns to 9 and the name is stored in
        // tasks[2], the same index as the tag view that was pressed.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals(9, app.getState());
        assertEquals("Mine", layout.getTasks()[2].getName());
        tags = (ViewGroup) drawer.findViewById(R.id.id_drawer_tags);
        assertEquals("Mine", ((TextView) tags.getChildAt(2)).getText().toString());
    }

    @Test
    public void searchListsMatchingAppsAndShowsTheChosenOne() {
        open();
        drawer.findViewById(R.id.id_drawer_search_button).performClick();
        // The search button yields state 10, and with an empty query the result list holds every
        // app.
        assertEquals(10, app.getState());

        EditText field = (EditText) drawer.findViewById(R.id.id_drawer_search_field);
        ListView results = (ListView) drawer.findViewById(R.id.id_drawer_search_results);
        assertEquals(APPS.length, results.getAdapter().getCount());
        // Using the first result's own text as the query keeps the test independent of the labels.
        // Narrowing the list to exactly 1 result depends on no other label matching that text.
        String label = results.getAdapter().getItem(0).toString();
        field.setText(label);
        assertEquals(1, results.getAdapter().getCount());

        // The arguments are a null view, position 0 and id 0; choosing the result returns the
        // state to 9 and hides the result panel.
        results.performItemClick(null, 0, 0);
        assertEquals(9, app.getState());
        assertEquals(View.GONE, drawer.findViewById(R.id.id_drawer_sarch_result_panel_frame).getVisibility());
    }

    @Test
    public void inEditModeATapOnAnAppRunsTheHintActionInsteadOfLaunchingIt() {
        open();
        drawer.findViewById(R.id.id_drawer_edit_button).performClick();
        assertTrue(drawer.isInEditMode());
        // The hint icon set here decides what a tap does in edit mode; with the info hint, the tap
        // opens the system's application details screen.
        drawer.setHintIcon(R.drawable.ic_hint_info);

        ViewGroup grid = drawer.getContentFragment().getFragmentScreen().getGridLayout();
        ((ScreenItemView) grid.getChildAt(0)).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());

        // Back leaves edit mode first; the drawer stays open.
        activity.onBackPressed();
        assertFalse(drawer.isInEditMode());
        assertEquals(9, app.getState());
    }
}
