/*
 * Edits the IconStyle returned by the launcher data's getLeftDock() through an enable toggle and
 * five settings dialogs, each opened by a row click that onClick routes to its handler. setActive
 * must run with true before any row is clicked, because it loads dockSettings and wires the click
 * listeners. Each dialog is an anonymous SettingsDialogCallbacks handed to showSettings:
 * onViewInflated snapshots the current values and binds widgets that write changes straight into
 * dockSettings or the dock's SpanGrid for live preview. onApply calls setInteractive(false) and
 * saves through Persistence, while onClosed restores the snapshot only while isInteractive() still
 * reports true. Where LauncherApplication.isAvailable() is false, several controls revert the
 * change and call showGetProDialog(true) instead.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavan.android.util.dialog.ColorPickerDialog;
import com.pritavan.android.util.dialog.ColorView;
import com.pritavan.android.util.dialog.FontPickerDialog;
import com.pritavan.android.util.text.TextSizeUtils;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.iconstyle.IconStyle;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.LabeledIconView;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;
import com.pritavan.app.launcherpp.freemium.view.settings.view.SettingsSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings panel for the left dock. It keeps no widget state of its own: every dialog reads and
 * writes dockSettings, and the preview is refreshed through the inherited leftDock reference.
 */
public class SettingsViewLeftDock extends BaseSettingsDialog {

    /**
     * Shared by every dialog below. It is reassigned from
     * application.getLauncherData().getLeftDock() each time setActive(true) runs, and is null
     * until then, so no handler may run before activation.
     */
    private IconStyle dockSettings;

    public SettingsViewLeftDock(Context context) {
        super(context);
    }

    public SettingsViewLeftDock(Context context, AttributeSet set) {
        super(context, set);
    }

