/*
 * Shows a search bar whose tap runs preset action 5 and whose microphone button runs preset action
 * 6. The bar's colour is a Swatch kept in a per-panel data file as five ints. refresh loads it, or
 * falls back to a default and writes that for ids other than 0, then tints the bar's background
 * with it. setColor writes the file before updating the field, and the new colour reaches the
 * background only on the next refresh.
 */
package com.pritavan.app.launcherpp.freemium.panel;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.actions.PresetAction;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PanelSearchBar extends Panel {
	
	private LauncherApplication application;
	private ScreenMetrics dimensions;
	
	private View barView;
	private Swatch color;
	
	private LauncherActivity activity;
	
	public PanelSearchBar(LauncherActivity activity, int id) {
		
		super(activity, id);
		
		application = (LauncherApplication) activity.getApplicationContext();
		dimensions = application.getSettings();
		
		this.activity = activity;
		
		LayoutInflater layoutInflater = LayoutInflater.from(this.activity);
		
		// Inflating with this as parent but without attaching builds the layout params for this
		// container before addView adds the bar.
		barView = layoutInflater.inflate(R.layout.panel_searchbar, this, false);
		
		addView(barView);
		
		barView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new PresetAction(application, 5).perform(null);
			}
			
		});
		
		barView.findViewById(R.id.id_panel_googlebar_mic).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new PresetAction(application, 6).perform(null);
			}
			
		});
		
		refresh();
		
	}
	
	public static PanelInfo createPanelInfo(LauncherApplication application) {
		
		ScreenMetrics dimensions = application.getSettings();
		
		// The first argument 4 is the same number refresh and setColor pass to getDataFile; sizes
		// are converted from dp to pixels.
		return new PanelInfo(
				4, 
				true, 
				true, 
				true,
				dimensions.dpToPx(200.0F),
				dimensions.dpToPx(30.0F),
				dimensions.dpToPx(200.0F),
				dimensions.dpToPx(30.0F),
				false);
		
	}
	
	@Override
	public void refresh() {
		
		// Negative ids skip both loading and tinting.
		if (id >= 0) {
			
			File panelFile = getDataFile(
					(LauncherApplication) activity.getApplicationContext(), 
					4, id, "data");
			
			// Id 0 never gets a file written, so it always uses the default colour.
			if (id == 0 || !panelFile.exists()) {
				
				color = DefaultStyles.WHITE_FILL_STYLE;
				
				DataOutputStream out;
				
				if (id != 0) {
					
					try {
						
						out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(panelFile)));
						
						// The five ints go out in the same order that setColor writes them and
						// that the read below expects.
						out.writeInt(color.getAuto());
						out.writeInt(color.getColor());
						out.writeInt(color.getKind());
						out.writeInt(color.getTint());
						out.writeInt(color.getModifier());
						
						out.close();
						
					} catch (Exception e) { e.printStackTrace(); }
					
				}
				
			} else {
				
				DataInputStream in;
				
				try {
					
					in = new DataInputStream(new BufferedInputStream(new FileInputStream(panelFile)));
					
					color = new Swatch(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
					
					in.close();
					
				} catch (Exception e) { e.printStackTrace(); }
				
			}
			
			// MULTIPLY multiplies each pixel of the background drawable by the resolved colour,
			// tinting the bar while keeping its shape and shading.
			barView.getBackground().setColorFilter(
					new PorterDuffColorFilter(color.resolveColor(application), PorterDuff.Mode.MULTIPLY));
			
		}
		
	}
	
	public Swatch getColor() {
		return color;
	}
	
	@Override
	public String getName() {
		return activity.getResources().getString(R.string.panel_googlebar_name);
	}
	
	@Override
	public Drawable getThumbnail() {
		return activity.getResources().getDrawable(R.drawable.panel_googlebar_thumbnail);
	}
	
	@Override
	public View getView() {
		return this;
	}
	
	/**
	 * The file is written first and the field updated only if no exception occurs, so a failed
	 * write leaves the old colour in memory. The bar is not retinted here.
	 */
	public void setColor(Swatch color) {
		
		File panelFile = getDataFile(
				(LauncherApplication) activity.getApplicationContext(), 
				4, id, "data");
		
		DataOutputStream out;
		
		try {
			
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(panelFile)));
			
			out.writeInt(color.getAuto());
			out.writeInt(color.getColor());
			out.writeInt(color.getKind());
			out.writeInt(color.getTint());
			out.writeInt(color.getModifier());
			
			out.close();
			
			this.color = color;
			
		} catch (Exception e) { e.printStackTrace(); }
		
	}
	
}
