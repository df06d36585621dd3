package com.pritavan.app.launcherpp.freemium.view.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;

import com.pritavan.android.util.dialog.AppsPickerDialog;
import com.pritavan.android.util.dialog.ColorView;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherItem;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.layout.PagedLayout;
import com.pritavan.app.launcherpp.freemium.layout.ScreenLayout;

import java.util.ArrayList;

/**
 * Settings page for the app drawer. Each row registers this view as its click listener, and
 * onClick sends the tap to that row's dialog or toggle.
 */
public class SettingsViewAppDrawer extends BaseSettingsDialog {

	private void showHiddenAppsDialog() {
		// The layout is inflated without a parent because the picker dialog hosts it as its extra
		// view, holding the tag-row switch.
		View settings_view = LayoutInflater.from(activity).inflate(R.layout.settings_layout_appdrawer_hiddenapps_nohide, null);
		final Switch enable = (Switch) settings_view.findViewById(R.id.id_settings_dialog_appdrawer_tags_row_enabled);

		enable.setChecked(settings.isHiddenTagRowEnabled());
		showDialog(new AppsPickerDialog(activity.getItems(themeConfig.getApps()),
				new AppsPickerDialog.AppsPickerListener() {
					@Override
					public void onReset(AppsPickerDialog appsPickerDialog) {
						enable.setChecked(false);
						Persistence.saveLauncherData(application, themeConfig);
						appDrawer.refresh(true, false, false, false, false, false);
					}
					@Override
					public boolean isInitiallyChecked(LauncherItem entry) {
						// The picker opens with the apps that are currently hidden already
						// checked.
						return ((AppItem) entry.createIntent()).isHidden();
					}

					@Override
					public boolean isDefaultChecked(LauncherItem entry) {
						return false;
					}
					@Override
					public boolean isSelectable(LauncherItem entry) {
						return true;
					}
					@Override
					public void onApply(AppsPickerDialog appsPickerDialog) {
						// Without pro, nothing is written, an upgrade is requested, and the picker
						// is still dismissed below.
						if (((LauncherApplication) activity.getApplication()).isPro()) {
							ArrayList<AppsPickerDialog.AppEntry> entries = appsPickerDialog.getEntries();
							// Every checked app gets this same tag object.
							LauncherLayout.TaskProgress progress = settings.getTag(4);

							for (AppsPickerDialog.AppEntry entry : entries) {
								AppItem appItem = (AppItem) entry.app.createIntent();
								appItem.setHidden(entry.checked);
								// The tag is always removed first and added back only for checked
								// apps. Applying twice never adds it twice, and unchecked apps
								// lose it.
								appItem.removeTag(progress);
								if (entry.checked) {
									appItem.addTag(progress);
								}
							}
							// Hidden flags and tags are saved with the drawer layout before the
							// tag-row flag is stored and saved with the launcher data.
							Persistence.saveAppDrawer(application, settings, true);

							settings.setHiddenTagRowEnabled(enable.isChecked());
							Persistence.saveLauncherData(application, themeConfig);
							// Items are rearranged only after every hidden flag is set, so the
							// refresh that follows lays out the new visible set.
							settings.arrangeItems(application, themeConfig, true);
							appDrawer.refresh(true, false, false, false, false, false);
						} else {
							((LauncherApplication) activity.getApplication()).requestUpgrade(true);
						}
						appsPickerDialog.dismiss();
					}
					@Override
					public void onDismiss(AppsPickerDialog appsPickerDialog) {}

					@Override
					public void citrus() {}
				}, settings_view));
	}

	private void showTagsDialog() {

		showSettings(R.layout.settings_dialog_appdrawer_tags, new TagsSettings());
	}

	@Override
	public void citrus() {}