    public SettingsViewLeftDock(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    /**
     * Activation hook. The base class handles the flag; this override only does work when turning
     * on.
     */
    @Override
    public void setActive(boolean active) {

        // The base class runs first so its own activation is finished before this panel wires its
        // rows.
        super.setActive(active);

        // Deactivation leaves listeners and widget states as they were; only activation reloads
        // them.
        if (active) {

            // Re-read on every activation so the panel edits whichever IconStyle the launcher data
            // holds now, not one cached from an earlier activation.
            dockSettings = application.getLauncherData().getLeftDock();

            // Each row routes to onClick on this panel; the ids here must match the cases in the
            // switch below or the row does nothing.
            findViewById(R.id.id_settings_leftdock_enable).setOnClickListener(this);
            findViewById(R.id.id_settings_leftdock_size).setOnClickListener(this);
            findViewById(R.id.id_settings_leftdock_grid_size).setOnClickListener(this);
            findViewById(R.id.id_settings_leftdock_padding).setOnClickListener(this);
            findViewById(R.id.id_settings_leftdock_iconlabel).setOnClickListener(this);
            findViewById(R.id.id_settings_leftdock_background).setOnClickListener(this);

            // The switch and the five dependent rows are synced to the stored flag. A disabled row
            // is both non-clickable and faded to 20% alpha, the same treatment toggleDockEnabled
            // applies.
            boolean isEnabled = dockSettings.isEnabled();

            ((Switch) findViewById(R.id.id_settings_leftdock_enable_switch)).setChecked(isEnabled);

            // The enable row itself is never disabled, so the dock can always be switched back on.
            findViewById(R.id.id_settings_leftdock_size).setEnabled(isEnabled);
            findViewById(R.id.id_settings_leftdock_size).setAlpha(isEnabled ? 1f : 0.2f);

            findViewById(R.id.id_settings_leftdock_grid_size).setEnabled(isEnabled);
            findViewById(R.id.id_settings_leftdock_grid_size).setAlpha(isEnabled ? 1f : 0.2f);

            findViewById(R.id.id_settings_leftdock_padding).setEnabled(isEnabled);
            findViewById(R.id.id_settings_leftdock_padding).setAlpha(isEnabled ? 1f : 0.2f);

            findViewById(R.id.id_settings_leftdock_iconlabel).setEnabled(isEnabled);
            findViewById(R.id.id_settings_leftdock_iconlabel).setAlpha(isEnabled ? 1f : 0.2f);

            findViewById(R.id.id_settings_leftdock_background).setEnabled(isEnabled);
            findViewById(R.id.id_settings_leftdock_background).setAlpha(isEnabled ? 1f : 0.2f);
        }
    }

    /**
     * Dispatches a row click to the matching toggle or dialog opener by view id; ids not listed
     * fall through and do nothing.
     */
    @Override
    public void onClick(View view) {

        // Each case corresponds to one of the six listeners registered in setActive.
        switch (view.getId()) {

            case R.id.id_settings_leftdock_enable:

                toggleDockEnabled();
                break;

            case R.id.id_settings_leftdock_size:

                showDockSizeDialog();
                break;

            case R.id.id_settings_leftdock_grid_size:

                showGridSizeDialog();
                break;

            case R.id.id_settings_leftdock_padding:

                showMarginDialog();
                break;

            case R.id.id_settings_leftdock_iconlabel:

                showIconLabelDialog();
                break;

            case R.id.id_settings_leftdock_background:

                showBackgroundDialog();
                break;
        }
    }

    /**
     * Flips the enable state from the row click rather than from the switch's own listener, then
     * saves immediately; unlike the dialogs there is no apply step and no way to cancel.
     */
    private void toggleDockEnabled() {

        // The switch's current checked state is the source of truth for the flip, so the new value
        // is its negation.
        Switch toggle = (Switch) findViewById(R.id.id_settings_leftdock_enable_switch);
        // For example, a checked switch gives isEnabled = false, which disables and fades all five
        // dependent rows below.
        boolean isEnabled = !toggle.isChecked();
        toggle.setChecked(isEnabled);

        findViewById(R.id.id_settings_leftdock_size).setEnabled(isEnabled);
        findViewById(R.id.id_settings_leftdock_size).setAlpha(isEnabled ? 1f : 0.2f);

        findViewById(R.id.id_settings_leftdock_grid_size).setEnabled(isEnabled);
        findViewById(R.id.id_settings_leftdock_grid_size).setAlpha(isEnabled ? 1f : 0.2f);

        findViewById(R.id.id_settings_leftdock_padding).setEnabled(isEnabled);
        findViewById(R.id.id_settings_leftdock_padding).setAlpha(isEnabled ? 1f : 0.2f);

        findViewById(R.id.id_settings_leftdock_iconlabel).setEnabled(isEnabled);
        findViewById(R.id.id_settings_leftdock_iconlabel).setAlpha(isEnabled ? 1f : 0.2f);

        findViewById(R.id.id_settings_leftdock_background).setEnabled(isEnabled);
        findViewById(R.id.id_settings_leftdock_background).setAlpha(isEnabled ? 1f : 0.2f);

        // The model is updated after the widgets so that the save and refresh below see the new
        // flag.
        dockSettings.setEnabled(isEnabled);

        // Written to storage right away, so the toggle survives even if no dialog is ever applied.
        Persistence.saveLeftDock(application, dockSettings);

        // The dock is redrawn so the change is visible without leaving settings.
        leftDock.update(false, true);
    }

    /**
     * Opens the dock size dialog. One seek bar edits the size for the current orientation only;
     * the size for the other orientation is kept in its own field and survives rotation.
     */
    private void showDockSizeDialog() {

        // The callbacks object holds all dialog state; each field below lives only as long as this
        // dialog.
        showSettings(R.layout.settings_dialog_dock_size, new SettingsDialogCallbacks() {

            private ViewFixedGridLayout gridLayout;
            private FragmentScreen fragmentScreen;
            private TextView titleView;
            private SettingsSeekBar sizeSeekBar;

            // Values read when the dialog opens. They are written back on close without apply and
            // whenever an unavailable user releases the slider.
            private int originalPortrait;
            private int originalLandscape;

            // Kept in a field so onOrientationChanged can detach and reattach it around
            // programmatic setMax and setProgress calls.
            private OnSeekBarChangeListener seekListener;

            // Working sizes per orientation. They track the slider so that after rotation the bar
            // can be positioned from the stored value of the new orientation.
            private int portraitSize;
            private int landscapeSize;

            // Pixel bounds of the slider. They are recomputed after rotation because the maximum
            // depends on the drag layer's measured width.
            private int minSize;
            private int maxSize;

            // Pixel size of one slider step. For example, if dpToPx(2.0f) gives 4, each step
            // changes the dock size by 4 px.
            final int step = deviceMetrics.dpToPx(2.0f);

            // Snapshots the sizes, configures the slider and its listener, and expands the dock so
            // the preview is visible while editing.
            @Override
            public void onViewInflated(View view) {

                // The grid layout of the dock's screen is kept so its grid drawing can be switched
                // on now and off in onClosed.
                fragmentScreen = leftDock.getFragmentScreen();

                gridLayout = fragmentScreen.getGridLayout();

                // Both orientations are captured, because a revert must restore both even though
                // only one is being edited.
                originalPortrait = dockSettings.getPortraitSize();
                originalLandscape = dockSettings.getLandscapeSize();

                portraitSize = originalPortrait;
                landscapeSize = originalLandscape;

                // Applies the availability background to the slider cluster at open, using the
                // same code that runs on pause.
                onPause(view);

                // Grid lines are drawn for the duration of the dialog and cleared in onClosed.
                gridLayout.setDrawGrid(true);

                // System bar colours are re-resolved from the launcher data here and again on
                // rotation.
                systemBars.setSystemBarColors(application.getLauncherData().getStatusBarColor().resolveColor(application), application.getLauncherData().getNavigationBarColor().resolveColor(application));

                titleView = (TextView) view.findViewById(R.id.id_settings_dialog_docksize_title);
                // The title names the orientation being edited, because the slider only affects
                // that orientation.
                titleView.setText(
                        activity.getResources().getText(R.string.settings_leftdocksize).toString() +
                        "  -  " +
                        (deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));

                minSize = deviceMetrics.dpToPx(20.0f);
                // The upper bound is the drag layer's inner width plus the dock's right padding.
                // For example, a 1080 px layer with no padding gives maxSize = 1080.
                maxSize = dragLayer.getWidth() - dragLayer.getPaddingLeft() - dragLayer.getPaddingRight() + leftDock.getPaddingRight();

                sizeSeekBar = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_docksize_seekbar);
                // The bar counts steps, not pixels. With minSize 40, maxSize 1080 and step 4, the
                // max is (1080 - 40) / 4 = 260.
                sizeSeekBar.setMax((maxSize - minSize) / step);
                // The stored size is mapped back to a step index; a size of 200 gives (200 - 40) /
                // 4 = 40. Integer division drops any remainder, so a size off the step grid snaps
                // down.
                sizeSeekBar.setProgress(((deviceMetrics.isPortrait() ? portraitSize : landscapeSize) - minSize) / step);

                // Every progress change writes the new size straight into dockSettings and
                // refreshes the dock, so the preview is live. The release handler then checks
                // availability.
                seekListener = new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        // When the feature is unavailable, dragging still previews, but on release
                        // both sizes revert to the originals, the bar jumps back and
                        // showGetProDialog is called.
                        if (!((LauncherApplication) activity.getApplication()).isAvailable()) {

                            // Both orientations are reset, because a rotation during the drag
                            // could have changed the other one as well.
                            dockSettings.setPortraitSize(originalPortrait);
                            dockSettings.setLandscapeSize(originalLandscape);
                            leftDock.update(false, true);
                            // Moving the bar back calls onProgressChanged again, which writes the
                            // original size of the current orientation once more and keeps the
                            // working field in step with it.
                            sizeSeekBar.setProgress(((deviceMetrics.isPortrait() ? dockSettings.getPortraitSize() : dockSettings.getLandscapeSize()) - minSize) / step);

                            ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Reverses the step mapping. Progress 40 with minSize 40 and step 4 gives
                        // 40 + 160 = 200 px.
                        int size = minSize + (progress * step);

                        // Only the current orientation's field and stored size change; the other
                        // orientation is untouched.
                        if (deviceMetrics.isPortrait()) {

                            portraitSize = size;
                            dockSettings.setPortraitSize(size);

                        }
                        else {

                            landscapeSize = size;
                            dockSettings.setLandscapeSize(size);
                        }

                        // update refreshes the dock and setExpanded keeps it open, so each step is
                        // previewed right away.
                        leftDock.update(false, true);
                        leftDock.setExpanded(true);
                    }
                };

                // Attached after setMax and setProgress, so the initial positioning does not write
                // back into dockSettings.
                sizeSeekBar.setOnSeekBarChangeListener(seekListener);

                // Expands the dock so the size being edited is visible behind the dialog.
                leftDock.setExpanded(true);
            }

            @Override
            public void onSettingsOpening(View view) {
                // Hides the folder view, the popup menu and the other dock fragment so they do not
                // cover the dock preview.
                activity.getFolderFragment().setVisibility(View.GONE);
                activity.getPopupMenuFragment().setMenuShown(false, null, false);
                activity.getDockFragment().setVisibility(View.GONE);
            }

            @Override
            public void onClosed(View view) {

                // Ends the grid drawing switched on in onViewInflated, whether or not the change
                // was applied.
                gridLayout.setDrawGrid(false);

                // onApply clears the interactive flag first, so only a close without apply reaches
                // this revert of both sizes.
                if (isInteractive()) {

                    dockSettings.setPortraitSize(originalPortrait);
                    dockSettings.setLandscapeSize(originalLandscape);

                    leftDock.update(false, true);
                }

                // The dock is collapsed in both cases.
                leftDock.setExpanded(false);
            }

            @Override
            public void onOrientationChanged(View view) {

                // The same colour and title refresh as at open, now for the new orientation.
                systemBars.setSystemBarColors(application.getLauncherData().getStatusBarColor().resolveColor(application), application.getLauncherData().getNavigationBarColor().resolveColor(application));

                titleView.setText(
                        activity.getResources().getText(R.string.settings_leftdocksize).toString() +
                        "  -  " +
                        (deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));

                // Wait a few frames so the new layout has been measured
                dragLayer.postOnAnimation(new Runnable() {
                    // Three nested postOnAnimation calls push the recalculation three frames
                    // later, after the drag layer has its new width.
                    @Override
                    public void run() {

                        dragLayer.postOnAnimation(new Runnable() {
                            @Override
                            public void run() {

                                dragLayer.postOnAnimation(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Bounds are recomputed from the rotated layout, because
                                        // maxSize depends on the current width.
                                        minSize = deviceMetrics.dpToPx(20.0f);
                                        maxSize = dragLayer.getWidth() - dragLayer.getPaddingLeft() - dragLayer.getPaddingRight() + leftDock.getPaddingRight();

                                        // The listener is detached because setMax can clamp the
                                        // progress and setProgress changes it, and either would
                                        // otherwise write a size into dockSettings and refresh the
                                        // dock.
                                        sizeSeekBar.setOnSeekBarChangeListener(null);

                                        sizeSeekBar.setMax((maxSize - minSize) / step);
                                        // Uses the working size of the new orientation, so a value
                                        // edited before rotation reappears when rotating back.
                                        sizeSeekBar.setProgress(((deviceMetrics.isPortrait() ? portraitSize : landscapeSize) - minSize) / step);

                                        sizeSeekBar.setOnSeekBarChangeListener(seekListener);
                                    }
                                });
                            }
                        });
                    }
                });

                // Runs at once, before the delayed recalculation, so the dock stays expanded
                // through the rotation.
                leftDock.setExpanded(true);
            }

            @Override
            public void onReset(View view) {

                // Both orientations reset to the device's getSideDockMargin() value, regardless of
                // which one is shown.
                portraitSize = deviceMetrics.getSideDockMargin();
                landscapeSize = deviceMetrics.getSideDockMargin();

                // Written to the model directly, since setProgress below only triggers the
                // listener when the step index actually changes.
                dockSettings.setPortraitSize(portraitSize);
                dockSettings.setLandscapeSize(landscapeSize);

                // Only the bar for the current orientation is moved; the landscape value, for
                // example, shows up after a rotation.
                if (deviceMetrics.isPortrait()) {

                    sizeSeekBar.setProgress((portraitSize - minSize) / step);

                }
                else {

                    sizeSeekBar.setProgress((landscapeSize - minSize) / step);
                }
            }

            @Override
            public void onApply(View view) {

                // Clearing the flag first makes the following onClosed skip its revert.
                setInteractive(false);

                // Only saves; the sizes were already written to dockSettings while dragging.
                Persistence.saveLeftDock(application, dockSettings);
            }

