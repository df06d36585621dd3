/*
 * Builds a theme details panel where the user chooses which parts of a theme to apply: icon pack,
 * font, wallpaper and skin. showDetails calls the theme's own applyTheme, then greys out the
 * options the theme lacks, ticks the rest and keeps the Apply button enabled only while at least
 * one box is ticked. Apply runs the work for the ticked icon pack, font and skin boxes on a new
 * background thread, reloads icons, then refreshes the app drawer and desktop on the UI thread.
 * saveTheme writes the theme's font to each launcher area in turn, and setupOrRefresh marks
 * options as pro-only when the app reports them unavailable.
 */
package com.pritavan.app.launcherpp.freemium.view.theme;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.GridItem;
import com.pritavan.app.launcherpp.freemium.view.theme.FragmentThemes.Callback;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;

public class ThemesViewLppDetails extends ThemesViewDetails {

	public ThemesViewLppDetails(Context context) {
		super(context);
	}
	
	public ThemesViewLppDetails(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ThemesViewLppDetails(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void applyTheme(ThemePackage theme) {
		
		//Call default
		super.applyTheme(theme);
		
		//Reset app drawer style
		application.getLauncherData().getCurrentScreen().setLabelFont(DefaultStyles.DARK_SHADOW_STYLE);
	}
	
	@Override
	public void showDetails(final ThemePackage themeInfo, final FragmentThemes themes, Callback callback) {
		
		this.theme = themeInfo;
		//Notify callback before loading
		if (callback != null) {
			// Called before any work; in ThemesViewMain this shows the progress indicator, and
			// onRefresh at the end hides it and displays this view.
			callback.onDismiss();
		}
		
		//Apply theme
		themeInfo.applyTheme(activity, true, false, true, true, true);

		//Check options
		final CheckBox checkIconPack = (CheckBox)findViewById(R.id.id_theme_lppdetails_check_iconpack);
		// An option the theme does not provide is made unclickable, faded to 10% opacity and
		// struck through; a provided one starts ticked.
		if (themeInfo.getIconTheme() == null) {
			
				//Disable checkbox
			checkIconPack.setClickable(false);
			checkIconPack.setAlpha(0.1f);
			checkIconPack.setPaintFlags(checkIconPack.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			checkIconPack.setChecked(true);
		}
		
		final CheckBox checkFont = (CheckBox)findViewById(R.id.id_theme_lppdetails_check_font);
		if (themeInfo.getFont() == null) {
			
				//Disable checkbox
			checkFont.setClickable(false);
			checkFont.setAlpha(0.1f);
			checkFont.setPaintFlags(checkFont.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			checkFont.setChecked(true);
		}
		
		final CheckBox checkWallpaper = (CheckBox)findViewById(R.id.id_theme_lppdetails_check_wallpaper);
		// Wallpaper is tested by resource id, with 0 meaning the theme has none.
		if (themeInfo.getWallpaperRes() == 0) {
			
				//Disable checkbox
			checkWallpaper.setClickable(false);
			checkWallpaper.setAlpha(0.1f);
			checkWallpaper.setPaintFlags(checkWallpaper.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			checkWallpaper.setChecked(true);
		}
		
		final CheckBox checkSkin = (CheckBox)findViewById(R.id.id_theme_lppdetails_check_skin);
		if (themeInfo.getThemeColors() == null) {
			
				//Disable checkbox
			checkSkin.setClickable(false);
			checkSkin.setAlpha(0.1f);
			checkSkin.setPaintFlags(checkSkin.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			checkSkin.setChecked(true);
		}
		
		//Enable button
		final Button btnApply = (Button)findViewById(R.id.id_theme_lppdetails_apply);
		// Attached only after the initial setChecked calls, so those calls do not fire it; the
		// Apply button's enabled state is recomputed only on later toggles.
		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
					//Find if any option selected
				btnApply.setEnabled(checkIconPack.isChecked() || checkFont.isChecked() || 
									checkWallpaper.isChecked() || checkSkin.isChecked());
			}
			
		} ;
		checkIconPack.setOnCheckedChangeListener(checkListener);
		checkFont.setOnCheckedChangeListener(checkListener);
		checkWallpaper.setOnCheckedChangeListener(checkListener);
		checkSkin.setOnCheckedChangeListener(checkListener);
		
		//Listen for user action
		try {
			btnApply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Progress stays visible until the UI-thread runnable below hides it after the
					// saves and icon reload finish.
					themes.showProgress(true);
					
						//Enable options in background
					new Thread(new Runnable() {

						// Each box is read when the background thread runs, not when Apply was
						// tapped.
						@Override
						public void run() {
							
								//Save icon theme
							if (checkIconPack.isChecked()) {
								// Sets the launcher's icon theme to null and persists the launcher
								// data.
								application.getLauncherData().setIconTheme((IconTheme)null);
								Persistence.saveLauncher(application, application.getLauncherData());
							}
							
								//Save font
							if (checkFont.isChecked()) {
								saveTheme(themeInfo);
							}
							
								//Save skin
							if (checkSkin.isChecked()) {
								// Uses this class's applyTheme override, so the current screen's
								// label font ends as DARK_SHADOW_STYLE.
								applyTheme(themeInfo);
							}
							
								//Re-load all icons
							activity.reloadAllIcons();
							
								//Refresh views in UI thread
							activity.runOnUiThread(new Runnable() {
								
								// View refreshes must run on the UI thread, so they are posted
								// here after the background saves and icon reload.
								@Override
								public void run() {
									
										//Update icons
									activity.getAppDrawerFragment().initializeViews(false, true, false);
									activity.getDesktopFragment().refreshScreens(true, false, false);

									themes.showProgress(false);
									
										//Show message
									Toast.makeText(activity, R.string.theme_apply_sucess, Toast.LENGTH_SHORT).show();
									
										//Run GC
									activity.runGarbageCollection();
									
										//Automatically exit if set
									if (activity.getThemesFragment().isAutoExit()) {
										// Leaves the themes screen for home when the themes
										// fragment has auto-exit enabled.
										activity.gotoHome(true);
									}
								}
							} );
						}
						
					} ).start();
				}
			} );
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, R.string.theme_apply_failure, Toast.LENGTH_SHORT).show();
		}
		
		if (callback != null) {
			callback.onRefresh();
		}
	}
	
