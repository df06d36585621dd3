/*
 * Parses a colon-separated font spec into family, style digit and source, and resolves a Typeface
 * for it once, at construction; the getters return those parsed parts.
 */
package com.pritavan.app.launcherpp.freemium.icon;

import android.graphics.Typeface;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;

public class FontSpec {
	
	private String spec;
	private String family;
	private int style;
	private String source;
	
	private Typeface typeface;
	
	public FontSpec(LauncherApplication context, String spec)
	{
		this.spec = spec;
		// Family sits between the first two colons, style is the single digit right after the
		// second, and source is everything after the third: "priv:serif:1:abc" gives family
		// "serif", style 1 and source "abc". A missing second colon makes the family substring
		// throw, and a missing third colon makes source the whole spec.
		int colon1 = spec.indexOf(':');
		int colon2 = spec.indexOf(':', colon1 + 1);
		int colon3 = spec.indexOf(':', colon2 + 1);
		
		this.family = spec.substring(colon1 + 1, colon2);
		this.style = spec.charAt(colon2 + 1) - '0';
		this.source = spec.substring(colon3 + 1);
		
		// Only the "priv:" and "pers:" prefixes produce a typeface; any other prefix leaves
		// getTypeface() returning null.
		if (spec.startsWith("priv:"))
		{
			typeface = Typeface.create(this.family, this.style);
		}
		else if (spec.startsWith("pers:"))
		{
			typeface = Persistence.loadTypeface(context, this.family);
		}
	}

	public String getSpec() {
		return spec;
	}

	public String getFamily() {
		return family;
	}

	public int getStyle() {
		return style;
	}

	public void citrus() {
	}

	public String getSource() {
		return source;
	}
	
	public Typeface getTypeface()
	{
		return this.typeface;
	}

}
