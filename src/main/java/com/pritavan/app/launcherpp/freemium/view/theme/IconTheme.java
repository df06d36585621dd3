/*
 * Turns an icon pack's appfilter data into themed launcher icons. load reads the pack's appfilter
 * (an XML resource, or appfilter.xml in its assets) into a map from component to drawable name; in
 * deep mode it also loads background, mask and overlay bitmaps and a scale factor. getIcon then
 * returns the pack's own drawable for a mapped component. Otherwise it composes the app's icon
 * over a background, cuts it with a mask and tops it with an overlay. The static paint and
 * rectangle are shared by every instance and reused by each composeIcon call.
 */
package com.pritavan.app.launcherpp.freemium.view.theme;

import android.content.ComponentName;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Instance fields are filled only by load. An instance made with the bare constructor keeps null
 * lists and map and a scale of zero.
 */
public class IconTheme
{
    /**
     * Shared by every instance. composeIcon sets its transfer mode only while drawing a mask and
     * resets it to null right after, so other draws paint normally.
     */
    private static Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ThemePackage pack; 
    private Resources resources;
    private String packageName;
    private HashMap<ComponentName, String> componentIcons;
    private List<Bitmap> iconBacks;
    private List<Bitmap> iconMasks;
    private List<Bitmap> iconUppers;
    /**
     * Fraction of the icon size the app's own drawable takes inside the composed icon; load sets
     * it to 1.0 unless the appfilter's scale tag gives a factor.
     */
    private float scale;
    // shared scratch rectangle used while composing icons
    private static Rect scratchRect;
    
    static {
        iconPaint.setFilterBitmap(true);
        scratchRect = new Rect();
    }

    IconTheme()
    {
    }
    
