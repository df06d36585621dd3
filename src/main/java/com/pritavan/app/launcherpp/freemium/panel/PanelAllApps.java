/*
 * Shows a single icon filling the panel and runs preset action 1 when it is tapped. refresh reads
 * the icon's source and its two switches from the panel's data file, using defaults for preview
 * ids or when no file exists, and builds an IconLoader that reports back through onIconLoaded.
 * setIcon swaps the loader and, for real ids, rewrites that file in the same field order that
 * refresh reads. onIconLoaded draws a bitmap only when it comes from the current loader.
 */
package com.pritavan.app.launcherpp.freemium.panel;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.actions.PresetAction;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Panel showing one icon that opens the app drawer. The icon (source, theme and shadow switches)
 * is kept in the panel's data file.
 */
public class PanelAllApps extends Panel implements View.OnClickListener, IconLoader.IconListener {

	private final LauncherActivity activity;
	private final LauncherApplication application;
	private final ImageView iconView;
	/**
	 * The current loader; onIconLoaded compares against it, so replacing it makes callbacks from
	 * older loaders be ignored.
	 */
	private IconLoader icon;

	public PanelAllApps(LauncherActivity activity, int id) {
		super(activity, id);
		this.activity = activity;
		this.application = (LauncherApplication) activity.getApplicationContext();

		iconView = new ImageView(activity);
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(iconView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		iconView.setOnClickListener(this);

		// The icon is loaded during construction, so the panel shows its icon without a separate
		// refresh call.
		refresh();
	}

	public static PanelInfo createPanelInfo(LauncherApplication application) {
		ScreenMetrics dimensions = application.getSettings();
		// Every size value is the settings' icon size, so the panel's minimum size and its placed
		// size are both one icon square; it opens an editor and cannot be resized in either
		// direction.
		return new PanelInfo(0, true, false, false, dimensions.getIconSize(), dimensions.getIconSize(),
				dimensions.getIconSize(), dimensions.getIconSize(), false);
	}

	public IconLoader getIcon() {
		return icon;
	}

	/**
	 * Shows the icon and stores it, except for the preview ids (0 and below).
	 */
	public void setIcon(IconLoader icon) {
		this.icon = icon;
		// The listener is registered before the file write, so the new icon shows even if saving
		// fails.
		icon.addListener(this, iconView);
		// Ids 0 and below are previews: they display the icon but never write a data file.
		if (id > 0) {
			try {
				// Type 0 is passed to getDataFile because that type maps to this class in
				// Panel.classOfType.
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(
						getDataFile(application, 0, id, "data"))));
				// File layout is a UTF string followed by two booleans; refresh reads them back in
				// exactly this order, so the two must change together.
				out.writeUTF(icon.getSource());
				out.writeBoolean(icon.isSkipTheme());
				out.writeBoolean(icon.isNoShadow());
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void refresh() {
		// Defaults used for previews, when no data file exists yet, or for any field a failed read
		// did not reach.
		String source = "iconpack:allapps";
		boolean skipTheme = false;
		boolean noShadow = false;
		if (id > 0) {
			File panelFile = getDataFile(application, 0, id, "data");
			if (panelFile.exists()) {
				try {
					DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(panelFile)));
					// A read that fails partway keeps what was read before the failure and the
					// defaults for the rest, then logs the exception.
					source = in.readUTF();
					skipTheme = in.readBoolean();
					noShadow = in.readBoolean();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// A new loader replaces the old one on every refresh, so pending results from the previous
		// loader no longer reach the view.
		icon = new IconLoader(application, application.getLauncherData(), source,
				application.getSettings().getIconSize(), skipTheme, noShadow, false, false);
		icon.addListener(this, iconView);
	}

	@Override
	public void onIconLoaded(IconLoader loader, Object object) {
		// Only the current loader may set the image; a late result from a replaced loader would
		// otherwise overwrite the newer icon.
		if (loader == icon) {
			iconView.setImageBitmap(loader.getIcon());
		}
	}

	@Override
	public void onClick(View v) {
		// A new PresetAction is built on each tap, with the tapped view passed to perform.
		new PresetAction(application, 1).perform(v);
	}

	@Override
	public String getName() {
		return activity.getResources().getString(R.string.all_apps);
	}

	@Override
	public Drawable getThumbnail() {
		return activity.getResources().getDrawable(R.drawable.ic_allapps);
	}

	@Override
	public View getView() {
		return this;
	}
}
