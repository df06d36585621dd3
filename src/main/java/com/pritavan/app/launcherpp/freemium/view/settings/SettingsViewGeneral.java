/*
 * Provides the launcher's general settings panel, where each entry row opens a toggle or a
 * sub-dialog for appearance, layout, lock and animation options. Most sub-dialogs are anonymous
 * SettingsDialogCallbacks passed to showSettings. They take a snapshot of the affected fields of
 * the shared themeConfig when they open, write control changes into that config so previews and
 * the live launcher update at once, and restore the snapshot on close unless onApply has cleared
 * the interactive flag and saved through Persistence. Several dialogs place a temporary preview
 * screen in the overlay, hide the desktop and docks while open, and restore them when closing
 * starts. Options gated by the application's isAvailable() check carry a badge background;
 * touching them without access reverts the change and shows the get-pro dialog.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import com.pritavan.android.util.dialog.ColorPickerDialog;
import com.pritavan.android.util.dialog.ColorView;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.FolderItem;
import com.pritavan.app.launcherpp.freemium.data.desktop.DataDesktop;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.ResourceItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.panel.Panel;
import com.pritavan.app.launcherpp.freemium.view.gridmarker.CrossGridMarker;
import com.pritavan.app.launcherpp.freemium.view.gridmarker.DiamondGridMarker;
import com.pritavan.app.launcherpp.freemium.view.gridmarker.GridMarker;
import com.pritavan.app.launcherpp.freemium.view.gridmarker.LineGridMarker;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.LabeledIconView;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;
import com.pritavan.app.launcherpp.freemium.view.settings.view.SettingsSeekBar;
import com.pritavan.app.launcherpp.freemium.view.theme.FragmentThemes;

import java.util.ArrayList;
import java.util.List;

/**
 * General settings page. Fields used throughout, such as activity, themeConfig, deviceMetrics,
 * dragLayer, home, desktop and overlay, are inherited from BaseSettingsDialog. The entry click
 * listeners are only installed by setActive(true), so no dialog below can open before that call
 * has filled in the activity and config references.
 */
public class SettingsViewGeneral extends BaseSettingsDialog {

    /**
     * The three constructors only forward to the matching BaseSettingsDialog constructor, covering
     * creation from code and inflation from a layout with or without a default style attribute.
     */
    public SettingsViewGeneral(Context context) {
        super(context);
    }

    public SettingsViewGeneral(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsViewGeneral(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * When activated, caches the activity, its drag layer, the device settings and the launcher
     * data, installs this view as the click listener of every entry row, and shows the current
     * accent color, dark theme and blur state. The dimming and badge updates after the if block
     * run on every call, active or not, so they reflect the current permission and access state
     * whenever the panel's state changes.
     */
    @Override
    public void setActive(boolean active) {
        super.setActive(active);

        if(active) {
            // The cast requires the panel's context to be the launcher activity; any other context
            // type makes it throw ClassCastException.
            activity = (LauncherActivity)getContext();
            dragLayer = activity.getDragLayer();
            deviceMetrics = application.getSettings();
            themeConfig = application.getLauncherData();

            // Each entry row routes its click to onClick below, which dispatches on the view id;
            // adding a row means adding both a listener here and a case there.
            findViewById(R.id.id_settings_general_accent).setOnClickListener(this);
            findViewById(R.id.id_settings_general_darktheme).setOnClickListener(this);
            findViewById(R.id.id_settings_general_iconframe).setOnClickListener(this);
            findViewById(R.id.id_settings_general_blur).setOnClickListener(this);
            findViewById(R.id.id_settings_general_systembars).setOnClickListener(this);
            findViewById(R.id.id_settings_general_gridmarker).setOnClickListener(this);
            findViewById(R.id.id_settings_general_menutype).setOnClickListener(this);
            findViewById(R.id.id_settings_general_unread).setOnClickListener(this);
            findViewById(R.id.id_settings_general_rotation).setOnClickListener(this);
            findViewById(R.id.id_settings_general_lockedit).setOnClickListener(this);
            findViewById(R.id.id_settings_general_tweaks).setOnClickListener(this);
            findViewById(R.id.id_settings_general_launchanimation).setOnClickListener(this);
            findViewById(R.id.id_settings_general_iconanimation).setOnClickListener(this);

            ((ColorView)findViewById(R.id.id_settings_dialog_general_accent_colorview)).setColor(themeConfig.getAccentColor());
            ((Switch)findViewById(R.id.id_settings_general_darktheme_switch)).setChecked(themeConfig.isDarkTheme());
            ((Switch)findViewById(R.id.id_settings_general_blur_switch)).setChecked(themeConfig.isBlurEnabled());
        }

        // The unread entry is drawn at half opacity while the notification listener permission is
        // missing; clicking it then shows the permission warning from showUnreadDialog instead of
        // the badge editor.
        findViewById(R.id.id_settings_general_unread).setAlpha(
                (activity.isNotificationListenerEnabled()) ? 1 : 0.5F);
        // Color.TRANSPARENT is 0, and setBackgroundResource(0) removes the background, so with
        // access the badge is simply cleared; without it the pro_only_top drawable marks the
        // entry. The accent, lock and tweaks frames below use the same rule, as do the onPause
        // callbacks inside the dialogs.
        findViewById(R.id.id_settings_general_unread).setBackgroundResource(
                ((LauncherApplication)activity.getApplication()).isAvailable() ? Color.TRANSPARENT : R.drawable.pro_only_top);
        findViewById(R.id.id_settings_general_accent_frame).setBackgroundResource(
                ((LauncherApplication)activity.getApplication()).isAvailable() ? Color.TRANSPARENT : R.drawable.pro_only_top);
        findViewById(R.id.id_settings_general_lockedit_frame).setBackgroundResource(
                ((LauncherApplication)activity.getApplication()).isAvailable() ? Color.TRANSPARENT : R.drawable.pro_only_top);
        findViewById(R.id.id_settings_general_tweaks_frame).setBackgroundResource(
                ((LauncherApplication)activity.getApplication()).isAvailable() ? Color.TRANSPARENT : R.drawable.pro_only_top);
    }

    /**
     * Dispatches entry clicks by view id to the matching toggle or dialog. Ids not listed here
     * fall through the switch and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.id_settings_general_accent: showAccentColorDialog(); break;
            case R.id.id_settings_general_darktheme: toggleDarkTheme(); break;
            case R.id.id_settings_general_iconframe: showIconFrameDialog(); break;
            case R.id.id_settings_general_blur: toggleBlur(); break;
            case R.id.id_settings_general_systembars:showSystemBarsDialog(); break;
            case R.id.id_settings_general_gridmarker: showGridMarkerDialog(); break;
            case R.id.id_settings_general_menutype: showMenuTypeDialog(); break;
            case R.id.id_settings_general_unread: showUnreadDialog(); break;
            case R.id.id_settings_general_rotation: showRotationDialog(); break;
            case R.id.id_settings_general_lockedit: showLockEditDialog(); break;
            case R.id.id_settings_general_tweaks: showTweaksDialog(); break;
            case R.id.id_settings_general_launchanimation: showLaunchAnimationDialog(); break;
            case R.id.id_settings_general_iconanimation: showIconAnimationDialog(); break;
        }
    }
    /**
     * Opens a color picker seeded with the current accent color. The chosen color is read only
     * when OK is pressed, and it is stored only with access; without access the picker closes
     * after the get-pro dialog and nothing changes.
     */
    private void showAccentColorDialog() {
        // The picker uses the accent context for the current light or dark mode, so it is themed
        // like the rest of the settings rather than with the plain activity theme.
        final ColorPickerDialog dialog = new ColorPickerDialog(
                activity.getAccentContext(themeConfig.isDarkTheme()),
                themeConfig.getAccentColor(),
                DefaultStyles.PALE_YELLOW_STYLE, false, false);
        // The dialog is at most 300 dp wide but never wider than this panel. At a density of 3 the
        // cap is 900 px, so a panel 720 px wide gives a 720 px dialog and a 1080 px panel gives
        // 900 px; height wraps the picker content.
        float dialogWidth = Math.min(deviceMetrics.dpToPx(300), SettingsViewGeneral.this.getWidth());
        dialog.getWindow().setLayout((int)dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        showDialog(dialog);

        ((View)dialog.findViewById(R.id.id_settings_dialog_color_button_ok)).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Access is checked when confirming, not when opening, so the picker can always be
                // browsed but only an accepted color is stored.
                if(((LauncherApplication)activity.getApplication()).isAvailable()) {
                    ((ColorView)findViewById(R.id.id_settings_dialog_general_accent_colorview)).setColor(dialog.getColor());
                    themeConfig.setAccentColor(dialog.getColor());
                    // The config is saved before finish() is called, so the new accent is already
                    // stored when the activity is started again.
                    Persistence.saveLauncher(application, themeConfig);
                    // restart the launcher on the general settings so the new accent is applied
                    Intent intent = activity.getPackageManager()
                            .getLaunchIntentForPackage(activity.getPackageName());
                    intent.setAction("com.pritavan.app.launcherpp.freemium.LAUNCH_GENERAL_SETTINGS");
                    // finish() only schedules the teardown, so startActivity on the same activity
                    // right after it still works and launches the new instance from the package's
                    // launch intent.
                    activity.finish();
                    activity.startActivity(intent);
                }
                else ((LauncherApplication)activity.getApplication()).showGetProDialog(true);
                // The picker is dismissed in both branches, including after the get-pro dialog has
                // been shown.
                dialog.dismiss();
            }
        });
    }

