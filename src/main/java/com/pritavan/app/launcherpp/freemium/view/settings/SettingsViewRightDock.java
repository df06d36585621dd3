/*
 * Builds the settings panel for the right dock and applies edits to it live. setActive fetches the
 * dock's IconStyle from the launcher data, wires six rows to onClick, and dims the rows that
 * depend on the enabled flag. onClick either flips the enabled flag, saving it at once, or opens
 * one of five dialogs through showSettings. Each dialog snapshots its values in onViewInflated and
 * writes edits into the shared dockSettings, or into the screen's SpanGrid for icon and label
 * edits, then refreshes rightDock. The size and margin dialogs keep separate portrait and
 * landscape values and reposition their seek bars a few frames after a rotation.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.content.Context;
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
import com.pritavan.app.launcherpp.freemium.iconstyle.IconStyle;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.LabeledIconView;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;
import com.pritavan.app.launcherpp.freemium.view.settings.view.SettingsSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings panel for the right dock. Each row opens a dialog through showSettings whose callbacks
 * edit the dock live. onApply saves, and onClosed restores what onViewInflated snapshotted. onApply
 * clears the interactive flag, so a cancel after a confirm skips the restore.
 */
public class SettingsViewRightDock extends BaseSettingsDialog {
	
	/**
	 * The right dock's IconStyle, re-read from the launcher data on each setActive(true) before
	 * any row listener is attached, so every handler and dialog below reads and writes this one
	 * object.
	 */
	private IconStyle dockSettings;

	/**
	 * The three constructors only pass through to BaseSettingsDialog, covering the standard View
	 * constructor forms for code and XML inflation.
	 */
	public SettingsViewRightDock(Context context) {
		super(context);
	}

	public SettingsViewRightDock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsViewRightDock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void citrus() {}

