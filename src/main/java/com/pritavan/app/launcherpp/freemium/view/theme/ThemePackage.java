/*
 * Describes one installed theme package, or the launcher's own built-in theme, and loads the parts
 * of it the user asks for. loadAll finds packages answering any of four known theme intents,
 * builds one entry per package and sorts them with the built-in theme first. applyTheme then fills
 * the icon theme, font, wallpaper resource id and colour overrides from the package's resources;
 * the getters return whatever the last applyTheme or reset left. The built-in entry has no foreign
 * resources and gets fixed defaults instead.
 */
package com.pritavan.app.launcherpp.freemium.view.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Theme state is only filled in by applyTheme and cleared by reset; until then the getters return
 * null or 0.
 */
public class ThemePackage {

	private IconTheme iconTheme;
	private FontSpec font;
	private int wallpaperRes;
	private ThemeOverrides themeColors;
	
	public String packageName;
	public String label;
	public Drawable icon;

	/**
	 * Resources of the theme package itself; stays null for the launcher's own package and when
	 * the package lookup fails.
	 */
	private Resources resources;
	
	/**
	 * For the launcher's own package, the label and icon come from this app and resources stay
	 * null. For any other package they come from the package manager, and a lookup failure is
	 * logged and leaves label, icon and resources null.
	 */
	public ThemePackage(Context context, String packageName) {
		this.packageName = packageName;
		if (this.packageName.equals(context.getPackageName())) {
			this.label = context.getResources().getString(R.string.system);
			this.icon = context.getResources().getDrawable(R.drawable.ic_android);
		}
		else {
			try {
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo appInfo = packageManager.getApplicationInfo(this.packageName, PackageManager.GET_META_DATA);
				this.label = context.getPackageManager().getApplicationLabel(appInfo).toString();
				this.icon = appInfo.loadIcon(packageManager);
				resources = packageManager.getResourcesForApplication(this.packageName);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Returns the built-in theme plus one entry per distinct package found by the four theme
	 * queries. Packages keep first-seen order before sorting, so a package matching several
	 * intents appears once.
	 */
	public static ThemePackage[] loadAll(final LauncherActivity context) {
		PackageManager packageManager = context.getPackageManager();
		final ThemePackage defaultPack;
		List<ResolveInfo> packs1 = packageManager.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);
		List<ResolveInfo> packs2 = packageManager.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), PackageManager.GET_META_DATA);
		List<ResolveInfo> packs3 = packageManager.queryIntentActivities(new Intent("com.novalauncher.THEME"), PackageManager.GET_META_DATA);
		List<ResolveInfo> packs4 = packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN)
				.addCategory("com.anddoes.launcher.THEME"), PackageManager.GET_META_DATA);
		List<String> packages = new ArrayList<String>(packs1.size() + packs2.size() + packs3.size() + packs4.size());
		for (ResolveInfo info : packs1) {
			packages.add(info.activityInfo.packageName);
		}
		for (ResolveInfo info : packs2) {
			if (!packages.contains(info.activityInfo.packageName)) {
				packages.add(info.activityInfo.packageName);
			}
		}
		for (ResolveInfo info : packs3) {
			if (!packages.contains(info.activityInfo.packageName)) {
				packages.add(info.activityInfo.packageName);
			}
		}
		for (ResolveInfo info : packs4) {
			if (!packages.contains(info.activityInfo.packageName)) {
				packages.add(info.activityInfo.packageName);
			}
		}
		
		// The array has one extra slot so the launcher's own theme always occupies it alongside
		// the discovered packs.
		ThemePackage[] packs = new ThemePackage[packages.size() + 1];
		defaultPack = packs[0] = new ThemePackage(context, context.getPackageName());
		for (int current = 0; current < packages.size(); current++) {
			packs[current + 1] = new ThemePackage(context, packages.get(current));
		}
		Arrays.sort(packs, new Comparator<ThemePackage>()
		{
			// The built-in entry is identified by reference, not by package name. It sorts before
			// everything else, and the rest are ordered by label ignoring case.
			public int compare(ThemePackage l, ThemePackage r)
			{
				//push the system theme to the top of the list
				if (l==defaultPack) {
					return Integer.MIN_VALUE;
				}
				else if (r==defaultPack) {
					return Integer.MAX_VALUE;
				}
				else {
					return l.label.compareToIgnoreCase(r.label);
				}
			}

			public void citrus() {}
		});
		
		return packs;
	}
	
	/**
	 * Drops all applied theme parts so the getters return null or 0 until applyTheme runs again.
	 */
	public void reset() {
		iconTheme = null;
		font = null;
		wallpaperRes = 0;
		themeColors = null;
	}
	
	/**
	 * Each flag loads one part; a part whose flag is false keeps its previous value, so reset
	 * first for a clean state. The built-in theme ignores the flags and always sets icon theme,
	 * font, wallpaper and colours to fixed values.
	 */
	public void applyTheme(final LauncherActivity context, boolean icon, boolean deepIcon, boolean font, boolean wallpaper, boolean colors) {
		LauncherApplication app = (LauncherApplication)context.getApplicationContext();
		if (this.packageName.equals(context.getPackageName())) {
			// A bare IconTheme, so the built-in theme's icon theme has no pack drawables or
			// layers.
			iconTheme = new IconTheme();
			this.font = new FontSpec(app, "priv:sans-serif-condensed:0:Sans serif condensed");
			wallpaperRes = 0;
			themeColors = new ThemeOverrides();
            themeColors.overallTheme = true;
            themeColors.primaryColor = 0xffffffff; 
            themeColors.secondaryColor = 0xff000000;            
            themeColors.secondaryTextColor = 0xffffffff;
            themeColors.iconColor = 0xffffffff;
            themeColors.iconSecondaryColor = 0xff000000;
            themeColors.appDrawerColor = DefaultStyles.DARK_SHADOW_STYLE.getColor();
            themeColors.appDrawerTextColor = DefaultStyles.BLUE_GRAY_STYLE.getColor();
            themeColors.appDrawerSecondaryColor = DefaultStyles.RED_OUTLINE_STYLE.getColor();
		}
		else {
			if (icon) {
				iconTheme = IconTheme.load(this, deepIcon);
			}
			if (font) {
				try {
	                // Copies the pack's themefont.ttf into the app's storage under the name temp,
	                // then refers to that copy in the font spec together with the current label
	                // font style and this pack's label. Any failure leaves no font.
	                InputStream themeFontInputStream = new BufferedInputStream(resources.getAssets().open("themefont.ttf"));
	                Persistence.saveFont(app, themeFontInputStream, "temp");
	                this.font = new FontSpec(app,
	                        "pers:temp:" + app.getLauncherData().getLabelFont().getStyle() + ":" + label);
	                themeFontInputStream.close();
	            }
	            catch (Throwable t) {
	                t.printStackTrace();
	                this.font = null;
	            }
			}
			if (wallpaper) {
				try {
					// Lookup order: drawable theme_wallpaper, drawable default_wallpaper, then a
					// string default_wallpaper or theme_wallpaper whose value names a drawable. 0
					// means the pack has no wallpaper.
					int drawableId = resources.getIdentifier("theme_wallpaper", "drawable", packageName);
		            if (drawableId == 0) {
		                drawableId = resources.getIdentifier("default_wallpaper", "drawable", packageName);
		            }
		            if (drawableId == 0) {
		                int stringId = resources.getIdentifier("default_wallpaper", "string", packageName);
		                if (stringId == 0) {
		                    stringId = resources.getIdentifier("theme_wallpaper", "string", packageName);
		                }
		                if (stringId != 0) {
		                    String drawableString = resources.getString(stringId);
		                    drawableId = resources.getIdentifier(drawableString, "drawable", packageName);
		                }
		            }
		            if (drawableId != 0) {
		                wallpaperRes = drawableId;
		            }
		            else {
		                wallpaperRes = 0;
		            }
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
			if (colors) {
				// Each colour is looked up under a first resource name and then a fallback name; 0
				// means neither exists. Both label and folder shadows fall back to
				// shadow_large_color.
				int useColoredLabels = resources.getIdentifier("overall_theme", "string", packageName);
	            int indicatorColor = resources.getIdentifier("desktop_indicator_color", "color", packageName);
	            if (indicatorColor == 0) {
	                indicatorColor = resources.getIdentifier("outline_color", "color", packageName);
	            }
	            int labelTextColor = resources.getIdentifier("icon_text_color", "color", packageName);
	            if (labelTextColor == 0) {
	                labelTextColor = resources.getIdentifier("homescreen_icon_text_color", "color", packageName);
	            }
	            int labelShadowColor = resources.getIdentifier("icon_shadow_color", "color", packageName);
	            if (labelShadowColor == 0) {
	                labelShadowColor = resources.getIdentifier("shadow_large_color", "color", packageName);
	            }
	            int folderTextColor = resources.getIdentifier("folder_text_color", "color", packageName);
	            if (folderTextColor == 0) {
	                folderTextColor = resources.getIdentifier("folder_item_text_color", "color", packageName);
	            }
	            int folderShadowColor = resources.getIdentifier("folder_shadow_color", "color", packageName);
	            if (folderShadowColor == 0) {
	                folderShadowColor = resources.getIdentifier("shadow_large_color", "color", packageName);
	            }
	            int drawerColor = resources.getIdentifier("config_drawer_color", "color", packageName);
	            if (drawerColor == 0) {
	                drawerColor = resources.getIdentifier("drawer_background_color", "color", packageName);
	            }
	            int drawerTextColor = resources.getIdentifier("drawer_text_color", "color", packageName);
	            if (drawerTextColor == 0) {
	                drawerTextColor = resources.getIdentifier("drawer_icon_text_color", "color", packageName);
	            }
	            int drawerShadowColor = resources.getIdentifier("drawer_shadow_color", "color", packageName);
	            
	            // A new overrides object is built only when the pack defines at least one of
	            // these; otherwise any earlier colour overrides stay in place.
	            if (useColoredLabels != 0
	                    || indicatorColor != 0
	                    || labelTextColor != 0
	                    || labelShadowColor != 0
	                    || folderTextColor != 0
	                    || folderShadowColor != 0
	                    || drawerColor != 0
	                    || drawerTextColor != 0
	                    || drawerShadowColor != 0)
	            {
	                themeColors = new ThemeOverrides();
                    if (useColoredLabels != 0) {
                        // overall_theme set to the string "0" turns overallTheme on; any other
                        // value turns it off.
                        themeColors.overallTheme = "0".equals(resources
                                .getString(useColoredLabels));
                    }
                    if (indicatorColor != 0) {
                        themeColors.desktopBackground = resources.getColor(indicatorColor);
                    }
                    if (labelTextColor != 0) {
                        themeColors.primaryColor = resources.getColor(labelTextColor);
                        // Colours are signed ints, so this is true for alpha 0x00 and for alpha
                        // 0x80 and above. Those get full alpha: 0x00336699 becomes 0xff336699. A
                        // colour like 0x40336699 is left as is.
                        if (themeColors.primaryColor <= 0xffffff) {
                            //force this color non-transparent
                            themeColors.primaryColor = 0xff000000 | themeColors.primaryColor;
                        }
                    }
                    if (labelShadowColor != 0) {
                        themeColors.secondaryColor = resources.getColor(labelShadowColor);
                    }
                    // Secondary text always follows the primary colour, even when the pack gave no
                    // label text colour and primaryColor still holds its initial value.
                    themeColors.secondaryTextColor = themeColors.primaryColor;
                    if (folderTextColor != 0) {
                        themeColors.iconColor = resources.getColor(folderTextColor);
                        if (themeColors.iconColor <= 0xffffff) {
                            //force this color non-transparent
                            themeColors.iconColor = 0xff000000 | themeColors.iconColor;
                        }
                    }
                    else if (labelTextColor != 0) {
                        themeColors.iconColor = themeColors.primaryColor;
                    }
                    if (folderShadowColor != 0) {
                        themeColors.iconSecondaryColor = resources.getColor(folderShadowColor);
                    }
                    else if (labelShadowColor != 0) {
                        themeColors.iconSecondaryColor = themeColors.secondaryColor;
                    }
                    if (drawerColor != 0) {
                        //use the drawer color with a fixed translucent alpha
                        themeColors.appDrawerColor = (0xff000000 | resources.getColor(drawerColor)) & 0x8fffffff;
                    }
                    if (drawerTextColor != 0) {
                        themeColors.appDrawerTextColor = resources.getColor(drawerTextColor);
                        if (themeColors.appDrawerTextColor <= 0xffffff) {
                            //force this color non-transparent
                            themeColors.appDrawerTextColor = 0xff000000 | themeColors.appDrawerTextColor;
                        }
                    }
                    else if (labelTextColor != 0) {
                        themeColors.appDrawerTextColor = themeColors.primaryColor;
                    }
                    if (drawerShadowColor != 0) {
                        themeColors.appDrawerSecondaryColor = resources.getColor(drawerShadowColor);
                    }
                    else if (labelShadowColor != 0) {
                        themeColors.appDrawerSecondaryColor = themeColors.secondaryColor;
                    }
                }
			}
		}
	}

	public String getPackageName() {
		return packageName;
	}

	public Resources getResources() {
		return resources;
	}

	public void citrus() {}

	public IconTheme getIconTheme() {
		return iconTheme;
	}

	public FontSpec getFont() {
		return font;
	}

	public int getWallpaperRes() {
		return wallpaperRes;
	}

	public ThemeOverrides getThemeColors() {
		return themeColors;
	}

	/**
	 * True only when the pack's assets contain themefont.ttf and it opens. Any failure, including
	 * a null resources object for the built-in theme, gives false.
	 */
	public boolean hasThemeFont() {
		boolean hasThemeFont = true;
		try {
		    resources.getAssets().open("themefont.ttf").close();
		}
		catch (Throwable t) {
			hasThemeFont = false;
		}
		return hasThemeFont;
	}
}
