/*
 * Provides the fixed-dock settings panel: an on/off switch plus four editing dialogs for dock
 * size, grid size, padding, and icon/label style, each opened by tapping a row. setActive loads
 * the shared DataFixedDock from the launcher data and registers the rows, and onClick sends each
 * row tap to one of the show*Dialog methods. Each dialog is a SettingsDialogCallbacks passed to
 * showSettings. onViewInflated snapshots the current values and binds controls that write live
 * into dockSettings or the dock's SpanGrid; onReset loads defaults; onApply calls
 * setInteractive(false) and persists through Persistence; onClosed restores the snapshot while
 * isInteractive() still holds. Without isAvailable(), a drag end or a picker's OK rolls the edit
 * back and calls showGetProDialog.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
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
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataFixedDock;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.LabeledIconView;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;
import com.pritavan.app.launcherpp.freemium.view.settings.view.SettingsSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits its collaborators from BaseSettingsDialog (application, activity, deviceMetrics,
 * themeConfig, dock, fakeDock, fixedDock, desktop, dragLayer, overlay, systemBars) along with the
 * showSettings and showDialog helpers. setActive registers this view as the click listener of the
 * five settings rows, so every row tap arrives in onClick.
 */
public class SettingsViewFixedDock extends BaseSettingsDialog {

    /**
     * Holds the live fixed-dock configuration that every dialog below reads and writes. It is
     * assigned in setActive(true), which also attaches the row listeners, so no dialog can open
     * before the field is set.
     */
    private DataFixedDock dockSettings;

    public SettingsViewFixedDock(Context context) {
        super(context);
    }

    public SettingsViewFixedDock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsViewFixedDock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setActive(boolean activating) {
        super.setActive(activating);

        if (activating) {
            // Re-read on each activation, not only once, so the field always refers to the object
            // currently held by the launcher data.
            this.dockSettings = this.application.getLauncherData().getFixedDock();

            // Clicks are registered on the row containers, not on the switch inside the first row.
            // That switch gets no listener here; toggleDockEnabled flips it by code instead.
            findViewById(R.id.id_settings_fixeddock_enable).setOnClickListener(this);
            findViewById(R.id.id_settings_fixeddock_size).setOnClickListener(this);
            findViewById(R.id.id_settings_fixeddock_grid_size).setOnClickListener(this);
            findViewById(R.id.id_settings_fixeddock_padding).setOnClickListener(this);
            findViewById(R.id.id_settings_fixeddock_iconlabel).setOnClickListener(this);

            // This single flag sets the switch position and the enabled state and opacity of the
            // four dependent rows below.
            boolean fixedDockEnabled = this.dockSettings.isEnabled();

            ((Switch) findViewById(R.id.id_settings_fixeddock_enable_switch)).setChecked(fixedDockEnabled);

            // When the dock is off, each dependent row is disabled and faded to 20% opacity.
            // toggleDockEnabled repeats the same four pairs of calls, so both places must change
            // together if a row is added or removed.
            findViewById(R.id.id_settings_fixeddock_size).setEnabled(fixedDockEnabled);
            findViewById(R.id.id_settings_fixeddock_size).setAlpha(fixedDockEnabled ? 1f : 0.2f);

            findViewById(R.id.id_settings_fixeddock_grid_size).setEnabled(fixedDockEnabled);
            findViewById(R.id.id_settings_fixeddock_grid_size).setAlpha(fixedDockEnabled ? 1f : 0.2f);

            findViewById(R.id.id_settings_fixeddock_padding).setEnabled(fixedDockEnabled);
            findViewById(R.id.id_settings_fixeddock_padding).setAlpha(fixedDockEnabled ? 1f : 0.2f);

            findViewById(R.id.id_settings_fixeddock_iconlabel).setEnabled(fixedDockEnabled);
            findViewById(R.id.id_settings_fixeddock_iconlabel).setAlpha(!fixedDockEnabled ? 0.2f : 1f);
        }
    }

    @Override
    public void citrus() {}