    /**
     * Looks up a drawable by name in the given package and rasterises it into a square ARGB
     * bitmap. A size of zero or below means use the larger intrinsic dimension, so a 48x64
     * drawable gives a 64x64 bitmap. Returns null when the name is unknown, the size ends up zero,
     * or anything throws.
     */
    private static Bitmap loadBitmap(Resources res, String packageName, String iconLabel, int size)
    {
        Bitmap bitmap = null;
        try {
            int id = res.getIdentifier(iconLabel, "drawable", packageName);
            if (id != 0) {
                Drawable icon = res.getDrawable(id);

                if (size <= 0) {
                    size = Math.max(icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                }

                if (size != 0) {
                    Bitmap iconBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(iconBitmap);
                    icon.setFilterBitmap(true);
                    icon.setBounds(0, 0, size, size);
                    icon.draw(canvas);
                    bitmap = iconBitmap;
                }
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        return bitmap;
    }
    
    /**
     * Builds a size x size bitmap in three layers: background, the icon (masked if the pack has
     * masks), then overlay. For each layer with several variants, title picks one by modulo; with
     * 3 backgrounds and title 7 it uses index 1.
     */
    private Bitmap composeIcon(Drawable icon, int size, int title)
    {
        // Every layer is stretched to this full square, so pack bitmaps of any size are scaled to
        // the requested size.
        scratchRect.set(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (iconBacks.size() > 0) {
            // add the background to the bitmap
            Bitmap back = iconBacks.get(title % iconBacks.size());
            canvas.drawBitmap(back, null, scratchRect, iconPaint);
        }

        // Centres the scaled icon. For size 96 and scale 0.8, iconSize is 76 and pad is 10, so the
        // icon is drawn from 10 to 86 on both axes.
        int iconSize = (int) (size * scale);
        int pad = (size - iconSize) / 2;
        // The icon is drawn on its own bitmap first so the mask only erases icon pixels, not the
        // background already on the main canvas.
        if (iconMasks.size() > 0) {
            // apply the mask to the icon's bitmap
            Bitmap maskedBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(maskedBitmap);
            icon.setBounds(pad, pad, pad + iconSize, pad + iconSize);
            icon.draw(maskCanvas);
            // DST_OUT keeps the icon only where the mask is transparent; opaque mask pixels punch
            // holes in it.
            iconPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            Bitmap mask = iconMasks.get(title % iconMasks.size());
            maskCanvas.drawBitmap(mask, null, scratchRect, iconPaint);
            iconPaint.setXfermode(null);

            // add the icon to the canvas
            canvas.drawBitmap(maskedBitmap, null, scratchRect, iconPaint);
        }
        else {
            // just paint the icon
            icon.setBounds(pad, pad, pad + iconSize, pad + iconSize);
            icon.draw(canvas);
        }
        // add the overlays on top
        if (iconUppers.size() > 0) {
            Bitmap uppers = iconUppers.get(title % iconUppers.size());
            canvas.drawBitmap(uppers, null, scratchRect, iconPaint);
        }
        return bitmap;
    }
    
    /**
     * Parses the pack's appfilter and returns a theme, or null when it found no mapped component
     * and no background, mask or overlay bitmap. deep controls whether the compose layers and
     * scale are read. Component mappings and the drawer icon are always read. Any error stops
     * parsing but keeps what was gathered so far.
     */
    public static IconTheme load(ThemePackage pack, boolean deep)
    {
        String packageName = pack.getPackageName();
        Resources res = pack.getResources();
        HashMap<ComponentName, String> componentIcons = new HashMap<ComponentName, String>();
        List<Bitmap> back = new ArrayList<Bitmap>();
        List<Bitmap> mask = new ArrayList<Bitmap>();
        List<Bitmap> uppers = new ArrayList<Bitmap>();
        float scale = 1.0f;
        try {
            {
                // A pack drawable named all_apps_button, else all_apps_button_icon, becomes the
                // app drawer button's icon. A later DockMenuAppIcon tag overwrites this entry.
                int id = res.getIdentifier("all_apps_button", "drawable", packageName);
                if (id != 0) {
                    componentIcons.put(DefaultStyles.APP_DRAWER_ACTION_COMPONENT, "all_apps_button");
                }
                else {
                    id = res.getIdentifier("all_apps_button_icon", "drawable", packageName);
                    if (id != 0) {
                        componentIcons.put(DefaultStyles.APP_DRAWER_ACTION_COMPONENT, "all_apps_button_icon");
                    }
                } 
            }
            {
                XmlPullParser parser = null;
                // A compiled xml resource takes precedence; the assets file is only tried when no
                // such resource exists, and failing to open it leaves the parser null so no tags
                // are read.
                int parserId = res.getIdentifier("appfilter", "xml", packageName);
                if (parserId != 0) {
                    parser = res.getXml(parserId);
                }
                else {
                    try {
                        InputStream appFilterStream = res.getAssets().open("appfilter.xml");
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        factory.setNamespaceAware(true);
                        factory.setValidating(false);
                        parser = factory.newPullParser();
                        parser.setInput(appFilterStream, null);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (parser != null) {
                    int eventType = parser.getEventType();
                    // Walks the document event by event; only start tags are acted on, and each
                    // loop pass advances with next().
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            if (deep) {
                                if (parser.getName().equals("iconback")) {
                                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                                        // Every attribute whose name starts with img is a variant.
                                        // Each one that loads is appended in document order, and
                                        // composeIcon later picks among them by index.
                                        if (parser.getAttributeName(i).startsWith("img")) {
                                            String drawableName = parser.getAttributeValue(i);
                                            Bitmap iconBack = loadBitmap(res, packageName, drawableName, -1);
                                            if (iconBack != null) {
                                                back.add(iconBack);
                                            }
                                        }
                                    }
                                }
                                else if (parser.getName().equals("iconmask")) {
                                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                                        if (parser.getAttributeName(i).startsWith("img")) {
                                            String drawableName = parser.getAttributeValue(i);
                                            Bitmap iconMask = loadBitmap(res, packageName, drawableName, -1);
                                            if (iconMask != null) {
                                                mask.add(iconMask);
                                            }
                                        }
                                    }
                                }
                                else if (parser.getName().equals("iconupon")) {
                                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                                        if (parser.getAttributeName(i).startsWith("img")) {
                                            String drawableName = parser.getAttributeValue(i);
                                            Bitmap iconUppers = loadBitmap(res, packageName, drawableName, -1);
                                            if (iconUppers != null) {
                                                uppers.add(iconUppers);
                                            }
                                        }
                                    }
                                }
                                else if (parser.getName().equals("scale")) {
                                    // Only a first attribute named factor is read; a value that
                                    // fails to parse is logged and leaves the previous scale in
                                    // place.
                                    try {
                                        if (parser.getAttributeCount() > 0) {
                                            if (parser.getAttributeName(0).equals("factor")) {
                                                String scaleStr = parser.getAttributeValue(0);
                                                if (scaleStr != null && scaleStr.length() > 0) {
                                                    scale = Float.valueOf(scaleStr);
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (parser.getName().equals("DockMenuAppIcon")) {
                                // Takes the tag's first attribute as the drawable name, whatever
                                // that attribute is called, and maps it to the drawer button only
                                // if the pack defines it.
                                String iconLabel = parser.getAttributeValue(0);
                                int id = res.getIdentifier(iconLabel, "drawable", packageName);
                                if (id != 0) {
                                    componentIcons.put(DefaultStyles.APP_DRAWER_ACTION_COMPONENT, iconLabel);
                                }
                            }
                            else if (parser.getName().equals("item")) {
                                String componentString = null;
                                String icon = null;
                                for (int i=0; i<parser.getAttributeCount(); i++) {
                                    if (parser.getAttributeName(i).equals("component")) {
                                        componentString = parser.getAttributeValue(i);
                                    }
                                    else if (parser.getAttributeName(i).equals("drawable")) {
                                        icon = parser.getAttributeValue(i);
                                    }
                                }
                                try {
                                    // Keeps only the text between the first { and the last }, so
                                    // ComponentInfo{com.a/com.a.Main} becomes com.a/com.a.Main.
                                    // Without braces, the whole string is used.
                                    int componentStart = componentString.indexOf('{');
                                    if (componentStart < 0)
                                        componentStart = 0;
                                    else
                                        componentStart++;
                                    int componentEnd = componentString.lastIndexOf('}');
                                    if (componentEnd < 0)
                                        componentEnd = componentString.length();
                                    ComponentName component = ComponentName.unflattenFromString(componentString.substring(componentStart, componentEnd));
                                    if (component != null) {
                                        // A later item for the same component replaces the earlier
                                        // one. The drawable name may be null when the item had no
                                        // drawable attribute.
                                        componentIcons.put(component, icon);
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        eventType = parser.next();
                    }
                }
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        IconTheme result = null;
        if (componentIcons.size() > 0 || back.size() > 0 || mask.size() > 0 || uppers.size() > 0) {
            result = new IconTheme();
            result.pack = pack;
            result.resources = res;
            result.packageName = packageName;
            result.componentIcons = componentIcons;
            result.iconBacks = back;
            result.iconMasks = mask;
            result.iconUppers = uppers;
            result.scale = scale;
        }
        return result;
    }
    
    /**
     * Prefers the pack's own drawable for the component, rendered at size. The background
     * component and a null component skip that lookup. If there is no mapping or it fails to load,
     * it composes from iconDrawable using theme as the variant index. Returns null when both paths
     * yield nothing.
     */
    public Bitmap getIcon(LauncherApplication application, ComponentName component, Drawable iconDrawable, int size, int theme)
    {
        Bitmap bitmap = null;
        if (!DefaultStyles.BACKGROUND_COMPONENT.equals(component) && component != null) {
            String iconLabel = componentIcons.get(component);
            if (iconLabel != null) {
                bitmap = loadBitmap(resources, packageName, iconLabel, size);
            }
        }
        if (bitmap == null && iconDrawable != null) {
            bitmap = composeIcon(iconDrawable, size, theme);
        }
        return bitmap;
    }
    public ThemePackage getPack()
    {
        return pack;
    }

    /**
     * The appfilter's entries: each component the pack draws, with the name of its drawable. Several
     * components may share one drawable.
     */
    public HashMap<ComponentName, String> getComponentIcons()
    {
        return componentIcons;
    }

    public List<Bitmap> getIconBacks()
    {
        return iconBacks;
    }
    public List<Bitmap> getIconMasks()
    {
        return iconMasks;
    }

    public void citrus() {}

    public List<Bitmap> getIconUppers()
    {
        return iconUppers;
    }
}
