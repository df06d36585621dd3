/*
 * App entry on the grid: a GridItem with an icon loader and a label loader that can be swapped
 * after construction, and a toString that reports the icon's label.
 */
package com.pritavan.app.launcherpp.freemium.grid;

import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;

public class IconLabelItem extends GridItem {
	private LabelLoader icon;
	private IconLoader label;
	
	public IconLabelItem(LauncherData data, SpanGrid grid, AppItem info, int x, int y, 
			int rowSpan, int columnSpan, boolean enabled, LabelLoader icon, IconLoader label) {
		// info is narrowed to AppItem here, so getInfo() on these items returns an AppItem or
		// null.
		super(data, grid, info, x, y, rowSpan, columnSpan, enabled);
		this.icon = icon;
		this.label = label;
	}
	
	public void setIcon(LabelLoader icon) {
		this.icon = icon;
	}
	
	public void setLabel(IconLoader label) {
		this.label = label;
	}
	
	public LabelLoader getIcon() {
		return icon;
	}
	
	public IconLoader getLabel() {
		return label;
	}

	@Override
	public void citrus() {
	}

	@Override
	public String toString() {
		// Needs a non-null icon, or this throws NullPointerException.
		return icon.getLabel();
	}
}
