/*
 * Reads an app's static shortcuts without the LauncherApps shortcut API by parsing the XML
 * resource that each of its activities names under the android.app.shortcuts meta-data key. Every
 * shortcut element becomes a LegacyShortcut holding its id, label, icon and enabled flag, and is
 * kept only if its intent resolves to an exported activity. Launching goes through the launcher
 * activity's launchActivity rather than a platform shortcut service. Any exception while reading
 * ends the whole scan but keeps the shortcuts gathered so far, since the catch sits outside every
 * loop.
 */
package com.pritavan.app.launcherpp.freemium.shortcut;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.pritavan.android.util.bitmap.BitmapUtils;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class LegacyProvider extends ShortcutProvider {

    private LauncherApplication application;


    LegacyProvider(LauncherApplication application) {
        this.application = application;
    }

    @Override
    public Shortcut[] getShortcuts(ComponentName component) {
        List<Shortcut> shortcutList = new ArrayList<>();

        try {
            String packageName = component.getPackageName();
            PackageManager manager = application.getPackageManager();
            // GET_META_DATA is needed for activityInfo.metaData to be filled, and GET_ACTIVITIES
            // for packageInfo.activities.
            PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            for(ActivityInfo activityInfo : packageInfo.activities)
                if(activityInfo.metaData != null) {
                    // getInt returns 0 when the key is absent, so 0 means the activity names no
                    // shortcuts resource and is skipped.
                    int shortcutsResourceId = activityInfo.metaData.getInt("android.app.shortcuts");
                    if(shortcutsResourceId == 0)
                        continue;

                    Resources resources = manager.getResourcesForApplication(packageName);
                    XmlResourceParser parser = resources.getXml(shortcutsResourceId);

                    // The parser starts at START_DOCUMENT; one next() moves it to the first real
                    // event before the loop reads the type.
                    parser.next();

                    int type = parser.getEventType();
                    String tag;

                    // shortcut and intent carry state across events: a shortcut start tag creates
                    // a new shortcut, a following intent tag builds intent, a categories tag adds
                    // to it, and the shortcut end tag commits the pair.
                    LegacyShortcut shortcut = null;
                    Intent intent = null;
                    while(type != XmlPullParser.END_DOCUMENT) {
                        if(type == XmlPullParser.START_TAG) {
                            tag = parser.getName();
                            if("shortcut".equals(tag)) {
                                shortcut = new LegacyShortcut();
                                shortcut.component = component;
                                // Each attribute is read in the android namespace; loadString
                                // turns an "@<id>" reference into its string and returns literal
                                // text unchanged.
                                shortcut.id = loadString(resources, parser.getAttributeValue("http://schemas.android.com/apk/res/android", "shortcutId"));
                                shortcut.label = loadString(resources, parser.getAttributeValue("http://schemas.android.com/apk/res/android", "shortcutShortLabel"));
                                shortcut.icon = BitmapUtils.toBitmap(loadDrawable(resources, parser.getAttributeValue("http://schemas.android.com/apk/res/android", "icon")), application.getSettings().getIconPadding(), null);
                                shortcut.enabled = loadBoolean(resources, parser.getAttributeValue("http://schemas.android.com/apk/res/android", "enabled"), true);
                                shortcut.declaredInManifest = true;
                                // Rank is the count of shortcuts already kept, so it follows
                                // document order among kept ones; if the first shortcut is dropped
                                // for lack of an exported target, the second also gets rank 0.
                                shortcut.rank = shortcutList.size();
                            }
                            else if("intent".equals(tag)) {
                                intent = new Intent(loadString(resources, parser.getAttributeValue("http://schemas.android.com/apk/res/android", "action")));
                                String targetPackage = loadString(resources, parser.getAttributeValue("http://schemas.android.com/apk/res/android", "targetPackage"));
                                if(targetPackage != null)
                                    intent.setPackage(targetPackage);
                                String targetClass = loadString(resources, parser.getAttributeValue("http://schemas.android.com/apk/res/android", "targetClass"));
                                // The class name is set only when both package and class are
                                // present, because setClassName needs both.
                                if(targetPackage != null && targetClass != null)
                                    intent.setClassName(targetPackage, targetClass);
                            }
                            else if("categories".equals(tag)) {
                                String category = loadString(resources, parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name"));
                                if(category != null)
                                    intent.addCategory(category);
                            }
                        }
                        else if(type == XmlPullParser.END_TAG) {
                            tag = parser.getName();
                            // Committing at the end tag means the nested intent and its categories
                            // have already been read into intent.
                            if("shortcut".equals(tag) && shortcut != null && intent != null) {
                                // only keep shortcuts whose intent resolves to an exported activity
                                ResolveInfo info = manager.resolveActivity(intent, PackageManager.MATCH_ALL);
                                if(info != null && info.activityInfo.exported) {
                                    shortcut.intents.add(intent);
                                    shortcutList.add(shortcut);
                                }
                            }
                        }
                        // next() moves to the following event; the loop ends at END_DOCUMENT of
                        // this resource, then the outer loop moves to the next activity.
                        type = parser.next();
                    }
                }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return shortcutList.toArray(new Shortcut[shortcutList.size()]);
    }

    // attribute values of the form "@<id>" are resource references
    private Drawable loadDrawable(Resources resources, String drawableId) {
        // Returns null for a missing or literal value and swallows any lookup failure, so a bad
        // icon reference does not stop the scan.
        Drawable drawable = null;
        try {
            if(drawableId != null && drawableId.startsWith("@"))
                drawable = resources.getDrawable(Integer.parseInt(drawableId.substring(1)));
        }
        catch(Exception e) { }
        return drawable;
    }

    private boolean loadBoolean(Resources resources, String booleanValue, boolean defValue) {
        // Only an "@<id>" reference is resolved; any other text, including a literal "false",
        // yields defValue, and a null value does too.
        return booleanValue != null && booleanValue.startsWith("@") ? resources.getBoolean(Integer.parseInt(booleanValue.substring(1))) : defValue;
    }

    private String loadString(Resources resources, String stringValue) {
        // A non-numeric id after "@" makes parseInt throw, which getShortcuts' catch turns into an
        // early end of the scan.
        return stringValue != null && stringValue.startsWith("@") ? resources.getString(Integer.parseInt(stringValue.substring(1))) : stringValue;
    }

    @Override
    public void citrus() {}


    private class LegacyShortcut extends Shortcut {
        /**
         * getShortcuts adds exactly one intent to each kept shortcut.
         */
        List<Intent> intents = new ArrayList<>();

        @Override
        public void launch(Rect bounds) {
            try {
                // The bounds are written onto the stored intent itself, so they stay set for later
                // launches; with no current activity nothing starts and no toast is shown.
                for(Intent intent : intents) {
                    intent.setSourceBounds(bounds);
                    if(application.getActivity() != null)
                        application.getActivity().launchActivity(null, intent);
                }
            }
            catch(Exception e) {
                Toast.makeText(application, R.string.error_launching_activity, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        public void launch(View v) {
            try {
                // The view is passed through to launchActivity unchanged; with no current activity
                // the call is skipped without a message.
                for(Intent intent : intents) {
                    if(application.getActivity() != null)
                        application.getActivity().launchActivity(v, intent);
                }
            }
            catch(Exception e) {
                Toast.makeText(application, R.string.error_launching_activity, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        public void citrus() {}
    }
}
