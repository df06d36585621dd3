/*
 * A grid item that launches an Intent. It holds the item's title, an enabled flag, and the
 * LabelLoader and IconLoader used to show it. Both loaders can be replaced after construction.
 */
package com.pritavan.app.launcherpp.freemium.grid;

import android.content.Intent;

import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.data.ShortcutItem;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;

public class IntentItem extends GridItem {

	private Intent intent;
	private String title;

	private boolean enabled;

	private LabelLoader descriptor;

	private IconLoader handler;

	public IntentItem(LauncherData launcherData, SpanGrid grid, ShortcutItem shortcut, int column, int row, int spanX, int spanY, boolean displayed, LabelLoader descriptor, IconLoader handler, Intent intent, String title, boolean enabled) {
		super(launcherData, grid, shortcut, column, row, spanX, spanY, displayed);

		this.intent = intent;
		this.title = title;
		this.descriptor = descriptor;
		this.handler = handler;

		this.enabled = enabled;
	}

	public void setHandler(IconLoader handler) {
		this.handler = handler;
	}

	public void setDescriptor(LabelLoader descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * Returns the enabled flag given to the constructor, which nothing in this class changes
	 * later.
	 */
	public boolean isConfigured() {
		return enabled;
	}

	public Intent getIntent() {
		return intent;
	}

	public String getTitle() {
		return title;
	}

	public LabelLoader getDescriptor() {
		return descriptor;
	}

	public IconLoader getHandler() {
		return handler;
	}

	@Override
	public String toString() {
		// Uses the descriptor's label, so a descriptor must be set before this item is printed or
		// shown as text.
		return descriptor.getLabel();
	}
}