    @Override
    public void onClick(View view) {
        // Routes by view id; any id other than the five rows falls through to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.id_settings_fixeddock_enable:
                toggleDockEnabled();
                break;
            case R.id.id_settings_fixeddock_size:
                showDockSizeDialog();
                break;
            case R.id.id_settings_fixeddock_grid_size:
                showGridSizeDialog();
                break;
            case R.id.id_settings_fixeddock_padding:
                showMarginDialog();
                break;
            case R.id.id_settings_fixeddock_iconlabel:
                showIconLabelDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Applies a tap on the enable row: flips the switch, updates the dependent rows, refreshes
     * every view whose layout depends on the fixed dock, and saves at once.
     */
    private void toggleDockEnabled() {
        Switch s = (Switch) findViewById(R.id.id_settings_fixeddock_enable_switch);
        // The new state is the inverse of what the switch currently shows, because the tap hit the
        // row rather than the switch. A checked switch therefore yields false, which disables and
        // fades the four dependent rows.
        boolean fixedDockEnabled = !s.isChecked();

        s.setChecked(fixedDockEnabled);

        // The flag is written before the views are refreshed, so the refresh calls below see the
        // new value.
        this.dockSettings.setEnabled(fixedDockEnabled);
        findViewById(R.id.id_settings_fixeddock_size).setEnabled(fixedDockEnabled);
        findViewById(R.id.id_settings_fixeddock_size).setAlpha(fixedDockEnabled ? 1f : 0.2f);

        findViewById(R.id.id_settings_fixeddock_grid_size).setEnabled(fixedDockEnabled);
        findViewById(R.id.id_settings_fixeddock_grid_size).setAlpha(fixedDockEnabled ? 1f : 0.2f);

        findViewById(R.id.id_settings_fixeddock_padding).setEnabled(fixedDockEnabled);
        findViewById(R.id.id_settings_fixeddock_padding).setAlpha(fixedDockEnabled ? 1f : 0.2f);

        findViewById(R.id.id_settings_fixeddock_iconlabel).setEnabled(fixedDockEnabled);
        findViewById(R.id.id_settings_fixeddock_iconlabel).setAlpha(!fixedDockEnabled ? 0.2f : 1f);

        // All views that depend on the flag are refreshed in this order: the regular dock,
        // fakeDock, the fixed dock setup, and finally the desktop layout.
        this.dock.refresh(false, true);
        this.fakeDock.refresh(false, true);
        this.fixedDock.setup(false, true);
        this.desktop.refreshLayout(false, true, false, false);

        // Saved immediately. Unlike the dialogs, the toggle has no apply or cancel step and no
        // isAvailable() check.
        Persistence.save(this.application, this.dockSettings);
    }

    private void showDockSizeDialog() {
        // Pixel size of one slider step, 2 dp converted to pixels; for example, 6 px when
        // dpToPx(2f) returns 6. Both the progress-to-size formula and its inverse divide or
        // multiply by this value.
        final int ADJUSTMENT_STEP = this.deviceMetrics.dpToPx(2f);

        // Size dialog: one slider edits the portrait size when the device is in portrait and the
        // landscape size otherwise. Edits apply live and are undone on close unless onApply ran.
        showSettings(R.layout.settings_dialog_dock_size, new SettingsDialogCallbacks() {
            private FragmentScreen screen;
            private ViewFixedGridLayout gridLayout;

            // Rollback values captured at open. Despite the names, originalWidth holds
            // getPortraitSize and originalHeight holds getLandscapeSize. They are used by onClosed
            // and by the isAvailable() check at drag end.
            private int originalWidth;
            private int originalHeight;
            // Latest size chosen per orientation (portrait in pendingWidth, landscape in
            // pendingHeight). They let the slider be rebuilt after a rotation without reading back
            // from dockSettings.
            private int pendingWidth;
            private int pendingHeight;
            // Pixel bounds of the slider: a floor of 20 dp and a ceiling derived from the drag
            // layer height. Both are recomputed after each rotation.
            private int minDimensionSize;
            private int maxDimensionSize;

            private TextView titleView;
            private SettingsSeekBar seekBar;
            private SeekBar.OnSeekBarChangeListener seekListener;

            @Override
            public void onViewInflated(View settingsView) {
                this.screen = SettingsViewFixedDock.this.fixedDock.getFragmentScreen();
                this.gridLayout = this.screen.getGridLayout();

                this.originalWidth = SettingsViewFixedDock.this.dockSettings.getPortraitSize();
                this.originalHeight = SettingsViewFixedDock.this.dockSettings.getLandscapeSize();
                this.pendingWidth = this.originalWidth;
                this.pendingHeight = this.originalHeight;

                // Sets the pro-only marker on the slider cluster as the dialog opens; the same
                // method runs again whenever the dialog is paused.
                onPause(settingsView);

                // Grid lines on the fixed dock stay visible for as long as the dialog is open;
                // onClosed turns them off.
                this.gridLayout.setDrawGrid(true);
                // Resets the status and navigation bar colours to the launcher's configured
                // colours. onOrientationChanged repeats this step.
                SettingsViewFixedDock.this.systemBars.setSystemBarColors(SettingsViewFixedDock.this.application.getLauncherData().getStatusBarColor().resolveColor(SettingsViewFixedDock.this.application), SettingsViewFixedDock.this.application.getLauncherData().getNavigationBarColor().resolveColor(SettingsViewFixedDock.this.application));

                this.titleView = (TextView) settingsView.findViewById(R.id.id_settings_dialog_docksize_title);
                // The title names the orientation being edited, because the slider changes only
                // that orientation's size.
                this.titleView.setText(SettingsViewFixedDock.this.activity.getResources().getText(R.string.settings_fixeddocksize).toString() + "  -  " + (SettingsViewFixedDock.this.deviceMetrics.isPortrait() ? SettingsViewFixedDock.this.activity.getResources().getText(R.string.portrait) : SettingsViewFixedDock.this.activity.getResources().getText(R.string.landscape)));

                this.minDimensionSize = SettingsViewFixedDock.this.deviceMetrics.dpToPx(20f);

                // The main dock's position for the current orientation decides whether its minimum
                // size is subtracted. A dock at Gravity.BOTTOM costs its minimum size; any other
                // position counts as 0.
                int dockGravity = SettingsViewFixedDock.this.deviceMetrics.isPortrait() ? SettingsViewFixedDock.this.themeConfig.getDockSettings().getPortraitPosition() : SettingsViewFixedDock.this.themeConfig.getDockSettings().getLandscapePosition();
                int dockHeight = dockGravity == Gravity.BOTTOM ? (SettingsViewFixedDock.this.deviceMetrics.isPortrait() ? SettingsViewFixedDock.this.themeConfig.getDockSettings().getPortraitMinSize() : SettingsViewFixedDock.this.themeConfig.getDockSettings().getLandscapeMinSize()) : 0;

                // Ceiling is the drag layer's inner height minus the bottom dock and a further 200
                // dp. For example, a height of 2000 px with no padding, a bottom dock of 180 px
                // and dpToPx(200f)=600 gives 2000-180-600 = 1220 px.
                this.maxDimensionSize = SettingsViewFixedDock.this.dragLayer.getHeight() - SettingsViewFixedDock.this.dragLayer.getPaddingTop() - SettingsViewFixedDock.this.dragLayer.getPaddingBottom() - dockHeight - SettingsViewFixedDock.this.deviceMetrics.dpToPx(200f);

                this.seekBar = (SettingsSeekBar) settingsView.findViewById(R.id.id_settings_dialog_docksize_seekbar);
                // The slider counts steps, not pixels. With a floor of 60 px, a ceiling of 1220 px
                // and a 6 px step, the maximum is (1220-60)/6 = 193.
                this.seekBar.setMax((this.maxDimensionSize - this.minDimensionSize) / ADJUSTMENT_STEP);
                // Initial position comes from the current orientation's size, truncated toward
                // zero. For example, 125 px gives (125-60)/6 = 10, which maps back to 120 px on
                // the next change.
                this.seekBar.setProgress(((SettingsViewFixedDock.this.deviceMetrics.isPortrait() ? this.pendingWidth : this.pendingHeight) - this.minDimensionSize) / ADJUSTMENT_STEP);
                this.seekListener = new SeekBar.OnSeekBarChangeListener() {
                    public void citrus() {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Inverse of the progress formula: progress 10 gives 60 + 6*10 = 120 px.
                        // The value goes straight into dockSettings, and the desktop and fixed
                        // dock are laid out again, so the effect shows while dragging.
                        int size = minDimensionSize + ADJUSTMENT_STEP * progress;
                        if (SettingsViewFixedDock.this.deviceMetrics.isPortrait()) {
                            pendingWidth = size;
                            SettingsViewFixedDock.this.dockSettings.setPortraitSize(pendingWidth);
                        } else {
                            pendingHeight = size;
                            SettingsViewFixedDock.this.dockSettings.setLandscapeSize(pendingHeight);
                        }

                        SettingsViewFixedDock.this.desktop.refreshLayout(false, true, false, false);
                        SettingsViewFixedDock.this.fixedDock.setup(false, true);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                        // Without pro, the change is reverted and the upgrade is offered
                        if (!((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).isAvailable()) {
                            // Both orientations return to their values at open, not only the one
                            // being edited. The layout is then refreshed the same way as during a
                            // drag.
                            SettingsViewFixedDock.this.dockSettings.setPortraitSize(originalWidth);
                            SettingsViewFixedDock.this.dockSettings.setLandscapeSize(originalHeight);

                            SettingsViewFixedDock.this.desktop.refreshLayout(false, true, false, false);
                            SettingsViewFixedDock.this.fixedDock.setup(false, true);

                            // Moves the thumb back to the restored size of the current
                            // orientation. The listener is still attached, so onProgressChanged
                            // runs again with that progress.
                            seekBar.setProgress(((SettingsViewFixedDock.this.deviceMetrics.isPortrait() ? SettingsViewFixedDock.this.dockSettings.getPortraitSize() : SettingsViewFixedDock.this.dockSettings.getLandscapeSize()) - minDimensionSize) / ADJUSTMENT_STEP);

                            ((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).showGetProDialog(true);
                        }
                    }
                };
                this.seekBar.setOnSeekBarChangeListener(this.seekListener);

            }

            @Override
            public void onSettingsOpening(View settingsView) {
                // Before the dialog shows, the folder view, main dock and left dock are hidden and
                // the popup menu is closed. The same four calls open every dialog in this class.
                SettingsViewFixedDock.this.activity.getFolderFragment().setVisibility(View.GONE);
                SettingsViewFixedDock.this.activity.getPopupMenuFragment().setMenuShown(false, null, false);
                SettingsViewFixedDock.this.activity.getDockFragment().setVisibility(View.GONE);
                SettingsViewFixedDock.this.activity.getLeftDockFragment().setVisibility(View.GONE);
            }

            @Override
            public void citrus() {}

            @Override
            public void onPause(View settingsView) {
                // Shows the pro_only_top background when isAvailable() is false and clears it
                // (resource 0) otherwise. Because it also runs on pause, the marker follows any
                // change of isAvailable() between pauses.
                settingsView.findViewById(R.id.id_settings_dialog_docksize_slidercluster_right).setBackgroundResource(((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
            }

            @Override
            public void onOrientationChanged(View settingsView) {
                // Rotation changes which orientation is edited, so the bar colours and the title
                // are refreshed first. The slider itself is rebuilt a few frames later.
                SettingsViewFixedDock.this.systemBars.setSystemBarColors(SettingsViewFixedDock.this.application.getLauncherData().getStatusBarColor().resolveColor(SettingsViewFixedDock.this.application), SettingsViewFixedDock.this.application.getLauncherData().getNavigationBarColor().resolveColor(SettingsViewFixedDock.this.application));

                this.titleView.setText(SettingsViewFixedDock.this.activity.getResources().getText(R.string.settings_fixeddocksize).toString() + "  -  " + (SettingsViewFixedDock.this.deviceMetrics.isPortrait() ? SettingsViewFixedDock.this.activity.getResources().getText(R.string.portrait) : SettingsViewFixedDock.this.activity.getResources().getText(R.string.landscape)));

                // Wait a few frames so the layout reflects the new orientation
                SettingsViewFixedDock.this.dragLayer.postOnAnimation(new Runnable() {
                    public void citrus() {}

                    @Override
                    public void run() {
                        SettingsViewFixedDock.this.dragLayer.postOnAnimation(new Runnable() {
                            public void citrus() {}

                            @Override
                            public void run() {
                                SettingsViewFixedDock.this.dragLayer.postOnAnimation(new Runnable() {
                                    public void citrus() {}

                                    @Override
                                    public void run() {
                                        // Runs three animation frames after the rotation. The
                                        // bounds are then recomputed from the new drag layer
                                        // height and the dock position and minimum size for the
                                        // new orientation.
                                        minDimensionSize = SettingsViewFixedDock.this.deviceMetrics.dpToPx(20f);

                                        int dockGravity = SettingsViewFixedDock.this.deviceMetrics.isPortrait() ? SettingsViewFixedDock.this.themeConfig.getDockSettings().getPortraitPosition() : SettingsViewFixedDock.this.themeConfig.getDockSettings().getLandscapePosition();
                                        int dockHeight = dockGravity == Gravity.BOTTOM ? (SettingsViewFixedDock.this.deviceMetrics.isPortrait() ? SettingsViewFixedDock.this.themeConfig.getDockSettings().getPortraitMinSize() : SettingsViewFixedDock.this.themeConfig.getDockSettings().getLandscapeMinSize()) : 0;

                                        maxDimensionSize = SettingsViewFixedDock.this.dragLayer.getHeight() - SettingsViewFixedDock.this.dragLayer.getPaddingTop() - SettingsViewFixedDock.this.dragLayer.getPaddingBottom() - dockHeight - SettingsViewFixedDock.this.deviceMetrics.dpToPx(200f);

                                        // The listener is detached while max and progress change,
                                        // so the rebuild neither writes a size into dockSettings
                                        // nor triggers a relayout. It is reattached right after.
                                        seekBar.setOnSeekBarChangeListener(null);
                                        seekBar.setMax((maxDimensionSize - minDimensionSize) / ADJUSTMENT_STEP);
                                        // Progress is restored from pendingWidth or pendingHeight,
                                        // the value last chosen for the orientation that is now
                                        // current.
                                        seekBar.setProgress(((SettingsViewFixedDock.this.deviceMetrics.isPortrait() ? pendingWidth : pendingHeight) - minDimensionSize) / ADJUSTMENT_STEP);
                                        seekBar.setOnSeekBarChangeListener(seekListener);
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onClosed(View settingsView) {
                // Turns off the grid lines that onViewInflated turned on; this happens on every
                // close, applied or not.
                this.gridLayout.setDrawGrid(false);

                // onApply clears this flag before saving. While it is still set, the live edits
                // are discarded: both sizes go back to the captured values and the layout is
                // refreshed.
                if (isInteractive()) {
                    SettingsViewFixedDock.this.dockSettings.setPortraitSize(this.originalWidth);
                    SettingsViewFixedDock.this.dockSettings.setLandscapeSize(this.originalHeight);

                    SettingsViewFixedDock.this.desktop.refreshLayout(false, true, false, false);
                    SettingsViewFixedDock.this.fixedDock.setup(false, true);
                }
            }

            @Override
            public void onReset(View settingsView) {
                // Defaults come from the icon size: portrait is 2x, landscape is 1.7x truncated.
                // For example, an icon size of 144 px gives 288 and 244 px.
                this.pendingWidth = SettingsViewFixedDock.this.deviceMetrics.getIconSize() * 2;
                this.pendingHeight = (int) (SettingsViewFixedDock.this.deviceMetrics.getIconSize() * 1.7f);
                SettingsViewFixedDock.this.dockSettings.setPortraitSize(this.pendingWidth);
                SettingsViewFixedDock.this.dockSettings.setLandscapeSize(this.pendingHeight);
                if (SettingsViewFixedDock.this.deviceMetrics.isPortrait()) {
                    // Only the slider for the current orientation moves. When its progress
                    // actually changes, onProgressChanged writes the step-rounded size back and
                    // relays out the screen.
                    this.seekBar.setProgress((this.pendingWidth - this.minDimensionSize) / ADJUSTMENT_STEP);
                } else {
                    this.seekBar.setProgress((this.pendingHeight - this.minDimensionSize) / ADJUSTMENT_STEP);
                }
            }

            @Override
            public void onApply(View settingsView) {
                // Clears the interactive flag first, so onClosed keeps the applied sizes instead
                // of rolling them back.
                setInteractive(false);
                Persistence.save(SettingsViewFixedDock.this.application, SettingsViewFixedDock.this.dockSettings);
            }
        });
    }

    private void showGridSizeDialog() {
        // Grid dialog: two pickers resize the dock's SpanGrid live and shift its items so the
        // occupied cells stay inside the new bounds. Only onApply stores the counts in
        // dockSettings.
        showSettings(R.layout.settings_dialog_gridsize, new SettingsDialogCallbacks() {
            private FragmentScreen screen;
            private ViewFixedGridLayout gridLayout;
            private SpanGrid spanGrid;
            private GridItem[] items;
            // Item coordinates captured at open: index 2i holds getX and 2i+1 holds getY of
            // items[i]. Every resize re-places the items from these values, so shifts never
            // accumulate across picker changes.
            private int[] savedPositions;
            private int originalRows;
            private int originalColumns;
            // Number of empty rows or columns on each edge of the grid at open, as filled by
            // getFreeEdges in the order left, top, right, bottom.
            private int freeTop;
            private int freeBottom;
            private int freeLeft;
            private int freeRight;

            private NumberPicker rowsPicker;
            private NumberPicker columnsPicker;
            // Current shifts subtracted from the first and second saved coordinates. Each picker
            // recomputes its own offset and reuses the other's when placing items.
            private int rowOffset;
            private int columnOffset;

            @Override
            public void onViewInflated(View settingsView) {
                this.screen = SettingsViewFixedDock.this.fixedDock.getFragmentScreen();
                this.gridLayout = this.screen.getGridLayout();
                this.spanGrid = this.screen.getDataScreen();

                int[] freeEdges = new int[4];
                this.spanGrid.getFreeEdges(freeEdges);
                this.freeLeft = freeEdges[0];
                this.freeTop = freeEdges[1];
                this.freeRight = freeEdges[2];
                this.freeBottom = freeEdges[3];
                // The item array is read once here; the saved positions and every later place()
                // call rely on its order staying the same.
                this.items = this.spanGrid.getItems();
                this.savedPositions = new int[this.items.length * 2];
                for (int i = 0; i < this.items.length; i++) {
                    this.savedPositions[i * 2] = this.items[i].getX(null);
                    this.savedPositions[i * 2 + 1] = this.items[i].getY(null);
                }
                this.originalRows = this.spanGrid.getRowCount();
                this.originalColumns = this.spanGrid.getColumnCount();

                this.gridLayout.setDrawGrid(true);

                // Hides three views of the shared grid-size layout. The rows and columns pickers
                // stay visible.
                settingsView.findViewById(R.id.id_settings_dialog_gridsize_numbercluster_left_left).setVisibility(View.GONE);
                settingsView.findViewById(R.id.id_settings_dialog_gridsize_numbercluster_left_header).setVisibility(View.GONE);
                settingsView.findViewById(R.id.id_settings_dialog_gridsize_numbercluster_right_empty).setVisibility(View.GONE);

                this.rowsPicker = (NumberPicker) settingsView.findViewById(R.id.id_settings_dialog_gridsize_rows);
                // The lower bound keeps every occupied row. For example, 4 rows with 1 free at the
                // top and 2 at the bottom gives a minimum of 1. The bound never drops below 1, and
                // the upper bound is 25.
                this.rowsPicker.setMinValue(Math.max(1, this.originalRows - this.freeTop - this.freeBottom));
                this.rowsPicker.setMaxValue(25);
                // Without wrapping, scrolling past 25 stops at 25 instead of jumping back to the
                // minimum.
                this.rowsPicker.setWrapSelectorWheel(false);
                this.rowsPicker.setValue(this.spanGrid.getRowCount());
                this.rowsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    public void citrus() {}

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // Resizes only the working grid; dockSettings is not touched until
                        // onApply.
                        spanGrid.resize(newVal, spanGrid.getColumnCount());
                        rowOffset = 0;
                        // Shrinking below the last occupied row shifts every item. For example, 3
                        // original rows with 1 free at the bottom and a new value of 1: since 1 <
                        // 2, rowOffset = 3-1-1 = 1, so each item's first coordinate drops by 1.
                        if (newVal < originalRows - freeBottom) {
                            rowOffset = originalRows - freeBottom - newVal;
                        }
                        for (int i = 0; i < items.length; i++) {
                            items[i].place(null, savedPositions[i * 2] - rowOffset, savedPositions[i * 2 + 1] - columnOffset);
                        }
                        // Redraws the dock screen from the resized, re-placed grid so the change
                        // is visible at once.
                        screen.refreshItemsWithFade(spanGrid, false, false, false, false);
                    }
                });

                this.columnsPicker = (NumberPicker) settingsView.findViewById(R.id.id_settings_dialog_gridsize_columns);
                this.columnsPicker.setMinValue(Math.max(1, this.originalColumns - this.freeLeft - this.freeRight));
                this.columnsPicker.setMaxValue(25);
                this.columnsPicker.setWrapSelectorWheel(false);
                this.columnsPicker.setValue(this.spanGrid.getColumnCount());
                this.columnsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    public void citrus() {}

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        spanGrid.resize(spanGrid.getRowCount(), newVal);
                        columnOffset = 0;
                        // Same rule for columns. For example, 6 original columns with 2 free at
                        // the right and a new value of 3 give columnOffset 6-2-3 = 1.
                        if (newVal < originalColumns - freeRight) {
                            columnOffset = originalColumns - freeRight - newVal;
                        }
                        for (int i = 0; i < items.length; i++) {
                            items[i].place(null, savedPositions[i * 2] - rowOffset, savedPositions[i * 2 + 1] - columnOffset);
                        }
                        screen.refreshItemsWithFade(spanGrid, false, false, false, false);
                    }
                });
            }

            @Override
            public void onSettingsOpening(View settingsView) {
                SettingsViewFixedDock.this.activity.getFolderFragment().setVisibility(View.GONE);
                SettingsViewFixedDock.this.activity.getPopupMenuFragment().setMenuShown(false, null, false);
                SettingsViewFixedDock.this.activity.getDockFragment().setVisibility(View.GONE);
                SettingsViewFixedDock.this.activity.getLeftDockFragment().setVisibility(View.GONE);
            }

            @Override
            public void citrus() {}

            @Override
            public void onClosed(View settingsView) {
                this.gridLayout.setDrawGrid(false);

                // Without apply, the stored grid size returns to the row and column counts
                // captured at open, and the fixed dock is set up again from it.
                if (isInteractive()) {
                    SettingsViewFixedDock.this.dockSettings.setGridSize(this.originalRows, this.originalColumns);

                    SettingsViewFixedDock.this.fixedDock.setup(false, true);
                }
            }

            @Override
            public void onReset(View settingsView) {
                // The reset only works when the items fit into the default grid
                if (this.originalRows - this.freeTop - this.freeBottom <= 1 && this.originalColumns - this.freeLeft - this.freeRight <= SettingsViewFixedDock.this.deviceMetrics.getDefaultDockColumns()) {
                    // NumberPicker.setValue does not call the change listener, so the offsets,
                    // item placement and resize below are done by hand.
                    this.rowsPicker.setValue(1);

                    this.columnsPicker.setValue(SettingsViewFixedDock.this.deviceMetrics.getDefaultDockColumns());

                    // Target is a single row. For example, 3 original rows with 1 free at the
                    // bottom give rowOffset 3-1-1 = 1.
                    rowOffset = 0;
                    if (1 < this.originalRows - this.freeBottom) {
                        rowOffset = this.originalRows - this.freeBottom - 1;
                    }
                    for (int i = 0; i < this.items.length; i++) {
                        this.items[i].place(null, this.savedPositions[i * 2] - rowOffset, this.savedPositions[i * 2 + 1] - columnOffset);
                    }

                    // Target is the device's default column count. For example, 7 original columns
                    // with 1 free at the right and a default of 5 give columnOffset 7-1-5 = 1.
                    columnOffset = 0;
                    if (SettingsViewFixedDock.this.deviceMetrics.getDefaultDockColumns() < this.originalColumns - this.freeRight) {
                        columnOffset = this.originalColumns - this.freeRight - SettingsViewFixedDock.this.deviceMetrics.getDefaultDockColumns();
                    }
                    // Places every item again, now using both final offsets.
                    for (int i = 0; i < this.items.length; i++) {
                        this.items[i].place(null, this.savedPositions[i * 2] - rowOffset, this.savedPositions[i * 2 + 1] - columnOffset);
                    }

                    // The grid is resized to 1 row by the default column count after the items are
                    // placed, then the screen is redrawn.
                    this.spanGrid.resize(1, SettingsViewFixedDock.this.deviceMetrics.getDefaultDockColumns());
                    this.screen.refreshItemsWithFade(this.spanGrid, false, false, false, false);
                } else {
                    // Reached when the occupied cells span more than one row or more than the
                    // default columns. The toast names the target size, for example "(1 x 5)", and
                    // nothing changes.
                    Toast.makeText(SettingsViewFixedDock.this.activity, SettingsViewFixedDock.this.getResources().getString(R.string.settings_gridsize_reset_failed) + " (1 x " + SettingsViewFixedDock.this.deviceMetrics.getDefaultDockColumns() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onApply(View settingsView) {
                setInteractive(false);

                // Both the stored size and the dock's own grid take the working grid's counts, and
                // setup rebuilds the fixed dock. The settings and the grid's screen data are then
                // saved separately.
                SettingsViewFixedDock.this.dockSettings.setGridSize(this.spanGrid.getRowCount(), this.spanGrid.getColumnCount());
                SettingsViewFixedDock.this.dockSettings.getGrid().resize(this.spanGrid.getRowCount(), this.spanGrid.getColumnCount());
                SettingsViewFixedDock.this.fixedDock.setup(false, true);

                Persistence.save(SettingsViewFixedDock.this.application, SettingsViewFixedDock.this.dockSettings);
                Persistence.saveScreen(SettingsViewFixedDock.this.application, SettingsViewFixedDock.this.dockSettings.getGrid());
            }
        });
    }

    private void showMarginDialog() {
        // One padding slider step is 2 dp in pixels, so the padding values the sliders write are
        // always multiples of it.
        final int PADDING_ADJUSTMENT_STEP = this.deviceMetrics.dpToPx(2f);

        // Padding dialog: a horizontal and a vertical slider set symmetric padding for the current
        // orientation. Edits relay out the dock live and are rolled back on close unless onApply
        // ran.
        showSettings(R.layout.settings_dialog_margin, new SettingsDialogCallbacks() {
            private ViewFixedGridLayout gridLayout;

            private int maxHorizontal;
            private int maxVertical;
            // Every padding array is ordered left, top, right, bottom. The original* arrays are
            // rollback copies; the *Padding arrays are the working copies the sliders edit.
            private int[] originalPortrait;
            private int[] originalLandscape;
            private int[] portraitPadding;
            private int[] landscapePadding;

            private TextView titleView;
            private SettingsSeekBar horizontalSeek;
            private SettingsSeekBar verticalSeek;
            private SeekBar.OnSeekBarChangeListener horizontalListener;
            private SeekBar.OnSeekBarChangeListener verticalListener;

            @Override
            public void onViewInflated(View settingsView) {
                FragmentScreen dockScreen = SettingsViewFixedDock.this.fixedDock.getFragmentScreen();
                this.gridLayout = dockScreen.getGridLayout();

                this.originalPortrait = new int[] { SettingsViewFixedDock.this.dockSettings.getPortraitPaddingLeft(), SettingsViewFixedDock.this.dockSettings.getPortraitPaddingTop(), SettingsViewFixedDock.this.dockSettings.getPortraitPaddingRight(), SettingsViewFixedDock.this.dockSettings.getPortraitPaddingBottom() };
                this.originalLandscape = new int[] { SettingsViewFixedDock.this.dockSettings.getLandscapePaddingLeft(), SettingsViewFixedDock.this.dockSettings.getLandscapePaddingTop(), SettingsViewFixedDock.this.dockSettings.getLandscapePaddingRight(), SettingsViewFixedDock.this.dockSettings.getLandscapePaddingBottom() };

                // Built as separate arrays from the originals, so slider edits to the working
                // copies leave the rollback values unchanged.
                this.portraitPadding = new int[] { SettingsViewFixedDock.this.dockSettings.getPortraitPaddingLeft(), SettingsViewFixedDock.this.dockSettings.getPortraitPaddingTop(), SettingsViewFixedDock.this.dockSettings.getPortraitPaddingRight(), SettingsViewFixedDock.this.dockSettings.getPortraitPaddingBottom() };
                this.landscapePadding = new int[] { SettingsViewFixedDock.this.dockSettings.getLandscapePaddingLeft(), SettingsViewFixedDock.this.dockSettings.getLandscapePaddingTop(), SettingsViewFixedDock.this.dockSettings.getLandscapePaddingRight(), SettingsViewFixedDock.this.dockSettings.getLandscapePaddingBottom() };

                onPause(settingsView);

                this.gridLayout.setDrawGrid(true);

                this.titleView = (TextView) settingsView.findViewById(R.id.id_settings_dialog_padding_title);
                this.titleView.setText(SettingsViewFixedDock.this.activity.getResources().getText(R.string.settings_margin).toString() + "  -  " + (SettingsViewFixedDock.this.deviceMetrics.isPortrait() ? SettingsViewFixedDock.this.activity.getResources().getText(R.string.portrait) : SettingsViewFixedDock.this.activity.getResources().getText(R.string.landscape)));

                this.horizontalSeek = (SettingsSeekBar) settingsView.findViewById(R.id.id_settings_dialog_padding_horiz);
                // Slider max in steps. For example, a dock width of 1080 px with dpToPx(100f)=300
                // gives min(540, 300) = 300, halved to 150, divided by 6 = 25 steps, so at most
                // 150 px on each side.
                this.maxHorizontal = Math.min(SettingsViewFixedDock.this.fixedDock.getWidth() / 2, SettingsViewFixedDock.this.deviceMetrics.dpToPx(100f)) / 2 / PADDING_ADJUSTMENT_STEP;
                this.horizontalSeek.setMax(this.maxHorizontal);
                // Starts from the left padding of the current orientation. For example, 45 px / 6
                // = progress 7.
                this.horizontalSeek.setProgress((SettingsViewFixedDock.this.deviceMetrics.isPortrait() ? SettingsViewFixedDock.this.dockSettings.getPortraitPaddingLeft() : SettingsViewFixedDock.this.dockSettings.getLandscapePaddingLeft()) / PADDING_ADJUSTMENT_STEP);
                this.horizontalSeek.setCalloutUpward(false);
                this.horizontalListener = new SeekBar.OnSeekBarChangeListener() {
                    public void citrus() {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The horizontal slider writes one value to both left (index 0) and right
                        // (index 2). For example, progress 7 gives 42 px each. Only the current
                        // orientation's array is changed before the relayout.
                        int spread = PADDING_ADJUSTMENT_STEP * progress;
                        if (SettingsViewFixedDock.this.deviceMetrics.isPortrait()) {
                            portraitPadding[0] = spread;
                            portraitPadding[2] = spread;
                            SettingsViewFixedDock.this.dockSettings.setPortraitPadding(portraitPadding);
                        } else {
                            landscapePadding[0] = spread;
                            landscapePadding[2] = spread;
                            SettingsViewFixedDock.this.dockSettings.setLandscapePadding(landscapePadding);
                        }

                        SettingsViewFixedDock.this.fixedDock.relayout();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (!((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).isAvailable()) {
                            // Without isAvailable(), both orientations return to the padding
                            // captured at open and the dock is set up again before the thumb is
                            // moved back.
                            SettingsViewFixedDock.this.dockSettings.setPortraitPadding(originalPortrait);
                            SettingsViewFixedDock.this.dockSettings.setLandscapePadding(originalLandscape);

                            SettingsViewFixedDock.this.fixedDock.setup(false, true);

                            horizontalSeek.setProgress(((SettingsViewFixedDock.this.deviceMetrics.isPortrait() ? SettingsViewFixedDock.this.dockSettings.getPortraitPaddingLeft() : SettingsViewFixedDock.this.dockSettings.getLandscapePaddingLeft())) / PADDING_ADJUSTMENT_STEP);

                            ((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).showGetProDialog(true);
                        }
                    }
                };
                this.horizontalSeek.setOnSeekBarChangeListener(this.horizontalListener);
                this.verticalSeek = (SettingsSeekBar) settingsView.findViewById(R.id.id_settings_dialog_padding_vert);
                // Same formula for the vertical slider using the dock height. For example, 300 px
                // high with dpToPx(100f)=300 gives min(150, 300) = 150, halved to 75, divided by 6
                // = 12 steps.
                this.maxVertical = Math.min(SettingsViewFixedDock.this.fixedDock.getHeight() / 2, SettingsViewFixedDock.this.deviceMetrics.dpToPx(100f)) / 2 / PADDING_ADJUSTMENT_STEP;
                this.verticalSeek.setMax(this.maxVertical);
                this.verticalSeek.setProgress((SettingsViewFixedDock.this.deviceMetrics.isPortrait() ? SettingsViewFixedDock.this.dockSettings.getPortraitPaddingTop() : SettingsViewFixedDock.this.dockSettings.getLandscapePaddingTop()) / PADDING_ADJUSTMENT_STEP);
                this.verticalListener = new SeekBar.OnSeekBarChangeListener() {
                    public void citrus() {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The vertical slider writes one value to top (index 1) and bottom (index
                        // 3) of the current orientation's array.
                        int spread = PADDING_ADJUSTMENT_STEP * progress;
                        if (SettingsViewFixedDock.this.deviceMetrics.isPortrait()) {
                            portraitPadding[1] = spread;
                            portraitPadding[3] = spread;
                            SettingsViewFixedDock.this.dockSettings.setPortraitPadding(portraitPadding);
                        } else {
                            landscapePadding[1] = spread;
                            landscapePadding[3] = spread;
                            SettingsViewFixedDock.this.dockSettings.setLandscapePadding(landscapePadding);
                        }

                        SettingsViewFixedDock.this.fixedDock.relayout();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (!((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).isAvailable()) {
                            SettingsViewFixedDock.this.dockSettings.setPortraitPadding(originalPortrait);
                            SettingsViewFixedDock.this.dockSettings.setLandscapePadding(originalLandscape);

                            SettingsViewFixedDock.this.fixedDock.setup(false, true);

                            verticalSeek.setProgress(((SettingsViewFixedDock.this.deviceMetrics.isPortrait() ? SettingsViewFixedDock.this.dockSettings.getPortraitPaddingTop() : SettingsViewFixedDock.this.dockSettings.getLandscapePaddingTop())) / PADDING_ADJUSTMENT_STEP);

                            ((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).showGetProDialog(true);
                        }
                    }
                };
                this.verticalSeek.setOnSeekBarChangeListener(this.verticalListener);
            }

            @Override
            public void onSettingsOpening(View settingsView) {
                SettingsViewFixedDock.this.activity.getFolderFragment().setVisibility(View.GONE);
                SettingsViewFixedDock.this.activity.getPopupMenuFragment().setMenuShown(false, null, false);
                SettingsViewFixedDock.this.activity.getDockFragment().setVisibility(View.GONE);
                SettingsViewFixedDock.this.activity.getLeftDockFragment().setVisibility(View.GONE);
            }

            @Override
            public void citrus() {}

            @Override
            public void onPause(View settingsView) {
                // Both slider clusters get the pro-only marker while isAvailable() is false; the
                // second line states the same condition in negated form.
                settingsView.findViewById(R.id.id_settings_dialog_margin_slidercluster_left).setBackgroundResource(((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                settingsView.findViewById(R.id.id_settings_dialog_margin_slidercluster_right).setBackgroundResource(!((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).isAvailable() ? R.drawable.pro_only_top : 0);
            }

            @Override
            public void onOrientationChanged(View settingsView) {
                this.titleView.setText(SettingsViewFixedDock.this.activity.getResources().getText(R.string.settings_margin).toString() + "  -  " + (SettingsViewFixedDock.this.deviceMetrics.isPortrait() ? SettingsViewFixedDock.this.activity.getResources().getText(R.string.portrait) : SettingsViewFixedDock.this.activity.getResources().getText(R.string.landscape)));

                // Wait a few frames so the layout reflects the new orientation
                SettingsViewFixedDock.this.dragLayer.postOnAnimation(new Runnable() {
                    public void citrus() {}

                    @Override
                    public void run() {
                        SettingsViewFixedDock.this.dragLayer.postOnAnimation(new Runnable() {
                            public void citrus() {}

                            @Override
                            public void run() {
                                SettingsViewFixedDock.this.dragLayer.postOnAnimation(new Runnable() {
                                    public void citrus() {}

                                    @Override
                                    public void run() {
                                        // Runs three animation frames after the rotation, so the
                                        // bounds come from the dock's new width and height.
                                        maxHorizontal = Math.min(SettingsViewFixedDock.this.fixedDock.getWidth() / 2, SettingsViewFixedDock.this.deviceMetrics.dpToPx(100f)) / 2 / PADDING_ADJUSTMENT_STEP;
                                        maxVertical = Math.min(SettingsViewFixedDock.this.fixedDock.getHeight() / 2, SettingsViewFixedDock.this.deviceMetrics.dpToPx(100f)) / 2 / PADDING_ADJUSTMENT_STEP;

                                        // Both listeners are detached so the new max and progress
                                        // values write nothing into the working arrays.
                                        horizontalSeek.setOnSeekBarChangeListener(null);
                                        verticalSeek.setOnSeekBarChangeListener(null);

                                        verticalSeek.setMax(maxVertical);
                                        horizontalSeek.setMax(maxHorizontal);

                                        // The sliders now show the working padding of the new
                                        // orientation. That array is pushed into dockSettings and
                                        // the dock is relaid out, because no listener ran during
                                        // the rebuild.
                                        if (SettingsViewFixedDock.this.deviceMetrics.isPortrait()) {
                                            horizontalSeek.setProgress(portraitPadding[0] / PADDING_ADJUSTMENT_STEP);
                                            verticalSeek.setProgress(portraitPadding[1] / PADDING_ADJUSTMENT_STEP);

                                            SettingsViewFixedDock.this.dockSettings.setPortraitPadding(portraitPadding);
                                        } else {
                                            horizontalSeek.setProgress(landscapePadding[0] / PADDING_ADJUSTMENT_STEP);
                                            verticalSeek.setProgress(landscapePadding[1] / PADDING_ADJUSTMENT_STEP);

                                            SettingsViewFixedDock.this.dockSettings.setLandscapePadding(landscapePadding);
                                        }

                                        horizontalSeek.setOnSeekBarChangeListener(horizontalListener);
                                        verticalSeek.setOnSeekBarChangeListener(verticalListener);

                                        SettingsViewFixedDock.this.fixedDock.relayout();
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onClosed(View settingsView) {
                this.gridLayout.setDrawGrid(false);

                // Still interactive means onApply did not run, so both orientations get their
                // original padding and the dock is set up again.
                if (isInteractive()) {
                    SettingsViewFixedDock.this.dockSettings.setPortraitPadding(this.originalPortrait);
                    SettingsViewFixedDock.this.dockSettings.setLandscapePadding(this.originalLandscape);

                    SettingsViewFixedDock.this.fixedDock.setup(false, true);
                }
            }

            @Override
            public void onReset(View settingsView) {
                // Default padding is the desktop cell padding, applied to both orientations. It is
                // read as four entries in left, top, right, bottom order.
                int[] defaultMargins = SettingsViewFixedDock.this.deviceMetrics.getDesktopCellPadding();

                this.portraitPadding[0] = defaultMargins[0];
                this.portraitPadding[1] = defaultMargins[1];
                this.portraitPadding[2] = defaultMargins[2];
                this.portraitPadding[3] = defaultMargins[3];
                this.landscapePadding[0] = defaultMargins[0];
                this.landscapePadding[1] = defaultMargins[1];
                this.landscapePadding[2] = defaultMargins[2];
                this.landscapePadding[3] = defaultMargins[3];

                // The sliders follow the current orientation. While listeners are attached, a
                // progress change rewrites that orientation's side pair with step-rounded values
                // before both arrays are stored below.
                if (SettingsViewFixedDock.this.deviceMetrics.isPortrait()) {
                    this.horizontalSeek.setProgress(this.portraitPadding[0] / PADDING_ADJUSTMENT_STEP);
                    this.verticalSeek.setProgress(this.portraitPadding[1] / PADDING_ADJUSTMENT_STEP);
                } else {
                    this.horizontalSeek.setProgress(this.landscapePadding[0] / PADDING_ADJUSTMENT_STEP);
                    this.verticalSeek.setProgress(this.landscapePadding[1] / PADDING_ADJUSTMENT_STEP);
                }
                SettingsViewFixedDock.this.dockSettings.setPortraitPadding(this.portraitPadding);
                SettingsViewFixedDock.this.dockSettings.setLandscapePadding(this.landscapePadding);
                SettingsViewFixedDock.this.fixedDock.relayout();
            }

            @Override
            public void onApply(View settingsView) {
                setInteractive(false);
                // Stores the working arrays for both orientations, so changes made before a
                // rotation are kept too, then persists.
                SettingsViewFixedDock.this.dockSettings.setPortraitPadding(this.portraitPadding);
                SettingsViewFixedDock.this.dockSettings.setLandscapePadding(this.landscapePadding);

                SettingsViewFixedDock.this.fixedDock.setup(false, true);

                Persistence.save(SettingsViewFixedDock.this.application, SettingsViewFixedDock.this.dockSettings);
            }
        });
    }

    private void showIconLabelDialog() {
        // The icon size slider moves in steps of 10 px (not dp) above a 20 dp floor.
        final int ICON_SIZE_ADJUSTMENT_STEP = 10;
        // Shadow size slider position 0 corresponds to a stored value of 2.
        final int SHADOW_SIZE_ADJUSTMENT_OFFSET = 2;

        // Icon and label dialog: the controls edit the dock's SpanGrid live and update a centred
        // preview icon. onApply copies the grid values into dockSettings; onClosed restores the
        // snapshot otherwise.
        showSettings(R.layout.settings_dialog_iconlabel, new SettingsDialogCallbacks() {
            private LabeledIconView preview;
            private FragmentScreen screen;
            private SpanGrid spanGrid;
            // Snapshot for rollback in onClosed. spacing holds the grid's icon size, reverse its
            // label flag, and fixed its single-line flag. shadowEnabled, shadowSize and
            // shadowColor hold isLocked, getMaxColumns and getOverlay, which this dialog uses for
            // the shadow switch, size and colour.
            private int spacing;
            private boolean reverse;
            private boolean fixed;
            private int labelSize;
            private String fontFamily;
            private String fontSource;
            private int fontStyle;
            private Swatch labelColor;
            private boolean shadowEnabled;
            private int shadowSize;
            private Swatch shadowColor;

            private SettingsSeekBar iconSizeSeek;
            private Switch labelEnableSwitch;
            private Switch labelSingleLineSwitch;
            private SettingsSeekBar labelSizeSeek;
            private TextView fontFamilyView;
            private Spinner fontStyleSpinner;
            private ColorView labelColorView;
            private Switch shadowSwitch;
            private SettingsSeekBar shadowSizeSeek;
            private ColorView shadowColorView;

            @Override
            public void onViewInflated(View settingsView) {
                this.screen = SettingsViewFixedDock.this.fixedDock.getFragmentScreen();
                this.spanGrid = this.screen.getDataScreen();

                this.spacing = this.spanGrid.getIconSize();
                this.reverse = this.spanGrid.isLabelEnabled();
                this.fixed = this.spanGrid.isLabelSingleLine();
                this.labelSize = this.spanGrid.getLabelSize();
                this.fontFamily = this.spanGrid.getLabelFont().getFamily();
                this.fontSource = this.spanGrid.getLabelFont().getSource();
                this.fontStyle = this.spanGrid.getLabelFont().getStyle();
                this.labelColor = this.spanGrid.getLabelColor();
                this.shadowEnabled = this.spanGrid.isLocked();
                this.shadowSize = this.spanGrid.getMaxColumns();
                this.shadowColor = this.spanGrid.getOverlay();

                // Sets the pro-only markers on the font, style and colour frames as the dialog
                // opens.
                onPause(settingsView);

                this.iconSizeSeek = (SettingsSeekBar) settingsView.findViewById(R.id.id_settings_dialog_iconlabel_iconsize);
                this.labelEnableSwitch = (Switch) settingsView.findViewById(R.id.id_settings_dialog_iconlabel_labelenable);
                this.labelSingleLineSwitch = (Switch) settingsView.findViewById(R.id.id_settings_dialog_iconlabel_labelsingleline);
                this.labelSizeSeek = (SettingsSeekBar) settingsView.findViewById(R.id.id_settings_dialog_iconlabel_labelsize);
                this.fontFamilyView = (TextView) settingsView.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily);
                this.fontStyleSpinner = (Spinner) settingsView.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle);
                this.labelColorView = (ColorView) settingsView.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor);
                this.shadowSwitch = (Switch) settingsView.findViewById(R.id.id_settings_dialog_iconlabel_shadowenable);
                this.shadowSizeSeek = (SettingsSeekBar) settingsView.findViewById(R.id.id_settings_dialog_iconlabel_shadowsize);
                this.shadowColorView = (ColorView) settingsView.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor);

                // Preview icon of the launcher itself
                AppItem appItem = new AppItem(SettingsViewFixedDock.this.activity.getComponentName(), 0L);
                // Preview item at cell 0,0 spanning 1x1. Its label spec is "str:" plus the app
                // name, and its icon spec is "app:" plus this activity's component name, loaded at
                // 150 dp.
                IconLabelItem previewItem = new IconLabelItem(SettingsViewFixedDock.this.themeConfig, null, appItem, 0, 0, 1, 1, true, new LabelLoader(SettingsViewFixedDock.this.application, "str:" + SettingsViewFixedDock.this.getResources().getString(R.string.lpp_name)), new IconLoader(SettingsViewFixedDock.this.application, SettingsViewFixedDock.this.application.getLauncherData(), "app:" + SettingsViewFixedDock.this.activity.getComponentName().flattenToShortString(), SettingsViewFixedDock.this.deviceMetrics.dpToPx(150f), false, false, false, false));
                // The preview is bound to the fixed dock's screen. Every control below calls
                // setExpanded(false) and requestLayout on it after changing the grid.
                this.preview = new LabeledIconView(SettingsViewFixedDock.this.activity, this.screen, previewItem);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                // Added to the overlay, centred, at its wrapped size.
                SettingsViewFixedDock.this.overlay.addView(preview, lp);

                // Range is 20 dp plus up to 130 dp. For example, with dpToPx(130f)=390 the max is
                // 39, so at most 60 + 390 = 450 px when dpToPx(20f)=60.
                this.iconSizeSeek.setMax(SettingsViewFixedDock.this.deviceMetrics.dpToPx(130f) / ICON_SIZE_ADJUSTMENT_STEP);
                // Inverse of the listener formula. For example, an icon size of 144 px gives
                // (144-60)/10 = 8, which maps back to 140 px on the next change.
                this.iconSizeSeek.setProgress((this.spanGrid.getIconSize() - SettingsViewFixedDock.this.deviceMetrics.dpToPx(20f)) / ICON_SIZE_ADJUSTMENT_STEP);
                this.iconSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void citrus() {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        int size = SettingsViewFixedDock.this.deviceMetrics.dpToPx(20f) + progress * ICON_SIZE_ADJUSTMENT_STEP;
                        spanGrid.setIconSize(size);
                        preview.setExpanded(false);
                        preview.requestLayout();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });

                // Label enabling also enables or disables every label and shadow control. The two
                // colour views are faded to 20% because setEnabled alone does not change their
                // look.
                this.labelEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void citrus() {}

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        spanGrid.setLabelEnabled(checked);
                        preview.setExpanded(false);
                        preview.requestLayout();

                        labelSingleLineSwitch.setEnabled(checked);
                        labelSizeSeek.setEnabled(checked);
                        labelColorView.setEnabled(checked);
                        labelColorView.setAlpha(checked ? 1f : 0.2f);
                        fontFamilyView.setEnabled(checked);
                        fontStyleSpinner.setEnabled(checked);
                        shadowSwitch.setEnabled(checked);
                        shadowSizeSeek.setEnabled(checked);
                        shadowColorView.setEnabled(checked);
                        shadowColorView.setAlpha(!checked ? 0.2f : 1f);
                    }
                });
                // The listener is attached first, so a state change caused by this initial value
                // already runs it.
                this.labelEnableSwitch.setChecked(SettingsViewFixedDock.this.dockSettings.isLabelEnabled());

                // These calls repeat the listener's work, because setChecked does not call the
                // listener when the switch already holds the value.
                this.labelSingleLineSwitch.setEnabled(SettingsViewFixedDock.this.dockSettings.isLabelEnabled());
                this.labelSizeSeek.setEnabled(SettingsViewFixedDock.this.dockSettings.isLabelEnabled());
                this.labelColorView.setEnabled(SettingsViewFixedDock.this.dockSettings.isLabelEnabled());
                this.labelColorView.setAlpha(SettingsViewFixedDock.this.dockSettings.isLabelEnabled() ? 1f : 0.2f);
                this.fontFamilyView.setEnabled(SettingsViewFixedDock.this.dockSettings.isLabelEnabled());
                this.fontStyleSpinner.setEnabled(SettingsViewFixedDock.this.dockSettings.isLabelEnabled());
                this.shadowSwitch.setEnabled(SettingsViewFixedDock.this.dockSettings.isLabelEnabled());
                this.shadowSizeSeek.setEnabled(SettingsViewFixedDock.this.dockSettings.isLabelEnabled());
                this.shadowColorView.setEnabled(SettingsViewFixedDock.this.dockSettings.isLabelEnabled());
                this.shadowColorView.setAlpha(SettingsViewFixedDock.this.dockSettings.isLabelEnabled() ? 1f : 0.2f);

                this.labelSingleLineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void citrus() {}

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        spanGrid.setLabelSingleLine(checked);
                        preview.setExpanded(false);
                        preview.requestLayout();
                    }
                });
                this.labelSingleLineSwitch.setChecked(SettingsViewFixedDock.this.dockSettings.isLabelSingleLine());

                // The label size bounds come from fitTextSize at 10 dp and 50 dp with the current
                // typeface, and the slider moves in steps of 2. For example, a minimum of 24 and a
                // maximum of 120 give 48 steps.
                final int minLabelSize = TextSizeUtils.fitTextSize(SettingsViewFixedDock.this.deviceMetrics.dpToPx(10f), this.spanGrid.getLabelFont().getTypeface());
                int maxLabelSize = TextSizeUtils.fitTextSize(SettingsViewFixedDock.this.deviceMetrics.dpToPx(50f), this.spanGrid.getLabelFont().getTypeface());
                this.labelSizeSeek.setMax((maxLabelSize - minLabelSize) / 2);
                this.labelSizeSeek.setProgress((this.spanGrid.getLabelSize() - minLabelSize) / 2);
                this.labelSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void citrus() {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        int size = minLabelSize + progress * 2;
                        spanGrid.setLabelSize(size);
                        preview.setExpanded(false);
                        preview.requestLayout();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });

                // The field shows the font's source, and the OK handler below updates it the same
                // way.
                this.fontFamilyView.setText(this.fontSource);
                this.fontFamilyView.setOnClickListener(new View.OnClickListener() {
                    public void citrus() {}

                    @Override
                    public void onClick(View v) {
                        // The font picker uses an accent context that follows the theme's dark
                        // flag.
                        final FontPickerDialog dialog = new FontPickerDialog(SettingsViewFixedDock.this.activity.getAccentContext(SettingsViewFixedDock.this.themeConfig.isDarkTheme()));
                        SettingsViewFixedDock.this.showDialog(dialog);

                        dialog.findViewById(R.id.id_fontpicker_dialog_button_ok).setOnClickListener(new View.OnClickListener() {
                            public void citrus() {}

                            @Override
                            public void onClick(View v) {
                                // The change is applied only when isAvailable() is true; otherwise
                                // the upgrade dialog is shown. The picker is dismissed in both
                                // cases.
                                if (((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).isAvailable()) {
                                    FontSpec fontSpec = dialog.getSelectedFont();
                                    if (fontSpec != null) {
                                        // Font specs are colon-separated: prefix, family, style,
                                        // source. A "priv:" choice keeps its family. Any other
                                        // choice is first copied by Persistence.copyFont from the
                                        // "temp" slot to "dock" and then referenced as
                                        // "pers:dock:". Both keep the grid's current style.
                                        if (fontSpec.getSpec().startsWith("priv:")) {
                                            spanGrid.setLabelFont(new FontSpec(SettingsViewFixedDock.this.application, "priv:" + fontSpec.getFamily() + ":" + spanGrid.getLabelFont().getStyle() + ":" + fontSpec.getSource()));
                                        } else {
                                            Persistence.copyFont(SettingsViewFixedDock.this.application, "temp", "dock");
                                            spanGrid.setLabelFont(new FontSpec(SettingsViewFixedDock.this.application, "pers:dock:" + spanGrid.getLabelFont().getStyle() + ":" + fontSpec.getSource()));
                                        }
                                        preview.setExpanded(false);
                                        preview.requestLayout();

                                        fontFamilyView.setText(fontSpec.getSource());
                                    }
                                } else {
                                    ((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).showGetProDialog(true);
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                });

                // List order matches Typeface.NORMAL, BOLD, ITALIC and BOLD_ITALIC (0 to 3), so a
                // stored style value can be passed straight to setSelection as a position.
                List<String> styleList = new ArrayList<>();
                styleList.add("normal");
                styleList.add("bold");
                styleList.add("italic");
                styleList.add("bold-italic");
                ArrayAdapter<String> styleAdapter = new ArrayAdapter<>(SettingsViewFixedDock.this.getContext(), android.R.layout.simple_spinner_item, styleList);
                styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                this.fontStyleSpinner.setAdapter(styleAdapter);
                this.fontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Maps the grid's current style to its spinner position. Any other style
                    // yields 4, which matches no item.
                    private int selectedStyleIndex() {
                        switch (spanGrid.getLabelFont().getStyle()) {
                            case Typeface.NORMAL:
                                return 0;
                            case Typeface.BOLD:
                                return 1;
                            case Typeface.ITALIC:
                                return 2;
                            case Typeface.BOLD_ITALIC:
                                return 3;
                            default:
                                return 4;
                        }
                    }

                    public void citrus() {}

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Ignores a selection equal to the grid's current style, which includes
                        // programmatic setSelection calls that only echo it.
                        if (position != selectedStyleIndex()) {
                            if (((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).isAvailable()) {
                                int style;
                                switch (position) {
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
                                    default:
                                        style = Typeface.NORMAL;
                                        break;
                                }
                                // Rebuilds the spec with the new style, keeping the family and
                                // source and the "priv:" or "pers:" prefix. For example, choosing
                                // position 1 turns style 0 into Typeface.BOLD.
                                if (spanGrid.getLabelFont().getSpec().startsWith("priv:")) {
                                    spanGrid.setLabelFont(new FontSpec(SettingsViewFixedDock.this.application, "priv:" + spanGrid.getLabelFont().getFamily() + ":" + style + ":" + spanGrid.getLabelFont().getSource()));
                                } else {
                                    spanGrid.setLabelFont(new FontSpec(SettingsViewFixedDock.this.application, "pers:" + spanGrid.getLabelFont().getFamily() + ":" + style + ":" + spanGrid.getLabelFont().getSource()));
                                }
                                preview.setExpanded(false);
                                preview.requestLayout();
                            } else {
                                // Without isAvailable(), the spinner returns to the style stored
                                // in dockSettings and the upgrade dialog is shown.
                                fontStyleSpinner.setSelection(SettingsViewFixedDock.this.dockSettings.getLabelFont().getStyle());
                                ((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).showGetProDialog(true);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
                // Runs after the listener is attached; it shows the stored style.
                this.fontStyleSpinner.setSelection(SettingsViewFixedDock.this.dockSettings.getLabelFont().getStyle());

                this.labelColorView.setColor(SettingsViewFixedDock.this.dockSettings.getLabelColor());
                this.labelColorView.setOnClickListener(new View.OnClickListener() {
                    public void citrus() {}

                    @Override
                    public void onClick(View v) {
                        // The picker opens on the stored label colour and uses an accent context
                        // that follows the theme's dark flag.
                        final ColorPickerDialog dialog = new ColorPickerDialog(SettingsViewFixedDock.this.activity.getAccentContext(SettingsViewFixedDock.this.themeConfig.isDarkTheme()), SettingsViewFixedDock.this.dockSettings.getLabelColor(), DefaultStyles.WHITE_OUTLINE_STYLE, true, true);
                        // The dialog is 300 dp wide or as wide as this panel, whichever is
                        // smaller. The height -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
                        float width = Math.min(SettingsViewFixedDock.this.deviceMetrics.dpToPx(300f), SettingsViewFixedDock.this.getWidth());
                        dialog.getWindow().setLayout((int) width, -2);
                        SettingsViewFixedDock.this.showDialog(dialog);

                        dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
                            public void citrus() {}

                            @Override
                            public void onClick(View v) {
                                // As with the font, the colour is applied only when isAvailable()
                                // is true, and the dialog closes either way.
                                if (((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).isAvailable()) {
                                    labelColorView.setColor(dialog.getColor());
                                    spanGrid.setLabelColor(dialog.getColor());
                                    preview.setExpanded(false);
                                    preview.requestLayout();
                                } else {
                                    ((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).showGetProDialog(true);
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                });

                this.shadowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void citrus() {}

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        // The shadow switch is stored as the grid's locked flag.
                        spanGrid.setLocked(checked);
                        preview.setExpanded(false);
                        preview.requestLayout();
                    }
                });
                this.shadowSwitch.setChecked(SettingsViewFixedDock.this.dockSettings.isShadowEnabled());

                // 23 steps plus the offset of 2 cover values 2 to 25. For example, a stored 5 sits
                // at progress 3.
                this.shadowSizeSeek.setMax(23);
                this.shadowSizeSeek.setProgress(this.spanGrid.getMaxColumns() - SHADOW_SIZE_ADJUSTMENT_OFFSET);
                this.shadowSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void citrus() {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        spanGrid.setMaxColumns(progress + SHADOW_SIZE_ADJUSTMENT_OFFSET);
                        preview.setExpanded(false);
                        preview.requestLayout();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });

                this.shadowColorView.setColor(SettingsViewFixedDock.this.dockSettings.getShadowColor());
                this.shadowColorView.setOnClickListener(new View.OnClickListener() {
                    public void citrus() {}

                    @Override
                    public void onClick(View v) {
                        // Same picker as for the label colour, opened on the stored shadow colour;
                        // its result goes to the grid's overlay.
                        final ColorPickerDialog dialog = new ColorPickerDialog(SettingsViewFixedDock.this.activity.getAccentContext(SettingsViewFixedDock.this.themeConfig.isDarkTheme()), SettingsViewFixedDock.this.dockSettings.getShadowColor(), DefaultStyles.RED_OUTLINE_STYLE, true, true);
                        float width = Math.min(SettingsViewFixedDock.this.deviceMetrics.dpToPx(300f), SettingsViewFixedDock.this.getWidth());
                        dialog.getWindow().setLayout((int) width, -2);
                        SettingsViewFixedDock.this.showDialog(dialog);

                        dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
                            public void citrus() {}

                            @Override
                            public void onClick(View v) {
                                if (((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).isAvailable()) {
                                    shadowColorView.setColor(dialog.getColor());
                                    spanGrid.setOverlay(dialog.getColor());
                                    preview.setExpanded(false);
                                    preview.requestLayout();
                                } else {
                                    ((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).showGetProDialog(true);
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }

            @Override
            public void citrus() {}

            @Override
            public void onPause(View settingsView) {
                // Four frames are marked pro-only while isAvailable() is false: font family, font
                // style, label colour and shadow colour.
                settingsView.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily_frame).setBackgroundResource(((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                settingsView.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle_frame).setBackgroundResource(((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                settingsView.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor_frame).setBackgroundResource(((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
                settingsView.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor_frame).setBackgroundResource(!((LauncherApplication) SettingsViewFixedDock.this.activity.getApplication()).isAvailable() ? R.drawable.pro_only_top : 0);
            }

            @Override
            public void onClosed(View settingsView) {
                // Without apply, every grid value returns to the snapshot. The font is rebuilt as
                // a "priv:" spec from the saved family, style and source.
                if (isInteractive()) {
                    this.spanGrid.setIconSize(this.spacing);
                    this.spanGrid.setLabelEnabled(this.reverse);
                    this.spanGrid.setLabelSingleLine(this.fixed);
                    this.spanGrid.setLabelSize(this.labelSize);
                    this.spanGrid.setLabelFont(new FontSpec(SettingsViewFixedDock.this.application, "priv:" + this.fontFamily + ":" + this.fontStyle + ":" + this.fontSource));
                    this.spanGrid.setLabelColor(this.labelColor);
                    this.spanGrid.setLocked(this.shadowEnabled);
                    this.spanGrid.setMaxColumns(this.shadowSize);
                    this.spanGrid.setOverlay(this.shadowColor);
                }
            }

            @Override
            public void onReset(View settingsView) {
                // Defaults: device icon size and label size, label off, single line, device font,
                // WHITE_OUTLINE_STYLE label colour, shadow on, shadow size 5 and RED_OUTLINE_STYLE
                // shadow colour.
                this.spanGrid.setIconSize(SettingsViewFixedDock.this.deviceMetrics.getIconSize());
                this.spanGrid.setLabelEnabled(false);
                this.spanGrid.setLabelSingleLine(true);
                this.spanGrid.setLabelSize(SettingsViewFixedDock.this.deviceMetrics.getDefaultLabelSize());
                this.spanGrid.setLabelFont(SettingsViewFixedDock.this.deviceMetrics.getFont());
                this.spanGrid.setLabelColor(DefaultStyles.WHITE_OUTLINE_STYLE);
                this.spanGrid.setLocked(true);
                this.spanGrid.setMaxColumns(5);
                this.spanGrid.setOverlay(DefaultStyles.RED_OUTLINE_STYLE);

                // The minimum label size is recomputed with the reset font, because the slider
                // positions are measured from it.
                int minLabelSize = TextSizeUtils.fitTextSize(SettingsViewFixedDock.this.deviceMetrics.dpToPx(10f), this.spanGrid.getLabelFont().getTypeface());
                // The controls now follow the reset grid. Their listeners fire only for values
                // that actually change, writing the step-rounded equivalents back into the grid.
                this.iconSizeSeek.setProgress((SettingsViewFixedDock.this.deviceMetrics.getIconSize() - SettingsViewFixedDock.this.deviceMetrics.dpToPx(20f)) / ICON_SIZE_ADJUSTMENT_STEP);

                this.labelEnableSwitch.setChecked(false);

                this.labelSingleLineSwitch.setChecked(true);

                this.labelSizeSeek.setProgress((SettingsViewFixedDock.this.deviceMetrics.getDefaultLabelSize() - minLabelSize) / 2);

                this.fontFamilyView.setText(this.spanGrid.getLabelFont().getSource());

                // Position 0 is normal, matching Typeface.NORMAL.
                this.fontStyleSpinner.setSelection(0);

                this.labelColorView.setColor(DefaultStyles.WHITE_OUTLINE_STYLE);

                this.shadowSwitch.setChecked(true);

                this.shadowSizeSeek.setProgress(this.spanGrid.getMaxColumns() - SHADOW_SIZE_ADJUSTMENT_OFFSET);

                this.shadowColorView.setColor(DefaultStyles.RED_OUTLINE_STYLE);

                preview.setExpanded(false);
                preview.requestLayout();
            }

            @Override
            public void onApply(View settingsView) {
                setInteractive(false);

                // Copies each working grid value into dockSettings: isLocked becomes
                // shadowEnabled, getMaxColumns becomes shadowSize, and getOverlay becomes
                // shadowColor.
                SettingsViewFixedDock.this.dockSettings.setIconSize(this.spanGrid.getIconSize());
                SettingsViewFixedDock.this.dockSettings.setLabelEnabled(this.spanGrid.isLabelEnabled());
                SettingsViewFixedDock.this.dockSettings.setLabelSingleLine(this.spanGrid.isLabelSingleLine());
                SettingsViewFixedDock.this.dockSettings.setLabelSize(this.spanGrid.getLabelSize());
                SettingsViewFixedDock.this.dockSettings.setLabelFont(this.spanGrid.getLabelFont());
                SettingsViewFixedDock.this.dockSettings.setLabelColor(this.spanGrid.getLabelColor());
                SettingsViewFixedDock.this.dockSettings.setShadowEnabled(this.spanGrid.isLocked());
                SettingsViewFixedDock.this.dockSettings.setShadowSize(this.spanGrid.getMaxColumns());
                SettingsViewFixedDock.this.dockSettings.setShadowColor(this.spanGrid.getOverlay());

                // Redraws the dock's items with the applied style, then persists the settings.
                this.screen.refreshItemsWithFade(this.spanGrid, false, true, true, false);

                Persistence.save(SettingsViewFixedDock.this.application, SettingsViewFixedDock.this.dockSettings);
            }
        });
    }
}
