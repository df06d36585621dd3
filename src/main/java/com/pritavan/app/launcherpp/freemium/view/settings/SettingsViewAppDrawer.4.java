package com.pritavan.app.launcherpp.freemium.view.settings;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.pritavan.android.util.dialog.ColorPickerDialog;
import com.pritavan.android.util.dialog.ColorView;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.layout.PagedLayout;
import com.pritavan.app.launcherpp.freemium.layout.ScreenLayout;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.FragmentAppDrawer;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;

// Settings view for the app drawer. The card and grid size dialogs below build their
// layouts, wire their controls to the drawer's layout and theme settings, and restore
// or apply those settings when the dialogs close.
public class SettingsViewAppDrawer extends BaseSettingsDialog {

    LauncherLayout settings;
    private ScreenLayout animationConfig;

    private PagedLayout animationState;

    Rect tempRect = new Rect();

    private void showCardDialog() {

        showSettings(R.layout.settings_dialog_appdrawer_card, new SettingsDialogCallbacks() {

            private Switch enableSwitch;
            private ColorView colorView;
            private boolean originalEnabled;
            private Swatch originalColor;

            @Override
            public void onViewInflated(View anchorView) {

                // These values are captured before any control can change them, so onClosed can
                // restore them if the dialog closes without Apply.
                originalEnabled = settings.isReady();
                originalColor = settings.getEmptyIcon();

                // This sets the pro-only marker on the color frame to match the current
                // availability.
                onPause(anchorView);

                enableSwitch = (Switch) anchorView.findViewById(R.id.id_settings_dialog_card_enable);
                colorView = (ColorView) anchorView.findViewById(R.id.id_settings_dialog_card_color);

                enableSwitch.setChecked(settings.isReady());
                enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void citrus() {}

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        settings.setReady(isChecked);
                        // The drawer preview is rebuilt after each change so the new setting shows
                        // at once.
                        appDrawer.initializeViews(false, true, false);

                        colorView.setEnabled(isChecked);
                        // A disabled color view is drawn at 20% opacity so it looks inactive.
                        colorView.setAlpha(colorView.isEnabled() ? 1 : 0.2f);
                    }
                });

                colorView.setEnabled(settings.isReady());
                colorView.setAlpha(colorView.isEnabled() ? 1 : 0.2f);
                colorView.setColor(settings.getEmptyIcon());
                colorView.setOnClickListener(new View.OnClickListener() {

                    public void citrus() {}

                    @Override
                    public void onClick(View v) {

                        final ColorPickerDialog colorPicker = new ColorPickerDialog(
                                activity.resolveThemeStyle(themeConfig.getStyle()),
                                settings.getEmptyIcon(), DefaultStyles.WHITE_SOLID_STYLE, true, true);

                        // The picker width is 300 dp in pixels, capped at this view's width. At a
                        // density of 2.0 that is 600 px, so a 500 px wide view gives a 500 px
                        // dialog.
                        float dialogWidth = Math.min(deviceMetrics.toPixels(300), getWidth());
                        colorPicker.getWindow().setLayout((int) dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

                        showDialog(colorPicker);

                        colorPicker.findViewById(R.id.id_settings_dialog_color_button_ok)
                                .setOnClickListener(new View.OnClickListener() {

                                    public void citrus() {}

                                    @Override
                                    public void onClick(View v) {

                                        // The color is stored only when isAvailable() is true.
                                        // Otherwise the upgrade dialog is shown. The picker is
                                        // dismissed in both cases.
                                        if (((LauncherApplication) activity.getApplication()).isAvailable()) {

                                            settings.setEmptyIcon(colorPicker.getColor());

                                            appDrawer.initializeViews(false, true, false);

                                            // update color view
                                            colorView.setColor(colorPicker.getColor());

                                        } else ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                        colorPicker.dismiss();
                                    }
                                });
                    }
                });

                // refresh
                application.getLauncherData().getDrawerData().getAdapter().refreshItems(activity, true, 0, null, null, true);

                // This runs after all controls are wired.
                onResume(anchorView);

                // set screen clip and background
                home.setClipBounds(new Rect(dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getWidth() - dragLayer.getPaddingRight(), dragLayer.getHeight() - dragLayer.getPaddingBottom()));
                // The background color is inset by the same padding as the clip, so it fills only
                // the clipped area.
                home.setBackground(new InsetDrawable(new ColorDrawable(settings.getDragImage().resolveColor(application)),
                        dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getPaddingRight(), dragLayer.getPaddingBottom()));

                appDrawer.initializeViews(false, true, false);
            }

            @Override
            public void onSettingsOpening(View anchorView) {

                // The drawer is reset to invisible and the edge panels are hidden, leaving the
                // preview area clear.
                BaseSettingsDialog.resetView(appDrawer, View.INVISIBLE);

                settings.getAppDrawerAdapter().refreshItems(activity, true, 0, null, null, true);

                activity.getTopPanel().setVisibility(View.GONE);

                activity.getBottomPanel().setVisibility(View.GONE);

                activity.getLeftPanel().setVisibility(View.GONE);

                activity.getRightPanel().setVisibility(View.GONE);
            }

            @Override
            public void citrus() {}

            @Override
            public void onPause(View anchorView) {

                // When isAvailable() is false the color frame gets the pro-only drawable, and
                // resource 0 clears it. This runs from onViewInflated, so the marker is correct
                // before the user sees the dialog.
                anchorView.findViewById(R.id.id_settings_dialog_card_color_frame)
                        .setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ?
                                0 : R.drawable.pro_only_top);
            }