	@Override
	public void setActive(boolean status) {
		super.setActive(status);
		if (status) {
			// Fetched again on each activation rather than kept from construction, so the panel
			// edits the dock object the launcher data holds at that moment.
			this.dockSettings = application.getLauncherData().getRightDock();
			
			this.findViewById(R.id.id_settings_rightdock_enable).setOnClickListener(this);
			this.findViewById(R.id.id_settings_rightdock_size).setOnClickListener(this);
			this.findViewById(R.id.id_settings_rightdock_grid_size).setOnClickListener(this);
			this.findViewById(R.id.id_settings_rightdock_padding).setOnClickListener(this);
			this.findViewById(R.id.id_settings_rightdock_iconlabel).setOnClickListener(this);
			this.findViewById(R.id.id_settings_rightdock_background).setOnClickListener(this);
			
			// Example: when isEnabled() is false, the five rows below get setEnabled(false) and
			// alpha 0.2. The enable row itself stays clickable, so the dock can be switched back
			// on.
			boolean enabled = this.dockSettings.isEnabled();
			((Switch) this.findViewById(R.id.id_settings_rightdock_enable_switch)).setChecked(enabled);
			this.findViewById(R.id.id_settings_rightdock_size).setEnabled(enabled);
			this.findViewById(R.id.id_settings_rightdock_size).setAlpha(enabled ? 1.0f : 0.2f);
			this.findViewById(R.id.id_settings_rightdock_grid_size).setEnabled(enabled);
			this.findViewById(R.id.id_settings_rightdock_grid_size).setAlpha(enabled ? 1.0f : 0.2f);
			this.findViewById(R.id.id_settings_rightdock_padding).setEnabled(enabled);
			this.findViewById(R.id.id_settings_rightdock_padding).setAlpha(enabled ? 1.0f : 0.2f);
			this.findViewById(R.id.id_settings_rightdock_iconlabel).setEnabled(enabled);
			this.findViewById(R.id.id_settings_rightdock_iconlabel).setAlpha(enabled ? 1.0f : 0.2f);
			this.findViewById(R.id.id_settings_rightdock_background).setEnabled(enabled);
			// Same rule as the rows above with the condition written inverted: 0.2 when disabled,
			// 1.0 when enabled.
			this.findViewById(R.id.id_settings_rightdock_background).setAlpha(!enabled ? 0.2f : 1.0f);
		}
		// Outside the status check. pro_only_top is set behind the enable row when isAvailable is
		// false, and the background is cleared to 0 otherwise.
		this.findViewById(R.id.id_settings_rightdock_enable_frame).setBackgroundResource(((LauncherApplication) this.activity.getApplication()).isAvailable() ? 0: R.drawable.pro_only_top);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_settings_rightdock_enable: toggleDockEnabled(); break;
			case R.id.id_settings_rightdock_size: showDockSizeDialog(); break;
			case R.id.id_settings_rightdock_grid_size: showGridSizeDialog(); break;
			case R.id.id_settings_rightdock_padding: showMarginDialog(); break;
			case R.id.id_settings_rightdock_iconlabel: showIconLabelDialog(); break;
			case R.id.id_settings_rightdock_background: showBackgroundDialog(); break;
		}
	}
	
	/**
	 * Flips the enabled flag with no dialog, so the change is stored, persisted and drawn
	 * immediately instead of waiting for an onApply.
	 */
	private void toggleDockEnabled() {
		Switch toggle = (Switch) this.findViewById(R.id.id_settings_rightdock_enable_switch);
		// The flag may change only when isAvailable is true. Otherwise the switch is forced off,
		// the get-pro dialog is shown, and dockSettings is left untouched.
		if (((LauncherApplication) this.activity.getApplication()).isAvailable()) {
			// The row click drives the toggle, so the new value is the negation of the switch's
			// current checked state.
			boolean enabled = !toggle.isChecked();
			toggle.setChecked(enabled);
			this.findViewById(R.id.id_settings_rightdock_size).setEnabled(enabled);
			this.findViewById(R.id.id_settings_rightdock_size).setAlpha(enabled ? 1.0f : 0.2f);
			this.findViewById(R.id.id_settings_rightdock_grid_size).setEnabled(enabled);
			this.findViewById(R.id.id_settings_rightdock_grid_size).setAlpha(enabled ? 1.0f : 0.2f);
			this.findViewById(R.id.id_settings_rightdock_padding).setEnabled(enabled);
			this.findViewById(R.id.id_settings_rightdock_padding).setAlpha(enabled ? 1.0f : 0.2f);
			this.findViewById(R.id.id_settings_rightdock_iconlabel).setEnabled(enabled);
			this.findViewById(R.id.id_settings_rightdock_iconlabel).setAlpha(enabled ? 1.0f : 0.2f);
			this.findViewById(R.id.id_settings_rightdock_background).setEnabled(enabled);
			this.findViewById(R.id.id_settings_rightdock_background).setAlpha(!enabled ? 0.2f : 1.0f);
			// Store, persist, then refresh, in that order, so the dock redraws from the flag that
			// was just saved.
			this.dockSettings.setEnabled(enabled);
			Persistence.save(this.application, this.dockSettings);
			this.rightDock.refresh(false, true);
		} else {
			// Keeps the switch off while the feature is unavailable, whatever state it showed
			// before.
			toggle.setChecked(false);
			((LauncherApplication) this.activity.getApplication()).showGetProDialog(true);
		}
	}
	
	/**
	 * Dialog for the dock's size in pixels, kept per orientation. The seek bar edits only the
	 * value for the current orientation, and the other orientation's value waits in its local copy
	 * until a rotation.
	 */
	private void showDockSizeDialog() {
		this.showSettings(R.layout.settings_dialog_dock_size, new SettingsDialogCallbacks() {
			
			// Grid overlay of the dock screen. Grid drawing is switched on in onViewInflated and
			// off in onClosed.
			ViewFixedGridLayout gridLayout;
			TextView titleView;
			
			// Pixels per seek bar tick, from dpToPx(2.0F). A size maps to progress as (size -
			// minSize) / sizeStep, so a size between ticks is rounded down to the tick below.
			final int sizeStep = SettingsViewRightDock.this.deviceMetrics.dpToPx(2.0F);

			private FragmentScreen screen;
			// Sizes at dialog open, written back by onClosed when the dialog ends without onApply.
			private int savedLandscapeSize;
			private int savedPortraitSize;
			private SettingsSeekBar sizeSeekBar;
			private SeekBar.OnSeekBarChangeListener sizeChangeListener;
			private int minSize;
			private int maxSize;
			// Working copies updated by the listener and onReset. After a rotation the bar is
			// repositioned from these, not from dockSettings.
			private int portraitSize;
			private int landscapeSize;
			
			@Override
			public void citrus() {}
			
			@Override
			public void onClosed(View rootView) {
				gridLayout.setDrawGrid(false);
				if (isInteractive()) {
					dockSettings.setPortraitSize(savedPortraitSize);
					dockSettings.setLandscapeSize(savedLandscapeSize);
					rightDock.refresh(false, true);
				}
				rightDock.setExpanded(false);
			}
			
			@Override
			public void onSettingsOpening(View rootView) {
				activity.getFolderFragment().setVisibility(View.GONE);
				activity.getPopupMenuFragment().setMenuShown(false, null, false);
				activity.getDockFragment().setVisibility(View.GONE);
			}
			
			@Override
			public void onApply(View rootView) {
				this.setInteractive(false);
				Persistence.save(application, dockSettings);
			}
			
			@Override
			public void onViewInflated(View rootView) {
				
				this.screen = rightDock.getFragmentScreen();
				this.gridLayout = this.screen.getGridLayout();
				// Both orientations are snapshotted so onClosed can restore them, even if the
				// device rotated while the dialog was open.
				this.savedPortraitSize = dockSettings.getPortraitSize();
				this.savedLandscapeSize = dockSettings.getLandscapeSize();
				this.portraitSize = savedPortraitSize;
				this.landscapeSize = savedLandscapeSize;
				
				// onPause is reused at open to set the pro_only_top background on the slider
				// cluster.
				this.onPause(rootView);
				this.gridLayout.setDrawGrid(true);
				
				// System bar colors are resolved from the launcher data and set at open, and again
				// after each rotation.
				systemBars.setSystemBarColors(
						application.getLauncherData().getStatusBarColor().resolveColor(application),
						application.getLauncherData().getNavigationBarColor().resolveColor(application));
				
				// Title is the dock size string, then two spaces, a dash and two spaces, then the
				// portrait or landscape string for the current orientation.
				this.titleView = (TextView) rootView.findViewById(R.id.id_settings_dialog_docksize_title);
				this.titleView.setText(
							activity.getResources().getText(R.string.settings_rightdocksize).toString() + "  -  " +
							(deviceMetrics.isPortrait()
								? activity.getResources().getText(R.string.portrait)
								: activity.getResources().getText(R.string.landscape)
							));
				// Lower bound 20dp. The upper bound is the drag layer's inner width plus the
				// dock's left padding.
				minSize = deviceMetrics.dpToPx(20.0F);
				// Example: a drag layer 1080 px wide with no padding and a dock left padding of 12
				// px gives maxSize 1092.
				maxSize = dragLayer.getWidth() - dragLayer.getPaddingLeft() - dragLayer.getPaddingRight() + rightDock.getPaddingLeft();
				this.sizeSeekBar = (SettingsSeekBar) rootView.findViewById(R.id.id_settings_dialog_docksize_seekbar);
				// Max is the number of ticks between the bounds. With minSize 60, maxSize 1092 and
				// sizeStep 6 that is (1092 - 60) / 6 = 172.
				this.sizeSeekBar.setMax((maxSize - minSize) / this.sizeStep);
				// Example: a stored size of 300 gives (300 - 60) / 6 = 40. A stored size below
				// minSize gives a negative value, which SeekBar clamps to 0.
				this.sizeSeekBar.setProgress(((deviceMetrics.isPortrait() ? portraitSize : landscapeSize) - minSize) / this.sizeStep);
				this.sizeChangeListener = new SeekBar.OnSeekBarChangeListener() {
					
					public void noop() {}
					
					@Override
					public void onStopTrackingTouch(SeekBar seek) {}
					
					@Override
					public void onStartTrackingTouch(SeekBar seek) {}
					
					@Override
					public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
						// The local copy and dockSettings are updated together. onOrientationChanged and
						// onReset read the local copies when repositioning the bar.
						int value = minSize + (progress * sizeStep);
						if(deviceMetrics.isPortrait()) {
							portraitSize = value;
							dockSettings.setPortraitSize(value);
						} else {
							landscapeSize = value;
							dockSettings.setLandscapeSize(value);
						}
						// refresh applies the new size, and setExpanded(true) keeps the dock open
						// while the bar moves.
						rightDock.refresh(false, true);
						rightDock.setExpanded(true);
					}
				};
				this.sizeSeekBar.setOnSeekBarChangeListener(this.sizeChangeListener);
				// Expands the dock as the dialog opens, so the current size is visible before any
				// change.
				rightDock.setExpanded(true);
			}
			
			@Override
			public void onOrientationChanged(View rootView) {
				systemBars.setSystemBarColors(
						application.getLauncherData().getStatusBarColor().resolveColor(application),
						application.getLauncherData().getNavigationBarColor().resolveColor(application));
				this.titleView.setText(
							activity.getResources().getText(R.string.settings_rightdocksize).toString() + "  -  " +
							(deviceMetrics.isPortrait()
								? activity.getResources().getText(R.string.portrait)
								: activity.getResources().getText(R.string.landscape)
							));
				// Three nested postOnAnimation calls push the recalculation three frames out, so
				// the widths read below come from a layout later than the one at rotation time.
				dragLayer.postOnAnimation(new Runnable() {
					public void noop() {}
					
					@Override
					public void run() {
						dragLayer.postOnAnimation(new Runnable() {
							public void noop() {}
							@Override
							public void run() {
								dragLayer.postOnAnimation(new Runnable() {
									public void noop() {}
									
									@Override
									public void run() {
										minSize = deviceMetrics.dpToPx(20.0F);
										maxSize = dragLayer.getWidth() - dragLayer.getPaddingLeft() - dragLayer.getPaddingRight() + rightDock.getPaddingLeft();
										// The listener is detached while max and progress change.
										// These programmatic updates then do not reach
										// onProgressChanged, which would write a rounded size back
										// into dockSettings.
										sizeSeekBar.setOnSeekBarChangeListener(null);
										sizeSeekBar.setMax((maxSize - minSize) / sizeStep);
										// Uses the local copy for the new orientation, so the bar
										// lands on that orientation's own size.
										sizeSeekBar.setProgress(((deviceMetrics.isPortrait() ? portraitSize : landscapeSize) - minSize) / sizeStep);
										sizeSeekBar.setOnSeekBarChangeListener(sizeChangeListener);
									}
								});
							}
						});
					}
				});
				rightDock.setExpanded(true);
			}
			
			@Override
			public void onReset(View rootView) {
				portraitSize = deviceMetrics.getSideDockMargin();
				landscapeSize = deviceMetrics.getSideDockMargin();
				dockSettings.setPortraitSize(portraitSize);
				dockSettings.setLandscapeSize(landscapeSize);
				if (deviceMetrics.isPortrait()) {
					this.sizeSeekBar.setProgress((portraitSize - minSize) / sizeStep);
				} else {
					this.sizeSeekBar.setProgress((landscapeSize - minSize) / sizeStep);
				}
			}
			
			@Override
			public void onPause(View rootView) {
				rootView.findViewById(R.id.id_settings_dialog_docksize_slidercluster_right)
						.setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
			}
		});
	}
	
	/**
	 * Dialog for the dock grid: three pickers for total rows, rows and columns. They are read from
	 * dockSettings through getLeft, getTop and getRight and written back together through
	 * setMargins.
	 */
	private void showGridSizeDialog() {
		showSettings(R.layout.settings_dialog_gridsize, new SettingsDialogCallbacks() {
			@Override
			public void citrus() {}
			
			private FragmentScreen screen;
			private ViewFixedGridLayout gridLayout;
			// Grid model behind the dock screen. Its items are moved in place as the grid shrinks.
			private SpanGrid dataScreen;
			// Edge counts from getFreeEdges. They lower the pickers' minimums and offset the shift
			// arithmetic.
			private int fixedTop;
			private int fixedBottom;
			private int fixedLeft;
			private int fixedRight;
			private NumberPicker rowsTotalPicker;
			private NumberPicker rowsPicker;
			private NumberPicker columnsPicker;
			// Items at dialog open. Every placement below starts from the saved positions minus a
			// shift, so repeated picker moves do not add up.
			private GridItem[] cellGroups;
			// Two ints per item: getX at index 2i and getY at 2i+1. For example, three items give
			// a six-slot array.
			private int[] savedCellSizes;
			// Subtracted from each item's saved x when the row total drops below savedRowsTotal -
			// fixedBottom, otherwise 0.
			private int rowShift;
			// Subtracted from each item's saved y when the columns drop below savedColumns -
			// fixedRight, otherwise 0.
			private int columnShift;

			// Counts at open, written back through setMargins by onClosed when the dialog ends
			// without onApply.
			private int savedRowsTotal;
			private int savedRows;
			private int savedColumns;
			
			@Override
			public void onViewInflated(View rootView) {
				screen = rightDock.getFragmentScreen();
				gridLayout = screen.getGridLayout();
				dataScreen = screen.getDataScreen();
				
				// getFreeEdges fills four slots, read here in the order left, top, right, bottom.
				final int[] freeEdges = new int[4];
				dataScreen.getFreeEdges(freeEdges);
				fixedLeft = freeEdges[0];
				fixedTop = freeEdges[1];
				fixedRight = freeEdges[2];
				fixedBottom = freeEdges[3];
				
				this.cellGroups = dataScreen.getItems();
				savedCellSizes = new int[cellGroups.length * 2];
				for (int i = 0; i < cellGroups.length; i++) {
					savedCellSizes[i * 2] = cellGroups[i].getX(null);
					savedCellSizes[i * 2 + 1] = cellGroups[i].getY((SpanGrid) null);
				}
				savedRowsTotal = dockSettings.getLeft();
				savedRows = dockSettings.getTop();
				savedColumns = dockSettings.getRight();
				
				gridLayout.setDrawGrid(true);
				
				rowsTotalPicker = (NumberPicker) rootView.findViewById(R.id.id_settings_dialog_gridsize_rows_total);
				// Lowest total is the saved total minus the top and bottom edge counts, at least
				// 1. Example: saved 6 with edges 1 and 1 gives a minimum of 4. The top is fixed at
				// 99.
				rowsTotalPicker.setMinValue(Math.max(1, savedRowsTotal - fixedTop - fixedBottom));
				rowsTotalPicker.setMaxValue(99);
				rowsTotalPicker.setWrapSelectorWheel(false);
				rowsTotalPicker.setValue(dockSettings.getLeft());
				rowsTotalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					public void noop() {}
					
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						// Rows may not exceed the total or 25. Example: a total of 4 caps rows at
						// 4, and NumberPicker lowers its current value if that value is now above
						// the new max.
						rowsPicker.setMaxValue(Math.min(25, newVal));
						// All three counts go to setMargins together, with rows and columns read
						// from their pickers at this moment.
						dockSettings.setMargins(newVal, rowsPicker.getValue(), columnsPicker.getValue());
						rowShift = 0;
						// Example: savedRowsTotal 6, fixedBottom 1 and a new value of 3 give
						// rowShift 6 - 1 - 3 = 2. Values of 5 or more leave it at 0.
						if (newVal < savedRowsTotal - fixedBottom) {
							int shift = savedRowsTotal - fixedBottom - newVal;
							rowShift = shift;
						}
						for (int i = 0; i < cellGroups.length; i++) {
							// Each item returns to its saved spot minus both shifts, so a column
							// shift set by the columns picker is kept.
							cellGroups[i].place(null, savedCellSizes[i * 2] - rowShift, savedCellSizes[i * 2 + 1] - columnShift);
						}
						rightDock.refresh(false, true);
						rightDock.setExpanded(true);
					}
				});
				rowsPicker = (NumberPicker) rootView.findViewById(R.id.id_settings_dialog_gridsize_rows);
				rowsPicker.setMinValue(1);
				// Same cap as in the total listener, applied to the starting total.
				rowsPicker.setMaxValue(Math.min(25, rowsTotalPicker.getValue()));
				rowsPicker.setWrapSelectorWheel(false);
				rowsPicker.setValue(dockSettings.getTop());
				rowsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					public void noop() {}
					
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						dockSettings.setMargins(rowsTotalPicker.getValue(), newVal, columnsPicker.getValue());
						rightDock.refresh(false, true);
						rightDock.setExpanded(true);
					}
				});
				columnsPicker = (NumberPicker) rootView.findViewById(R.id.id_settings_dialog_gridsize_columns);
				// Same rule as the total picker: saved columns minus the left and right edge
				// counts, at least 1, with 25 as the top.
				columnsPicker.setMinValue(Math.max(1, savedColumns - fixedLeft - fixedRight));
				columnsPicker.setMaxValue(25);
				columnsPicker.setWrapSelectorWheel(false);
				columnsPicker.setValue(dockSettings.getRight());
				columnsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					public void noop() {}
					
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						// This picker resizes dataScreen directly and keeps its row count. The
						// column count reaches dockSettings through setMargins in the other
						// pickers, onReset or onApply.
						dataScreen.resize(dataScreen.getRowCount(), newVal);
						columnShift = 0;
						// Example: savedColumns 5, fixedRight 1 and a new value of 2 give
						// columnShift 5 - 1 - 2 = 2.
						if (newVal < savedColumns - fixedRight) {
							int shift = savedColumns - fixedRight - newVal;
							columnShift = shift;
						}
						for (int i = 0; i < cellGroups.length; i++) {
							// Only y is shifted here. x is put back to its saved value without
							// rowShift until the total picker moves again.
							cellGroups[i].place(null, savedCellSizes[i * 2], savedCellSizes[i * 2 + 1] - columnShift);
						}
						// Redraws the items from dataScreen with a fade. This path does not call
						// rightDock.refresh.
						screen.refreshItemsWithFade(dataScreen, false, false, false, false);
					}
				});
				
				rightDock.setExpanded(true);
			}
			
			@Override
			public void onOrientationChanged(View rootView) {
				rightDock.setExpanded(true);
			}

			@Override
			public void onClosed(View rootView) {
				gridLayout.setDrawGrid(false);
				if (isInteractive()) {
					dockSettings.setMargins(savedRowsTotal, savedRows, savedColumns);
					rightDock.refresh(false, true);
				}
				rightDock.setExpanded(false);
			}

			@Override
			public void onSettingsOpening(View rootView) {
				activity.getFolderFragment().setVisibility(View.GONE);
				activity.getPopupMenuFragment().setMenuShown(false, null, false);
				activity.getDockFragment().setVisibility(View.GONE);
			}

			@Override
			public void onReset(View rootView) {
				// Example: a saved total of 7 with edges 1 and 1 leaves 5. With a default total of
				// 6, and if the column check also passes, the reset goes ahead.
				if (savedRowsTotal - fixedTop - fixedBottom <= deviceMetrics.getDefaultRowsTotal()
						&& savedColumns - fixedLeft - fixedRight <= deviceMetrics.getDefaultColumns()
					) {
					// NumberPicker.setValue from code does not notify OnValueChangeListener, so
					// the shifts, setMargins and refresh are done by hand below.
					rowsTotalPicker.setValue(deviceMetrics.getDefaultRowsTotal());
					rowsPicker.setValue(deviceMetrics.getDefaultRows());
					columnsPicker.setValue(deviceMetrics.getDefaultColumns());
					
					// Same shift formula as the total picker's listener, applied to the default
					// total.
					int rowsTotal = deviceMetrics.getDefaultRowsTotal();
					rowShift = 0;
					if (rowsTotal < savedRowsTotal - fixedBottom) {
						int shift = savedRowsTotal - fixedBottom - rowsTotal;
						rowShift = shift;
					}
					// This pass still uses the columnShift left from the columns picker. The pass
					// after the column shift is recomputed places the items with both new shifts.
					for (int i = 0; i < cellGroups.length; i++) {
						cellGroups[i].place(null, savedCellSizes[i * 2] - rowShift, savedCellSizes[i * 2 + 1] - columnShift);
					}
	
					int columns = deviceMetrics.getDefaultColumns();
					columnShift = 0;
					if (columns < savedColumns - fixedRight) {
						int shift = savedColumns - fixedRight - columns;
						columnShift = shift;
					}
					for (int i = 0; i < cellGroups.length; i++) {
						cellGroups[i].place(null, savedCellSizes[i * 2] - rowShift, savedCellSizes[i * 2 + 1] - columnShift);
					}
	
					// The pickers are read back, so values clamped to their min and max are what
					// get stored.
					dockSettings.setMargins(rowsTotalPicker.getValue(), rowsPicker.getValue(), columnsPicker.getValue());
					rightDock.refresh(false, true);
					rightDock.setExpanded(true);
				} else {
					// Example text: the failure string followed by " (6 x 5)" for a default total
					// of 6 rows and 5 columns.
					Toast.makeText(
							activity,
							getResources().getString(R.string.settings_gridsize_reset_failed) + " (" + deviceMetrics.getDefaultRowsTotal() + " x " + deviceMetrics.getDefaultColumns() + ")",
							Toast.LENGTH_SHORT)
						.show();
				}
			}

			@Override
			public void onApply(View rootView) {
				this.setInteractive(false);
				dockSettings.setMargins(rowsTotalPicker.getValue(), rowsPicker.getValue(), columnsPicker.getValue());
				fixedDock.setup(false, true);
				Persistence.save(application, dockSettings);
				Persistence.saveScreen(application, dockSettings.getListener());
			}
		});
	}
	
	/**
	 * Dialog for the dock's margins, held as four-element arrays in left, top, right, bottom order
	 * per orientation. The horizontal bar sets left and right to one value, the vertical bar top
	 * and bottom.
	 */
	private void showMarginDialog() {
		showSettings(R.layout.settings_dialog_margin, new SettingsDialogCallbacks() {
			
			// Pixels per tick, from dpToPx(2.0F). Margins map to progress by plain division: a 13
			// px margin with a 6 px step shows as 2 ticks.
			final int marginStep = deviceMetrics.dpToPx(2.0F);

			private ViewFixedGridLayout gridLayout;
			private SettingsSeekBar horizontalSeekBar;
			private SettingsSeekBar verticalSeekBar;
			private SeekBar.OnSeekBarChangeListener horizontalListener;
			private SeekBar.OnSeekBarChangeListener verticalListener;
			// Working arrays that the bars, onReset and onApply use. They are built separately
			// from portraitMargins and landscapeMargins, so edits do not alter the snapshots.
			private int[] landscapeMarginsDraft;
			private int[] portraitMarginsDraft;
			// Bar ranges in ticks, recomputed after each rotation from the dock's size.
			private int maxHorizontal;
			private int maxVertical;
			private TextView titleView;
			// Margins at open, written back by onClosed when the dialog ends without onApply.
			private int[] portraitMargins;
			private int[] landscapeMargins;
			
			@Override
			public void citrus() {}
			
			@Override
			public void onViewInflated(View rootView) {
				
				this.gridLayout = rightDock.getFragmentScreen().getGridLayout();
				// Snapshot and draft are filled from the same getters but as separate arrays.
				this.portraitMargins = new int[] {
						dockSettings.getPortraitMarginLeft(), 
						dockSettings.getPortraitMarginTop(), 
						dockSettings.getPortraitMarginRight(), 
						dockSettings.getPortraitMarginBottom()
					};
				this.landscapeMargins = new int[] {
						dockSettings.getLandscapeMarginLeft(), 
						dockSettings.getLandscapeMarginTop(), 
						dockSettings.getLandscapeMarginRight(), 
						dockSettings.getLandscapeMarginBottom()
					};
				this.portraitMarginsDraft = new int[] {
						dockSettings.getPortraitMarginLeft(), 
						dockSettings.getPortraitMarginTop(), 
						dockSettings.getPortraitMarginRight(), 
						dockSettings.getPortraitMarginBottom()
					};
				this.landscapeMarginsDraft = new int[] {
						dockSettings.getLandscapeMarginLeft(), 
						dockSettings.getLandscapeMarginTop(), 
						dockSettings.getLandscapeMarginRight(), 
						dockSettings.getLandscapeMarginBottom()
					};
				
				this.onPause(rootView);
				this.gridLayout.setDrawGrid(true);
				this.titleView = (TextView) rootView.findViewById(R.id.id_settings_dialog_padding_title);
				this.titleView.setText(
							activity.getResources().getText(R.string.settings_margin).toString() + "  -  " +
							(deviceMetrics.isPortrait()
								? activity.getResources().getText(R.string.portrait)
								: activity.getResources().getText(R.string.landscape)
							));
				this.horizontalSeekBar = (SettingsSeekBar) rootView.findViewById(R.id.id_settings_dialog_padding_horiz);
				// Range is half of the smaller of half the dock width and 100dp, in ticks.
				// Example: a 400 px wide dock, 300 px for 100dp and a 6 px step give min(200, 300)
				// / 2 / 6 = 16 ticks, up to 96 px per side.
				this.maxHorizontal = Math.min(rightDock.getWidth() / 2, deviceMetrics.dpToPx(100.0F)) / 2 / this.marginStep;
				this.horizontalSeekBar.setMax(this.maxHorizontal);
				// Starts from the left margin only. The listener writes left and right together,
				// so this one value stands for both.
				this.horizontalSeekBar.setProgress((deviceMetrics.isPortrait() ? dockSettings.getPortraitMarginLeft() : dockSettings.getLandscapeMarginLeft()) / this.marginStep);
				this.horizontalSeekBar.setCalloutUpward(false);
				this.horizontalListener = new SeekBar.OnSeekBarChangeListener() {
					
					public void noop() {}
					
					@Override
					public void onStopTrackingTouch(SeekBar seek) {}
					
					@Override
					public void onStartTrackingTouch(SeekBar seek) {}
					
					@Override
					public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
						// Example: progress 5 with a 6 px step sets left and right to 30 px in the
						// current orientation's draft.
						int value = marginStep * progress;
						if(deviceMetrics.isPortrait()) {
							portraitMarginsDraft[0] = value;
							portraitMarginsDraft[2] = value;
							// The whole draft goes to dockSettings, then updateLayout re-lays out
							// the dock rather than doing the refresh the size dialog uses.
							dockSettings.setPortraitMargins(portraitMarginsDraft);
						} else {
							landscapeMarginsDraft[0] = value;
							landscapeMarginsDraft[2] = value;
							dockSettings.setLandscapeMargins(landscapeMarginsDraft);
						}
						rightDock.updateLayout();
					}
				};
				this.horizontalSeekBar.setOnSeekBarChangeListener(horizontalListener);
				this.verticalSeekBar = (SettingsSeekBar) rootView.findViewById(R.id.id_settings_dialog_padding_vert);
				// Same formula as the horizontal range, using the dock height.
				this.maxVertical = Math.min(rightDock.getHeight() / 2, deviceMetrics.dpToPx(100.0F)) / 2 / this.marginStep;
				this.verticalSeekBar.setMax(this.maxVertical);
				this.verticalSeekBar.setProgress((deviceMetrics.isPortrait() ? dockSettings.getPortraitMarginTop() : dockSettings.getLandscapeMarginTop()) / this.marginStep);
				this.verticalListener = new SeekBar.OnSeekBarChangeListener() {
					
					public void noop() {}
					
					@Override
					public void onStopTrackingTouch(SeekBar seek) {}
					
					@Override
					public void onStartTrackingTouch(SeekBar seek) {}
					
					@Override
					public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
						// Example: progress 3 with a 6 px step sets top and bottom to 18 px.
						int value = marginStep * progress;
						if(deviceMetrics.isPortrait()) {
							portraitMarginsDraft[1] = value;
							portraitMarginsDraft[3] = value;
							dockSettings.setPortraitMargins(portraitMarginsDraft);
						} else {
							landscapeMarginsDraft[1] = value;
							landscapeMarginsDraft[3] = value;
							dockSettings.setLandscapeMargins(landscapeMarginsDraft);
						}
						rightDock.updateLayout();
					}
				};
				this.verticalSeekBar.setOnSeekBarChangeListener(verticalListener);
				rightDock.setExpanded(true);
			}
			
			@Override
			public void onClosed(View rootView) {
				gridLayout.setDrawGrid(false);
				if (isInteractive()) {
					dockSettings.setPortraitMargins(portraitMargins);
					dockSettings.setLandscapeMargins(landscapeMargins);
					rightDock.refresh(false, true);
				}
				rightDock.setExpanded(false);
			}
			
			@Override
			public void onSettingsOpening(View rootView) {
				activity.getFolderFragment().setVisibility(View.GONE);
				activity.getPopupMenuFragment().setMenuShown(false, null, false);
				activity.getDockFragment().setVisibility(View.GONE);
			}
			
			@Override
			public void onApply(View rootView) {
				this.setInteractive(false);
				dockSettings.setPortraitMargins(portraitMarginsDraft);
				dockSettings.setLandscapeMargins(landscapeMarginsDraft);
				rightDock.refresh(false, true);
				Persistence.save(application, dockSettings);
			}
			
			@Override
			public void onOrientationChanged(View rootView) {
				this.titleView.setText(
							activity.getResources().getText(R.string.settings_margin).toString() + "  -  " +
							(deviceMetrics.isPortrait()
								? activity.getResources().getText(R.string.portrait)
								: activity.getResources().getText(R.string.landscape)
							));
				dragLayer.postOnAnimation(new Runnable() {
					public void noop() {}
					
					@Override
					public void run() {
						dragLayer.postOnAnimation(new Runnable() {
							public void noop() {}
							@Override
							public void run() {
								dragLayer.postOnAnimation(new Runnable() {
									public void noop() {}
									
									@Override
									public void run() {
										maxHorizontal = Math.min(rightDock.getWidth() / 2, deviceMetrics.dpToPx(100.0F)) / 2 / marginStep;
										maxVertical = Math.min(rightDock.getHeight() / 2, deviceMetrics.dpToPx(100.0F)) / 2 / marginStep;
										// Both listeners are detached while the bars are reset, so
										// the setProgress calls do not write rounded margins into
										// the drafts.
										horizontalSeekBar.setOnSeekBarChangeListener(null);
										verticalSeekBar.setOnSeekBarChangeListener(null);
										verticalSeekBar.setMax(maxVertical);
										horizontalSeekBar.setMax(maxHorizontal);
										if (deviceMetrics.isPortrait()) {
											horizontalSeekBar.setProgress(portraitMarginsDraft[0] / marginStep);
											verticalSeekBar.setProgress(portraitMarginsDraft[1] / marginStep);
											// The new orientation's draft is pushed back into
											// dockSettings after the bars move, then the dock is
											// re-laid out.
											dockSettings.setPortraitMargins(portraitMarginsDraft);
										} else {
											horizontalSeekBar.setProgress(landscapeMarginsDraft[0] / marginStep);
											verticalSeekBar.setProgress(landscapeMarginsDraft[1] / marginStep);
											dockSettings.setLandscapeMargins(landscapeMarginsDraft);
										}
										horizontalSeekBar.setOnSeekBarChangeListener(horizontalListener);
										verticalSeekBar.setOnSeekBarChangeListener(verticalListener);
										rightDock.updateLayout();
									}
								});
							}
						});
					}
				});
				rightDock.setExpanded(true);
			}
			
			@Override
			public void onReset(View rootView) {
				int[] defaultInsets = deviceMetrics.getSideDockCellPadding();
				portraitMarginsDraft[0] = defaultInsets[0];
				portraitMarginsDraft[1] = defaultInsets[1];
				portraitMarginsDraft[2] = defaultInsets[2];
				portraitMarginsDraft[3] = defaultInsets[3];
				landscapeMarginsDraft[0] = defaultInsets[0];
				landscapeMarginsDraft[1] = defaultInsets[1];
				landscapeMarginsDraft[2] = defaultInsets[2];
				landscapeMarginsDraft[3] = defaultInsets[3];
				
				if (deviceMetrics.isPortrait()) {
					horizontalSeekBar.setProgress(portraitMarginsDraft[0] / marginStep);
					verticalSeekBar.setProgress(portraitMarginsDraft[1] / marginStep);
				} else {
					horizontalSeekBar.setProgress(landscapeMarginsDraft[0] / marginStep);
					verticalSeekBar.setProgress(landscapeMarginsDraft[1] / marginStep);
				}
				dockSettings.setPortraitMargins(portraitMarginsDraft);
				dockSettings.setLandscapeMargins(landscapeMarginsDraft);
				rightDock.updateLayout();
			}
			
			@Override
			public void onPause(View rootView) {
				rootView.findViewById(R.id.id_settings_dialog_margin_slidercluster_left)
						.setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				rootView.findViewById(R.id.id_settings_dialog_margin_slidercluster_right)
						.setBackgroundResource(!((LauncherApplication) activity.getApplication()).isAvailable() ? R.drawable.pro_only_top : 0);
			}
		});
	}
	
	/**
	 * Icon and label dialog. Edits go into dataScreen so the preview and dock update live. They
	 * reach dockSettings only in onApply. onClosed puts the snapshot back into dataScreen.
	 */
	private void showIconLabelDialog() {
		this.showSettings(R.layout.settings_dialog_iconlabel, new SettingsDialogCallbacks() {

			// Icon size moves 10 px per tick above a 20dp floor.
			final int iconSizeStep = 10;
			// Label size moves 2 px per tick above pixelsMin.
			final int labelSizeStep = 2;

			// Sample icon built in onViewInflated and added to the overlay. Each edit calls
			// setExpanded(false) and requestLayout on it.
			private LabeledIconView preview;
			private FragmentScreen screen;
			private SpanGrid dataScreen;
			private SettingsSeekBar iconSizeSeekBar;
			private Switch labelEnabledSwitch;
			private Switch labelSingleLineSwitch;
			private SettingsSeekBar labelSizeSeekBar;
			private TextView fontFamilyView;
			private Spinner fontStyleSpinner;
			private ColorView labelColorView;
			private Switch shadowEnabledSwitch;
			private SettingsSeekBar shadowSizeSeekBar;
			private ColorView shadowColorView;
			// Values read from dataScreen at open, one field per control. The font is kept as
			// family, source and style parts and rebuilt from them on restore.
			private int savedIconSize;
			private boolean savedReverse;
			private boolean savedFixed;
			private int savedMode;
			private String savedFamily;
			private String savedSource;
			private int savedStyle;
			private Swatch savedLayoutAdapter;
			private boolean savedLocked;
			private int savedMaxColumns;
			private Swatch savedOverlay;

			@Override
			public void citrus() {}
			
			@Override
			public void onClosed(View rootView) {
				// While still interactive, every dataScreen value returns to its snapshot.
				// Example: family F, style 1 and source S rebuild as the spec priv:F:1:S.
				if (isInteractive()) {
					dataScreen.setIconSize(savedIconSize);
					dataScreen.setLabelEnabled(savedReverse);
					dataScreen.setLabelSingleLine(savedFixed);
					dataScreen.setLabelSize(savedMode);
					dataScreen.setLabelFont(new FontSpec(application, "priv:" + savedFamily + ":" + savedStyle + ":" + savedSource));
					dataScreen.setLabelColor(savedLayoutAdapter);
					dataScreen.setLocked(savedLocked);
					dataScreen.setMaxColumns(savedMaxColumns);
					dataScreen.setOverlay(savedOverlay);
				}
			}
			
			@Override
			public void onApply(View rootView) {
				this.setInteractive(false);
				dockSettings.setRadius(dataScreen.getIconSize());
				dockSettings.setSelected(dataScreen.isLabelEnabled());
				dockSettings.setFocused(dataScreen.isLabelSingleLine());
				dockSettings.setAlpha(dataScreen.getLabelSize());
				dockSettings.setFont(dataScreen.getLabelFont());
				dockSettings.setLightSwatch(dataScreen.getLabelColor());
				dockSettings.setBold(dataScreen.isLocked());
				dockSettings.setWeight(dataScreen.getMaxColumns());
				dockSettings.setLightSwatch(dataScreen.getOverlay());
				// Items are redrawn with a fade before the save.
				screen.refreshItemsWithFade(dataScreen, false, true, true, false);
				Persistence.save(application, dockSettings);
			}
			
			@Override
			public void onViewInflated(View rootView) {
				screen = rightDock.getFragmentScreen();
				dataScreen = screen.getDataScreen();
				this.savedIconSize = dataScreen.getIconSize();
				this.savedReverse = dataScreen.isLabelEnabled();
				this.savedFixed = dataScreen.isLabelSingleLine();
				this.savedMode = dataScreen.getLabelSize();
				this.savedFamily = dataScreen.getLabelFont().getFamily();
				this.savedSource = dataScreen.getLabelFont().getSource();
				this.savedStyle = dataScreen.getLabelFont().getStyle();
				this.savedLayoutAdapter = dataScreen.getLabelColor();
				this.savedLocked = dataScreen.isLocked();
				this.savedMaxColumns = dataScreen.getMaxColumns();
				this.savedOverlay = dataScreen.getOverlay();
				// onPause is reused at open to set the pro_only_top frames.
				this.onPause(rootView);
				
				this.iconSizeSeekBar = (SettingsSeekBar) rootView.findViewById(R.id.id_settings_dialog_iconlabel_iconsize);
				this.labelEnabledSwitch = (Switch) rootView.findViewById(R.id.id_settings_dialog_iconlabel_labelenable);
				this.labelSingleLineSwitch = (Switch) rootView.findViewById(R.id.id_settings_dialog_iconlabel_labelsingleline);
				this.labelSizeSeekBar = (SettingsSeekBar) rootView.findViewById(R.id.id_settings_dialog_iconlabel_labelsize);
				this.fontFamilyView = (TextView) rootView.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily);
				this.fontStyleSpinner = (Spinner) rootView.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle);
				this.labelColorView = (ColorView) rootView.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor);
				this.shadowEnabledSwitch = (Switch) rootView.findViewById(R.id.id_settings_dialog_iconlabel_shadowenable);
				this.shadowSizeSeekBar = (SettingsSeekBar) rootView.findViewById(R.id.id_settings_dialog_iconlabel_shadowsize);
				this.shadowColorView = (ColorView) rootView.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor);
				
				// The preview uses an AppItem for this activity's own component, the lpp_name
				// string as label, and an icon loaded at 150dp.
				AppItem previewItem = new AppItem(activity.getComponentName(), 0L);
				IconLabelItem previewIconLabel =
						new IconLabelItem(themeConfig, null, previewItem,  0,  0,  1,  1, true,
							new LabelLoader(application, "str:" + getResources().getString(R.string.lpp_name)),
							new IconLoader(application, application.getLauncherData(), "app:" + activity.getComponentName().flattenToShortString(), deviceMetrics.dpToPx(150.0F), false, false, false, false));
				preview = new LabeledIconView(activity, screen, previewIconLabel);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER;
				// Added centered in the overlay at its wrap-content size.
				overlay.addView(preview, layoutParams);
				
				// init icon size panel
				this.iconSizeSeekBar.setMax(deviceMetrics.dpToPx(130.0F) / this.iconSizeStep);
				// Example: a 60 px floor and an icon size of 180 give (180 - 60) / 10 = 12.
				this.iconSizeSeekBar.setProgress((dataScreen.getIconSize() - deviceMetrics.dpToPx(20.0F)) / this.iconSizeStep);
				this.iconSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					public void noop() {}
					
					@Override
					public void onStopTrackingTouch(SeekBar seek) {}
					
					@Override
					public void onStartTrackingTouch(SeekBar seek) {}
					
					@Override
					public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
						// Inverse of the progress formula: progress 12 gives 60 + 120 = 180 px.
						int value = deviceMetrics.dpToPx(20.0F) + (progress * iconSizeStep);
						dataScreen.setIconSize(value);
						preview.setExpanded(false);
						preview.requestLayout();
					}
				});

				// init icon label enabled switch
				this.labelEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					public void noop() {}
					
					@Override
					public void onCheckedChanged(CompoundButton view, boolean checked) {
						// Turning labels off disables every label and shadow control and dims both
						// color views to 0.2 alpha.
						dataScreen.setLabelEnabled(checked);
						preview.setExpanded(false);
						preview.requestLayout();
						labelSingleLineSwitch.setEnabled(checked);
						labelSizeSeekBar.setEnabled(checked);
						labelColorView.setEnabled(checked);
						labelColorView.setAlpha(checked ? 1.0f : 0.2f);
						fontFamilyView.setEnabled(checked);
						fontStyleSpinner.setEnabled(checked);
						shadowEnabledSwitch.setEnabled(checked);
						shadowSizeSeekBar.setEnabled(checked);
						shadowColorView.setEnabled(checked);
						shadowColorView.setAlpha(!checked ? 0.2f : 1.0f);
					}
				});
				// The listener is already attached, so setChecked runs it when the stored flag
				// differs from the switch state and writes that flag into dataScreen. The explicit
				// enable calls below cover the case where it does not fire.
				this.labelEnabledSwitch.setChecked(dockSettings.isSelected());
				this.labelSingleLineSwitch.setEnabled(dockSettings.isSelected());
				this.labelSizeSeekBar.setEnabled(dockSettings.isSelected());
				this.labelColorView.setEnabled(dockSettings.isSelected());
				this.labelColorView.setAlpha(dockSettings.isSelected() ? 1.0f : 0.2f);
				this.fontFamilyView.setEnabled(dockSettings.isSelected());
				this.fontStyleSpinner.setEnabled(dockSettings.isSelected());
				this.shadowEnabledSwitch.setEnabled(dockSettings.isSelected());
				this.shadowSizeSeekBar.setEnabled(dockSettings.isSelected());
				this.shadowColorView.setEnabled(dockSettings.isSelected());
				this.shadowColorView.setAlpha(dockSettings.isSelected() ? 1.0f : 0.2f);
				this.labelSingleLineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					public void noop() {}
					
					@Override
					public void onCheckedChanged(CompoundButton view, boolean checked) {
						dataScreen.setLabelSingleLine(checked);
						preview.setExpanded(false);
						preview.requestLayout();
					}
				});
				// Also set after its listener, so a change here reaches dataScreen as well.
				this.labelSingleLineSwitch.setChecked(dockSettings.isFocused());
				
				// init icon label size panel
				final int pixelsMin = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(10.0F), dataScreen.getLabelFont().getTypeface());
				int pixelsMax = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(50.0F), dataScreen.getLabelFont().getTypeface());
				this.labelSizeSeekBar.setMax((pixelsMax - pixelsMin) / this.labelSizeStep);
				// Example: pixelsMin 30 and a label size of 42 give (42 - 30) / 2 = 6.
				this.labelSizeSeekBar.setProgress((dataScreen.getLabelSize() - pixelsMin) / this.labelSizeStep);
				this.labelSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void noop() {}
					public void onStartTrackingTouch(SeekBar seek) {}
					public void onStopTrackingTouch(SeekBar seek) {}
					
					public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
						// Inverse: progress 6 gives 30 + 6 * 2 = 42.
						int value = pixelsMin + (progress * labelSizeStep);
						dataScreen.setLabelSize(value);
						preview.setExpanded(false);
						preview.requestLayout();
					}
				});
				
				// init icon label font panel
				this.fontFamilyView.setText(this.savedSource);
				this.fontFamilyView.setOnClickListener(new View.OnClickListener() {
					public void noop() {}

					@Override
					public void onClick(View view) {
						
						final FontPickerDialog dialog = new FontPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()));
						showDialog(dialog);
						dialog.findViewById(R.id.id_fontpicker_dialog_button_ok).setOnClickListener(new View.OnClickListener() {
							public void noop() {}

							@Override
							public void onClick(View view) {
								// When getSelectedFont returns null the font is left unchanged.
								// The dialog is dismissed in either case.
								FontSpec fontSpec = dialog.getSelectedFont();
								if (fontSpec != null) {
									// A priv: choice is referenced by its family and source. Any
									// other choice is copied by Persistence.copyFont from temp to
									// dock and referenced as pers:dock:. Both keep the current
									// style number.
									if (fontSpec.getSpec().startsWith("priv:")) {
										dataScreen.setLabelFont(new FontSpec(
												application,
												"priv:" + fontSpec.getFamily() + ":" + dataScreen.getLabelFont().getStyle() + ":" +fontSpec.getSource()));
									} else {
										Persistence.copyFont(application,  "temp", "dock");
										dataScreen.setLabelFont(new FontSpec(
												application,
												"pers:dock:" + dataScreen.getLabelFont().getStyle() + ":" + fontSpec.getSource()));
									}
									preview.setExpanded(false);
									preview.requestLayout();
									fontFamilyView.setText(fontSpec.getSource());
								}
								dialog.dismiss();
							}
						});
					}
				});
				// Spinner positions 0 to 3 are the style numbers written into the font spec.
				List<String> styles = new ArrayList<String>();
				styles.add("normal");
				styles.add("bold");
				styles.add("italic");
				styles.add("bold-italic");
				ArrayAdapter<String> styleAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, styles);
				styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				this.fontStyleSpinner.setAdapter(styleAdapter);
				this.fontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					// Skips the first onItemSelected, which Spinner delivers for its initial
					// selection. The font is rebuilt only on later selections.
					boolean initialSelection = true;
					
					public void noop() {}
					
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if (this.initialSelection) {
							this.initialSelection = false;
						} else {
							int familyStyle;
							// Position maps one to one to the style number. Any other position
							// falls back to 0.
							switch (position) {
								case 0: familyStyle = 0; break;
								case 1: familyStyle = 1; break;
								case 2: familyStyle = 2; break;
								case 3: familyStyle = 3; break;
								default: familyStyle = 0; break;
							}
							// The prefix of the current spec picks the rebuilt form:
							// priv:family:style:source or pers:family:style:source.
							if (dataScreen.getLabelFont().getSpec().startsWith("priv:")) {
								dataScreen.setLabelFont(new FontSpec(
										application,
										"priv:" + dataScreen.getLabelFont().getFamily() + ":" + familyStyle + ":" + dataScreen.getLabelFont().getSource()));
							} else {
								dataScreen.setLabelFont(new FontSpec(
										application,
										"pers:" + dataScreen.getLabelFont().getFamily() + ":" + familyStyle + ":" + dataScreen.getLabelFont().getSource()));
							}
							preview.setExpanded(false);
							preview.requestLayout();
						}
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
				// Start position comes from the style of dockSettings' font, not dataScreen's.
				this.fontStyleSpinner.setSelection(dockSettings.getFont().getStyle());
				
				// init icon label color panel
				this.labelColorView.setColor(dockSettings.getSwatch());
				this.labelColorView.setOnClickListener(new View.OnClickListener() {
					public void noop() {}

					@Override
					public void onClick(View view) {
						final ColorPickerDialog dialog = new ColorPickerDialog(
								activity.getAccentContext(themeConfig.isDarkTheme()),
								dockSettings.getSwatch(), DefaultStyles.WHITE_OUTLINE_STYLE, true, true);
						// Picker width is 300dp or this panel's width, whichever is smaller.
						float width = Math.min(deviceMetrics.dpToPx(300.0F), getWidth());
						dialog.getWindow().setLayout((int) width, FrameLayout.LayoutParams.WRAP_CONTENT);
						showDialog(dialog);
						dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
							public void noop() {}

							@Override
							public void onClick(View okView) {
								// Only the OK button applies the color, updating the view,
								// dataScreen and preview together.
								labelColorView.setColor(dialog.getColor());
								dialog.dismiss();
								dataScreen.setLabelColor(dialog.getColor());
								preview.setExpanded(false);
								preview.requestLayout();
							}
						});
					}
				});
				
				// init icon label shadow enabled switch
				this.shadowEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					public void noop() {}
					
					@Override
					public void onCheckedChanged(CompoundButton view, boolean checked) {
						dataScreen.setLocked(checked);
						preview.setExpanded(false);
						preview.requestLayout();
					}
				});
				// Set after its listener, so a change writes the locked flag into dataScreen.
				this.shadowEnabledSwitch.setChecked(dockSettings.isBold());
				
				// Progress 0 to 23 maps to setMaxColumns values 2 to 25.
				this.shadowSizeSeekBar.setMax(23);
				// Example: max columns 5 gives progress 3.
				this.shadowSizeSeekBar.setProgress(dataScreen.getMaxColumns() - 2);
				this.shadowSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void noop() {}
					public void onStartTrackingTouch(SeekBar seek) {}
					public void onStopTrackingTouch(SeekBar seek) {}
					
					public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
						dataScreen.setMaxColumns(progress + 2);
						preview.setExpanded(false);
						preview.requestLayout();
					}
				});

				// init icon label shadow color panel
				this.shadowColorView.setColor(dockSettings.getLightSwatch());
				this.shadowColorView.setOnClickListener(new View.OnClickListener() {
					public void noop() {}

					@Override
					public void onClick(View view) {
						final ColorPickerDialog dialog = new ColorPickerDialog(
								activity.getAccentContext(themeConfig.isDarkTheme()),
								dockSettings.getLightSwatch(), DefaultStyles.RED_OUTLINE_STYLE, true, true);
						float width = Math.min(deviceMetrics.dpToPx(300.0F), getWidth());
						dialog.getWindow().setLayout((int) width, FrameLayout.LayoutParams.WRAP_CONTENT);
						showDialog(dialog);
						dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
							public void noop() {}

							@Override
							public void onClick(View okView) {
								shadowColorView.setColor(dialog.getColor());
								dialog.dismiss();
								dataScreen.setOverlay(dialog.getColor());
								preview.setExpanded(false);
								preview.requestLayout();
							}
						});
					}
				});
			}

			@Override
			public void onReset(View rootView) {
				this.dataScreen.setIconSize(deviceMetrics.getIconSize());
				this.dataScreen.setLabelEnabled(true);
				this.dataScreen.setLabelSingleLine(true);
				this.dataScreen.setLabelSize(deviceMetrics.getDefaultLabelSize());
				this.dataScreen.setLabelFont(deviceMetrics.getFont());
				this.dataScreen.setLabelColor(DefaultStyles.WHITE_OUTLINE_STYLE);
				this.dataScreen.setLocked(true);
				this.dataScreen.setMaxColumns(5);
				this.dataScreen.setOverlay(DefaultStyles.RED_OUTLINE_STYLE);
				
				// pixelsMin is recomputed here from the reset font's typeface.
				int pixelsMin = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(10.0F), dataScreen.getLabelFont().getTypeface());
				
				this.iconSizeSeekBar.setProgress((deviceMetrics.getIconSize() - deviceMetrics.dpToPx(20.0F)) / this.iconSizeStep);
				this.labelEnabledSwitch.setChecked(true);
				this.labelSingleLineSwitch.setChecked(true);
				this.labelSizeSeekBar.setProgress((deviceMetrics.getDefaultLabelSize() - pixelsMin) / this.labelSizeStep);
				this.fontFamilyView.setText(this.dataScreen.getLabelFont().getSource());
				// Style 0 is selected. If the position changes, the spinner listener rebuilds the
				// font with style 0.
				this.fontStyleSpinner.setSelection(0);
				this.labelColorView.setColor(DefaultStyles.WHITE_OUTLINE_STYLE);
				this.shadowEnabledSwitch.setChecked(true);
				// Reads back the 5 set above, giving progress 3.
				this.shadowSizeSeekBar.setProgress(dataScreen.getMaxColumns() - 2);
				this.shadowColorView.setColor(DefaultStyles.RED_OUTLINE_STYLE);
				
				this.preview.setExpanded(false);
				this.preview.requestLayout();
			}
			
			@Override
			public void onPause(View rootView) {
				rootView.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily_frame)
						.setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				rootView.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle_frame)
						.setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				rootView.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor_frame)
						.setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				rootView.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor_frame)
						.setBackgroundResource(!((LauncherApplication) activity.getApplication()).isAvailable() ? R.drawable.pro_only_top : 0);
			}
		});
	}
	
	/**
	 * Background dialog. The color pickers and the switch write straight into dockSettings with no
	 * draft. onClosed restores the three values snapshotted in onViewInflated, and onApply refreshes
	 * the system panel and saves.
	 */
	private void showBackgroundDialog() {
		showSettings(R.layout.settings_dialog_sidedocks_background, new SettingsDialogCallbacks() {
			
			private ColorView backgroundColorView;
			private Switch affectNavigationBarSwitch;
			private ColorView shadowColorView;
			// Values at open. The switch's state is held through isVisible and setVisible.
			private Swatch savedBackground;
			private boolean savedAffectNavigationBar;
			private Swatch savedShadow;

			@Override
			public void citrus() {}
			
			@Override
			public void onClosed(View rootView) {
				if (isInteractive()) {
					dockSettings.setBackgroundColor(savedBackground);
					dockSettings.setVisible(savedAffectNavigationBar);
					dockSettings.setBackgroundShadowColor(savedShadow);
				}
			}
			
			@Override
			public void onApply(View rootView) {
				this.setInteractive(false);
				// Refreshes through the activity's right dock fragment, then saves.
				activity.getRightDockFragment().refresh(false, true);
				Persistence.save(application, dockSettings);
			}
			
			@Override
			public void onViewInflated(View rootView) {
				this.savedBackground = dockSettings.getBackgroundColor();
				this.savedAffectNavigationBar = dockSettings.isVisible();
				this.savedShadow = dockSettings.getBackgroundShadowColor();
				
				this.onPause(rootView);
				
				// init side docks background color view
				this.backgroundColorView = (ColorView) rootView.findViewById(R.id.id_settings_dialog_sidedocks_background_color);
				this.backgroundColorView.setColor(dockSettings.getBackgroundColor());
				this.backgroundColorView.setOnClickListener(new View.OnClickListener() {
					public void noop() {}
					
					@Override
					public void onClick(View view) {
						final ColorPickerDialog dialog = new ColorPickerDialog(
								activity.getAccentContext(themeConfig.isDarkTheme()),
								dockSettings.getBackgroundColor(), DefaultStyles.TRANSLUCENT_STYLE, true, true);
						float width = Math.min(deviceMetrics.dpToPx(300.0F), getWidth());
						dialog.getWindow().setLayout((int) width, FrameLayout.LayoutParams.WRAP_CONTENT);
						showDialog(dialog);
						dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
							public void noop() {}
							
							@Override
							public void onClick(View okView) {
								backgroundColorView.setColor(dialog.getColor());
								dialog.dismiss();
								// The color reaches dockSettings only on OK, and the dock is not
								// refreshed at that point.
								dockSettings.setBackgroundColor(dialog.getColor());
							}
						});
					}
				});

				// init affect navigation bar switch
				this.affectNavigationBarSwitch = (Switch) rootView.findViewById(R.id.id_settings_dialog_sidedocks_background_affectnavigationbar);
				// Checked before the listener is attached, so opening the dialog does not write to
				// dockSettings.
				this.affectNavigationBarSwitch.setChecked(dockSettings.isVisible());
				this.affectNavigationBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void noop() {}
					
					@Override
					public void onCheckedChanged(CompoundButton view, boolean checked) {
						dockSettings.setVisible(checked);
					}
				});
				
				// init side docks background shadow color view
				this.shadowColorView = (ColorView) rootView.findViewById(R.id.id_settings_dialog_sidedocks_background_shadowcolor);
				this.shadowColorView.setColor(dockSettings.getBackgroundShadowColor());
				this.shadowColorView.setOnClickListener(new View.OnClickListener() {
					public void noop() {}
					
					@Override
					public void onClick(View view) {
						final ColorPickerDialog dialog = new ColorPickerDialog(
								activity.getAccentContext(themeConfig.isDarkTheme()),
								dockSettings.getBackgroundShadowColor(), DefaultStyles.RED_SHADOW_STYLE, true, true);
						float width = Math.min(deviceMetrics.dpToPx(300.0F), getWidth());
						dialog.getWindow().setLayout((int) width, FrameLayout.LayoutParams.WRAP_CONTENT);
						showDialog(dialog);
						dialog.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
							public void noop() {}
							
							@Override
							public void onClick(View okView) {
								shadowColorView.setColor(dialog.getColor());
								dialog.dismiss();
								dockSettings.setBackgroundShadowColor(dialog.getColor());
							}
						});
					}
				});

				// Draws the dock from the current dockSettings as the dialog opens.
				rightDock.refresh(false, true);
			}
			
			@Override
			public void onReset(View rootView) {
				this.backgroundColorView.setColor(DefaultStyles.TRANSLUCENT_STYLE);
				this.affectNavigationBarSwitch.setChecked(true);
				this.shadowColorView.setColor(DefaultStyles.RED_SHADOW_STYLE);
				
				dockSettings.setBackgroundColor(DefaultStyles.TRANSLUCENT_STYLE);
				dockSettings.setVisible(true);
				dockSettings.setBackgroundShadowColor(DefaultStyles.RED_SHADOW_STYLE);
			}
			
			@Override
			public void onPause(View rootView) {
				rootView.findViewById(R.id.id_settings_dialog_sidedocks_background_color_frame)
						.setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				rootView.findViewById(R.id.id_settings_dialog_sidedocks_background_shadowcolor_frame)
						.setBackgroundResource(!((LauncherApplication) activity.getApplication()).isAvailable() ? R.drawable.pro_only_top : 0);
			}
			
			@Override
			public void onCleanup(View rootView) {
				rightDock.refresh(false, true);
			}
		});
	}
}
