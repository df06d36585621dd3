package com.pritavan.app.launcherpp.freemium;

import android.content.ComponentName;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;

import com.pritavan.app.launcherpp.freemium.icon.Swatch;

/**
 * Shared constants: animation curves, the default colours of the settings screens and the
 * component keys that stand for the launcher's own pickers. A Swatch here is always a fixed
 * colour (auto 0), except the SWATCH_ defaults of a new layout, which follow the wallpaper palette
 * (auto 1, kind 0 dominant ... 8 muted inverse, modifier 0 none, 1 lighten, 2 darken).
 */
public final class DefaultStyles {

	private DefaultStyles() {
	}

	// Curves

	public static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
	public static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
	public static final Interpolator DECELERATE_INTERPOLATOR_2 = new DecelerateInterpolator(2f);
	public static final Interpolator DECELERATE_INTERPOLATOR_08 = new DecelerateInterpolator(0.8f);
	public static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
	public static final Interpolator ACCELERATE_INTERPOLATOR_2 = new AccelerateInterpolator(2f);
	public static final Interpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
	/** Fades of the desktop and docks: quick start, long soft end. */
	public static final Interpolator FADE_INTERPOLATOR = new DecelerateInterpolator(1.5f);
	/** Circular reveals and bounds changes: fast out, slow in. */
	public static final Interpolator REVEAL_INTERPOLATOR = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
	public static final Interpolator TRANSITION_INTERPOLATOR = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
	/** Icon tap feedback: runs a little past its end and settles back. */
	public static final Interpolator ICON_INTERPOLATOR = new OvershootInterpolator(1.5f);
	public static final Interpolator ICON_FADE_INTERPOLATOR = new AccelerateInterpolator(1.5f);
	/** Settling of a flung page: (t - 1)^5 + 1, the curve pagers use. */
	public static final Interpolator PAGE_SWITCH_INTERPOLATOR = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			t -= 1f;
			return t * t * t * t * t + 1f;
		}
	};

	// Fixed colours

	public static final Swatch TRANSPARENT_STYLE = fixed(0x00000000);
	public static final Swatch CLEAR_STYLE = fixed(0x00ffffff);
	public static final Swatch EMPTY_STYLE = fixed(0x00808080);
	public static final Swatch TRANSLUCENT_STYLE = fixed(0x80000000);
	public static final Swatch DARK_OVERLAY_STYLE = fixed(0xb3000000);
	public static final Swatch DARK_SHADOW_STYLE = fixed(0xde000000);
	public static final Swatch WHITE_STYLE = fixed(0xffffffff);
	public static final Swatch WHITE_SOLID_STYLE = fixed(0xfffafafa);
	public static final Swatch WHITE_FILL_STYLE = fixed(0xf2ffffff);
	public static final Swatch WHITE_OUTLINE_STYLE = fixed(0xe6ffffff);
	public static final Swatch WHITE_BORDER_STYLE = fixed(0x99ffffff);
	public static final Swatch SEMI_WHITE_STYLE = fixed(0x80ffffff);
	public static final Swatch RED_OUTLINE_STYLE = fixed(0xffe53935);
	public static final Swatch RED_SHADOW_STYLE = fixed(0x99b71c1c);
	public static final Swatch DARK_RED_STYLE = fixed(0xffb71c1c);
	public static final Swatch PALE_YELLOW_STYLE = fixed(0xfffff59d);
	public static final Swatch SOFT_GRAY_STYLE = fixed(0xffbdbdbd);
	public static final Swatch LIGHT_GRAY_STYLE = fixed(0xffe0e0e0);
	public static final Swatch BLUE_GRAY_STYLE = fixed(0xff607d8b);
	public static final Swatch CALLOUT_TEXT_STYLE = fixed(0xff212121);
	public static final Swatch ALPHABET_NORMAL_STYLE = fixed(0xff757575);
	public static final Swatch LABEL_COLOR = fixed(0xffffffff);
	public static final Swatch LABEL_SHADOW_COLOR = fixed(0xa0000000);
	public static final Swatch SHADOW_COLOR = fixed(0x60000000);
	public static final Swatch BACKDROP_COLOR = fixed(0x66000000);
	public static final Swatch SCREEN_COLOR = fixed(0xeefafafa);
	public static final Swatch BORDER_COLOR = fixed(0x33000000);

	// Defaults of a new layout, taken from the wallpaper palette

	public static final Swatch SWATCH_NONE = fixed(0x00000000);
	public static final Swatch SWATCH_TEXT = fixed(0xffffffff);
	public static final Swatch SWATCH_SHADOW = fixed(0xa0000000);
	public static final Swatch SWATCH_ACCENT = new Swatch(1, 0xff2196f3, 1, 0, 0);
	public static final Swatch SWATCH_FILL = new Swatch(1, 0xfffafafa, 6, 0, 0);
	public static final Swatch SWATCH_STROKE = new Swatch(1, 0xff1976d2, 3, 0, 0);
	public static final Swatch SWATCH_SCROLL_BAR = new Swatch(1, 0x80ffffff, 6, 0x80000000, 2);
	public static final Swatch SWATCH_FAST_SCROLL = new Swatch(1, 0xff2196f3, 1, 0, 0);
	public static final Swatch SWATCH_PAGE_INDICATOR = new Swatch(1, 0xccffffff, 6, 0, 0);
	public static final Swatch SWATCH_DOCK_BACKGROUND = new Swatch(1, 0x66000000, 7, 0x99000000, 3);
	public static final Swatch SWATCH_DOCK_BORDER = new Swatch(1, 0x33ffffff, 6, 0x33000000, 2);
	public static final Swatch SWATCH_FOLDER_BACKGROUND = new Swatch(1, 0xeefafafa, 6, 0x11000000, 2);
	public static final Swatch SWATCH_FOLDER_BORDER = new Swatch(1, 0x33000000, 7, 0x33000000, 3);
	public static final Swatch SWATCH_FOLDER_HOVER = new Swatch(1, 0x66ffffff, 2, 0x66000000, 3);
	public static final Swatch SWATCH_DRAWER_BACKGROUND = new Swatch(1, 0xf2fafafa, 6, 0x0d000000, 2);
	public static final Swatch SWATCH_DRAWER_BAR = new Swatch(1, 0xff2196f3, 3, 0, 0);
	public static final Swatch SWATCH_DRAWER_TEXT = fixed(0xde000000);
	public static final Swatch SWATCH_DRAWER_TITLE = fixed(0xffffffff);
	public static final Swatch SWATCH_DRAWER_TAB = fixed(0xb3ffffff);
	public static final Swatch SWATCH_DRAWER_TAB_SELECTED = fixed(0xffffffff);
	public static final Swatch SWATCH_DRAWER_PAGE_INDICATOR = new Swatch(1, 0x8a000000, 3, 0, 0);

	// Component keys: they name no activity, only what a picked icon or picker stands for

	private static final String PACKAGE = "com.pritavan.app.launcherpp.freemium";
	/** No wallpaper picker chosen: the buttons band lists every picker. */
	public static final ComponentName NONE_COMPONENT = new ComponentName(PACKAGE, "none");
	public static final ComponentName FOLDER_COMPONENT = new ComponentName(PACKAGE, "folder");
	public static final ComponentName BACKGROUND_COMPONENT = new ComponentName(PACKAGE, "iconframe.background");
	public static final ComponentName MASK_COMPONENT = new ComponentName(PACKAGE, "iconframe.mask");
	public static final ComponentName OVERLAY_COMPONENT = new ComponentName(PACKAGE, "iconframe.overlay");
	public static final ComponentName APP_DRAWER_ACTION_COMPONENT = new ComponentName(PACKAGE, "action.appdrawer");

	private static Swatch fixed(int color) {
		return new Swatch(0, color, 0, 0, 0);
	}
}
