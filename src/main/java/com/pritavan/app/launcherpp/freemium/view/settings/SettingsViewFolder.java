/*
 * Settings panel for how folders look and behave: the rows here open editors for the open/close
 * animation, the preview style, the folder icon, the screen and border colours, the backdrop, icon
 * labels, folder size, and an apply-to-all action. Most editors go through showSettings with a
 * SettingsDialogCallbacks object. It builds a live preview, snapshots the current values when it
 * opens, changes themeConfig or a scratch SpanGrid as the controls move, and saves with
 * Persistence.saveLauncher once onApply has called setInteractive(false). If the dialog closes
 * while isInteractive() is still true, the close callback puts the snapshot back. The two colour
 * rows skip that flow and save as soon as the picker's OK is pressed. Apply-to-all copies
 * themeConfig's folder settings onto every folder view and saves every grid it touched.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.pritavan.android.util.dialog.ColorPickerDialog;
import com.pritavan.android.util.dialog.ColorView;
import com.pritavan.android.util.dialog.FontPickerDialog;
import com.pritavan.android.util.text.TextSizeUtils;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.GridItem;
import com.pritavan.app.launcherpp.freemium.data.desktop.DataDesktop;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.paginated.FragmentAppDrawerPaginated;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.scrolling.FragmentAppDrawerScrolling;
import com.pritavan.app.launcherpp.freemium.view.desktop.DesktopViewPager;
import com.pritavan.app.launcherpp.freemium.view.screen.FolderItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.LabeledIconView;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;
import com.pritavan.app.launcherpp.freemium.view.settings.view.SettingsSeekBar;
import com.pritavan.app.launcherpp.freemium.view.theme.FragmentThemes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds on BaseSettingsDialog and uses the inherited members activity, application, themeConfig,
 * deviceMetrics, overlay, previewView, folder, dragLayer and the home/desktop/dock views; onClick
 * receives the row clicks that setActive registers.
 */
public class SettingsViewFolder extends BaseSettingsDialog {

	/**
	 * These three constructors follow the standard View constructor forms, so the panel can be
	 * created in code or inflated from XML; each one only passes its arguments up to the base
	 * class.
	 */
	public SettingsViewFolder(Context context) {
		super(context);
	}