            // This repeats the clip and background after each preview layout pass, using the drag
            // layer's sizes from that pass.
            @Override
            public void onPreviewLayoutEnd(View previewFragment) {

                // set screen clip and background
                home.setClipBounds(new Rect(dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(),
                        dragLayer.getWidth() - dragLayer.getPaddingRight(), dragLayer.getHeight() - dragLayer.getPaddingBottom()));
                home.setBackground(new InsetDrawable(new ColorDrawable(settings.getDragImage().resolveColor(application)),
                        dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getPaddingRight(), dragLayer.getPaddingBottom()));
            }

            @Override
            public void onClosed(View previewFragment) {

                // reset views
                BaseSettingsDialog.resetView(desktop, View.VISIBLE);
                BaseSettingsDialog.resetView(dock, View.VISIBLE);
                BaseSettingsDialog.resetView(fixedDock, View.VISIBLE);
                BaseSettingsDialog.resetView(appDrawer, View.INVISIBLE);

                // This cast requires the drawer's content fragment to be an AppDrawerContent. Any
                // other type throws ClassCastException.
                FragmentAppDrawer.AppDrawerContent appDrawerFragment = (FragmentAppDrawer.AppDrawerContent) appDrawer.getContentFragment();
                BaseSettingsDialog.resetView(appDrawerFragment, View.VISIBLE);

                FragmentScreen appDrawerScreen = appDrawerFragment.getFragmentScreen();
                BaseSettingsDialog.resetView(appDrawerScreen, View.VISIBLE);

                ViewFixedGridLayout grid = appDrawerScreen.getGridLayout();
                BaseSettingsDialog.resetView(grid, View.VISIBLE);
                BaseSettingsDialog.resetView(appDrawer.getTitleView(), View.VISIBLE);

                // A true flag here means the dialog closed without Apply, so the values captured
                // in onViewInflated are written back. onApply clears the flag first, which keeps
                // applied values.
                if (isInteractive()) {

                    settings.setEmptyIcon(originalColor);
                    settings.setReady(originalEnabled);
                }

                // This clears the clip and background set while the dialog was open, so home draws
                // normally again.
                home.setClipBounds(null);
                home.setBackground(null);
            }

            @Override
            public void onCleanup(View anchorView) {

                appDrawer.initializeViews(false, true, false);
            }

            @Override
            public void onReset(View anchorView) {

                // Unchecking fires the switch listener only when the state actually changes. The
                // explicit setReady below also covers a switch that was already off.
                enableSwitch.setChecked(false);

                colorView.setColor(DefaultStyles.WHITE_STYLE);

                settings.setReady(false);
                settings.setEmptyIcon(DefaultStyles.WHITE_STYLE);

                appDrawer.initializeViews(false, true, false);
            }