    /**
     * Flips the dark theme based on the switch's current state rather than the config, keeping
     * switch and config in step. Unlike the accent, no access check applies. After saving, the
     * launcher restarts with the same custom action used by the accent dialog, so the page is
     * reopened after the restart.
     */
    private void toggleDarkTheme() {
        Switch s = (Switch)findViewById(R.id.id_settings_general_darktheme_switch);
        s.setChecked(!s.isChecked());
        themeConfig.setDarkTheme(s.isChecked());
        Persistence.saveLauncher(application, themeConfig);
        // restart the launcher on the general settings so the new theme is applied
        Intent intent = activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName());
        intent.setAction("com.pritavan.app.launcherpp.freemium.LAUNCH_GENERAL_SETTINGS");
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * Opens the icon frame editor. Background, mask and overlay each have an enable flag and an
     * image, and all four layers (including the base icon) have translation, scale and three
     * rotation values, edited live in themeConfig and shown by a custom ImageView. Target check
     * boxes choose which layers the seven shared sliders write into; the snapshot taken when
     * opening is written back on close unless onApply ran first.
     */
    private void showIconFrameDialog() {
        showSettings(R.layout.settings_dialog_general_iconframe, new SettingsDialogCallbacks() {

            // Snapshot of the background layer, taken in onSettingsOpening and written back by
            // onClosed. The loader reference is kept, so if an image picked during editing
            // replaced the config's loader, closing without applying puts the old loader back.
            private IconLoader backgroundLoader;
            private boolean backgroundEnabled;
            private boolean backgroundMasked;
            private float backgroundTranslateX;
            private float backgroundTranslateY;
            private float backgroundScaleX;
            private float backgroundScaleY;
            private float backgroundRotateX;
            private float backgroundRotateY;
            private float backgroundRotateZ;

            // Despite the prefix, these hold the snapshot of the base icon layer's transform, read
            // from the getFrameIcon* getters and restored through the setFrameIcon* setters.
            private float maskedTranslateX;
            private float maskedTranslateY;
            private float maskedScaleX;
            private float maskedScaleY;
            private float maskedRotateX;
            private float maskedRotateY;
            private float maskedRotateZ;

            // Snapshot of the mask layer, playing the same role as the background fields; the mask
            // has no masked flag of its own.
            private IconLoader maskLoader;
            private boolean maskEnabled;
            private float maskTranslateX;
            private float maskTranslateY;
            private float maskScaleX;
            private float maskScaleY;
            private float maskRotateX;
            private float maskRotateY;
            private float maskRotateZ;

            // Snapshot of the overlay layer, including whether it is drawn before the mask cut-out
            // or on top afterwards.
            private IconLoader overlayLoader;
            private boolean overlayEnabled;
            private boolean overlayMasked;
            private float overlayTranslateX;
            private float overlayTranslateY;
            private float overlayScaleX;
            private float overlayScaleY;
            private float overlayRotateX;
            private float overlayRotateY;
            private float overlayRotateZ;

            // Per-layer controls: the enable boxes, the masked boxes that choose whether a layer
            // is drawn before or after the mask cut-out, and the buttons that open the image
            // picker for a layer.
            private CheckBox bgCheck;
            private CheckBox bgMaskedCheck;
            private Button bgChooseButton;
            private CheckBox maskCheck;
            private Button maskChooseButton;
            private CheckBox overlayCheck;
            private CheckBox overlayMaskedCheck;
            private Button overlayChooseButton;

            // Slider targets. Several may be checked at once, and each slider change is then
            // written into every checked layer with the same value.
            private CheckBox bgTargetCheck;
            private CheckBox iconTargetCheck;
            private CheckBox maskTargetCheck;
            private CheckBox overlayTargetCheck;

            // Sliders shared by all layers. Translation runs 0..50 with 25 as zero, scale runs
            // 0..40 meaning 0 to 2.0 in steps of 0.05, and each rotation runs 0..72 meaning 0 to
            // 360 degrees in steps of 5.
            private SettingsSeekBar translateXBar;
            private SettingsSeekBar translateYBar;
            private SettingsSeekBar scaleXBar;
            private SettingsSeekBar scaleYBar;
            private SettingsSeekBar rotateXBar;
            private SettingsSeekBar rotateYBar;
            private SettingsSeekBar rotateZBar;

            // Preview of the frame composition, laid out at the icon size with a tiled checker as
            // its own image. It reads themeConfig on every draw, so each control listener only
            // needs to call invalidate() after changing a value.
            private ImageView previewImage = new ImageView(activity) {
                // Transfer modes for the compositing steps in onDraw: SRC replaces pixels, DST_OUT
                // erases the destination where the source is opaque, SRC_OVER paints on top and
                // DST_OVER paints behind the pixels already there.
                private PorterDuffXfermode srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
                private PorterDuffXfermode dstOutXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
                private PorterDuffXfermode srcOverXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
                private PorterDuffXfermode dstOverXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
                // A fixed bitmap from resources serves as the base icon, so the frame is judged on
                // the same sample regardless of installed apps.
                private Bitmap thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.thumbnail);
                // Scratch bitmaps of the icon size: the layer bitmap collects the composed icon
                // and the mask bitmap holds the cut-out shape. ARGB_8888 keeps the alpha channel
                // that the PorterDuff steps depend on. They are allocated once when the callbacks
                // object is created, so their size is the icon size at that moment.
                private Bitmap layerBitmap = Bitmap.createBitmap(
                        deviceMetrics.getIconSize(),
                        deviceMetrics.getIconSize(), Bitmap.Config.ARGB_8888);
                private Bitmap maskLayerBitmap = Bitmap.createBitmap(
                        deviceMetrics.getIconSize(),
                        deviceMetrics.getIconSize(), Bitmap.Config.ARGB_8888);
                // Canvases bound to the scratch bitmaps. Their matrix is replaced before every
                // layer is drawn, so no transform carries over from one layer to the next.
                private Canvas layerCanvas = new Canvas(layerBitmap);
                private Canvas maskCanvas = new Canvas(maskLayerBitmap);
                // Scratch objects reused by every draw step to avoid allocating inside onDraw;
                // their values have no meaning between steps.
                private Rect rect = new Rect();
                private Matrix matrix = new Matrix();
                private Paint paint = new Paint();
                {
                    // Filtering smooths layers that the config matrices scale or rotate.
                    paint.setFilterBitmap(true);
                    // The checker is the ImageView's own content, drawn by super.onDraw beneath
                    // the composed layers, so transparent parts of the frame show as a checker
                    // pattern.
                    setImageResource(R.drawable.tiled_checker);
                }

                // Draws the background image with the given mode when the layer is enabled and has
                // an image. The config matrix acts around the origin and is then moved by half the
                // size, while the destination rect is centered on the origin, so scaling and
                // rotation pivot on the icon's center. For size 96 the rect is (-48,-48,48,48) and
                // the final translation maps it onto 0..96.
                private void drawBackground(int size, PorterDuffXfermode mode) {
                    if(themeConfig.isFrameBackgroundEnabled() && themeConfig.getFrameBackground() != null) {
                        paint.setXfermode(mode);
                        matrix.set(themeConfig.getFrameBackgroundMatrix());
                        matrix.postTranslate(size / 2, size / 2);
                        layerCanvas.setMatrix(matrix);
                        rect.set(-size / 2, -size / 2, size / 2, size / 2);
                        layerCanvas.drawBitmap(themeConfig.getFrameBackground().getIcon(), null, rect, paint);
                    }
                }
                // Same as drawBackground, using the overlay's enable flag, image and matrix.
                private void drawOverlay(int size, PorterDuffXfermode mode) {
                    if(themeConfig.isFrameOverlayEnabled() && themeConfig.getFrameOverlay() != null) {
                        paint.setXfermode(mode);
                        matrix.set(themeConfig.getFrameOverlayMatrix());
                        matrix.postTranslate(size / 2, size / 2);
                        layerCanvas.setMatrix(matrix);
                        rect.set(-size / 2, -size / 2, size / 2, size / 2);
                        layerCanvas.drawBitmap(themeConfig.getFrameOverlay().getIcon(), null, rect, paint);
                    }
                }
                // Draws the sample base icon with the frame icon matrix, centered the same way. It
                // is always drawn, as the base icon has no enable flag. When the thumbnail already
                // has the target width the draw passes a null paint, which uses the default
                // SRC_OVER mode, the same mode its only caller passes, and skips bitmap filtering.
                private void drawBase(int size, PorterDuffXfermode mode) {
                    paint.setXfermode(mode);
                    matrix.set(themeConfig.getFrameIconMatrix());
                    matrix.postTranslate(size / 2, size / 2);
                    layerCanvas.setMatrix(matrix);
                    rect.set(-size / 2, -size / 2, size / 2, size / 2);
                    layerCanvas.drawBitmap(thumbnail, null, rect,
                            (thumbnail.getWidth() == size) ? null : paint);
                }

                // Composes the icon in the layer bitmap and copies it to the view. Layers marked
                // masked are drawn together with the base before the mask is applied, so the
                // cut-out trims them; afterwards an unmasked background is slid behind and an
                // unmasked overlay painted on top, so neither is cut.
                @Override
                public void onDraw(Canvas c) {
                    super.onDraw(c);

                    // The view is laid out at the icon size in onSettingsOpening, so this width
                    // matches the scratch bitmaps and the half-size offsets center each layer in
                    // them.
                    int size = c.getWidth();

                    // CLEAR wipes the previous frame to fully transparent; without it layers from
                    // earlier draws would pile up in the reused bitmap.
                    layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    // masked layers are drawn before the mask is cut out, unmasked ones after it
                    if(themeConfig.isFrameBackgroundMasked()) drawBackground(size, srcOverXfermode);

                    drawBase(size, srcOverXfermode);

                    if(themeConfig.isFrameOverlayMasked()) drawOverlay(size, srcOverXfermode);

                    if(themeConfig.isFrameMaskEnabled() && themeConfig.getFrameMask() != null) {
                        // The mask bitmap starts fully opaque black, drawn with SRC so leftover
                        // content from the previous frame is replaced rather than blended.
                        maskCanvas.drawColor(0xff000000, PorterDuff.Mode.SRC);
                        // The mask image is copied with SRC, so inside its transformed rect its
                        // own alpha replaces the black while outside the rect the black stays. The
                        // DST_OUT step then keeps layer pixels only where the mask bitmap is
                        // transparent: everything outside the mask image and every opaque part of
                        // it is removed, and only its transparent parts remain visible.
                        paint.setXfermode(srcXfermode);
                        matrix.set(themeConfig.getFrameMaskMatrix());
                        matrix.postTranslate(size / 2, size / 2);
                        maskCanvas.setMatrix(matrix);
                        rect.set(-size / 2, -size / 2, size / 2, size / 2);
                        maskCanvas.drawBitmap(themeConfig.getFrameMask().getIcon(), null, rect, paint);
                        paint.setXfermode(dstOutXfermode);
                        // The mask bitmap already holds the transformed shape, so the layer canvas
                        // matrix is reset to draw it one to one at the origin.
                        layerCanvas.setMatrix(null);
                        layerCanvas.drawBitmap(maskLayerBitmap, 0, 0, paint);
                    }

                    // DST_OVER paints the unmasked background behind whatever the mask left, so it
                    // fills the cut-out areas without covering the icon pixels that remain.
                    if(!themeConfig.isFrameBackgroundMasked()) drawBackground(size, dstOverXfermode);

                    if(!themeConfig.isFrameOverlayMasked()) drawOverlay(size, srcOverXfermode);

                    // A null paint copies the finished composition with default blending over the
                    // checker drawn by super.onDraw.
                    c.drawBitmap(layerBitmap, 0, 0, null);
                }
            };

            // Takes the snapshot of all four layers before any control is wired, then builds the
            // preview, controls and listeners. Each control gets its current value before its
            // listener is attached, so the initial setChecked and setProgress calls neither write
            // back into the config nor touch fields that are only looked up further down.
            @Override
            public void onSettingsOpening(View container) {
                backgroundLoader = themeConfig.getFrameBackground();
                backgroundEnabled = themeConfig.isFrameBackgroundEnabled();
                backgroundMasked = themeConfig.isFrameBackgroundMasked();
                backgroundTranslateX = themeConfig.getFrameBackgroundTranslationX();
                backgroundTranslateY = themeConfig.getFrameBackgroundTranslationY();
                backgroundScaleX = themeConfig.getFrameBackgroundScaleX();
                backgroundScaleY = themeConfig.getFrameBackgroundScaleY();
                backgroundRotateX = themeConfig.getFrameBackgroundRotationX();
                backgroundRotateY = themeConfig.getFrameBackgroundRotationY();
                backgroundRotateZ = themeConfig.getFrameBackgroundRotationZ();

                maskedTranslateX = themeConfig.getFrameIconTranslationX();
                maskedTranslateY = themeConfig.getFrameIconTranslationY();
                maskedScaleX = themeConfig.getFrameIconScaleX();
                maskedScaleY = themeConfig.getFrameIconScaleY();
                maskedRotateX = themeConfig.getFrameIconRotationX();
                maskedRotateY = themeConfig.getFrameIconRotationY();
                maskedRotateZ = themeConfig.getFrameIconRotationZ();

                maskLoader = themeConfig.getFrameMask();
                maskEnabled = themeConfig.isFrameMaskEnabled();
                maskTranslateX = themeConfig.getFrameMaskTranslationX();
                maskTranslateY = themeConfig.getFrameMaskTranslationY();
                maskScaleX = themeConfig.getFrameMaskScaleX();
                maskScaleY = themeConfig.getFrameMaskScaleY();
                maskRotateX = themeConfig.getFrameMaskRotationX();
                maskRotateY = themeConfig.getFrameMaskRotationY();
                maskRotateZ = themeConfig.getFrameMaskRotationZ();

                overlayLoader = themeConfig.getFrameOverlay();
                overlayEnabled = themeConfig.isFrameOverlayEnabled();
                overlayMasked = themeConfig.isFrameOverlayMasked();
                overlayTranslateX = themeConfig.getFrameOverlayTranslationX();
                overlayTranslateY = themeConfig.getFrameOverlayTranslationY();
                overlayScaleX = themeConfig.getFrameOverlayScaleX();
                overlayScaleY = themeConfig.getFrameOverlayScaleY();
                overlayRotateX = themeConfig.getFrameOverlayRotationX();
                overlayRotateY = themeConfig.getFrameOverlayRotationY();
                overlayRotateZ = themeConfig.getFrameOverlayRotationZ();

                // onPause sets the access badges; calling it here gives them their state when the
                // dialog first opens.
                onPause(container);

                final FrameLayout previewCustom =
                        (FrameLayout)container.findViewById(R.id.id_settings_dialog_preview_custom);
                // The preview is added centered at the icon size, and its container is resized to
                // the same square. The container's layout params must be LinearLayout params, or
                // the cast throws.
                previewCustom.addView(previewImage,
                        new FrameLayout.LayoutParams(deviceMetrics.getIconSize(), deviceMetrics.getIconSize(), Gravity.CENTER));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)previewCustom.getLayoutParams();
                params.width = params.height = deviceMetrics.getIconSize();
                previewCustom.requestLayout();

                bgCheck = (CheckBox)container.findViewById(R.id.id_settings_dialog_general_iconframe_background_check);
                bgMaskedCheck = (CheckBox)container.findViewById(R.id.id_settings_dialog_general_iconframe_background_masked_check);
                maskCheck = (CheckBox)container.findViewById(R.id.id_settings_dialog_general_iconframe_mask_check);
                overlayCheck = (CheckBox)container.findViewById(R.id.id_settings_dialog_general_iconframe_overlay_check);
                overlayMaskedCheck = (CheckBox)container.findViewById(R.id.id_settings_dialog_general_iconframe_overlay_masked_check);
                bgChooseButton = (Button)container.findViewById(R.id.id_settings_dialog_general_iconframe_background_choose);
                maskChooseButton = (Button)container.findViewById(R.id.id_settings_dialog_general_iconframe_mask_choose);
                overlayChooseButton = (Button)container.findViewById(R.id.id_settings_dialog_general_iconframe_overlay_choose);

                // Set before the listener is attached: the listener uses bgTargetCheck, which is
                // assigned further down and is still null the first time this runs.
                bgCheck.setChecked(themeConfig.isFrameBackgroundEnabled());
                bgCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Toggling a layer always unchecks its slider target, whether turning it
                        // on or off, and enables the target box, image button and masked box only
                        // while the layer is on. The setChecked(false) runs the shared target
                        // listener when the box was checked, which re-evaluates whether the
                        // sliders stay enabled.
                        themeConfig.setFrameBackgroundEnabled(isChecked);
                        bgTargetCheck.setEnabled(themeConfig.isFrameBackgroundEnabled());
                        bgTargetCheck.setChecked(false);
                        bgChooseButton.setEnabled(themeConfig.isFrameBackgroundEnabled());
                        bgMaskedCheck.setEnabled(themeConfig.isFrameBackgroundEnabled());
                        previewImage.invalidate();
                    }
                });
                // The masked box is greyed out while the background is off; its value is kept and
                // takes effect again once the layer is turned back on.
                bgMaskedCheck.setChecked(themeConfig.isFrameBackgroundMasked());
                bgMaskedCheck.setEnabled(themeConfig.isFrameBackgroundEnabled());
                bgMaskedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only changes the draw order in onDraw: true draws the background before
                        // the mask cut-out, false draws it behind the result after the cut-out.
                        themeConfig.setFrameBackgroundMasked(isChecked);
                        previewImage.invalidate();
                    }
                });
                maskCheck.setChecked(themeConfig.isFrameMaskEnabled());
                maskCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Same pattern as the background box; the mask has no masked option, so
                        // only its target box and image button follow the flag.
                        themeConfig.setFrameMaskEnabled(isChecked);
                        maskTargetCheck.setEnabled(themeConfig.isFrameMaskEnabled());
                        maskTargetCheck.setChecked(false);
                        maskChooseButton.setEnabled(themeConfig.isFrameMaskEnabled());
                        previewImage.invalidate();
                    }
                });
                overlayCheck.setChecked(themeConfig.isFrameOverlayEnabled());
                overlayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        themeConfig.setFrameOverlayEnabled(isChecked);
                        overlayTargetCheck.setEnabled(themeConfig.isFrameOverlayEnabled());
                        overlayTargetCheck.setChecked(false);
                        overlayChooseButton.setEnabled(themeConfig.isFrameOverlayEnabled());
                        overlayMaskedCheck.setEnabled(themeConfig.isFrameOverlayEnabled());
                        previewImage.invalidate();
                    }
                });
                overlayMaskedCheck.setChecked(themeConfig.isFrameOverlayMasked());
                overlayMaskedCheck.setEnabled(themeConfig.isFrameOverlayEnabled());
                overlayMaskedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // True draws the overlay before the mask so the cut-out trims it; false
                        // paints it on top afterwards. onReset turns this on.
                        themeConfig.setFrameOverlayMasked(isChecked);
                        previewImage.invalidate();
                    }
                });

                // The three image buttons share one pattern: build an icon picker for the layer's
                // component type in popupContainer2, put it into the second popup frame, fade that
                // frame in, and push state 18 onto the application. A picked image shows up in the
                // config with the source pers:temp, which onDismissStart then stores.
                bgChooseButton.setEnabled(themeConfig.isFrameBackgroundEnabled());
                bgChooseButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View fragment = FragmentThemes.createIconPicker(activity,
                                popupContainer2, DefaultStyles.BACKGROUND_COMPONENT, null, null, false);
                        final FrameLayout popup = (FrameLayout)popupContainer2.findViewById(R.id.id_settings_popup2);
                        popup.addView(fragment);
                        popup.setVisibility(View.VISIBLE);
                        // Alpha is set to 0 before animating so the fade always starts from
                        // transparent, even if the frame was left visible. The fade lasts 200 ms
                        // times the animation scale, e.g. 150 ms at a scale of 0.75; the int cast
                        // drops any fraction.
                        popup.setAlpha(0);
                        popup.animate().alpha(1)
                                .setDuration((int) (200.0F * themeConfig.getAnimationScale()))
                                .withEndAction(null);
                        application.pushState(18);
                    }
                });
                maskChooseButton.setEnabled(themeConfig.isFrameMaskEnabled());
                maskChooseButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View fragment = FragmentThemes.createIconPicker(activity,
                                popupContainer2, DefaultStyles.MASK_COMPONENT, null, null, false);
                        final FrameLayout popup = (FrameLayout)popupContainer2.findViewById(R.id.id_settings_popup2);
                        popup.addView(fragment);
                        popup.setVisibility(View.VISIBLE);
                        popup.setAlpha(0);
                        popup.animate().alpha(1)
                                .setDuration((int) (200.0F * themeConfig.getAnimationScale()))
                                .withEndAction(null);
                        application.pushState(18);
                    }
                });
                overlayChooseButton.setEnabled(themeConfig.isFrameOverlayEnabled());
                overlayChooseButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View fragment = FragmentThemes.createIconPicker(activity,
                                popupContainer2, DefaultStyles.OVERLAY_COMPONENT, null, null, false);
                        final FrameLayout popup = (FrameLayout)popupContainer2.findViewById(R.id.id_settings_popup2);
                        popup.addView(fragment);
                        popup.setVisibility(View.VISIBLE);
                        popup.setAlpha(0);
                        popup.animate().alpha(1)
                                .setDuration((int) (200.0F * themeConfig.getAnimationScale()))
                                .withEndAction(null);
                        application.pushState(18);
                    }
                });

                // The target boxes are looked up after the layer listeners above were attached;
                // those listeners only run on later user input or in onReset, by which time these
                // fields are set.
                bgTargetCheck = (CheckBox)container.findViewById(R.id.id_settings_dialog_general_iconframe_target_base);
                iconTargetCheck = (CheckBox)container.findViewById(R.id.id_settings_dialog_general_iconframe_target_icon);
                maskTargetCheck = (CheckBox)container.findViewById(R.id.id_settings_dialog_general_iconframe_target_mask);
                overlayTargetCheck = (CheckBox)container.findViewById(R.id.id_settings_dialog_general_iconframe_target_overlay);

                // A disabled layer cannot be a slider target. The base icon has no enable flag, so
                // its target box is never disabled here.
                bgTargetCheck.setEnabled(themeConfig.isFrameBackgroundEnabled());
                maskTargetCheck.setEnabled(themeConfig.isFrameMaskEnabled());
                overlayTargetCheck.setEnabled(themeConfig.isFrameOverlayEnabled());

                // Shared listener for the four target boxes. Without access only the icon target
                // may be checked; any other box is unchecked again and the get-pro dialog shown.
                // CompoundButton does not notify listeners for a setChecked made while it is
                // already notifying, so the uncheck does not re-enter this listener.
                CompoundButton.OnCheckedChangeListener onTargetChecked = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(!application.isAvailable() && buttonView != iconTargetCheck) {
                            buttonView.setChecked(false);
                            application.showGetProDialog(true);
                        }
                        else {
                            // The sliders stay enabled while any target is checked; unchecking the
                            // last one greys them out but leaves their positions as they were.
                            boolean hasTargets = bgTargetCheck.isChecked() || iconTargetCheck.isChecked()
                                    || maskTargetCheck.isChecked() || overlayTargetCheck.isChecked();
                            translateXBar.setEnabled(hasTargets);
                            translateYBar.setEnabled(hasTargets);
                            scaleXBar.setEnabled(hasTargets);
                            scaleYBar.setEnabled(hasTargets);
                            rotateXBar.setEnabled(hasTargets);
                            rotateYBar.setEnabled(hasTargets);
                            rotateZBar.setEnabled(hasTargets);
                            // Only a newly checked box moves the bars; unchecking a box leaves
                            // them where they are.
                            if(isChecked) {
                                // the bars show the values of the last checked target
                                int checkedId = -1;
                                // The checks run in a fixed order and each match overwrites
                                // checkedId, so the last match wins: with background and mask both
                                // checked the mask's values are shown, whichever box was ticked
                                // last.
                                if (bgTargetCheck.isChecked()) checkedId = bgTargetCheck.getId();
                                if (iconTargetCheck.isChecked()) checkedId = iconTargetCheck.getId();
                                if (maskTargetCheck.isChecked()) checkedId = maskTargetCheck.getId();
                                if (overlayTargetCheck.isChecked()) checkedId = overlayTargetCheck.getId();
                                // Converts stored values to bar positions: translation is cut to
                                // an int and added to the midpoint 25, scale is multiplied by 20
                                // (1.0 gives 20) and rotation cut to an int and divided by 5 (90
                                // degrees gives 18). setProgress notifies the bar listeners when
                                // the value changes, so the shown values are also written into
                                // every other checked target.
                                switch (checkedId) {
                                    case R.id.id_settings_dialog_general_iconframe_target_base:
                                        translateXBar.setProgress(translateXBar.getMax() / 2 + (int)themeConfig.getFrameBackgroundTranslationX());
                                        translateYBar.setProgress(translateYBar.getMax() / 2 + (int)themeConfig.getFrameBackgroundTranslationY());
                                        scaleXBar.setProgress((int)(themeConfig.getFrameBackgroundScaleX() * 20));
                                        scaleYBar.setProgress((int)(themeConfig.getFrameBackgroundScaleY() * 20));
                                        rotateXBar.setProgress((int)themeConfig.getFrameBackgroundRotationX() / 5);
                                        rotateYBar.setProgress((int)themeConfig.getFrameBackgroundRotationY() / 5);
                                        rotateZBar.setProgress((int)themeConfig.getFrameBackgroundRotationZ() / 5);
                                        break;
                                    case R.id.id_settings_dialog_general_iconframe_target_icon:
                                        translateXBar.setProgress(translateXBar.getMax() / 2 + (int)themeConfig.getFrameIconTranslationX());
                                        translateYBar.setProgress(translateYBar.getMax() / 2 + (int)themeConfig.getFrameIconTranslationY());
                                        scaleXBar.setProgress((int)(themeConfig.getFrameIconScaleX() * 20));
                                        scaleYBar.setProgress((int)(themeConfig.getFrameIconScaleY() * 20));
                                        rotateXBar.setProgress((int)themeConfig.getFrameIconRotationX() / 5);
                                        rotateYBar.setProgress((int)themeConfig.getFrameIconRotationY() / 5);
                                        rotateZBar.setProgress((int)themeConfig.getFrameIconRotationZ() / 5);
                                        break;
                                    case R.id.id_settings_dialog_general_iconframe_target_mask:
                                        translateXBar.setProgress(translateXBar.getMax() / 2 + (int)themeConfig.getFrameMaskTranslationX());
                                        translateYBar.setProgress(translateYBar.getMax() / 2 + (int)themeConfig.getFrameMaskTranslationY());
                                        scaleXBar.setProgress((int)(themeConfig.getFrameMaskScaleX() * 20));
                                        scaleYBar.setProgress((int)(themeConfig.getFrameMaskScaleY() * 20));
                                        rotateXBar.setProgress((int)themeConfig.getFrameMaskRotationX() / 5);
                                        rotateYBar.setProgress((int)themeConfig.getFrameMaskRotationY() / 5);
                                        rotateZBar.setProgress((int)themeConfig.getFrameMaskRotationZ() / 5);
                                        break;
                                    case R.id.id_settings_dialog_general_iconframe_target_overlay:
                                        translateXBar.setProgress(translateXBar.getMax() / 2 + (int)themeConfig.getFrameOverlayTranslationX());
                                        translateYBar.setProgress(translateYBar.getMax() / 2 + (int)themeConfig.getFrameOverlayTranslationY());
                                        scaleXBar.setProgress((int)(themeConfig.getFrameOverlayScaleX() * 20));
                                        scaleYBar.setProgress((int)(themeConfig.getFrameOverlayScaleY() * 20));
                                        rotateXBar.setProgress((int)themeConfig.getFrameOverlayRotationX() / 5);
                                        rotateYBar.setProgress((int)themeConfig.getFrameOverlayRotationY() / 5);
                                        rotateZBar.setProgress((int)themeConfig.getFrameOverlayRotationZ() / 5);
                                        break;
                                }
                            }
                        }
                    }
                };
                bgTargetCheck.setOnCheckedChangeListener(onTargetChecked);
                iconTargetCheck.setOnCheckedChangeListener(onTargetChecked);
                maskTargetCheck.setOnCheckedChangeListener(onTargetChecked);
                overlayTargetCheck.setOnCheckedChangeListener(onTargetChecked);

                // Translation bar: progress minus the midpoint 25 is taken as dp and converted to
                // pixels, so progress 30 stores dpToPx(5) and 25 stores 0. The max is set before
                // the progress so the starting value is clamped against 50 rather than the default
                // range.
                translateXBar = (SettingsSeekBar)container.findViewById(R.id.id_settings_dialog_general_iconframe_translation_x);
                translateXBar.setMax(50);
                // The bars open on the background layer's values even though no target is checked
                // yet and all bars are disabled at the end of this method.
                translateXBar.setProgress(translateXBar.getMax() / 2 + (int)themeConfig.getFrameBackgroundTranslationX());
                translateXBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Each checked target receives the same value and unchecked layers keep
                        // theirs; previewImage is redrawn once after all writes.
                        if(bgTargetCheck.isChecked())
                            themeConfig.setFrameBackgroundTranslationX(deviceMetrics.dpToPx((float) (progress - translateXBar.getMax() / 2)));
                        if(iconTargetCheck.isChecked())
                            themeConfig.setFrameIconTranslationX(deviceMetrics.dpToPx((float) (progress - translateXBar.getMax() / 2)));
                        if(maskTargetCheck.isChecked())
                            themeConfig.setFrameMaskTranslationX(deviceMetrics.dpToPx((float) (progress - translateXBar.getMax() / 2)));
                        if(overlayTargetCheck.isChecked())
                            themeConfig.setFrameOverlayTranslationX(deviceMetrics.dpToPx((float) (progress - translateXBar.getMax() / 2)));
                        previewImage.invalidate();
                    }

                    @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                    @Override public void onStopTrackingTouch(SeekBar seekBar) { }
                });

                translateYBar = (SettingsSeekBar)container.findViewById(R.id.id_settings_dialog_general_iconframe_translation_y);
                translateYBar.setMax(50);
                translateYBar.setProgress(translateYBar.getMax() / 2 + (int)themeConfig.getFrameBackgroundTranslationY());
                translateYBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if(bgTargetCheck.isChecked())
                            themeConfig.setFrameBackgroundTranslationY(deviceMetrics.dpToPx((float) (progress - translateYBar.getMax() / 2)));
                        if(iconTargetCheck.isChecked())
                            themeConfig.setFrameIconTranslationY(deviceMetrics.dpToPx((float) (progress - translateYBar.getMax() / 2)));
                        if(maskTargetCheck.isChecked())
                            themeConfig.setFrameMaskTranslationY(deviceMetrics.dpToPx((float) (progress - translateYBar.getMax() / 2)));
                        if(overlayTargetCheck.isChecked())
                            themeConfig.setFrameOverlayTranslationY(deviceMetrics.dpToPx((float) (progress - translateYBar.getMax() / 2)));
                        previewImage.invalidate();
                    }

                    @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                    @Override public void onStopTrackingTouch(SeekBar seekBar) { }
                });

                scaleXBar = (SettingsSeekBar)container.findViewById(R.id.id_settings_dialog_general_iconframe_scale_x);
                // Scale bar: progress divided by 20, so 0..40 covers 0 to 2.0 in steps of 0.05;
                // progress 17 gives 0.85, the mask's reset scale, and 20 gives 1.0.
                scaleXBar.setMax(40);
                scaleXBar.setProgress((int)(themeConfig.getFrameBackgroundScaleX() * 20));
                scaleXBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if(bgTargetCheck.isChecked()) themeConfig.setFrameBackgroundScaleX((float) progress / 20);
                        if(iconTargetCheck.isChecked()) themeConfig.setFrameIconScaleX((float) progress / 20);
                        if(maskTargetCheck.isChecked()) themeConfig.setFrameMaskScaleX((float) progress / 20);
                        if(overlayTargetCheck.isChecked()) themeConfig.setFrameOverlayScaleX((float) progress / 20);
                        previewImage.invalidate();
                    }

                    @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                    @Override public void onStopTrackingTouch(SeekBar seekBar) { }
                });

                scaleYBar = (SettingsSeekBar)container.findViewById(R.id.id_settings_dialog_general_iconframe_scale_y);
                scaleYBar.setMax(40);
                scaleYBar.setProgress((int)(themeConfig.getFrameBackgroundScaleY() * 20));
                scaleYBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if(bgTargetCheck.isChecked()) themeConfig.setFrameBackgroundScaleY((float) progress / 20);
                        if(iconTargetCheck.isChecked()) themeConfig.setFrameIconScaleY((float) progress / 20);
                        if(maskTargetCheck.isChecked()) themeConfig.setFrameMaskScaleY((float) progress / 20);
                        if(overlayTargetCheck.isChecked()) themeConfig.setFrameOverlayScaleY((float) progress / 20);
                        previewImage.invalidate();
                    }

                    @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                    @Override public void onStopTrackingTouch(SeekBar seekBar) { }
                });

                rotateXBar = (SettingsSeekBar)container.findViewById(R.id.id_settings_dialog_general_iconframe_rotation_x);
                // Rotation bars: progress times 5 degrees, so 0..72 covers 0 to 360. Stored angles
                // are cut to an int before dividing, e.g. 92.5 degrees opens the bar at 92 / 5 =
                // 18, which would store 90 if moved.
                rotateXBar.setMax(72);
                rotateXBar.setProgress((int)themeConfig.getFrameBackgroundRotationX() / 5);
                rotateXBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if(bgTargetCheck.isChecked()) themeConfig.setFrameBackgroundRotationX((float) (progress * 5));
                        if(iconTargetCheck.isChecked()) themeConfig.setFrameIconRotationX((float) (progress * 5));
                        if(maskTargetCheck.isChecked()) themeConfig.setFrameMaskRotationX((float) (progress * 5));
                        if(overlayTargetCheck.isChecked()) themeConfig.setFrameOverlayRotationX(progress * 5);
                        previewImage.invalidate();
                    }

                    @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                    @Override public void onStopTrackingTouch(SeekBar seekBar) { }
                });

                rotateYBar = (SettingsSeekBar)container.findViewById(R.id.id_settings_dialog_general_iconframe_rotation_y);
                rotateYBar.setMax(72);
                rotateYBar.setProgress((int)themeConfig.getFrameBackgroundRotationY() / 5);
                rotateYBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if(bgTargetCheck.isChecked()) themeConfig.setFrameBackgroundRotationY((float) (progress * 5));
                        if(iconTargetCheck.isChecked()) themeConfig.setFrameIconRotationY((float) (progress * 5));
                        if(maskTargetCheck.isChecked()) themeConfig.setFrameMaskRotationY((float) (progress * 5));
                        if(overlayTargetCheck.isChecked()) themeConfig.setFrameOverlayRotationY(progress * 5);
                        previewImage.invalidate();
                    }

                    @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                    @Override public void onStopTrackingTouch(SeekBar seekBar) { }
                });

                rotateZBar = (SettingsSeekBar)container.findViewById(R.id.id_settings_dialog_general_iconframe_rotation_z);
                rotateZBar.setMax(72);
                rotateZBar.setProgress((int)themeConfig.getFrameBackgroundRotationZ() / 5);
                rotateZBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if(bgTargetCheck.isChecked()) themeConfig.setFrameBackgroundRotationZ((float) (progress * 5));
                        if(iconTargetCheck.isChecked()) themeConfig.setFrameIconRotationZ((float) (progress * 5));
                        if(maskTargetCheck.isChecked()) themeConfig.setFrameMaskRotationZ((float) (progress * 5));
                        if(overlayTargetCheck.isChecked()) themeConfig.setFrameOverlayRotationZ(progress * 5);
                        previewImage.invalidate();
                    }

                    @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                    @Override public void onStopTrackingTouch(SeekBar seekBar) { }
                });

                // All bars start disabled because no target is checked when the dialog opens;
                // onTargetChecked enables them as soon as one is.
                translateXBar.setEnabled(false);
                translateYBar.setEnabled(false);
                scaleXBar.setEnabled(false);
                scaleYBar.setEnabled(false);
                rotateXBar.setEnabled(false);
                rotateYBar.setEnabled(false);
                rotateZBar.setEnabled(false);
            }

            // Refreshes the access badges on the target frames for background, mask and overlay,
            // matching the rule in onTargetChecked that only the icon target can be used without
            // access.
            @Override
            public void onPause(View container) {
                container.findViewById(R.id.id_settings_dialog_general_iconframe_target_base_frame).
                        setBackgroundResource(
                                ((LauncherApplication)activity.getApplication()).isAvailable() ? Color.TRANSPARENT : R.drawable.pro_only_top);
                container.findViewById(R.id.id_settings_dialog_general_iconframe_target_mask_frame).
                        setBackgroundResource(
                                ((LauncherApplication)activity.getApplication()).isAvailable() ? Color.TRANSPARENT : R.drawable.pro_only_top);
                container.findViewById(R.id.id_settings_dialog_general_iconframe_target_overlay_frame).
                        setBackgroundResource(
                                ((LauncherApplication)activity.getApplication()).isAvailable() ? Color.TRANSPARENT : R.drawable.pro_only_top);
            }

            // Nothing to refresh on resume, as the preview reads the config at every draw.
            @Override
            public void onResume(View container) { }

            @Override
            public void onDismissStart(View container) {
                // a freshly picked custom image is stored and referenced by its persistent id
                if(themeConfig.getFrameBackground().getSource().equals("pers:temp")) {
                    // saveBitmap returns the id under which the image is stored, and the new
                    // loader reads it back through the pers: prefix, replacing the temporary
                    // loader in the config. The checks form an if/else-if chain in the order
                    // background, mask, overlay, so each call stores the first layer found with a
                    // temporary image.
                    String id = Persistence.saveBitmap(application, themeConfig.getFrameBackground().getIcon());
                    themeConfig.setBackgroundIcon(new IconLoader(application, application.getLauncherData(), "pers:" + id, application.getSettings().getIconSize(), true, true, false, false));
                }
                else if(themeConfig.getFrameMask().getSource().equals("pers:temp")) {
                    String id = Persistence.saveBitmap(application, themeConfig.getFrameMask().getIcon());
                    themeConfig.setMaskIcon(new IconLoader(application, application.getLauncherData(), "pers:" + id, application.getSettings().getIconSize(), true, true, false, false));
                }
                else if(themeConfig.getFrameOverlay().getSource().equals("pers:temp")) {
                    String id = Persistence.saveBitmap(application, themeConfig.getFrameOverlay().getIcon());
                    themeConfig.setOverlayIcon(new IconLoader(application, application.getLauncherData(), "pers:" + id, application.getSettings().getIconSize(), true, true, false, false));
                }

                // Redraws the preview with the stored images.
                previewImage.invalidate();
            }

            // Writes the snapshot back unless onApply has cleared the interactive flag; this is
            // how closing without applying discards the edits the listeners made live.
            @Override
            public void onClosed(View container) {
                if(isInteractive()) {
                    themeConfig.setBackgroundIcon(backgroundLoader);
                    themeConfig.setFrameBackgroundEnabled(backgroundEnabled);
                    themeConfig.setFrameBackgroundMasked(backgroundMasked);
                    themeConfig.setFrameBackgroundTranslationX(backgroundTranslateX);
                    themeConfig.setFrameBackgroundTranslationY(backgroundTranslateY);
                    themeConfig.setFrameBackgroundScaleX(backgroundScaleX);
                    themeConfig.setFrameBackgroundScaleY(backgroundScaleY);
                    themeConfig.setFrameBackgroundRotationX(backgroundRotateX);
                    themeConfig.setFrameBackgroundRotationY(backgroundRotateY);
                    themeConfig.setFrameBackgroundRotationZ(backgroundRotateZ);

                    themeConfig.setFrameIconTranslationX(maskedTranslateX);
                    themeConfig.setFrameIconTranslationY(maskedTranslateY);
                    themeConfig.setFrameIconScaleX(maskedScaleX);
                    themeConfig.setFrameIconScaleY(maskedScaleY);
                    themeConfig.setFrameIconRotationX(maskedRotateX);
                    themeConfig.setFrameIconRotationY(maskedRotateY);
                    themeConfig.setFrameIconRotationZ(maskedRotateZ);

                    themeConfig.setMaskIcon(maskLoader);
                    themeConfig.setFrameMaskEnabled(maskEnabled);
                    themeConfig.setFrameMaskTranslationX(maskTranslateX);
                    themeConfig.setFrameMaskTranslationY(maskTranslateY);
                    themeConfig.setFrameMaskScaleX(maskScaleX);
                    themeConfig.setFrameMaskScaleY(maskScaleY);
                    themeConfig.setFrameMaskRotationX(maskRotateX);
                    themeConfig.setFrameMaskRotationY(maskRotateY);
                    themeConfig.setFrameMaskRotationZ(maskRotateZ);

                    themeConfig.setOverlayIcon(overlayLoader);
                    themeConfig.setFrameOverlayEnabled(overlayEnabled);
                    themeConfig.setFrameOverlayMasked(overlayMasked);
                    themeConfig.setFrameOverlayTranslationX(overlayTranslateX);
                    themeConfig.setFrameOverlayTranslationY(overlayTranslateY);
                    themeConfig.setFrameOverlayScaleX(overlayScaleX);
                    themeConfig.setFrameOverlayScaleY(overlayScaleY);
                    themeConfig.setFrameOverlayRotationX(overlayRotateX);
                    themeConfig.setFrameOverlayRotationY(overlayRotateY);
                    themeConfig.setFrameOverlayRotationZ(overlayRotateZ);
                }
            }

            // Restores factory values: the bundled frame_bkg_04, frame_mask_01 and
            // frame_overlay_01 images, all three optional layers off, identity transforms except a
            // 0.85 mask scale, and the overlay drawn masked. Only the in-memory config changes
            // here; it reaches storage through onApply.
            @Override
            public void onReset(View container) {
                themeConfig.setBackgroundIcon(new IconLoader(application, themeConfig, "res:frame_bkg_04", application.getSettings().getIconSize(), true, true, false, false));
                themeConfig.setFrameBackgroundEnabled(false);
                themeConfig.setFrameBackgroundMasked(false);
                themeConfig.setFrameBackgroundTranslationX(0);
                themeConfig.setFrameBackgroundTranslationY(0);
                themeConfig.setFrameBackgroundScaleX(1);
                themeConfig.setFrameBackgroundScaleY(1);
                themeConfig.setFrameBackgroundRotationX(0);
                themeConfig.setFrameBackgroundRotationY(0);
                themeConfig.setFrameBackgroundRotationZ(0);

                themeConfig.setFrameIconTranslationX(0);
                themeConfig.setFrameIconTranslationY(0);
                themeConfig.setFrameIconScaleX(1);
                themeConfig.setFrameIconScaleY(1);
                themeConfig.setFrameIconRotationX(0);
                themeConfig.setFrameIconRotationY(0);
                themeConfig.setFrameIconRotationZ(0);

                themeConfig.setMaskIcon(new IconLoader(application, themeConfig, "res:frame_mask_01", application.getSettings().getIconSize(), true, true, false, false));
                themeConfig.setFrameMaskEnabled(false);
                themeConfig.setFrameMaskTranslationX(0);
                themeConfig.setFrameMaskTranslationY(0);
                themeConfig.setFrameMaskScaleX(0.85F);
                themeConfig.setFrameMaskScaleY(0.85F);
                themeConfig.setFrameMaskRotationX(0);
                themeConfig.setFrameMaskRotationY(0);
                themeConfig.setFrameMaskRotationZ(0);

                themeConfig.setOverlayIcon(new IconLoader(application, themeConfig, "res:frame_overlay_01", application.getSettings().getIconSize(), true, true, false, false));
                themeConfig.setFrameOverlayEnabled(false);
                themeConfig.setFrameOverlayMasked(true);
                themeConfig.setFrameOverlayTranslationX(0);
                themeConfig.setFrameOverlayTranslationY(0);
                themeConfig.setFrameOverlayScaleX(1);
                themeConfig.setFrameOverlayScaleY(1);
                themeConfig.setFrameOverlayRotationX(0);
                themeConfig.setFrameOverlayRotationY(0);
                themeConfig.setFrameOverlayRotationZ(0);

                // Targets are unchecked before the bars move, so the bar listeners triggered by
                // setProgress write into no layer. Setting the layer boxes afterwards runs their
                // listeners, which store the same flags again and disable the target boxes and
                // image buttons.
                bgTargetCheck.setChecked(false);
                iconTargetCheck.setChecked(false);
                maskTargetCheck.setChecked(false);
                overlayTargetCheck.setChecked(false);
                bgCheck.setChecked(false);
                bgMaskedCheck.setChecked(false);
                maskCheck.setChecked(false);
                overlayCheck.setChecked(false);
                overlayMaskedCheck.setChecked(true);
                // The bars return to the reset values: 25 for zero translation, 20 for scale 1.0
                // and 0 for every rotation.
                translateXBar.setProgress(translateXBar.getMax() / 2 + (int)themeConfig.getFrameBackgroundTranslationX());
                translateYBar.setProgress(translateYBar.getMax() / 2 + (int)themeConfig.getFrameBackgroundTranslationY());
                scaleXBar.setProgress((int)(themeConfig.getFrameBackgroundScaleX() * 20));
                scaleYBar.setProgress((int)(themeConfig.getFrameBackgroundScaleY() * 20));
                rotateXBar.setProgress((int)themeConfig.getFrameBackgroundRotationX() / 5);
                rotateYBar.setProgress((int)themeConfig.getFrameBackgroundRotationY() / 5);
                rotateZBar.setProgress((int)themeConfig.getFrameBackgroundRotationZ() / 5);

                previewImage.invalidate();
            }

            // Clears the interactive flag first so onClosed keeps the applied values, saves the
            // config, then rebuilds every icon with the new frame off the UI thread through
            // AsyncTask's default executor.
            @Override
            public void onApply(View container) {
                setInteractive(false);
                Persistence.saveLauncher(application, themeConfig);

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        activity.reloadAllIcons();
                    }
                });
            }
        });
    }

    /**
     * Flips the switch, stores and saves the blur flag, then reprocesses the wallpaper and
     * refreshes the desktop layout so the change shows at once, without the activity restart used
     * for theme changes.
     */
    private void toggleBlur() {
        Switch s = (Switch)findViewById(R.id.id_settings_general_blur_switch);
        s.setChecked(!s.isChecked());
        themeConfig.setBlurEnabled(s.isChecked());
        Persistence.saveLauncher(application, themeConfig);
        application.processWallpaper(false);
        desktop.refreshLayout(false, true, false, false);
    }

    /**
     * Edits whether the status bar is enabled and the status and navigation bar colors. The switch
     * applies immediately through updateStatusBar; a color applies only when OK is pressed in its
     * picker with access.
     */
    private void showSystemBarsDialog() {
        showSettings(R.layout.settings_dialog_general_systembars, new SettingsDialogCallbacks() {
            // Snapshot restored by onClosed when the dialog is closed without applying.
            private boolean statusEnabled;
            private Swatch statusColor;
            private Swatch navigationColor;

            private Switch statusSwitch;
            private ColorView statusView;
            private ColorView navigationView;

            @Override
            public void onViewInflated(View container) {
                statusEnabled = themeConfig.isStatusBarEnabled();
                statusColor = themeConfig.getStatusBarColor();
                navigationColor = themeConfig.getNavigationBarColor();

                // Sets the access badges on the two color frames for their first display.
                onPause(container);

                statusSwitch = (Switch)container.findViewById(R.id.id_settings_dialog_general_systembars_statusbar_switch);
                statusView = (ColorView)container.findViewById(R.id.id_settings_dialog_general_systembars_statusbar_colorview);
                navigationView = (ColorView)container.findViewById(R.id.id_settings_dialog_general_systembars_navigationbar_colorview);
                // Set before the listener is attached, so opening the dialog neither writes the
                // flag nor calls updateStatusBar.
                statusSwitch.setChecked(statusEnabled);
                statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        themeConfig.setStatusBarEnabled(isChecked);
                        activity.updateStatusBar();
                        // The status color can only be picked while the status bar is enabled; the
                        // view is dimmed to 20% opacity otherwise.
                        statusView.setEnabled(isChecked);
                        statusView.setAlpha((isChecked) ? 1 : 0.2F);
                    }
                });
                statusView.setEnabled(statusEnabled);
                statusView.setAlpha((statusEnabled) ? 1 : 0.2F);
                statusView.setColor(statusColor);
                statusView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens on the config's current color rather than the snapshot,
                        // so a color accepted earlier in the same session is shown.
                        final ColorPickerDialog dialog = new ColorPickerDialog(
                                activity.getAccentContext(themeConfig.isDarkTheme()),
                                themeConfig.getStatusBarColor(),
                                DefaultStyles.TRANSPARENT_STYLE, true, true);
                        float dialogWidth = Math.min(deviceMetrics.dpToPx(300), SettingsViewGeneral.this.getWidth());
                        dialog.getWindow().setLayout((int)dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        showDialog(dialog);

                        ((View)dialog.findViewById(R.id.id_settings_dialog_color_button_ok)).
                                setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(((LauncherApplication)activity.getApplication()).isAvailable()) {
                                            statusView.setColor(dialog.getColor());
                                            themeConfig.setStatusBarColor(dialog.getColor());
                                            // The new color takes effect and is saved right away,
                                            // independent of onApply.
                                            activity.updateStatusBar();
                                            Persistence.saveLauncher(application, themeConfig);
                                        }
                                        else ((LauncherApplication)activity.getApplication()).showGetProDialog(true);
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
                navigationView.setColor(navigationColor);
                navigationView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ColorPickerDialog dialog = new ColorPickerDialog(
                                activity.getAccentContext(themeConfig.isDarkTheme()),
                                themeConfig.getNavigationBarColor(),
                                DefaultStyles.TRANSPARENT_STYLE, true, true);
                        float dialogWidth = Math.min(deviceMetrics.dpToPx(300), SettingsViewGeneral.this.getWidth());
                        dialog.getWindow().setLayout((int)dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        showDialog(dialog);

                        ((View)dialog.findViewById(R.id.id_settings_dialog_color_button_ok)).
                                setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(((LauncherApplication)activity.getApplication()).isAvailable()) {
                                            navigationView.setColor(dialog.getColor());
                                            themeConfig.setNavigationBarColor(dialog.getColor());
                                            activity.updateNavigationBar();
                                            Persistence.saveLauncher(application, themeConfig);
                                        }
                                        else ((LauncherApplication)activity.getApplication()).showGetProDialog(true);
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
            }

            // Badges the two color frames when access is missing, since the OK handlers refuse to
            // store colors then.
            @Override
            public void onPause(View container) {
                container.findViewById(R.id.id_settings_dialog_general_systembars_statusbar_colorview_frame).
                        setBackgroundResource(
                                ((LauncherApplication)activity.getApplication()).isAvailable() ? Color.TRANSPARENT : R.drawable.pro_only_top);
                container.findViewById(R.id.id_settings_dialog_general_systembars_navigationbar_colorview_frame).
                        setBackgroundResource(
                                ((LauncherApplication)activity.getApplication()).isAvailable() ? Color.TRANSPARENT : R.drawable.pro_only_top);
            }

            // Restores the snapshot and pushes it to both system bars.
            @Override
            public void onClosed(View container) {
                if(isInteractive()) {
                    themeConfig.setStatusBarEnabled(statusEnabled);
                    themeConfig.setStatusBarColor(statusColor);
                    themeConfig.setNavigationBarColor(navigationColor);
                    activity.updateStatusBar();
                    activity.updateNavigationBar();
                }
            }

            // Status bar on and both colors transparent, applied to the bars immediately.
            // setChecked(true) also runs the switch listener when the state changes, which stores
            // the flag and updates the status bar on its own.
            @Override
            public void onReset(View container) {
                statusSwitch.setChecked(true);
                statusView.setColor(DefaultStyles.TRANSPARENT_STYLE);
                navigationView.setColor(DefaultStyles.TRANSPARENT_STYLE);
                themeConfig.setStatusBarEnabled(true);
                themeConfig.setStatusBarColor(DefaultStyles.TRANSPARENT_STYLE);
                themeConfig.setNavigationBarColor(DefaultStyles.TRANSPARENT_STYLE);
                activity.updateStatusBar();
                activity.updateNavigationBar();
            }

            // Besides saving, resolves both swatches to concrete colors for the system bar view
            // and lays out the drag layer again. forceLayout marks the layer for layout even if
            // its size is unchanged, and requestLayout schedules the pass.
            @Override
            public void onApply(View container) {
                setInteractive(false);
                Persistence.saveLauncher(application, themeConfig);
                systemBars.setSystemBarColors(themeConfig.getStatusBarColor().resolveColor(application),
                        themeConfig.getNavigationBarColor().resolveColor(application));
                dragLayer.forceLayout();
                dragLayer.requestLayout();
            }
        });
    }

    /**
     * Picks the grid marker style, shown on a sample screen of six app icons placed in the overlay
     * with the marker forced on, while the real desktop and docks are hidden.
     */
    private void showGridMarkerDialog() {
        showSettings(R.layout.settings_dialog_general_gridmarker, new SettingsDialogCallbacks() {
            // marker is the snapshot restored when closing; the radio group replaces the config's
            // marker with a new instance on each change.
            private GridMarker marker;
            private RadioGroup markerGroup;
            private RadioButton noneButton;
            private RadioButton diamondsButton;
            private RadioButton crossesButton;
            private RadioButton linesButton;

            @Override
            public void onSettingsOpening(View container) {
                marker = themeConfig.getGridMarker();

                // A throwaway grid styled from the desktop's icon, label and shadow settings so
                // the sample matches the real desktop.
                SpanGrid grid = new SpanGrid(7, -1,
                        1, 2, 3, 2,
                        themeConfig.getDesktop().getIconSize(), themeConfig.getDesktop().isLabelEnabled(),
                        themeConfig.getDesktop().isLabelSingleLine(), themeConfig.getDesktop().getLabelFont(),
                        themeConfig.getDesktop().getLabelIndex(), themeConfig.getDesktop().getLabelColor(),
                        themeConfig.getDesktop().isShadowEnabled(), themeConfig.getDesktop().getShadowSize(), themeConfig.getDesktop().getShadowColor());

                // The preview reads indices 0 to 5 of this list, so at least six app shortcuts
                // must exist; with fewer, get throws IndexOutOfBoundsException.
                List<AppItem> apps = new ArrayList<AppItem>(application.getLauncherData().getAppShortcuts().values());

                // Each item takes its label and icon from the app at the matching index and is
                // placed at positions 0,0 through 1,2.
                grid.addItem(new IconLabelItem(themeConfig, null, apps.get(0), 0, 0, 1, 1, true,
                        new LabelLoader(application, "app:" + apps.get(0).getComponent().flattenToShortString()),
                        new IconLoader(application, themeConfig, "app:" + apps.get(0).getComponent().flattenToShortString(),
                                deviceMetrics.getIconSize(), false, false, false, false)));
                grid.addItem(new IconLabelItem(themeConfig, null, apps.get(0), 0, 1, 1, 1, true,
                        new LabelLoader(application, "app:" + apps.get(1).getComponent().flattenToShortString()),
                        new IconLoader(application, themeConfig, "app:" + apps.get(1).getComponent().flattenToShortString(),
                                deviceMetrics.getIconSize(), false, false, false, false)));
                grid.addItem(new IconLabelItem(themeConfig, null, apps.get(0), 0, 2, 1, 1, true,
                        new LabelLoader(application, "app:" + apps.get(2).getComponent().flattenToShortString()),
                        new IconLoader(application, themeConfig, "app:" + apps.get(2).getComponent().flattenToShortString(),
                                deviceMetrics.getIconSize(), false, false, false, false)));
                grid.addItem(new IconLabelItem(themeConfig, null, apps.get(0), 1, 0, 1, 1, true,
                        new LabelLoader(application, "app:" + apps.get(3).getComponent().flattenToShortString()),
                        new IconLoader(application, themeConfig, "app:" + apps.get(3).getComponent().flattenToShortString(),
                                deviceMetrics.getIconSize(), false, false, false, false)));
                grid.addItem(new IconLabelItem(themeConfig, null, apps.get(0), 1, 1, 1, 1, true,
                        new LabelLoader(application, "app:" + apps.get(4).getComponent().flattenToShortString()),
                        new IconLoader(application, themeConfig, "app:" + apps.get(4).getComponent().flattenToShortString(),
                                deviceMetrics.getIconSize(), false, false, false, false)));
                grid.addItem(new IconLabelItem(themeConfig, null, apps.get(0), 1, 2, 1, 1, true,
                        new LabelLoader(application, "app:" + apps.get(5).getComponent().flattenToShortString()),
                        new IconLoader(application, themeConfig, "app:" + apps.get(5).getComponent().flattenToShortString(),
                                deviceMetrics.getIconSize(), false, false, false, false)));

                // The screen is inflated without a parent, bound to the grid under the desktop
                // fragment, and given black at alpha 0x5F, about 37%, so the preview stands out.
                final FragmentScreen screen = (FragmentScreen)LayoutInflater.from(activity).
                        inflate(R.layout.fragment_screen, null);
                screen.bindToScreen(grid, activity.getDesktopFragment());
                screen.getGridLayout().setForceShowGridMarker(true);
                screen.setBackgroundColor(0x5f000000);

                overlay.addView(screen);

                noneButton = (RadioButton)container.findViewById(R.id.id_settings_dialog_gridmarker_radio_none);
                diamondsButton = (RadioButton)container.findViewById(R.id.id_settings_dialog_gridmarker_radio_diamonds);
                crossesButton = (RadioButton)container.findViewById(R.id.id_settings_dialog_gridmarker_radio_crosses);
                linesButton = (RadioButton)container.findViewById(R.id.id_settings_dialog_gridmarker_radio_lines);

                // Maps the stored marker to a button: null means none, type 2 diamonds, 1 crosses,
                // 3 lines. A marker with any other type leaves every button unchecked. This runs
                // before the group listener is attached, so it does not replace the marker.
                if(marker == null) noneButton.setChecked(true);
                else if(marker.getType() == 2) diamondsButton.setChecked(true);
                else if(marker.getType() == 1) crossesButton.setChecked(true);
                else if(marker.getType() == 3) linesButton.setChecked(true);

                markerGroup = (RadioGroup)container.findViewById(R.id.id_settings_dialog_gridmarker_radiogroup);
                markerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // A new marker object is created for each choice and the preview screen
                        // redrawn to show it.
                        switch(checkedId) {
                            case R.id.id_settings_dialog_gridmarker_radio_none: themeConfig.setGridMarker((GridMarker)null); break;
                            case R.id.id_settings_dialog_gridmarker_radio_diamonds: themeConfig.setGridMarker(new DiamondGridMarker(application)); break;
                            case R.id.id_settings_dialog_gridmarker_radio_crosses: themeConfig.setGridMarker(new CrossGridMarker(application)); break;
                            case R.id.id_settings_dialog_gridmarker_radio_lines: themeConfig.setGridMarker(new LineGridMarker(application)); break;
                        }
                        screen.invalidate();
                    }
                });

                // The folder and dock fragments are hidden so only the preview screen is seen
                // while choosing.
                activity.getFolderFragment().setVisibility(View.GONE);
                activity.getDockFragment().setVisibility(View.GONE);
                activity.getLeftDockFragment().setVisibility(View.GONE);
                activity.getRightDockFragment().setVisibility(View.GONE);
            }

            // Once the dialog is open, the home container is shown with the desktop and every dock
            // variant hidden, leaving the overlay preview.
            @Override
            public void onSettingsOpened(View container) {
                home.setVisibility(View.VISIBLE);
                desktop.setVisibility(View.GONE);
                dock.setVisibility(View.GONE);
                fixedDock.setVisibility(View.GONE);
                fakeDock.setVisibility(View.GONE);
            }

            // Restores the home views when closing begins: home becomes invisible, the desktop
            // reappears, the dock and fixed dock only if enabled in the config, and the fake dock
            // only if the current screen auto-arranges. The marker snapshot is put back unless the
            // dialog was applied.
            @Override
            public void onCloseStart(View container) {
                home.setVisibility(View.INVISIBLE);
                desktop.setVisibility(View.VISIBLE);
                dock.setVisibility(themeConfig.getDockSettings().isEnabled() ? View.VISIBLE : View.GONE);
                fixedDock.setVisibility(themeConfig.getFixedDock().isEnabled() ? View.VISIBLE : View.GONE);
                fakeDock.setVisibility(themeConfig.getCurrentScreen().isAutoArrange() ? View.VISIBLE : View.GONE);
                if(isInteractive()) themeConfig.setGridMarker(marker);
            }

            // Clears the marker. Checking the none button also runs the group listener when the
            // selection changes, which sets null again and redraws the preview.
            @Override
            public void onReset(View container) {
                themeConfig.setGridMarker((GridMarker)null);
                noneButton.setChecked(true);
            }

            @Override
            public void onApply(View container) {
                setInteractive(false);
                Persistence.saveLauncher(application, themeConfig);
            }
        });
    }

    /**
     * Chooses between the classic and nougat popup menu, shown by a loop that repeatedly opens and
     * closes the real popup menu on a sample panel item. The selection lives in pendingType and
     * only reaches the config while the menu is hidden; onApply stores it through savePopupMenu.
     */
    private void showMenuTypeDialog() {
        showSettings(R.layout.settings_dialog_general_menutype, new SettingsDialogCallbacks() {
            // savedMenuType is restored on close; pendingType follows the radio buttons;
            // lastAppliedType is the type last pushed into the popup settings by the preview loop,
            // where -1 forces the first pass to apply.
            private int savedMenuType;
            private RadioGroup menuTypeGroup;
            private RadioButton classicButton;
            private RadioButton nougatButton;

            private View previewCluster;
            private View buttonsView;
            // Resource id for the preview panel, kept so onCloseStart can pass it to deletePanel.
            private int panelId;
            private int lastAppliedType;
            private int pendingType;

            private FragmentScreen previewScreen;

            private Runnable animationRunnable;

            @Override
            public void onSettingsOpening(final View container) {
                savedMenuType = themeConfig.getPopupMenuSettings().getValue();
                lastAppliedType = -1;
                pendingType = savedMenuType;

                // One-item preview grid with a 40 dp icon size, styled with the desktop's label
                // and shadow settings.
                SpanGrid grid = new SpanGrid(0, -1, 1, 3, 4, 3,
                        deviceMetrics.dpToPx(40), false, true,
                        themeConfig.getDesktop().getLabelFont(), themeConfig.getDesktop().getLabelIndex(), themeConfig.getDesktop().getLabelColor(),
                        themeConfig.getDesktop().isShadowEnabled(), themeConfig.getDesktop().getShadowSize(), themeConfig.getDesktop().getShadowColor());

                // getPanelResource and the deletePanel call in onCloseStart both use panel index 0
                // and must stay paired.
                panelId = Panel.getPanelResource(application, 0);
                // The cast requires the first panel info to be a FolderItem.
                FolderItem panel = (FolderItem) themeConfig.getPanelInfos().get(0);

                grid.addItem(new ResourceItem(themeConfig, null, panel, 2, 1, 1, 1, true, panelId));

                previewScreen = (FragmentScreen)LayoutInflater.from(activity).
                        inflate(R.layout.fragment_screen, null);
                previewScreen.bindToScreen(grid, activity.getDesktopFragment());

                overlay.addView(previewScreen);

                classicButton = (RadioButton)container.findViewById(R.id.id_settings_dialog_general_menutype_radio_classic);
                nougatButton = (RadioButton)container.findViewById(R.id.id_settings_dialog_general_menutype_radio_nougat);

                // Values other than 0 and 1 leave both buttons unchecked; this runs before the
                // listener is attached, so pendingType keeps the saved value.
                switch(savedMenuType) {
                    case 0: classicButton.setChecked(true); break;
                    case 1: nougatButton.setChecked(true); break;
                }

                menuTypeGroup = (RadioGroup)container.findViewById(R.id.id_settings_dialog_general_menutype_radiogroup);
                menuTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Only pendingType changes here; the preview loop picks it up the next
                        // time the menu is hidden, and onApply stores it.
                        switch(checkedId) {
                            case R.id.id_settings_dialog_general_menutype_radio_classic: pendingType = 0; break;
                            case R.id.id_settings_dialog_general_menutype_radio_nougat: pendingType = 1; break;
                        }
                    }
                });

                previewCluster = container.findViewById(R.id.id_settings_dialog_preview_cluster);
                buttonsView = container.findViewById(R.id.id_settings_dialog_buttons);

                // onResume positions the buttons and uses previewCluster, buttonsView and
                // menuTypeGroup, so it must run after all three are looked up.
                onResume(container);

                activity.getFolderFragment().setVisibility(View.GONE);
                activity.getDockFragment().setVisibility(View.GONE);
                activity.getLeftDockFragment().setVisibility(View.GONE);
                activity.getRightDockFragment().setVisibility(View.GONE);
            }

            // Starts the preview loop and shows the home container with the desktop and every dock
            // hidden.
            @Override
            public void onSettingsOpened(View container) {
                // toggles the preview menu over and over, switching its type while it is hidden
                animationRunnable = new Runnable() {
                    // Whether this loop currently shows the menu; a type change is applied only
                    // while it is false, so the menu is never rebuilt while visible.
                    boolean shown;

                    @Override
                    public void run() {
                        // On the first pass lastAppliedType is -1, so the pending type is applied,
                        // the menu hidden at once and refreshed before being shown with the new
                        // type.
                        if(lastAppliedType != pendingType && !shown) {
                            lastAppliedType = pendingType;
                            themeConfig.getPopupMenuSettings().setValue(pendingType);
                            popupMenu.setMenuShown(false, null, true);
                            popupMenu.refresh(false);
                        }
                        shown = !shown;
                        // The menu is anchored at the first child of the preview grid, which is
                        // the panel tile.
                        popupMenu.setMenuShown(shown,
                                previewScreen.getGridLayout().getChildAt(0), true);
                        // Reposts itself every (int)(250 × scale) × 2 ms: at scale 1.0 that is 500
                        // ms per open or close; at 0.75 it is 187 × 2 = 374 ms, since the cast
                        // truncates before doubling.
                        dragLayer.postDelayed(this,
                                (int) (250.0F * themeConfig.getAnimationScale()) * 2);
                    }
                };
                // The first pass runs synchronously so the menu opens without waiting for a delay.
                animationRunnable.run();

                home.setVisibility(View.VISIBLE);
                desktop.setVisibility(View.GONE);
                dock.setVisibility(View.GONE);
                fixedDock.setVisibility(View.GONE);
                fakeDock.setVisibility(View.GONE);
            }

            @Override public void onDismissed(View container) { }

            // Stops the loop before touching the menu so no pending pass reopens it, hides the
            // menu, restores the home views, restores the saved type unless applied, and releases
            // the preview panel resource.
            @Override
            public void onCloseStart(View container) {
                // The null check covers closing before onSettingsOpened has created the runnable.
                if(animationRunnable != null) dragLayer.removeCallbacks(animationRunnable);
                popupMenu.setVisibility(View.GONE);
                popupMenu.setMenuShown(false, null, true);
                home.setVisibility(View.INVISIBLE);
                desktop.setVisibility(View.VISIBLE);
                dock.setVisibility(themeConfig.getDockSettings().isEnabled() ? View.VISIBLE : View.GONE);
                fixedDock.setVisibility(themeConfig.getFixedDock().isEnabled() ? View.VISIBLE : View.GONE);
                fakeDock.setVisibility(themeConfig.getCurrentScreen().isAutoArrange() ? View.VISIBLE : View.GONE);
                if(isInteractive()) {
                    themeConfig.getPopupMenuSettings().setValue(savedMenuType);
                    popupMenu.refresh(false);
                }
                Panel.deletePanel(application, 0, panelId);
            }

            // Places the button bar for the current orientation: below the preview and
            // right-aligned with the radio group in portrait, right of the preview and
            // bottom-aligned with it in landscape. All four rules are removed first so rules from
            // the other orientation do not linger after a rotation.
            @Override
            public void onResume(View container) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)buttonsView.getLayoutParams();
                params.removeRule(RelativeLayout.RIGHT_OF);
                params.removeRule(RelativeLayout.BELOW);
                params.removeRule(RelativeLayout.ALIGN_RIGHT);
                params.removeRule(RelativeLayout.ALIGN_BOTTOM);
                if(deviceMetrics.isPortrait()) {
                    params.addRule(RelativeLayout.BELOW, previewCluster.getId());
                    params.addRule(RelativeLayout.ALIGN_RIGHT, menuTypeGroup.getId());
                }
                else {
                    params.addRule(RelativeLayout.RIGHT_OF, previewCluster.getId());
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, previewCluster.getId());
                }

                // Hides the popup menu whenever the dialog resumes; the loop shows it again on a
                // later pass.
                popupMenu.setVisibility(View.GONE);
            }

            // Resets to type 1 and checks the nougat button, whose listener sets pendingType to 1
            // when the selection changes, so the preview follows.
            @Override
            public void onReset(View container) {
                themeConfig.getPopupMenuSettings().setValue(1);
                nougatButton.setChecked(true);
            }

            // pendingType is the value stored, not the config's current value, since the loop may
            // not have applied a new choice yet if the menu was showing.
            @Override
            public void onApply(View container) {
                setInteractive(false);
                themeConfig.getPopupMenuSettings().setValue(pendingType);
                Persistence.savePopupMenu(application, themeConfig.getPopupMenuSettings());
            }
        });

    }

    /**
     * Without the notification listener permission, shows a warning whose Allow button opens the
     * system settings for it, and no badge editor opens. With the permission, opens the badge
     * editor, whose controls write into the config and invalidate the single preview icon.
     */
    private void showUnreadDialog() {
        if(!activity.isNotificationListenerEnabled()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.warning)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.settings_permissions_notification_description)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.openNotificationListenerSettings();
                        }
                    })
                    .show();
        }
        else {
            showSettings(R.layout.settings_dialog_general_unread, new SettingsDialogCallbacks() {
                // Snapshot restored by onClosed. borderThickness is read from the label stroke
                // width, which the thickness bar below also writes.
                private boolean enabled;
                private boolean iconColorEnabled;
                private float horizontalPosition;
                private float verticalPosition;
                private float cornerRadius;
                private Swatch backgroundColor;
                private Swatch borderColor;
                private int borderThickness;
                private Swatch shadowColor;
                private int labelSize;
                private Swatch labelColor;
                private Swatch labelShadowColor;

                private Switch enableSwitch;
                private Switch iconColorSwitch;
                private SettingsSeekBar horizontalBar;
                private SettingsSeekBar verticalBar;
                private SettingsSeekBar radiusBar;
                private ColorView backgroundColorView;
                private ColorView borderColorView;
                private SettingsSeekBar thicknessBar;
                private ColorView shadowColorView;
                private SettingsSeekBar labelSizeBar;
                private ColorView labelColorView;
                private ColorView labelShadowColorView;

                private FragmentScreen preview;

                @Override
                public void onSettingsOpening(View container) {
                    enabled = themeConfig.isUnreadEnabled();
                    iconColorEnabled = themeConfig.isUnreadIconColor();
                    horizontalPosition = themeConfig.getUnreadPositionX();
                    verticalPosition = themeConfig.getUnreadPositionY();
                    cornerRadius = themeConfig.getUnreadRadius();
                    backgroundColor = themeConfig.getUnreadBackgroundColor();
                    borderColor = themeConfig.getUnreadBorderColor();
                    borderThickness = themeConfig.getLabelStrokeWidth();
                    shadowColor = themeConfig.getUnreadShadowColor();
                    labelSize = themeConfig.getUnreadLabelSize();
                    labelColor = themeConfig.getUnreadLabelColor();
                    labelShadowColor = themeConfig.getUnreadLabelShadowColor();

                    // Desktop data supplies the label and shadow style for the preview grid.
                    DataDesktop data = themeConfig.getDesktop();

                    // A one-item grid holds this launcher's own icon as the badge preview.
                    SpanGrid grid = new SpanGrid(0, -1,
                            1, 1, 1, 1, deviceMetrics.getIconSize(), false, true,
                            data.getLabelFont(), data.getLabelIndex(), data.getLabelColor(),
                            data.isShadowEnabled(), data.getShadowSize(), data.getShadowColor());
                    AppItem app = new AppItem(activity.getComponentName(), 0L);
                    app.setCellIndex(7);
                    grid.addItem(new IconLabelItem(themeConfig, null, app, 0, 0, 1, 1, true,
                            new LabelLoader(application, "app:" + activity.getComponentName().flattenToShortString()),
                            new IconLoader(application, themeConfig, "app:" + activity.getComponentName().flattenToShortString(),
                                    deviceMetrics.getIconSize(), false, false, false, false)));

                    preview = (FragmentScreen)LayoutInflater.from(activity).
                            inflate(R.layout.fragment_screen, null);
                    preview.bindToScreen(grid, activity.getDesktopFragment());

                    // The preview goes into the overlay; every listener below redraws the badge by
                    // invalidating the item view returned by getItemViewAt(0, 0).
                    overlay.addView(preview);

                    enableSwitch = (Switch)container.findViewById(R.id.id_settings_dialog_general_unread_enable);
                    // Set before attaching the listener, which uses controls that are only looked
                    // up further down.
                    enableSwitch.setChecked(enabled);
                    enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Enables every other control only while badges are on. The background
                            // color additionally stays disabled while the icon color switch is on,
                            // matching that switch's own listener.
                            themeConfig.setUnreadEnabled(isChecked);
                            preview.getGridLayout().getItemViewAt(0, 0).invalidate();
                            iconColorSwitch.setEnabled(isChecked);
                            horizontalBar.setEnabled(isChecked);
                            verticalBar.setEnabled(isChecked);
                            radiusBar.setEnabled(isChecked);
                            backgroundColorView.setEnabled(isChecked && !themeConfig.isUnreadIconColor());
                            backgroundColorView.setAlpha((isChecked && !themeConfig.isUnreadIconColor()) ? 1 : 0.2F);
                            borderColorView.setEnabled(isChecked);
                            borderColorView.setAlpha(isChecked ? 1 : 0.2F);
                            thicknessBar.setEnabled(isChecked);
                            shadowColorView.setEnabled(isChecked);
                            shadowColorView.setAlpha(isChecked ? 1 : 0.2F);
                            labelSizeBar.setEnabled(isChecked);
                            labelColorView.setEnabled(isChecked);
                            labelColorView.setAlpha(isChecked ? 1 : 0.2F);
                            labelShadowColorView.setEnabled(isChecked);
                            labelShadowColorView.setAlpha(isChecked ? 1 : 0.2F);
                        }
                    });
                    iconColorSwitch = (Switch)container.findViewById(R.id.id_settings_dialog_general_unread_iconcolor);
                    iconColorSwitch.setChecked(iconColorEnabled);
                    iconColorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // With the icon color option on, the background color picker is
                            // disabled and dimmed to 20%.
                            themeConfig.setUnreadIconColor(isChecked);
                            preview.getGridLayout().getItemViewAt(0, 0).invalidate();
                            backgroundColorView.setEnabled(!isChecked);
                            backgroundColorView.setAlpha((!isChecked) ? 1 : 0.2F);
                        }
                    });
                    // Position bars map progress/99 to 0..1, so the reset position 1,0 opens at 99
                    // and 0 and converts back exactly.
                    horizontalBar = (SettingsSeekBar)container.findViewById(R.id.id_settings_dialog_general_unread_position_horiz);
                    horizontalBar.setMax(99);
                    horizontalBar.setProgress((int)(horizontalPosition * 99));
                    horizontalBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            themeConfig.setUnreadPositionX((float)progress / 99);
                            preview.getGridLayout().getItemViewAt(0, 0).invalidate();
                        }

                        @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                        @Override public void onStopTrackingTouch(SeekBar seekBar) { }
                    });
                    verticalBar = (SettingsSeekBar)container.findViewById(R.id.id_settings_dialog_general_unread_position_vert);
                    verticalBar.setMax(99);
                    verticalBar.setProgress((int)(verticalPosition * 99));
                    verticalBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            themeConfig.setUnreadPositionY((float)progress / 99);
                            preview.getGridLayout().getItemViewAt(0, 0).invalidate();
                        }

                        @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                        @Override public void onStopTrackingTouch(SeekBar seekBar) { }
                    });
                    // Radius uses the same 0..1 scale, but the round trip loses precision: the
                    // reset radius 0.8 opens at (int)79.2 = 79, and moving the bar stores 79/99,
                    // about 0.798.
                    radiusBar = (SettingsSeekBar)container.findViewById(R.id.id_settings_dialog_general_unread_background_radius);
                    radiusBar.setMax(99);
                    radiusBar.setProgress((int)(cornerRadius * 99));
                    radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            themeConfig.setUnreadRadius((float)progress / 99);
                            preview.getGridLayout().getItemViewAt(0, 0).invalidate();
                        }

                        @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                        @Override public void onStopTrackingTouch(SeekBar seekBar) { }
                    });
                    backgroundColorView = (ColorView)container.findViewById(R.id.id_settings_dialog_general_unread_background_color);
                    backgroundColorView.setColor(backgroundColor);
                    backgroundColorView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The style passed to each badge picker is the same style onReset
                            // restores for that color. These OK handlers store the color without
                            // an access check; access is checked in onApply.
                            final ColorPickerDialog dialog = new ColorPickerDialog(
                                    activity.getAccentContext(themeConfig.isDarkTheme()),
                                    themeConfig.getUnreadBackgroundColor(),
                                    DefaultStyles.PALE_YELLOW_STYLE, true, true);

                            float dialogWidth = Math.min(deviceMetrics.dpToPx(300), SettingsViewGeneral.this.getWidth());
                            dialog.getWindow().setLayout((int)dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            showDialog(dialog);

                            ((View)dialog.findViewById(R.id.id_settings_dialog_color_button_ok)).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    themeConfig.setUnreadBackgroundColor(dialog.getColor());
                                    // applyPaintStyle runs after the config change and before the
                                    // invalidate, so the redraw uses the updated style.
                                    ScreenItemView.applyPaintStyle(application, themeConfig);
                                    backgroundColorView.setColor(dialog.getColor());
                                    preview.getGridLayout().getItemViewAt(0, 0).invalidate();
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                    borderColorView = (ColorView)container.findViewById(R.id.id_settings_dialog_general_unread_border_color);
                    borderColorView.setColor(borderColor);
                    borderColorView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ColorPickerDialog dialog = new ColorPickerDialog(
                                    activity.getAccentContext(themeConfig.isDarkTheme()),
                                    themeConfig.getUnreadBorderColor(),
                                    DefaultStyles.WHITE_STYLE, true, true);

                            float dialogWidth = Math.min(deviceMetrics.dpToPx(300), SettingsViewGeneral.this.getWidth());
                            dialog.getWindow().setLayout((int)dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            showDialog(dialog);

                            ((View)dialog.findViewById(R.id.id_settings_dialog_color_button_ok)).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    themeConfig.setUnreadBorderColor(dialog.getColor());
                                    ScreenItemView.applyPaintStyle(application, themeConfig);
                                    borderColorView.setColor(dialog.getColor());
                                    preview.getGridLayout().getItemViewAt(0, 0).invalidate();
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                    thicknessBar = (SettingsSeekBar)container.findViewById(R.id.id_settings_dialog_general_unread_border_thickness);
                    // Border thickness in pixels from 0 to dpToPx(3), e.g. 0 to 6 at density 2;
                    // the progress is stored unchanged through setLabelStrokeWidth.
                    thicknessBar.setMax(deviceMetrics.dpToPx(3));
                    thicknessBar.setProgress(borderThickness);
                    thicknessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            themeConfig.setLabelStrokeWidth(progress);
                            ScreenItemView.applyPaintStyle(application, themeConfig);
                            preview.getGridLayout().getItemViewAt(0, 0).invalidate();
                        }

                        @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                        @Override public void onStopTrackingTouch(SeekBar seekBar) { }
                    });
                    shadowColorView = (ColorView)container.findViewById(R.id.id_settings_dialog_general_unread_background_shadow);
                    shadowColorView.setColor(shadowColor);
                    shadowColorView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ColorPickerDialog dialog = new ColorPickerDialog(
                                    activity.getAccentContext(themeConfig.isDarkTheme()),
                                    themeConfig.getUnreadShadowColor(),
                                    DefaultStyles.DARK_RED_STYLE, true, true);

                            float dialogWidth = Math.min(deviceMetrics.dpToPx(300), SettingsViewGeneral.this.getWidth());
                            dialog.getWindow().setLayout((int)dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            showDialog(dialog);

                            ((View)dialog.findViewById(R.id.id_settings_dialog_color_button_ok)).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    themeConfig.setUnreadShadowColor(dialog.getColor());
                                    ScreenItemView.applyPaintStyle(application, themeConfig);
                                    shadowColorView.setColor(dialog.getColor());
                                    preview.getGridLayout().getItemViewAt(0, 0).invalidate();
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                    labelSizeBar = (SettingsSeekBar)container.findViewById(R.id.id_settings_dialog_general_unread_label_size);
                    // Label size with a 7 dp offset: size = progress + dpToPx(7). At density 2 the
                    // bar spans 0..40 and sizes 14..54 px; the reset size dpToPx(15) = 30 px opens
                    // at 16.
                    labelSizeBar.setMax(deviceMetrics.dpToPx(20));
                    labelSizeBar.setProgress(labelSize - deviceMetrics.dpToPx(7));
                    labelSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            themeConfig.setUnreadLabelSize(progress + deviceMetrics.dpToPx(7));
                            ScreenItemView.applyPaintStyle(application, themeConfig);
                            preview.getGridLayout().getItemViewAt(0, 0).invalidate();
                        }

                        @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                        @Override public void onStopTrackingTouch(SeekBar seekBar) { }
                    });
                    labelColorView = (ColorView)container.findViewById(R.id.id_settings_dialog_general_unread_label_color);
                    labelColorView.setColor(labelColor);
                    labelColorView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ColorPickerDialog dialog = new ColorPickerDialog(
                                    activity.getAccentContext(themeConfig.isDarkTheme()),
                                    themeConfig.getUnreadLabelColor(),
                                    DefaultStyles.WHITE_STYLE, true, true);

                            float dialogWidth = Math.min(deviceMetrics.dpToPx(300), SettingsViewGeneral.this.getWidth());
                            dialog.getWindow().setLayout((int)dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            showDialog(dialog);

                            ((View)dialog.findViewById(R.id.id_settings_dialog_color_button_ok)).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    themeConfig.setUnreadLabelColor(dialog.getColor());
                                    ScreenItemView.applyPaintStyle(application, themeConfig);
                                    labelColorView.setColor(dialog.getColor());
                                    preview.getGridLayout().getItemViewAt(0, 0).invalidate();
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                    labelShadowColorView = (ColorView)container.findViewById(R.id.id_settings_dialog_general_unread_label_shadow);
                    labelShadowColorView.setColor(shadowColor);
                    labelShadowColorView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ColorPickerDialog dialog = new ColorPickerDialog(
                                    activity.getAccentContext(themeConfig.isDarkTheme()),
                                    themeConfig.getUnreadShadowColor(),
                                    DefaultStyles.DARK_RED_STYLE, true, true);

                            float dialogWidth = Math.min(deviceMetrics.dpToPx(300), SettingsViewGeneral.this.getWidth());
                            dialog.getWindow().setLayout((int)dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            showDialog(dialog);

                            ((View)dialog.findViewById(R.id.id_settings_dialog_color_button_ok)).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    themeConfig.setUnreadShadowColor(dialog.getColor());
                                    ScreenItemView.applyPaintStyle(application, themeConfig);
                                    labelShadowColorView.setColor(dialog.getColor());
                                    preview.getGridLayout().getItemViewAt(0, 0).invalidate();
                                    dialog.dismiss();
                                }
                            });
                        }
                    });

                    // The initial enabled state repeats the enable switch listener's rules,
                    // computed from the config because no listener has run yet.
                    iconColorSwitch.setEnabled(themeConfig.isUnreadEnabled());
                    horizontalBar.setEnabled(themeConfig.isUnreadEnabled());
                    verticalBar.setEnabled(themeConfig.isUnreadEnabled());
                    radiusBar.setEnabled(themeConfig.isUnreadEnabled());
                    backgroundColorView.setEnabled(themeConfig.isUnreadEnabled() && !themeConfig.isUnreadIconColor());
                    backgroundColorView.setAlpha((themeConfig.isUnreadEnabled() && !themeConfig.isUnreadIconColor()) ? 1 : 0.2F);
                    borderColorView.setEnabled(themeConfig.isUnreadEnabled());
                    borderColorView.setAlpha(themeConfig.isUnreadEnabled() ? 1 : 0.2F);
                    thicknessBar.setEnabled(themeConfig.isUnreadEnabled());
                    shadowColorView.setEnabled(themeConfig.isUnreadEnabled());
                    shadowColorView.setAlpha(themeConfig.isUnreadEnabled() ? 1 : 0.2F);
                    labelSizeBar.setEnabled(themeConfig.isUnreadEnabled());
                    labelColorView.setEnabled(themeConfig.isUnreadEnabled());
                    labelColorView.setAlpha(themeConfig.isUnreadEnabled() ? 1 : 0.2F);
                    labelShadowColorView.setEnabled(themeConfig.isUnreadEnabled());
                    labelShadowColorView.setAlpha(themeConfig.isUnreadEnabled() ? 1 : 0.2F);
                }

                // Restores all twelve snapshot values unless onApply succeeded.
                @Override
                public void onClosed(View container) {
                    if(isInteractive()) {
                        themeConfig.setUnreadEnabled(enabled);
                        themeConfig.setUnreadIconColor(iconColorEnabled);
                        themeConfig.setUnreadPositionX(horizontalPosition);
                        themeConfig.setUnreadPositionY(verticalPosition);
                        themeConfig.setUnreadRadius(cornerRadius);
                        themeConfig.setUnreadBackgroundColor(backgroundColor);
                        themeConfig.setUnreadBorderColor(borderColor);
                        themeConfig.setLabelStrokeWidth(borderThickness);
                        themeConfig.setUnreadShadowColor(shadowColor);
                        themeConfig.setUnreadLabelSize(labelSize);
                        themeConfig.setUnreadLabelColor(labelColor);
                        themeConfig.setUnreadLabelShadowColor(labelShadowColor);
                    }
                }

                // Writes the default badge style to the config first, then moves the controls to
                // match. Their listeners run as the values change and store the same values again,
                // except the 0.8 radius, which becomes 79/99 as traced above.
                @Override
                public void onReset(View container) {
                    themeConfig.setUnreadEnabled(true);
                    themeConfig.setUnreadIconColor(false);
                    themeConfig.setUnreadPositionX(1);
                    themeConfig.setUnreadPositionY(0);
                    themeConfig.setUnreadRadius(0.8F);
                    themeConfig.setUnreadBackgroundColor(DefaultStyles.PALE_YELLOW_STYLE);
                    themeConfig.setUnreadBorderColor(DefaultStyles.WHITE_STYLE);
                    themeConfig.setLabelStrokeWidth(deviceMetrics.dpToPx(1));
                    themeConfig.setUnreadShadowColor(DefaultStyles.DARK_RED_STYLE);
                    themeConfig.setUnreadLabelSize(deviceMetrics.dpToPx(15));
                    themeConfig.setUnreadLabelColor(DefaultStyles.WHITE_STYLE);
                    themeConfig.setUnreadLabelShadowColor(DefaultStyles.TRANSPARENT_STYLE);
                    LabeledIconView.applyPaintStyle(application, themeConfig);

                    enableSwitch.setChecked(themeConfig.isUnreadEnabled());
                    iconColorSwitch.setChecked(themeConfig.isUnreadIconColor());
                    horizontalBar.setProgress((int)(themeConfig.getUnreadPositionX() * 99));
                    verticalBar.setProgress((int)(themeConfig.getUnreadPositionY() * 99));
                    radiusBar.setProgress((int)(themeConfig.getUnreadRadius() * 99));
                    backgroundColorView.setColor(themeConfig.getUnreadBackgroundColor());
                    borderColorView.setColor(themeConfig.getUnreadBorderColor());
                    thicknessBar.setProgress(themeConfig.getLabelStrokeWidth());
                    shadowColorView.setColor(themeConfig.getUnreadShadowColor());
                    labelSizeBar.setProgress(themeConfig.getUnreadLabelSize() - deviceMetrics.dpToPx(7));
                    labelColorView.setColor(themeConfig.getUnreadLabelColor());
                    labelShadowColorView.setColor(themeConfig.getUnreadShadowColor());

                    preview.getGridLayout().getItemViewAt(0, 0).invalidate();
                }

                // Without access the dialog stays interactive, so onClosed later discards the
                // edits; only with access are they saved.
                @Override
                public void onApply(View container) {
                    if(((LauncherApplication)activity.getApplication()).isAvailable()) {
                        setInteractive(false);
                        Persistence.saveLauncher(application, themeConfig);
                    }
                    else ((LauncherApplication)activity.getApplication()).showGetProDialog(true);
                }
            });
        }
    }

    /**
     * Sets the screen orientation mode, applied live through updateRotation on each choice and
     * reverted on close unless applied. Codes: 0 portrait, 1 reverse portrait, 2 landscape, 3
     * reverse landscape, 4 full sensor.
     */
    private void showRotationDialog() {
        showSettings(R.layout.settings_dialog_general_rotation, new SettingsDialogCallbacks() {
            private int savedRotation;
            private RadioGroup rotationGroup;
            private RadioButton portraitButton;
            private RadioButton reversePortraitButton;
            private RadioButton landscapeButton;
            private RadioButton reverseLandscapeButton;
            private RadioButton fullSensorButton;

            @Override
            public void onViewInflated(View container) {
                savedRotation = themeConfig.getRotation();
                portraitButton = (RadioButton) container.findViewById(R.id.id_settings_dialog_general_rotation_radio_portrait);
                reversePortraitButton = (RadioButton) container.findViewById(R.id.id_settings_dialog_general_rotation_radio_reverseportrait);
                landscapeButton = (RadioButton) container.findViewById(R.id.id_settings_dialog_general_rotation_radio_landscape);
                reverseLandscapeButton = (RadioButton) container.findViewById(R.id.id_settings_dialog_general_rotation_radio_reverselandscape);
                fullSensorButton = (RadioButton) container.findViewById(R.id.id_settings_dialog_general_rotation_radio_fullsensor);

                // A stored code outside 0..4 leaves no button checked. This runs before the group
                // listener is attached, so opening does not call updateRotation.
                switch(savedRotation) {
                    case 0: portraitButton.setChecked(true); break;
                    case 1: reversePortraitButton.setChecked(true); break;
                    case 2: landscapeButton.setChecked(true); break;
                    case 3: reverseLandscapeButton.setChecked(true); break;
                    case 4: fullSensorButton.setChecked(true); break;
                }

                rotationGroup = (RadioGroup) container.findViewById(R.id.id_settings_dialog_general_rotation_radiogroup);
                rotationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.id_settings_dialog_general_rotation_radio_portrait: themeConfig.setRotation(0); break;
                            case R.id.id_settings_dialog_general_rotation_radio_reverseportrait: themeConfig.setRotation(1); break;
                            case R.id.id_settings_dialog_general_rotation_radio_landscape: themeConfig.setRotation(2); break;
                            case R.id.id_settings_dialog_general_rotation_radio_reverselandscape: themeConfig.setRotation(3); break;
                            case R.id.id_settings_dialog_general_rotation_radio_fullsensor: themeConfig.setRotation(4); break;
                        }
                        activity.updateRotation();
                    }
                });
            }

            @Override
            public void onClosed(View container) {
                if(isInteractive()) {
                    themeConfig.setRotation(savedRotation);
                    activity.updateRotation();
                }
            }

            // Checking the full sensor button runs the group listener when the selection changes;
            // the two following lines also cover the case where it was already checked and no
            // change event fires.
            @Override
            public void onReset(View container) {
                fullSensorButton.setChecked(true);
                themeConfig.setRotation(4);
                activity.updateRotation();
            }

            // Clearing the interactive flag first keeps onClosed from reverting the applied
            // rotation.
            @Override
            public void onApply(View container) {
                setInteractive(false);
                Persistence.saveLauncher(application, themeConfig);
            }
        });
    }

    /**
     * Six lock switches, each storing one lock flag in the config as it toggles; without access
     * the toggle is undone and the get-pro dialog shown.
     */
    private void showLockEditDialog() {
        showSettings(R.layout.settings_dialog_general_lockedit, new SettingsDialogCallbacks() {
            // Snapshot restored by onClosed when the dialog is closed without applying.
            private boolean resize;
            private boolean rearrange;
            private boolean addRemove;
            private boolean editItems;
            private boolean popupMenu;
            private boolean throwaway;
            private Switch resizeSwitch;
            private Switch rearrangeSwitch;
            private Switch addRemoveSwitch;
            private Switch editItemsSwitch;
            private Switch popupMenuSwitch;
            private Switch throwawaySwitch;
            @Override
            public void onViewInflated(View container) {
                resize = themeConfig.isResizeLocked();
                rearrange = themeConfig.isRearrangeLocked();
                addRemove = themeConfig.isAddRemoveLocked();
                editItems = themeConfig.isEditItemsLocked();
                popupMenu = themeConfig.isPopupMenuLocked();
                throwaway = themeConfig.isThrowawayLocked();
                onPause(container);
                // Shared listener keyed by switch id. Without access the switch is set back to its
                // previous state; CompoundButton suppresses the nested notification, so the revert
                // does not loop through this listener.
                CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(((LauncherApplication)activity.getApplication()).isAvailable()) {
                            switch (buttonView.getId()) {
                                case R.id.id_settings_general_lockedit_resize: themeConfig.setResizeLocked(isChecked); break;
                                case R.id.id_settings_general_lockedit_rearrange: themeConfig.setRearrangeLocked(isChecked); break;
                                case R.id.id_settings_general_lockedit_addremove: themeConfig.setAddRemoveLocked(isChecked); break;
                                case R.id.id_settings_general_lockedit_edititems: themeConfig.setEditItemsLocked(isChecked); break;
                                case R.id.id_settings_general_lockedit_popupmenu: themeConfig.setPopupMenuLocked(isChecked); break;
                                case R.id.id_settings_general_lockedit_throwaway: themeConfig.setThrowawayLocked(isChecked); break;
                            }
                        }
                        else {
                            buttonView.setChecked(!isChecked);
                            ((LauncherApplication)activity.getApplication()).showGetProDialog(true);
                        }
                    }
                };
                resizeSwitch = (Switch)container.findViewById(R.id.id_settings_general_lockedit_resize);
                // Each switch gets its value before the listener is attached, so setup counts as
                // no change and triggers no access check.
                resizeSwitch.setChecked(resize);
                resizeSwitch.setOnCheckedChangeListener(listener);
                rearrangeSwitch = (Switch)container.findViewById(R.id.id_settings_general_lockedit_rearrange);
                rearrangeSwitch.setChecked(rearrange);
                rearrangeSwitch.setOnCheckedChangeListener(listener);
                addRemoveSwitch = (Switch)container.findViewById(R.id.id_settings_general_lockedit_addremove);
                addRemoveSwitch.setChecked(addRemove);
                addRemoveSwitch.setOnCheckedChangeListener(listener);
                editItemsSwitch = (Switch)container.findViewById(R.id.id_settings_general_lockedit_edititems);
                editItemsSwitch.setChecked(editItems);
                editItemsSwitch.setOnCheckedChangeListener(listener);
                popupMenuSwitch = (Switch)container.findViewById(R.id.id_settings_general_lockedit_popupmenu);
                popupMenuSwitch.setChecked(popupMenu);
                popupMenuSwitch.setOnCheckedChangeListener(listener);
                throwawaySwitch = (Switch)container.findViewById(R.id.id_settings_general_lockedit_throwaway);
                throwawaySwitch.setChecked(throwaway);
                throwawaySwitch.setOnCheckedChangeListener(listener);
            }

            @Override
            public void onClosed(View container) {
                if(isInteractive()) {
                    themeConfig.setResizeLocked(resize);
                    themeConfig.setRearrangeLocked(rearrange);
                    themeConfig.setAddRemoveLocked(addRemove);
                    themeConfig.setEditItemsLocked(editItems);
                    themeConfig.setPopupMenuLocked(popupMenu);
                    themeConfig.setThrowawayLocked(throwaway);
                }
            }

            // All locks off except throwaway, which defaults to on. Both switches and config are
            // set, since the switch listener only stores values when access is granted.
            @Override
            public void onReset(View container) {
                resizeSwitch.setChecked(false);
                rearrangeSwitch.setChecked(false);
                addRemoveSwitch.setChecked(false);
                editItemsSwitch.setChecked(false);
                popupMenuSwitch.setChecked(false);
                throwawaySwitch.setChecked(true);
                themeConfig.setResizeLocked(false);
                themeConfig.setRearrangeLocked(false);
                themeConfig.setAddRemoveLocked(false);
                themeConfig.setEditItemsLocked(false);
                themeConfig.setPopupMenuLocked(false);
                themeConfig.setThrowawayLocked(true);
            }

            @Override
            public void onApply(View container) {
                setInteractive(false);
                Persistence.saveLauncher(application, themeConfig);
            }
        });
    }

    /**
     * Five behavior switches plus bars for animation speed and edge drag size. The switches follow
     * the lock dialog's pattern; the bars write live and, when released, save at once with access
     * or jump back to the opening value without it.
     */
    private void showTweaksDialog() {
        showSettings(R.layout.settings_dialog_general_tweaks, new SettingsDialogCallbacks() {
            private boolean overlapping;
            private boolean resizeAll;
            private boolean noMinSize;
            private boolean dropTargets;
            private boolean smoothResize;
            private float animSpeed;
            private int edgeDragSize;
            private Switch overlappingSwitch;
            private Switch resizeAllSwitch;
            private Switch noMinSizeSwitch;
            private Switch dropTargetsSwitch;
            private Switch smoothResizeSwitch;
            private SettingsSeekBar animSpeedBar;
            private SettingsSeekBar edgeDragBar;

            @Override
            public void onViewInflated(View container) {
                // Snapshot restored by onClosed; the two bar values are also the targets the bars
                // jump back to without access.
                overlapping = themeConfig.isRearrangeEnabled();
                resizeAll = themeConfig.isResizeAll();
                noMinSize = themeConfig.isNoMinSize();
                animSpeed = themeConfig.getAnimationScale();
                dropTargets = themeConfig.isDropTargetsShown();
                smoothResize = themeConfig.isSmoothResize();
                edgeDragSize = themeConfig.getEdgeDragSize();
                onPause(container);
                CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(((LauncherApplication)activity.getApplication()).isAvailable()) {
                            switch (buttonView.getId()) {
                                case R.id.id_settings_general_tweaks_overlapping: themeConfig.setRearrangeEnabled(isChecked); break;
                                case R.id.id_settings_general_tweaks_resizeall: themeConfig.setResizeAll(isChecked); break;
                                case R.id.id_settings_general_tweaks_nominsize: themeConfig.setNoMinSize(isChecked); break;
                                case R.id.id_settings_general_tweaks_droptargets: themeConfig.setDropTargetsShown(isChecked); break;
                                case R.id.id_settings_general_tweaks_smoothresize: themeConfig.setSmoothResize(isChecked); break;
                            }
                        }
                        else {
                            buttonView.setChecked(!isChecked);
                            ((LauncherApplication)activity.getApplication()).showGetProDialog(true);
                        }
                    }
                };
                overlappingSwitch = (Switch)container.findViewById(R.id.id_settings_general_tweaks_overlapping);
                overlappingSwitch.setChecked(overlapping);
                overlappingSwitch.setOnCheckedChangeListener(listener);
                resizeAllSwitch = (Switch)container.findViewById(R.id.id_settings_general_tweaks_resizeall);
                resizeAllSwitch.setChecked(resizeAll);
                resizeAllSwitch.setOnCheckedChangeListener(listener);
                noMinSizeSwitch = (Switch)container.findViewById(R.id.id_settings_general_tweaks_nominsize);
                noMinSizeSwitch.setChecked(noMinSize);
                noMinSizeSwitch.setOnCheckedChangeListener(listener);
                dropTargetsSwitch = (Switch)container.findViewById(R.id.id_settings_general_tweaks_droptargets);
                dropTargetsSwitch.setChecked(dropTargets);
                dropTargetsSwitch.setOnCheckedChangeListener(listener);
                smoothResizeSwitch = (Switch)container.findViewById(R.id.id_settings_general_tweaks_smoothresize);
                smoothResizeSwitch.setChecked(smoothResize);
                smoothResizeSwitch.setOnCheckedChangeListener(listener);
                animSpeedBar = (SettingsSeekBar)container.findViewById(R.id.id_settings_general_tweaks_animspeed);
                // Animation scale = 0.5 + (100 − progress)/100, so progress 0 gives 1.5, 50 gives
                // 1.0 and 99 gives 0.51. Durations in this file are multiplied by the scale, so
                // moving right makes them shorter. The starting position inverts the formula:
                // scale 1.0 opens at 100 − 50 = 50.
                animSpeedBar.setMax(99);
                animSpeedBar.setProgress(100 - (int)((animSpeed - 0.5F) * 100));
                animSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        themeConfig.setAnimationScale(0.5F + ((100 - (float)progress) / 100));
                    }

                    @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Saves on release rather than on every step. Without access the bar jumps
                        // back to the snapshot position, which fires onProgressChanged and puts
                        // the old scale back in the config.
                        if(application.isAvailable()) Persistence.saveLauncher(application, themeConfig);
                        else {
                            animSpeedBar.setProgress(100 - (int)((animSpeed - 0.5F) * 100));
                            application.showGetProDialog(true);
                        }
                    }
                });
                edgeDragBar = (SettingsSeekBar)container.findViewById(R.id.id_settings_general_tweaks_edgedragsize);
                // Edge drag size in pixels with a 5 dp offset: size = progress + dpToPx(5), bar
                // max dpToPx(99). At density 2 the size spans 10..208 px.
                edgeDragBar.setMax(deviceMetrics.dpToPx(99));
                edgeDragBar.setProgress(edgeDragSize - deviceMetrics.dpToPx(5));
                edgeDragBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        themeConfig.setEdgeDragSize(progress + deviceMetrics.dpToPx(5));
                    }

                    @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if(application.isAvailable()) Persistence.saveLauncher(application, themeConfig);
                        else {
                            edgeDragBar.setProgress(edgeDragSize - deviceMetrics.dpToPx(5));
                            application.showGetProDialog(true);
                        }
                    }
                });
            }

            @Override
            public void onClosed(View container) {
                if(isInteractive()) {
                    themeConfig.setRearrangeEnabled(overlapping);
                    themeConfig.setResizeAll(resizeAll);
                    themeConfig.setNoMinSize(noMinSize);
                    themeConfig.setDropTargetsShown(dropTargets);
                    themeConfig.setSmoothResize(smoothResize);
                    themeConfig.setAnimationScale(animSpeed);
                    themeConfig.setEdgeDragSize(edgeDragSize);
                }
            }

            // Moves switches and bars to the defaults, then stores the defaults directly. Bar
            // position 50 means scale 1.0, and dpToPx(20) plus the 5 dp offset approximates 25 dp;
            // the explicit setters afterwards store the exact values.
            @Override
            public void onReset(View container) {
                overlappingSwitch.setChecked(false);
                resizeAllSwitch.setChecked(true);
                noMinSizeSwitch.setChecked(true);
                dropTargetsSwitch.setChecked(true);
                smoothResizeSwitch.setChecked(false);
                animSpeedBar.setProgress(50);
                edgeDragBar.setProgress(deviceMetrics.dpToPx(20));
                themeConfig.setRearrangeEnabled(false);
                themeConfig.setResizeAll(true);
                themeConfig.setNoMinSize(true);
                themeConfig.setDropTargetsShown(true);
                themeConfig.setSmoothResize(false);
                themeConfig.setAnimationScale(1.0F);
                themeConfig.setEdgeDragSize(deviceMetrics.dpToPx(25));
            }

            @Override
            public void onApply(View container) {
                // Refreshes the home layout for the new tweaks before saving.
                setInteractive(false);
                home.updateLayout(false);
                Persistence.saveLauncher(application, themeConfig);
            }
        });
    }

    /**
     * Picks the app launch animation, codes 0 to 8. Each radio click also opens
     * LaunchAnimationPreviewActivity through activity.launchActivity, so the chosen animation can
     * be seen at once.
     */
    private void showLaunchAnimationDialog() {
        showSettings(R.layout.settings_dialog_general_launchanimation, new SettingsDialogCallbacks() {
            private int savedAnimation;
            private RadioGroup animationGroup;
            private RadioButton defaultButton;
            private RadioButton zoomRevealButton;
            private RadioButton slideUpButton;
            private RadioButton fadeButton;
            private RadioButton zoomButton;
            private RadioButton spinButton;
            private RadioButton slideLeftButton;
            private RadioButton slideRightButton;
            private RadioButton blinkButton;

            // Checks the button for savedAnimation; codes outside 0..8 check none. Codes do not
            // follow the layout order: fade is 3, zoom 4, spin 5, slide left 6, slide right 7.
            private void checkSelected() {
                switch(savedAnimation) {
                    case 0: {
                        defaultButton.setChecked(true);
                        break;
                    }
                    case 1: {
                        zoomRevealButton.setChecked(true);
                        break;
                    }
                    case 2: {
                        slideUpButton.setChecked(true);
                        break;
                    }
                    case 3: {
                        fadeButton.setChecked(true);
                        break;
                    }
                    case 4: {
                        zoomButton.setChecked(true);
                        break;
                    }
                    case 5: {
                        spinButton.setChecked(true);
                        break;
                    }
                    case 6: {
                        slideLeftButton.setChecked(true);
                        break;
                    }
                    case 7: {
                        slideRightButton.setChecked(true);
                        break;
                    }
                    case 8: {
                        blinkButton.setChecked(true);
                        break;
                    }
                }
            }

            @Override
            public void onViewInflated(final View container) {
                savedAnimation = themeConfig.getLaunchAnimation();
                defaultButton =
                        (RadioButton)container.findViewById(R.id.id_settings_dialog_general_launchanimation_radio_default);
                zoomRevealButton =
                        (RadioButton)container.findViewById(R.id.id_settings_dialog_general_launchanimation_radio_zoomreveal);
                slideUpButton =
                        (RadioButton)container.findViewById(R.id.id_settings_dialog_general_launchanimation_radio_slideup);
                fadeButton =
                        (RadioButton)container.findViewById(R.id.id_settings_dialog_general_launchanimation_radio_fade);
                zoomButton =
                        (RadioButton)container.findViewById(R.id.id_settings_dialog_general_launchanimation_radio_zoom);
                spinButton =
                        (RadioButton)container.findViewById(R.id.id_settings_dialog_general_launchanimation_radio_spin);
                slideLeftButton =
                        (RadioButton)container.findViewById(R.id.id_settings_dialog_general_launchanimation_radio_slideleft);
                slideRightButton =
                        (RadioButton)container.findViewById(R.id.id_settings_dialog_general_launchanimation_radio_slideright);
                blinkButton =
                        (RadioButton)container.findViewById(R.id.id_settings_dialog_general_launchanimation_radio_blink);

                // Runs before the group listener is attached, so restoring the selection does not
                // write to the config.
                checkSelected();

                animationGroup = (RadioGroup)container.findViewById(R.id.id_settings_dialog_general_launchanimation_radiogroup);
                animationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.id_settings_dialog_general_launchanimation_radio_default:
                                themeConfig.setLaunchAnimation(0); break;
                            case R.id.id_settings_dialog_general_launchanimation_radio_zoomreveal:
                                themeConfig.setLaunchAnimation(1); break;
                            case R.id.id_settings_dialog_general_launchanimation_radio_slideup:
                                themeConfig.setLaunchAnimation(2); break;
                            case R.id.id_settings_dialog_general_launchanimation_radio_slideleft:
                                themeConfig.setLaunchAnimation(6); break;
                            case R.id.id_settings_dialog_general_launchanimation_radio_slideright:
                                themeConfig.setLaunchAnimation(7); break;
                            case R.id.id_settings_dialog_general_launchanimation_radio_zoom:
                                themeConfig.setLaunchAnimation(4); break;
                            case R.id.id_settings_dialog_general_launchanimation_radio_fade:
                                themeConfig.setLaunchAnimation(3); break;
                            case R.id.id_settings_dialog_general_launchanimation_radio_spin:
                                themeConfig.setLaunchAnimation(5); break;
                            case R.id.id_settings_dialog_general_launchanimation_radio_blink:
                                themeConfig.setLaunchAnimation(8); break;
                        }
                        activity.updateRotation();
                    }
                });

                // CompoundButton.performClick toggles the button before calling its click
                // listener, so the group listener has stored the new animation by the time the
                // preview activity is launched.
                OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, LaunchAnimationPreviewActivity.class);
                        activity.launchActivity(v, intent);
                    }
                };

                defaultButton.setOnClickListener(listener);
                zoomRevealButton.setOnClickListener(listener);
                slideUpButton.setOnClickListener(listener);
                fadeButton.setOnClickListener(listener);
                zoomButton.setOnClickListener(listener);
                slideLeftButton.setOnClickListener(listener);
                slideRightButton.setOnClickListener(listener);
                spinButton.setOnClickListener(listener);
                blinkButton.setOnClickListener(listener);
            }

            // Puts the saved animation back unless the dialog was applied.
            @Override
            public void onClosed(View container) {
                if (isInteractive())
                    themeConfig.setLaunchAnimation(savedAnimation);
            }

            // Checking the default button runs the group listener, which sets 0; no preview
            // starts, since only clicks launch it.
            @Override
            public void onReset(View container) {
                defaultButton.setChecked(true);
                themeConfig.setLaunchAnimation(0);
            }

            @Override
            public void onApply(View container) {
                setInteractive(false);
                Persistence.saveLauncher(application, themeConfig);
            }
        });
    }

    /**
     * Picks the icon animation (none, glow, push down, wobble) and its delay, shown on an 80 dp
     * copy of this launcher's icon in the overlay that replays the animation every second. Push
     * down and wobble need access; selecting them without it restores the opening choice.
     */
    private void showIconAnimationDialog() {
        showSettings(R.layout.settings_dialog_general_iconanimation, new SettingsDialogCallbacks() {
            // Snapshot restored by onCloseStart unless the dialog was applied.
            private int savedAnimation;
            private int savedDelay;

            private RadioGroup animationGroup;
            private RadioButton noneButton;
            private RadioButton glowButton;
            private RadioButton pushDownButton;
            private RadioButton wobbleButton;
            private SettingsSeekBar delayBar;

            // iconView is the preview; animationRunnable replays its animation until closing
            // starts.
            private LabeledIconView iconView;
            private Runnable animationRunnable;

            // Checks the button for savedAnimation and enables the delay bar for every animation
            // except none. delayBar must already be looked up when this runs.
            public void checkSelected() {
                switch(savedAnimation) {
                    case 0: {
                        noneButton.setChecked(true);
                        delayBar.setEnabled(false);
                        break;
                    }
                    case 1: {
                        glowButton.setChecked(true);
                        delayBar.setEnabled(true);
                        break;
                    }
                    case 2: {
                        pushDownButton.setChecked(true);
                        delayBar.setEnabled(true);
                        break;
                    }
                    case 3: {
                        wobbleButton.setChecked(true);
                        delayBar.setEnabled(true);
                        break;
                    }
                }
            }

            @Override
            public void onSettingsOpening(final View container) {
                savedAnimation = themeConfig.getIconAnimation();
                savedDelay = themeConfig.getIconAnimationDelay();

                // The onPause below badges the two access-gated buttons; calling it here gives
                // them their initial state.
                onPause(container);

                noneButton =
                        (RadioButton)container.findViewById(R.id.id_settings_dialog_general_iconanimation_radio_none);
                glowButton =
                        (RadioButton)container.findViewById(R.id.id_settings_dialog_general_iconanimation_radio_glow);
                pushDownButton =
                        (RadioButton)container.findViewById(R.id.id_settings_dialog_general_iconanimation_radio_pushdown);
                wobbleButton =
                        (RadioButton)container.findViewById(R.id.id_settings_dialog_general_iconanimation_radio_wobble);
                animationGroup = (RadioGroup)container.findViewById(R.id.id_settings_dialog_general_iconanimation_radiogroup);
                delayBar = (SettingsSeekBar)container.findViewById(R.id.id_settings_dialog_general_iconanimation_seekbar_delay);

                // The label is passed as a literal string through the str: prefix, the icon
                // through this activity's component at 150 dp.
                AppItem item = new AppItem(activity.getComponentName(), 0L);
                IconLabelItem itemLabel = new IconLabelItem(themeConfig, null, item, 0, 0, 1, 1, true,
                        new LabelLoader(application, "str:" + SettingsViewGeneral.this.getResources().getString(R.string.lpp_name)),
                        new IconLoader(application, application.getLauncherData(),
                                "app:" + activity.getComponentName().flattenToShortString(),
                                deviceMetrics.dpToPx(150), false, false, false, false));
                iconView = new LabeledIconView(activity, activity.getDesktopFragment().getScreen(0), itemLabel);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(deviceMetrics.dpToPx(80), deviceMetrics.dpToPx(80));
                params.gravity = Gravity.CENTER;
                // The preview is centered in the overlay at 80 dp square.
                overlay.addView(iconView, params);

                // Called after delayBar is found and before the group listener is attached, so the
                // initial check neither meets a null bar nor writes the config.
                checkSelected();

                animationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // None and glow are always stored; push down and wobble only with access.
                        // Otherwise checkSelected re-checks the button for the value saved when
                        // opening, not the last accepted choice, and that change notifies this
                        // listener again for the restored button.
                        switch(checkedId) {
                            case R.id.id_settings_dialog_general_iconanimation_radio_none: {
                                themeConfig.setIconAnimation(0);
                                delayBar.setEnabled(false);
                                break;
                            }
                            case R.id.id_settings_dialog_general_iconanimation_radio_glow: {
                                themeConfig.setIconAnimation(1);
                                delayBar.setEnabled(true);
                                break;
                            }
                            case R.id.id_settings_dialog_general_iconanimation_radio_pushdown: {
                                if(((LauncherApplication)activity.getApplication()).isAvailable()) {
                                    themeConfig.setIconAnimation(2);
                                    delayBar.setEnabled(true);
                                }
                                else {
                                    checkSelected();
                                    ((LauncherApplication)activity.getApplication()).showGetProDialog(true);
                                }
                                break;
                            }
                            case R.id.id_settings_dialog_general_iconanimation_radio_wobble: {
                                if(((LauncherApplication)activity.getApplication()).isAvailable()) {
                                    themeConfig.setIconAnimation(3);
                                    delayBar.setEnabled(true);
                                }
                                else {
                                    checkSelected();
                                    ((LauncherApplication)activity.getApplication()).showGetProDialog(true);
                                }
                                break;
                            }
                        }
                    }
                });
                delayBar.setMax(99);
                // The delay is stored as the raw progress, 0..99; the reset value is 20.
                delayBar.setProgress(themeConfig.getIconAnimationDelay());
                delayBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        themeConfig.setIconAnimationDelay(progress);
                    }

                    @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                    @Override public void onStopTrackingTouch(SeekBar seekBar) { }
                });
            }

            // Shows the home container with only the overlay preview, then starts the replay loop.
            @Override
            public void onSettingsOpened(View container) {
                home.setVisibility(View.VISIBLE);
                desktop.setVisibility(View.GONE);
                dock.setVisibility(View.GONE);
                fixedDock.setVisibility(View.GONE);
                fakeDock.setVisibility(View.GONE);
                // replays the icon animation on the preview once a second
                animationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        activity.runIconAnimation((ScreenItemView)iconView, (Runnable) null);
                        // Removing pending copies before reposting keeps at most one replay
                        // scheduled, even if the runnable is started twice.
                        if(animationRunnable != null) dragLayer.removeCallbacks(animationRunnable);
                        dragLayer.postOnAnimationDelayed(animationRunnable, 1000);
                    }
                };
                // The first replay runs on the next animation frame rather than after a full
                // second.
                dragLayer.postOnAnimation(animationRunnable);
            }

            // Stops the replay loop first so no replay runs after closing, restores the home views
            // as the other preview dialogs do, and puts back the saved animation and delay unless
            // applied.
            @Override
            public void onCloseStart(View container) {
                if(animationRunnable != null) dragLayer.removeCallbacks(animationRunnable);

                home.setVisibility(View.INVISIBLE);
                desktop.setVisibility(View.VISIBLE);
                dock.setVisibility(themeConfig.getDockSettings().isEnabled() ? View.VISIBLE : View.GONE);
                fixedDock.setVisibility(themeConfig.getFixedDock().isEnabled() ? View.VISIBLE : View.GONE);
                fakeDock.setVisibility(themeConfig.getCurrentScreen().isAutoArrange() ? View.VISIBLE : View.GONE);

                if(isInteractive()) {
                    themeConfig.setIconAnimation(savedAnimation);
                    themeConfig.setIconAnimationDelay(savedDelay);
                }
            }

            // Badges the push down and wobble buttons when access is missing, matching the checks
            // in the group listener.
            @Override
            public void onPause(View container) {
                container.findViewById(R.id.id_settings_dialog_general_iconanimation_radio_pushdown).
                        setBackgroundResource(
                                ((LauncherApplication)activity.getApplication()).isAvailable() ? Color.TRANSPARENT : R.drawable.pro_only_top);
                container.findViewById(R.id.id_settings_dialog_general_iconanimation_radio_wobble).
                        setBackgroundResource(
                                ((LauncherApplication)activity.getApplication()).isAvailable() ? Color.TRANSPARENT : R.drawable.pro_only_top);
            }

            // Glow with a delay of 20. Checking glow runs the group listener when the selection
            // changes, which also enables the delay bar.
            @Override
            public void onReset(View container) {
                themeConfig.setIconAnimation(1);
                themeConfig.setIconAnimationDelay(20);
                glowButton.setChecked(true);
                delayBar.setProgress(20);
            }

            @Override
            public void onApply(View container) {
                setInteractive(false);
                Persistence.saveLauncher(application, themeConfig);
            }
        });
    }
}