	/**
	 * With initialize true only the base setup runs; otherwise the skin, font and wallpaper boxes
	 * get the pro_only_top background when isAvailable is false and no background (resource 0)
	 * when it is true. The icon pack box is left unmarked.
	 */
	@Override
	public void setupOrRefresh(boolean initialize) {
		
		//Update the view for Free/Pro capabilities
		if (initialize) {
			super.setupOrRefresh(initialize);
		} else {
			findViewById(R.id.id_theme_lppdetails_check_skin).setBackgroundResource(
					((LauncherApplication)activity.getApplication()).isAvailable() ? 0 : 
						R.drawable.pro_only_top);
			findViewById(R.id.id_theme_lppdetails_check_font).setBackgroundResource(
					((LauncherApplication)activity.getApplication()).isAvailable() ? 0 : 
						R.drawable.pro_only_top);
			findViewById(R.id.id_theme_lppdetails_check_wallpaper).setBackgroundResource(
					((LauncherApplication)activity.getApplication()).isAvailable() ? 0 : 
						R.drawable.pro_only_top);
		}
	}
	
	/**
	 * Applies the theme's font to each area in the order desktop, dock, left dock, right dock,
	 * fixed dock, folder and app drawer. For each area, copyFont first copies the "temp" font data
	 * to that area's name, then the area settings and its grids get the font and are saved. An
	 * exception stops the sequence, so areas saved before it keep the new font and later ones keep
	 * the old.
	 */
	@Override
	protected void saveTheme(ThemePackage theme) {
		
		try {
				//Load theme data
			FontSpec font = theme.getFont();
			
				//Load data
			Persistence.copyFont(application, "temp", "desktop");
			
				//Apply theme and save
			application.getLauncherData().getDesktop().setLabelFont(font);
			Persistence.saveDesktop(application, application.getLauncherData().getDesktop());
			
			// Every desktop screen gets its own saveContainer pass.
			SpanGrid[] containers = application.getLauncherData().getDesktop().getScreens();
			for (SpanGrid container : containers) {
				saveContainer(container, font);
			}
			
				//Load data
			Persistence.copyFont(application, "temp", "dock");
			
				//Apply theme and save
			application.getLauncherData().getDockSettings().setLabelFont(font);
			Persistence.saveDock(application, application.getLauncherData().getDockSettings());
			// The dock settings and the dock's grid each hold a label font, so both are set and
			// saved.
			application.getLauncherData().getDockSettings().getGrid().setLabelFont(font);
			Persistence.saveScreen(application, application.getLauncherData().getDockSettings().getGrid());
			saveContainer(application.getLauncherData().getDockSettings().getGrid(), font);
			
				//Load data
			Persistence.copyFont(application, "temp", "leftdock");
			
				//Apply theme and save
			application.getLauncherData().getLeftDock().setFont(font);
			Persistence.saveLeftDock(application, application.getLauncherData().getLeftDock());
			application.getLauncherData().getLeftDock().getListener().setLabelFont(font);
			Persistence.saveScreen(application, application.getLauncherData().getLeftDock().getListener());
			saveContainer(application.getLauncherData().getLeftDock().getListener(), font);
			
				//Load data
			Persistence.copyFont(application, "temp", "rightdock");
			
				//Apply theme and save
			application.getLauncherData().getRightDock().setFont(font);
			Persistence.save(application, application.getLauncherData().getRightDock());
			application.getLauncherData().getRightDock().getListener().setLabelFont(font);
			Persistence.saveScreen(application, application.getLauncherData().getRightDock().getListener());
			saveContainer(application.getLauncherData().getRightDock().getListener(), font);
			
				//Load data
			Persistence.copyFont(application, "temp", "fixeddock");
			
				//Apply theme and save
			application.getLauncherData().getFixedDock().setLabelFont(font);
			Persistence.save(application, application.getLauncherData().getFixedDock());
			application.getLauncherData().getFixedDock().getGrid().setLabelFont(font);
			Persistence.saveScreen(application, application.getLauncherData().getFixedDock().getGrid());
			saveContainer(application.getLauncherData().getFixedDock().getGrid(), font);
			
				//Load data
			Persistence.copyFont(application, "temp", "folder");
			
				//Apply theme and save
			application.getLauncherData().setLabelFont(font);
			Persistence.saveLauncher(application, application.getLauncherData());
			
				//Load data
			Persistence.copyFont(application, "temp", "appdrawer");
			
				//Apply theme and save
			application.getLauncherData().getCurrentScreen().setIconStyle(font);
			// The app drawer takes the font as its icon and label style, while its other styles
			// are reset to fixed defaults, with RED_SHADOW_STYLE set last as its label font.
			application.getLauncherData().getCurrentScreen().setLabelStyle(font);
			application.getLauncherData().getCurrentScreen().setLabelTypeface(DefaultStyles.WHITE_STYLE);
			application.getLauncherData().getCurrentScreen().setDragImage(DefaultStyles.TRANSPARENT_STYLE);
			application.getLauncherData().getCurrentScreen().setBackgroundImage(DefaultStyles.TRANSPARENT_STYLE);
			application.getLauncherData().getCurrentScreen().setLabelFont(DefaultStyles.RED_SHADOW_STYLE);
			Persistence.save(application, application.getLauncherData().getCurrentScreen(), false);
			
				//Save subgroups
			for (com.pritavan.app.launcherpp.freemium.grid.GridItem groupGridItem : application.getLauncherData().getCurrentScreen().getItems()) {
				// Items whose info type is 1 are also saved through the container returned by
				// their getPosition.
				if (groupGridItem.getInfo().getType() == 1) {
					saveContainer(((GridItem)groupGridItem.getInfo()).getPosition(), font);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void citrus() {}
	
}
