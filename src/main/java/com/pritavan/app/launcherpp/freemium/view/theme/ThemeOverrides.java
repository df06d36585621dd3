package com.pritavan.app.launcherpp.freemium.view.theme;

/**
 * The colours a theme package brings (its "skin"), as ThemePackage reads them from the package's
 * resources and ThemesViewDetails applies them. A null colour is one the package does not set, and
 * leaves that style as it is.
 */
public class ThemeOverrides {

	public boolean overallTheme;

	/** Page indicator colour of the desktop. */
	public Integer desktopBackground;

	/** Label text and shadow colours of the desktop and the docks. */
	public Integer primaryColor;
	public Integer secondaryColor;
	public Integer secondaryTextColor;

	/** Label text and shadow colours of the folders. */
	public Integer iconColor;
	public Integer iconSecondaryColor;

	/** Background, text and shadow colours of the app drawer. */
	public Integer appDrawerColor;
	public Integer appDrawerTextColor;
	public Integer appDrawerSecondaryColor;
}
