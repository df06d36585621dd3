/*
 * Hosts a full-screen theme browser and builds an icon-picker dialog for launcher items.
 * initialize(true) must run first: it takes the activity, settings and launcher data from the
 * context, creates the main list and a details view for the launcher's own package, then inflates
 * a single- or multi-pane layout; initialize(false) re-inflates that layout and restores whether
 * details are showing. showDetails and hideSubScreen swap the details pane in and out with slide
 * and fade animations, blocking back and home keys while they run. The static createIconPicker
 * returns a dialog whose tiles write a chosen image into launcher data or a screen item; it loads
 * theme and device sections on a helper thread and fills them in on the UI thread.
 */
package com.pritavan.app.launcherpp.freemium.view.theme;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritavan.android.util.bitmap.BitmapUtils;
import com.pritavan.android.util.thread.LooperThread;
import com.pritavan.android.util.view.PritavanFrameLayout;
import com.pritavan.android.util.view.GridFlowLayout;
import com.pritavan.android.util.view.MaxWidthFrameLayout;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.IntentItem;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.panel.PanelAllApps;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructors do nothing beyond FrameLayout setup, so initialize(true) must be called before
 * any other instance method; until then activity, launcherData and every view field are null.
 */
public class FragmentThemes extends FrameLayout {

    public interface Callback {

        void onDismiss();

        void onRefresh();

        default void citrus() {

        }
    }

    /**
     * Slide offset in pixels for every pane and title animation, set from 100 dp in
     * initialize(true). Being static, it is shared by all instances, and the value from the most
     * recent attach wins.
     */
    private static int slideDistance;

    /**
     * Set only by initialize(true) from the view's own context, which must therefore be a
     * LauncherActivity or the cast there fails.
     */
    private LauncherActivity activity;
    private LauncherApplication application;
    private ScreenMetrics screenSpec;
    private LauncherData launcherData;

    /**
     * Container found among this view's children; each freshly inflated layout is inserted into it
     * at index 0, behind any children already present.
     */
    private PritavanFrameLayout contentLayout;

    /**
     * Root of the current single- or multi-pane layout, kept so initialize(false) can remove it
     * from contentLayout before inflating its replacement.
     */
    private View inflatedView;
    /**
     * Host for mainView inside the current layout; in single-pane mode it slides to -slideDistance
     * and turns invisible while details are shown.
     */
    private FrameLayout mainFrame;

    /**
     * Host for the details view: showDetails replaces its only child and hideSubScreen empties it.
     */
    private FrameLayout subFrame;
    private TextView subTitle;

    /**
     * Title bar over the details pane; it sits faded out and offset by slideDistance when no
     * details are shown.
     */
    private View subTitleFrame;

    /**
     * Overlay toggled by showProgress; looked up once in initialize(true), so calling showProgress
     * earlier fails.
     */
    private View progressView;

    /**
     * Created once in initialize(true) and moved between layouts: initialize(false) detaches it
     * through mainFrame.removeAllViews and then adds it to the new mainFrame.
     */
    private ThemesViewMain mainView;

    /**
     * Details pane currently or last shown. showDetails resets the theme of any different pane it
     * replaces, and unloadTheme resets this one's theme.
     */
    private ThemesViewDetails detailsView;
    /**
     * Holds the title last passed to showDetails, which is a pack label rather than a package
     * name; initialize hands it back to showDetails when it rebuilds the layout.
     */
    private String themePackage;

    /**
     * Set true by setTheme; together with multiPane it decides in initialize(false) whether the
     * details pane is restored or hideSubScreen runs.
     */
    private boolean subScreenActive;
    /**
     * True when the inflated layout contains id_themes_multipane; main and details then share the
     * screen, so details only fade while mainFrame is left in place.
     */
    private boolean multiPane;
    private boolean autoExit;

    /**
     * Tint drawn over every child by dispatchDraw; a colour whose alpha byte is zero is skipped.
     */
    private int overlayColor;

    /**
     * All three constructors only pass through to FrameLayout; real setup happens in
     * initialize(true).
     */
    public FragmentThemes(Context context) {
        super(context);
    }