	public SettingsViewFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsViewFolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Appends to folders each direct child of the fragment's grid layout whose runtime class is
	 * exactly FolderItemView. The getClass() comparison leaves out subclasses, and nested views
	 * are not searched.
	 */
	private void collectViews(FragmentScreen fragment, ArrayList<FolderItemView> folders) {
		ViewFixedGridLayout layout = fragment.getGridLayout();
		int count = layout.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = layout.getChildAt(i);
			if (child.getClass() == FolderItemView.class) {
				folders.add((FolderItemView) child);
			}
		}
	}

	/**
	 * Gathers folder views from every place that can host them, in a fixed order: each desktop
	 * page, then the fixed dock, dock, left dock and right dock, then the app drawer. An empty
	 * list means none of these screens holds a folder.
	 */
	private ArrayList<FolderItemView> getAllViewFolders() {
		ArrayList<FolderItemView> res = new ArrayList<FolderItemView>();
		
		DesktopViewPager pager = activity.getDesktopFragment().getDekstopViewPager();
		int cnt = pager.getScreenCount();
		for (int i = 0; i < cnt; i++) {
			collectViews(pager.getScreen(i), res);
		}
		collectViews(activity.getFixedDockFragment().getFragmentScreen(), res);
		collectViews(activity.getDockFragment().getFragmentScreen(), res);
		collectViews(activity.getLeftDockFragment().getFragmentScreen(), res);
		collectViews(activity.getRightDockFragment().getFragmentScreen(), res);
		
		// Layout mode 0 means the drawer content is a single scrolling screen; any other mode
		// treats it as paginated and walks each page. If the content fragment's class does not
		// match the mode, the cast throws ClassCastException.
		if (application.getLauncherData().getCurrentScreen().getLayoutMode() == 0) {
			collectViews(((FragmentAppDrawerScrolling) activity.getAppDrawerFragment().getContentFragment()).getFragmentScreen(), res);
		} else {
			FragmentAppDrawerPaginated fragment = (FragmentAppDrawerPaginated) activity.getAppDrawerFragment().getContentFragment();
			// cnt is reused here and now holds the drawer page count, not the desktop page count.
			cnt = fragment.getViewPager().getScreenCount();
			for (int i = 0; i < cnt; i++) {
				collectViews(fragment.getViewPager().getScreen(i), res);
			}
		}
		
		return res;
	}
	
	/**
	 * Opens the folder open/close animation editor. Its preview is a one-cell desktop holding a
	 * folder item, which a self-rescheduling runnable keeps opening and closing with the currently
	 * selected mode.
	 */
	private void showEntryExitDialog() {
		showSettings(R.layout.settings_dialog_folder_entryexit, new SettingsDialogCallbacks() {
			// originalMode is the value put back on cancel. selectedMode follows the radio
			// buttons. lastApplied records the last mode the blink runnable wrote into
			// themeConfig.
			int originalMode;
			int lastApplied;
			int selectedMode;
			Runnable blinkRunnable;
			FragmentScreen previewScreen;
			View buttons;
			View previewCluster;
			RadioGroup modeGroup;
			RadioButton circularButton;
			RadioButton zoomButton;
			
			@Override
			public void onViewInflated(View layout) {
				// Closes any folder that is already open before the preview is built on top of the
				// launcher.
				folder.showFolder(null, false, false, false);
			};
			
			@Override
			public void onSettingsOpening(View layout) {
				originalMode = themeConfig.getEntryExit();
				// -1 is never a valid mode, so the first blink tick always writes selectedMode
				// into themeConfig.
				lastApplied = -1;
				selectedMode = originalMode;
				
				// generate preview screen
				DataDesktop desktop = themeConfig.getDesktop();
				// The host grid takes the desktop's icon and label settings, and the folder grid
				// takes the folder settings from themeConfig. The result is a preview that pairs
				// desktop-styled icons outside the folder with folder-styled ones inside.
				SpanGrid desktopGrid = new SpanGrid(7, -1, 1, 1, 1, 1, 
						desktop.getIconSize(), desktop.isLabelEnabled(), desktop.isLabelSingleLine(), desktop.getLabelFont(), desktop.getLabelIndex(), desktop.getLabelColor(), desktop.isShadowEnabled(), desktop.getShadowSize(), desktop.getShadowColor());
				SpanGrid folderGrid = new SpanGrid(7, -1, 1, 2, 2, 2, 
						themeConfig.getIconSize(), themeConfig.isLabelEnabled(), themeConfig.isLabelSingleLine(), themeConfig.getLabelFont(), themeConfig.getLabelIndex(), themeConfig.getLabelColor(), themeConfig.isShadowEnabled(), themeConfig.getShadowSize(), themeConfig.getShadowColor());

				// Copies the shortcut map values into a list so they can be indexed. The four
				// items below read indexes 0 to 3, so fewer than four shortcuts throws
				// IndexOutOfBoundsException.
				List<AppItem> items = new ArrayList<AppItem>(application.getLauncherData().getAppShortcuts().values());
				// Each preview item gets distinct coordinate arguments. Its label and icon are
				// loaded from an "app:" source built from the shortcut's flattened component name,
				// with the icon at the device's default icon size.
				folderGrid.addItem(new IconLabelItem(themeConfig, null, items.get(0), 0, 0, 1, 1, true, 
					new LabelLoader(application, "app:" + items.get(0).getComponent().flattenToShortString()), 
					new IconLoader(application, themeConfig, "app:" + items.get(0).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)
				));
				folderGrid.addItem(new IconLabelItem(themeConfig, null, items.get(0), 0, 1, 1, 1, true, 
					new LabelLoader(application, "app:" + items.get(1).getComponent().flattenToShortString()), 
					new IconLoader(application, themeConfig, "app:" + items.get(1).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)
				));
				folderGrid.addItem(new IconLabelItem(themeConfig, null, items.get(0), 0, 2, 1, 1, true, 
					new LabelLoader(application, "app:" + items.get(2).getComponent().flattenToShortString()), 
					new IconLoader(application, themeConfig, "app:" + items.get(2).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)
				));
				folderGrid.addItem(new IconLabelItem(themeConfig, null, items.get(0), 1, 0, 1, 1, true, 
					new LabelLoader(application, "app:" + items.get(3).getComponent().flattenToShortString()), 
					new IconLoader(application, themeConfig, "app:" + items.get(3).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)
				));
				
				// Writes the same themeConfig values given to the constructor back through the
				// setters, after the items have been added.
				folderGrid.setIconSize(themeConfig.getIconSize());
				folderGrid.setLabelEnabled(themeConfig.isLabelEnabled());
				folderGrid.setLabelSingleLine(themeConfig.isLabelSingleLine());
				folderGrid.setLabelFont(themeConfig.getLabelFont());
				folderGrid.setLabelSize(themeConfig.getLabelIndex());
				folderGrid.setLabelColor(themeConfig.getLabelColor());
				folderGrid.setLocked(themeConfig.isShadowEnabled());
				folderGrid.setMaxColumns(themeConfig.getShadowSize());
				folderGrid.setOverlay(themeConfig.getShadowColor());
				
				// The GridItem wraps folderGrid as the folder's content, with the current time as
				// its third argument. setFirst, setSecond and setThird receive the screen colour,
				// the border colour and the default backdrop colour.
				GridItem gridItem = new GridItem(themeConfig, folderGrid, System.currentTimeMillis());
				gridItem.setFirst(themeConfig.getScreenColor());				
				gridItem.setSecond(themeConfig.getBorderColor());
				gridItem.setThird(DefaultStyles.BACKDROP_COLOR);									
				
				// The folder's cell size is the full screen size, so an opened folder in the
				// preview covers one screen-sized area.
				gridItem.setCellSize(deviceMetrics.getScreenWidth(), deviceMetrics.getScreenHeight());
				// Wraps the folder in a desktop widget item whose label loader is built from the
				// new_folder string and whose icon loader points at res:ic_folder_icon_circle at
				// 150dp. themeConfig.isIconEnabled() is passed as its last argument.
				WidgetGridItem childItem = new WidgetGridItem(themeConfig, null, gridItem, 0, 0, 1, 1, true, 
					new LabelLoader(application, "str:" + getResources().getString(R.string.new_folder)), 
					new IconLoader(application, application.getLauncherData(), "res:ic_folder_icon_circle", deviceMetrics.dpToPx(150), false, false, false, false), themeConfig.isIconEnabled()
				);
				// setLabel receives an IconLoader for themeConfig's chosen icon name, sized to the
				// host grid's icon size.
				childItem.setLabel(new IconLoader(application, application.getLauncherData(), themeConfig.getIconName(), desktopGrid.getIconSize(), false, false, false, false));
				desktopGrid.addItem(childItem);
				
				// Inflates a standalone screen with no parent, binds it to the one-cell grid with
				// the desktop fragment as host, and centres it in the overlay at full screen size.
				previewScreen = (FragmentScreen) LayoutInflater.from(activity).inflate(R.layout.fragment_screen, null);
				previewScreen.bindToScreen(desktopGrid, activity.getDesktopFragment());
				FrameLayout.LayoutParams prevParams = new FrameLayout.LayoutParams(deviceMetrics.getScreenWidth(), deviceMetrics.getScreenHeight());
				prevParams.gravity = Gravity.CENTER;
				overlay.addView(previewScreen, prevParams);

				// setup preview size
				LinearLayout.LayoutParams heightParams = (LinearLayout.LayoutParams) previewView.getLayoutParams();
				// The preview area is one screen per folder column and row, plus 20dp. For
				// example, on a 1080x1920 screen at density 3, where 20dp is 60px, a grid that
				// reports 2 columns and 2 rows gives 2220x3900 px.
				heightParams.width = prevParams.width * folderGrid.getColumnCount() + deviceMetrics.dpToPx(20);
				heightParams.height = prevParams.height * folderGrid.getRowCount() + deviceMetrics.dpToPx(20);
				previewView.requestLayout();

				// The overlay is given the same size as the preview area, so the bound screen is
				// centred within it.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
				params.width = prevParams.width * folderGrid.getColumnCount() + deviceMetrics.dpToPx(20);
				params.height = prevParams.height * folderGrid.getRowCount() + deviceMetrics.dpToPx(20);
				overlay.requestLayout();				
				
				circularButton = (RadioButton) layout.findViewById(R.id.id_settings_dialog_folders_entryexit_radio_circular);
				zoomButton = (RadioButton) layout.findViewById(R.id.id_settings_dialog_folders_entryexit_radio_zoom);
				
				// Only modes 0 (circular) and 1 (zoom) have buttons; any other stored value leaves
				// both unchecked.
				switch (originalMode) {
				case 0:
					circularButton.setChecked(true);
					break;
				case 1:
					zoomButton.setChecked(true);
					break;
				}
				
				modeGroup = (RadioGroup) layout.findViewById(R.id.id_settings_dialog_folders_entryexit_radiogroup);
				// The listener only records the choice. The blink runnable writes it to
				// themeConfig at the start of its next opening, so the new mode never applies
				// halfway through an animation.
				modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.id_settings_dialog_folders_entryexit_radio_circular:
							selectedMode = 0;
							break;
						case R.id.id_settings_dialog_folders_entryexit_radio_zoom:
							selectedMode = 1;
							break;
						}
					}
				});

				previewCluster = layout.findViewById(R.id.id_settings_dialog_preview_cluster);
				buttons = layout.findViewById(R.id.id_settings_dialog_buttons);

				// onResume is called directly so the buttons are placed for the current
				// orientation when the dialog first opens, not only after a resume.
				onResume(layout);

				// Hides the live folder fragment and two docks so they do not overlap the preview.
				activity.getFolderFragment().setVisibility(View.GONE);
				activity.getDockFragment().setVisibility(View.GONE);
				activity.getLeftDockFragment().setVisibility(View.GONE);
			};
			
			@Override
			public void onSettingsOpened(View layout) {
				// start blinking the parent
				blinkRunnable = new Runnable() {
					
					boolean flipped;
					
					@Override
					public void run() {
						if (lastApplied != selectedMode && !flipped) {
							lastApplied = selectedMode;
							themeConfig.setEntryExit(selectedMode);
						}
						flipped = !flipped;
						// Child 0 is the folder view, because the host grid holds only the one
						// folder item.
						FolderItemView parent = (FolderItemView) previewScreen.getGridLayout().getChildAt(0);
						activity.getFolderFragment().showFolder(flipped ? parent : null, true, true, true);
						parent.animate().alpha(flipped ? 0.0f : 1.0f).setDuration((int) (250 * themeConfig.getAnimationScale()));
						dragLayer.postDelayed(this, 2 * ((int) (250 * themeConfig.getAnimationScale())));
					}
				};
				// The first tick runs at once. Later ticks run through dragLayer.postDelayed,
				// which is why onCloseStart removes the callback from dragLayer.
				blinkRunnable.run();
				
				// Shows the home container alone, without the desktop and docks, so the preview
				// stands by itself.
				home.setVisibility(View.VISIBLE);
				desktop.setVisibility(View.GONE);
				dock.setVisibility(View.GONE);
				fixedDock.setVisibility(View.GONE);
				fakeDock.setVisibility(View.GONE);
			};
		
			@Override
			public void onResume(View layout) {
				// RelativeLayout rules add up, so all four positional rules are removed before the
				// ones for the current orientation are added. Without this, switching orientation
				// would leave both the portrait and landscape rules on the buttons.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttons.getLayoutParams();
				params.removeRule(RelativeLayout.RIGHT_OF);
				params.removeRule(RelativeLayout.BELOW);
				params.removeRule(RelativeLayout.ALIGN_RIGHT);
				params.removeRule(RelativeLayout.ALIGN_BOTTOM);
				// Portrait puts the buttons below the preview, right-aligned with the radio group.
				// Landscape puts them to the right of the preview, aligned with its bottom.
				if (deviceMetrics.isPortrait()) {
					params.addRule(RelativeLayout.BELOW, previewCluster.getId());
					params.addRule(RelativeLayout.ALIGN_RIGHT, modeGroup.getId());
				} else {
					params.addRule(RelativeLayout.RIGHT_OF, previewCluster.getId());
					params.addRule(RelativeLayout.ALIGN_BOTTOM, previewCluster.getId());
				}
				folder.setVisibility(View.GONE);
			}
			
			
			@Override
			public void onPreviewLayoutStart(View layout) {
				
			}
			
			@Override
			public void onCloseStart(View layout) {
				// Stops the blinking first, so a pending tick cannot reopen the folder after the
				// dialog has closed.
				if (blinkRunnable != null) dragLayer.removeCallbacks(blinkRunnable);
				activity.getFolderFragment().showFolder(null, false, false, false);
				home.setVisibility(View.INVISIBLE);
				desktop.setVisibility(View.VISIBLE);
				// Dock visibility goes back to what the config enables, not simply to visible.
				dock.setVisibility(themeConfig.getDockSettings().isEnabled() ? View.VISIBLE : View.GONE);
				fixedDock.setVisibility(themeConfig.getFixedDock().isEnabled() ? View.VISIBLE : View.GONE);
				fakeDock.setVisibility(themeConfig.getCurrentScreen().isAutoArrange() ? View.VISIBLE : View.GONE);
				// isInteractive() is still true only when onApply did not run, so the entry/exit
				// mode is put back to the value captured when the dialog opened.
				if (isInteractive()) themeConfig.setEntryExit(originalMode);
			};
			
			@Override
			public void onReset(View layout) {
				// Checking the circular button fires the group listener, which sets selectedMode
				// to 0, and the next opening tick applies it to the preview.
				themeConfig.setEntryExit(0);
				circularButton.setChecked(true);
			}
			
			@Override
			public void onApply(View layout) {
				// Clearing the interactive flag first stops onCloseStart from reverting.
				// selectedMode is written directly because the runnable may not have applied it
				// yet.
				setInteractive(false);
				themeConfig.setEntryExit(selectedMode);
				Persistence.saveLauncher(application, themeConfig);
			};
			
		});
	}

	/**
	 * Opens the folder preview-style editor. It uses a three-by-three sample folder on a one-cell
	 * desktop, and every radio change goes straight into themeConfig and the sample folder item.
	 */
	private void showPreviewDialog() {
		showSettings(R.layout.settings_dialog_folder_preview, new SettingsDialogCallbacks() {
			int previewMode;
			FragmentScreen previewScreen;
			RadioGroup modeGroup;
			RadioButton stackButton;
			RadioButton grid2x2Button;
			RadioButton grid3x3Button;
			RadioButton nougatButton;
			
			@Override
			public void onSettingsOpening(View layout) {
				// Snapshot used to restore the preview mode if the dialog is closed without
				// applying.
				previewMode = themeConfig.getPreviewMode();
				
				// generate preview screen
				DataDesktop desktop = themeConfig.getDesktop();
				SpanGrid desktopGrid = new SpanGrid(7, -1, 1, 1, 1, 1, 
						desktop.getIconSize(), desktop.isLabelEnabled(), desktop.isLabelSingleLine(), desktop.getLabelFont(), desktop.getLabelIndex(), desktop.getLabelColor(), desktop.isShadowEnabled(), desktop.getShadowSize(), desktop.getShadowColor());
				SpanGrid folderGrid = new SpanGrid(7, -1, 1, 2, 2, 2, 
						themeConfig.getIconSize(), themeConfig.isLabelEnabled(), themeConfig.isLabelSingleLine(), themeConfig.getLabelFont(), themeConfig.getLabelIndex(), themeConfig.getLabelColor(), themeConfig.isShadowEnabled(), themeConfig.getShadowSize(), themeConfig.getShadowColor());

				// The nine preview items read shortcut indexes 0 to 8, so fewer than nine
				// shortcuts throws IndexOutOfBoundsException.
				List<AppItem> items = new ArrayList<AppItem>(application.getLauncherData().getAppShortcuts().values());
				folderGrid.addItem(new IconLabelItem(themeConfig, null, items.get(0), 0, 0, 1, 1, true, 
					new LabelLoader(application, "app:" + items.get(0).getComponent().flattenToShortString()), 
					new IconLoader(application, themeConfig, "app:" + items.get(0).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)
				));
				folderGrid.addItem(new IconLabelItem(themeConfig, null, items.get(0), 0, 1, 1, 1, true, 
					new LabelLoader(application, "app:" + items.get(1).getComponent().flattenToShortString()), 
					new IconLoader(application, themeConfig, "app:" + items.get(1).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)
				));
				folderGrid.addItem(new IconLabelItem(themeConfig, null, items.get(0), 0, 2, 1, 1, true, 
					new LabelLoader(application, "app:" + items.get(2).getComponent().flattenToShortString()), 
					new IconLoader(application, themeConfig, "app:" + items.get(2).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)
				));
				folderGrid.addItem(new IconLabelItem(themeConfig, null, items.get(0), 1, 0, 1, 1, true, 
					new LabelLoader(application, "app:" + items.get(3).getComponent().flattenToShortString()), 
					new IconLoader(application, themeConfig, "app:" + items.get(3).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)
				));
				folderGrid.addItem(new IconLabelItem(themeConfig, null, items.get(0), 1, 1, 1, 1, true, 
					new LabelLoader(application, "app:" + items.get(4).getComponent().flattenToShortString()), 
					new IconLoader(application, themeConfig, "app:" + items.get(4).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)
				));
				folderGrid.addItem(new IconLabelItem(themeConfig, null, items.get(0), 1, 2, 1, 1, true, 
					new LabelLoader(application, "app:" + items.get(5).getComponent().flattenToShortString()), 
					new IconLoader(application, themeConfig, "app:" + items.get(5).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)
				));
				folderGrid.addItem(new IconLabelItem(themeConfig, null, items.get(0), 2, 0, 1, 1, true, 
					new LabelLoader(application, "app:" + items.get(6).getComponent().flattenToShortString()), 
					new IconLoader(application, themeConfig, "app:" + items.get(6).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)
				));
				folderGrid.addItem(new IconLabelItem(themeConfig, null, items.get(0), 2, 1, 1, 1, true, 
					new LabelLoader(application, "app:" + items.get(7).getComponent().flattenToShortString()), 
					new IconLoader(application, themeConfig, "app:" + items.get(7).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)
				));
				folderGrid.addItem(new IconLabelItem(themeConfig, null, items.get(0), 2, 2, 1, 1, true, 
					new LabelLoader(application, "app:" + items.get(8).getComponent().flattenToShortString()), 
					new IconLoader(application, themeConfig, "app:" + items.get(8).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)
				));
				
				// Writes the same themeConfig values given to the constructor back through the
				// setters, now that the nine items are in place.
				folderGrid.setIconSize(themeConfig.getIconSize());
				folderGrid.setLabelEnabled(themeConfig.isLabelEnabled());
				folderGrid.setLabelSingleLine(themeConfig.isLabelSingleLine());
				folderGrid.setLabelFont(themeConfig.getLabelFont());
				folderGrid.setLabelSize(themeConfig.getLabelIndex());
				folderGrid.setLabelColor(themeConfig.getLabelColor());
				folderGrid.setLocked(themeConfig.isShadowEnabled());
				folderGrid.setMaxColumns(themeConfig.getShadowSize());
				folderGrid.setOverlay(themeConfig.getShadowColor());
				
				// The GridItem wraps the nine-item folder grid with the screen and border colours;
				// only the closed folder icon is shown in this dialog.
				GridItem gridItem = new GridItem(themeConfig, folderGrid, System.currentTimeMillis());
				gridItem.setFirst(themeConfig.getScreenColor());				
				gridItem.setSecond(themeConfig.getBorderColor());
				
				gridItem.setCellSize(deviceMetrics.getScreenWidth(), deviceMetrics.getScreenHeight());
				// Declared final because the radio listener below updates this item's preview
				// mode.
				final WidgetGridItem folderItem = new WidgetGridItem(themeConfig, null, gridItem, 0, 0, 1, 1, true, 
					new LabelLoader(application, "str:" + getResources().getString(R.string.new_folder)), 
					new IconLoader(application, application.getLauncherData(), "res:ic_folder_icon_circle", deviceMetrics.dpToPx(150), false, false, false, false), themeConfig.isIconEnabled()
				);
				folderItem.setLabel(new IconLoader(application, application.getLauncherData(), themeConfig.getIconName(), desktopGrid.getIconSize(), false, false, false, false));
				desktopGrid.addItem(folderItem);
				
				previewScreen = (FragmentScreen) LayoutInflater.from(activity).inflate(R.layout.fragment_screen, null);
				previewScreen.bindToScreen(desktopGrid, activity.getDesktopFragment());
				FrameLayout.LayoutParams prevParams = new FrameLayout.LayoutParams(deviceMetrics.getScreenWidth(), deviceMetrics.getScreenHeight());
				prevParams.gravity = Gravity.CENTER;
				overlay.addView(previewScreen, prevParams);

				// setup preview size
				LinearLayout.LayoutParams heightParams = (LinearLayout.LayoutParams) previewView.getLayoutParams();
				// The preview area is a single screen plus 20dp, because only the closed folder
				// icon needs to fit.
				heightParams.width = prevParams.width + deviceMetrics.dpToPx(20);
				heightParams.height = prevParams.height + deviceMetrics.dpToPx(20);
				previewView.requestLayout();

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
				params.width = heightParams.width;
				params.height = heightParams.height;
				overlay.requestLayout();				
				
				stackButton = (RadioButton) layout.findViewById(R.id.id_settings_dialog_folders_preview_radio_stack);
				grid2x2Button = (RadioButton) layout.findViewById(R.id.id_settings_dialog_folders_preview_radio_grid2x2);
				grid3x3Button = (RadioButton) layout.findViewById(R.id.id_settings_dialog_folders_preview_radio_grid3x3);
				nougatButton = (RadioButton) layout.findViewById(R.id.id_settings_dialog_folders_preview_radio_nougat);
				
				// Maps modes 0 to 3 to stack, 2x2, 3x3 and nougat; other values leave every button
				// unchecked.
				switch (previewMode) {
				case 0:
					stackButton.setChecked(true);
					break;
				case 1:
					grid2x2Button.setChecked(true);
					break;
				case 2:
					grid3x3Button.setChecked(true);
					break;
				case 3:
					nougatButton.setChecked(true);
					break;
				}
				
				modeGroup = (RadioGroup) layout.findViewById(R.id.id_settings_dialog_folders_preview_radiogroup);
				// Unlike the entry/exit dialog, each choice is written to themeConfig at once. It
				// is then pushed onto the preview item, and the folder view is collapsed so it
				// redraws with the new style.
				modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.id_settings_dialog_folders_preview_radio_stack:
							themeConfig.setPreviewMode(0);
							break;
						case R.id.id_settings_dialog_folders_preview_radio_grid2x2:
							themeConfig.setPreviewMode(1);
							break;
						case R.id.id_settings_dialog_folders_preview_radio_grid3x3:
							themeConfig.setPreviewMode(2);
							break;
						case R.id.id_settings_dialog_folders_preview_radio_nougat:
							themeConfig.setPreviewMode(3);
							break;
						}
						folderItem.setPreviewMode(themeConfig.getPreviewMode());
						FolderItemView parent = (FolderItemView) previewScreen.getGridLayout().getChildAt(0);
						parent.setExpanded(false);
					}
				});
				
			};
			
			@Override
			public void onSettingsOpened(View layout) {
				// Shows the home container alone so the sample folder icon is seen without the
				// desktop behind it.
				home.setVisibility(View.VISIBLE);
				desktop.setVisibility(View.GONE);
				dock.setVisibility(View.GONE);
				fixedDock.setVisibility(View.GONE);
				fakeDock.setVisibility(View.GONE);
			};
		
			@Override
			public void onResume(View layout) {
				folder.setVisibility(View.GONE);
			}
			
			
			@Override
			public void onPreviewLayoutStart(View layout) {
				
			}
			
			@Override
			public void onCloseStart(View layout) {
				// Closes any open folder and makes the desktop and all three dock views visible
				// again.
				activity.getFolderFragment().showFolder(null, false, false, false);
				home.setVisibility(View.INVISIBLE);
				desktop.setVisibility(View.VISIBLE);
				dock.setVisibility(View.VISIBLE);
				fixedDock.setVisibility(View.VISIBLE);
				fakeDock.setVisibility(View.VISIBLE);
				// Puts back the mode captured at opening unless onApply cleared the interactive
				// flag.
				if (isInteractive()) themeConfig.setPreviewMode(previewMode);
			};
			
			@Override
			public void onReset(View layout) {
				// Checking nougat fires the group listener, which writes mode 3 again and
				// refreshes the preview item.
				themeConfig.setPreviewMode(3);
				nougatButton.setChecked(true);
			}
			
			@Override
			public void onApply(View layout) {
				// The radio listener has already stored the mode in themeConfig, so applying only
				// needs to persist it.
				setInteractive(false);
				Persistence.saveLauncher(application, themeConfig);
			};
			
		});
	}
	
	/**
	 * Opens the folder icon editor, which has an icon preview, a picker button, a switch that
	 * turns the folder icon on or off, and a switch that skips the icon theme.
	 */
	private void showBackgroundDialog() {
		showSettings(R.layout.settings_dialog_folder_background, new SettingsDialogCallbacks() {
			// Values captured at opening so that a cancelled dialog can restore the icon name and
			// both flags.
			boolean wasIconEnabled;
			boolean wasNoTheme;
			String iconName;
			ImageView iconView;
			Switch iconSwitch;
			Switch noThemeSwitch;
			Button chooseButton;
			
			@Override
			public void onSettingsOpening(View layout) {
				iconName = themeConfig.getIconName();
				wasIconEnabled = themeConfig.isIconEnabled();
				wasNoTheme = themeConfig.isSkipTheme();
				// onPause is called once here so the picker frame's badge background is right from
				// the start.
				onPause(layout);
				
				iconView = (ImageView) layout.findViewById(R.id.id_settings_dialog_folder_icon);
				iconSwitch = (Switch) layout.findViewById(R.id.id_settings_dialog_folder_icon_switch);
				noThemeSwitch = (Switch) layout.findViewById(R.id.id_settings_dialog_folder_notheme);
				chooseButton = (Button) layout.findViewById(R.id.id_settings_dialog_folder_choose);
				
				// Renders the current folder icon with themeConfig's theme-skip and shadow
				// settings.
				iconView.setImageBitmap(new IconLoader(application, themeConfig, themeConfig.getIconName(), themeConfig.getIconSize(), themeConfig.isSkipTheme(), themeConfig.isNoShadow(), false, false).getIcon());
				// Builds an icon picker in the settings fragment's second popup container, fades
				// the container in over 200ms times the animation scale, and pushes a state onto
				// the application.
				chooseButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						View picker = FragmentThemes.createIconPicker(activity, settingsFragment, DefaultStyles.FOLDER_COMPONENT, iconView, null, true);
						FrameLayout popupContainer2 = (FrameLayout) settingsFragment.findViewById(R.id.id_settings_popup2);
						popupContainer2.addView(picker);
						popupContainer2.setVisibility(View.VISIBLE);
						popupContainer2.setAlpha(0);
						popupContainer2.animate().alpha(1).setDuration((int) (200 * themeConfig.getAnimationScale())).withEndAction(null);
						application.pushState(18);
					}
				});
				
				iconSwitch.setChecked(themeConfig.isIconEnabled());
				// Turning the icon on or off writes to themeConfig at once. The theme-skip switch
				// is enabled only while the icon is on and an icon theme is loaded.
				iconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						themeConfig.setIconEnabled(isChecked);
						chooseButton.setEnabled(isChecked);
						noThemeSwitch.setEnabled(isChecked && application.getLauncherData().getIconTheme() != null);
					}
				});
				
				// The listener above was set after setChecked, so it did not fire; the same enable
				// rule is applied here by hand for the opening state.
				chooseButton.setEnabled(themeConfig.isIconEnabled());
				noThemeSwitch.setEnabled(themeConfig.isIconEnabled() && application.getLauncherData().getIconTheme() != null);				
				noThemeSwitch.setChecked(themeConfig.isSkipTheme());
				// The theme-skip switch only redraws the preview. Its value reaches themeConfig in
				// onApply, which reads noThemeSwitch.isChecked().
				noThemeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						IconLoader loader = new IconLoader(application, application.getLauncherData(), themeConfig.getIconName(), themeConfig.getIconSize(), isChecked, false, false, false);
						iconView.setImageBitmap(loader.getIcon());
					}
				});
			};
			
			@Override
			public void onPause(View layout) {
				// Shows the pro_only_top background behind the picker frame when isAvailable() is
				// false, and no background when it is true.
				layout.findViewById(R.id.id_settings_dialog_folder_choose_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
			}
			
			@Override
			public void onCloseStart(View layout) {
				// A cancelled dialog restores the three values captured at opening; applying skips
				// this because onApply clears the interactive flag.
				if (isInteractive()) {
					themeConfig.setIconName(iconName);
					themeConfig.setIconEnabled(wasIconEnabled);
					themeConfig.setSkipTheme(wasNoTheme);
				}
			};
			
			@Override
			public void onReset(View layout) {
				// Resets to the built-in folder icon with the icon on and the theme not skipped.
				// Unchecking the theme switch fires its listener, which redraws the preview again.
				themeConfig.setIconName("res:ic_folder_icon_circle");
				themeConfig.setIconEnabled(true);
				themeConfig.setSkipTheme(false);
				iconView.setImageBitmap(new IconLoader(application, themeConfig, themeConfig.getIconName(), themeConfig.getIconSize(), themeConfig.isSkipTheme(), themeConfig.isNoShadow(), false, false).getIcon());
				noThemeSwitch.setChecked(themeConfig.isSkipTheme());
			}
			
			@Override
			public void onApply(View layout) {
				setInteractive(false);
				
				// A non-null result means a picked bitmap was left under "temp". It becomes a
				// "pers:" source, and the temp copy is deleted.
				String temp = Persistence.copyBitmap(application, "temp", null);
				IconLoader loader = null;
				if (temp != null) {
					loader = new IconLoader(application, application.getLauncherData(), "pers:" + temp, themeConfig.getIconSize(), noThemeSwitch.isChecked(), false, false, false);
					Persistence.deleteBitmap(application, "temp");
					// If the old icon was also a stored "pers:" bitmap, it is deleted by the name
					// after the five-character prefix, so "pers:abc" deletes "abc". This has to
					// happen before setIconName replaces the old name.
					if (themeConfig.getIconName().startsWith("pers:")) {
						Persistence.deleteBitmap(application, themeConfig.getIconName().substring(5));
					}
				} else {
					// With no picked bitmap, the loader is rebuilt from iconName, the name
					// captured when the dialog opened.
					loader = new IconLoader(application, application.getLauncherData(), iconName, themeConfig.getIconSize(), noThemeSwitch.isChecked(), false, false, false);
				}
				// The loader's resolved source and theme-skip flag are what get stored, so
				// themeConfig matches the icon that was actually loaded.
				themeConfig.setIconName(loader.getSource());
				themeConfig.setSkipTheme(loader.isSkipTheme());
				Persistence.saveLauncher(application, themeConfig);
			};
			
		});
	}
	
	/**
	 * Opens a colour picker for the folder screen colour, starting from the current colour, with
	 * DefaultStyles.SCREEN_COLOR as the default.
	 */
	private void showScreenColorDialog() {
		final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), themeConfig.getScreenColor(), DefaultStyles.SCREEN_COLOR, true, true);
		// The dialog is 300dp wide, or the panel's width if that is smaller, and wraps its content
		// vertically.
		float w = Math.min(deviceMetrics.dpToPx(300), getWidth());
		picker.getWindow().setLayout((int) w, ViewGroup.LayoutParams.WRAP_CONTENT);
		showDialog(picker);
		picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When isAvailable() is true, OK updates the row's swatch, stores the colour and
				// saves at once. Otherwise it shows showGetProDialog and nothing changes. The
				// picker is dismissed either way.
				if (((LauncherApplication) activity.getApplication()).isAvailable()) {
					((ColorView) findViewById(R.id.id_settings_folder_screencolor_colorview)).setColor(picker.getColor());
					themeConfig.setScreenColor(picker.getColor());
					Persistence.saveLauncher(application, themeConfig);
				} else {
					((LauncherApplication) activity.getApplication()).showGetProDialog(true);
				}
				picker.dismiss();
			}
		});
	}
	
	/**
	 * Same flow as the screen colour picker, for the folder border colour and its swatch.
	 */
	private void showBorderColorDialog() {
		final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), themeConfig.getBorderColor(), DefaultStyles.BORDER_COLOR, true, true);
		float w = Math.min(deviceMetrics.dpToPx(300), getWidth());
		picker.getWindow().setLayout((int) w, ViewGroup.LayoutParams.WRAP_CONTENT);
		showDialog(picker);
		picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores and saves the border colour only when isAvailable() is true; otherwise it
				// shows showGetProDialog. The picker is dismissed either way.
				if (((LauncherApplication) activity.getApplication()).isAvailable()) {
					((ColorView) findViewById(R.id.id_settings_folder_bordercolor_colorview)).setColor(picker.getColor());
					themeConfig.setBorderColor(picker.getColor());
					Persistence.saveLauncher(application, themeConfig);
				} else {
					((LauncherApplication) activity.getApplication()).showGetProDialog(true);
				}
				picker.dismiss();
			}
		});
	}
	
	/**
	 * Opens the backdrop editor, which offers a blend or erase mode and a backdrop colour. Changes
	 * are written to themeConfig live and shown through folder.refreshPreview.
	 */
	private void showBackdropDialog() {
		showSettings(R.layout.settings_dialog_folder_backdrop, new SettingsDialogCallbacks() {
			Swatch backdropColor;
			int backdropMode;
			RadioGroup modeGroup;
			RadioButton blendButton;
			RadioButton eraseButton;
			ColorView backdropColorView;
			
			@Override
			public void onViewInflated(View layout) {
				// The snapshot is taken in onViewInflated and restored in onDismissed, not in the
				// opening and close-start callbacks the other editors use.
				backdropColor = themeConfig.getBackdropSwatch();
				backdropMode = themeConfig.getBackdropMode();
				onPause(layout);
				
				blendButton = (RadioButton) layout.findViewById(R.id.id_settings_dialog_folder_backdrop_radio_blend);
				eraseButton = (RadioButton) layout.findViewById(R.id.id_settings_dialog_folder_backdrop_radio_erase);
				// Checks the radio that matches the captured mode before the listener is attached,
				// so this first check writes nothing.
				updateSelection();
				
				modeGroup = (RadioGroup) layout.findViewById(R.id.id_settings_dialog_folder_backdrop_radiogroup);
				modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Blend (mode 0) is always allowed. Erase (mode 1) is stored only when
						// isAvailable() is true.
						switch (checkedId) {
						case R.id.id_settings_dialog_folder_backdrop_radio_blend:
							themeConfig.setBackdropMode(0);
							break;
						case R.id.id_settings_dialog_folder_backdrop_radio_erase:
							if (((LauncherApplication) activity.getApplication()).isAvailable()) {
								themeConfig.setBackdropMode(1);
							} else {
								// Re-checks the button for the mode captured at opening. If that
								// is blend, the group listener runs again for blend and writes
								// mode 0.
								updateSelection();
								((LauncherApplication) activity.getApplication()).showGetProDialog(true);
							}
							break;
						}
						
						// Refreshes the open folder so the new backdrop mode shows at once.
						folder.refreshPreview(false, true);
					}
				});
				
				backdropColorView = (ColorView) layout.findViewById(R.id.id_settings_dialog_folder_backdrop_colorview);
				backdropColorView.setColor(backdropColor);
				backdropColorView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The picker starts from the live backdrop swatch. When isAvailable() is
						// true, OK updates the swatch view, themeConfig and the folder preview.
						final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), themeConfig.getBackdropSwatch(), DefaultStyles.BACKDROP_COLOR, true, true);
						float w = Math.min(deviceMetrics.dpToPx(300), getWidth());
						picker.getWindow().setLayout((int) w, ViewGroup.LayoutParams.WRAP_CONTENT);
						showDialog(picker);
						picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									backdropColorView.setColor(picker.getColor());
									themeConfig.setBackdropColor(picker.getColor());
									folder.refreshPreview(false, true);
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});
					}
				});
			};
			
			// Selects blend when the captured mode is 0 and erase for any other value. It uses the
			// snapshot, not the live config.
			private void updateSelection() {
				if (backdropMode == 0) {
					blendButton.setChecked(true);
				} else {
					eraseButton.setChecked(true);
				}
			}
			
			@Override
			public void onPause(View layout) {
				// Marks both the colour frame and the erase button with the pro_only_top
				// background when isAvailable() is false.
				layout.findViewById(R.id.id_settings_dialog_folder_backdrop_colorview_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				layout.findViewById(R.id.id_settings_dialog_folder_backdrop_radio_erase).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
			}
			
			@Override
			public void onDismissed(View layout) {
				// Unless the dialog was applied, restores the captured colour and mode and
				// refreshes the folder so it shows them again.
				if (isInteractive()) {
					themeConfig.setBackdropColor(backdropColor);
					themeConfig.setBackdropMode(backdropMode);
					folder.refreshPreview(false, true);
				}
			};
			
			@Override
			public void onReset(View layout) {
				// Checking blend fires the group listener, which writes mode 0 and refreshes the
				// preview before the defaults are stored directly.
				backdropColorView.setColor(DefaultStyles.BACKDROP_COLOR);
				blendButton.setChecked(true);
				themeConfig.setBackdropColor(DefaultStyles.BACKDROP_COLOR);
				themeConfig.setBackdropMode(0);
			}
			
			@Override
			public void onApply(View layout) {
				// Colour and mode are already in themeConfig, so applying only persists them.
				setInteractive(false);
				Persistence.saveLauncher(application, themeConfig);
			};
			
		});
	}
	
	/**
	 * Opens the icon and label editor. Every control edits a scratch previewGrid that drives a
	 * sample icon. themeConfig changes only in onApply, which copies the grid's values into it.
	 */
	private void showIconLabelDialog() {
		showSettings(R.layout.settings_dialog_iconlabel, new SettingsDialogCallbacks() {
			LabeledIconView iconLabelView;
			FragmentScreen previewScreen;
			SpanGrid previewGrid;
			int origSpacing;
			boolean origLabelEnabled;
			boolean origLabelSingleLine;
			int origLabelSize;
			String origFamily;
			String origSource;
			int origStyle;
			Swatch origLabelColor;
			boolean origShadowEnabled;
			int origShadowSize;
			Swatch origShadowColor;
			SettingsSeekBar iconSizeSeek;
			Switch labelSwitch;
			Switch singleLineSwitch;
			SettingsSeekBar labelSizeSeek;
			TextView fontFamilyView;
			Spinner fontStyleSpinner;
			ColorView labelColorView;
			Switch shadowSwitch;
			SettingsSeekBar shadowSizeSeek;
			ColorView shadowColorView;
			
			// Pixels per step on the icon-size seek bar and on the label-size seek bar.
			final int sizeStep = 10;
			final int labelStep = 2;
			
			@Override
			public void onViewInflated(View layout) {
				// The scratch grid starts with themeConfig's icon and label values, so the sample
				// matches what is saved now.
				previewGrid = new SpanGrid(7, -1, 1, 1, 2, 1, 
						themeConfig.getIconSize(), themeConfig.isLabelEnabled(), themeConfig.isLabelSingleLine(), themeConfig.getLabelFont(), themeConfig.getLabelIndex(), themeConfig.getLabelColor(), themeConfig.isShadowEnabled(), themeConfig.getShadowSize(), themeConfig.getShadowColor());

				previewScreen = (FragmentScreen) LayoutInflater.from(activity).inflate(R.layout.fragment_screen, null);
				previewScreen.bindToScreen(previewGrid, activity.getDesktopFragment());
				
				// The orig* fields capture the scratch grid's starting values so onDismissed can
				// roll them back. origSpacing holds the icon size.
				origSpacing = previewGrid.getIconSize();
				origLabelEnabled = previewGrid.isLabelEnabled();
				origLabelSingleLine = previewGrid.isLabelSingleLine();
				origLabelSize = previewGrid.getLabelSize();
				origFamily = previewGrid.getLabelFont().getFamily();
				origSource = previewGrid.getLabelFont().getSource();
				origStyle = previewGrid.getLabelFont().getStyle();
				origLabelColor = previewGrid.getLabelColor();
				// These three getters carry the shadow flag, size and colour, which onApply copies
				// into setShadowEnabled, setShadowSize and setShadowColor.
				origShadowEnabled = previewGrid.isLocked();
				origShadowSize = previewGrid.getMaxColumns();
				origShadowColor = previewGrid.getOverlay();
				
				onPause(layout);
				
				iconSizeSeek = (SettingsSeekBar) layout.findViewById(R.id.id_settings_dialog_iconlabel_iconsize);
				labelSwitch = (Switch) layout.findViewById(R.id.id_settings_dialog_iconlabel_labelenable);
				singleLineSwitch = (Switch) layout.findViewById(R.id.id_settings_dialog_iconlabel_labelsingleline);
				labelSizeSeek = (SettingsSeekBar) layout.findViewById(R.id.id_settings_dialog_iconlabel_labelsize);
				fontFamilyView = (TextView) layout.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily);
				fontStyleSpinner = (Spinner) layout.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle);
				labelColorView = (ColorView) layout.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor);
				shadowSwitch = (Switch) layout.findViewById(R.id.id_settings_dialog_iconlabel_shadowenable);
				shadowSizeSeek = (SettingsSeekBar) layout.findViewById(R.id.id_settings_dialog_iconlabel_shadowsize);
				shadowColorView = (ColorView) layout.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor);
				
				// The sample item shows the launcher's own component icon and the lpp_name string.
				// It is centred in the overlay at its natural size.
				IconLabelItem testLabel = new IconLabelItem(themeConfig, null, new AppItem(activity.getComponentName(), 0L), 0, 0, 1, 1, true, 
					new LabelLoader(application, "str:" + getResources().getString(R.string.lpp_name)),
					new IconLoader(application, application.getLauncherData(), "app:" + activity.getComponentName().flattenToShortString(), deviceMetrics.dpToPx(150), false, false, false, false)
				);
				iconLabelView = new LabeledIconView(activity, previewScreen, testLabel);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				overlay.addView(iconLabelView, params);
				
				// Icon size runs from 20dp up to 20dp plus 130dp rounded down to 10px steps. For
				// example, at density 2 the maximum is 260/10 = 26 steps, and progress 26 gives 40
				// + 260 = 300px. The starting progress rounds down, so a 95px icon shows as
				// progress 5.
				iconSizeSeek.setMax(deviceMetrics.dpToPx(130) / sizeStep);
				iconSizeSeek.setProgress((previewGrid.getIconSize() - deviceMetrics.dpToPx(20)) / sizeStep);
				iconSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						int size = deviceMetrics.dpToPx(20) + progress * sizeStep;
						previewGrid.setIconSize(size);
						// Collapsing and requesting layout makes the sample icon re-measure with
						// the new grid value; every control below ends with the same two calls.
						iconLabelView.setExpanded(false);
						iconLabelView.requestLayout();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				
				// The label switch gates every label and shadow control, and disabled colour
				// swatches are dimmed to 0.2 alpha.
				labelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						previewGrid.setLabelEnabled(isChecked);
						iconLabelView.setExpanded(false);
						iconLabelView.requestLayout();
						
						singleLineSwitch.setEnabled(isChecked);
						labelSizeSeek.setEnabled(isChecked);
						labelColorView.setEnabled(isChecked);
						labelColorView.setAlpha(isChecked ? 1.0f : 0.2f);
						
						fontFamilyView.setEnabled(isChecked);
						fontStyleSpinner.setEnabled(isChecked);

						shadowSwitch.setEnabled(isChecked);
						shadowSizeSeek.setEnabled(isChecked);
						shadowColorView.setEnabled(isChecked);
						shadowColorView.setAlpha(isChecked ? 1.0f : 0.2f);
						
					}
				});
				
				// setChecked calls the listener only when the state changes, so the enable state
				// is also set explicitly below for the case where it was already checked.
				labelSwitch.setChecked(themeConfig.isLabelEnabled());
				singleLineSwitch.setEnabled(themeConfig.isLabelEnabled());
				labelSizeSeek.setEnabled(themeConfig.isLabelEnabled());
				labelColorView.setEnabled(themeConfig.isLabelEnabled());
				labelColorView.setAlpha(themeConfig.isLabelEnabled() ? 1.0f : 0.2f);
				
				fontFamilyView.setEnabled(themeConfig.isLabelEnabled());
				fontStyleSpinner.setEnabled(themeConfig.isLabelEnabled());

				shadowSwitch.setEnabled(themeConfig.isLabelEnabled());
				shadowSizeSeek.setEnabled(themeConfig.isLabelEnabled());
				shadowColorView.setEnabled(themeConfig.isLabelEnabled());
				shadowColorView.setAlpha(themeConfig.isLabelEnabled() ? 1.0f : 0.2f);
				
				singleLineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						previewGrid.setLabelSingleLine(isChecked);
						iconLabelView.setExpanded(false);
						iconLabelView.requestLayout();
					}
				});
				// The switch's listener is attached first, so this setChecked syncs the grid if it
				// changes the state.
				singleLineSwitch.setChecked(themeConfig.isLabelSingleLine());
				
				// The label-size range comes from fitting 10dp and 50dp with the grid's current
				// typeface. Progress maps to minSize + progress * 2: if the fitted sizes were 20
				// and 100, the bar has 40 steps and progress 10 gives 40. The range is fixed at
				// opening and does not follow later font changes.
				final int minSize = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(10), previewGrid.getLabelFont().getTypeface());
				final int maxSize = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(50), previewGrid.getLabelFont().getTypeface());
				labelSizeSeek.setMax((maxSize - minSize) / labelStep);
				labelSizeSeek.setProgress((previewGrid.getLabelSize() - minSize) / labelStep);
				labelSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						int size = minSize + progress * labelStep;
						previewGrid.setLabelSize(size);
						iconLabelView.setExpanded(false);
						iconLabelView.requestLayout();
					}
				});
				
				// The font row shows the source part of the current FontSpec.
				fontFamilyView.setText(origSource);
				fontFamilyView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final FontPickerDialog picker = new FontPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()));
						showDialog(picker);
						picker.findViewById(R.id.id_fontpicker_dialog_button_ok).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// When isAvailable() is true and a font was chosen, a "priv:" font
								// is rebuilt as "priv:family:style:source", keeping the grid's
								// current style. Any other font is first copied from "temp" to
								// "desktop" and referenced as "pers:desktop:style:source".
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									FontSpec spec = picker.getSelectedFont();
									if (spec != null) {
										if (spec.getSpec().startsWith("priv:")) {
											previewGrid.setLabelFont(new FontSpec(application, "priv:" + spec.getFamily() + ":" + previewGrid.getLabelFont().getStyle() + ":" + spec.getSource()));
										} else {
											Persistence.copyFont(application, "temp", "desktop");
											previewGrid.setLabelFont(new FontSpec(application, "pers:desktop:" + previewGrid.getLabelFont().getStyle() + ":" + spec.getSource()));
										}
										iconLabelView.setExpanded(false);
										iconLabelView.requestLayout();
										fontFamilyView.setText(spec.getSource());
									}
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});
					}
				});
						
				// The list order matches the Typeface constants NORMAL, BOLD, ITALIC and
				// BOLD_ITALIC (0 to 3), so a style value can be passed straight to setSelection.
				List<String> styles = new ArrayList<String>();
				styles.add("normal");
				styles.add("bold");
				styles.add("italic");
				styles.add("bold-italic");
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, styles);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				fontStyleSpinner.setAdapter(adapter);
				fontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					// Returns the spinner position for the grid's current style, or 4 for any
					// other style. No position equals 4, so any selection then counts as a change.
					private int currentStyleIndex() {
						int index = 0;
						switch (previewGrid.getLabelFont().getStyle()) {
						case Typeface.NORMAL:
							index = 0;
							break;
						case Typeface.BOLD:
							index = 1;
							break;
						case Typeface.ITALIC:
							index = 2;
							break;
						case Typeface.BOLD_ITALIC:
							index = 3;
							break;
						default:
							index = 4;
							break;
						}
						return index;
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
					
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The spinner also reports programmatic selections; comparing with the
						// current style avoids rebuilding the font when nothing changed.
						if (position != currentStyleIndex()) {
							if (((LauncherApplication) activity.getApplication()).isAvailable()) {
								int style = 0;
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
								}
								// Keeps the "priv:" prefix for private fonts and uses "pers:" for
								// anything else, replacing only the style field.
								if (previewGrid.getLabelFont().getSpec().startsWith("priv:")) {
									previewGrid.setLabelFont(new FontSpec(application, "priv:" + previewGrid.getLabelFont().getFamily() + ":" + style + ":" + previewGrid.getLabelFont().getSource()));
								} else {
									previewGrid.setLabelFont(new FontSpec(application, "pers:" + previewGrid.getLabelFont().getFamily() + ":" + style + ":" + previewGrid.getLabelFont().getSource()));
								}
								iconLabelView.setExpanded(false);
								iconLabelView.requestLayout();
							} else {
								// When isAvailable() is false, the spinner goes back to
								// themeConfig's style. That selection equals the current style
								// when the grid still matches themeConfig, so it does not loop
								// back here.
								fontStyleSpinner.setSelection(themeConfig.getLabelFont().getStyle());
								((LauncherApplication) activity.getApplication()).showGetProDialog(true);
							}
						}
					}
				});
				fontStyleSpinner.setSelection(themeConfig.getLabelFont().getStyle());
				
				labelColorView.setColor(themeConfig.getLabelColor());
				labelColorView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// When isAvailable() is true, OK writes the picked colour to the swatch
						// and the scratch grid only; themeConfig is updated later by onApply.
						final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), themeConfig.getLabelColor(), DefaultStyles.LABEL_COLOR, true, true);
						float w = Math.min(deviceMetrics.dpToPx(300), getWidth());
						picker.getWindow().setLayout((int) w, ViewGroup.LayoutParams.WRAP_CONTENT);
						showDialog(picker);
						picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									labelColorView.setColor(picker.getColor());
									previewGrid.setLabelColor(picker.getColor());
									iconLabelView.setExpanded(false);
									iconLabelView.requestLayout();
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});
					}
				});
				
				// The shadow switch toggles the flag read through isLocked in the scratch grid.
				shadowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						previewGrid.setLocked(isChecked);
						iconLabelView.setExpanded(false);
						iconLabelView.requestLayout();
					}
				});
				shadowSwitch.setChecked(themeConfig.isShadowEnabled());
				
				// Shadow size runs from 2 to 25, one per step; progress 3 gives the default of 5.
				shadowSizeSeek.setMax(23);
				shadowSizeSeek.setProgress(previewGrid.getMaxColumns() - 2);
				shadowSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						previewGrid.setMaxColumns(progress + 2);
						iconLabelView.setExpanded(false);
						iconLabelView.requestLayout();
					}
				});
				
				shadowColorView.setColor(themeConfig.getShadowColor());
				shadowColorView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// When isAvailable() is true, OK stores the picked colour in the scratch
						// grid through setOverlay, the same value onApply copies into
						// setShadowColor.
						final ColorPickerDialog picker = new ColorPickerDialog(activity.getAccentContext(themeConfig.isDarkTheme()), themeConfig.getShadowColor(), DefaultStyles.LABEL_SHADOW_COLOR, true, true);
						float w = Math.min(deviceMetrics.dpToPx(300), getWidth());
						picker.getWindow().setLayout((int) w, ViewGroup.LayoutParams.WRAP_CONTENT);
						showDialog(picker);
						picker.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (((LauncherApplication) activity.getApplication()).isAvailable()) {
									shadowColorView.setColor(picker.getColor());
									previewGrid.setOverlay(picker.getColor());
									iconLabelView.setExpanded(false);
									iconLabelView.requestLayout();
								} else {
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								}
								picker.dismiss();
							}
						});
					}
				});
			};
			
			@Override
			public void onPause(View layout) {
				// Marks the font family, font style, label colour and shadow colour frames with
				// the pro_only_top background when isAvailable() is false.
				layout.findViewById(R.id.id_settings_dialog_iconlabel_fontfamily_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				layout.findViewById(R.id.id_settings_dialog_iconlabel_fontstyle_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				layout.findViewById(R.id.id_settings_dialog_iconlabel_labelcolor_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				layout.findViewById(R.id.id_settings_dialog_iconlabel_shadowcolor_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
			}
			
			@Override
			public void onDismissed(View layout) {
				// Unless the dialog was applied, restores the scratch grid. The font is always
				// rebuilt with the "priv:" prefix from the captured family, style and source.
				if (isInteractive()) {
					previewGrid.setIconSize(origSpacing);
					previewGrid.setLabelEnabled(origLabelEnabled);
					previewGrid.setLabelSingleLine(origLabelSingleLine);
					previewGrid.setLabelSize(origLabelSize);
					previewGrid.setLabelFont(new FontSpec(application, "priv:" + origFamily + ":" + origStyle + ":" + origSource));
					previewGrid.setLabelColor(origLabelColor);
					previewGrid.setLocked(origShadowEnabled);
					previewGrid.setMaxColumns(origShadowSize);
					previewGrid.setOverlay(origShadowColor);
				}
			}
			
			@Override
			public void onReset(View layout) {
				// Puts the device defaults on the scratch grid first, then moves each control to
				// match. Seek bar and switch changes fire their listeners, which write the same
				// values again and redraw the sample.
				previewGrid.setIconSize(deviceMetrics.getIconSize());
				previewGrid.setLabelEnabled(true);
				previewGrid.setLabelSingleLine(true);
				previewGrid.setLabelSize(deviceMetrics.getDefaultLabelSize());
				previewGrid.setLabelFont(deviceMetrics.getFont());
				previewGrid.setLabelColor(DefaultStyles.LABEL_COLOR);
				previewGrid.setLocked(true);
				previewGrid.setMaxColumns(5);
				previewGrid.setOverlay(DefaultStyles.LABEL_SHADOW_COLOR);
				
				// Recomputed with the default font's typeface, so the label-size progress matches
				// the range for that font.
				final int minSize = TextSizeUtils.fitTextSize(deviceMetrics.dpToPx(10), previewGrid.getLabelFont().getTypeface());

				iconSizeSeek.setProgress((deviceMetrics.getIconSize() - deviceMetrics.dpToPx(20)) / sizeStep);

				labelSwitch.setChecked(true);
				singleLineSwitch.setChecked(true);
				labelSizeSeek.setProgress((deviceMetrics.getDefaultLabelSize() - minSize) / labelStep);

				fontFamilyView.setText(previewGrid.getLabelFont().getSource());
				fontStyleSpinner.setSelection(0);
				labelColorView.setColor(DefaultStyles.LABEL_COLOR);

				shadowSwitch.setChecked(true);
				// The default shadow size 5 gives progress 3.
				shadowSizeSeek.setProgress(previewGrid.getMaxColumns() - 2);
				shadowColorView.setColor(DefaultStyles.LABEL_SHADOW_COLOR);
				
				iconLabelView.setExpanded(false);
				iconLabelView.requestLayout();
			}
			
			@Override
			public void onApply(View layout) {
				setInteractive(false);
				// Copies every scratch-grid value into themeConfig before saving; this is the only
				// place the editor changes themeConfig.
				themeConfig.setIconSize(previewGrid.getIconSize());
				themeConfig.setLabelEnabled(previewGrid.isLabelEnabled());
				themeConfig.setLabelSingleLine(previewGrid.isLabelSingleLine());
				themeConfig.setLabelSize(previewGrid.getLabelSize());
				themeConfig.setLabelFont(previewGrid.getLabelFont());
				themeConfig.setLabelColor(previewGrid.getLabelColor());
				themeConfig.setShadowEnabled(previewGrid.isLocked());
				themeConfig.setShadowSize(previewGrid.getMaxColumns());
				themeConfig.setShadowColor(previewGrid.getOverlay());
				Persistence.saveLauncher(application, themeConfig);
			};
			
		});
	}

	/**
	 * Opens the folder size editor. Two seek bars write the folder width and height to themeConfig
	 * live, and a translucent preview rectangle resizes to match.
	 */
	private void showCellSizeDialog() {
		showSettings(R.layout.settings_dialog_folder_cellsize, new SettingsDialogCallbacks() {
			int origWidth;
			int origHeight;
			FragmentScreen previewScreen;
			SettingsSeekBar horizSeek;
			SettingsSeekBar vertSeek;
			
			SeekBar.OnSeekBarChangeListener horizListener;
			SeekBar.OnSeekBarChangeListener vertListener;
			
			// Step, minimum and panel sizes are in pixels. At density 2 they are 10, 60, 300 and
			// 500, so width has (300 - 60) / 10 = 24 steps and progress 14 means 200px.
			final int step = deviceMetrics.dpToPx(5);
			final int minSize = deviceMetrics.dpToPx(30);
			final int panelWidth = deviceMetrics.dpToPx(150);
			final int panelHeight = deviceMetrics.dpToPx(250);
			
			@Override
			public void onSettingsOpening(View layout) {
				origWidth = themeConfig.getFolderWidth();
				origHeight = themeConfig.getFolderHeight();
				
				// generate preview screen
				SpanGrid desktopGrid = new SpanGrid(7, -1, 1, 1, 1, 1, 
						themeConfig.getIconSize(), themeConfig.isLabelEnabled(), themeConfig.isLabelSingleLine(), themeConfig.getLabelFont(), themeConfig.getLabelIndex(), themeConfig.getLabelColor(), themeConfig.isShadowEnabled(), themeConfig.getShadowSize(), themeConfig.getShadowColor());

				List<AppItem> items = new ArrayList<AppItem>(application.getLauncherData().getAppShortcuts().values());
				desktopGrid.addItem(new IconLabelItem(themeConfig, null, items.get(0), 0, 0, 1, 1, true, 
					new LabelLoader(application, "app:" + items.get(0).getComponent().flattenToShortString()), 
					new IconLoader(application, themeConfig, "app:" + items.get(0).getComponent().flattenToShortString(), deviceMetrics.getIconSize(), false, false, false, false)
				));
				desktopGrid.setIconSize(themeConfig.getIconSize());
				desktopGrid.setLabelEnabled(themeConfig.isLabelEnabled());
				desktopGrid.setLabelSingleLine(themeConfig.isLabelSingleLine());
				desktopGrid.setLabelFont(themeConfig.getLabelFont());
				desktopGrid.setLabelSize(themeConfig.getLabelIndex());
				desktopGrid.setLabelColor(themeConfig.getLabelColor());
				desktopGrid.setLocked(themeConfig.isShadowEnabled());
				desktopGrid.setMaxColumns(themeConfig.getShadowSize());
				desktopGrid.setOverlay(themeConfig.getShadowColor());
					
				previewScreen = (FragmentScreen) LayoutInflater.from(activity).inflate(R.layout.fragment_screen, null);
				previewScreen.bindToScreen(desktopGrid, activity.getDesktopFragment());
				// Gives the preview a translucent white fill so the folder's outline shows against
				// the home background.
				previewScreen.setBackgroundColor(0x8FFFFFFF);
				// The preview starts at the current folder size, centred in a fixed 150x250dp
				// panel.
				FrameLayout.LayoutParams prevParams = new FrameLayout.LayoutParams(themeConfig.getFolderWidth(), themeConfig.getFolderHeight());
				prevParams.gravity = Gravity.CENTER;
				overlay.addView(previewScreen, prevParams);

				// setup preview size
				LinearLayout.LayoutParams heightParams = (LinearLayout.LayoutParams) previewView.getLayoutParams();
				heightParams.width = panelWidth;
				heightParams.height = panelHeight;
				previewView.requestLayout();

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
				params.width = panelWidth;
				params.height = panelHeight;
				overlay.requestLayout();
				
				home.setVisibility(View.VISIBLE);
				desktop.setVisibility(View.GONE);
				dock.setVisibility(View.GONE);
				fixedDock.setVisibility(View.GONE);
				fakeDock.setVisibility(View.GONE);
				
				horizListener = new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Changes only the width and keeps the stored height, then resizes the
						// preview from themeConfig.
						themeConfig.setFolderSize(step * progress + minSize, themeConfig.getFolderHeight());
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previewScreen.getLayoutParams();
						params.width = themeConfig.getFolderWidth();
						params.height = themeConfig.getFolderHeight();
						previewScreen.requestLayout();
					}
				};
				horizSeek = (SettingsSeekBar) layout.findViewById(R.id.id_settings_dialog_folders_cellsize_horiz);
				horizSeek.setMax((panelWidth - minSize) / step);
				// Starting progress is the offset from the minimum in whole steps, rounded down.
				horizSeek.setProgress((themeConfig.getFolderWidth() - minSize) / step);
				horizSeek.setOnSeekBarChangeListener(horizListener);
				horizSeek.setCalloutUpward(false);
				
				vertListener = new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Changes only the height and keeps the stored width, then resizes the
						// preview from themeConfig.
						themeConfig.setFolderSize(themeConfig.getFolderWidth(), step * progress + minSize);
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previewScreen.getLayoutParams();
						params.width = themeConfig.getFolderWidth();
						params.height = themeConfig.getFolderHeight();
						previewScreen.requestLayout();
					}
				};
				vertSeek = (SettingsSeekBar) layout.findViewById(R.id.id_settings_dialog_folders_cellsize_vert);
				vertSeek.setMax((panelHeight - minSize) / step);
				vertSeek.setProgress((themeConfig.getFolderHeight() - minSize) / step);
				vertSeek.setOnSeekBarChangeListener(vertListener);
			};
			
			@Override
			public void onResume(View layout) {
				// Hides the desktop and docks again on resume so the size preview stays alone.
				home.setVisibility(View.VISIBLE);
				desktop.setVisibility(View.GONE);
				dock.setVisibility(View.GONE);
				fixedDock.setVisibility(View.GONE);
				fakeDock.setVisibility(View.GONE);
			};
			
			@Override
			public void onCloseStart(View layout) {
				home.setVisibility(View.INVISIBLE);
				desktop.setVisibility(View.VISIBLE);
				dock.setVisibility(View.VISIBLE);
				fixedDock.setVisibility(View.VISIBLE);
				fakeDock.setVisibility(View.VISIBLE);
				// Puts back the folder size captured at opening unless onApply cleared the
				// interactive flag.
				if (isInteractive()) themeConfig.setFolderSize(origWidth, origHeight);
			};
			
			@Override
			public void onDismissed(View layout) {}
			
			@Override
			public void onReset(View layout) {
				// The default folder size is the full screen.
				themeConfig.setFolderSize(deviceMetrics.getScreenWidth(), deviceMetrics.getScreenHeight());
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previewScreen.getLayoutParams();
				params.width = themeConfig.getFolderWidth();
				params.height = themeConfig.getFolderHeight();
				previewScreen.requestLayout();
				// The listeners are detached while the bars are moved. setProgress clamps to the
				// maximum, and a live listener would write the clamped size back. For example, a
				// 1080px width with a 60px minimum and 10px step asks for progress 102, the bar
				// clamps it to 24, and the listener would store 300px instead of 1080px.
				horizSeek.setOnSeekBarChangeListener(null);
				vertSeek.setOnSeekBarChangeListener(null);
				vertSeek.setProgress((themeConfig.getFolderHeight() - minSize) / step);
				horizSeek.setProgress((themeConfig.getFolderWidth() - minSize) / step);
				horizSeek.setOnSeekBarChangeListener(horizListener);
				vertSeek.setOnSeekBarChangeListener(vertListener);
			}
			
			@Override
			public void onApply(View layout) {
				// The size is already in themeConfig, so applying only persists it.
				setInteractive(false);
				Persistence.saveLauncher(application, themeConfig);
			};
			
		});
	}
	
	/**
	 * When activated, registers this panel as the click handler for the nine setting rows and
	 * syncs the two colour swatches. The pro_only_top badges are updated on activation and
	 * deactivation alike.
	 */
	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		if (active) {
			findViewById(R.id.id_settings_folder_entryexit).setOnClickListener(this);
			findViewById(R.id.id_settings_folder_preview).setOnClickListener(this);
			findViewById(R.id.id_settings_folder_background).setOnClickListener(this);
			findViewById(R.id.id_settings_folder_screencolor).setOnClickListener(this);
			findViewById(R.id.id_settings_folder_bordercolor).setOnClickListener(this);
			findViewById(R.id.id_settings_folder_backdrop).setOnClickListener(this);
			findViewById(R.id.id_settings_folder_iconlabel).setOnClickListener(this);
			findViewById(R.id.id_settings_folder_cellsize).setOnClickListener(this);
			findViewById(R.id.id_settings_folder_applytoall).setOnClickListener(this);

			((ColorView) findViewById(R.id.id_settings_folder_screencolor_colorview)).setColor(themeConfig.getScreenColor());
			((ColorView) findViewById(R.id.id_settings_folder_bordercolor_colorview)).setColor(themeConfig.getBorderColor());
		}
		
		findViewById(R.id.id_settings_folder_screencolor_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
		findViewById(R.id.id_settings_folder_bordercolor_frame).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
	}
	
	@Override
	public void onClick(View v) {
		// Sends each row's click to its editor; clicks on any other view are ignored.
		switch (v.getId()) {
		case R.id.id_settings_folder_entryexit:
			showEntryExitDialog();
			break;
			
		case R.id.id_settings_folder_preview:
			showPreviewDialog();
			break;
			
		case R.id.id_settings_folder_background:
			showBackgroundDialog();
			break;
			
		case R.id.id_settings_folder_screencolor:
			showScreenColorDialog();
			break;
			
		case R.id.id_settings_folder_bordercolor:
			showBorderColorDialog();
			break;
			
		case R.id.id_settings_folder_backdrop:
			showBackdropDialog();
			break;
			
		case R.id.id_settings_folder_iconlabel:
			showIconLabelDialog();
			break;
			
		case R.id.id_settings_folder_cellsize:
			showCellSizeDialog();
			break;
			
		case R.id.id_settings_folder_applytoall:
			showApplyToAllDialog();
			break;
		}
	}
	
	/**
	 * Asks for confirmation. On yes, it copies themeConfig's folder settings onto every folder
	 * view from activity.getAllScreenViews(), refreshes the screens and drawer, saves every
	 * changed grid, and then shows a success message.
	 */
	private void showApplyToAllDialog() {
		new AlertDialog.Builder(activity)
			.setTitle(getResources().getString(R.string.warning))
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(getResources().getString(R.string.settings_folders_message_applytoall_warning))
			.setNegativeButton(getResources().getString(android.R.string.no), null)
			.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// A set, so a grid that hosts several folders is saved only once.
					Set<SpanGrid> allSpans = new HashSet<SpanGrid>();
					
					for (FolderItemView folder : activity.getAllScreenViews()) {
						SpanGrid grid = folder.getHostFragmentScreen().getDataScreen();
						WidgetGridItem gridItem = (WidgetGridItem) folder.getDataScreenItem();
						GridItem item = (GridItem) gridItem.getInfo();
						
						// Updates the folder's widget item with the preview mode, the icon
						// visibility and an icon loader for the chosen folder icon, sized to the
						// host grid's icon size.
						gridItem.setPreviewMode(themeConfig.getPreviewMode());
						gridItem.setVisible(themeConfig.isIconEnabled());
						gridItem.setLabel(new IconLoader(application, themeConfig, themeConfig.getIconName(), grid.getIconSize(), themeConfig.isSkipTheme(), themeConfig.isNoShadow(), false, false));
						
						// Copies the screen colour, border colour, backdrop swatch and backdrop
						// mode onto the folder's GridItem; the mode goes through setRow.
						item.setFirst(themeConfig.getScreenColor());
						item.setSecond(themeConfig.getBorderColor());
						item.setThird(themeConfig.getBackdropSwatch());
						item.setRow(themeConfig.getBackdropMode());

						// The folder's own content grid gets the icon and label values from
						// themeConfig.
						SpanGrid folderGrid = item.getPosition();
						folderGrid.setIconSize(themeConfig.getIconSize());
						folderGrid.setLabelEnabled(themeConfig.isLabelEnabled());
						folderGrid.setLabelSingleLine(themeConfig.isLabelSingleLine());
						folderGrid.setLabelFont(themeConfig.getLabelFont());
						folderGrid.setLabelSize(themeConfig.getLabelIndex());
						folderGrid.setLabelColor(themeConfig.getLabelColor());
						folderGrid.setLocked(themeConfig.isShadowEnabled());
						folderGrid.setMaxColumns(themeConfig.getShadowSize());
						folderGrid.setOverlay(themeConfig.getShadowColor());
						
						allSpans.add(folderGrid);
						
						// Hosts whose type is not 5 also get the configured folder cell size, are
						// saved, and redraw their items with a fade.
						if (grid.getType() != 5) {
							item.setCellSize(themeConfig.getFolderWidth(), themeConfig.getFolderHeight());
							allSpans.add(grid);
							folder.getHostFragmentScreen().refreshItemsWithFade(grid, false, true, true, false);
						}
					}

					// Refreshes the app drawer so folders in it pick up the new settings as well.
					activity.getAppDrawerFragment().refresh(true, false, false, true, true, false);
					
					for (SpanGrid span: allSpans) {
						Persistence.saveScreen(application, span);
					}
					
					// The drawer contents are saved separately after the grids.
					Persistence.saveAppDrawerContents(application, themeConfig.getCurrentScreen());
					
					// The success message is posted 200ms later on dragLayer, after the
					// confirmation dialog has gone.
					dragLayer.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							new AlertDialog.Builder(activity)
								.setTitle(getResources().getString(R.string.success))
								.setIcon(android.R.drawable.ic_dialog_info)
								.setMessage(getResources().getString(R.string.settings_folders_message_applytoall_sucess))
								.setPositiveButton(getResources().getString(android.R.string.ok), null)
								.show();
						}
					}, 200);
				}
			})
			.show();
	}
}
