/*
 * Grid item for a widget. On top of GridItem's placement it adds icon and label loaders, visible
 * and selected flags, a preview mode and an optional action.
 */
package com.pritavan.app.launcherpp.freemium.grid;

import com.pritavan.app.launcherpp.freemium.actions.LauncherAction;
import com.pritavan.app.launcherpp.freemium.actions.PresetAction;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;

public class WidgetGridItem extends GridItem {
	private LabelLoader icon;
	private IconLoader label;
	private boolean visible, selected;
	private int rank;
	private LauncherAction action;
		
	public WidgetGridItem(LauncherData data, SpanGrid grid, com.pritavan.app.launcherpp.freemium.data.GridItem item, int x, int y,
			int rowSpan, int columnSpan, boolean enabled, LabelLoader icon, IconLoader label, boolean selected) {
		super(data, grid, item, x, y, rowSpan, columnSpan, enabled);
		this.icon = icon;
		this.label = label;
		// visible starts from the selected argument, while selected always starts false. The
		// preview mode is copied from data, so data must not be null.
		this.visible = selected;
		this.selected = false;
		this.rank = data.getPreviewMode();
		this.action = null;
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

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isVisible() {
		return this.visible;
	}

	@Override
	public void citrus() {
	}
	
	public boolean isSelected() {
		return selected;
	}

	@Override
	public String toString() {
		// Dereferences icon, so an item with a null icon throws NullPointerException here.
		return icon.getLabel();
	}
	
	public int getPreviewMode() {
		return rank;
	}

	/**
	 * Changes only this item's value; data is not written back.
	 */
	public void setPreviewMode(int rank) {
		this.rank = rank;
	}

	// A preset action with id 12 is not kept
	public void setAction(LauncherAction action) {
		// Any other action, including null, is stored unchanged.
		if (action instanceof PresetAction && ((PresetAction) action).getActionId() == 12) {
			this.action = null;
		} else {
			this.action = action;
		}
	}

	public LauncherAction getAction() {
		return action;
	}

}
