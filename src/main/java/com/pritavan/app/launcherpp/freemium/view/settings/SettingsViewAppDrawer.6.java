package com.pritavan.app.launcherpp.freemium.view.settings;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.pritavan.android.util.dialog.ColorPickerDialog;
import com.pritavan.android.util.dialog.ColorView;
import com.pritavan.android.util.dialog.FontPickerDialog;
import com.pritavan.android.util.text.TextSizeUtil;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.ContainerItem;
import com.pritavan.app.launcherpp.freemium.data.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.data.settings.AppDrawerSettings;
import com.pritavan.app.launcherpp.freemium.data.settings.GeneralSettings;
import com.pritavan.app.launcherpp.freemium.data.settings.ScreenSettings;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.LabeledIconView;
import com.pritavan.app.launcherpp.freemium.view.settings.view.SettingsSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the app drawer settings dialog. Each section edits live data and either commits it to
 * the settings or restores it when the dialog closes.
 */
public class SettingsViewAppDrawer extends BaseSettingsDialog {

    AppDrawerSettings settings;
    private ScreenSettings screenSettings;
    private GeneralSettings generalSettings;
    Rect rect = new Rect();

    // Icon and label settings dialog with a live preview icon; changes go to the
    // screen's data first and are written to the settings only on apply.
    private void showIconLabelDialog() {
        // Changes in this dialog go only to the current screen's data until apply is pressed.
        showSettings(R.layout.settings_dialog_iconlabel, new SettingsDialogCallbacks() {

            // The icon size moves in 10px steps and the label size in steps of 2.
            final int iconSizeStep  = 10;
            final int labelSizeStep = 2;

            // The fields from spacing to overlay hold the screen data captured at inflate, for use
            // in onClosed.
            private FragmentScreen                    fragmentScreen;
            private SpanGrid                          dataScreen;
            private int                               spacing;
            private boolean                           reverse;
            private boolean                           fixed;
            private int                               mode;
            private String                            family;
            private String                            source;
            private int                               style;
            private Swatch                            swatch;
            private boolean                           locked;
            private int                               maxColumns;
            private Swatch                            overlay;
            private LabeledIconView                   labeledIconView;
            private SettingsSeekBar                   iconSizeBar;
            private Switch                            labelEnabledSwitch;
            private Switch                            singleLineSwitch;
            private SettingsSeekBar                   labelSizeBar;
            private TextView                          fontFamilyView;
            private Spinner                           fontStyleSpinner;
            private ColorView                         labelColorView;
            private Switch                            shadowSwitch;
            private SettingsSeekBar                   shadowSizeBar;
            private ColorView                         shadowColorView;

            @Override
            public void citrus() { }

            @Override
            public void onPause(View view) {
                // Pro-only controls get the pro_only_top background when the user is not pro, and
                // the background is cleared when they are. This is also called from
                // onViewInflated, so the marking is correct from the first layout.
                view.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isPro() ? 0 : R.drawable.pro_only_top);
                view.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isPro() ? 0 : R.drawable.pro_only_top);
                view.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isPro() ? 0 : R.drawable.pro_only_top);
                view.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor_frame).setBackgroundResource(!((LauncherApplication) activity.getApplication()).isPro() ? R.drawable.pro_only_top : 0);
            }

            @Override
            public void onViewInflated(View view) {
                // These values are captured before any listener is attached, because the listeners
                // below write straight into dataScreen and onClosed restores from these fields.
                fragmentScreen = appDrawer.getContentFragment().getFragmentScreen();
                dataScreen = fragmentScreen.getDataScreen();
                spacing = dataScreen.getIconSize();
                reverse = dataScreen.isLabelEnabled();
                fixed = dataScreen.isLabelSingleLine();
                mode = dataScreen.getLabelSize();
                family = dataScreen.getLabelFont().getSource();
                source = dataScreen.getLabelFont().getName();
                style = dataScreen.getLabelFont().getStyle();
                swatch = dataScreen.getLabelColor();
                locked = dataScreen.isShadowEnabled();
                maxColumns = dataScreen.getShadowSize();
                overlay = dataScreen.getShadowColor();
                onPause(view);
                iconSizeBar = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_iconlabel_iconsize);
                labelEnabledSwitch = (Switch) view.findViewById(R.id.id_settings_dialog_iconlabel_labelenable);
                singleLineSwitch = (Switch) view.findViewById(R.id.id_settings_dialog_iconlabel_labelsingleline);
                labelSizeBar = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_iconlabel_labelsize);
                fontFamilyView = (TextView) view.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily);
                fontStyleSpinner = (Spinner) view.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle);
                labelColorView = (ColorView) view.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor);
                shadowSwitch = (Switch) view.findViewById(R.id.id_settings_dialog_iconlabel_shadowenable);
                shadowSizeBar = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_iconlabel_shadowsize);
                shadowColorView = (ColorView) view.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor);
                // The preview uses the launcher's own component with id 0, the app name as its
                // label and a 150dp icon. It is rendered through the real fragment screen so that
                // dataScreen changes show up in it.
                final AppItem appItem = new AppItem(activity.getComponentName(), 0L);
                IconLabelItem gridItem = new IconLabelItem(themeConfig, null, appItem, 0, 0, 1, 1, true,
                        new LabelLoader(application, "str:" + getResources().getString(R.string.lpp_name)),
                        new IconLoader(application, application.getModel(), "app:" + activity.getComponentName().flattenToShortString(), deviceMetrics.dpToPx(150.0f), false, false, false, false));
                labeledIconView = new LabeledIconView(activity, fragmentScreen, gridItem);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                previewFrame.addView(labeledIconView, layoutParams);
                // When isReady() is true the preview background layers two colors. Otherwise it
                // uses one color.
                if (settings.isReady()) previewFrame.setBackground(new LayerDrawable(
                        new Drawable[] { new ColorDrawable(settings.getDragImage().getColor(application)), new ColorDrawable(settings.getEmptyIcon().getColor(application)) }));
                else previewFrame.setBackgroundColor(settings.getDragImage().getColor(application));
                // The icon size bar covers 20dp to 150dp in steps of 10px. At density 3, the
                // maximum is 390 / 10 = 39 steps, and a 150px icon shows as progress (150 - 60) /
                // 10 = 9. Integer division rounds off-step sizes down, and a size below 20dp gives
                // a negative progress, which SeekBar clamps to 0.
                iconSizeBar.setMax(deviceMetrics.dpToPx(130.0f) / iconSizeStep);
                iconSizeBar.setProgress((dataScreen.getIconSize() - deviceMetrics.dpToPx(20.0f)) / iconSizeStep);
                // The progress is set before the listener is attached, so the initial setProgress
                // does not write a rounded size back into dataScreen.
                iconSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    public void citrus() {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // This is the inverse of the mapping above: progress 9 gives 60 + 9 * 10 =
                        // 150px at density 3.
                        int gridGutter = deviceMetrics.dpToPx(20.0f) + progress * iconSizeStep;
                        dataScreen.setIconSize(gridGutter);
                        labeledIconView.setExpanded(false);
                        labeledIconView.requestLayout();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}

                });
                labelEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void citrus() {}

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        dataScreen.setLabelEnabled(isChecked);
                        labeledIconView.setExpanded(false);
                        labeledIconView.requestLayout();
                        // The label-dependent controls follow the label switch, and disabled color
                        // views are dimmed to 0.2 alpha.
                        singleLineSwitch.setEnabled(isChecked);
                        labelSizeBar.setEnabled(isChecked);
                        labelColorView.setEnabled(isChecked);
                        labelColorView.setAlpha(isChecked ? 1.0f : 0.2f);
                        fontFamilyView.setEnabled(isChecked);
                        fontStyleSpinner.setEnabled(isChecked);
                        shadowSwitch.setEnabled(isChecked);
                        shadowSizeBar.setEnabled(isChecked);
                        shadowColorView.setEnabled(isChecked);
                        shadowColorView.setAlpha(isChecked ? 1.0f : 0.2f);
                    }

                });
                // The listener is already attached, so if setChecked changes the state it writes
                // the value into dataScreen. onCheckedChanged fires only on a real change, which
                // is why the dependent controls below are enabled or disabled explicitly.
                labelEnabledSwitch.setChecked(settings.isShowBadges());
                singleLineSwitch.setEnabled(settings.isShowBadges());
                labelSizeBar.setEnabled(settings.isShowBadges());
                labelColorView.setEnabled(settings.isShowBadges());
                labelColorView.setAlpha(settings.isShowBadges() ? 1.0f : 0.2f);
                fontFamilyView.setEnabled(settings.isShowBadges());
                fontStyleSpinner.setEnabled(settings.isShowBadges());
                shadowSwitch.setEnabled(settings.isShowBadges());
                shadowSizeBar.setEnabled(settings.isShowBadges());
                shadowColorView.setEnabled(settings.isShowBadges());
                shadowColorView.setAlpha(settings.isShowBadges() ? 1.0f : 0.2f);
                singleLineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void citrus() {}

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        dataScreen.setLabelSingleLine(isChecked);
                        labeledIconView.setExpanded(false);
                        labeledIconView.requestLayout();
                    }

                });
                // This comes after the listener, so a change of state here is written into
                // dataScreen.
                singleLineSwitch.setChecked(settings.isSingleLineLabel());
                // The label size bounds are the text sizes that fit 10dp and 50dp for the font in
                // use at inflate. They are not recomputed when the font or style changes in this
                // dialog. For example, with min 12 and max 60 there are 24 steps, and a size of 21
                // shows as progress 4. Moving to progress 4 stores 12 + 4 * 2 = 20.
                final int minSize = TextSizeUtil.fitTextSize(deviceMetrics.dpToPx(10.0f), dataScreen.getLabelFont().getTypeface());
                final int maxSize = TextSizeUtil.fitTextSize(deviceMetrics.dpToPx(50.0f), dataScreen.getLabelFont().getTypeface());
                labelSizeBar.setMax((maxSize - minSize) / labelSizeStep);
                labelSizeBar.setProgress((dataScreen.getLabelSize() - minSize) / labelSizeStep);
                labelSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    public void citrus() {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        int textSize = minSize + progress * labelSizeStep;
                        dataScreen.setLabelSize(textSize);
                        labeledIconView.setExpanded(false);
                        labeledIconView.requestLayout();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}

                });
                fontFamilyView.setText(source);
                fontFamilyView.setOnClickListener(new View.OnClickListener() {

                    public void citrus() {}

                    @Override
                    public void onClick(View v) {
                        final FontPickerDialog fontpicker = new FontPickerDialog(activity.getThemedContext(themeConfig.getDialogTheme()));
                        showDialog(fontpicker);
                        fontpicker.findViewById(R.id.id_fontpicker_dialog_button_ok).setOnClickListener(new View.OnClickListener() {

                            public void citrus() {}

                            @Override
                            public void onClick(View v) {
                                // Only pro users can change the font. Others get the upgrade
                                // prompt, and the picker closes either way. A null selection
                                // changes nothing.
                                if (((LauncherApplication) activity.getApplication()).isPro()) {
                                    FontSpec fontSpec = fontpicker.getSelectedFont();
                                    if (fontSpec != null) {
                                        // A private font keeps its own source. Any other font is
                                        // first copied from "temp" into "appDrawer", and then a
                                        // descriptor naming that folder is built. In both cases
                                        // the style currently in use is kept.
                                        if (fontSpec.getDescriptor().startsWith("priv:"))
                                            dataScreen.setLabelFont(new FontSpec(application,
                                                    "priv:" + fontSpec.getSource() + ":" + dataScreen.getLabelFont().getStyle() + ":" + fontSpec.getName()));
                                        else {
                                            Persistence.copyFolder(application, "temp", "appDrawer");
                                            dataScreen.setLabelFont(new FontSpec(application,
                                                    "pers:appDrawer:" + dataScreen.getLabelFont().getStyle() + ":" + fontSpec.getName()));
                                        }
                                        labeledIconView.setExpanded(false);
                                        labeledIconView.requestLayout();
                                        fontFamilyView.setText(fontSpec.getName());
                                    }
                                } else ((LauncherApplication) activity.getApplication()).showUpgrade(true);
                                fontpicker.dismiss();
                            }

                        });
                    }

                });
                List<String> styles = new ArrayList<>();
                styles.add("normal");
                styles.add("bold");
                styles.add("italic");
                styles.add("bold-italic");
                ArrayAdapter<String> styleAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, styles);
                styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fontStyleSpinner.setAdapter(styleAdapter);
                fontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    // Positions 0 to 3 follow the styles list. An unknown style maps to 4, which
                    // matches no position, so any selection counts as a change.
                    private int currentPosition() {
                        switch (dataScreen.getLabelFont().getStyle()) {
                            default :
                                return 4;
                            case Typeface.NORMAL:
                                return 0;
                            case Typeface.BOLD:
                                return 1;
                            case Typeface.ITALIC:
                                return 2;
                            case Typeface.BOLD_ITALIC:
                                return 3;
                        }
                    }

                    public void citrus() {}

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The selection is set in code when the dialog opens, after a reset, and
                        // on a non-pro revert. This check keeps those calls from rebuilding the
                        // font or showing the upgrade prompt again when the style is already
                        // current.
                        if (position != currentPosition()) {
                            if (((LauncherApplication) activity.getApplication()).isPro()) {
                                final int style;
                                // An unknown position falls back to normal.
                                switch (position) {
                                    default:
                                    case 0:
                                        style = Typeface.NORMAL;
                                        break;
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
                                // A "priv:" font keeps its prefix. Any other font is rebuilt as
                                // "pers:" with its current source, and only the style part
                                // changes.
                                if (dataScreen.getLabelFont().getDescriptor().startsWith("priv:"))
                                    dataScreen.setLabelFont(new FontSpec(application,
                                            "priv:" + dataScreen.getLabelFont().getSource() + ":" + style + ":" + dataScreen.getLabelFont().getName()));
                                else dataScreen.setLabelFont(new FontSpec(application,
                                        "pers:" + dataScreen.getLabelFont().getSource() + ":" + style + ":" + dataScreen.getLabelFont().getName()));
                                labeledIconView.setExpanded(false);
                                labeledIconView.requestLayout();
                            } else {
                                // Non-pro users get the selection moved back, which fires this
                                // listener again. That relies on the Typeface constants 0 to 3
                                // matching the list positions.
                                fontStyleSpinner.setSelection(settings.getIconStyle().getStyle());
                                ((LauncherApplication) activity.getApplication()).showUpgrade(true);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}

                });
                // The listener is attached first. The selection uses the same constant-to-position
                // match as above.
                fontStyleSpinner.setSelection(settings.getIconStyle().getStyle());
                labelColorView.setColor(settings.getLabelTypeface());
                labelColorView.setOnClickListener(new View.OnClickListener() {

                    public void citrus() {}

                    @Override
                    public void onClick(View v) {
                        final ColorPickerDialog colorpicker = new ColorPickerDialog(activity.getThemedContext(themeConfig.getDialogTheme()), settings.getLabelTypeface(), DefaultStyles.LABEL_COLOR, true, true);
                        // The picker is at most 300dp wide and never wider than this dialog.
                        float dialogWidth = Math.min(deviceMetrics.dpToPx(300.0f), getWidth());
                        colorpicker.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        showDialog(colorpicker);
                        colorpicker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

                            public void citrus() {}

                            @Override
                            public void onClick(View v) {
                                // The color is applied only for pro users, and the picker closes
                                // whether or not it was applied.
                                if (((LauncherApplication) activity.getApplication()).isPro()) {
                                    labelColorView.setColor(colorpicker.getColor());
                                    dataScreen.setLabelColor(colorpicker.getColor());
                                    labeledIconView.setExpanded(false);
                                    labeledIconView.requestLayout();
                                } else ((LauncherApplication) activity.getApplication()).showUpgrade(true);
                                colorpicker.dismiss();
                            }

                        });
                    }

                });
                shadowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void citrus() {}

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        dataScreen.setShadowEnabled(isChecked);
                        labeledIconView.setExpanded(false);
                        labeledIconView.requestLayout();
                    }

                });
                // This comes after the listener, so a change of state is written into dataScreen.
                shadowSwitch.setChecked(settings.isShowShadows());
                // The shadow size ranges from 2 to 25 and is shown as size minus 2. A size of 5
                // sits at progress 3.
                shadowSizeBar.setMax(23);
                shadowSizeBar.setProgress(dataScreen.getShadowSize() - 2);
                shadowSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    public void citrus() {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        dataScreen.setShadowSize(progress + 2);
                        labeledIconView.setExpanded(false);
                        labeledIconView.requestLayout();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }

                });
                shadowColorView.setColor(settings.getLabelFont());
                shadowColorView.setOnClickListener(new View.OnClickListener() {

                    public void citrus() {}

                    @Override
                    public void onClick(View v) {
                        final ColorPickerDialog colorpicker = new ColorPickerDialog(activity.getThemedContext(themeConfig.getDialogTheme()), settings.getLabelFont(), DefaultStyles.SHADOW_COLOR, true, true);
                        float dialogWidth = Math.min(deviceMetrics.dpToPx(300.0f), getWidth());
                        colorpicker.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        showDialog(colorpicker);
                        colorpicker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

                            public void citrus() {}

                            @Override
                            public void onClick(View v) {
                                if (((LauncherApplication) activity.getApplication()).isPro()) {
                                    shadowColorView.setColor(colorpicker.getColor());
                                    dataScreen.setShadowColor(colorpicker.getColor());
                                    labeledIconView.setExpanded(false);
                                    labeledIconView.requestLayout();
                                } else ((LauncherApplication) activity.getApplication()).showUpgrade(true);
                                colorpicker.dismiss();
                            }

                        });
                    }

                });
            }

            @Override
            public void onReset(View view) {
                // The defaults are written to dataScreen first and the controls are synced from it
                // afterwards. Any listener fired by the sync writes back the same value, apart
                // from the step rounding on the size bars.
                dataScreen.setIconSize(deviceMetrics.getDefaultIconSize());
                dataScreen.setLabelEnabled(true);
                dataScreen.setLabelSingleLine(true);
                dataScreen.setLabelSize(deviceMetrics.getDefaultLabelSize());
                dataScreen.setLabelFont(deviceMetrics.getDefaultLabelFont());
                dataScreen.setLabelColor(DefaultStyles.LABEL_COLOR);
                dataScreen.setShadowEnabled(false);
                dataScreen.setShadowColor(DefaultStyles.SHADOW_COLOR);
                dataScreen.setShadowSize(5);
                // The minimum is recomputed for the default font so that the label size progress
                // matches the range used after a reset.
                final int minSize = TextSizeUtil.fitTextSize(deviceMetrics.dpToPx(10.0f), dataScreen.getLabelFont().getTypeface());
                iconSizeBar.setProgress((dataScreen.getIconSize() - deviceMetrics.dpToPx(20.0f)) / iconSizeStep);
                labelEnabledSwitch.setChecked(dataScreen.isLabelEnabled());
                singleLineSwitch.setChecked(dataScreen.isLabelSingleLine());
                labelSizeBar.setProgress((dataScreen.getLabelSize() - minSize) / labelSizeStep);
                fontFamilyView.setText(dataScreen.getLabelFont().getName());
                // Position 0 is normal.
                fontStyleSpinner.setSelection(0);
                labelColorView.setColor(dataScreen.getLabelColor());
                shadowSwitch.setChecked(dataScreen.isShadowEnabled());
                shadowSizeBar.setProgress(dataScreen.getShadowSize() - 2);
                shadowColorView.setColor(dataScreen.getShadowColor());
                labeledIconView.setExpanded(false);
                labeledIconView.requestLayout();
            }

            @Override
            public void onApply(View view) {
                // This has to happen before anything else so that onClosed sees a non-interactive
                // dialog and leaves the applied values in place.
                setInteractive(false);
                // The screen data is copied into the settings object that gets persisted below.
                settings.setIconSize(dataScreen.getIconSize());
                settings.setLabelEnabled(dataScreen.isLabelEnabled());
                settings.setLabelSingleLine(dataScreen.isLabelSingleLine());
                settings.setLabelSize(dataScreen.getLabelSize());
                settings.setLabelFont(dataScreen.getLabelFont());
                settings.setLabelColor(dataScreen.getLabelColor());
                settings.setShadowEnabled(dataScreen.isShadowEnabled());
                settings.setShadowSize(dataScreen.getShadowSize());
                settings.setShadowColor(dataScreen.getShadowColor());
                // Type 1 items are treated as containers, and each container's own grid gets the
                // same icon and label values so that folders in the drawer match. Other item types
                // are left as they are.
                for (GridItem gridItem : application.getModel().getDrawerPage().getItems())
                    if (gridItem.getItem().getType() == 1) {
                        SpanGrid spanGrid = ((ContainerItem) gridItem.getItem()).getGrid();
                        spanGrid.setIconSize(dataScreen.getIconSize());
                        spanGrid.setLabelEnabled(dataScreen.isLabelEnabled());
                        spanGrid.setLabelSingleLine(dataScreen.isLabelSingleLine());
                        spanGrid.setLabelSize(dataScreen.getLabelSize());
                        spanGrid.setLabelFont(dataScreen.getLabelFont());
                        spanGrid.setLabelColor(dataScreen.getLabelColor());
                        spanGrid.setShadowEnabled(dataScreen.isShadowEnabled());
                        spanGrid.setShadowSize(dataScreen.getShadowSize());
                        spanGrid.setShadowColor(dataScreen.getShadowColor());
                    }
                // The drawer reloads before the settings are saved, so the preview and the drawer
                // show the new values even if saving is slow.
                appDrawer.reload(false, true, true);
                Persistence.save(application, settings, false);
            }

            // Runs on every close. After an apply, isInteractive() is false and the applied values
            // stay; otherwise the screen data gets back the values captured at inflate, so
            // cancelling undoes the live preview.
            @Override
            public void onClosed(View view) {
                if (isInteractive()) {
                    dataScreen.setIconSize(spacing);
                    dataScreen.setLabelEnabled(reverse);
                    dataScreen.setLabelSingleLine(fixed);
                    dataScreen.setLabelSize(mode);
                    // The font is rebuilt from the captured parts as "priv:" + source + ":" +
                    // style + ":" + name. The field named family holds the source and the field
                    // named source holds the name.
                    dataScreen.setLabelFont(new FontSpec(application, "priv:" + family + ":" + style + ":" + source));
                    dataScreen.setLabelColor(swatch);
                    dataScreen.setShadowEnabled(locked);
                    dataScreen.setShadowSize(maxColumns);
                    dataScreen.setShadowColor(overlay);
                }
            }

        });
    }

}
