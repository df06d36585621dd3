package com.pritavan.app.launcherpp.freemium.panel;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.pritavan.android.util.view.PritavanFrameLayout;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;

import java.io.File;

/**
 * A home-screen panel. The type (0 all apps, 1 apps list, 2 pill, 3 clock, 4 search bar) picks the
 * class; the id is the instance whose data files live under panels/<class>/<id>/. Id 0 shows the
 * defaults and never writes, a negative id is a bare preview.
 */
public abstract class Panel extends PritavanFrameLayout {

	protected int id;

	public Panel(LauncherActivity activity, int id) {
		super(activity);
		this.id = id;
	}

	public abstract void refresh();

	public abstract String getName();

	public abstract Drawable getThumbnail();

	public abstract View getView();

	/**
	 * Long presses on the panel's views are handed to the target, the screen item holding the
	 * panel, so the panel can be dragged and edited like any other item.
	 */
	public void setOnLongClickTarget(final View target) {
		setLongClickListener(this, new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return target.performLongClick();
			}

		});
	}

	private static void setLongClickListener(View view, OnLongClickListener listener) {
		view.setOnLongClickListener(listener);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setLongClickListener(group.getChildAt(i), listener);
			}
		}
	}

	private static Class<? extends Panel> classOfType(int type) {
		switch (type) {
		case 0:
			return PanelAllApps.class;
		case 1:
			return PanelAppsList.class;
		case 2:
			return PanelPill.class;
		case 3:
			return PanelClock.class;
		case 4:
			return PanelSearchBar.class;
		default:
			throw new IllegalArgumentException("No panel of type " + type);
		}
	}

	public static Panel create(LauncherActivity activity, int type, int id) {
		switch (type) {
		case 0:
			return new PanelAllApps(activity, id);
		case 1:
			return new PanelAppsList(activity, id);
		case 2:
			return new PanelPill(activity, id);
		case 3:
			return new PanelClock(activity, id);
		case 4:
			return new PanelSearchBar(activity, id);
		default:
			throw new IllegalArgumentException("No panel of type " + type);
		}
	}

	/**
	 * A new instance id of the given type; its data folder is created.
	 */
	public static int getPanelResource(LauncherApplication application, int type) {
		return Persistence.allocatePanelId(application, classOfType(type));
	}

	public static void deletePanel(LauncherApplication application, int type, int id) {
		Persistence.deAllocatePanelId(application, classOfType(type), id);
	}

	public static File getDataFile(LauncherApplication application, int type, int id, String name) {
		return Persistence.getPanelFile(application, classOfType(type), id, name);
	}

	/**
	 * What a panel type offers: whether it has an editor (open), whether it can be resized
	 * horizontally (expanded) and vertically (locked), its minimum size in px (columns x rows) and
	 * its size when placed (itemCount x iconSize).
	 */
	public static class PanelInfo {
		public final int id;
		public final boolean open, expanded, locked;
		public final int columns, rows, itemCount, iconSize;

		public PanelInfo(int id, boolean open, boolean expanded, boolean locked, int columns, int rows,
				int itemCount, int iconSize, boolean listsApps) {
			this.id = id;
			this.open = open;
			this.expanded = expanded;
			this.locked = locked;
			this.columns = columns;
			this.rows = rows;
			this.itemCount = itemCount;
			this.iconSize = iconSize;
		}
	}
}
