/*
 * A single Robolectric test of the icon-pack flow, run with native graphics so bitmaps have real
 * pixels to read. It installs a fake package, registers it for the themes intent, and gives it
 * PackResources, whose appfilter maps two app components to red and blue drawables. The launcher
 * then lists the pack in its themes fragment, applies it, and IconLoader is checked to draw the
 * first app red. Next, the folder icon picker's pack tile starts ThemeIconsActivity for a result;
 * the test builds that activity from the request, picks an icon and hands the result back by hand.
 * Work that runs on worker threads is awaited with waitFor.
 */
package com.pritavan.app.launcherpp.freemium.view.theme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pritavan.android.util.view.GridFlowLayout;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

/** J27: an installed icon pack is listed, applied (icons redrawn from it), and one of its icons picked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentThemesTest {

    /**
     * The one package name shared by the PackageInfo, the ResolveInfo and the per-package
     * resources map.
     */
    private static final String PACK = "com.example.iconpack";

    /** The pack's resources: an appfilter drawing one app red and another blue. */
    static class PackResources extends Resources {
        /**
         * Built on the app's own assets, metrics and configuration; only the three lookups below
         * are faked.
         */
        PackResources(Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        @Override
        public int getIdentifier(String name, String type, String pkg) {
            // Maps type/name to ids 1 for the appfilter, 2 for red and 3 for blue; anything else
            // gives 0, which getIdentifier uses for no resource.
            String key = type + "/" + name;
            return key.equals("xml/appfilter") ? 1 : key.equals("drawable/red") ? 2 : key.equals("drawable/blue") ? 3 : 0;
        }

        @Override
        public Drawable getDrawable(int id) {
            // Id 2 gives red; every other id, including 0 and 1, gives blue.
            return new ColorDrawable(id == 2 ? Color.RED : Color.BLUE);
        }

        @Override
        public XmlResourceParser getXml(int id) {
            try {
                // A plain pull parser over an in-memory appfilter with two items, each mapping a
                // component to a drawable name.
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(new StringReader("<resources>"
                        + "<item component=\"ComponentInfo{com.example.app/com.example.app.Main}\" drawable=\"red\"/>"
                        + "<item component=\"ComponentInfo{com.example.other/com.example.other.Main}\" drawable=\"blue\"/>"
                        + "</resources>"));
                // XmlResourceParser is an interface, so a proxy stands in for it: close does
                // nothing, and every other call is looked up by name and parameter types on
                // XmlPullParser and run on the real parser.
                return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {XmlResourceParser.class},
                        (proxy, method, args) -> method.getName().equals("close") ? null
                                : XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
            } catch (Exception e) {
                // getXml declares no checked exceptions, so parser setup failures are rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    /** The screen loads and applies on worker threads that post back to the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times with a 20 ms sleep, about 5 seconds, running the main looper each
        // time so results posted from worker threads arrive.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition still false at the limit fails the
        // test.
        assertEquals(true, done.getAsBoolean());
    }

    private static int centre(Bitmap bitmap) {
        // Reads the middle pixel of the icon, away from any edge.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void installedPackIsListedAppliedAndItsIconPicked() throws Exception {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        PackageInfo pack = new PackageInfo();
        pack.packageName = PACK;
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = PACK;
        pack.applicationInfo.nonLocalizedLabel = "Neon";
        // Installing the package makes its label, Neon, resolvable for the themes list.
        shadowOf(app.getPackageManager()).installPackage(pack);
        ResolveInfo theme = new ResolveInfo();
        theme.activityInfo = new ActivityInfo();
        theme.activityInfo.packageName = PACK;
        theme.activityInfo.name = PACK + ".Theme";
        // The launcher finds icon packs by querying activities for this action, so the pack needs
        // a matching entry here.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("org.adw.launcher.THEMES"), theme);
        // The shadow package manager hands out resources per package from this map, so the
        // launcher reads the pack through PackResources.
        ShadowPackageManager.resources.put(PACK, new PackResources(app.getResources()));

        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        activity.addFragmentThemes();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentThemes themes = activity.getThemesFragment();
        ListView list = (ListView) themes.findViewById(R.id.id_themes_main_list);
        // Two entries, with the pack second at index 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Neon", ((ThemePackage) list.getAdapter().getItem(1)).label);

        // The row view is clicked directly, so the row must carry its own click listener rather
        // than rely on the list's item listener.
        list.getAdapter().getView(1, null, list).performClick();
        // The details load asynchronously; the apply button exists only once they are shown.
        waitFor(() -> themes.findViewById(R.id.id_theme_details_apply) != null);
        themes.findViewById(R.id.id_theme_details_apply).performClick();
        // The progress view turning GONE marks the apply as finished.
        waitFor(() -> themes.findViewById(R.id.id_themes_progress).getVisibility() == View.GONE);
        assertEquals(PACK, app.getLauncherData().getIconTheme().getPack().getPackageName());
        // A fresh IconLoader for the app named in the appfilter draws the pack's red drawable.
        assertEquals(Color.RED, centre(new IconLoader(app, app.getLauncherData(), "app:com.example.app/.Main", 48, false, true, false, false).getIcon()));

        // The folder icon picker's pack tile opens the pack's icons; the picked one becomes the folder icon.
        activity.addFragmentSettings(new View(activity), null, false);
        View picker = FragmentThemes.createIconPicker(activity, activity.getSettingsFragment(), DefaultStyles.FOLDER_COMPONENT, null, null, false);
        GridFlowLayout packs = (GridFlowLayout) picker.findViewById(R.id.id_editor_dialog_icon_themes);
        // Pack tiles load asynchronously; two tiles appear, the pack being the second.
        waitFor(() -> packs.getChildCount() == 2);
        packs.getChildAt(1).performClick();
        // The tile starts an activity for a result; its intent is reused below to build the icons
        // activity.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6, request.requestCode);

        ThemeIconsActivity icons = Robolectric.buildActivity(ThemeIconsActivity.class, request.intent).setup().get();
        GridView grid = (GridView) icons.findViewById(R.id.id_themeicons_list);
        waitFor(() -> grid.getAdapter() != null);
        // The grid lists the pack's two drawables.
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(icons).getResultCode());
        // Robolectric does not pass results between activities, so the picker's result is
        // delivered to the launcher by hand.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(icons).getResultIntent());
        // The picked icon is stored under the name pers:temp and loads back as red.
        assertEquals("pers:temp", app.getLauncherData().getIconName());
        assertEquals(Color.RED, centre(new IconLoader(app, app.getLauncherData(), "pers:temp", 48, true, true, false, false).getIcon()));
    }
}
