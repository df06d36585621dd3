package com.pritavan.app.launcherpp.freemium.view.settings;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.pritavan.android.util.dialog.ColorPickerDialog;
import com.pritavan.android.util.dialog.ColorView;
import com.pritavan.android.util.dialog.FontPickerDialog;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.layout.PagedLayout;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.FragmentAppDrawer;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for the app drawer. The action-panel page previews edits on the live drawer and
 * rolls them back on close unless they were applied.
 */
public class SettingsViewAppDrawer extends BaseSettingsDialog {
    com.pritavan.app.launcherpp.freemium.layout.LauncherLayout settings;
    private PagedLayout animationState;
    Rect bounds = new Rect();

    /**
     * Opens the action-panel page. The callbacks keep the controls, the drawer and the stored
     * layout settings in step. Their fields hold the values read when the view is inflated.
     */
    private void showActionPanelSettings() {
        showSettings(R.layout.settings_dialog_appdrawer_actionpanel, new SettingsDialogCallbacks() {
            private boolean lockedLayout;
            private FontSpec labelFont;
            private Swatch pressedImage;
            private Swatch focusedImage;

            @Override
            public boolean isLandscape(LauncherActivity activity) {
                // Landscape is taken as the plain opposite of portrait. No other state is checked.
                return !deviceMetrics.isPortrait();
            }

            @Override
            public void onViewInflated(View v) {
                // Snapshot of the values that onClosed writes back when the page closes without
                // onApply. It must be read before any listener below can change settings.
                lockedLayout = settings.isLockedLayout();
                labelFont = settings.getLabelStyle();
                pressedImage = settings.getPressedImage();
                focusedImage = settings.getFocusedImage();
                backgroundImage = settings.getBackgroundImage();
                selectedBackground = settings.getSelectedBackground();

                // Paints the pro-only markers on the gated frames. It finds those frames through v
                // itself, so it does not depend on the fields assigned below.
                onPause(v);

                enabledSwitch = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_enabled);
                rightButtonSwitch = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_button_right);
                fontFamilyView = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_fontfamily);
                fontStyleSpinner = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_fontstyle);
                labelColorView = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_labelcolor);
                shadowColorView = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_shadowcolor);
                backgroundColorView = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_backgroundcolor);
                backgroundShadowColorView = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_backgroundshadowcolor);
                positionSpinner = v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_position);

                // The switch stands for the locked-layout flag. Turning it off disables every
                // other control on the page and dims the colour swatches to 20% alpha.
                enabledSwitch.setChecked(settings.isLockedLayout());
                enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        settings.setLockedLayout(isChecked);
                        refreshPanel();
                        rightButtonSwitch.setEnabled(isChecked);
                        positionSpinner.setEnabled(isChecked);
                        fontFamilyView.setEnabled(isChecked);
                        fontStyleSpinner.setEnabled(isChecked);
                        labelColorView.setEnabled(isChecked);
                        labelColorView.setAlpha(isChecked ? 1f : 0.2f);
                        shadowColorView.setEnabled(isChecked);
                        shadowColorView.setAlpha(isChecked ? 1f : 0.2f);
                        backgroundColorView.setEnabled(isChecked);
                        backgroundColorView.setAlpha(isChecked ? 1f : 0.2f);
                        backgroundShadowColorView.setEnabled(isChecked);
                        backgroundShadowColorView.setAlpha(isChecked ? 1f : 0.2f);
                    }

                    public void citrus() {}
                });

                // Checked means 3 items and unchecked means 5. Any other stored count shows as
                // unchecked.
                rightButtonSwitch.setChecked(settings.getMaxItems() == 3);
                rightButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        settings.setMaxItems(isChecked ? 3 : 5);
                        refreshPanel();
                    }

                    public void citrus() {}
                });

                // Initial enabled and alpha state, matching what the switch listener sets. The
                // background swatches read isEnabled() just after setting it, which gives the same
                // result as isLockedLayout().
                rightButtonSwitch.setEnabled(settings.isLockedLayout());
                positionSpinner.setEnabled(settings.isLockedLayout());
                fontFamilyView.setEnabled(settings.isLockedLayout());
                fontStyleSpinner.setEnabled(settings.isLockedLayout());
                labelColorView.setEnabled(settings.isLockedLayout());
                labelColorView.setAlpha(settings.isLockedLayout() ? 1f : 0.2f);
                shadowColorView.setEnabled(settings.isLockedLayout());
                shadowColorView.setAlpha(settings.isLockedLayout() ? 1f : 0.2f);
                backgroundColorView.setEnabled(settings.isLockedLayout());
                backgroundColorView.setAlpha(backgroundColorView.isEnabled() ? 1f : 0.2f);
                backgroundShadowColorView.setEnabled(settings.isLockedLayout());
                backgroundShadowColorView.setAlpha(backgroundShadowColorView.isEnabled() ? 1f : 0.2f);
                fontFamilyView.setText(labelFont.getSource());
                fontFamilyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picked font is committed only from the picker's OK button. The
                        // dialog is dismissed on that click whether or not the change was allowed.
                        final FontPickerDialog fontPicker = new FontPickerDialog(activity.getAccentContext(themeConfig.getDialogTheme()));
                        showDialog(fontPicker);
                        fontPicker.findViewById(R.id.id_fontpicker_dialog_button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (((LauncherApplication) activity.getApplication()).isAvailable()) {
                                    FontSpec selectedFont = fontPicker.getSelectedFont();
                                    if (selectedFont != null) {
                                        // The spec format is "<kind>:<family>:<style>:<source>",
                                        // as in the reset default
                                        // "priv:sans-serif-condensed:0:Sans serif condensed". The
                                        // current label style is carried over in both branches.
                                        if (selectedFont.getSpec().startsWith("priv:")) {
                                            settings.setLabelFont(new FontSpec(application, "priv:" + selectedFont.getFamily() + ":" + settings.getLabelStyle().getStyle() + ":" + selectedFont.getSource()));
                                        } else {
                                            // Moves the picked font from "temp" to "dock" before
                                            // building a "pers:dock:..." spec that names it there.
                                            Persistence.moveFont(application, "temp", "dock");
                                            settings.setLabelFont(new FontSpec(application, "pers:" + "dock" + ":" + settings.getLabelStyle().getStyle() + ":" + selectedFont.getSource()));
                                        }
                                        fontFamilyView.setText(selectedFont.getSource());
                                        refreshPanel();
                                    }
                                } else {
                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                }
                                fontPicker.dismiss();
                            }

                            public void citrus() {}
                        });
                    }

                    public void citrus() {}
                });

                // The list order must match the Typeface constants NORMAL=0, BOLD=1, ITALIC=2 and
                // BOLD_ITALIC=3. setSelection(getStyle()) relies on the index equalling the style
                // value.
                List<String> fontStyles = new ArrayList<>();
                fontStyles.add("normal");
                fontStyles.add("bold");
                fontStyles.add("italic");
                fontStyles.add("bold-italic");
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, fontStyles);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fontStyleSpinner.setAdapter(adapter);
                fontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Programmatic setSelection calls also land here: the initial one, the
                        // revert below and onReset. When the position already matches the stored
                        // style, nothing happens, so those calls neither rewrite the font nor open
                        // the pro dialog.
                        if (position != currentStyleIndex()) {
                            if (((LauncherApplication) activity.getApplication()).isAvailable()) {
                                int style = Typeface.NORMAL;
                                switch (position) {
                                    case 1:
                                        style = Typeface.BOLD;
                                        break;
                                    case 2:
                                        style = Typeface.ITALIC;
                                        break;
                                    case 3:
                                        style = Typeface.BOLD_ITALIC;
                                        break;
                                }
                                // Only the style part changes. Family, source and the
                                // "priv:"/"pers:" prefix are kept from the current label font.
                                if (settings.getLabelStyle().getSpec().startsWith("priv:")) {
                                    settings.setLabelFont(new FontSpec(application, "priv:" + settings.getLabelStyle().getFamily() + ":" + style + ":" + settings.getLabelStyle().getSource()));
                                } else {
                                    settings.setLabelFont(new FontSpec(application, "pers:" + settings.getLabelStyle().getFamily() + ":" + style + ":" + settings.getLabelStyle().getSource()));
                                }

                                refreshPanel();
                            } else {
                                // When the feature is not available, the spinner is put back on
                                // the stored style. The event that this revert triggers matches
                                // the stored style and is ignored.
                                fontStyleSpinner.setSelection(settings.getLabelStyle().getStyle());
                                ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                            }
                        }
                    }

                    private int currentStyleIndex() {
                        switch (settings.getLabelStyle().getStyle()) {
                            case Typeface.NORMAL:
                                return 0;
                            case Typeface.BOLD:
                                return 1;
                            case Typeface.ITALIC:
                                return 2;
                            case Typeface.BOLD_ITALIC:
                                return 3;
                        }
                        // 4 matches no spinner position (0–3). With an unknown stored style, any
                        // selection counts as a change.
                        return 4;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                    public void citrus() {}
                });
                // Set after the listener is installed. The index-equality guard keeps this initial
                // selection from acting.
                fontStyleSpinner.setSelection(settings.getLabelStyle().getStyle());

                List<String> positions = new ArrayList<>();
                positions.add(getResources().getString(R.string.top));
                positions.add(getResources().getString(R.string.bottom));

                ArrayAdapter<String> positionAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, positions);
                positionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                positionSpinner.setAdapter(positionAdapter);
                positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Same guard as the style spinner. It keeps programmatic selections from
                        // writing settings or showing the pro dialog.
                        if (position != currentGravityIndex()) {
                            if (((LauncherApplication) activity.getApplication()).isAvailable()) {
                                int gravity = 0;
                                switch (position) {
                                    case 0:
                                        gravity = Gravity.TOP;
                                        break;
                                    case 1:
                                        gravity = Gravity.BOTTOM;
                                        break;
                                }
                                // The gravity value, TOP or BOTTOM, is stored through
                                // setPageHeight, and getPageHeight is read back as gravity
                                // everywhere on this page.
                                settings.setPageHeight(gravity);
                                refreshPanel();
                            } else {
                                // Any stored value other than TOP is shown as bottom, both here
                                // and in the initial selection.
                                positionSpinner.setSelection(settings.getPageHeight() == Gravity.TOP ? 0 : 1);
                                ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                            }
                        }
                    }

                    private int currentGravityIndex() {
                        switch (settings.getPageHeight()) {
                            case Gravity.TOP:
                                return 0;
                            case Gravity.BOTTOM:
                                return 1;
                        }

                        // -1 matches no position. With a stored value other than TOP or BOTTOM,
                        // any selection counts as a change.
                        return -1;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                    public void citrus() {}
                });
                positionSpinner.setSelection(settings.getPageHeight() == Gravity.TOP ? 0 : 1);

                // The label colour swatch edits the pressed-image swatch in settings. The shadow
                // swatch below edits the focused image.
                labelColorView.setColor(settings.getPressedImage());
                labelColorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ColorPickerDialog colorDialog = new ColorPickerDialog(activity.getAccentContext(themeConfig.getDialogTheme()), settings.getPressedImage(), DefaultStyles.BLUE_GRAY_STYLE, true, true);
                        // The dialog is 300dp wide but never wider than this view. For example, at
                        // density 3 on a 1080px-wide view it gets 900px, and on an 800px view it
                        // gets 800px.
                        float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
                        colorDialog.getWindow().setLayout((int) dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                        showDialog(colorDialog);
                        colorDialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Label colour is pro-gated like the font and position controls.
                                // Its frame is also marked in onPause.
                                if (((LauncherApplication) activity.getApplication()).isAvailable()) {
                                    labelColorView.setColor(colorDialog.getColor());
                                    settings.setPressedImage(colorDialog.getColor());
                                    refreshPanel();
                                } else {
                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                }
                                colorDialog.dismiss();
                            }

                            public void citrus() {}
                        });
                    }

                    public void citrus() {}
                });

                shadowColorView.setColor(settings.getFocusedImage());
                shadowColorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ColorPickerDialog colorDialog = new ColorPickerDialog(activity.getAccentContext(themeConfig.getDialogTheme()), settings.getFocusedImage(), DefaultStyles.CLEAR_STYLE, true, true);
                        float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
                        colorDialog.getWindow().setLayout((int) dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                        showDialog(colorDialog);
                        colorDialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (((LauncherApplication) activity.getApplication()).isAvailable()) {
                                    shadowColorView.setColor(colorDialog.getColor());
                                    settings.setFocusedImage(colorDialog.getColor());
                                    refreshPanel();
                                } else {
                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                }
                                colorDialog.dismiss();
                            }

                            public void citrus() {}
                        });
                    }

                    public void citrus() {}
                });

                backgroundColorView.setColor(settings.getBackgroundImage());
                backgroundColorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ColorPickerDialog colorDialog = new ColorPickerDialog(activity.getAccentContext(themeConfig.getDialogTheme()), settings.getBackgroundImage(), DefaultStyles.EMPTY_STYLE, true, true);
                        float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
                        colorDialog.getWindow().setLayout((int) dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                        showDialog(colorDialog);
                        colorDialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The background colours are not gated by isAvailable and have no
                                // pro-only marker in onPause.
                                backgroundColorView.setColor(colorDialog.getColor());
                                colorDialog.dismiss();
                                settings.setBackgroundImage(colorDialog.getColor());
                                refreshPanel();
                            }

                            public void citrus() {}
                        });
                    }

                    public void citrus() {}
                });

                backgroundShadowColorView.setColor(settings.getSelectedBackground());
                backgroundShadowColorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ColorPickerDialog colorDialog = new ColorPickerDialog(activity.getAccentContext(themeConfig.getDialogTheme()), settings.getSelectedBackground(), DefaultStyles.RED_SHADOW_STYLE, true, true);
                        float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
                        colorDialog.getWindow().setLayout((int) dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                        showDialog(colorDialog);
                        colorDialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                backgroundShadowColorView.setColor(colorDialog.getColor());
                                colorDialog.dismiss();
                                settings.setSelectedBackground(colorDialog.getColor());
                                refreshPanel();
                            }

                            public void citrus() {}
                        });
                    }

                    public void citrus() {}
                });

                // The desktop layout's wallpaper is applied here. onSettingsOpening applies the
                // drawer settings' wallpaper instead.
                application.getLauncherData().getDesktopLayout().getWallpaper().apply(activity, true, 0, null, null, true);
                onResume(v);

                // Limits the home view to the drag layer's padded content area and fills that same
                // area with the drag colour, so the preview leaves the padding uncovered. onClosed
                // clears both.
                home.setClipBounds(new Rect(
                        dragLayer.getPaddingLeft(),
                        dragLayer.getPaddingTop(),
                        dragLayer.getWidth() - dragLayer.getPaddingRight(),
                        dragLayer.getHeight() - dragLayer.getPaddingBottom()));
                home.setBackground(new InsetDrawable(
                        new ColorDrawable(settings.getDragImage().resolveColor(application)),
                        dragLayer.getPaddingLeft(),
                        dragLayer.getPaddingTop(),
                        dragLayer.getPaddingRight(),
                        dragLayer.getPaddingBottom()));

                refreshPanel();

                // Opens the action panel so edits are visible as they are made.
                appDrawer.getDrawerLayout().setDrawerOpen(appDrawer.findViewById(R.id.id_drawer_action_panel_frame));
            }

            @Override
            public void onSettingsOpening(View v) {
                // Hides the drawer and the folder and dock fragments while the page opens.
                // onClosed makes the drawer and the desktop, dock and fixed dock views visible
                // again.
                resetView(appDrawer, View.INVISIBLE);
                settings.getWallpaper().apply(activity, true, 0, null, null, true);
                activity.getFolderFragment().setVisibility(View.GONE);

                activity.getDockFragment().setVisibility(View.GONE);
                activity.getLeftDockFragment().setVisibility(View.GONE);
                activity.getRightDockFragment().setVisibility(View.GONE);
            }

            @Override
            public void citrus() {}

            @Override
            public void onPause(View v) {
                boolean isAvailable = ((LauncherApplication) activity.getApplication()).isAvailable();
                // A background of 0 clears the marker. Only position, font family, font style,
                // label colour and shadow colour are marked, the same controls whose handlers
                // check isAvailable.
                v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_position_frame).setBackgroundResource(isAvailable ? 0 : R.drawable.pro_only_top);
                v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_fontfamily_frame).setBackgroundResource(isAvailable ? 0 : R.drawable.pro_only_top);
                v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_fontstyle_frame).setBackgroundResource(isAvailable ? 0 : R.drawable.pro_only_top);
                v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_labelcolor_frame).setBackgroundResource(isAvailable ? 0 : R.drawable.pro_only_top);

                v.findViewById(R.id.id_settings_dialog_appdrawer_actionpanel_shadowcolor_frame).setBackgroundResource(isAvailable ? 0 : R.drawable.pro_only_top);
            }

            @Override
            public void onResume(View v) {
                refreshPanel();
            }

            @Override
            public void onPreviewLayoutEnd(View v) {
                // Recomputed after preview layout, because the drag layer's size and padding are
                // read again here. This keeps the clip and the inset fill aligned with the new
                // layout.
                home.setClipBounds(new Rect(
                        dragLayer.getPaddingLeft(),
                        dragLayer.getPaddingTop(),
                        dragLayer.getWidth() - dragLayer.getPaddingRight(),
                        dragLayer.getHeight() - dragLayer.getPaddingBottom()));
                home.setBackground(new InsetDrawable(
                        new ColorDrawable(settings.getDragImage().resolveColor(application)),
                        dragLayer.getPaddingLeft(),
                        dragLayer.getPaddingTop(),
                        dragLayer.getPaddingRight(),
                        dragLayer.getPaddingBottom()));
            }

            @Override
            public void onClosed(View v) {
                // The content fragment is assumed to be a View that implements AppDrawerContent.
                // Both casts fail otherwise.
                View contentFragment = (View) appDrawer.getContentFragment();
                FragmentScreen fragmentScreen = ((FragmentAppDrawer.AppDrawerContent) contentFragment).getFragmentScreen();
                ViewFixedGridLayout gridLayout = fragmentScreen.getGridLayout();
                View titleView = appDrawer.getTitleView();

                resetView(desktop, View.VISIBLE);
                resetView(dock, View.VISIBLE);
                resetView(fixedDock, View.VISIBLE);
                resetView(appDrawer, View.INVISIBLE);
                resetView(contentFragment, View.VISIBLE);
                resetView(fragmentScreen, View.VISIBLE);
                resetView(gridLayout, View.VISIBLE);
                resetView(titleView, View.VISIBLE);

                // Restore the values saved when the panel was opened
                if (isInteractive()) {
                    settings.setLockedLayout(lockedLayout);
                    settings.setBackgroundImage(backgroundImage);
                    settings.setSelectedBackground(selectedBackground);
                    settings.setLabelFont(labelFont);
                    settings.setPressedImage(pressedImage);
                    settings.setFocusedImage(focusedImage);
                }

                // Null removes the preview clip and fill set in onViewInflated and
                // onPreviewLayoutEnd.
                home.setClipBounds(null);
                home.setBackground(null);

                appDrawer.getDrawerLayout().setDrawerClosed(appDrawer.findViewById(R.id.id_drawer_action_panel_frame));
                // The panel frame is hidden after closing it, so it does not stay in the layout
                // once the page is gone.
                appDrawer.findViewById(R.id.id_drawer_action_panel_frame).setVisibility(View.GONE);

                // Restores the theme's system bar colours.
                systemBars.setColors(themeConfig.getStatusBarColor().resolveColor(application), themeConfig.getNavigationBarColor().resolveColor(application));
            }

            // Rebuilds the drawer views and opens or closes the action panel according to the
            // locked-layout flag. Every edit on this page calls it.
            private void refreshPanel() {
                appDrawer.initializeViews(false, true, false);
                appDrawer.setActionPanelOpen(settings.isLockedLayout(), false);
                application.popState(10);
            }

            @Override
            public void onCleanup(View v) {
                appDrawer.initializeViews(false, true, false);
            }

            @Override
            public void onReset(View v) {
                settings.setLockedLayout(true);
                settings.setMaxItems(3);
                settings.setBackgroundImage(DefaultStyles.TRANSPARENT_STYLE);
                settings.setSelectedBackground(DefaultStyles.RED_SHADOW_STYLE);
                settings.setLabelFont(new FontSpec(application, "priv:sans-serif-condensed:0:Sans serif condensed"));
                settings.setPressedImage(DefaultStyles.BLUE_GRAY_STYLE);
                settings.setFocusedImage(DefaultStyles.CLEAR_STYLE);

                // The setChecked calls fire the switch listeners when the state changes. Those
                // write the same defaults again and refresh the panel.
                enabledSwitch.setChecked(true);
                rightButtonSwitch.setChecked(true);
                fontFamilyView.setText(settings.getLabelStyle().getSource());
                // 0 matches the style in the reset font spec, so the guard in the style listener
                // ignores this selection.
                fontStyleSpinner.setSelection(0);
                labelColorView.setColor(DefaultStyles.BLUE_GRAY_STYLE);
                shadowColorView.setColor(DefaultStyles.CLEAR_STYLE);
                backgroundColorView.setColor(DefaultStyles.TRANSPARENT_STYLE);
                backgroundShadowColorView.setColor(DefaultStyles.RED_SHADOW_STYLE);

                refreshPanel();
            }

            @Override
            public void onApply(View v) {
                // Must come before the page closes, so that onClosed's isInteractive() check skips
                // the rollback and keeps the edits just saved.
                setInteractive(false);
                appDrawer.initializeViews(false, true, false);
                Persistence.save(application, settings, false);
            }

            private Switch enabledSwitch;
            private Switch rightButtonSwitch;
            private TextView fontFamilyView;
            private Spinner positionSpinner;
            private Spinner fontStyleSpinner;
            private ColorView labelColorView;
            private ColorView shadowColorView;
            private ColorView backgroundColorView;
            private ColorView backgroundShadowColorView;

            private Swatch backgroundImage;
            private Swatch selectedBackground;
        });
    }

}
