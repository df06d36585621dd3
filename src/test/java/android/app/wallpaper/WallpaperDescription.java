package android.app.wallpaper;

/**
 * Stand-in for a class of Android SDK 36 that Robolectric 4.18.1's WallpaperManager shadow names in
 * its method signatures; SDK 35's android-all lacks it, so WallpaperManager fails to load without it.
 * Nothing here uses it.
 */
public final class WallpaperDescription {
}