	private PagedLayout animationState;
	private ScreenLayout animationConfig;
	LauncherLayout settings;
	
	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		// Fields are read again from the application on each activation, so a launcher data object
		// replaced since the last activation is not used.
		if(active) {
			activity = (LauncherActivity) getContext();
			dragLayer = activity.getDragLayer();
			deviceMetrics = application.getSettings();
			
			themeConfig = application.getLauncherData();
			settings = application.getLauncherData().getAppDrawerLayout();
			animationConfig = settings.getGridHost();
			animationState = settings.getPagedLayout();
			
			findViewById(R.id.id_settings_appdrawer_slide).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_position).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_entryexit).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_type).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_arrow).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_minimizedcolor).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_background).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_actionpanel).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_card).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_grid_size).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_margin).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_iconlabel).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_suggestions).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_pagescrolling).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_pagetransition).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_pageindicator).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_scrolltrack).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_hiddenapps).setOnClickListener(this);
			findViewById(R.id.id_settings_appdrawer_tags).setOnClickListener(this);

			
			((Switch) findViewById(R.id.id_settings_appdrawer_slide_switch)).setChecked(settings.isSlideEnabled());
			// Position, arrow, minimized color and background only matter when slide is on. They
			// are disabled and dimmed to 0.2 alpha otherwise.
			findViewById(R.id.id_settings_appdrawer_position).setEnabled(settings.isSlideEnabled());
			findViewById(R.id.id_settings_appdrawer_position).setAlpha(settings.isSlideEnabled() ? 1 : .2f);
			findViewById(R.id.id_settings_appdrawer_arrow).setEnabled(settings.isSlideEnabled());
			findViewById(R.id.id_settings_appdrawer_arrow).setAlpha(settings.isSlideEnabled() ? 1 : .2f);
			findViewById(R.id.id_settings_appdrawer_minimizedcolor).setEnabled(settings.isSlideEnabled());
			findViewById(R.id.id_settings_appdrawer_minimizedcolor).setAlpha(settings.isSlideEnabled() ? 1 : .2f);
			findViewById(R.id.id_settings_appdrawer_background).setEnabled(settings.isSlideEnabled());
			findViewById(R.id.id_settings_appdrawer_background).setAlpha(settings.isSlideEnabled() ? 1 : .2f);


			((Switch) findViewById(R.id.id_settings_appdrawer_arrow_switch)).setChecked(settings.isArrowEnabled());

			((ColorView) findViewById(R.id.id_settings_dialog_appdrawer_minimizedcolor_colorview)).setColor(settings.getDefaultIcon());
			((ColorView) findViewById(R.id.id_settings_dialog_appdrawer_background_colorview)).setColor(settings.getBackgroundColor());
			((Switch) findViewById(R.id.id_settings_appdrawer_suggestions_switch)).setChecked(settings.isSuggestionsEnabled());

			// 0: scrolling drawer, 1: paginated drawer
			switch(settings.getDrawerType()) {
				// Only the page controls or the scroll track stay enabled, matching the type. Any
				// other type value leaves these views as they were.
				case 0:
					findViewById(R.id.id_settings_appdrawer_scrolling).setAlpha(1f);
					findViewById(R.id.id_settings_appdrawer_paginated).setAlpha(.2f);
					findViewById(R.id.id_settings_appdrawer_pagescrolling).setEnabled(false);
					findViewById(R.id.id_settings_appdrawer_pagetransition).setEnabled(false);
					findViewById(R.id.id_settings_appdrawer_pageindicator).setEnabled(false);
					findViewById(R.id.id_settings_appdrawer_scrolltrack).setEnabled(true);
					break;
				case 1:
					findViewById(R.id.id_settings_appdrawer_scrolling).setAlpha(.2f);
					findViewById(R.id.id_settings_appdrawer_paginated).setAlpha(1f);
					findViewById(R.id.id_settings_appdrawer_pagescrolling).setEnabled(true);
					findViewById(R.id.id_settings_appdrawer_pagetransition).setEnabled(true);
					findViewById(R.id.id_settings_appdrawer_pageindicator).setEnabled(true);
					findViewById(R.id.id_settings_appdrawer_scrolltrack).setEnabled(false);
					break;
			}
		}
		// This runs on deactivation as well as activation. It uses the activity kept from an
		// earlier activation and shows the pro-only background when the app is not pro.
		findViewById(R.id.id_settings_appdrawer_suggestions_frame).setBackgroundResource(((LauncherApplication)activity.getApplication()).isPro() ? 0 : R.drawable.pro_only_top);
		findViewById(R.id.id_settings_appdrawer_hiddenapps_frame).setBackgroundResource(((LauncherApplication)activity.getApplication()).isPro() ? 0 : R.drawable.pro_only_top);
	}
	
	@Override
	public void onClick(View view) {
		// Every row registered in setActive has a case here. A click on any other view does
		// nothing.
		switch(view.getId()) {
			case R.id.id_settings_appdrawer_slide:
				toggleSlideSwitch();
			break;
			case R.id.id_settings_appdrawer_position:
				showPositionDialog();
			break;
			case R.id.id_settings_appdrawer_entryexit:
                showEntryExitDialog();
                break;
            case R.id.id_settings_appdrawer_type:
                showAppDrawerTypeDialog();
                break;
			case R.id.id_settings_appdrawer_arrow:
				toggleArrowSwitch();
			break;
			case R.id.id_settings_appdrawer_minimizedcolor:
				showMinimizedColorDialog();
			break;
			case R.id.id_settings_appdrawer_background:
				showBackgroundColorDialog();
			break;
			case R.id.id_settings_appdrawer_suggestions:
				toggleSuggestions();
				break;
			case R.id.id_settings_appdrawer_actionpanel:
				showActionPanelDialog();
				break;
			case R.id.id_settings_appdrawer_card:
				showCardDialog();
				break;
			case R.id.id_settings_appdrawer_grid_size:
				showGridSizeDialog();
				break;
			case R.id.id_settings_appdrawer_margin:
				showMarginDialog();
				break;
			case R.id.id_settings_appdrawer_iconlabel:
				showIconLabelDialog();
				break;
			case R.id.id_settings_appdrawer_pagescrolling:
				showPageScrollDialog();
				break;
			case R.id.id_settings_appdrawer_pagetransition:
				showPageTransitionDialog();
				break;
			case R.id.id_settings_appdrawer_pageindicator:
				showPageIndicatorDialog();
				break;
			case R.id.id_settings_appdrawer_scrolltrack:
				showScrollTrackSettings();
				break;
			case R.id.id_settings_appdrawer_hiddenapps:
				showHiddenAppsDialog();
				break;
			case R.id.id_settings_appdrawer_tags:
				showTagsDialog();
			break;
		}

	}
}