            @Override
            public void onPause(View view) {
                // Background 0 removes any drawable; otherwise pro_only_top marks the cluster.
                // Called at open and on pause, so the marker follows the current isAvailable()
                // result.
                view.findViewById(R.id.id_settings_dialog_docksize_slidercluster_right).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
            }
        });
    }

    /**
     * Opens the grid size dialog with three number pickers for rowsTotal, rows and columns. Items
     * already on the dock are shifted so they stay inside a shrinking grid.
     */
    private void showGridSizeDialog() {

        // All state lives in the callbacks; the pickers reference each other, so each listener
        // reads the other pickers' current values.
        showSettings(R.layout.settings_dialog_gridsize, new SettingsDialogCallbacks() {

            private ViewFixedGridLayout gridLayout;
            private FragmentScreen fragmentScreen;
            private SpanGrid spanGrid;

            // The four counts filled by spanGrid.getFreeEdges. They set the lowest allowed picker
            // values and the point where shrinking starts to move items.
            private int top, bottom;
            private int left, right;

            private NumberPicker rowsTotalPicker;
            private NumberPicker rowsPicker;
            private NumberPicker columnsPicker;

            // Flat snapshot of every item's position, two ints per item: first the getX value,
            // then the getY value.
            private int[] cellPositions;

            // Settings as they were at open, restored by onClosed when the dialog closes without
            // apply.
            private int rows;
            private int columns;
            private int rowsTotal;

            // Current shifts subtracted from the snapshot positions. columnOffset is shared, so
            // the rows-total and reset handlers also apply the last column shift.
            private int rowOffset;
            private int columnOffset;

            private GridItem[] gridItems;

            // Captures edges, items and original values, then configures the three pickers and
            // their listeners.
            @Override
            public void onViewInflated(View view) {

                fragmentScreen = leftDock.getFragmentScreen();

                gridLayout = fragmentScreen.getGridLayout();

                spanGrid = fragmentScreen.getDataScreen();

                // getFreeEdges fills this array; the entries are copied into left, top, right and
                // bottom in that order.
                final int[] paddingLTRB = new int[4];
                spanGrid.getFreeEdges(paddingLTRB);

                left = paddingLTRB[0];
                top = paddingLTRB[1];
                right = paddingLTRB[2];
                bottom = paddingLTRB[3];

                // Items are placed again from cellPositions on each change, never from their
                // current positions, so repeated picker changes do not accumulate shifts.
                gridItems = spanGrid.getItems();

                // Two slots per item; an empty dock gives a zero-length array and every placement
                // loop below does nothing.
                cellPositions = new int[gridItems.length * 2];

                for (int i = 0; i < gridItems.length; i++) {

                    // getX and getY are called with a null argument here, matching the null passed
                    // to place later.
                    cellPositions[i * 2] = gridItems[i].getX(null);
                    cellPositions[i * 2 + 1] = gridItems[i].getY((SpanGrid) null);
                }

                // getLeft, getTop and getRight of dockSettings hold rowsTotal, rows and columns,
                // the same order setMargins takes them in.
                rowsTotal = dockSettings.getLeft();
                rows = dockSettings.getTop();

                columns = dockSettings.getRight();

                // Grid lines stay visible while the dialog is open and are cleared in onClosed.
                gridLayout.setDrawGrid(true);

                rowsTotalPicker = (NumberPicker) view.findViewById(R.id.id_settings_dialog_gridsize_rows_total);

                // The lowest total is the span between the used edges. For example, rowsTotal 8
                // with top 1 and bottom 2 allows no fewer than 5; a result below 1 is raised to 1.
                rowsTotalPicker.setMinValue(Math.max(1, rowsTotal - top - bottom));
                // The upper limit of 99 is fixed; wrapping is off so the wheel stops at both ends.
                rowsTotalPicker.setMaxValue(99);
                rowsTotalPicker.setWrapSelectorWheel(false);
                rowsTotalPicker.setValue(dockSettings.getLeft());

                // Changing the total caps the rows picker, stores all three values and moves items
                // when the total drops below rowsTotal - bottom.
                rowsTotalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int now, int later) {

                        // The rows picker is limited to the new total, at most 25. NumberPicker
                        // clamps its current value when the maximum falls below it.
                        rowsPicker.setMaxValue(Math.min(25, later));

                        // Runs after the cap above, so the stored rows value already respects the
                        // new total.
                        dockSettings.setMargins(later, rowsPicker.getValue(), columnsPicker.getValue());

                        // Reset to zero first, so growing the total back undoes an earlier shift.
                        rowOffset = 0;

                        if (later < rowsTotal - bottom) {

                            // For example, rowsTotal 10 with bottom 2 and a new total of 6 gives
                            // rowOffset = 10 - 2 - 6 = 2, so each item's first coordinate drops by
                            // 2.
                            rowOffset = rowsTotal - bottom - later;
                        }

                        for (int i = 0; i < gridItems.length; i++) {

                            // The first coordinate is shifted by rowOffset and the second by the
                            // last columnOffset.
                            gridItems[i].place(null, cellPositions[i * 2] - rowOffset, cellPositions[i * 2 + 1] - columnOffset);
                        }

                        // Refreshes and expands the dock so the new grid is previewed while the
                        // picker moves.
                        leftDock.update(false, true);

                        leftDock.setExpanded(true);
                    }
                });

                // The rows picker always starts at 1. Its maximum tracks the total picker and is
                // 25 at most.
                rowsPicker = (NumberPicker) view.findViewById(R.id.id_settings_dialog_gridsize_rows);

                rowsPicker.setMinValue(1);
                // Read from the total picker's value set just above, so this call must come after
                // it.
                rowsPicker.setMaxValue(Math.min(25, rowsTotalPicker.getValue()));
                rowsPicker.setWrapSelectorWheel(false);
                rowsPicker.setValue(dockSettings.getTop());
                // Changing the rows count only stores the three values and refreshes; no items are
                // moved.
                rowsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int now, int later) {

                        dockSettings.setMargins(rowsTotalPicker.getValue(), later, columnsPicker.getValue());

                        leftDock.update(false, true);

                        leftDock.setExpanded(true);
                    }
                });

                // The columns picker works like the rows-total one: its minimum is the used column
                // span, at least 1, and its maximum is 25.
                columnsPicker = (NumberPicker) view.findViewById(R.id.id_settings_dialog_gridsize_columns);
                columnsPicker.setMinValue(Math.max(1, columns - left - right));
                columnsPicker.setMaxValue(25);
                columnsPicker.setWrapSelectorWheel(false);
                columnsPicker.setValue(dockSettings.getRight());
                // Changing the columns resizes the SpanGrid directly, moves items from the
                // snapshot and refreshes the dock's items with a fade.
                columnsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int now, int later) {

                        // The row count is kept as it is; only the column count changes.
                        spanGrid.resize(spanGrid.getRowCount(), later);

                        columnOffset = 0;

                        if (later < columns - right) {

                            // For example, columns 6 with right 1 and a new value of 3 gives
                            // columnOffset = 6 - 1 - 3 = 2.
                            columnOffset = columns - right - later;
                        }

                        for (int i = 0; i < gridItems.length; i++) {

                            // Only the second coordinate is shifted here; the first is taken from
                            // the snapshot unchanged.
                            gridItems[i].place(null, cellPositions[i * 2], cellPositions[i * 2 + 1] - columnOffset);
                        }

                        // Redraws the items with a fade so the shifted items appear at their new
                        // cells.
                        fragmentScreen.refreshItemsWithFade(spanGrid, false, false, false, false);
                    }
                });

                // Expands the dock so the grid being resized is visible.
                leftDock.setExpanded(true);
            }

            @Override
            public void onSettingsOpening(View view) {
                // Same hiding as in the size dialog, so the dock preview is not covered.
                activity.getFolderFragment().setVisibility(View.GONE);
                activity.getPopupMenuFragment().setMenuShown(false, null, false);
                activity.getDockFragment().setVisibility(View.GONE);
            }

            @Override
            public void onClosed(View view) {

                // Turns off the grid lines enabled in onViewInflated.
                gridLayout.setDrawGrid(false);

                // Only a close without apply restores the three values read at open.
                if (isInteractive()) {

                    // Item positions are not placed again here; only the stored counts and the
                    // dock view revert.
                    dockSettings.setMargins(rowsTotal, rows, columns);

                    leftDock.update(false, true);
                }

                leftDock.setExpanded(false);
            }

            @Override
            public void onOrientationChanged(View view) {
                // Only re-expands the dock after rotation; the picker limits are not recomputed.
                leftDock.setExpanded(true);
            }

            @Override
            public void onReset(View view) {

                // Refuse the reset when the placed items would not fit into the default size

                if ((rowsTotal - top - bottom) > deviceMetrics.getDefaultRowsTotal() ||
                        (columns - left - right) > deviceMetrics.getDefaultColumns()) {

                    // The toast states the default size, e.g. "(6 x 5)", so the user can see how
                    // far the items exceed it.
                    Toast.makeText(activity,
                            getResources().getString(R.string.settings_gridsize_reset_failed) + " (" + deviceMetrics.getDefaultRowsTotal() + " x " + deviceMetrics.getDefaultColumns() + ")",
                            Toast.LENGTH_SHORT).show();
                }

                // Reset the grid to the default size

                else {

                    // NumberPicker.setValue does not notify the value listeners, so the offsets
                    // and item moves below repeat what those listeners would do.
                    rowsTotalPicker.setValue(deviceMetrics.getDefaultRowsTotal());
                    rowsPicker.setValue(deviceMetrics.getDefaultRows());
                    columnsPicker.setValue(deviceMetrics.getDefaultColumns());

                    // Row shift for the default total, the same rule as the rows-total listener,
                    // e.g. rowsTotal 10, bottom 2 and default 6 give 2.
                    rowOffset = 0;

                    if (deviceMetrics.getDefaultRowsTotal() < rowsTotal - bottom) {

                        rowOffset = rowsTotal - bottom - deviceMetrics.getDefaultRowsTotal();
                    }

                    // This placement uses the columnOffset left from earlier picker changes; the
                    // loop after the column offset is recomputed places the items again.
                    for (int i = 0; i < gridItems.length; i++) {

                        gridItems[i].place(null, cellPositions[i * 2] - rowOffset, cellPositions[i * 2 + 1] - columnOffset);
                    }

                    columnOffset = 0;

                    // Column shift for the default column count, computed like the columns
                    // listener.
                    if (deviceMetrics.getDefaultColumns() < columns - right) {

                        columnOffset = columns - right - deviceMetrics.getDefaultColumns();
                    }

                    // Final placement combining the new row and column shifts.
                    for (int i = 0; i < gridItems.length; i++) {

                        gridItems[i].place(null, cellPositions[i * 2] - rowOffset, cellPositions[i * 2 + 1] - columnOffset);
                    }

                    // Reads the pickers, which now hold the default values, so the stored counts
                    // match what is shown.
                    dockSettings.setMargins(rowsTotalPicker.getValue(), rowsPicker.getValue(), columnsPicker.getValue());

                    leftDock.update(false, true);

                    leftDock.setExpanded(true);
                }
            }

            // Commits the picker values, sets up the fixed dock again and saves both the dock
            // settings and the screen returned by getListener().
            @Override
            public void onApply(View view) {

                // Clearing the flag first keeps onClosed from restoring the old counts.
                setInteractive(false);

                // Written again from the pickers in case the last change came from the columns
                // listener, which does not call setMargins.
                dockSettings.setMargins(rowsTotalPicker.getValue(), rowsPicker.getValue(), columnsPicker.getValue());

                fixedDock.setup(false, true);

                Persistence.saveLeftDock(application, dockSettings);

                // Item positions changed through place are saved via the screen returned by
                // dockSettings.getListener().
                Persistence.saveScreen(application, dockSettings.getListener());
            }
        });
    }

    /**
     * Opens the margin dialog: one slider sets the left and right margins together and one sets
     * top and bottom together, each for the current orientation only.
     */
    private void showMarginDialog() {

        showSettings(R.layout.settings_dialog_margin, new SettingsDialogCallbacks() {

            private ViewFixedGridLayout gridLayout;

            private TextView titleView;

            private SettingsSeekBar horizontalSeekBar;
            private SettingsSeekBar verticalSeekBar;

            private OnSeekBarChangeListener horizontalListener;
            private OnSeekBarChangeListener verticalListener;

            // Snapshots of the margins at open, in left, top, right, bottom order, used by both
            // revert paths.
            private int[] originalPortrait;
            private int[] originalLandscape;

            // Working margins per orientation, separate arrays from the originals, so editing them
            // never alters the snapshot.
            private int[] portraitInsets;
            private int[] landscapeInsets;

            // Step counts for the two sliders. They are recomputed after rotation because they
            // depend on the dock's measured size.
            private int maxHorizontal;
            private int maxVertical;

            // Same step size as the size dialog; margins move in multiples of it.
            final int step = deviceMetrics.dpToPx(2.0f);

            @Override
            public void onViewInflated(View view) {

                // Only the grid layout is kept; it shows the cell grid while margins change.
                gridLayout = leftDock.getFragmentScreen().getGridLayout();

                // Built from individual getters, giving an array independent of anything
                // dockSettings holds.
                originalPortrait = new int[] {

                        dockSettings.getPortraitMarginLeft(),
                        dockSettings.getPortraitMarginTop(),
                        dockSettings.getPortraitMarginRight(),
                        dockSettings.getPortraitMarginBottom()
                };

                originalLandscape = new int[] {

                        dockSettings.getLandscapeMarginLeft(),
                        dockSettings.getLandscapeMarginTop(),
                        dockSettings.getLandscapeMarginRight(),
                        dockSettings.getLandscapeMarginBottom()
                };

                // A second set of arrays with the same starting values, so slider edits leave the
                // original arrays intact.
                portraitInsets = new int[] {

                        dockSettings.getPortraitMarginLeft(),
                        dockSettings.getPortraitMarginTop(),
                        dockSettings.getPortraitMarginRight(),
                        dockSettings.getPortraitMarginBottom()
                };

                landscapeInsets = new int[] {

                        dockSettings.getLandscapeMarginLeft(),
                        dockSettings.getLandscapeMarginTop(),
                        dockSettings.getLandscapeMarginRight(),
                        dockSettings.getLandscapeMarginBottom()
                };

                // Sets the availability marker on both slider clusters, using the same code as
                // pause.
                onPause(view);

                gridLayout.setDrawGrid(true);

                titleView = (TextView) view.findViewById(R.id.id_settings_dialog_padding_title);
                // The title names the orientation, since the sliders edit only that orientation's
                // margins.
                titleView.setText(
                        activity.getResources().getText(R.string.settings_margin).toString() +
                        "  -  " +
                        (deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));

                horizontalSeekBar = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_padding_horiz);
                // Limit is half the smaller of half the dock width and 100 dp, in steps. For
                // example, width 300, 100 dp = 200 px and step 4 give min(150, 200) / 2 / 4 = 18
                // steps, i.e. up to 72 px per side.
                maxHorizontal = Math.min(leftDock.getWidth() / 2, deviceMetrics.dpToPx(100.0f)) / 2 / step;
                horizontalSeekBar.setMax(maxHorizontal);
                // The bar shows the left margin; the right one is assumed equal, since the
                // listener always writes both.
                horizontalSeekBar.setProgress((deviceMetrics.isPortrait() ? dockSettings.getPortraitMarginLeft() : dockSettings.getLandscapeMarginLeft()) / step);
                // The callout is drawn below the thumb for this slider; the vertical slider keeps
                // its default.
                horizontalSeekBar.setCalloutUpward(false);

                // Each move writes the same value to left and right, then lays out the dock again
                // for a live preview.
                horizontalListener = new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        // When unavailable, releasing the slider restores both orientations'
                        // original margins, refreshes the dock, moves the bar back and calls
                        // showGetProDialog.
                        if (!((LauncherApplication) activity.getApplication()).isAvailable()) {

                            dockSettings.setPortraitMargins(originalPortrait);
                            dockSettings.setLandscapeMargins(originalLandscape);
                            leftDock.update(false, true);
                            // Moving the bar back calls onProgressChanged, which copies the
                            // restored left value into the working array for the current
                            // orientation.
                            horizontalSeekBar.setProgress((deviceMetrics.isPortrait() ? dockSettings.getPortraitMarginLeft() : dockSettings.getLandscapeMarginLeft()) / step);

                            ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Converts steps to pixels; progress 10 with step 4 is a 40 px margin on
                        // both sides.
                        final int progressStepped = progress * step;

                        // Indices 0 and 2 are the left and right entries, so the horizontal
                        // margins stay symmetric.
                        if (deviceMetrics.isPortrait()) {

                            portraitInsets[0] = progressStepped;
                            portraitInsets[2] = progressStepped;

                            dockSettings.setPortraitMargins(portraitInsets);
                        }
                        else {

                            landscapeInsets[0] = progressStepped;
                            landscapeInsets[2] = progressStepped;

                            dockSettings.setLandscapeMargins(landscapeInsets);
                        }

                        // updateLayout is used for the live preview here, while onClosed and
                        // onApply call update.
                        leftDock.updateLayout();
                    }
                };

                horizontalSeekBar.setOnSeekBarChangeListener(horizontalListener);

                // The vertical slider mirrors the horizontal one, using the dock height and the
                // top and bottom entries, indices 1 and 3.
                verticalSeekBar = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_padding_vert);
                // For example, height 1200 with 100 dp = 200 px and step 4 gives min(600, 200) / 2
                // / 4 = 25 steps.
                maxVertical = Math.min(leftDock.getHeight() / 2, deviceMetrics.dpToPx(100.0f)) / 2 / step;
                verticalSeekBar.setMax(maxVertical);
                verticalSeekBar.setProgress((deviceMetrics.isPortrait() ? dockSettings.getPortraitMarginTop() : dockSettings.getLandscapeMarginTop()) / step);

                verticalListener = new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        // Same revert on release as the horizontal slider, restoring both
                        // orientations and moving the bar back.
                        if (!((LauncherApplication) activity.getApplication()).isAvailable()) {

                            dockSettings.setPortraitMargins(originalPortrait);
                            dockSettings.setLandscapeMargins(originalLandscape);
                            leftDock.update(false, true);
                            verticalSeekBar.setProgress((deviceMetrics.isPortrait() ? dockSettings.getPortraitMarginTop() : dockSettings.getLandscapeMarginTop()) / step);

                            ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Top and bottom receive the same pixel value, e.g. progress 5 with step 4
                        // gives 20 px each.
                        final int progressStepped = progress * step;

                        if (deviceMetrics.isPortrait()) {

                            portraitInsets[1] = progressStepped;
                            portraitInsets[3] = progressStepped;

                            dockSettings.setPortraitMargins(portraitInsets);
                        }
                        else {

                            landscapeInsets[1] = progressStepped;
                            landscapeInsets[3] = progressStepped;

                            dockSettings.setLandscapeMargins(landscapeInsets);
                        }

                        leftDock.updateLayout();
                    }
                };

                // Listeners are attached after the initial progress is set, so opening the dialog
                // does not write margins.
                verticalSeekBar.setOnSeekBarChangeListener(verticalListener);

                // Expands the dock so margin changes are visible.
                leftDock.setExpanded(true);
            }

            @Override
            public void onSettingsOpening(View view) {
                activity.getFolderFragment().setVisibility(View.GONE);
                activity.getPopupMenuFragment().setMenuShown(false, null, false);
                activity.getDockFragment().setVisibility(View.GONE);
            }

            @Override
            public void onClosed(View view) {

                // Turns off the grid lines turned on at open.
                gridLayout.setDrawGrid(false);

                // Restores the original margins only when the dialog was closed without apply.
                if (isInteractive()) {

                    dockSettings.setPortraitMargins(originalPortrait);
                    dockSettings.setLandscapeMargins(originalLandscape);

                    leftDock.update(false, true);
                }

                // The dock is collapsed whether or not the dialog was applied.
                leftDock.setExpanded(false);
            }

            @Override
            public void onOrientationChanged(View view) {

                // Updates the title at once; the slider limits wait until the layout has been
                // measured.
                titleView.setText(
                        activity.getResources().getText(R.string.settings_margin).toString() +
                        "  -  " +
                        (deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));

                // Wait a few frames so the new layout has been measured
                dragLayer.postOnAnimation(new Runnable() {
                    // Delays the recalculation by three animation frames so the dock has its
                    // rotated size.
                    @Override
                    public void run() {

                        dragLayer.postOnAnimation(new Runnable() {
                            @Override
                            public void run() {

                                dragLayer.postOnAnimation(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Both limits are recomputed from the rotated dock size.
                                        maxHorizontal = Math.min(leftDock.getWidth() / 2, deviceMetrics.dpToPx(100.0f)) / 2 / step;
                                        maxVertical = Math.min(leftDock.getHeight() / 2, deviceMetrics.dpToPx(100.0f)) / 2 / step;

                                        // Listeners are detached so setMax clamping and
                                        // setProgress do not overwrite the working insets with
                                        // clamped or rounded values.
                                        horizontalSeekBar.setOnSeekBarChangeListener(null);
                                        verticalSeekBar.setOnSeekBarChangeListener(null);

                                        verticalSeekBar.setMax(maxVertical);
                                        horizontalSeekBar.setMax(maxHorizontal);

                                        // The working insets of the new orientation are pushed to
                                        // the bars and written back to dockSettings.
                                        if (deviceMetrics.isPortrait()) {

                                            horizontalSeekBar.setProgress(portraitInsets[0] / step);
                                            verticalSeekBar.setProgress(portraitInsets[1] / step);
                                            dockSettings.setPortraitMargins(portraitInsets);
                                        }
                                        else {

                                            horizontalSeekBar.setProgress(landscapeInsets[0] / step);
                                            verticalSeekBar.setProgress(landscapeInsets[1] / step);
                                            dockSettings.setLandscapeMargins(landscapeInsets);
                                        }

                                        // Reattached only after the bars are positioned, so later
                                        // drags resume live editing.
                                        horizontalSeekBar.setOnSeekBarChangeListener(horizontalListener);
                                        verticalSeekBar.setOnSeekBarChangeListener(verticalListener);

                                        // Lays the dock out again with the margins of the new
                                        // orientation.
                                        leftDock.updateLayout();
                                    }
                                });
                            }
                        });
                    }
                });

                // Keeps the dock expanded while the delayed recalculation is pending.
                leftDock.setExpanded(true);
            }

            @Override
            public void onReset(View view) {

                // Both orientations receive the same default from getSideDockCellPadding, read in
                // left, top, right, bottom order.
                final int[] padding = deviceMetrics.getSideDockCellPadding();

                portraitInsets[0] = padding[0];
                portraitInsets[1] = padding[1];
                portraitInsets[2] = padding[2];
                portraitInsets[3] = padding[3];

                landscapeInsets[0] = padding[0];
                landscapeInsets[1] = padding[1];
                landscapeInsets[2] = padding[2];
                landscapeInsets[3] = padding[3];

                // Only the current orientation's bars move; setProgress triggers the listeners
                // only when the step index changes.
                if (deviceMetrics.isPortrait()) {

                    horizontalSeekBar.setProgress(portraitInsets[0] / step);
                    verticalSeekBar.setProgress(portraitInsets[1] / step);

                }
                else {

                    horizontalSeekBar.setProgress(landscapeInsets[0] / step);
                    verticalSeekBar.setProgress(landscapeInsets[1] / step);
                }

                // Both orientations are written explicitly, because the listeners only write the
                // current one and only when the bar moved.
                dockSettings.setPortraitMargins(portraitInsets);
                dockSettings.setLandscapeMargins(landscapeInsets);

                leftDock.updateLayout();
            }

            @Override
            public void onApply(View view) {

                // Clearing the flag first stops onClosed from restoring the original margins.
                setInteractive(false);

                // Writes both working arrays, covering edits made in either orientation before
                // apply.
                dockSettings.setPortraitMargins(portraitInsets);
                dockSettings.setLandscapeMargins(landscapeInsets);

                leftDock.update(false, true);

                // Saves after the dock has been updated with the final margins.
                Persistence.saveLeftDock(application, dockSettings);
            }

            @Override
            public void onPause(View view) {
                // Both slider clusters get the pro_only_top marker when isAvailable() is false,
                // and no background otherwise.
                view.findViewById(R.id.id_settings_dialog_margin_slidercluster_left).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                view.findViewById(R.id.id_settings_dialog_margin_slidercluster_right).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
            }
        });
    }

    /**
     * Opens the icon and label dialog. Edits go to the dock's SpanGrid and are previewed on a
     * sample icon placed in the overlay; only onApply copies them into dockSettings.
     */
    private void showIconLabelDialog() {

        showSettings(R.layout.settings_dialog_iconlabel, new SettingsDialogCallbacks() {

            // Preview item added to the overlay, laid out again after each change.
            private LabeledIconView labeledIconView;

            private FragmentScreen fragmentScreen;
            private SpanGrid spanGrid;

            // Widgets for each property; several are enabled or disabled together with the label
            // switch.
            private SettingsSeekBar iconSizeSeekBar;
            private Switch labelEnableSwitch;
            private Switch singleLineSwitch;

            private SettingsSeekBar labelSizeSeekBar;

            private TextView fontFamilyView;
            private Spinner fontStyleSpinner;
            private ColorView labelColorView;
            private Switch shadowEnableSwitch;
            private SettingsSeekBar shadowSizeSeekBar;
            private ColorView shadowColorView;

            // Original values, restored when the dialog is closed without applying

            private int iconSize;
            // Together with iconSize above, the SpanGrid values read at open; onClosed writes them
            // back when the dialog closes without apply.
            private boolean labelEnabled;
            private boolean labelSingleLine;
            private int labelSize;
            private String fontSource;
            private String fontFamily;
            private int fontStyle;
            private Swatch labelColor;
            private boolean shadowEnabled;
            private int shadowSize;
            private Swatch shadowColor;

            // Icon size slider step in pixels, not dp; onReset uses the same literal 10.
            final int sizeStep = 10;

            @Override
            public void onViewInflated(View view) {

                // The SpanGrid from the dock's screen is the live target of every control here.
                fragmentScreen = leftDock.getFragmentScreen();
                spanGrid = fragmentScreen.getDataScreen();

                // Snapshot of every property the dialog can change, taken before any listener is
                // attached.
                iconSize = spanGrid.getIconSize();
                labelEnabled = spanGrid.isLabelEnabled();
                labelSingleLine = spanGrid.isLabelSingleLine();
                labelSize = spanGrid.getLabelSize();
                fontSource = spanGrid.getLabelFont().getSource();
                fontFamily = spanGrid.getLabelFont().getFamily();
                fontStyle = spanGrid.getLabelFont().getStyle();
                labelColor = spanGrid.getLabelColor();
                // isLocked, getMaxColumns and getOverlay are read here for the shadow switch,
                // shadow size and shadow colour controls.
                shadowEnabled = spanGrid.isLocked();
                shadowSize = spanGrid.getMaxColumns();
                shadowColor = spanGrid.getOverlay();

                // Marks the font, style and colour frames when isAvailable() is false.
                onPause(view);

                // Views bound to the icon and label properties

                iconSizeSeekBar = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_iconlabel_iconsize);
                labelEnableSwitch = (Switch) view.findViewById(R.id.id_settings_dialog_iconlabel_labelenable);
                singleLineSwitch = (Switch) view.findViewById(R.id.id_settings_dialog_iconlabel_labelsingleline);
                labelSizeSeekBar = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_iconlabel_labelsize);
                fontFamilyView = (TextView) view.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily);
                fontStyleSpinner = (Spinner) view.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle);
                labelColorView = (ColorView) view.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor);
                shadowEnableSwitch = (Switch) view.findViewById(R.id.id_settings_dialog_iconlabel_shadowenable);
                shadowSizeSeekBar = (SettingsSeekBar) view.findViewById(R.id.id_settings_dialog_iconlabel_shadowsize);
                shadowColorView = (ColorView) view.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor);

                // Create a labeled icon item to be shown on screen

                IconLabelItem labeledIconItem =

                        new IconLabelItem(
                                themeConfig, null, new AppItem(activity.getComponentName(), 0L), 0, 0, 1, 1, true,
                                new LabelLoader(application, "str:" + getResources().getString(R.string.lpp_name)),
                                new IconLoader(application, application.getLauncherData(), "app:" + activity.getComponentName().flattenToShortString(), deviceMetrics.dpToPx(150.0f), false, false, false, false));

                // Create a labeled icon view and attach it to the overlay

                labeledIconView = new LabeledIconView(activity, fragmentScreen, labeledIconItem);

                // The preview is centred in the overlay at its natural size.
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                overlay.addView(labeledIconView, params);

                // Icon size property

                iconSizeSeekBar.setMax(deviceMetrics.dpToPx(130.0f) / sizeStep);
                // Range starts at 20 dp. For example, at 2 px per dp the max is 260 / 10 = 26
                // steps, covering 40 to 300 px; an icon size of 100 px gives progress (100 - 40) /
                // 10 = 6.
                iconSizeSeekBar.setProgress((spanGrid.getIconSize() - deviceMetrics.dpToPx(20.0f)) / sizeStep);
                // Icon size is not gated by isAvailable(); every move is applied at once.
                iconSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Inverse mapping: progress 6 gives 40 + 60 = 100 px at 2 px per dp.
                        final int size = deviceMetrics.dpToPx(20.0f) + (progress * sizeStep);

                        spanGrid.setIconSize(size);

                        // Each property listener ends with setExpanded(false) and requestLayout on
                        // the preview so it is measured again.
                        labeledIconView.setExpanded(false);

                        labeledIconView.requestLayout();
                    }
                });

                // Label enabled property

                labelEnableSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    // Turning the label off disables every label and shadow control; the two
                    // colour views are also faded to 20%, the others only disabled.
                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean isChecked) {

                        spanGrid.setLabelEnabled(isChecked);

                        labeledIconView.setExpanded(false);
                        labeledIconView.requestLayout();

                        // Enablement only; the values of the dependent controls are left as they
                        // were.
                        singleLineSwitch.setEnabled(isChecked);

                        labelSizeSeekBar.setEnabled(isChecked);

                        labelColorView.setEnabled(isChecked);
                        labelColorView.setAlpha(isChecked ? 1f : 0.2f);

                        fontFamilyView.setEnabled(isChecked);

                        fontStyleSpinner.setEnabled(isChecked);

                        shadowEnableSwitch.setEnabled(isChecked);
                        shadowSizeSeekBar.setEnabled(isChecked);

                        shadowColorView.setEnabled(isChecked);
                        shadowColorView.setAlpha(isChecked ? 1f : 0.2f);
                    }
                });

                // The listener is registered first, so this call runs it when the stored value
                // differs from the switch's initial state.
                labelEnableSwitch.setChecked(dockSettings.isSelected());

                // The same enablement is also set directly, because setChecked does not call the
                // listener when the state is unchanged.
                singleLineSwitch.setEnabled(dockSettings.isSelected());

                labelSizeSeekBar.setEnabled(dockSettings.isSelected());

                labelColorView.setEnabled(dockSettings.isSelected());
                labelColorView.setAlpha(dockSettings.isSelected() ? 1f : 0.2f);

                fontFamilyView.setEnabled(dockSettings.isSelected());

                fontStyleSpinner.setEnabled(dockSettings.isSelected());

                shadowEnableSwitch.setEnabled(dockSettings.isSelected());
                shadowSizeSeekBar.setEnabled(dockSettings.isSelected());

                shadowColorView.setEnabled(dockSettings.isSelected());
                shadowColorView.setAlpha(dockSettings.isSelected() ? 1f : 0.2f);

                // Label single line only property

                singleLineSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    // Single-line mode goes straight to the SpanGrid and the preview.
                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean isChecked) {

                        spanGrid.setLabelSingleLine(isChecked);

                        labeledIconView.setExpanded(false);
                        labeledIconView.requestLayout();
                    }
                });

                // Initial state from dockSettings.isFocused(); the listener is already attached,
                // so a differing value is also pushed into the SpanGrid.
                singleLineSwitch.setChecked(dockSettings.isFocused());

                // Label text size property

                final int minLabelSize = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(10.0f), spanGrid.getLabelFont().getTypeface());
                // Label sizes span fitTextSize results for 10 dp and 50 dp with the current
                // typeface, in steps of 2.
                final int maxLabelSize = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(50.0f), spanGrid.getLabelFont().getTypeface());

                // For example, min 20 and max 100 give (100 - 20) / 2 = 40 steps.
                labelSizeSeekBar.setMax((maxLabelSize - minLabelSize) / 2);
                // A label size of 36 gives (36 - 20) / 2 = 8; odd differences round down.
                labelSizeSeekBar.setProgress((spanGrid.getLabelSize() - minLabelSize) / 2);
                labelSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Progress 8 gives 20 + 16 = 36.
                        int size = minLabelSize + (progress * 2);

                        spanGrid.setLabelSize(size);

                        labeledIconView.setExpanded(false);
                        labeledIconView.requestLayout();
                    }
                });

                // Label font family property

                fontFamilyView.setText(fontFamily);
                // Opens a FontPickerDialog; its OK button applies the choice only when
                // isAvailable() is true.
                fontFamilyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Themed with the accent context for the current dark or light setting.
                        final FontPickerDialog fontPicker = new FontPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()));
                        showDialog(fontPicker);

                        // The OK listener is attached after showDialog, so the picker's views
                        // exist when findViewById runs.
                        fontPicker.findViewById(R.id.id_fontpicker_dialog_button_ok).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                if (((LauncherApplication) activity.getApplication()).isAvailable()) {

                                    // A null selection leaves the font unchanged and just closes
                                    // the picker.
                                    final FontSpec selection = fontPicker.getSelectedFont();

                                    if (selection != null) {

                                        // A selection whose spec starts with "priv:" is rebuilt as
                                        // "priv:source:style:family", keeping the current style.
                                        if (selection.getSpec().startsWith("priv:")) {

                                            spanGrid.setLabelFont(new FontSpec(application, "priv:" + selection.getSource() + ":" + spanGrid.getLabelFont().getStyle() + ":" + selection.getFamily()));

                                        }
                                        else {

                                            // For other selections the font is copied with "temp"
                                            // and "dock" before a "pers:dock:style:family" spec
                                            // naming "dock" is built.
                                            Persistence.copyFont(application, "temp", "dock");

                                            spanGrid.setLabelFont(new FontSpec(application, "pers:dock:" + spanGrid.getLabelFont().getStyle() + ":" + selection.getFamily()));
                                        }

                                        labeledIconView.setExpanded(false);
                                        labeledIconView.requestLayout();

                                        // The family text follows the chosen font only when it was
                                        // applied.
                                        fontFamilyView.setText(selection.getFamily());
                                    }

                                }
                                else {

                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                }

                                // Dismissed on every path, whether the font was applied,
                                // unavailable or not selected.
                                fontPicker.dismiss();
                            }
                        });
                    }
                });

                // Label font style property

                final List<String> styles = new ArrayList<>();
                // The list order must match the style positions: 0 normal, 1 bold, 2 italic, 3
                // bold-italic.
                styles.add("normal");
                styles.add("bold");
                styles.add("italic");
                styles.add("bold-italic");

                // A standard platform adapter with platform layouts; nothing custom is needed for
                // plain strings.
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, styles);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fontStyleSpinner.setAdapter(adapter);

                // A selection is applied only when it differs from the current style and
                // isAvailable() is true; otherwise the spinner returns to the stored style.
                fontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapter, View selectedItemView, int position, long id) {

                        // Skips selections that already match, including those made by
                        // setSelection in this code.
                        if (position != getCurrentValue()) {

                            if (((LauncherApplication) activity.getApplication()).isAvailable()) {

                                int styleValue;

                                // Maps the position to a Typeface constant; the constants NORMAL
                                // 0, BOLD 1, ITALIC 2 and BOLD_ITALIC 3 equal the positions.
                                switch (position) {
                                    case 0:
                                        styleValue = Typeface.NORMAL;
                                        break;
                                    case 1:
                                        styleValue = Typeface.BOLD;
                                        break;
                                    case 2:
                                        styleValue = Typeface.ITALIC;
                                        break;
                                    case 3:
                                        styleValue = Typeface.BOLD_ITALIC;
                                        break;
                                    default:
                                        styleValue = Typeface.NORMAL;
                                }

                                // The spec keeps its "priv:" or "pers:" prefix, source and family;
                                // only the style part changes.
                                if (spanGrid.getLabelFont().getSpec().startsWith("priv:")) {

                                    spanGrid.setLabelFont(new FontSpec(application, "priv:" + spanGrid.getLabelFont().getSource() + ":" + styleValue + ":" + spanGrid.getLabelFont().getFamily()));

                                }
                                else {

                                    spanGrid.setLabelFont(new FontSpec(application, "pers:" + spanGrid.getLabelFont().getSource() + ":" + styleValue + ":" + spanGrid.getLabelFont().getFamily()));
                                }

                                labeledIconView.setExpanded(false);
                                labeledIconView.requestLayout();

                            } else {

                                // Resets to the style stored in dockSettings. This re-enters the
                                // listener, which does nothing if that position matches the grid's
                                // current style.
                                fontStyleSpinner.setSelection(dockSettings.getFont().getStyle());

                                ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapter) { }

                    // Maps the grid's current Typeface style back to a spinner position.
                    private int getCurrentValue() {

                        int value;

                        // Inverse of the mapping in onItemSelected.
                        switch (spanGrid.getLabelFont().getStyle()) {

                            case Typeface.NORMAL:
                                value = 0;
                                break;

                            case Typeface.BOLD:
                                value = 1;
                                break;

                            case Typeface.ITALIC:
                                value = 2;
                                break;

                            case Typeface.BOLD_ITALIC:
                                value = 3;
                                break;

                            // An unknown style yields 4, which no position equals, so any
                            // selection counts as a change.
                            default:
                                value = 4;
                                break;
                        }

                        return value;
                    }
                });

                // Works as a position because the Typeface style constants 0 to 3 equal the list
                // indices.
                fontStyleSpinner.setSelection(dockSettings.getFont().getStyle());

                // Label text color property

                labelColorView.setColor(dockSettings.getSwatch());
                // The label colour picker starts from dockSettings' stored swatch with
                // WHITE_OUTLINE_STYLE as its default style.
                labelColorView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        final ColorPickerDialog colorPicker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), dockSettings.getSwatch(), DefaultStyles.WHITE_OUTLINE_STYLE, true, true);
                        // Picker width is 300 dp at most, or this view's width if smaller.
                        final float width = Math.min(deviceMetrics.dpToPx(300.0f), getWidth());
                        // setLayout runs before showDialog so the window opens at that width.
                        colorPicker.getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        showDialog(colorPicker);

                        colorPicker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                // The chosen colour is shown and applied only when isAvailable()
                                // is true; otherwise the upsell dialog opens.
                                if (((LauncherApplication) activity.getApplication()).isAvailable()) {

                                    labelColorView.setColor(colorPicker.getColor());
                                    spanGrid.setLabelColor(colorPicker.getColor());

                                    labeledIconView.setExpanded(false);
                                    labeledIconView.requestLayout();

                                } else {

                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                }

                                // The picker closes on both paths.
                                colorPicker.dismiss();
                            }
                        });
                    }
                });

                // Label shadow enabled property

                shadowEnableSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean isChecked) {

                        // The shadow switch writes to setLocked on the SpanGrid, the same member
                        // snapshotted as shadowEnabled.
                        spanGrid.setLocked(isChecked);

                        labeledIconView.setExpanded(false);

                        labeledIconView.requestLayout();
                    }
                });

                // Initial state from dockSettings.isBold(); the listener is attached, so a
                // differing value also updates the SpanGrid.
                shadowEnableSwitch.setChecked(dockSettings.isBold());

                // Label shadow size property

                shadowSizeSeekBar.setMax(23);
                // Shadow size uses getMaxColumns minus 2. With max 23 the range is 2 to 25, e.g. 5
                // gives progress 3.
                shadowSizeSeekBar.setProgress(spanGrid.getMaxColumns() - 2);
                shadowSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Inverse of that offset: progress 3 gives 5.
                        int size = progress + 2;

                        spanGrid.setMaxColumns(size);

                        labeledIconView.setExpanded(false);

                        labeledIconView.requestLayout();
                    }
                });

                // Label shadow color property

                shadowColorView.setColor(dockSettings.getLightSwatch());
                // Same picker flow as the label colour, starting from
                // dockSettings.getLightSwatch() with RED_OUTLINE_STYLE.
                shadowColorView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Width and availability handling match the label colour picker.
                        final ColorPickerDialog colorPicker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), dockSettings.getLightSwatch(), DefaultStyles.RED_OUTLINE_STYLE, true, true);
                        final float width = Math.min(deviceMetrics.dpToPx(300.0f), getWidth());
                        colorPicker.getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        showDialog(colorPicker);

                        colorPicker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                if (((LauncherApplication) activity.getApplication()).isAvailable()) {

                                    shadowColorView.setColor(colorPicker.getColor());
                                    spanGrid.setOverlay(colorPicker.getColor());

                                    labeledIconView.setExpanded(false);
                                    labeledIconView.requestLayout();

                                } else {

                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                }

                                colorPicker.dismiss();
                            }
                        });
                    }
                });
            }

            // On a close without apply, every snapshotted property is written back to the
            // SpanGrid.
            @Override
            public void onClosed(View view) {

                // onApply clears this flag, so applied edits are kept.
                if (isInteractive()) {

                    spanGrid.setIconSize(iconSize);

                    spanGrid.setLabelEnabled(labelEnabled);
                    spanGrid.setLabelSingleLine(labelSingleLine);
                    spanGrid.setLabelSize(labelSize);
                    // The font is rebuilt as a "priv:source:style:family" spec from the three
                    // snapshot parts, whatever prefix the original spec had.
                    spanGrid.setLabelFont(new FontSpec(application, "priv:" + fontSource + ":" + fontStyle + ":" + fontFamily));
                    spanGrid.setLabelColor(labelColor);

                    // The shadow fields go back through setLocked, setMaxColumns and setOverlay.
                    spanGrid.setLocked(shadowEnabled);
                    spanGrid.setMaxColumns(shadowSize);
                    spanGrid.setOverlay(shadowColor);
                }
            }

            // Writes defaults to the SpanGrid first, then moves the widgets to match.
            @Override
            public void onReset(View view) {

                // Defaults: icon and label size from deviceMetrics, label on and single-line, the
                // deviceMetrics font, white outline label colour, shadow on with size 5 and red
                // outline colour.
                spanGrid.setIconSize(deviceMetrics.getIconSize());

                spanGrid.setLabelEnabled(true);
                spanGrid.setLabelSingleLine(true);

                spanGrid.setLabelSize(deviceMetrics.getDefaultLabelSize());
                spanGrid.setLabelFont(deviceMetrics.getFont());

                spanGrid.setLabelColor(DefaultStyles.WHITE_OUTLINE_STYLE);

                spanGrid.setLocked(true);
                spanGrid.setMaxColumns(5);
                spanGrid.setOverlay(DefaultStyles.RED_OUTLINE_STYLE);

                // Update views to reflect values

                final int minSpSize = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(10.0f), spanGrid.getLabelFont().getTypeface());

                // Uses the literal 10, matching sizeStep; the listener then writes the same size
                // back to the grid.
                iconSizeSeekBar.setProgress((deviceMetrics.getIconSize() - deviceMetrics.dpToPx(20.0f)) / 10);
                labelEnableSwitch.setChecked(true);
                singleLineSwitch.setChecked(true);
                // The minimum label size is recomputed with the reset font, so the position
                // matches the slider's new meaning.
                labelSizeSeekBar.setProgress((deviceMetrics.getDefaultLabelSize() - minSpSize) / 2);
                fontFamilyView.setText(spanGrid.getLabelFont().getFamily());
                // Position 0 is normal, matching the default font style.
                fontStyleSpinner.setSelection(0);
                labelColorView.setColor(DefaultStyles.WHITE_OUTLINE_STYLE);
                shadowEnableSwitch.setChecked(true);
                // With the reset value 5, progress is 3.
                shadowSizeSeekBar.setProgress(spanGrid.getMaxColumns() - 2);
                shadowColorView.setColor(DefaultStyles.RED_OUTLINE_STYLE);

                // Laid out again at the end to show the defaults even where no listener ran.
                labeledIconView.setExpanded(false);

                labeledIconView.requestLayout();
            }

            // Copies each SpanGrid property into dockSettings, refreshes the dock items and saves.
            @Override
            public void onApply(View view) {

                // Cleared first, so onClosed keeps the edited SpanGrid values.
                setInteractive(false);

                // Each setter pairs with the getter used when the widgets were initialized, e.g.
                // isSelected for the label switch and getLightSwatch for the shadow colour.
                dockSettings.setRadius(spanGrid.getIconSize());
                dockSettings.setSelected(spanGrid.isLabelEnabled());
                dockSettings.setFocused(spanGrid.isLabelSingleLine());
                dockSettings.setAlpha(spanGrid.getLabelSize());
                dockSettings.setFont(spanGrid.getLabelFont());
                dockSettings.setSwatch(spanGrid.getLabelColor());
                dockSettings.setBold(spanGrid.isLocked());
                dockSettings.setWeight(spanGrid.getMaxColumns());
                dockSettings.setLightSwatch(spanGrid.getOverlay());

                // Refreshes the dock's items with a fade so real icons take the new styling.
                fragmentScreen.refreshItemsWithFade(spanGrid, false, true, true, false);

                // Saves only after all properties have been copied.
                Persistence.saveLeftDock(application, dockSettings);
            }

            @Override
            public void onPause(View view) {
                // Marks the four gated frames (font family, font style, label colour, shadow
                // colour) when isAvailable() is false.
                view.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                view.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                view.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                view.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
            }
        });
    }

    /**
     * Opens the background dialog: background colour, the isVisible flag and shadow colour, all
     * written directly into dockSettings.
     */
    private void showBackgroundDialog() {

        showSettings(R.layout.settings_dialog_sidedocks_background, new SettingsDialogCallbacks() {

            // Original values, restored when the dialog is closed without applying

            private Swatch backgroundColor;
            // Together with backgroundColor above, the original values; onClosed restores them
            // when the dialog closes without apply.
            private boolean affectNavBar;
            private Swatch shadowColor;

            // Views bound to the background properties

            private ColorView backgroundColorView;
            // Together with backgroundColorView above, the widgets, kept so onReset can update
            // them.
            private Switch affectNavigationBar;
            private ColorView shadowColorView;

            @Override
            public void onViewInflated(View view) {

                // Snapshot taken before any widget can change dockSettings.
                backgroundColor = dockSettings.getBackgroundColor();
                affectNavBar = dockSettings.isVisible();
                shadowColor = dockSettings.getBackgroundShadowColor();

                // Marks both colour frames when isAvailable() is false.
                onPause(view);

                // Background color property

                backgroundColorView = (ColorView) view.findViewById(R.id.id_settings_dialog_sidedocks_background_color);
                // The picker opens with the stored colour and TRANSLUCENT_STYLE as its default
                // style.
                backgroundColorView.setColor(dockSettings.getBackgroundColor());
                backgroundColorView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Themed like the other pickers; width is capped at 300 dp or this view's
                        // width.
                        final ColorPickerDialog colorPicker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()),
                                dockSettings.getBackgroundColor(), DefaultStyles.TRANSLUCENT_STYLE, true, true);
                        final float width = Math.min(deviceMetrics.dpToPx(300.0f), getWidth());
                        colorPicker.getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        showDialog(colorPicker);

                        colorPicker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                // Both the view and dockSettings change only when isAvailable() is
                                // true.
                                if (((LauncherApplication) activity.getApplication()).isAvailable()) {

                                    backgroundColorView.setColor(colorPicker.getColor());
                                    dockSettings.setBackgroundColor(colorPicker.getColor());

                                } else {

                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                }

                                // The picker closes whether or not the colour was applied.
                                colorPicker.dismiss();
                            }
                        });
                    }
                });

                // Affect navigation bar property

                affectNavigationBar = (Switch) view.findViewById(R.id.id_settings_dialog_sidedocks_background_affectnavigationbar);
                // Initial state is set before the listener is attached, so no write happens at
                // open.
                affectNavigationBar.setChecked(dockSettings.isVisible());
                affectNavigationBar.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                        // Not gated by availability; every toggle goes straight into dockSettings.
                        dockSettings.setVisible(isChecked);
                    }
                });

                // Shadow color property

                shadowColorView = (ColorView) view.findViewById(R.id.id_settings_dialog_sidedocks_background_shadowcolor);
                // The shadow colour picker starts from the stored shadow colour with
                // RED_SHADOW_STYLE as its default style.
                shadowColorView.setColor(dockSettings.getBackgroundShadowColor());
                shadowColorView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        final ColorPickerDialog colorPicker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()),
                                dockSettings.getBackgroundShadowColor(), DefaultStyles.RED_SHADOW_STYLE, true, true);
                        final float width = Math.min(deviceMetrics.dpToPx(300.0f), getWidth());
                        colorPicker.getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        showDialog(colorPicker);

                        colorPicker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                // Same gate as the background colour.
                                if (((LauncherApplication) activity.getApplication()).isAvailable()) {

                                    shadowColorView.setColor(colorPicker.getColor());
                                    dockSettings.setBackgroundShadowColor(colorPicker.getColor());

                                } else {

                                    ((LauncherApplication) activity.getApplication()).showGetProDialog(true);
                                }

                                colorPicker.dismiss();
                            }
                        });
                    }
                });

                // Refreshes the dock after the widgets are bound.
                leftDock.update(false, true);
            }

            @Override
            public void onClosed(View view) {

                // Restores all three values only when the dialog closes without apply.
                if (isInteractive()) {

                    dockSettings.setBackgroundColor(backgroundColor);
                    dockSettings.setVisible(affectNavBar);
                    dockSettings.setBackgroundShadowColor(shadowColor);
                }
            }

            @Override
            public void onReset(View view) {

                // Defaults are set on the widgets and in dockSettings; setChecked on the switch
                // already writes setVisible(true) through its listener if the state changes.
                backgroundColorView.setColor(DefaultStyles.TRANSLUCENT_STYLE);
                affectNavigationBar.setChecked(true);
                shadowColorView.setColor(DefaultStyles.RED_SHADOW_STYLE);

                dockSettings.setBackgroundColor(DefaultStyles.TRANSLUCENT_STYLE);
                dockSettings.setVisible(true);
                dockSettings.setBackgroundShadowColor(DefaultStyles.RED_SHADOW_STYLE);
            }

            @Override
            public void onCleanup(View view) {
                // Refreshes the dock during cleanup, so both the restored and the applied values
                // are drawn.
                leftDock.update(false, true);
            }

            @Override
            public void onApply(View view) {

                // Cleared first, so onClosed keeps the edited values.
                setInteractive(false);

                // Refreshes the fragment returned by getRightDockFragment before saving.
                activity.getRightDockFragment().refresh(false, true);

                // Saves the IconStyle now holding the edited colours and flag.
                Persistence.saveLeftDock(application, dockSettings);
            }

            @Override
            public void onPause(View view) {
                // Same marker logic as in the other dialogs, for the two colour frames.
                view.findViewById(R.id.id_settings_dialog_sidedocks_background_color_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                view.findViewById(R.id.id_settings_dialog_sidedocks_background_shadowcolor_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
            }
        });
    }
}
