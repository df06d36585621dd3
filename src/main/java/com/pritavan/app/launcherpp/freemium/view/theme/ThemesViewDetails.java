/*
 * Shows the details of one installed theme package and applies the parts of it that the user
 * selects to the launcher's stored layout. showDetails applies the theme, then fills the panel
 * from the theme package's own resources and wires four checkboxes and an apply button. The apply
 * button runs a background thread that may change the icon pack, call saveTheme for fonts, render
 * a wallpaper and call applyTheme for colors, then refreshes the UI on the main thread. saveTheme
 * and applyTheme walk the desktop, the docks, the folders and the current screen, saving each
 * container through Persistence after it changes. setupOrRefresh(true) must run before the other
 * methods because it fills the activity, application and desktopModel fields they use.
 */
package com.pritavan.app.launcherpp.freemium.view.theme;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavan.android.util.color.ColorUtils;
import com.pritavan.android.util.screen.ScreenHelper;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.GridItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;

import java.util.ArrayList;

public class ThemesViewDetails extends ThemedFrameLayout {

	/**
	 * Set by showDetails before the details runnable runs, so getTheme returns the new package
	 * while the panel is still being filled.
	 */
	protected ThemePackage theme;
	/**
	 * These three are filled by setupOrRefresh(true); until then every method that uses them fails
	 * with a null reference.
	 */
	protected LauncherActivity activity;
	protected LauncherApplication application;
	protected LauncherData desktopModel;

	public ThemesViewDetails(Context context) {
		super(context);
	}