            @Override
            public void onApply(View anchorView) {

                // Interactive mode is turned off before persisting so that the following onClosed
                // skips its restore block and keeps these values.
                setInteractive(false);

                appDrawer.initializeViews(false, true, false);

                Persistence.persist(application, settings, false);
            }
        });
    }

    private void showGridSizeDialog() {

        showSettings(R.layout.settings_dialog_gridsize, new SettingsDialogCallbacks() {

            private ViewFixedGridLayout grid;
            private int portraitRows;
            private int portraitColumns;

            private int landscapeRows;
            private int landscapeColumns;

            private NumberPicker rowPicker, columnPicker;
            private TextView titleTextView;
            private TextView note;

            @Override
            public void onViewInflated(View anchorView) {

                FragmentScreen screenFragment = appDrawer.getContentFragment().getFragmentScreen();
                grid = screenFragment.getGridLayout();

                // These values come from the grid config and are what onClosed writes back into
                // animationState and animationConfig when the dialog closes without Apply.
                portraitRows = settings.getGridConfig().getPortraitRows();
                portraitColumns = settings.getGridConfig().getPortraitColumns();

                landscapeRows = settings.getGridConfig().getLandscapeRows();
                landscapeColumns = settings.getGridConfig().getLandscapeColumns();

                // Grid lines are drawn only while this dialog is open. onClosed turns them off.
                grid.setDrawGrid(true);

                View leftItem = anchorView.findViewById(R.id.id_settings_dialog_gridsize_numbercluster_left_left);
                // These number-cluster items are hidden, leaving one rows picker and one columns
                // picker.
                leftItem.setVisibility(View.GONE);

                View header = anchorView.findViewById(R.id.id_settings_dialog_gridsize_numbercluster_left_header);
                header.setVisibility(View.GONE);

                View rightItem = anchorView.findViewById(R.id.id_settings_dialog_gridsize_numbercluster_right_empty);
                rightItem.setVisibility(View.GONE);

                titleTextView = (TextView) anchorView.findViewById(R.id.id_settings_dialog_gridsize_title);
                // The title names the orientation being edited, because only that orientation's
                // values change.
                titleTextView.setText(activity.getResources().getText(R.string.settings_gridsize).toString()
                        + "  -  " + (deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));

                note = (TextView) anchorView.findViewById(R.id.id_settings_dialog_gridsize_note);
                note.setText(getResources().getString(R.string.settings_gridsize_note2));

                rowPicker = (NumberPicker) anchorView.findViewById(R.id.id_settings_dialog_gridsize_rows);
                // Rows range from 2 to 25. Wrapping is off, so scrolling past 25 does not jump
                // back to 2.
                rowPicker.setMinValue(2);
                rowPicker.setMaxValue(25);
                rowPicker.setWrapSelectorWheel(false);
                // The start value comes from animationState for the current orientation and must
                // already be within 2..25.
                rowPicker.setValue(deviceMetrics.isPortrait() ? animationState.getPortraitRows() : animationState.getLandscapeRows());

                rowPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    public void citrus() {}

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                        // Only the current orientation's rows change. The other orientation keeps
                        // its value, and both objects are updated together so they hold the same
                        // count.
                        if (deviceMetrics.isPortrait()) {

                            animationState.setPortraitRows(newVal);
                            animationConfig.setPortraitRows(newVal);

                        } else {

                            animationState.setLandscapeRows(newVal);
                            animationConfig.setLandscapeRows(newVal);
                        }

                        appDrawer.initializeViews(false, true, false);
                    }
                });

                columnPicker = (NumberPicker) anchorView.findViewById(R.id.id_settings_dialog_gridsize_columns);
                columnPicker.setMinValue(2);
                columnPicker.setMaxValue(25);
                columnPicker.setWrapSelectorWheel(false);
                columnPicker.setValue(deviceMetrics.isPortrait() ? animationState.getPortraitColumns() : animationState.getLandscapeColumns());

                columnPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    public void citrus() {}

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                        if (deviceMetrics.isPortrait()) {

                            animationState.setPortraitColumns(newVal);
                            animationConfig.setPortraitColumns(newVal);

                        } else {

                            animationState.setLandscapeColumns(newVal);
                            animationConfig.setLandscapeColumns(newVal);
                        }

                        appDrawer.initializeViews(false, true, false);
                    }
                });

                // refresh
                application.getLauncherData().getDrawerData().getAdapter().refreshItems(activity, true, 0, null, null, true);

                // onResume runs only after both pickers are assigned, because it reads them.
                onResume(anchorView);

                // set screen clip and background
                home.setClipBounds(new Rect(dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getWidth() - dragLayer.getPaddingRight(), dragLayer.getHeight() - dragLayer.getPaddingBottom()));
                home.setBackground(new InsetDrawable(new ColorDrawable(settings.getDragImage().resolveColor(application)),
                        dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getPaddingRight(), dragLayer.getPaddingBottom()));
            }

            @Override
            public void onSettingsOpening(View anchorView) {

                BaseSettingsDialog.resetView(appDrawer, View.INVISIBLE);

                settings.getAppDrawerAdapter().refreshItems(activity, true, 0, null, null, true);

                activity.getTopPanel().setVisibility(View.GONE);

                activity.getBottomPanel().setVisibility(View.GONE);

                activity.getLeftPanel().setVisibility(View.GONE);

                activity.getRightPanel().setVisibility(View.GONE);
            }

            @Override
            public void citrus() {}

            @Override
            public void onResume(View anchorView) {

                // The pickers and title are re-read for the current orientation, so after a
                // rotation they show that orientation's pair instead of the one shown when the
                // dialog opened.
                rowPicker.setValue(deviceMetrics.isPortrait() ? animationState.getPortraitRows() : animationState.getLandscapeRows());
                columnPicker.setValue(deviceMetrics.isPortrait() ? animationState.getPortraitColumns() : animationState.getLandscapeColumns());

                titleTextView.setText(activity.getResources().getText(R.string.settings_gridsize).toString()
                        + "  -  " + (deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));
            }

            @Override
            public void onPreviewLayoutEnd(View previewFragment) {

                // set screen clip and background
                home.setClipBounds(new Rect(dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getWidth() - dragLayer.getPaddingRight(), dragLayer.getHeight() - dragLayer.getPaddingBottom()));
                home.setBackground(new InsetDrawable(new ColorDrawable(settings.getDragImage().resolveColor(application)),
                        dragLayer.getPaddingLeft(), dragLayer.getPaddingTop(), dragLayer.getPaddingRight(), dragLayer.getPaddingBottom()));
            }

            @Override
            public void onClosed(View previewFragment) {

                // This turns off the grid lines enabled in onViewInflated.
                grid.setDrawGrid(false);

                // reset views
                BaseSettingsDialog.resetView(desktop, View.VISIBLE);
                BaseSettingsDialog.resetView(dock, View.VISIBLE);
                BaseSettingsDialog.resetView(fixedDock, View.VISIBLE);
                BaseSettingsDialog.resetView(appDrawer, View.INVISIBLE);

                FragmentAppDrawer.AppDrawerContent appDrawerFragment = (FragmentAppDrawer.AppDrawerContent) appDrawer.getContentFragment();
                BaseSettingsDialog.resetView(appDrawerFragment, View.VISIBLE);

                FragmentScreen appDrawerScreen = appDrawerFragment.getFragmentScreen();
                BaseSettingsDialog.resetView(appDrawerScreen, View.VISIBLE);

                // This local variable hides the field of the same name. Both come from the
                // drawer's screen fragment.
                ViewFixedGridLayout grid = appDrawerScreen.getGridLayout();
                BaseSettingsDialog.resetView(grid, View.VISIBLE);
                BaseSettingsDialog.resetView(appDrawer.getTitleView(), View.VISIBLE);

                // The restore runs only when onApply did not clear interactive mode. Both
                // animationState and animationConfig get the same values captured in
                // onViewInflated, so they stay in step.
                if (isInteractive()) {

                    // restore persisted state
                    animationState.setPortraitRows(portraitRows);
                    animationState.setPortraitColumns(portraitColumns);
                    animationState.setLandscapeRows(landscapeRows);
                    animationState.setLandscapeColumns(landscapeColumns);

                    animationConfig.setPortraitRows(portraitRows);
                    animationConfig.setPortraitColumns(portraitColumns);
                    animationConfig.setLandscapeRows(landscapeRows);
                    animationConfig.setLandscapeColumns(landscapeColumns);
                }

                home.setClipBounds(null);
                home.setBackground(null);

                // The drawer is rebuilt after any restore, so it shows the kept or reverted grid
                // size.
                appDrawer.initializeViews(false, true, false);
            }

            @Override
            public void onReset(View anchorView) {

                // restore default state
                animationState.setPortraitRows(deviceMetrics.getDefaultPortraitRows());
                animationState.setPortraitColumns(deviceMetrics.getDefaultPortraitColumns());
                animationConfig.setPortraitRows(deviceMetrics.getDefaultPortraitRows());
                animationConfig.setPortraitColumns(deviceMetrics.getDefaultPortraitColumns());

                animationState.setLandscapeRows(deviceMetrics.getDefaultLandscapeRows());
                animationState.setLandscapeColumns(deviceMetrics.getDefaultLandscapeColumns());
                animationConfig.setLandscapeRows(deviceMetrics.getDefaultLandscapeRows());
                animationConfig.setLandscapeColumns(deviceMetrics.getDefaultLandscapeColumns());

                // The pickers follow the current orientation's defaults, matching the values just
                // stored.
                if (deviceMetrics.isPortrait()) {

                    rowPicker.setValue(deviceMetrics.getDefaultPortraitRows());
                    columnPicker.setValue(deviceMetrics.getDefaultPortraitColumns());

                } else {

                    rowPicker.setValue(deviceMetrics.getDefaultLandscapeRows());
                    columnPicker.setValue(deviceMetrics.getDefaultLandscapeColumns());
                }

                appDrawer.initializeViews(false, true, false);
            }

            @Override
            public void onApply(View anchorView) {

                // make permanent
                setInteractive(false);

                appDrawer.initializeViews(false, true, false);

                // Both the grid and card dialogs persist the whole settings object, not only the
                // fields they edit.
                Persistence.persist(application, settings, false);
            }
        });
    }
}
