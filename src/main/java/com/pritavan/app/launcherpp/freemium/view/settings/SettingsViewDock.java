/*
 * Drives the dock page of the settings screen. Each row's click reaches onClick, which either
 * turns the dock on or off or opens one of seven sub-dialogs through showSettings. Each sub-dialog
 * copies the values it edits when its view is inflated. Edits go straight into dockData or into
 * the dock's data screen, so the dock, fake dock, fixed dock and desktop redraw live. onClosed
 * restores the copy while the dialog is still interactive, and onApply clears that flag and saves
 * through Persistence. setActive(true) must run before any row is clicked, since it loads dockData
 * and wires the click listeners, and many edits are undone with a showGetProDialog prompt when the
 * application's isAvailable() is false.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.pritavan.app.launcherpp.freemium.iconstyle.DataDock;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;
import com.pritavan.app.launcherpp.freemium.view.screen.LabeledIconView;
import com.pritavan.app.launcherpp.freemium.view.settings.view.SettingsSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings page for the dock. The shared views it drives (dock, fakeDock, fixedDock, desktop,
 * home, dragLayer, overlay), the helpers showSettings and showDialog, and the interactive flag are
 * inherited from BaseSettingsDialog.
 */
public class SettingsViewDock extends BaseSettingsDialog {

	/**
	 * Dock settings object fetched in setActive. Every dialog below reads and writes it directly,
	 * and it stays null until setActive(true) has run.
	 */
	private DataDock dockData;

	public SettingsViewDock(Context context) {
		super(context);
	}

	public SettingsViewDock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsViewDock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Turns the dock on or off and saves the new state at once, without a dialog. It then dims the
	 * other rows and redraws every dock-related view.
	 */
	private void toggleEnabled() {
		Switch enableSwitch = (Switch) findViewById(R.id.id_settings_dock_enable_switch);
		// The whole row is the click target, not the switch, so the new state is the inverse of
		// what the switch shows now.
		boolean state = !enableSwitch.isChecked();
		enableSwitch.setChecked(state);
		dockData.setEnabled(state);
		// Saved immediately, unlike the dialog settings, which are written only by their onApply.
		Persistence.saveDock(application, dockData);
		// Each remaining row is disabled and dimmed to 20% opacity while the dock is off. This is
		// the same treatment setActive applies when the page opens.
		findViewById(R.id.id_settings_dock_position).setEnabled(state);
		findViewById(R.id.id_settings_dock_position).setAlpha(state ? 1f : 0.2f);
		findViewById(R.id.id_settings_dock_minsize).setEnabled(state);
		findViewById(R.id.id_settings_dock_minsize).setAlpha(state ? 1f : 0.2f);
		findViewById(R.id.id_settings_dock_maxsize).setEnabled(state);
		findViewById(R.id.id_settings_dock_maxsize).setAlpha(state ? 1f : 0.2f);
		findViewById(R.id.id_settings_dock_grid_size).setEnabled(state);
		findViewById(R.id.id_settings_dock_grid_size).setAlpha(state ? 1f : 0.2f);
		findViewById(R.id.id_settings_dock_padding).setEnabled(state);
		findViewById(R.id.id_settings_dock_padding).setAlpha(state ? 1f : 0.2f);
		findViewById(R.id.id_settings_dock_iconlabel).setEnabled(state);
		findViewById(R.id.id_settings_dock_iconlabel).setAlpha(state ? 1f : 0.2f);
		findViewById(R.id.id_settings_dock_background).setEnabled(state);
		findViewById(R.id.id_settings_dock_background).setAlpha(state ? 1f : 0.2f);
		// All four dock-related views are refreshed so the change shows without reopening the
		// page.
		dock.refresh(false, true);
		fakeDock.refresh(false, true);
		fixedDock.setup(false, true);
		desktop.refreshLayout(false, true, false, false);
	}

	/**
	 * Lets the user pick the dock edge (LEFT, RIGHT or BOTTOM Gravity) separately for portrait and
	 * landscape. Each pick is previewed live.
	 */
	private void openPositionDialog() {
		showSettings(R.layout.settings_dialog_position, new SettingsDialogCallbacks() {

			// original* hold the positions at open time and are restored on cancel. selected*
			// track the current radio choice and are what onApply stores.
			private int originalPortrait, originalLandscape;
			private int selectedPortrait, selectedLandscape;
			private RadioButton portraitLeft, portraitRight, portraitBottom;
			private RadioButton landscapeLeft, landscapeRight, landscapeBottom;
			private RadioGroup portraitGroup, landscapeGroup;

			@Override
			public void onViewInflated(View dialog) {
				// The copy is taken before any listener is attached, so it always reflects the
				// stored state.
				originalPortrait = dockData.getPortraitPosition();
				originalLandscape = dockData.getLandscapePosition();
				selectedPortrait = originalPortrait;
				selectedLandscape = originalLandscape;

				portraitLeft = (RadioButton) dialog.findViewById(R.id.id_settings_dialog_position_portrait_radio_left);
				portraitRight = (RadioButton) dialog.findViewById(R.id.id_settings_dialog_position_portrait_radio_right);
				portraitBottom = (RadioButton) dialog.findViewById(R.id.id_settings_dialog_position_portrait_radio_bottom);
				// Pre-checks the radio matching the stored Gravity. A stored value other than
				// LEFT, RIGHT or BOTTOM leaves the group with nothing checked.
				switch (dockData.getPortraitPosition()) {
				case Gravity.LEFT:
					portraitLeft.setChecked(true);
					break;
				case Gravity.RIGHT:
					portraitRight.setChecked(true);
					break;
				case Gravity.BOTTOM:
					portraitBottom.setChecked(true);
					break;
				}

				landscapeLeft = (RadioButton) dialog.findViewById(R.id.id_settings_dialog_position_landscape_radio_left);
				landscapeRight = (RadioButton) dialog.findViewById(R.id.id_settings_dialog_position_landscape_radio_right);
				landscapeBottom = (RadioButton) dialog.findViewById(R.id.id_settings_dialog_position_landscape_radio_bottom);
				switch (dockData.getPortraitPosition()) {
				case Gravity.LEFT:
					portraitLeft.setChecked(true);
					break;
				case Gravity.RIGHT:
					portraitRight.setChecked(true);
					break;
				case Gravity.BOTTOM:
					portraitBottom.setChecked(true);
					break;
				}
				// The landscape group is pre-checked the same way from the stored landscape
				// position.
				switch (dockData.getLandscapePosition()) {
				case Gravity.LEFT:
					landscapeLeft.setChecked(true);
					break;
				case Gravity.RIGHT:
					landscapeRight.setChecked(true);
					break;
				case Gravity.BOTTOM:
					landscapeBottom.setChecked(true);
					break;
				}

				portraitGroup = (RadioGroup) dialog.findViewById(R.id.id_settings_dialog_position_portrait_radiogroup);
				// Listeners are attached after the initial checks, so pre-checking does not write
				// into dockData. Each later check writes the new position into dockData at once so
				// the whole layout previews it.
				portraitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.id_settings_dialog_position_portrait_radio_left:
							dockData.setPortraitPosition(Gravity.LEFT);
							selectedPortrait = Gravity.LEFT;
							break;
						case R.id.id_settings_dialog_position_portrait_radio_right:
							dockData.setPortraitPosition(Gravity.RIGHT);
							selectedPortrait = Gravity.RIGHT;
							break;
						case R.id.id_settings_dialog_position_portrait_radio_bottom:
							dockData.setPortraitPosition(Gravity.BOTTOM);
							selectedPortrait = Gravity.BOTTOM;
							break;
						}
						// Home, both dock copies, the fixed dock and the desktop are all re-laid
						// out, because the dock's edge changes where each of them sits.
						home.updateLayout(false);
						dock.refresh(false, true);
						fakeDock.refresh(false, true);
						fixedDock.setup(false, true);
						desktop.refreshLayout(false, true, false, false);
					}
				});