	public ThemesViewDetails(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ThemesViewDetails(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * With a null callback, the theme is applied and the panel is filled on the calling thread.
	 * Otherwise callback.onDismiss runs first, the apply runs on a new thread, and the panel is
	 * filled later on the UI thread.
	 */
	public void showDetails(final ThemePackage pkg, final FragmentThemes themesFragment, final FragmentThemes.Callback callback) {
		// This local shadows the theme field, so the runnables below read this value and not
		// whatever the field holds when they run.
		final ThemePackage theme = pkg;
		
		final Runnable r = new Runnable() {

			@Override
			public void run() {
				// When the application is not available, the skin, font and wallpaper checkboxes
				// get the pro_only_top background; when it is, resource 0 removes any background.
				findViewById(R.id.id_theme_details_check_skin).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				findViewById(R.id.id_theme_details_check_font).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				findViewById(R.id.id_theme_details_check_wallpaper).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
				
				// A part the theme lacks gets a checkbox that is unclickable, faded to alpha 0.1,
				// struck through and unchecked. Any other part starts checked.
				final CheckBox iconPackCheck = (CheckBox) findViewById(R.id.id_theme_details_check_iconpack);
				if (theme.getIconTheme() == null) {
					iconPackCheck.setClickable(false);
					iconPackCheck.setAlpha(0.1f);
					iconPackCheck.setPaintFlags(iconPackCheck.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					iconPackCheck.setChecked(false);
				} else {
					iconPackCheck.setChecked(true);
				}
				
				final CheckBox fontCheck = (CheckBox) findViewById(R.id.id_theme_details_check_font);
				if (theme.getFont() == null) {
					fontCheck.setClickable(false);
					fontCheck.setAlpha(0.1f);
					fontCheck.setPaintFlags(fontCheck.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					fontCheck.setChecked(false);
				} else {
					fontCheck.setChecked(true);
				}
				
				final CheckBox wallpaperCheck = (CheckBox) findViewById(R.id.id_theme_details_check_wallpaper);
				if (theme.getWallpaperRes() == 0) {
					wallpaperCheck.setClickable(false);
					wallpaperCheck.setAlpha(0.1f);
					wallpaperCheck.setPaintFlags(wallpaperCheck.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					wallpaperCheck.setChecked(false);
				} else {
					wallpaperCheck.setChecked(true);
				}
				
				final CheckBox skinCheck = (CheckBox) findViewById(R.id.id_theme_details_check_skin);
				if (theme.getThemeColors() == null) {
					skinCheck.setClickable(false);
					skinCheck.setAlpha(0.1f);
					skinCheck.setPaintFlags(skinCheck.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					skinCheck.setChecked(false);
				} else {
					skinCheck.setChecked(true);
				}
				
				// Without availability, the three pro parts start unchecked even when the theme
				// provides them, and only the icon pack stays checked.
				if (!((LauncherApplication) activity.getApplication()).isAvailable()) {
					fontCheck.setChecked(false);
					wallpaperCheck.setChecked(false);
					skinCheck.setChecked(false);
				}

				
				final Button button = (Button) findViewById(R.id.id_theme_details_apply);
				
				// These listeners are attached after the initial states are set, so those
				// setChecked calls do not trigger them.
				for (CompoundButton btn: new CompoundButton[] {iconPackCheck, fontCheck, wallpaperCheck, skinCheck})
					btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (((LauncherApplication)activity.getApplication()).isAvailable()) {
								button.setEnabled(iconPackCheck.isChecked() || 
									fontCheck.isChecked() || 
									wallpaperCheck.isChecked() ||
									skinCheck.isChecked());
							} else {
								// When not available, checking font, wallpaper or skin is undone
								// at once and the get-pro dialog is shown. The icon pack checkbox
								// is never reverted.
								if (buttonView == fontCheck || buttonView == wallpaperCheck || buttonView == skinCheck) {
									buttonView.setChecked(false);
									((LauncherApplication)activity.getApplication()).showGetProDialog(true);
								}
							}
						}
					});
				
				try {
					// Resources are read from the theme's own package. If that package cannot be
					// resolved, the catch below shows the failure toast and the apply button gets
					// no click listener.
					Resources res = activity.getPackageManager().getResourcesForApplication(theme.packageName);

					// getIdentifier returns 0 when a name is missing. The lookup tries drawable
					// theme_preview, then drawable theme_feature, then a string theme_preview or
					// theme_feature whose value names a drawable.
					int bannerId = res.getIdentifier("theme_preview", "drawable", theme.packageName);
					if (bannerId == 0)
						bannerId = res.getIdentifier("theme_feature", "drawable", theme.packageName);
					if (bannerId == 0) {
						int bannerDesc = res.getIdentifier("theme_preview", "string", theme.packageName);
						if (bannerDesc == 0)
							bannerDesc = res.getIdentifier("theme_feature", "string", theme.packageName);
						if (bannerDesc != 0)
							bannerId = res.getIdentifier(res.getString(bannerDesc), "drawable", theme.packageName);
					}
					
					// If every banner lookup fails, the package icon is shown instead.
					Drawable banner = bannerId == 0 ? theme.icon : res.getDrawable(bannerId);
					((ImageView) findViewById(R.id.id_theme_details_banner)).setImageDrawable(banner);
					
					// A theme_title string overrides the package label as the title.
					int titleId = res.getIdentifier("theme_title", "string", theme.packageName);
					String title = titleId == 0 ? theme.label : res.getString(titleId);
					((TextView) findViewById(R.id.id_theme_details_title)).setText(title);
					
					// The author line is authorName, followed on a new line by authorLink or, if
					// that is missing, developer_link. Without authorName, both author views are
					// hidden even if a link exists.
					int author = res.getIdentifier("authorName", "string", theme.packageName);
					int link = res.getIdentifier("authorLink", "string", theme.packageName);
					if (link == 0)
						link = res.getIdentifier("developer_link", "string", theme.packageName);
					
					String authorText;
					if (author != 0) {
						if (link != 0) {
							authorText = res.getString(author) + "<br/>" + res.getString(link);
						} else {
							authorText = res.getString(author);
						}
						
						((TextView) findViewById(R.id.id_theme_details_author)).setText(Html.fromHtml(authorText.replace("\n", "<br/>")));
					} else {
						((View) findViewById(R.id.id_theme_details_author_title)).setVisibility(View.GONE);
						((View) findViewById(R.id.id_theme_details_author)).setVisibility(View.GONE);
					}
					
					// Description and developer follow the same pattern: try two resource names in
					// order, convert newlines to <br/> for Html.fromHtml, and hide the title and
					// text views if neither name exists.
					int description = res.getIdentifier("theme_description", "string", theme.packageName);
					if (description == 0)
						description = res.getIdentifier("theme_info", "string", theme.packageName);
					if (description != 0) {
						((TextView) findViewById(R.id.id_theme_details_description)).setText(Html.fromHtml(res.getString(description).replace("\n", "<br/>")));
					} else {
						((View) findViewById(R.id.id_theme_details_description_title)).setVisibility(View.GONE);
						((View) findViewById(R.id.id_theme_details_description)).setVisibility(View.GONE);
					}

					int developer = res.getIdentifier("developerName", "string", theme.packageName);
					
					if (developer == 0)
						developer = res.getIdentifier("developer_name", "string", theme.packageName);
					if (developer != 0) {
						((TextView) findViewById(R.id.id_theme_details_developer)).setText(Html.fromHtml(res.getString(developer).replace("\n", "<br/>")));
					} else {
						((View) findViewById(R.id.id_theme_details_developer_title)).setVisibility(View.GONE);
						((View) findViewById(R.id.id_theme_details_developer)).setVisibility(View.GONE);
					}

					// Each click reads the checkbox states at that moment, so the user's last
					// toggles decide what gets applied.
					button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							themesFragment.showProgress(true);

							// The saves and the wallpaper rendering run off the UI thread; any
							// view work is posted back through runOnUiThread below.
							new Thread(new Runnable() {

								@Override
								public void run() {
									// Each part runs only if its checkbox is checked and the theme
									// supplies it. The wallpaper step checks only its checkbox,
									// because an unchecked checkbox is forced when the resource is
									// 0.
									if (iconPackCheck.isChecked() && theme.getIconTheme() != null) {
										application.getLauncherData().setIconTheme(theme.getIconTheme());
										Persistence.saveLauncher(application, application.getLauncherData());
									}
									
									if (fontCheck.isChecked() && theme.getFont() != null) {
										saveTheme(theme);
									}
									
									if (wallpaperCheck.isChecked()) {
										// The wallpaper drawable comes from the theme package's
										// Resources, not from this view's.
										Drawable wallpaper = theme.getResources().getDrawable(theme.getWallpaperRes());
										if (wallpaper != null) {
											final WallpaperManager wm = WallpaperManager.getInstance(activity);
											try {
												// The bitmap is built at the screen size that
												// ScreenHelper reports.
												Point size = ScreenHelper.getScreenSize(getResources(), (WindowManager) application.getSystemService(Context.WINDOW_SERVICE));

												// scale so the wallpaper fills the screen, centered
												float zoom = Math.min((float) wallpaper.getIntrinsicWidth() / (float) size.x, (float) wallpaper.getIntrinsicHeight() / (float) size.y);

												// For a 2000x1000 image on a 1000x2000 screen, the
												// ratios are 2 and 0.5, so zoom is 0.5, w=4000 and
												// h=2000. Then x=-1500 and y=0, and the sides fall
												// outside the bitmap and are cropped.
												int w = (int) ((float) wallpaper.getIntrinsicWidth() / zoom);
												int h = (int) ((float) wallpaper.getIntrinsicHeight() / zoom);

												int x = (size.x - w) / 2;
												int y = (size.y - h) / 2;

												Bitmap bmp = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
												Canvas c = new Canvas(bmp);
												wallpaper.setBounds(x, y, x + w, y + h);
												wallpaper.draw(c);
												
												// Any failure while building or setting the bitmap
												// is only logged; the remaining steps still run.
												wm.setBitmap(bmp);
											} catch (Exception e) {
												e.printStackTrace();
											}
											// This runs whether or not setBitmap succeeded.
											wm.forgetLoadedWallpaper();
										}
									}

									if (skinCheck.isChecked() && theme.getThemeColors() != null) {
										applyTheme(theme);
									}
									
									// Icons are reloaded on the worker thread after every selected
									// part is saved. The view refresh that depends on them is
									// posted afterwards.
									activity.reloadAllIcons();
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											activity.getAppDrawerFragment().initializeViews(false, true, false);
											activity.getDesktopFragment().refreshScreens(true, false, false);
											themesFragment.showProgress(false);
											Toast.makeText(activity, R.string.theme_apply_sucess, Toast.LENGTH_SHORT).show();
											activity.runGarbageCollection();
											
											// Leaves the themes screen for home only when the
											// themes fragment has auto-exit set.
											if (activity.getThemesFragment().isAutoExit()) {
												activity.gotoHome(true);
											}
										}
									});
								}
							}).start();
						}
					});
				} catch (Exception e) {
					// Any failure while reading the theme's resources ends the panel setup here
					// and shows the failure toast.
					e.printStackTrace();
					Toast.makeText(activity, R.string.theme_apply_failure, Toast.LENGTH_SHORT).show();
				}