    public FragmentThemes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentThemes(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds an icon chooser for one target selected by component. The folder, background, mask
     * and overlay components get built-in frame tiles; any other component needs screenItem, and a
     * type-0 item also gets a tile with the app's own icon. The dialog is returned at once showing
     * progress; theme, preview and device tiles arrive later on the UI thread. iconView may be
     * null. With proOnly set, each pick first checks isAvailable and shows the get-pro dialog
     * instead when that fails.
     */
    public static View createIconPicker(final LauncherActivity activity, ViewGroup parent, final ComponentName component,
                                        final ImageView iconView, final ScreenItemView screenItem, boolean proOnly) {

        final LauncherApplication app = (LauncherApplication) activity.getApplicationContext();

        // Caps the dialog root at 600 dp wide; the width set to MATCH_PARENT once loading ends
        // still goes through this view.
        final MaxWidthFrameLayout view = (MaxWidthFrameLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_icon_picker, parent, false);
        view.setMaxWidth(app.getSettings().dpToPx(600));

        // Each section is a title plus a GridFlowLayout; when loading ends, a section with no
        // tiles is hidden together with its title.
        final View suggTitle = view.findViewById(R.id.id_editor_dialog_icon_suggestions_title);
        final View themeTitle = view.findViewById(R.id.id_editor_dialog_icon_themes_title);
        final View deviceTitle = view.findViewById(R.id.id_editor_dialog_icon_device_title);

        final GridFlowLayout suggestions = (GridFlowLayout) view.findViewById(R.id.id_editor_dialog_icon_suggestions);
        final GridFlowLayout themes = (GridFlowLayout) view.findViewById(R.id.id_editor_dialog_icon_themes);
        final GridFlowLayout device = (GridFlowLayout) view.findViewById(R.id.id_editor_dialog_icon_device);


        // Shared tile metrics: 3 dp padding on the top and sides and 12 dp (padding * 4) below, a
        // 50 dp image, 10 dp text, all laid out on a 90 x 80 dp grid cell.
        final int padding = app.getSettings().dpToPx(3);
        final int iconSize = app.getSettings().dpToPx(50);
        final int textSize = app.getSettings().dpToPx(10);

        final int colWidth = app.getSettings().dpToPx(90);
        final int colHeight = app.getSettings().dpToPx(80);

        suggestions.setGrid(colWidth, colHeight);
        themes.setGrid(colWidth, colHeight);
        device.setGrid(colWidth, colHeight);

        // Receives picks from the activities started by theme and device tiles; it is pushed onto
        // the activity before each startActivityForResult, and it writes the returned icon to the
        // same targets the built-in tiles use.
        final LauncherActivity.ActivityResultHandler resultHandler = new LauncherActivity.ActivityResultHandler() {

            @Override
            public int getIconSize() {
                int size = 0;
                if (screenItem == null) {
                    size = app.getLauncherData().getIconSize();
                } else {
                    switch (screenItem.getDataScreenItem().getInfo().getType()) {
                        case 0:
                            size = ((IconLabelItem) screenItem.getDataScreenItem()).getLabel().getSize();
                            break;
                        case 1:
                            size = ((WidgetGridItem) screenItem.getDataScreenItem()).getLabel().getSize();
                            break;
                        case 3:
                            size = ((IntentItem) screenItem.getDataScreenItem()).getHandler().getSize();
                            break;
                        case 4:
                            // Exact class comparison, so a subclass of PanelAllApps does not match
                            // and the size stays 0.
                            if (screenItem.getChildAt(0).getClass() == PanelAllApps.class) {
                                size = ((PanelAllApps) screenItem.getChildAt(0)).getIcon().getSize();
                            }
                            break;
                    }
                }
                return size;
            }

            @Override
            public void onIconDataPicked(Bitmap ipc) {
                // When the paid tier is required and unavailable, nothing is saved: settings are
                // marked blocked and the get-pro dialog is shown.
                if (proOnly) {
                    if (!((LauncherApplication) activity.getApplication()).isAvailable()) {
                        activity.getSettingsFragment().setBlocked(true);
                        ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                    } else {
                        Persistence.saveBitmap(app, ipc, "temp");

                        // The special components are tested before screenItem is read, so they
                        // work with a null screenItem; the final else branch dereferences
                        // screenItem, which must then be non-null.
                        if (DefaultStyles.FOLDER_COMPONENT.equals(component)) {
                            IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                    "pers:temp",
                                    app.getLauncherData().getIconSize(),
                                    app.getLauncherData().isSkipTheme(),
                                    app.getLauncherData().isNoShadow(),
                                    false, false);
                            app.getLauncherData().setIconName(icon.getSource());
                            if (iconView != null) {
                                iconView.setImageBitmap(icon.getIcon());
                            }
                            activity.getSettingsFragment().setBlocked(true);

                        } else if (DefaultStyles.BACKGROUND_COMPONENT.equals(component)) {
                            IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                    "pers:temp",
                                    app.getSettings().getCellHeight(),
                                    true,
                                    true,
                                    false, false);
                            app.getLauncherData().setBackgroundIcon(icon);
                            activity.getSettingsFragment().setBlocked(true);

                        } else if (DefaultStyles.MASK_COMPONENT.equals(component)) {
                            IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                    "pers:temp",
                                    app.getSettings().getCellHeight(),
                                    true,
                                    true,
                                    false, false);
                            app.getLauncherData().setMaskIcon(icon);
                            activity.getSettingsFragment().setBlocked(true);

                        } else if (DefaultStyles.OVERLAY_COMPONENT.equals(component)) {
                            IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                    "pers:temp",
                                    app.getSettings().getCellHeight(),
                                    true,
                                    true,
                                    false, false);
                            app.getLauncherData().setOverlayIcon(icon);
                            activity.getSettingsFragment().setBlocked(true);

                        } else {
                            // Dispatch by item type as in getIconSize; a type other than 0, 1, 3
                            // or 4 changes nothing and leaves settings unblocked.
                            switch (screenItem.getDataScreenItem().getInfo().getType()) {
                                case 0: {
                                    IconLabelItem item = (IconLabelItem) screenItem.getDataScreenItem();
                                    IconLoader newIcon;
                                    newIcon = item.getLabel();
                                    // The existing label is read only for its size and flags
                                    // before being replaced; for example, a 48 px label with
                                    // skipTheme true gives a 48 px replacement with skipTheme
                                    // true.
                                    newIcon = new IconLoader(app, app.getLauncherData(),
                                            "pers:temp",
                                            newIcon.getSize(),
                                            newIcon.isSkipTheme(),
                                            newIcon.isNoShadow(),
                                            false, false);
                                    item.setLabel(newIcon);
                                    if (iconView != null) {
                                        iconView.setImageBitmap(newIcon.getIcon());
                                    }
                                    activity.getSettingsFragment().setBlocked(true);
                                }
                                break;

                                case 1: {
                                    WidgetGridItem item = (WidgetGridItem) screenItem.getDataScreenItem();
                                    IconLoader newIcon;
                                    newIcon = item.getLabel();
                                    newIcon = new IconLoader(app, app.getLauncherData(),
                                            "pers:temp",
                                            newIcon.getSize(),
                                            newIcon.isSkipTheme(),
                                            newIcon.isNoShadow(),
                                            false, false);
                                    item.setLabel(newIcon);
                                    if (iconView != null) {
                                        iconView.setImageBitmap(newIcon.getIcon());
                                    }
                                    activity.getSettingsFragment().setBlocked(true);
                                }
                                break;

                                case 3: {
                                    IntentItem item = (IntentItem) screenItem.getDataScreenItem();
                                    IconLoader newIcon;
                                    newIcon = item.getHandler();
                                    newIcon = new IconLoader(app, app.getLauncherData(),
                                            "pers:temp",
                                            newIcon.getSize(),
                                            newIcon.isSkipTheme(),
                                            newIcon.isNoShadow(),
                                            false, false);
                                    item.setHandler(newIcon);
                                    if (iconView != null) {
                                        iconView.setImageBitmap(newIcon.getIcon());
                                    }
                                    activity.getSettingsFragment().setBlocked(true);
                                }
                                break;

                                case 4:
                                    // If the first child is not exactly a PanelAllApps, nothing is
                                    // assigned and setBlocked is not called.
                                    if (screenItem.getChildAt(0).getClass() == PanelAllApps.class) {
                                        PanelAllApps panel = (PanelAllApps) screenItem.getChildAt(0);
                                        IconLoader newIcon;
                                        newIcon = panel.getIcon();
                                        newIcon = new IconLoader(app, app.getLauncherData(),
                                                "pers:temp",
                                                newIcon.getSize(),
                                                newIcon.isSkipTheme(),
                                                newIcon.isNoShadow(),
                                                false, false);
                                        panel.setIcon(newIcon);
                                        if (iconView != null) {
                                            iconView.setImageBitmap(newIcon.getIcon());
                                        }
                                        activity.getSettingsFragment().setBlocked(true);
                                    }
                                    break;
                            }
                        }
                    }
                } else {
                    // Without the paid-tier gate the same save-then-assign steps run
                    // unconditionally.
                    Persistence.saveBitmap(app, ipc, "temp");

                    if (DefaultStyles.FOLDER_COMPONENT.equals(component)) {
                        IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                "pers:temp",
                                app.getLauncherData().getIconSize(),
                                app.getLauncherData().isSkipTheme(),
                                app.getLauncherData().isNoShadow(),
                                false, false);
                        app.getLauncherData().setIconName(icon.getSource());
                        if (iconView != null) {
                            iconView.setImageBitmap(icon.getIcon());
                        }
                        activity.getSettingsFragment().setBlocked(true);

                    } else if (DefaultStyles.BACKGROUND_COMPONENT.equals(component)) {
                        IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                "pers:temp",
                                app.getSettings().getCellHeight(),
                                true,
                                true,
                                false, false);
                        app.getLauncherData().setBackgroundIcon(icon);
                        activity.getSettingsFragment().setBlocked(true);

                    } else if (DefaultStyles.MASK_COMPONENT.equals(component)) {
                        IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                "pers:temp",
                                app.getSettings().getCellHeight(),
                                true,
                                true,
                                false, false);
                        app.getLauncherData().setMaskIcon(icon);
                        activity.getSettingsFragment().setBlocked(true);

                    } else if (DefaultStyles.OVERLAY_COMPONENT.equals(component)) {
                        IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                "pers:temp",
                                app.getSettings().getCellHeight(),
                                true,
                                true,
                                false, false);
                        app.getLauncherData().setOverlayIcon(icon);
                        activity.getSettingsFragment().setBlocked(true);

                    } else {
                        switch (screenItem.getDataScreenItem().getInfo().getType()) {
                            case 0: {
                                IconLabelItem item = (IconLabelItem) screenItem.getDataScreenItem();
                                IconLoader newIcon;
                                newIcon = item.getLabel();
                                newIcon = new IconLoader(app, app.getLauncherData(),
                                        "pers:temp",
                                        newIcon.getSize(),
                                        newIcon.isSkipTheme(),
                                        newIcon.isNoShadow(),
                                        false, false);
                                item.setLabel(newIcon);
                                if (iconView != null) {
                                    iconView.setImageBitmap(newIcon.getIcon());
                                }
                                activity.getSettingsFragment().setBlocked(true);
                            }
                            break;

                            case 1: {
                                WidgetGridItem item = (WidgetGridItem) screenItem.getDataScreenItem();
                                IconLoader newIcon;
                                newIcon = item.getLabel();
                                newIcon = new IconLoader(app, app.getLauncherData(),
                                        "pers:temp",
                                        newIcon.getSize(),
                                        newIcon.isSkipTheme(),
                                        newIcon.isNoShadow(),
                                        false, false);
                                item.setLabel(newIcon);
                                if (iconView != null) {
                                    iconView.setImageBitmap(newIcon.getIcon());
                                }
                                activity.getSettingsFragment().setBlocked(true);
                            }
                            break;

                            case 3: {
                                IntentItem item = (IntentItem) screenItem.getDataScreenItem();
                                IconLoader newIcon;
                                newIcon = item.getHandler();
                                newIcon = new IconLoader(app, app.getLauncherData(),
                                        "pers:temp",
                                        newIcon.getSize(),
                                        newIcon.isSkipTheme(),
                                        newIcon.isNoShadow(),
                                        false, false);
                                item.setHandler(newIcon);
                                if (iconView != null) {
                                    iconView.setImageBitmap(newIcon.getIcon());
                                }
                                activity.getSettingsFragment().setBlocked(true);
                            }
                            break;

                            case 4:
                                if (screenItem.getChildAt(0).getClass() == PanelAllApps.class) {
                                    PanelAllApps panel = (PanelAllApps) screenItem.getChildAt(0);
                                    IconLoader newIcon;
                                    newIcon = panel.getIcon();
                                    newIcon = new IconLoader(app, app.getLauncherData(),
                                            "pers:temp",
                                            newIcon.getSize(),
                                            newIcon.isSkipTheme(),
                                            newIcon.isNoShadow(),
                                            false, false);
                                    panel.setIcon(newIcon);
                                    if (iconView != null) {
                                        iconView.setImageBitmap(newIcon.getIcon());
                                    }
                                    activity.getSettingsFragment().setBlocked(true);
                                }
                                break;
                        }
                    }
                }
            }

            @Override
            public void onSystemIconPicked(IconLoader icon) {
                if (proOnly) {
                    if (!((LauncherApplication) activity.getApplication()).isAvailable()) {
                        activity.getSettingsFragment().setBlocked(true);
                        ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                    } else {
                        if (screenItem == null) {
                            app.getLauncherData().setIconName(icon.getSource());
                            if (iconView != null) {
                                iconView.setImageBitmap(icon.getIcon());
                            }
                            activity.getSettingsFragment().setBlocked(true);
                        } else {
                            switch (screenItem.getDataScreenItem().getInfo().getType()) {
                                case 0:
                                    ((IconLabelItem) screenItem.getDataScreenItem()).setLabel(icon);
                                    if (iconView != null) {
                                        iconView.setImageBitmap(icon.getIcon());
                                    }
                                    activity.getSettingsFragment().setBlocked(true);
                                    break;
                                case 1:
                                    ((WidgetGridItem) screenItem.getDataScreenItem()).setLabel(icon);
                                    if (iconView != null) {
                                        iconView.setImageBitmap(icon.getIcon());
                                    }
                                    activity.getSettingsFragment().setBlocked(true);
                                    break;
                                case 3:
                                    ((IntentItem) screenItem.getDataScreenItem()).setHandler(icon);
                                    if (iconView != null) {
                                        iconView.setImageBitmap(icon.getIcon());
                                    }
                                    activity.getSettingsFragment().setBlocked(true);
                                    break;
                                case 4:
                                    if (screenItem.getChildAt(0).getClass() == PanelAllApps.class) {
                                        ((PanelAllApps) screenItem.getChildAt(0)).setIcon(icon);
                                        if (iconView != null) {
                                            iconView.setImageBitmap(icon.getIcon());
                                        }
                                        activity.getSettingsFragment().setBlocked(true);
                                    }
                                    break;
                            }
                        }
                    }
                } else {
                    if (screenItem == null) {
                        app.getLauncherData().setIconName(icon.getSource());
                        if (iconView != null) {
                            iconView.setImageBitmap(icon.getIcon());
                        }
                        activity.getSettingsFragment().setBlocked(true);
                    } else {
                        switch (screenItem.getDataScreenItem().getInfo().getType()) {
                            case 0:
                                ((IconLabelItem) screenItem.getDataScreenItem()).setLabel(icon);
                                if (iconView != null) {
                                    iconView.setImageBitmap(icon.getIcon());
                                }
                                activity.getSettingsFragment().setBlocked(true);
                                break;
                            case 1:
                                ((WidgetGridItem) screenItem.getDataScreenItem()).setLabel(icon);
                                if (iconView != null) {
                                    iconView.setImageBitmap(icon.getIcon());
                                }
                                activity.getSettingsFragment().setBlocked(true);
                                break;
                            case 3:
                                ((IntentItem) screenItem.getDataScreenItem()).setHandler(icon);
                                if (iconView != null) {
                                    iconView.setImageBitmap(icon.getIcon());
                                }
                                activity.getSettingsFragment().setBlocked(true);
                                break;
                            case 4:
                                if (screenItem.getChildAt(0).getClass() == PanelAllApps.class) {
                                    ((PanelAllApps) screenItem.getChildAt(0)).setIcon(icon);
                                    if (iconView != null) {
                                        iconView.setImageBitmap(icon.getIcon());
                                    }
                                    activity.getSettingsFragment().setBlocked(true);
                                }
                                break;
                        }
                    }
                }
            }

            @Override
            public void citrus() {

            }
        };

        // Reads the theme's secondary text colour for all tile labels, falling back to 0 when it
        // is not resolved; the TypedArray is recycled straight after the read.
        TypedArray a = activity.obtainStyledAttributes(new TypedValue().data, new int[]{android.R.attr.textColorSecondary});
        final int textColor = a.getColor(0, 0);
        a.recycle();

        // Checkerboard drawn behind mask and overlay images so that their transparent parts stand
        // out in the tile.
        final Drawable checker = activity.getResources().getDrawable(R.drawable.tiled_checker);

        // Suggestion section: each special component turns a fixed list of drawable resources into
        // iconSize bitmaps, one tile per resource, each labelled with the lpp_name string.
        if (DefaultStyles.FOLDER_COMPONENT.equals(component)) {
            int[] frames = new int[]{
                    R.drawable.ic_folder_icon_circle,
                    R.drawable.ic_folder_icon_square,
                    R.drawable.ic_folder_icon_disc,
                    R.drawable.ic_folder_icon_platform
            };

            for (int resId : frames) {
                // Rasterised once here; the tile's drawable and its click listener share this same
                // bitmap.
                final Bitmap bitmap = BitmapUtils.toBitmap(activity.getResources().getDrawable(resId), iconSize, null);

                TextView tile = new TextView(activity);

                tile.setText(R.string.lpp_name);

                tile.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tile.setTextColor(textColor);

                // ColorDrawable subclass used as a custom top drawable: an intrinsic width and
                // height of iconSize give it a square iconSize box, and draw scales the whole
                // bitmap (null source rect) into its bounds.
                tile.setCompoundDrawablesWithIntrinsicBounds(null, new ColorDrawable() {

                    public void citrus() {
                    }

                    @Override
                    public void draw(Canvas canvas) {
                        canvas.drawBitmap(bitmap, null, getBounds(), null);
                    }

                    @Override
                    public int getIntrinsicHeight() {
                        return iconSize;
                    }

                    @Override
                    public int getIntrinsicWidth() {
                        return iconSize;
                    }
                }, null, null);

                tile.setPadding(padding, padding, padding, padding * 4);
                tile.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                tile.setOnClickListener(new View.OnClickListener() {

                    public void citrus() {
                    }

                    @Override
                    public void onClick(View v) {
                        // Folder tile pick: saves the bitmap as temp and loads it back from
                        // pers:temp. With a screen item, its data is cast to WidgetGridItem and
                        // that label's size and flags are reused; with none, launcher-wide values
                        // are used and only iconView is updated. setBlocked(true) runs on both the
                        // allowed and the refused path.
                        if (proOnly) {
                            if (!((LauncherApplication) activity.getApplication()).isAvailable()) {
                                ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                            } else {
                                Persistence.saveBitmap(app, bitmap, "temp");

                                WidgetGridItem item;
                                if (screenItem != null) {
                                    item = (WidgetGridItem) screenItem.getDataScreenItem();
                                } else {
                                    item = null;
                                }

                                // Example: with no screen item and a launcher icon size of 48, the
                                // loader is built at 48 using the launcher's skipTheme and
                                // noShadow values.
                                int size = item != null ? item.getLabel().getSize() : app.getLauncherData().getIconSize();
                                boolean skipTheme = item != null ? item.getLabel().isSkipTheme() : app.getLauncherData().isSkipTheme();
                                boolean noShadow = item != null ? item.getLabel().isNoShadow() : app.getLauncherData().isNoShadow();

                                IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                        "pers:temp",
                                        size,
                                        skipTheme,
                                        noShadow,
                                        false, false);

                                if (item != null) {
                                    item.setLabel(icon);
                                }
                                if (iconView != null) {
                                    iconView.setImageBitmap(icon.getIcon());
                                }
                            }
                            activity.getSettingsFragment().setBlocked(true);
                        } else {
                            Persistence.saveBitmap(app, bitmap, "temp");

                            WidgetGridItem item;
                            if (screenItem != null) {
                                item = (WidgetGridItem) screenItem.getDataScreenItem();
                            } else {
                                item = null;
                            }

                            int size = item != null ? item.getLabel().getSize() : app.getLauncherData().getIconSize();
                            boolean skipTheme = item != null ? item.getLabel().isSkipTheme() : app.getLauncherData().isSkipTheme();
                            boolean noShadow = item != null ? item.getLabel().isNoShadow() : app.getLauncherData().isNoShadow();

                            IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                    "pers:temp",
                                    size,
                                    skipTheme,
                                    noShadow,
                                    false, false);

                            if (item != null) {
                                item.setLabel(icon);
                            }
                            if (iconView != null) {
                                iconView.setImageBitmap(icon.getIcon());
                            }
                            activity.getSettingsFragment().setBlocked(true);
                        }
                    }
                });

                suggestions.addView(tile);
            }
        } else if (DefaultStyles.BACKGROUND_COMPONENT.equals(component)) {
            int[] frames = new int[]{
                    R.drawable.frame_bkg_01,
                    R.drawable.frame_bkg_02,
                    R.drawable.frame_bkg_03,
                    R.drawable.frame_bkg_04,
                    R.drawable.frame_bkg_05
            };

            for (int resId : frames) {

                final Bitmap bitmap = BitmapUtils.toBitmap(activity.getResources().getDrawable(resId), iconSize, null);

                TextView tile = new TextView(activity);

                tile.setText(R.string.lpp_name);

                tile.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tile.setTextColor(textColor);

                tile.setCompoundDrawablesWithIntrinsicBounds(null, new ColorDrawable() {

                    public void citrus() {
                    }

                    @Override
                    public void draw(Canvas canvas) {
                        canvas.drawBitmap(bitmap, null, getBounds(), null);
                    }

                    @Override
                    public int getIntrinsicHeight() {
                        return iconSize;
                    }

                    @Override
                    public int getIntrinsicWidth() {
                        return iconSize;
                    }
                }, null, null);

                tile.setPadding(padding, padding, padding, padding * 4);
                tile.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                tile.setOnClickListener(new View.OnClickListener() {

                    public void citrus() {
                    }

                    @Override
                    public void onClick(View v) {
                        // Background, mask and overlay tiles all load temp at the cell height with
                        // both flags true and store the loader on launcher data rather than on a
                        // screen item.
                        if (proOnly) {
                            if (!((LauncherApplication) activity.getApplication()).isAvailable()) {
                                ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                            } else {
                                Persistence.saveBitmap(app, bitmap, "temp");

                                IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                        "pers:temp",
                                        app.getSettings().getCellHeight(),
                                        true,
                                        true,
                                        false, false);
                                app.getLauncherData().setBackgroundIcon(icon);
                                if (iconView != null) {
                                    iconView.setImageBitmap(icon.getIcon());
                                }
                            }
                            activity.getSettingsFragment().setBlocked(true);
                        } else {
                            Persistence.saveBitmap(app, bitmap, "temp");

                            IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                    "pers:temp",
                                    app.getSettings().getCellHeight(),
                                    true,
                                    true,
                                    false, false);
                            app.getLauncherData().setBackgroundIcon(icon);
                            if (iconView != null) {
                                iconView.setImageBitmap(icon.getIcon());
                            }
                            activity.getSettingsFragment().setBlocked(true);
                        }
                    }
                });

                suggestions.addView(tile);
            }
        } else if (DefaultStyles.MASK_COMPONENT.equals(component)) {
            int[] frames = new int[]{
                    R.drawable.frame_mask_01,
                    R.drawable.frame_mask_02
            };

            for (int resId : frames) {

                final Bitmap bitmap = BitmapUtils.toBitmap(activity.getResources().getDrawable(resId), iconSize, null);

                TextView tile = new TextView(activity);

                tile.setText(R.string.lpp_name);

                tile.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tile.setTextColor(textColor);

                tile.setCompoundDrawablesWithIntrinsicBounds(null, new ColorDrawable() {

                    public void citrus() {
                    }

                    // Checker first, bitmap on top; reversing the order would cover the image with
                    // the checkerboard.
                    @Override
                    public void draw(Canvas canvas) {
                        checker.setBounds(getBounds());
                        checker.draw(canvas);
                        canvas.drawBitmap(bitmap, null, getBounds(), null);
                    }

                    @Override
                    public int getIntrinsicHeight() {
                        return iconSize;
                    }

                    @Override
                    public int getIntrinsicWidth() {
                        return iconSize;
                    }
                }, null, null);

                tile.setPadding(padding, padding, padding, padding * 4);
                tile.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                tile.setOnClickListener(new View.OnClickListener() {

                    public void citrus() {
                    }

                    @Override
                    public void onClick(View v) {
                        if (proOnly) {
                            if (!((LauncherApplication) activity.getApplication()).isAvailable()) {
                                ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                            } else {
                                Persistence.saveBitmap(app, bitmap, "temp");

                                IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                        "pers:temp",
                                        app.getSettings().getCellHeight(),
                                        true,
                                        true,
                                        false, false);
                                app.getLauncherData().setMaskIcon(icon);
                                if (iconView != null) {
                                    iconView.setImageBitmap(icon.getIcon());
                                }
                            }
                            activity.getSettingsFragment().setBlocked(true);
                        } else {
                            Persistence.saveBitmap(app, bitmap, "temp");

                            IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                    "pers:temp",
                                    app.getSettings().getCellHeight(),
                                    true,
                                    true,
                                    false, false);
                            app.getLauncherData().setMaskIcon(icon);
                            if (iconView != null) {
                                iconView.setImageBitmap(icon.getIcon());
                            }
                            activity.getSettingsFragment().setBlocked(true);
                        }
                    }
                });

                suggestions.addView(tile);
            }
        } else if (DefaultStyles.OVERLAY_COMPONENT.equals(component)) {
            int[] frames = new int[]{
                    R.drawable.frame_overlay_01,
                    R.drawable.frame_overlay_02
            };

            for (int resId : frames) {

                final Bitmap bitmap = BitmapUtils.toBitmap(activity.getResources().getDrawable(resId), iconSize, null);

                TextView tile = new TextView(activity);

                tile.setText(R.string.lpp_name);

                tile.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tile.setTextColor(textColor);

                tile.setCompoundDrawablesWithIntrinsicBounds(null, new ColorDrawable() {

                    public void citrus() {
                    }

                    @Override
                    public void draw(Canvas canvas) {
                        checker.setBounds(getBounds());
                        checker.draw(canvas);
                        canvas.drawBitmap(bitmap, null, getBounds(), null);
                    }

                    @Override
                    public int getIntrinsicHeight() {
                        return iconSize;
                    }

                    @Override
                    public int getIntrinsicWidth() {
                        return iconSize;
                    }
                }, null, null);

                tile.setPadding(padding, padding, padding, padding * 4);
                tile.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                tile.setOnClickListener(new View.OnClickListener() {

                    public void citrus() {
                    }

                    @Override
                    public void onClick(View v) {
                        if (proOnly) {
                            if (!((LauncherApplication) activity.getApplication()).isAvailable()) {
                                ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                            } else {
                                Persistence.saveBitmap(app, bitmap, "temp");

                                IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                        "pers:temp",
                                        app.getSettings().getCellHeight(),
                                        true,
                                        true,
                                        false, false);
                                app.getLauncherData().setOverlayIcon(icon);
                                if (iconView != null) {
                                    iconView.setImageBitmap(icon.getIcon());
                                }
                            }
                            activity.getSettingsFragment().setBlocked(true);
                        } else {
                            Persistence.saveBitmap(app, bitmap, "temp");

                            IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                    "pers:temp",
                                    app.getSettings().getCellHeight(),
                                    true,
                                    true,
                                    false, false);
                            app.getLauncherData().setOverlayIcon(icon);
                            if (iconView != null) {
                                iconView.setImageBitmap(icon.getIcon());
                            }
                            activity.getSettingsFragment().setBlocked(true);
                        }
                    }
                });

                suggestions.addView(tile);
            }
        } else if (screenItem.getDataScreenItem().getInfo().getType() == 0) {
            final IconLoader appIcon = new IconLoader(app, app.getLauncherData(),
                    "app:" + component.flattenToShortString(),
                    iconSize,
                    false,
                    false,
                    false, false);

            TextView tile = new TextView(activity);

            tile.setText(R.string.system);

            tile.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tile.setTextColor(textColor);

            tile.setCompoundDrawablesWithIntrinsicBounds(null, new ColorDrawable() {

                public void citrus() {
                }

                @Override
                public void draw(Canvas canvas) {
                    // Fetches the loader's bitmap on every draw rather than caching it in the
                    // drawable.
                    canvas.drawBitmap(appIcon.getIcon(), null, getBounds(), null);
                }

                @Override
                public int getIntrinsicHeight() {
                    return iconSize;
                }

                @Override
                public int getIntrinsicWidth() {
                    return iconSize;
                }
            }, null, null);

            tile.setPadding(padding, padding, padding, padding * 4);
            tile.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // Keeps long labels to a single line ending in an ellipsis so tiles stay a uniform
            // height.
            tile.setMaxLines(1);
            tile.setEllipsize(TextUtils.TruncateAt.END);

            tile.setOnClickListener(new View.OnClickListener() {

                public void citrus() {
                }

                @Override
                public void onClick(View v) {
                    // Assigns this loader itself as the label, so the item's previous size and
                    // flags are not carried over; setBlocked(true) follows whether the pick was
                    // allowed or refused.
                    if (proOnly) {
                        if (!((LauncherApplication) activity.getApplication()).isAvailable()) {
                            ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                        } else {
                            ((IconLabelItem) screenItem.getDataScreenItem()).setLabel(appIcon);
                            if (iconView != null) {
                                iconView.setImageBitmap(appIcon.getIcon());
                            }
                        }
                    } else {
                        ((IconLabelItem) screenItem.getDataScreenItem()).setLabel(appIcon);
                        if (iconView != null) {
                            iconView.setImageBitmap(appIcon.getIcon());
                        }
                    }
                    activity.getSettingsFragment().setBlocked(true);
                }
            });

            suggestions.addView(tile);
        }

        // Helper thread for the slow part: loading every theme package and rendering its preview
        // bitmaps off the UI thread.
        final LooperThread looperThread = new LooperThread(true);

        // Wait until the looper thread is ready to accept work
        synchronized (looperThread) {
            // start is called while holding the thread's monitor, so a notify on that monitor from
            // the new thread cannot happen until wait has released it; an exception from wait is
            // printed and the method carries on.
            looperThread.start();
            try {
                looperThread.wait();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Work posted to the helper thread: it fills plain lists, hands all view creation to the
        // UI thread through runOnUiThread, and then quits the looper. Quitting follows the post,
        // not the UI runnable's completion.
        looperThread.post(new Runnable() {

            public void citrus() {
            }

            @Override
            public void run() {
                // Parallel lists: entry i of each describes the same preview tile, and every add
                // goes to both.
                final ArrayList<Bitmap> previews = new ArrayList<>();
                final ArrayList<String> previewLabels = new ArrayList<>();

                final ThemePackage[] themePacks = ThemePackage.loadAll(activity);

                // In the per-item branch, the pack whose package name matches the current icon
                // theme's pack is skipped; with no active theme, none is skipped.
                IconTheme activeTheme = app.getLauncherData().getIconTheme();

                // Starts at index 1, so the first loaded pack never contributes previews, though
                // it still gets a theme tile below.
                for (int i = 1; i < themePacks.length; i++) {
                    final ThemePackage pack = themePacks[i];

                    // Branch order: a screen item of any type but 3 gets the component's icon
                    // rendered by each other pack; otherwise the special components collect every
                    // back, mask or upper bitmap a pack defines. A type-3 item, or no item with an
                    // ordinary component, collects nothing.
                    if (screenItem != null && screenItem.getDataScreenItem().getInfo().getType() != 3) {
                        if (activeTheme == null || !activeTheme.getPack().getPackageName().equals(pack.getPackageName())) {
                            // The pack is applied before its icon theme is read; a null theme or a
                            // null bitmap adds no preview.
                            pack.applyTheme(activity, true, false, false, false, false);
                            IconTheme theme = pack.getIconTheme();
                            if (theme != null) {
                                Bitmap bitmap = theme.getIcon(app, component, null, iconSize, 0);
                                if (bitmap != null) {
                                    previews.add(bitmap);
                                    previewLabels.add(pack.label);
                                }
                            }
                        }
                    } else if (DefaultStyles.BACKGROUND_COMPONENT.equals(component)) {
                        pack.applyTheme(activity, true, true, false, false, false);
                        IconTheme theme = pack.getIconTheme();
                        if (theme != null) {
                            // Every back image becomes its own preview, all labelled with the same
                            // pack label; a null list adds nothing.
                            List<Bitmap> bitmaps = theme.getIconBacks();
                            if (bitmaps != null) {
                                for (Bitmap bitmap : bitmaps) {
                                    previews.add(bitmap);
                                    previewLabels.add(pack.label);
                                }
                            }
                        }
                    } else if (DefaultStyles.MASK_COMPONENT.equals(component)) {
                        pack.applyTheme(activity, true, true, false, false, false);
                        IconTheme theme = pack.getIconTheme();
                        if (theme != null) {
                            List<Bitmap> bitmaps = theme.getIconMasks();
                            if (bitmaps != null) {
                                for (Bitmap bitmap : bitmaps) {
                                    previews.add(bitmap);
                                    previewLabels.add(pack.label);
                                }
                            }
                        }
                    } else if (DefaultStyles.OVERLAY_COMPONENT.equals(component)) {
                        pack.applyTheme(activity, true, true, false, false, false);
                        IconTheme theme = pack.getIconTheme();
                        if (theme != null) {
                            List<Bitmap> bitmaps = theme.getIconUppers();
                            if (bitmaps != null) {
                                for (Bitmap bitmap : bitmaps) {
                                    previews.add(bitmap);
                                    previewLabels.add(pack.label);
                                }
                            }
                        }
                    }

                }

                // Runs on the UI thread because it creates and adds views. Sections are built in
                // order: theme tiles, preview tiles, device picker tiles; then empty sections are
                // hidden and the progress view is swapped for the content.
                activity.runOnUiThread(new Runnable() {

                    public void citrus() {
                    }

                    @Override
                    public void run() {
                        // One tile per loaded pack, including index 0, each drawn with the pack's
                        // own icon.
                        for (int i = 0; i < themePacks.length; i++) {
                            final ThemePackage pack = themePacks[i];
                            TextView tile = new TextView(activity);

                            tile.setText(pack.label);

                            tile.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            tile.setTextColor(textColor);

                            tile.setCompoundDrawablesWithIntrinsicBounds(null, new ColorDrawable() {

                                public void citrus() {
                                }

                                @Override
                                public void draw(Canvas canvas) {
                                    // The pack's icon drawable is re-bounded to the tile box on
                                    // every draw.
                                    pack.icon.setBounds(getBounds());
                                    pack.icon.draw(canvas);
                                }

                                @Override
                                public int getIntrinsicHeight() {
                                    return iconSize;
                                }

                                @Override
                                public int getIntrinsicWidth() {
                                    return iconSize;
                                }
                            }, null, null);

                            tile.setPadding(padding, padding, padding, padding * 4);
                            tile.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            tile.setMaxLines(1);
                            tile.setEllipsize(TextUtils.TruncateAt.END);

                            tile.setOnClickListener(new View.OnClickListener() {

                                public void citrus() {
                                }

                                @Override
                                public void onClick(View v) {
                                    // The launcher's own pack opens SystemIconsActivity with
                                    // request code 7; any other pack opens ThemeIconsActivity with
                                    // its package in EXTRA_THEME_PKG and request code 6. The
                                    // handler is pushed before starting, so it is registered
                                    // before any result can come back.
                                    if (pack.getPackageName().equals(activity.getPackageName())) {
                                        Intent intent = new Intent(activity, SystemIconsActivity.class);
                                        activity.pushResultHandler(resultHandler);
                                        activity.startActivityForResult(intent, 7);
                                    } else {
                                        Intent intent = new Intent(activity, ThemeIconsActivity.class);
                                        intent.putExtra("EXTRA_THEME_PKG", pack.packageName);
                                        activity.pushResultHandler(resultHandler);
                                        activity.startActivityForResult(intent, 6);
                                    }
                                }
                            });

                            themes.addView(tile);
                            // Clears the array slot after use; the tile's drawable and listener
                            // still hold the pack through their captured final variable.
                            themePacks[i] = null;
                        }

                        // Preview tiles join the suggestions section after the built-in ones, so
                        // that section ends up empty only when both sources add nothing.
                        final int size = previews.size();
                        for (int i = 0; i < size; i++) {
                            final Bitmap preview = previews.get(i);
                            String previewLabel = previewLabels.get(i);

                            TextView tile = new TextView(activity);

                            tile.setText(previewLabel);

                            tile.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            tile.setTextColor(textColor);

                            tile.setCompoundDrawablesWithIntrinsicBounds(null, new ColorDrawable() {

                                public void citrus() {
                                }

                                @Override
                                public void draw(Canvas canvas) {
                                    // Checker only behind mask and overlay previews, matching the
                                    // built-in mask and overlay tiles.
                                    if (DefaultStyles.MASK_COMPONENT.equals(component) || DefaultStyles.OVERLAY_COMPONENT.equals(component)) {
                                        checker.setBounds(getBounds());
                                        checker.draw(canvas);
                                    }
                                    canvas.drawBitmap(preview, null, getBounds(), null);
                                }

                                @Override
                                public int getIntrinsicHeight() {
                                    return iconSize;
                                }

                                @Override
                                public int getIntrinsicWidth() {
                                    return iconSize;
                                }
                            }, null, null);

                            tile.setPadding(padding, padding, padding, padding * 4);
                            tile.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            tile.setMaxLines(1);
                            tile.setEllipsize(TextUtils.TruncateAt.END);

                            tile.setOnClickListener(new View.OnClickListener() {

                                public void citrus() {
                                }

                                @Override
                                public void onClick(View v) {
                                    // Preview pick: the bitmap is saved as temp, the current layer
                                    // is set to null, and a new loader from pers:temp is stored.
                                    // For item icons only types 0 and 4 are handled, with noShadow
                                    // forced false and size and skipTheme taken from the old icon;
                                    // for any other type the item is left as it was and settings
                                    // stay unblocked.
                                    if (proOnly) {
                                        if (!((LauncherApplication) activity.getApplication()).isAvailable()) {
                                            activity.getSettingsFragment().setBlocked(true);
                                            ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                        } else {
                                            Persistence.saveBitmap(app, preview, "temp");
                                            if (DefaultStyles.BACKGROUND_COMPONENT.equals(component)) {
                                                // The old background is set to null before the new
                                                // loader is built and stored, the same order used
                                                // for mask and overlay.
                                                app.getLauncherData().setBackgroundIcon(null);
                                                IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                                        "pers:temp",
                                                        app.getSettings().getCellHeight(),
                                                        true,
                                                        true,
                                                        false, false);
                                                app.getLauncherData().setBackgroundIcon(icon);
                                                activity.getSettingsFragment().setBlocked(true);
                                            } else if (DefaultStyles.MASK_COMPONENT.equals(component)) {
                                                app.getLauncherData().setMaskIcon(null);
                                                IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                                        "pers:temp",
                                                        app.getSettings().getCellHeight(),
                                                        true,
                                                        true,
                                                        false, false);
                                                app.getLauncherData().setMaskIcon(icon);
                                                activity.getSettingsFragment().setBlocked(true);
                                            } else if (DefaultStyles.OVERLAY_COMPONENT.equals(component)) {
                                                app.getLauncherData().setOverlayIcon(null);
                                                IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                                        "pers:temp",
                                                        app.getSettings().getCellHeight(),
                                                        true,
                                                        true,
                                                        false, false);
                                                app.getLauncherData().setOverlayIcon(icon);
                                                activity.getSettingsFragment().setBlocked(true);
                                            } else {
                                                switch (screenItem.getDataScreenItem().getInfo().getType()) {
                                                    case 0: {
                                                        IconLabelItem item = (IconLabelItem) screenItem.getDataScreenItem();
                                                        IconLoader newIcon;
                                                        newIcon = item.getLabel();
                                                        newIcon = new IconLoader(app, app.getLauncherData(),
                                                                "pers:temp",
                                                                newIcon.getSize(),
                                                                newIcon.isSkipTheme(),
                                                                false,
                                                                false, false);
                                                        item.setLabel(newIcon);
                                                        if (iconView != null) {
                                                            iconView.setImageBitmap(newIcon.getIcon());
                                                        }
                                                        activity.getSettingsFragment().setBlocked(true);
                                                    }
                                                    break;

                                                    case 4:
                                                        if (screenItem.getChildAt(0).getClass() == PanelAllApps.class) {
                                                            PanelAllApps panel = (PanelAllApps) screenItem.getChildAt(0);
                                                            IconLoader newIcon;
                                                            newIcon = panel.getIcon();
                                                            newIcon = new IconLoader(app, app.getLauncherData(),
                                                                    "pers:temp",
                                                                    newIcon.getSize(),
                                                                    newIcon.isSkipTheme(),
                                                                    false,
                                                                    false, false);
                                                            panel.setIcon(newIcon);
                                                            if (iconView != null) {
                                                                iconView.setImageBitmap(newIcon.getIcon());
                                                            }
                                                            activity.getSettingsFragment().setBlocked(true);
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                    } else {
                                        // Without the paid-tier gate the same save, clear and
                                        // store steps run unconditionally.
                                        Persistence.saveBitmap(app, preview, "temp");
                                        if (DefaultStyles.BACKGROUND_COMPONENT.equals(component)) {
                                            app.getLauncherData().setBackgroundIcon(null);
                                            IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                                    "pers:temp",
                                                    app.getSettings().getCellHeight(),
                                                    true,
                                                    true,
                                                    false, false);
                                            app.getLauncherData().setBackgroundIcon(icon);
                                            activity.getSettingsFragment().setBlocked(true);
                                        } else if (DefaultStyles.MASK_COMPONENT.equals(component)) {
                                            app.getLauncherData().setMaskIcon(null);
                                            IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                                    "pers:temp",
                                                    app.getSettings().getCellHeight(),
                                                    true,
                                                    true,
                                                    false, false);
                                            app.getLauncherData().setMaskIcon(icon);
                                            activity.getSettingsFragment().setBlocked(true);
                                        } else if (DefaultStyles.OVERLAY_COMPONENT.equals(component)) {
                                            app.getLauncherData().setOverlayIcon(null);
                                            IconLoader icon = new IconLoader(app, app.getLauncherData(),
                                                    "pers:temp",
                                                    app.getSettings().getCellHeight(),
                                                    true,
                                                    true,
                                                    false, false);
                                            app.getLauncherData().setOverlayIcon(icon);
                                            activity.getSettingsFragment().setBlocked(true);
                                        } else {
                                            switch (screenItem.getDataScreenItem().getInfo().getType()) {
                                                case 0: {
                                                    IconLabelItem item = (IconLabelItem) screenItem.getDataScreenItem();
                                                    IconLoader newIcon;
                                                    newIcon = item.getLabel();
                                                    newIcon = new IconLoader(app, app.getLauncherData(),
                                                            "pers:temp",
                                                            newIcon.getSize(),
                                                            newIcon.isSkipTheme(),
                                                            false,
                                                            false, false);
                                                    item.setLabel(newIcon);
                                                    if (iconView != null) {
                                                        iconView.setImageBitmap(newIcon.getIcon());
                                                    }
                                                    activity.getSettingsFragment().setBlocked(true);
                                                }
                                                break;

                                                case 4:
                                                    if (screenItem.getChildAt(0).getClass() == PanelAllApps.class) {
                                                        PanelAllApps panel = (PanelAllApps) screenItem.getChildAt(0);
                                                        IconLoader newIcon;
                                                        newIcon = panel.getIcon();
                                                        newIcon = new IconLoader(app, app.getLauncherData(),
                                                                "pers:temp",
                                                                newIcon.getSize(),
                                                                newIcon.isSkipTheme(),
                                                                false,
                                                                false, false);
                                                        panel.setIcon(newIcon);
                                                        if (iconView != null) {
                                                            iconView.setImageBitmap(newIcon.getIcon());
                                                        }
                                                        activity.getSettingsFragment().setBlocked(true);
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }
                            });

                            suggestions.addView(tile);
                        }

                        // Device section: lists activities answering an openable image document
                        // request and an image pick request. The two lists are concatenated as
                        // they are, so an activity matching both queries shows two tiles.
                        PackageManager pm = activity.getPackageManager();
                        Intent actionOpen = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        actionOpen.addCategory(Intent.CATEGORY_OPENABLE);
                        actionOpen.setType("image/*");
                        List<ResolveInfo> listOpenable = pm.queryIntentActivities(actionOpen, 0);

                        Intent actionPick = new Intent(Intent.ACTION_PICK);
                        actionPick.setType("image/*");
                        List<ResolveInfo> listPick = pm.queryIntentActivities(actionPick, 0);

                        List<ResolveInfo> all = new ArrayList<>();
                        all.addAll(listOpenable);
                        all.addAll(listPick);

                        for (final ResolveInfo info : all) {
                            // Label and icon are loaded once per entry here, on the UI thread, and
                            // captured by the tile.
                            final String label = info.loadLabel(pm).toString();
                            final Drawable drawable = info.loadIcon(pm);
                            TextView tile = new TextView(activity);

                            tile.setText(label);

                            tile.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            tile.setTextColor(textColor);

                            tile.setCompoundDrawablesWithIntrinsicBounds(null, new ColorDrawable() {

                                public void citrus() {
                                }

                                @Override
                                public void draw(Canvas canvas) {
                                    // The app icon is re-bounded to the tile box on every draw,
                                    // like the pack icons above.
                                    drawable.setBounds(getBounds());
                                    drawable.draw(canvas);
                                }

                                @Override
                                public int getIntrinsicHeight() {
                                    return iconSize;
                                }

                                @Override
                                public int getIntrinsicWidth() {
                                    return iconSize;
                                }
                            }, null, null);

                            tile.setPadding(padding, padding, padding, padding * 4);
                            tile.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            tile.setMaxLines(1);
                            tile.setEllipsize(TextUtils.TruncateAt.END);

                            tile.setOnClickListener(new View.OnClickListener() {

                                public void citrus() {
                                }

                                @Override
                                public void onClick(View v) {
                                    // Launches ACTION_GET_CONTENT for images, aimed explicitly at
                                    // this entry's component with request code 5; the picked image
                                    // reaches resultHandler.
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("image/*");
                                    intent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));

                                    activity.pushResultHandler(resultHandler);
                                    activity.startActivityForResult(intent, 5);
                                }
                            });

                            device.addView(tile);
                        }

                        // A section with no tiles is hidden with its title; for example, a type-3
                        // item with an ordinary component gets no suggestions or previews, so its
                        // suggestions section disappears.
                        if (suggestions.getChildCount() == 0) {
                            suggTitle.setVisibility(View.GONE);
                            suggestions.setVisibility(View.GONE);
                        }

                        if (themes.getChildCount() == 0) {
                            themeTitle.setVisibility(View.GONE);
                            themes.setVisibility(View.GONE);
                        }

                        if (device.getChildCount() == 0) {
                            deviceTitle.setVisibility(View.GONE);
                            device.setVisibility(View.GONE);
                        }

                        // Assumes the dialog root has been attached to a FrameLayout parent by
                        // now: the cast needs FrameLayout.LayoutParams, and an unattached view has
                        // none.
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;

                        view.requestLayout();
                        view.setBackgroundResource(R.drawable.themed_bkg_card);

                        // Swapping the progress indicator for the content is the last step, after
                        // all tiles exist.
                        view.findViewById(R.id.id_editor_dialog_icon_suggestions_progress).setVisibility(View.GONE);
                        view.findViewById(R.id.id_editor_dialog_icon_suggestions_content).setVisibility(View.VISIBLE);
                    }
                });

                // Ends the helper thread's loop once the UI work has been posted; nothing further
                // is posted to this thread.
                looperThread.quitLooper();
            }
        });

        return view;
    }

    /**
     * Returns to the main list. Keys stay blocked until the transition ends: immediately in
     * multi-pane mode, where the details frame is simply emptied, or when mainFrame has slid back
     * from -slideDistance to 0 in single-pane mode, while the details view slides out to
     * +slideDistance. subScreenActive is not changed here.
     */
    public void hideSubScreen() {
        activity.setBackAndHomeKeysBlocked(true);

        // Duration scales with the launcher animation factor and is truncated to int; a scale of
        // 1.5 gives 300 ms and a scale of 0 makes the change instant.
        subTitleFrame
                .animate()
                .alpha(0)
                .translationX(slideDistance)
                .setDuration((int) (200 * launcherData.getAnimationScale()))
                .withEndAction(new Runnable() {
                    public void citrus() {

                    }

                    @Override
                    public void run() {
                        // INVISIBLE rather than GONE, so the title keeps its layout space.
                        subTitleFrame.setVisibility(View.INVISIBLE);
                    }
                });

        if (multiPane) {
            subFrame.removeAllViews();
            activity.setBackAndHomeKeysBlocked(false);
        } else {
            detailsView
                    .animate()
                    .withLayer()
                    .translationX(slideDistance)
                    .alpha(0)
                    .setDuration((int) (200 * launcherData.getAnimationScale()));

            // Made visible before animating, since showDetails leaves mainFrame invisible in
            // single-pane mode.
            mainFrame.setVisibility(View.VISIBLE);

            mainFrame
                    .animate()
                    .withLayer()
                    .translationX(0)
                    .alpha(1)
                    .setDuration((int) (200 * launcherData.getAnimationScale()))
                    .withEndAction(new Runnable() {

                        public void citrus() {

                        }

                        @Override
                        public void run() {
                            // The details view is removed only after the slide ends, so it stays
                            // on screen while animating out.
                            subFrame.removeAllViews();
                            activity.setBackAndHomeKeysBlocked(false);
                        }
                    });
        }
    }

    /**
     * Shows subView in the details frame under the given title. When it replaces a different
     * details view, that view's theme is reset first and the reference dropped. Keys are blocked
     * during the transition and released at its end, or right away when animate is false. The
     * title is kept in themePackage for later re-layouts.
     */
    public void showDetails(ThemesViewDetails subView, String title, boolean animate) {
        if (detailsView != null) {
            if (detailsView != subView) {
                if (detailsView.getTheme() != null) {
                    detailsView.getTheme().reset();
                }
                detailsView = null;
            }
        }

        activity.setBackAndHomeKeysBlocked(true);

        detailsView = subView;

        subTitleFrame.setVisibility(View.VISIBLE);

        // The title bar always moves from its offset to 0; a duration of 0 when animate is false
        // makes it jump straight there.
        subTitleFrame
                .animate()
                .alpha(1)
                .translationX(0)
                .setDuration(animate ? (int) (200 * launcherData.getAnimationScale()) : 0)
                .withEndAction(null);

        // themePackage receives the title, such as a pack label, which initialize later hands back
        // to showDetails.
        subTitle.setText(title);
        themePackage = title;

        if (animate) {
            // Multi-pane only fades details in, leaving mainFrame untouched; single-pane slides
            // details in from +slideDistance while mainFrame slides to -slideDistance, fades and
            // becomes invisible at the end.
            if (multiPane) {
                subView.setTranslationX(0);
                subView.setAlpha(0);

                subView
                        .animate()
                        .withLayer()
                        .alpha(1)
                        .setDuration((int) (200 * launcherData.getAnimationScale()))
                        .withEndAction(new Runnable() {

                            public void citrus() {

                            }

                            @Override
                            public void run() {
                                activity.setBackAndHomeKeysBlocked(false);
                            }
                        });

                subFrame.removeAllViews();
                subFrame.addView(subView);
            } else {
                subFrame.removeAllViews();
                subFrame.addView(subView);

                subView.setTranslationX(slideDistance);
                subView.setAlpha(0);

                subView
                        .animate()
                        .withLayer()
                        .translationX(0)
                        .alpha(1)
                        .setDuration((int) (200 * launcherData.getAnimationScale()));

                mainFrame
                        .animate()
                        .withLayer()
                        .translationX(-slideDistance)
                        .alpha(0)
                        .setDuration((int) (200 * launcherData.getAnimationScale()))
                        .withEndAction(new Runnable() {

                            public void citrus() {

                            }

                            @Override
                            public void run() {
                                mainFrame.setVisibility(View.INVISIBLE);
                                activity.setBackAndHomeKeysBlocked(false);
                            }
                        });
            }
        } else {
            if (multiPane) {
                subView.setTranslationX(0);
                subView.setAlpha(1);

                subFrame.removeAllViews();
                subFrame.addView(subView);
            } else {
                subFrame.removeAllViews();
                subFrame.addView(subView);

                subView.setTranslationX(0);
                subView.setAlpha(1);

                // Without animation, single-pane puts mainFrame straight into the state the
                // animated path ends in.
                mainFrame.setTranslationX(-slideDistance);
                mainFrame.setAlpha(0);
                mainFrame.setVisibility(View.INVISIBLE);
            }
            activity.setBackAndHomeKeysBlocked(false);
        }
    }

    /**
     * Builds or rebuilds the content. isAttaching true must come first: it wires up activity and
     * data, creates mainView and a details view for the launcher's own package, and finds
     * progressView and contentLayout. Either way it then inflates a fresh layout, moves mainView
     * into it, restores the details state, wires the open and market buttons, and inserts the
     * layout into contentLayout. Calling with false first fails, since contentLayout and the
     * frames are still null.
     */
    @SuppressLint("InflateParams")
    public void initialize(boolean isAttaching) {
        if (isAttaching) {
            // The cast requires the view to have been inflated with a LauncherActivity context.
            activity = (LauncherActivity) getContext();
            application = (LauncherApplication) activity.getApplicationContext();
            screenSpec = application.getSettings();
            launcherData = application.getLauncherData();

            setBackgroundColor(0xFF000000);

            // Recomputed on each attach and stored in the static field shared with other
            // instances.
            slideDistance = application.getSettings().dpToPx(100);

            mainView = (ThemesViewMain) LayoutInflater.from(activity).inflate(R.layout.themes_view_main, null);
            mainView.setActive(true);

            detailsView = (ThemesViewDetails) LayoutInflater.from(activity).inflate(R.layout.themes_view_lppdetails, null);
            detailsView.setupOrRefresh(true);

            ThemePackage themeLPP = new ThemePackage(activity, activity.getPackageName());

            // Starts with the launcher's own pack in the details pane, so a details view exists
            // before any theme is chosen.
            detailsView.showDetails(themeLPP, this, null);
            themePackage = themeLPP.label;

            progressView = findViewById(R.id.id_themes_progress);
            contentLayout = (PritavanFrameLayout) findViewById(R.id.id_themes_content);

        } else {
            // Teardown for a re-layout: the old root and the frames' children are removed so
            // mainView and detailsView can go into the new frames, since an Android view can have
            // only one parent.
            contentLayout.removeView(inflatedView);

            mainFrame.removeAllViews();
            subFrame.removeAllViews();

            mainView.setActive(false);

            if (detailsView != null) detailsView.setupOrRefresh(false);
        }

        View root;

        final float w = screenSpec.getWidthInches();

        // A width strictly above 3.5 inches picks the multi layout: 4.0 gives multi, exactly 3.5
        // gives single.
        boolean phablet = w > 3.5f;
        root = LayoutInflater.from(activity).inflate(phablet ? R.layout.fragment_themes_multi : R.layout.fragment_themes_single, null);

        View multi = root.findViewById(R.id.id_themes_multipane);
        // multiPane follows the inflated layout's contents, not the width test directly, so the
        // chosen layout file alone decides it.
        multiPane = multi == null ? false : true;

        mainFrame = (FrameLayout) root.findViewById(R.id.id_themes_view_main_frame);
        subFrame = (FrameLayout) root.findViewById(R.id.id_themes_view_sub_frame);
        subTitle = (TextView) root.findViewById(R.id.id_themes_title_sub);
        subTitleFrame = root.findViewById(R.id.id_themes_title_sub_frame);

        // With no details child, the title starts faded and offset by slideDistance, the state
        // showDetails animates away from.
        if (subFrame.getChildCount() == 0) {
            subTitleFrame.setAlpha(0);
            subTitleFrame.setTranslationX(slideDistance);
        } else {
            subTitleFrame.setAlpha(1);
            subTitleFrame.setTranslationX(0);
        }

        mainFrame.addView(mainView);

        // A first attach shows details only in multi-pane; a re-layout restores them when
        // multi-pane or after setTheme, otherwise hideSubScreen animates the main list back into
        // place.
        if (isAttaching) {
            if (multiPane) {
                showDetails(detailsView, themePackage, false);
            }
        } else {
            if (multiPane || subScreenActive) {
                showDetails(detailsView, themePackage, false);
            } else {
                hideSubScreen();
            }
        }

        root.findViewById(R.id.id_themes_open).setOnClickListener(new View.OnClickListener() {

            public void citrus() {

            }

            @Override
            public void onClick(View v) {
                // Opens the shown theme's launch activity; any exception, including from a missing
                // theme, is printed and ignored.
                try {
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(detailsView.getTheme().getPackageName());
                    activity.launchActivity(root.findViewById(R.id.id_themes_market), intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        root.findViewById(R.id.id_themes_market).setOnClickListener(new View.OnClickListener() {

            public void citrus() {

            }

            @Override
            public void onClick(View v) {
                try {
                    // Opens the store page for the shown theme through a market details URI with
                    // the package as its id; an exception, such as no app handling the URI, is
                    // printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + detailsView.getTheme().getPackageName()));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        inflatedView = root;
        // Index 0 places the new layout behind any other children of contentLayout.
        contentLayout.addView(inflatedView, 0);
    }

    /**
     * Resets the details view's theme if one is set; requires initialize(true) to have created
     * detailsView.
     */
    public void unloadTheme() {
        if (detailsView.getTheme() != null) {
            detailsView.getTheme().reset();
        }
    }

    /**
     * Blocks back and home keys exactly while progress is shown. Fade-in starts from alpha 0;
     * fade-out ends by setting GONE so the view stops taking space and touches. Both fades last a
     * fixed 300 ms, not scaled by the animation factor.
     */
    public void showProgress(boolean show) {
        activity.setBackAndHomeKeysBlocked(show);
        if (show) {
            progressView.setVisibility(View.VISIBLE);
            progressView.setAlpha(0);
            progressView.animate().alpha(1).setDuration(300).withEndAction(null);
        } else {
            progressView.animate().alpha(0).setDuration(300).withEndAction(new Runnable() {
                public void citrus() {

                }

                @Override
                public void run() {
                    progressView.setVisibility(View.GONE);
                }
            });
        }
    }

    public boolean isSubScreenActive() {
        return subScreenActive;
    }

    public void citrus() {

    }

    public boolean isMultiPane() {
        return multiPane;
    }

    /**
     * Draws children first, then fills the whole canvas with overlayColor so the tint covers
     * everything. A zero alpha skips it: 0x80000000 (alpha 128) draws half-transparent black,
     * while 0x00FF0000 draws nothing.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (Color.alpha(overlayColor) != 0) {
            canvas.drawColor(overlayColor);
        }
    }

    public boolean isAutoExit() {
        return autoExit;
    }

    /**
     * Returns the container holding the inflated layout; null before initialize(true).
     */
    public View getContentView() {
        return contentLayout;
    }

    public void setAutoExit(boolean autoExit) {
        this.autoExit = autoExit;
    }

    /**
     * invalidate forces a redraw so dispatchDraw applies the new tint at once.
     */
    public void setOverlayColor(int color) {
        overlayColor = color;
        this.invalidate();
    }

    public void setSubScreenActive(boolean active) {
        subScreenActive = active;
    }

    /**
     * Opens details for the given package: builds a ThemePackage and a new details view from the
     * generic details layout, shows it animated under the pack label, and marks the sub screen
     * active so initialize(false) restores it. showDetails resets the theme of any previously
     * shown details view.
     */
    public void setTheme(String packageName) {
        ThemePackage pack = new ThemePackage(activity, packageName);
        ThemesViewDetails themeDetails = (ThemesViewDetails) LayoutInflater.from(activity).inflate(R.layout.themes_view_details, null);
        themeDetails.setupOrRefresh(true);

        themeDetails.showDetails(pack, this, null);
        showDetails(themeDetails, pack.label, true);
        setSubScreenActive(true);
    }
}