				landscapeGroup = (RadioGroup) dialog.findViewById(R.id.id_settings_dialog_position_landscape_radiogroup);
				landscapeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.id_settings_dialog_position_landscape_radio_left:
							dockData.setLandscapePosition(Gravity.LEFT);
							selectedLandscape = Gravity.LEFT;
							break;
						case R.id.id_settings_dialog_position_landscape_radio_right:
							dockData.setLandscapePosition(Gravity.RIGHT);
							selectedLandscape = Gravity.RIGHT;
							break;
						case R.id.id_settings_dialog_position_landscape_radio_bottom:
							dockData.setLandscapePosition(Gravity.BOTTOM);
							selectedLandscape = Gravity.BOTTOM;
							break;
						}
						home.updateLayout(false);
						dock.refresh(false, true);
						fakeDock.refresh(false, true);
						fixedDock.setup(false, true);
						desktop.refreshLayout(false, true, false, false);
					}
				});
			}

			@Override
			public void onClosed(View dialog) {
				// Puts the copy taken at open time back and redraws. This runs only while the
				// dialog is interactive; onApply clears that flag first, so an applied choice is
				// kept.
				if (isInteractive()) {
					dockData.setPortraitPosition(originalPortrait);
					dockData.setLandscapePosition(originalLandscape);
					home.updateLayout(false);
					dock.refresh(false, true);
					fakeDock.refresh(false, true);
					fixedDock.setup(false, true);
					desktop.refreshLayout(false, true, false, false);
				}
			}

			@Override
			public void onReset(View dialog) {
				// setChecked on a grouped RadioButton fires the group listener, so the defaults
				// (BOTTOM in portrait, RIGHT in landscape) are also previewed through dockData.
				portraitBottom.setChecked(true);
				landscapeRight.setChecked(true);
				selectedPortrait = Gravity.BOTTOM;
				selectedLandscape = Gravity.RIGHT;
			}

			@Override
			public void onApply(View dialog) {
				// Clearing the interactive flag makes onClosed skip its restore branch.
				setInteractive(false);
				// Stores the tracked choice, redraws every view and saves the dock settings.
				dockData.setPortraitPosition(selectedPortrait);
				dockData.setLandscapePosition(selectedLandscape);
				home.updateLayout(false);
				dock.refresh(false, true);
				fakeDock.refresh(false, true);
				fixedDock.setup(false, true);
				desktop.refreshLayout(false, true, false, false);
				Persistence.saveDock(application, dockData);
			}
		});

	}

	/**
	 * Edits the dock's minimum size for the current orientation with a slider in 2 dp steps. The
	 * result is previewed on the dock with its grid lines drawn.
	 */
	private void openMinSizeDialog() {
		showSettings(R.layout.settings_dialog_dock_size, new SettingsDialogCallbacks() {

			private FragmentScreen screen;
			private ViewFixedGridLayout gridLayout;

			private int originalPortrait, originalLandscape;
			private int selectedPortrait, selectedLandscape;
			// Slider granularity is 2 dp in pixels. For example, at a density of 3 the step is 6
			// px, and a stored size of 132 px shows as progress 22.
			final int step = deviceMetrics.dpToPx(2);
			private TextView title;
			private SettingsSeekBar seekBar;
			private SeekBar.OnSeekBarChangeListener seekListener;

			@Override
			public void onViewInflated(View dialog) {
				// Grid layout of the dock's screen. Its grid drawing is switched on here and off
				// in onClosed.
				screen = dock.getFragmentScreen();
				gridLayout = screen.getGridLayout();

				originalPortrait = dockData.getPortraitMinSize();
				originalLandscape = dockData.getLandscapeMinSize();
				selectedPortrait = originalPortrait;
				selectedLandscape = originalLandscape;

				// onPause is called here so the pro-only marker on the slider frame is set at open
				// time, not only on resume.
				onPause(dialog);

				gridLayout.setDrawGrid(true);

				// Lays the dock out once before the slider is configured.
				dock.updateLayout();

				title = (TextView) dialog.findViewById(R.id.id_settings_dialog_docksize_title);
				// The title names the setting and the current orientation, and
				// onOrientationChanged rebuilds it the same way.
				title.setText(activity.getResources().getText(R.string.settings_dockminsize).toString() + "  -  "
						+ (deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));

				// The slider tops out at the current max size, so the min cannot be dragged past
				// it. For example, a max of 300 px with a 6 px step gives setMax(50).
				int maxSize = deviceMetrics.isPortrait() ? dockData.getPortraitMaxSize() : dockData.getLandscapeMaxSize();
				seekBar = (SettingsSeekBar) dialog.findViewById(R.id.id_settings_dialog_docksize_seekbar);
				seekBar.setMax(maxSize / step);
				// Each orientation keeps its own edited value, and the bar shows the one for the
				// orientation in use.
				int size = deviceMetrics.isPortrait() ? selectedPortrait : selectedLandscape;
				seekBar.setProgress(size / step);

				seekListener = new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
						// Progress converts back to pixels by multiplying by step. Because the
						// stored size was divided by step on the way in, moving the bar leaves the
						// size on a step boundary, e.g. progress 23 gives 138 px.
						int size = progress * step;
						// Only the current orientation's size changes; the other orientation keeps
						// its value.
						if (deviceMetrics.isPortrait()) {
							selectedPortrait = size;
							dockData.setPortraitMinSize(size);
						} else {
							selectedLandscape = size;
							dockData.setLandscapeMinSize(size);
						}
						// The desktop, fixed dock, fake dock and dock are all redrawn, then the
						// dock is laid out again for the new size.
						desktop.refreshLayout(false, true, false, false);
						fixedDock.setup(false, true);
						fakeDock.refresh(false, true);
						dock.refresh(false, true);
						dock.updateLayout();
					}

					@Override
					public void onStartTrackingTouch(SeekBar bar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar bar) {
						// When isAvailable() is false the drag is previewed but undone on release.
						// Both orientations return to their copy, everything is redrawn, the bar
						// is moved back, and the pro prompt is shown.
						if (!((LauncherApplication) activity.getApplication()).isAvailable()) {
							dockData.setPortraitMinSize(originalPortrait);
							dockData.setLandscapeMinSize(originalLandscape);
							desktop.refreshLayout(false, true, false, false);
							fixedDock.setup(false, true);
							fakeDock.refresh(false, true);
							dock.refresh(false, true);
							dock.updateLayout();
							// The listener is still attached, so this setProgress runs
							// onProgressChanged once more with the restored size.
							seekBar.setProgress((deviceMetrics.isPortrait() ? dockData.getPortraitMinSize() : dockData.getLandscapeMinSize()) / step);
							((LauncherApplication) activity.getApplication()).showGetProDialog(true);
						}
					}
				};
				seekBar.setOnSeekBarChangeListener(seekListener);
			}

			@Override
			public void onSettingsOpening(View dialog) {
				// Hides the folder fragment and both side-dock fragments as the dialog opens.
				activity.getFolderFragment().setVisibility(View.GONE);
				activity.getLeftDockFragment().setVisibility(View.GONE);
				activity.getRightDockFragment().setVisibility(View.GONE);
			}

			@Override
			public void onPause(View dialog) {
				// Puts the pro_only_top background on the slider cluster when isAvailable() is
				// false and clears it (resource 0) otherwise.
				dialog.findViewById(R.id.id_settings_dialog_docksize_slidercluster_right).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
			}

			@Override
			public void onOrientationChanged(View dialog) {
				// After a rotation the title, range and position are rebuilt for the orientation
				// now in use.
				dock.updateLayout();
				title.setText(activity.getResources().getText(R.string.settings_dockminsize).toString() + "  -  "
						+ (deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));

				int maxSize = deviceMetrics.isPortrait() ? dockData.getPortraitMaxSize() : dockData.getLandscapeMaxSize();
				// The listener is detached while range and position are reset. Otherwise setMax or
				// setProgress could call onProgressChanged and write a clamped value into
				// dockData.
				seekBar.setOnSeekBarChangeListener(null);
				seekBar.setMax(maxSize / step);
				// The bar now shows the value edited for the orientation just entered, so edits
				// made in each orientation are kept apart.
				int size = deviceMetrics.isPortrait() ? selectedPortrait : selectedLandscape;
				seekBar.setProgress(size / step);
				seekBar.setOnSeekBarChangeListener(seekListener);
			}

			@Override
			public void onClosed(View dialog) {
				// Grid lines are turned off whether the dialog was applied or cancelled.
				gridLayout.setDrawGrid(false);

				// Cancel path: both orientations get their copy back and every dependent view is
				// redrawn.
				if (isInteractive()) {
					dockData.setPortraitMinSize(originalPortrait);
					dockData.setLandscapeMinSize(originalLandscape);
					desktop.refreshLayout(false, true, false, false);
					fixedDock.setup(false, true);
					fakeDock.refresh(false, true);
					dock.refresh(false, true);
					dock.updateLayout();
				}

				dock.updateLayout();
			}

			@Override
			public void onReset(View dialog) {
				// The default min size is the dock cell padding at index 1 plus one icon size,
				// used for both orientations. For example, padding 12 px and an icon of 144 px
				// give 156 px.
				int[] defaultMargins = deviceMetrics.getDockCellPadding();
				selectedPortrait = defaultMargins[1] + deviceMetrics.getIconSize();
				selectedLandscape = defaultMargins[1] + deviceMetrics.getIconSize();
				dockData.setPortraitMinSize(selectedPortrait);
				dockData.setLandscapeMinSize(selectedLandscape);
				// setProgress runs the listener, which writes the same size again and redraws the
				// views.
				if (deviceMetrics.isPortrait()) {
					seekBar.setProgress(selectedPortrait / step);
				} else {
					seekBar.setProgress(selectedLandscape / step);
				}
			}

			@Override
			public void onApply(View dialog) {
				// dockData already holds the slider values, so applying only clears the
				// interactive flag and saves.
				setInteractive(false);
				Persistence.saveDock(application, dockData);
			}
		});
	}

	/**
	 * Edits the dock's maximum size for the current orientation. The slider starts at the current
	 * min size and reaches the full usable extent of dragLayer.
	 */
	private void openMaxSizeDialog() {
		showSettings(R.layout.settings_dialog_dock_size, new SettingsDialogCallbacks() {

			private FragmentScreen screen;
			private ViewFixedGridLayout gridLayout;

			private int originalPortrait, originalLandscape;
			private int selectedPortrait, selectedLandscape;
			final int step = deviceMetrics.dpToPx(2);
			private TextView title;
			private SettingsSeekBar seekBar;
			private SeekBar.OnSeekBarChangeListener seekListener;
			// minPortrait holds the min size of the orientation in use, and minLandscape holds the
			// usable extent of dragLayer. Together they set the slider's zero point and its range.
			private int minPortrait, minLandscape;

			@Override
			public void onViewInflated(View dialog) {
				screen = dock.getFragmentScreen();
				gridLayout = screen.getGridLayout();

				originalPortrait = dockData.getPortraitMaxSize();
				originalLandscape = dockData.getLandscapeMaxSize();
				selectedPortrait = originalPortrait;
				selectedLandscape = originalLandscape;

				onPause(dialog);

				gridLayout.setDrawGrid(true);

				title = (TextView) dialog.findViewById(R.id.id_settings_dialog_docksize_title);
				title.setText(activity.getResources().getText(R.string.settings_dockmaxsize).toString() + "  -  "
						+ (deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));

				int position = deviceMetrics.isPortrait() ? dockData.getPortraitPosition() : dockData.getLandscapePosition();
				// The slider's zero point is the current orientation's min size, so the max can
				// never be set below it.
				minPortrait = deviceMetrics.isPortrait() ? dockData.getPortraitMinSize() : dockData.getLandscapeMinSize();
				// the available extent runs along the height for a bottom dock, else along the width
				minLandscape = position == Gravity.BOTTOM ? (dragLayer.getHeight() - dragLayer.getPaddingTop() - dragLayer.getPaddingBottom()) : (dragLayer.getWidth() - dragLayer.getPaddingLeft() - dragLayer.getPaddingRight());
				seekBar = (SettingsSeekBar) dialog.findViewById(R.id.id_settings_dialog_docksize_seekbar);
				// For example, an extent of 1794 px, a min of 132 px and a 6 px step give
				// setMax(277), and a stored max of 432 px shows as progress 50.
				seekBar.setMax((minLandscape - minPortrait) / step);
				int size = deviceMetrics.isPortrait() ? selectedPortrait : selectedLandscape;
				seekBar.setProgress((size - minPortrait) / step);

				seekListener = new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
						// Inverse of the mapping above: progress 50 gives 132 + 50 × 6 = 432 px.
						int size = minPortrait + (progress * step);
						if (deviceMetrics.isPortrait()) {
							selectedPortrait = size;
							dockData.setPortraitMaxSize(size);
						} else {
							selectedLandscape = size;
							dockData.setLandscapeMaxSize(size);
						}
						// Only the dock itself is refreshed here, unlike the min-size dialog,
						// which also redraws the desktop and the other dock views.
						dock.refresh(false, true);
						dock.updateLayout();
					}

					@Override
					public void onStartTrackingTouch(SeekBar bar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar bar) {
						// Same roll-back as in the min-size dialog when isAvailable() is false:
						// both orientations get their copy back, the bar moves to match, and the
						// prompt is shown.
						if (!((LauncherApplication) activity.getApplication()).isAvailable()) {
							dockData.setPortraitMaxSize(originalPortrait);
							dockData.setLandscapeMaxSize(originalLandscape);
							dock.refresh(false, true);
							// The restored size is turned back into progress relative to the min,
							// the same way as at open time.
							seekBar.setProgress(((deviceMetrics.isPortrait() ? dockData.getPortraitMaxSize() : dockData.getLandscapeMaxSize()) - minPortrait) / step);
							((LauncherApplication) activity.getApplication()).showGetProDialog(true);
						}
					}
				};
				seekBar.setOnSeekBarChangeListener(seekListener);

				// The dock is expanded for as long as the dialog is shown, and onClosed collapses
				// it again.
				dock.setExpanded(true);
				dock.updateLayout();
			}

			@Override
			public void onSettingsOpening(View dialog) {
				activity.getFolderFragment().setVisibility(View.GONE);
				activity.getLeftDockFragment().setVisibility(View.GONE);
				activity.getRightDockFragment().setVisibility(View.GONE);
			}

			@Override
			public void onPause(View dialog) {
				dialog.findViewById(R.id.id_settings_dialog_docksize_slidercluster_right).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
			}

			@Override
			public void onOrientationChanged(View dialog) {
				dock.updateLayout();
				title.setText(activity.getResources().getText(R.string.settings_dockmaxsize).toString() + "  -  "
						+ (deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));

				// The new range depends on dragLayer's size in the new orientation. So it is
				// recomputed only after three animation frames have passed, leaving time for
				// layout to catch up with the rotation.
				dragLayer.postOnAnimation(new Runnable() {

					@Override
					public void run() {
						dragLayer.postOnAnimation(new Runnable() {

							@Override
							public void run() {
								dragLayer.postOnAnimation(new Runnable() {

									@Override
									public void run() {
										int position = deviceMetrics.isPortrait() ? dockData.getPortraitPosition() : dockData.getLandscapePosition();
										minPortrait = deviceMetrics.isPortrait() ? dockData.getPortraitMinSize() : dockData.getLandscapeMinSize();
										minLandscape = position == Gravity.BOTTOM ? (dragLayer.getHeight() - dragLayer.getPaddingTop() - dragLayer.getPaddingBottom()) : (dragLayer.getWidth() - dragLayer.getPaddingLeft() - dragLayer.getPaddingRight());

										// The listener is detached so setMax and setProgress
										// cannot write a clamped value into dockData. It is
										// attached again afterwards.
										seekBar.setOnSeekBarChangeListener(null);
										seekBar.setMax((minLandscape - minPortrait) / step);
										int size = deviceMetrics.isPortrait() ? selectedPortrait : selectedLandscape;
										seekBar.setProgress((size - minPortrait) / step);
										seekBar.setOnSeekBarChangeListener(seekListener);
									}
								});
							}
						});
					}
				});
			}

			@Override
			public void onClosed(View dialog) {
				// Grid lines off in both the apply and cancel paths.
				gridLayout.setDrawGrid(false);

				if (isInteractive()) {
					// Cancel path: both orientations get their open-time max size back.
					dockData.setPortraitMaxSize(originalPortrait);
					dockData.setLandscapeMaxSize(originalLandscape);
					dock.refresh(false, true);
				}

				// The dock is laid out and collapsed whether the dialog was applied or cancelled.
				dock.updateLayout();
				dock.setExpanded(false);
			}

			@Override
			public void onReset(View dialog) {
				int[] defaultMargins = deviceMetrics.getDockCellPadding();
				// Defaults differ by orientation. Portrait uses default rows times icon size and
				// landscape default columns times icon size, each plus padding index 1. For
				// example, 12 + 144 × 1 = 156 px in portrait, or 12 + 144 × 5 = 732 px in
				// landscape.
				selectedPortrait = defaultMargins[1] + deviceMetrics.getIconSize() * deviceMetrics.getDefaultRows();
				selectedLandscape = defaultMargins[1] + deviceMetrics.getIconSize() * deviceMetrics.getDefaultColumns();
				dockData.setPortraitMaxSize(selectedPortrait);
				dockData.setLandscapeMaxSize(selectedLandscape);
				// The min is read again because the slider position is measured from it.
				minPortrait = deviceMetrics.isPortrait() ? dockData.getPortraitMinSize() : dockData.getLandscapeMinSize();
				if (deviceMetrics.isPortrait()) {
					seekBar.setProgress((selectedPortrait - minPortrait) / step);
				} else {
					seekBar.setProgress((selectedLandscape - minPortrait) / step);
				}
			}

			@Override
			public void onApply(View dialog) {
				// The slider wrote into dockData as it moved, so only the flag and the save
				// remain.
				setInteractive(false);
				Persistence.saveDock(application, dockData);
			}
		});
	}

	/**
	 * Resizes the dock's grid with two number pickers and shifts the existing items so they stay
	 * in place against the far edges. The change is previewed on the live data screen and stored
	 * with the dock settings on apply.
	 */
	private void openGridSizeDialog() {
		showSettings(R.layout.settings_dialog_gridsize, new SettingsDialogCallbacks() {

			private FragmentScreen screen;
			private ViewFixedGridLayout gridLayout;

			// dataScreen is the dock's live grid. itemSpans keeps two coordinates per item taken
			// at open time, so every resize places items from the same start rather than from
			// positions already shifted.
			private SpanGrid dataScreen;
			private int rows, columns;
			private int insetTop, insetLeft, insetRight, insetBottom;
			private NumberPicker rowsPicker;
			private NumberPicker columnsPicker;
			private GridItem[] items;
			private int[] itemSpans;
			private int rowOffset;
			private int columnOffset;

			@Override
			public void onViewInflated(View dialog) {
				screen = dock.getFragmentScreen();
				gridLayout = screen.getGridLayout();

				dataScreen = screen.getDataScreen();
				int[] insets = new int[4];
				// The four free-edge counts are read back as left, top, right and bottom.
				dataScreen.getFreeEdges(insets);
				insetLeft = insets[0];
				insetTop = insets[1];
				insetRight = insets[2];
				insetBottom = insets[3];

				items = dataScreen.getItems();
				// itemSpans holds pairs: index 2i is getX and 2i + 1 is getY of item i. For
				// example, item 3 uses indices 6 and 7.
				itemSpans = new int[items.length * 2];
				for (int i = 0; i < items.length; i++) {
					itemSpans[i * 2] = items[i].getX(null);
					itemSpans[i * 2 + 1] = items[i].getY((SpanGrid) null);
				}

				// rows and columns are the counts at open time. onClosed writes them back on
				// cancel, and the offset rules below are measured from them.
				rows = dataScreen.getRowCount();
				columns = dataScreen.getColumnCount();

				gridLayout.setDrawGrid(true);

				// The dock variant hides the left picker cluster, its header and the right filler
				// view of the shared grid-size layout.
				dialog.findViewById(R.id.id_settings_dialog_gridsize_numbercluster_left_left).setVisibility(View.GONE);
				dialog.findViewById(R.id.id_settings_dialog_gridsize_numbercluster_left_header).setVisibility(View.GONE);
				dialog.findViewById(R.id.id_settings_dialog_gridsize_numbercluster_right_empty).setVisibility(View.GONE);

				rowsPicker = (NumberPicker) dialog.findViewById(R.id.id_settings_dialog_gridsize_rows);
				// The picker cannot go below the rows that still hold items (the total minus the
				// free top and bottom rows), and never below 1. For example, 5 rows with one free
				// row at each end give a minimum of 3. The upper limit is 25.
				rowsPicker.setMinValue(Math.max(1, rows - insetTop - insetBottom));
				rowsPicker.setMaxValue(25);
				rowsPicker.setWrapSelectorWheel(false);
				rowsPicker.setValue(dataScreen.getRowCount());
				rowsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						// The column count is kept, and only the rows change.
						dataScreen.resize(newVal, dataScreen.getColumnCount());

						// When the new count drops below the rows up to the last occupied one,
						// items shift by the difference. For example, rows 5, insetBottom 1 and a
						// new value of 3 give an offset of 5 − 1 − 3 = 1. Growing the grid leaves
						// the offset at 0.
						rowOffset = 0;
						if (newVal < rows - insetBottom) {
							rowOffset = rows - insetBottom - newVal;
						}
						// Items are placed from itemSpans minus both current offsets, so the shift
						// set by the other picker is kept.
						for (int i = 0; i < items.length; i++) {
							items[i].place(null, itemSpans[i * 2] - rowOffset, itemSpans[i * 2 + 1] - columnOffset);
						}
						// The screen redraws its items from the resized grid with a fade.
						screen.refreshItemsWithFade(dataScreen, false, false, false, false);
					}
				});

				columnsPicker = (NumberPicker) dialog.findViewById(R.id.id_settings_dialog_gridsize_columns);
				// Same floor rule for columns, using the free left and right columns, with a
				// maximum of 25.
				columnsPicker.setMinValue(Math.max(1, columns - insetLeft - insetRight));
				columnsPicker.setMaxValue(25);
				columnsPicker.setWrapSelectorWheel(false);
				columnsPicker.setValue(dataScreen.getColumnCount());
				columnsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						dataScreen.resize(dataScreen.getRowCount(), newVal);

						columnOffset = 0;
						// For example, columns 6, insetRight 2 and a new value of 3 give an offset
						// of 6 − 2 − 3 = 1.
						if (newVal < columns - insetRight) {
							columnOffset = columns - insetRight - newVal;
						}
						for (int i = 0; i < items.length; i++) {
							items[i].place(null, itemSpans[i * 2] - rowOffset, itemSpans[i * 2 + 1] - columnOffset);
						}
						screen.refreshItemsWithFade(dataScreen, false, false, false, false);
					}
				});

				// The dock is expanded while the dialog is open and collapsed again in onClosed.
				dock.setExpanded(true);
				dock.updateLayout();
			}

			@Override
			public void onSettingsOpening(View dialog) {
				activity.getFolderFragment().setVisibility(View.GONE);
				activity.getLeftDockFragment().setVisibility(View.GONE);
				activity.getRightDockFragment().setVisibility(View.GONE);
			}

			@Override
			public void onOrientationChanged(View dialog) {
				dock.updateLayout();
			}

			@Override
			public void onClosed(View dialog) {
				// Grid lines are turned off in both the apply and cancel paths.
				gridLayout.setDrawGrid(false);

				if (isInteractive()) {
					// Cancel path: the open-time row and column counts are written back to
					// dockData, and the dock is refreshed.
					dockData.setGridSize(rows, columns);
					dock.refresh(false, true);
				}

				dock.updateLayout();
				dock.setExpanded(false);
			}

			@Override
			public void onReset(View dialog) {
				// Resetting is allowed only when the occupied rows and columns both fit inside the
				// defaults. Otherwise a toast reports the default size and nothing changes.
				if (rows - insetTop - insetBottom <= deviceMetrics.getDefaultRows() && columns - insetLeft - insetRight <= deviceMetrics.getDefaultColumns()) {
					// NumberPicker.setValue does not call onValueChange, so the offsets, item
					// placement and resize are done by hand below.
					rowsPicker.setValue(deviceMetrics.getDefaultRows());
					columnsPicker.setValue(deviceMetrics.getDefaultColumns());

					rowOffset = 0;
					// The same offset rule as the rows picker, using the default row count as the
					// new value.
					if (deviceMetrics.getDefaultRows() < rows - insetBottom) {
						rowOffset = rows - insetBottom - deviceMetrics.getDefaultRows();
					}
					for (int i = 0; i < items.length; i++) {
						items[i].place(null, itemSpans[i * 2] - rowOffset, itemSpans[i * 2 + 1] - columnOffset);
					}

					columnOffset = 0;
					if (deviceMetrics.getDefaultColumns() < columns - insetRight) {
						columnOffset = columns - insetRight - deviceMetrics.getDefaultColumns();
					}
					for (int i = 0; i < items.length; i++) {
						items[i].place(null, itemSpans[i * 2] - rowOffset, itemSpans[i * 2 + 1] - columnOffset);
					}

					// A bottom dock is resized rows by columns, and a side dock gets the two
					// defaults swapped.
					int position = deviceMetrics.isPortrait() ? dockData.getPortraitPosition() : dockData.getLandscapePosition();
					if (position == Gravity.BOTTOM) {
						dataScreen.resize(deviceMetrics.getDefaultRows(), deviceMetrics.getDefaultColumns());
					} else {
						dataScreen.resize(deviceMetrics.getDefaultColumns(), deviceMetrics.getDefaultRows());
					}
					screen.refreshItemsWithFade(dataScreen, false, false, false, false);
				} else {
					Toast.makeText(activity, getResources().getString(R.string.settings_gridsize_reset_failed) + " (" + deviceMetrics.getDefaultRows() + " x " + deviceMetrics.getDefaultColumns() + ")", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onApply(View dialog) {
				setInteractive(false);

				// For a side dock the screen's counts are swapped before storing. So a left dock
				// showing 5 rows by 1 column is saved as setGridSize(1, 5), the same as a bottom
				// dock of 1 row by 5 columns.
				int position = deviceMetrics.isPortrait() ? dockData.getPortraitPosition() : dockData.getLandscapePosition();
				if (position == Gravity.BOTTOM) {
					dockData.setGridSize(dataScreen.getRowCount(), dataScreen.getColumnCount());
					// The stored grid is resized to the same counts, and saveScreen below writes
					// it next to the dock settings.
					dockData.getGrid().resize(dataScreen.getRowCount(), dataScreen.getColumnCount());
				} else {
					dockData.setGridSize(dataScreen.getColumnCount(), dataScreen.getRowCount());
					dockData.getGrid().resize(dataScreen.getColumnCount(), dataScreen.getRowCount());
				}

				// The fixed dock is rebuilt for the new grid before saving.
				fixedDock.setup(false, true);
				Persistence.saveDock(application, dockData);
				Persistence.saveScreen(application, dockData.getGrid());
			}
		});
	}

	/**
	 * Edits the dock's inner margins for the current orientation with two sliders. The horizontal
	 * one sets left and right together, and the vertical one sets top and bottom together.
	 */
	private void openMarginDialog() {
		showSettings(R.layout.settings_dialog_margin, new SettingsDialogCallbacks() {

			private ViewFixedGridLayout gridLayout;

			private SettingsSeekBar horizontalBar;
			private SettingsSeekBar verticalBar;
			private TextView title;
			private SeekBar.OnSeekBarChangeListener verticalListener;
			private SeekBar.OnSeekBarChangeListener horizontalListener;

			// order: [left, top, right, bottom]
			private int[] originalPortrait;
			private int[] originalLandscape;
			private int[] portraitMargins;
			private int[] landscapeMargins;
			// Slider limits in steps, recomputed after each rotation from the dock's size.
			private int maxHorizontal;
			private int maxVertical;

			// Slider step of 2 dp in pixels, shared by both bars.
			private final int step = deviceMetrics.dpToPx(2);

			@Override
			public void onViewInflated(View dialog) {
				gridLayout = dock.getFragmentScreen().getGridLayout();

				// original* are the margins at open time and are restored on cancel. *Margins are
				// the working copies edited by the sliders and handed to dockData.
				originalPortrait = new int[] { dockData.getPortraitMarginLeft(), dockData.getPortraitMarginTop(), dockData.getPortraitMarginRight(), dockData.getPortraitMarginBottom() };
				originalLandscape = new int[] { dockData.getLandscapeMarginLeft(), dockData.getLandscapeMarginTop(), dockData.getLandscapeMarginRight(), dockData.getLandscapeMarginBottom() };
				portraitMargins = new int[] { dockData.getPortraitMarginLeft(), dockData.getPortraitMarginTop(), dockData.getPortraitMarginRight(), dockData.getPortraitMarginBottom() };
				landscapeMargins = new int[] { dockData.getLandscapeMarginLeft(), dockData.getLandscapeMarginTop(), dockData.getLandscapeMarginRight(), dockData.getLandscapeMarginBottom() };

				onPause(dialog);

				gridLayout.setDrawGrid(true);

				title = (TextView) dialog.findViewById(R.id.id_settings_dialog_padding_title);
				title.setText(activity.getResources().getText(R.string.settings_margin).toString() + "  -  "
						+ (deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));

				horizontalBar = (SettingsSeekBar) dialog.findViewById(R.id.id_settings_dialog_padding_horiz);
				// The limit is min(width / 2, 100 dp) / 2, in steps. For example, a width of 1080
				// px at density 3 gives min(540, 300) = 300, then 150 px, then 25 steps of 6 px.
				maxHorizontal = Math.min(dock.getWidth() / 2, deviceMetrics.dpToPx(100)) / 2 / step;
				horizontalBar.setMax(maxHorizontal);
				// The bar shows the left margin; the listener keeps the right margin equal to it.
				horizontalBar.setProgress((deviceMetrics.isPortrait() ? dockData.getPortraitMarginLeft() : dockData.getLandscapeMarginLeft()) / step);
				horizontalBar.setCalloutUpward(false);

				horizontalListener = new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// One value drives both horizontal sides, index 0 (left) and index 2
						// (right), of the current orientation's array.
						int size = progress * step;
						if (deviceMetrics.isPortrait()) {
							portraitMargins[0] = size;
							portraitMargins[2] = size;
							dockData.setPortraitMargins(portraitMargins);
						} else {
							landscapeMargins[0] = size;
							landscapeMargins[2] = size;
							dockData.setLandscapeMargins(landscapeMargins);
						}
						dock.updateLayout();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// When isAvailable() is false, both orientations return to their copy on
						// release, the bar moves back, and the prompt is shown.
						if (!((LauncherApplication) activity.getApplication()).isAvailable()) {
							dockData.setPortraitMargins(originalPortrait);
							dockData.setLandscapeMargins(originalLandscape);
							dock.refresh(false, true);
							dock.updateLayout();
							horizontalBar.setProgress((deviceMetrics.isPortrait() ? dockData.getPortraitMarginLeft() : dockData.getLandscapeMarginLeft()) / step);
							((LauncherApplication) activity.getApplication()).showGetProDialog(true);
						}
					}
				};
				horizontalBar.setOnSeekBarChangeListener(horizontalListener);

				verticalBar = (SettingsSeekBar) dialog.findViewById(R.id.id_settings_dialog_padding_vert);
				// Same limit rule on the dock height: min(height / 2, 100 dp) / 2 / step.
				maxVertical = Math.min(dock.getHeight() / 2, deviceMetrics.dpToPx(100)) / 2 / step;
				verticalBar.setMax(maxVertical);
				verticalBar.setProgress((deviceMetrics.isPortrait() ? dockData.getPortraitMarginTop() : dockData.getLandscapeMarginTop()) / step);

				verticalListener = new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Index 1 (top) and index 3 (bottom) move together.
						int size = progress * step;
						if (deviceMetrics.isPortrait()) {
							portraitMargins[1] = size;
							portraitMargins[3] = size;
							dockData.setPortraitMargins(portraitMargins);
						} else {
							landscapeMargins[1] = size;
							landscapeMargins[3] = size;
							dockData.setLandscapeMargins(landscapeMargins);
						}
						dock.updateLayout();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Same roll-back as the horizontal bar, restoring the top margin's
						// position.
						if (!((LauncherApplication) activity.getApplication()).isAvailable()) {
							dockData.setPortraitMargins(originalPortrait);
							dockData.setLandscapeMargins(originalLandscape);
							dock.refresh(false, true);
							dock.updateLayout();
							verticalBar.setProgress((deviceMetrics.isPortrait() ? dockData.getPortraitMarginTop() : dockData.getLandscapeMarginTop()) / step);
							((LauncherApplication) activity.getApplication()).showGetProDialog(true);
						}
					}
				};
				verticalBar.setOnSeekBarChangeListener(verticalListener);

				dock.setExpanded(true);
				dock.updateLayout();
			}

			@Override
			public void onSettingsOpening(View dialog) {
				activity.getFolderFragment().setVisibility(View.GONE);
				activity.getLeftDockFragment().setVisibility(View.GONE);
				activity.getRightDockFragment().setVisibility(View.GONE);
			}

			@Override
			public void onPause(View dialog) {
				// Both slider clusters get the pro_only_top background when isAvailable() is false
				// and none otherwise.
				dialog.findViewById(R.id.id_settings_dialog_margin_slidercluster_left).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				dialog.findViewById(R.id.id_settings_dialog_margin_slidercluster_right).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
			}

			@Override
			public void onOrientationChanged(View dialog) {
				title.setText(activity.getResources().getText(R.string.settings_margin).toString() + "  -  "
						+ (deviceMetrics.isPortrait() ? activity.getResources().getText(R.string.portrait) : activity.getResources().getText(R.string.landscape)));

				// The limits depend on the dock's size after rotation, so they are recomputed only
				// after three animation frames have passed.
				dragLayer.postOnAnimation(new Runnable() {

					@Override
					public void run() {
						dragLayer.postOnAnimation(new Runnable() {

							@Override
							public void run() {
								dragLayer.postOnAnimation(new Runnable() {

									@Override
									public void run() {
										maxHorizontal = Math.min(dock.getWidth() / 2, deviceMetrics.dpToPx(100)) / 2 / step;
										maxVertical = Math.min(dock.getHeight() / 2, deviceMetrics.dpToPx(100)) / 2 / step;

										// Listeners are detached while limits and positions
										// change, so a clamped progress cannot overwrite the
										// working margins.
										horizontalBar.setOnSeekBarChangeListener(null);
										verticalBar.setOnSeekBarChangeListener(null);
										verticalBar.setMax(maxVertical);
										horizontalBar.setMax(maxHorizontal);
										if (deviceMetrics.isPortrait()) {
											horizontalBar.setProgress(portraitMargins[0] / step);
											verticalBar.setProgress(portraitMargins[1] / step);
											// The new orientation's working margins are pushed to
											// dockData again, so the dock uses them after the
											// rotation.
											dockData.setPortraitMargins(portraitMargins);
										} else {
											horizontalBar.setProgress(landscapeMargins[0] / step);
											verticalBar.setProgress(landscapeMargins[1] / step);
											dockData.setLandscapeMargins(landscapeMargins);
										}
										horizontalBar.setOnSeekBarChangeListener(horizontalListener);
										verticalBar.setOnSeekBarChangeListener(verticalListener);
										dock.updateLayout();
									}
								});
							}
						});
					}
				});

				// An immediate relayout runs now; the deferred block above runs once the new sizes
				// are in place.
				dock.updateLayout();
			}

			@Override
			public void onClosed(View dialog) {
				gridLayout.setDrawGrid(false);

				// Cancel path: both orientations get their open-time margins back.
				if (isInteractive()) {
					dockData.setPortraitMargins(originalPortrait);
					dockData.setLandscapeMargins(originalLandscape);
					dock.refresh(false, true);
				}

				dock.updateLayout();
				dock.setExpanded(false);
			}

			@Override
			public void onReset(View dialog) {
				// The defaults come from getDockCellPadding in the same left, top, right, bottom
				// order and replace both orientations' working margins.
				int[] defaultMargins = deviceMetrics.getDockCellPadding();
				portraitMargins[0] = defaultMargins[0];
				portraitMargins[1] = defaultMargins[1];
				portraitMargins[2] = defaultMargins[2];
				portraitMargins[3] = defaultMargins[3];
				landscapeMargins[0] = defaultMargins[0];
				landscapeMargins[1] = defaultMargins[1];
				landscapeMargins[2] = defaultMargins[2];
				landscapeMargins[3] = defaultMargins[3];
				if (deviceMetrics.isPortrait()) {
					horizontalBar.setProgress(portraitMargins[0] / step);
					verticalBar.setProgress(portraitMargins[1] / step);
				} else {
					horizontalBar.setProgress(landscapeMargins[0] / step);
					verticalBar.setProgress(landscapeMargins[1] / step);
				}
				// Both orientations are pushed to dockData, not just the one the bars show.
				dockData.setPortraitMargins(portraitMargins);
				dockData.setLandscapeMargins(landscapeMargins);
				dock.updateLayout();
			}

			@Override
			public void onApply(View dialog) {
				setInteractive(false);
				// The working copies are stored for both orientations, then the dock is refreshed
				// and saved.
				dockData.setPortraitMargins(portraitMargins);
				dockData.setLandscapeMargins(landscapeMargins);
				dock.refresh(false, true);
				Persistence.saveDock(application, dockData);
			}
		});
	}

	/**
	 * Edits the dock's icon and label style on the live data screen, with a single preview icon
	 * drawn in the page overlay. Values are copied into dockData only on apply.
	 */
	private void openIconLabelDialog() {
		showSettings(R.layout.settings_dialog_iconlabel, new SettingsDialogCallbacks() {

			private FragmentScreen screen;

			// dataScreen is edited live. The fields below copy its state at open time for
			// onClosed: reverse holds isLabelEnabled, fixed holds isLabelSingleLine, mode holds
			// getLabelSize, layoutAdapter holds getLabelColor, locked holds isLocked and overlay
			// holds getOverlay.
			private SpanGrid dataScreen;
			private int iconSize;
			private boolean reverse;
			private boolean fixed;
			private int mode;
			private String family, fontSource;
			private int fontStyle;
			private Swatch layoutAdapter;
			private boolean locked;
			private int maxColumns;
			private Swatch overlay;

			private SettingsSeekBar iconSizeBar;
			private Switch labelEnable;
			private Switch labelSingleLine;
			private SettingsSeekBar labelSizeBar;
			private TextView fontFamilyView;
			private Spinner fontStyleSpinner;
			private ColorView labelColorView;
			private Switch shadowEnable;
			private SettingsSeekBar shadowSizeBar;
			private ColorView shadowColorView;

			private LabeledIconView preview;

			// The icon slider moves 10 units of icon size per step, and the label slider moves 2
			// units of label size per step.
			final int iconStep = 10;
			final int labelStep = 2;

			@Override
			public void onViewInflated(View dialog) {
				screen = dock.getFragmentScreen();
				dataScreen = screen.getDataScreen();
				iconSize = dataScreen.getIconSize();
				reverse = dataScreen.isLabelEnabled();
				fixed = dataScreen.isLabelSingleLine();
				mode = dataScreen.getLabelSize();
				family = dataScreen.getLabelFont().getFamily();
				fontSource = dataScreen.getLabelFont().getSource();
				fontStyle = dataScreen.getLabelFont().getStyle();
				layoutAdapter = dataScreen.getLabelColor();
				locked = dataScreen.isLocked();
				maxColumns = dataScreen.getMaxColumns();
				overlay = dataScreen.getOverlay();

				// Called here to set the pro-only markers at open time.
				onPause(dialog);

				iconSizeBar = (SettingsSeekBar) dialog.findViewById(R.id.id_settings_dialog_iconlabel_iconsize);
				labelEnable = (Switch) dialog.findViewById(R.id.id_settings_dialog_iconlabel_labelenable);
				labelSingleLine = (Switch) dialog.findViewById(R.id.id_settings_dialog_iconlabel_labelsingleline);
				labelSizeBar = (SettingsSeekBar) dialog.findViewById(R.id.id_settings_dialog_iconlabel_labelsize);
				fontFamilyView = (TextView) dialog.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily);
				fontStyleSpinner = (Spinner) dialog.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle);
				labelColorView = (ColorView) dialog.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor);
				shadowEnable = (Switch) dialog.findViewById(R.id.id_settings_dialog_iconlabel_shadowenable);
				shadowSizeBar = (SettingsSeekBar) dialog.findViewById(R.id.id_settings_dialog_iconlabel_shadowsize);
				shadowColorView = (ColorView) dialog.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor);

				// The preview icon is built from the launcher's own component and name string,
				// loaded at 150 dp, and centred in the page overlay.
				AppItem app = new AppItem(activity.getComponentName(), 0L);
				IconLabelItem item = new IconLabelItem(themeConfig, null, app, 0, 0, 1, 1, true, new LabelLoader(application, "str:" + getResources().getString(R.string.lpp_name)), new IconLoader(application, application.getLauncherData(), "app:" + activity.getComponentName().flattenToShortString(), deviceMetrics.dpToPx(150), false, false, false, false));
				preview = new LabeledIconView(activity, screen, item);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				// Qualified with SettingsViewDock.this because this callback has its own field
				// named overlay, which is a Swatch.
				SettingsViewDock.this.overlay.addView(preview, params);

				// The icon slider spans 20 dp to 150 dp: progress p maps to dpToPx(20) + 10p. At
				// density 3 that is 60 px plus up to 39 steps, i.e. 60 to 450 px.
				iconSizeBar.setMax(deviceMetrics.dpToPx(130) / iconStep);
				int defIcon = dataScreen.getIconSize();
				iconSizeBar.setProgress((defIcon - deviceMetrics.dpToPx(20)) / iconStep);
				iconSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						int size = deviceMetrics.dpToPx(20) + (progress * iconStep);
						dataScreen.setIconSize(size);
						// Each edit changes dataScreen and re-lays out only the preview; dockData
						// is untouched until onApply.
						preview.setExpanded(false);
						preview.requestLayout();
					}
				});

				labelEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						dataScreen.setLabelEnabled(isChecked);
						preview.setExpanded(false);
						preview.requestLayout();

						// Every label-dependent control follows the switch, and the two color
						// swatches are dimmed to 20% when it is off.
						labelSingleLine.setEnabled(isChecked);
						labelSizeBar.setEnabled(isChecked);
						labelColorView.setEnabled(isChecked);
						labelColorView.setAlpha(isChecked ? 1f : 0.2f);
						fontFamilyView.setEnabled(isChecked);
						fontStyleSpinner.setEnabled(isChecked);
						shadowEnable.setEnabled(isChecked);
						shadowSizeBar.setEnabled(isChecked);
						shadowColorView.setEnabled(isChecked);
						shadowColorView.setAlpha(isChecked ? 1f : 0.2f);
					}
				});
				// setChecked calls the listener only when the state changes. So the dependent
				// controls are set explicitly below, which covers the case where the switch
				// already matches.
				labelEnable.setChecked(dockData.isLabelEnabled());
				labelSingleLine.setEnabled(dockData.isLabelEnabled());
				labelSizeBar.setEnabled(dockData.isLabelEnabled());
				labelColorView.setEnabled(dockData.isLabelEnabled());
				labelColorView.setAlpha(dockData.isLabelEnabled() ? 1f : 0.2f);
				fontFamilyView.setEnabled(dockData.isLabelEnabled());
				fontStyleSpinner.setEnabled(dockData.isLabelEnabled());
				shadowEnable.setEnabled(dockData.isLabelEnabled());
				shadowSizeBar.setEnabled(dockData.isLabelEnabled());
				shadowColorView.setEnabled(dockData.isLabelEnabled());
				shadowColorView.setAlpha(dockData.isLabelEnabled() ? 1f : 0.2f);

				labelSingleLine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						dataScreen.setLabelSingleLine(isChecked);
						preview.setExpanded(false);
						preview.requestLayout();
					}
				});
				labelSingleLine.setChecked(dockData.isLabelSingleLine());

				// The label range comes from the text sizes that fit 10 dp and 50 dp for the
				// current typeface. The slider counts 2-unit steps up from the lower bound, e.g.
				// bounds 30 and 150 give setMax(60).
				final int minLabel = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(10), dataScreen.getLabelFont().getTypeface());
				final int maxLabel = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(50), dataScreen.getLabelFont().getTypeface());
				labelSizeBar.setMax((maxLabel - minLabel) / labelStep);
				labelSizeBar.setProgress((dataScreen.getLabelSize() - minLabel) / labelStep);
				labelSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						int size = minLabel + (progress * labelStep);
						dataScreen.setLabelSize(size);
						preview.setExpanded(false);
						preview.requestLayout();
					}
				});

				// The font row shows the font source.
				fontFamilyView.setText(fontSource);
				fontFamilyView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The font picker uses the accent context for the current dark or light
						// theme.
						final FontPickerDialog picker = new FontPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()));
						showDialog(picker);
						picker.findViewById(R.id.id_fontpicker_dialog_button_ok).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// Font changes need isAvailable(); otherwise the prompt is shown.
								// The picker is dismissed either way.
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									FontSpec selection = picker.getSelectedFont();
									if (selection != null) {
										// "priv:" fonts keep their family in the spec. Other fonts
										// are stored under the "dock" key through
										// Persistence.copyFont and referenced as
										// "pers:dock:...". Both forms carry the current style
										// over.
										if (selection.getSpec().startsWith("priv:")) {
											dataScreen.setLabelFont(new FontSpec(application, "priv:" + selection.getFamily() + ":" + dataScreen.getLabelFont().getStyle() + ":" + selection.getSource()));
										} else {
											Persistence.copyFont(application, "temp", "dock");
											dataScreen.setLabelFont(new FontSpec(application, "pers:" + "dock" + ":" + dataScreen.getLabelFont().getStyle() + ":" + selection.getSource()));
										}
										preview.setExpanded(false);
										preview.requestLayout();
										fontFamilyView.setText(selection.getSource());
									}
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});
					}
				});

				// Positions 0 to 3 (normal, bold, italic, bold-italic) match Typeface.NORMAL,
				// BOLD, ITALIC and BOLD_ITALIC, whose values are 0 to 3. That lets a style be
				// passed straight to setSelection.
				List<String> items = new ArrayList<String>();
				items.add("normal");
				items.add("bold");
				items.add("italic");
				items.add("bold-italic");
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, items);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				fontStyleSpinner.setAdapter(adapter);
				fontStyleSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					// Maps the current style to a spinner position. Any other style yields 4,
					// which matches no item, so any selection then counts as a change.
					private int currentStyleIndex() {
						int selection = 0;
						switch (dataScreen.getLabelFont().getStyle()) {
						case Typeface.NORMAL:
							selection = 0;
							break;
						case Typeface.BOLD:
							selection = 1;
							break;
						case Typeface.ITALIC:
							selection = 2;
							break;
						case Typeface.BOLD_ITALIC:
							selection = 3;
							break;
						default:
							selection = 4;
							break;
						}
						return selection;
					}

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The guard skips the rebuild when the spinner reports the style already
						// in use, as happens after the initial setSelection.
						if (position != currentStyleIndex()) {
							if (((LauncherApplication) activity.getApplication()).isAvailable()) {
								int selection = 0;
								switch (position) {
								case 0:
									selection = Typeface.NORMAL;
									break;
								case 1:
									selection = Typeface.BOLD;
									break;
								case 2:
									selection = Typeface.ITALIC;
									break;
								case 3:
									selection = Typeface.BOLD_ITALIC;
									break;
								}
								// The spec is rebuilt with only the style changed, keeping the
								// priv: or pers: prefix, the family and the source, in the form
								// prefix:family:style:source.
								if (dataScreen.getLabelFont().getSpec().startsWith("priv:")) {
									dataScreen.setLabelFont(new FontSpec(application, "priv:" + dataScreen.getLabelFont().getFamily() + ":" + selection + ":" + dataScreen.getLabelFont().getSource()));
								} else {
									dataScreen.setLabelFont(new FontSpec(application, "pers:" + dataScreen.getLabelFont().getFamily() + ":" + selection + ":" + dataScreen.getLabelFont().getSource()));
								}
								preview.setExpanded(false);
								preview.requestLayout();
							} else {
								// Without isAvailable() the spinner returns to the stored style,
								// whose Typeface value doubles as its position.
								fontStyleSpinner.setSelection(dockData.getLabelFont().getStyle());
								((LauncherApplication) activity.getApplication()).showGetProDialog(true);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				fontStyleSpinner.setSelection(dockData.getLabelFont().getStyle());

				// The swatch shows the stored label color. Picking a new one changes only
				// dataScreen until apply.
				labelColorView.setColor(dockData.getLabelColor());
				labelColorView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The picker starts on the stored label color, with
						// DefaultStyles.WHITE_OUTLINE_STYLE passed alongside. Its width is capped
						// at 300 dp or this page's width, whichever is smaller.
						final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), dockData.getLabelColor(), DefaultStyles.WHITE_OUTLINE_STYLE, true, true);
						float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
						picker.getWindow().setLayout((int) dialogWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
						showDialog(picker);
						picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// The picked color is applied only when isAvailable() is true;
								// otherwise the prompt is shown. The picker is dismissed either
								// way.
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									labelColorView.setColor(picker.getColor());
									dataScreen.setLabelColor(picker.getColor());
									preview.setExpanded(false);
									preview.requestLayout();
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});
					}
				});

				// This switch sets dataScreen's locked flag, which onApply stores as the
				// shadow-enabled setting.
				shadowEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						dataScreen.setLocked(isChecked);
						preview.setExpanded(false);
						preview.requestLayout();
					}
				});
				shadowEnable.setChecked(dockData.isShadowEnabled());

				// Slider 0 to 23 maps to maxColumns 2 to 25 through progress + 2. onApply stores
				// that value as the shadow size.
				shadowSizeBar.setMax(23);
				shadowSizeBar.setProgress(dataScreen.getMaxColumns() - 2);
				shadowSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						dataScreen.setMaxColumns(progress + 2);
						preview.setExpanded(false);
						preview.requestLayout();
					}
				});

				shadowColorView.setColor(dockData.getShadowColor());
				shadowColorView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Same picker setup as the label color, starting on the stored shadow
						// color with DefaultStyles.RED_OUTLINE_STYLE.
						final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), dockData.getShadowColor(), DefaultStyles.RED_OUTLINE_STYLE, true, true);
						float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
						picker.getWindow().setLayout((int) dialogWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
						showDialog(picker);
						picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									shadowColorView.setColor(picker.getColor());
									// The shadow color is kept in dataScreen's overlay and copied
									// to setShadowColor in onApply.
									dataScreen.setOverlay(picker.getColor());
									preview.setExpanded(false);
									preview.requestLayout();
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});
					}
				});
			}

			@Override
			public void onPause(View dialog) {
				// Each of the four pro-gated rows gets the pro_only_top background when
				// isAvailable() is false and none otherwise.
				dialog.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				dialog.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				dialog.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				dialog.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
			}

			@Override
			public void onClosed(View dialog) {
				// Cancel restores every copied field into dataScreen. The font is rebuilt as a
				// priv: spec from the saved family, style and source.
				if (isInteractive()) {
					dataScreen.setIconSize(iconSize);
					dataScreen.setLabelEnabled(reverse);
					dataScreen.setLabelSingleLine(fixed);
					dataScreen.setLabelSize(mode);
					dataScreen.setLabelFont(new FontSpec(application, "priv:" + family + ":" + fontStyle + ":" + fontSource));
					dataScreen.setLabelColor(layoutAdapter);
					dataScreen.setLocked(locked);
					dataScreen.setMaxColumns(maxColumns);
					dataScreen.setOverlay(overlay);
				}
			}

			@Override
			public void onReset(View dialog) {
				// Defaults: icon and label size from deviceMetrics, labels off and single line,
				// the default font, the white outline label color, locked (shadow) on, maxColumns
				// 5 and the red outline overlay.
				dataScreen.setIconSize(deviceMetrics.getIconSize());
				dataScreen.setLabelEnabled(false);
				dataScreen.setLabelSingleLine(true);
				dataScreen.setLabelSize(deviceMetrics.getDefaultLabelSize());
				dataScreen.setLabelFont(deviceMetrics.getFont());
				dataScreen.setLabelColor(DefaultStyles.WHITE_OUTLINE_STYLE);
				dataScreen.setLocked(true);
				dataScreen.setMaxColumns(5);
				dataScreen.setOverlay(DefaultStyles.RED_OUTLINE_STYLE);

				// minLabel is recomputed because the reset font may differ from the one the slider
				// range was built for.
				final int minLabel = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(10), dataScreen.getLabelFont().getTypeface());

				// The bars and switches are moved to match. Their listeners write the same values
				// into dataScreen again.
				iconSizeBar.setProgress((deviceMetrics.getIconSize() - deviceMetrics.dpToPx(20)) / iconStep);

				labelEnable.setChecked(false);
				labelSingleLine.setChecked(true);
				labelSizeBar.setProgress((deviceMetrics.getDefaultLabelSize() - minLabel) / labelStep);
				fontFamilyView.setText(dataScreen.getLabelFont().getSource());
				fontStyleSpinner.setSelection(0);
				labelColorView.setColor(DefaultStyles.WHITE_OUTLINE_STYLE);

				shadowEnable.setChecked(true);
				shadowSizeBar.setProgress(dataScreen.getMaxColumns() - 2);
				shadowColorView.setColor(DefaultStyles.RED_OUTLINE_STYLE);

				preview.setExpanded(false);
				preview.requestLayout();
			}

			@Override
			public void onApply(View dialog) {
				setInteractive(false);
				// Each dataScreen value is copied into its dockData counterpart: isLocked becomes
				// the shadow flag, maxColumns the shadow size and the overlay the shadow color.
				dockData.setIconSize(dataScreen.getIconSize());
				dockData.setLabelEnabled(dataScreen.isLabelEnabled());
				dockData.setLabelSingleLine(dataScreen.isLabelSingleLine());
				dockData.setLabelSize(dataScreen.getLabelSize());
				dockData.setLabelFont(dataScreen.getLabelFont());
				dockData.setLabelColor(dataScreen.getLabelColor());
				dockData.setShadowEnabled(dataScreen.isLocked());
				dockData.setShadowSize(dataScreen.getMaxColumns());
				dockData.setShadowColor(dataScreen.getOverlay());
				// The dock screen redraws its items with the applied style before the settings are
				// saved.
				screen.refreshItemsWithFade(dataScreen, false, true, true, false);
				Persistence.saveDock(application, dockData);
			}
		});
	}

	/**
	 * Edits the dock's background and shadow colors and the navigation-bar option. The edits are
	 * written straight into dockData and saved on apply.
	 */
	private void openBackgroundDialog() {
		showSettings(R.layout.settings_dialog_dock_background, new SettingsDialogCallbacks() {

			// Values at open time, restored by onClosed on cancel.
			private boolean originalAffectNav;
			private Swatch originalOpened, originalClosed;
			private Swatch originalShadowOpened, originalShadowClosed;

			private Switch affectNavSwitch;
			private ColorView openedColor, closedColor;
			private ColorView shadowOpenedColor, shadowClosedColor;

			@Override
			public void onViewInflated(View dialog) {
				originalAffectNav = dockData.isAffectNavigationBar();
				originalOpened = dockData.getPrimaryColor();
				originalClosed = dockData.getSecondaryColor();
				originalShadowOpened = dockData.getPrimaryShadowColor();
				originalShadowClosed = dockData.getSecondaryShadowColor();

				onPause(dialog);

				affectNavSwitch = (Switch) dialog.findViewById(R.id.id_settings_dialog_dock_background_affectnavigationbar);
				affectNavSwitch.setChecked(dockData.isAffectNavigationBar());
				affectNavSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Written to dockData right away; onClosed restores it on cancel.
						dockData.setAffectNavigationBar(isChecked);
					}
				});

				openedColor = (ColorView) dialog.findViewById(R.id.id_settings_dialog_dock_background_color_opened);
				openedColor.setColor(dockData.getPrimaryColor());
				openedColor.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Each color is picked in a dialog and written to dockData only on OK and
						// only when isAvailable() is true. The picker starts on the stored value,
						// is capped at 300 dp wide, and is dismissed either way.
						final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), dockData.getPrimaryColor(), DefaultStyles.TRANSLUCENT_STYLE, true, true);
						float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
						picker.getWindow().setLayout((int) dialogWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
						showDialog(picker);
						picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									openedColor.setColor(picker.getColor());
									dockData.setPrimaryColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});
					}
				});

				closedColor = (ColorView) dialog.findViewById(R.id.id_settings_dialog_dock_background_color_closed);
				closedColor.setColor(dockData.getSecondaryColor());
				closedColor.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), dockData.getSecondaryColor(), DefaultStyles.TRANSLUCENT_STYLE, true, true);
						float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
						picker.getWindow().setLayout((int) dialogWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
						showDialog(picker);
						picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									closedColor.setColor(picker.getColor());
									dockData.setSecondaryColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});
					}
				});

				shadowOpenedColor = (ColorView) dialog.findViewById(R.id.id_settings_dialog_dock_background_shadow_opened);
				shadowOpenedColor.setColor(dockData.getPrimaryShadowColor());
				shadowOpenedColor.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), dockData.getPrimaryShadowColor(), DefaultStyles.RED_SHADOW_STYLE, true, true);
						float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
						picker.getWindow().setLayout((int) dialogWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
						showDialog(picker);
						picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									shadowOpenedColor.setColor(picker.getColor());
									dockData.setPrimaryShadowColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});
					}
				});

				shadowClosedColor = (ColorView) dialog.findViewById(R.id.id_settings_dialog_dock_background_shadow_closed);
				shadowClosedColor.setColor(dockData.getSecondaryShadowColor());
				shadowClosedColor.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), dockData.getSecondaryShadowColor(), DefaultStyles.RED_SHADOW_STYLE, true, true);
						float dialogWidth = Math.min(deviceMetrics.dpToPx(300), getWidth());
						picker.getWindow().setLayout((int) dialogWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
						showDialog(picker);
						picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									shadowClosedColor.setColor(picker.getColor());
									dockData.setSecondaryShadowColor(picker.getColor());
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});
					}
				});

				// Refreshes the dock once at open so it shows the stored colors.
				dock.refresh(false, true);
			}

			@Override
			public void onPause(View dialog) {
				dialog.findViewById(R.id.id_settings_dialog_dock_background_color_opened_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				dialog.findViewById(R.id.id_settings_dialog_dock_background_color_closed_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				dialog.findViewById(R.id.id_settings_dialog_dock_background_shadow_opened_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				dialog.findViewById(R.id.id_settings_dialog_dock_background_shadow_closed_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
			}

			@Override
			public void onDismissed(View dialog) {
				// Redraws the dock after the dialog is dismissed, picking up whatever values
				// dockData now holds.
				dock.refresh(false, true);
			}

			@Override
			public void onClosed(View dialog) {
				// Cancel path: all five values get their copy back.
				if (isInteractive()) {
					dockData.setAffectNavigationBar(originalAffectNav);
					dockData.setPrimaryColor(originalOpened);
					dockData.setSecondaryColor(originalClosed);
					dockData.setPrimaryShadowColor(originalShadowOpened);
					dockData.setSecondaryShadowColor(originalShadowClosed);
				}
			}

			@Override
			public void onReset(View dialog) {
				// The switch's listener also writes true. The colors are set on both the views and
				// dockData, since the color views have no change listener.
				affectNavSwitch.setChecked(true);
				openedColor.setColor(DefaultStyles.TRANSLUCENT_STYLE);
				closedColor.setColor(DefaultStyles.TRANSPARENT_STYLE);
				shadowOpenedColor.setColor(DefaultStyles.RED_SHADOW_STYLE);
				shadowClosedColor.setColor(DefaultStyles.TRANSPARENT_STYLE);

				dockData.setAffectNavigationBar(true);
				dockData.setPrimaryColor(DefaultStyles.TRANSLUCENT_STYLE);
				dockData.setSecondaryColor(DefaultStyles.TRANSPARENT_STYLE);
				dockData.setPrimaryShadowColor(DefaultStyles.RED_SHADOW_STYLE);
				dockData.setSecondaryShadowColor(DefaultStyles.TRANSPARENT_STYLE);
			}

			@Override
			public void onApply(View dialog) {
				setInteractive(false);
				// Refreshes the dock fragment with the applied colors and hides it, then saves.
				activity.getDockFragment().refresh(false, true);
				activity.getDockFragment().setVisibility(View.GONE);
				Persistence.saveDock(application, dockData);
			}

		});
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		if (active) {
			dockData = application.getLauncherData().getDockSettings();

			// All eight rows route their clicks to onClick on this view.
			findViewById(R.id.id_settings_dock_enable).setOnClickListener(this);
			findViewById(R.id.id_settings_dock_position).setOnClickListener(this);
			findViewById(R.id.id_settings_dock_minsize).setOnClickListener(this);
			findViewById(R.id.id_settings_dock_maxsize).setOnClickListener(this);
			findViewById(R.id.id_settings_dock_grid_size).setOnClickListener(this);
			findViewById(R.id.id_settings_dock_padding).setOnClickListener(this);
			findViewById(R.id.id_settings_dock_iconlabel).setOnClickListener(this);
			findViewById(R.id.id_settings_dock_background).setOnClickListener(this);
			// The same enable-and-dim rule as toggleEnabled: 20% opacity and disabled while the
			// dock is off.
			boolean enabled = dockData.isEnabled();
			((Switch) findViewById(R.id.id_settings_dock_enable_switch)).setChecked(enabled);
			findViewById(R.id.id_settings_dock_position).setEnabled(enabled);
			findViewById(R.id.id_settings_dock_position).setAlpha(enabled ? 1f : 0.2f);
			findViewById(R.id.id_settings_dock_minsize).setEnabled(enabled);
			findViewById(R.id.id_settings_dock_minsize).setAlpha(enabled ? 1f : 0.2f);
			findViewById(R.id.id_settings_dock_maxsize).setEnabled(enabled);
			findViewById(R.id.id_settings_dock_maxsize).setAlpha(enabled ? 1f : 0.2f);
			findViewById(R.id.id_settings_dock_grid_size).setEnabled(enabled);
			findViewById(R.id.id_settings_dock_grid_size).setAlpha(enabled ? 1f : 0.2f);
			findViewById(R.id.id_settings_dock_padding).setEnabled(enabled);
			findViewById(R.id.id_settings_dock_padding).setAlpha(enabled ? 1f : 0.2f);
			findViewById(R.id.id_settings_dock_iconlabel).setEnabled(enabled);
			findViewById(R.id.id_settings_dock_iconlabel).setAlpha(enabled ? 1f : 0.2f);
			findViewById(R.id.id_settings_dock_background).setEnabled(enabled);
			findViewById(R.id.id_settings_dock_background).setAlpha(enabled ? 1f : 0.2f);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_settings_dock_enable:
			toggleEnabled();
			break;
		case R.id.id_settings_dock_position:
			openPositionDialog();
			break;
		case R.id.id_settings_dock_minsize:
			openMinSizeDialog();
			break;
		case R.id.id_settings_dock_maxsize:
			openMaxSizeDialog();
			break;
		case R.id.id_settings_dock_grid_size:
			openGridSizeDialog();
			break;
		case R.id.id_settings_dock_padding:
			openMarginDialog();
			break;
		case R.id.id_settings_dock_iconlabel:
			openIconLabelDialog();
			break;
		case R.id.id_settings_dock_background:
			openBackgroundDialog();
			break;
		}
	}

}
