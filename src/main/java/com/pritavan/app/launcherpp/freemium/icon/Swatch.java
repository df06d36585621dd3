/*
 * Describes a color either as a fixed ARGB value or as a palette swatch combined with a tint.
 * resolveColor makes that choice each time it is called, so the results follow the current
 * launcher palette.
 */
package com.pritavan.app.launcherpp.freemium.icon;

import android.graphics.Color;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;

public class Swatch {

	/**
	 * A non-zero value selects the palette path in resolveColor, and toString shows AUTO or
	 * MANUAL.
	 */
	private int auto;
	private int color;
	private int kind;
	private int tint;
	private int modifier;
	
	/**
	 * @param auto non-zero to pick the color from the launcher palette
	 * @param color color used when not picked automatically
	 * @param kind palette swatch to pick (0 dominant ... 8 muted inverse)
	 * @param tint color combined with the picked swatch
	 * @param modifier 0 none, 1 lighten, 2 darken, 3 multiply
	 */
	public Swatch(int auto, int color, int kind, int tint, int modifier) {
		super();
		this.auto = auto;
		this.color = color;
		this.kind = kind;
		this.tint = tint;
		this.modifier = modifier;
	}
	
	/**
	 * Maps kinds 0 to 8 onto the LauncherData palette getters; any other kind yields 0.
	 */
	private int pickColor(LauncherData data) {
		int color = 0;
		
		switch (this.kind) {
		case 0:
			color = data.getDominantColor();
			break;
		case 1:
			color = data.getVibrantColor();
			break;
		case 2:
			color = data.getVibrantLightColor();
			break;
		case 3:
			color = data.getVibrantDarkColor();
			break;
		case 4:
			color = data.getVibrantInverseColor();
			break;
		case 5:
			color = data.getMutedColor();
			break;
		case 6:
			color = data.getMutedLightColor();
			break;
		case 7:
			color = data.getMutedDarkColor();
			break;
		case 8:
			color = data.getMutedInverseColor();
			break;
		}
		
		return color;
	}

	public int getAuto() {
		return auto;
	}
	
	public int resolveColor(LauncherApplication app) {
		int result = 0;
		
		LauncherData data = app.getLauncherData();
		
		// The palette is used only when auto is set and the application has a wallpaper blur;
		// otherwise the fixed color is returned, whatever kind and modifier say. An auto swatch
		// whose modifier is outside 0 to 3 resolves to 0.
		if (this.auto != 0 && app.getWallpaperBlur() != null) {
			switch (this.modifier) {
			case 0:
				
				result = this.pickColor(data);
				
				break;
			case 1:
				int picked = this.pickColor(data);
				
				// Lighten adds the tint channel by channel, capped at 255: picked 0xFF804020 with
				// tint 0x00202020 gives 0xFFA06040.
				result = Color.argb(
						Math.min(255, Color.alpha(picked) + Color.alpha(this.tint)),
						Math.min(255, Color.red(picked) + Color.red(this.tint)),
						Math.min(255, Color.green(picked) + Color.green(this.tint)),
						Math.min(255, Color.blue(picked) + Color.blue(this.tint)));
				break;
			case 2:
				picked = this.pickColor(data);
				
				// Darken subtracts the tint per channel, floored at 0, so the same tint turns
				// 0xFF804020 into 0xFF602000.
				result = Color.argb(
						Math.max(0, Color.alpha(picked) - Color.alpha(this.tint)),
						Math.max(0, Color.red(picked) - Color.red(this.tint)),
						Math.max(0, Color.green(picked) - Color.green(this.tint)),
						Math.max(0, Color.blue(picked) - Color.blue(this.tint)));
				break;
			case 3:
				picked = this.pickColor(data);
				
				// Multiply scales each channel by tint/255 with integer division: red 200 with a
				// tint red of 128 gives 25600 / 255 = 100, and a tint channel of 255 leaves that
				// channel unchanged.
				result = Color.argb(
						Color.alpha(picked) * Color.alpha(this.tint) / 255,
						Color.red(picked) * Color.red(this.tint) / 255,
						Color.green(picked) * Color.green(this.tint) / 255,
						Color.blue(picked) * Color.blue(this.tint) / 255);
				break;
			}
		} else {
			result = this.color;
		}
		
		return result;
	}
	
	public int getColor() {
		return color;
	}

	public int getKind() {
		return kind;
	}

	public void citrus() {
	}

	public int getTint() {
		return tint;
	}

	public int getModifier() {
		return modifier;
	}
	
	@Override
	public String toString() {
		String kind = "ERROR";
		switch (this.kind) {
		case 0:
			kind = "DOMINANT";
			break;
		case 1:
			kind = "VIBRANT";
			break;
		case 2:
			kind = "VIBRANT_LIGHT";
			break;
		case 3:
			kind = "VIBRANT_DARK";
			break;
		case 4:
			kind = "VIBRANT_INVERSE";
			break;
		case 5:
			kind = "MUTED";
			break;
		case 6:
			kind = "MUTED_LIGHT";
			break;
		case 7:
			kind = "MUTED_DARK";
			break;
		case 8:
			kind = "MUTED_INVERSE";
			break;
		}
		
		String modifier = "ERROR";
		switch (this.modifier) {
		case 0:
			modifier = "MODIFIER_NONE";
			break;
		case 1:
			modifier = "MODIFIER_LIGHTEN";
			break;
		case 2:
			modifier = "MODIFIER_DARKEN";
			break;
		case 3:
			modifier = "MODIFIER_MULTIPLY";
			break;
		}
		
		return 
				"" + 
				(this.auto == 0 ? "MANUAL" : "AUTO") + 
				" " + Integer.toHexString(this.color) + 
				" > " + 
				kind + 
				" , " + Integer.toHexString(this.tint) + 
				" , " + modifier;
	}

}