				// onRefresh runs whether or not the resource lookups succeeded.
				if (callback != null)
					callback.onRefresh();
			}
		};

		// Both paths call applyTheme on the package with all five flags true before the panel is
		// filled.
		if (callback == null) {
			this.theme = theme;
			theme.applyTheme(activity, true, true, true, true, true);
			
			r.run();
			
		} else {
			
			callback.onDismiss();
			this.theme = theme;

			// The package-level apply runs off the UI thread. r is then posted because it touches
			// views.
			new Thread() {
				
				@Override
				public void run() {

					theme.applyTheme(activity, true, true, true, true, true);

					activity.runOnUiThread(r);
				}
			}.start();
		}
	}
	
	/**
	 * Folders are handled depth first: every folder's own grid gets the font and is saved before
	 * this container is. Only items whose info type is 1 are descended into.
	 */
	protected void saveContainer(SpanGrid container, FontSpec font) {

		// item type 1 is a folder
		for (com.pritavan.app.launcherpp.freemium.grid.GridItem item : container.getItems()) {
			if (item.getInfo().getType() == 1)
				saveContainer(((GridItem) item.getInfo()).getPosition(), font);
		}

		// The font is set on this container only after all of its folders are done, so each folder
		// grid is saved before its parent.
		container.setLabelFont(font);
		
		Persistence.saveScreen(application, container);
	}

	/**
	 * Runs on the apply worker thread. One FontSpec is built per area, and the style and label in
	 * its key come from the theme. A failure in any area is logged and skips the remaining areas,
	 * while the areas already saved stay saved.
	 */
	protected void saveTheme(ThemePackage theme) {

		try {

			// Each area switches the Persistence namespace before its FontSpec is created and
			// saved, so keep each setNamespace paired with its area. FontSpec keys have the form
			// "pers:<area>:<style>:<label>", for example "pers:dock:0:Neon" for style 0
			// and theme label Neon.
			Persistence.copyFont(application, "temp", "desktop");
			FontSpec desktopFont = new FontSpec(application, "pers:desktop:" + theme.getFont().getStyle() + ":" + theme.label);
			application.getLauncherData().getDesktop().setLabelFont(desktopFont);
			Persistence.saveDesktop(application, application.getLauncherData().getDesktop());

			// Each desktop screen, and every folder in it, gets the same desktop FontSpec.
			for (SpanGrid grid : application.getLauncherData().getDesktop().getScreens())
				saveContainer(grid, desktopFont);

			Persistence.copyFont(application, "temp", "dock");
			FontSpec dockFont = new FontSpec(application, "pers:dock:" + theme.getFont().getStyle() + ":" + theme.label);
			application.getLauncherData().getDockSettings().setLabelFont(dockFont);
			Persistence.saveDock(application, application.getLauncherData().getDockSettings());

			saveContainer(application.getLauncherData().getDockSettings().getGrid(), dockFont);

			Persistence.copyFont(application, "temp", "leftdock");
			FontSpec leftDockFont = new FontSpec(application, "pers:leftdock:" + theme.getFont().getStyle() + ":" + theme.label);
			application.getLauncherData().getLeftDock().setFont(leftDockFont);
			Persistence.saveLeftDock(application, application.getLauncherData().getLeftDock());
			// The left and right docks take their font through setFont and save their item grid
			// from getListener. The other docks use setLabelFont and getGrid.
			saveContainer(application.getLauncherData().getLeftDock().getListener(), leftDockFont);

			Persistence.copyFont(application, "temp", "rightdock");
			FontSpec rightDockFont = new FontSpec(application, "pers:rightdock:" + theme.getFont().getStyle() + ":" + theme.label);
			application.getLauncherData().getRightDock().setFont(rightDockFont);
			Persistence.save(application, application.getLauncherData().getRightDock());
			saveContainer(application.getLauncherData().getRightDock().getListener(), rightDockFont);

			Persistence.copyFont(application, "temp", "fixeddock");
			FontSpec fixedDockFont = new FontSpec(application, "pers:fixeddock:" + theme.getFont().getStyle() + ":" + theme.label);
			application.getLauncherData().getFixedDock().setLabelFont(fixedDockFont);
			Persistence.save(application, application.getLauncherData().getFixedDock());
			saveContainer(application.getLauncherData().getFixedDock().getGrid(), fixedDockFont);

			Persistence.copyFont(application, "temp", "folder");
			FontSpec folderFont = new FontSpec(application, "pers:folder:" + theme.getFont().getStyle() + ":" + theme.label);
			// The folder font is stored on the LauncherData itself and persisted with
			// saveLauncher.
			application.getLauncherData().setLabelFont(folderFont);
			Persistence.saveLauncher(application, application.getLauncherData());

			Persistence.copyFont(application, "temp", "appdrawer");
			FontSpec appDrawerFont = new FontSpec(application, "pers:appdrawer:" + theme.getFont().getStyle() + ":" + theme.label);
			// In the app drawer, one FontSpec is used as both icon style and label style. Folders
			// directly on the current screen then get the same font through saveContainer.
			application.getLauncherData().getCurrentScreen().setIconStyle(appDrawerFont);
			application.getLauncherData().getCurrentScreen().setLabelStyle(appDrawerFont);

			Persistence.save(application, application.getLauncherData().getCurrentScreen(), false);

			for (com.pritavan.app.launcherpp.freemium.grid.GridItem item : application.getLauncherData().getCurrentScreen().getItems()) {
				if (item.getInfo().getType() == 1)
					saveContainer(((GridItem) item.getInfo()).getPosition(), appDrawerFont);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void applyTheme(ThemePackage theme) {
		// Runs on the apply worker thread. Each color override is applied only when it is
		// non-null, and each area is saved right after it changes.
		ThemeOverrides overrides = theme.getThemeColors();

		ArrayList<GridItem> folders = new ArrayList<GridItem>();
		
		// Folders are gathered once, before any color changes, from the model cached at setup. The
		// icon color branches below use this list.
		collectFolders(folders);

		// The page indicator color is written to disk only by the saveDesktop calls in the primary
		// or secondary branches below, if either runs.
		if (overrides.desktopBackground != null) {

			application.getLauncherData().getDesktop().setPageIndicatorColor(new Swatch(0, overrides.desktopBackground, 1, 0, 0));
		}

		// The primary color goes to the desktop label, to every desktop screen's label, and to
		// each dock's main color and the label color of its item grid.
		if (overrides.primaryColor != null) {

			application.getLauncherData().getDesktop().setLabelColor(new Swatch(0, overrides.primaryColor, 1, 0, 0));
			Persistence.saveDesktop(application, application.getLauncherData().getDesktop());

			for (SpanGrid grid : application.getLauncherData().getDesktop().getScreens()) {
				grid.setLabelColor(new Swatch(0, overrides.primaryColor, 1, 0, 0));
				Persistence.saveScreen(application, grid);
			}

			application.getLauncherData().getDockSettings().setPrimaryColor(new Swatch(0, overrides.primaryColor, 1, 0, 0));
			Persistence.saveDock(application, application.getLauncherData().getDockSettings());
			application.getLauncherData().getDockSettings().getGrid().setLabelColor(new Swatch(0, overrides.primaryColor, 1, 0, 0));
			Persistence.saveScreen(application, application.getLauncherData().getDockSettings().getGrid());

			application.getLauncherData().getLeftDock().setBackgroundColor(new Swatch(0, overrides.primaryColor, 1, 0, 0));
			Persistence.saveLeftDock(application, application.getLauncherData().getLeftDock());
			application.getLauncherData().getLeftDock().getListener().setLabelColor(new Swatch(0, overrides.primaryColor, 1, 0, 0));
			Persistence.saveScreen(application, application.getLauncherData().getLeftDock().getListener());

			application.getLauncherData().getRightDock().setBackgroundColor(new Swatch(0, overrides.primaryColor, 1, 0, 0));
			Persistence.save(application, application.getLauncherData().getRightDock());
			application.getLauncherData().getRightDock().getListener().setLabelColor(new Swatch(0, overrides.primaryColor, 1, 0, 0));
			Persistence.saveScreen(application, application.getLauncherData().getRightDock().getListener());

			application.getLauncherData().getFixedDock().setBackgroundColor(new Swatch(0, overrides.primaryColor, 1, 0, 0));
			Persistence.save(application, application.getLauncherData().getFixedDock());
			application.getLauncherData().getFixedDock().getGrid().setLabelColor(new Swatch(0, overrides.primaryColor, 1, 0, 0));
			Persistence.saveScreen(application, application.getLauncherData().getFixedDock().getGrid());
		}

		// The secondary color mirrors the primary branch. It sets shadow colors on the containers
		// and the overlay on each item grid.
		if (overrides.secondaryColor != null) {

			application.getLauncherData().getDesktop().setShadowColor(new Swatch(0, overrides.secondaryColor, 1, 0, 0));
			Persistence.saveDesktop(application, application.getLauncherData().getDesktop());

			for (SpanGrid grid : application.getLauncherData().getDesktop().getScreens()) {
				grid.setOverlay(new Swatch(0, overrides.secondaryColor, 1, 0, 0));
				Persistence.saveScreen(application, grid);
			}

			application.getLauncherData().getDockSettings().setSecondaryColor(new Swatch(0, overrides.secondaryColor, 1, 0, 0));
			Persistence.saveDock(application, application.getLauncherData().getDockSettings());
			application.getLauncherData().getDockSettings().getGrid().setOverlay(new Swatch(0, overrides.secondaryColor, 1, 0, 0));
			Persistence.saveScreen(application, application.getLauncherData().getDockSettings().getGrid());

			application.getLauncherData().getLeftDock().setBackgroundShadowColor(new Swatch(0, overrides.secondaryColor, 1, 0, 0));
			Persistence.saveLeftDock(application, application.getLauncherData().getLeftDock());
			application.getLauncherData().getLeftDock().getListener().setOverlay(new Swatch(0, overrides.secondaryColor, 1, 0, 0));
			Persistence.saveScreen(application, application.getLauncherData().getLeftDock().getListener());

			application.getLauncherData().getRightDock().setBackgroundShadowColor(new Swatch(0, overrides.secondaryColor, 1, 0, 0));
			Persistence.save(application, application.getLauncherData().getRightDock());
			application.getLauncherData().getRightDock().getListener().setOverlay(new Swatch(0, overrides.secondaryColor, 1, 0, 0));
			Persistence.saveScreen(application, application.getLauncherData().getRightDock().getListener());

			application.getLauncherData().getFixedDock().setShadowColor(new Swatch(0, overrides.secondaryColor, 1, 0, 0));
			Persistence.save(application, application.getLauncherData().getFixedDock());
			application.getLauncherData().getFixedDock().getGrid().setOverlay(new Swatch(0, overrides.secondaryColor, 1, 0, 0));
			Persistence.saveScreen(application, application.getLauncherData().getFixedDock().getGrid());
		}

		// The icon color becomes the screen color and the label color of every collected folder's
		// grid. Each folder grid is saved on its own.
		if (overrides.iconColor != null) {

			application.getLauncherData().setScreenColor(new Swatch(0, overrides.iconColor, 1, 0, 0));
			Persistence.saveLauncher(application, application.getLauncherData());

			for (GridItem folder : folders) {
				folder.getPosition().setLabelColor(new Swatch(0, overrides.iconColor, 1, 0, 0));
				Persistence.saveScreen(application, folder.getPosition());
			}

		}

		if (overrides.iconSecondaryColor != null) {

			application.getLauncherData().setBorderColor(new Swatch(0, overrides.iconSecondaryColor, 1, 0, 0));
			Persistence.saveLauncher(application, application.getLauncherData());

			for (GridItem folder : folders) {
				folder.getPosition().setOverlay(new Swatch(0, overrides.iconSecondaryColor, 1, 0, 0));
				Persistence.saveScreen(application, folder.getPosition());
			}

		}

		// Each folder on the current screen gets the drawer color as first and
		// ColorUtils.contrastColor of it as second. The folder contents are saved before the
		// screen itself changes.
		if (overrides.appDrawerColor != null) {

			for (com.pritavan.app.launcherpp.freemium.grid.GridItem item : application.getLauncherData().getCurrentScreen().getItems())
				if (item.getInfo().getType() == 1) {
					GridItem grid = ((GridItem) item.getInfo());
					grid.setFirst(new Swatch(0, overrides.appDrawerColor, 1, 0, 0));
					grid.setSecond(new Swatch(0, ColorUtils.contrastColor(overrides.appDrawerColor), 1, 0, 0));
				}

			Persistence.saveAppDrawerContents(application, application.getLauncherData().getCurrentScreen());

			// When the current screen reports ready, the pressed image is the dark shadow style
			// and the drawer color goes to focused. Otherwise the drawer color goes to pressed.
			if (application.getLauncherData().getCurrentScreen().isReady()) {
				application.getLauncherData().getCurrentScreen().setPressedImage(DefaultStyles.DARK_SHADOW_STYLE);
				application.getLauncherData().getCurrentScreen().setFocusedImage(new Swatch(0, overrides.appDrawerColor, 1, 0, 0));
			} else {
				application.getLauncherData().getCurrentScreen().setPressedImage(new Swatch(0, overrides.appDrawerColor, 1, 0, 0));
			}
			// The background is the drawer color blended with opaque white at a factor of 0.5.
			application.getLauncherData().getCurrentScreen().setBackgroundImage(new Swatch(0, ColorUtils.blendColors(overrides.appDrawerColor, 0xFFFFFFFF, 0.5f), 1, 0, 0));
			Persistence.save(application, application.getLauncherData().getCurrentScreen(), false);
		}

		if (overrides.appDrawerTextColor != null) {

			for (com.pritavan.app.launcherpp.freemium.grid.GridItem item : application.getLauncherData().getCurrentScreen().getItems())
				if (item.getInfo().getType() == 1) {
					GridItem grid = ((GridItem) item.getInfo());
					grid.getPosition().setLabelColor(new Swatch(0, overrides.appDrawerTextColor, 1, 0, 0));
				}

			Persistence.saveAppDrawerContents(application, application.getLauncherData().getCurrentScreen());
			application.getLauncherData().getCurrentScreen().setDragImage(new Swatch(0, overrides.appDrawerTextColor, 1, 0, 0));
			Persistence.save(application, application.getLauncherData().getCurrentScreen(), false);
		}

		if (overrides.appDrawerSecondaryColor != null) {

			for (com.pritavan.app.launcherpp.freemium.grid.GridItem item : application.getLauncherData().getCurrentScreen().getItems())
				if (item.getInfo().getType() == 1) {
					GridItem grid = ((GridItem) item.getInfo());
					grid.getPosition().setOverlay(new Swatch(0, overrides.appDrawerSecondaryColor, 1, 0, 0));
				}

			Persistence.saveAppDrawerContents(application, application.getLauncherData().getCurrentScreen());
			application.getLauncherData().getCurrentScreen().setSelectedBackground(new Swatch(0, overrides.appDrawerSecondaryColor, 1, 0, 0));
			Persistence.save(application, application.getLauncherData().getCurrentScreen(), false);
		}

		// These four defaults are set and saved on every call, even when every override is null.
		application.getLauncherData().getCurrentScreen().setEmptyIcon(DefaultStyles.WHITE_STYLE);
		application.getLauncherData().getCurrentScreen().setDefaultIcon(DefaultStyles.TRANSPARENT_STYLE);
		application.getLauncherData().getCurrentScreen().setLabelTypeface(DefaultStyles.TRANSPARENT_STYLE);
		application.getLauncherData().getCurrentScreen().setLabelFont(DefaultStyles.RED_SHADOW_STYLE);
		
		Persistence.save(application, application.getLauncherData().getCurrentScreen(), false);
		
		// applyTheme is called off the UI thread, so the drawer refresh is posted to it.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				activity.getAppDrawerFragment().refresh(true, false, false, true, true, true);
			}
		});
	}

	/**
	 * Returns the package most recently passed to showDetails, or null before the first call.
	 */
	public ThemePackage getTheme() {
		return theme;
	}

	public void citrus() {}

	/**
	 * Adds only the type-1 items found directly in each container: desktop screens, the dock grid,
	 * the left and right dock listeners, the fixed dock grid and the current screen. Folders
	 * nested inside folders are not added. Items are appended to the list the caller passes in.
	 */
	public void collectFolders(ArrayList<GridItem> folders) {

		com.pritavan.app.launcherpp.freemium.grid.GridItem[] items;

		for (SpanGrid grid : desktopModel.getDesktop().getScreens())
			for (com.pritavan.app.launcherpp.freemium.grid.GridItem item : grid.getItems())
				if (item.getInfo().getType() == 1)
					folders.add((GridItem) item.getInfo());

		for (com.pritavan.app.launcherpp.freemium.grid.GridItem item : desktopModel.getDockSettings().getGrid().getItems())
			if (item.getInfo().getType() == 1)
				folders.add((GridItem) item.getInfo());

		for (com.pritavan.app.launcherpp.freemium.grid.GridItem item : desktopModel.getLeftDock().getListener().getItems())
			if (item.getInfo().getType() == 1)
				folders.add((GridItem) item.getInfo());

		for (com.pritavan.app.launcherpp.freemium.grid.GridItem item : desktopModel.getRightDock().getListener().getItems())
			if (item.getInfo().getType() == 1)
				folders.add((GridItem) item.getInfo());

		for (com.pritavan.app.launcherpp.freemium.grid.GridItem item : desktopModel.getFixedDock().getGrid().getItems())
			if (item.getInfo().getType() == 1)
				folders.add((GridItem) item.getInfo());

		items = desktopModel.getCurrentScreen().getItems();
		for (com.pritavan.app.launcherpp.freemium.grid.GridItem item : items)
			if (item.getInfo().getType() == 1)
				folders.add((GridItem) item.getInfo());

	}

	/**
	 * setup=true caches the activity from this view's context, which must be a LauncherActivity or
	 * the cast fails, along with its application and launcher data. setup=false only refreshes the
	 * pro-only backgrounds.
	 */
	public void setupOrRefresh(boolean setup) {
		
		if (setup) {
			activity = (LauncherActivity) this.getContext();
			application = (LauncherApplication) activity.getApplicationContext();
			desktopModel = application.getLauncherData();
		} else {
			// This repeats the badge logic from showDetails so the badges follow a change in
			// availability without rebuilding the checkbox states.
			findViewById(R.id.id_theme_details_check_skin).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
			findViewById(R.id.id_theme_details_check_font).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
			findViewById(R.id.id_theme_details_check_wallpaper).setBackgroundResource(((LauncherApplication) activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
		}
	}
}
