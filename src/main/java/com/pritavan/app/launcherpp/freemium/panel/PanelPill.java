/*
 * Shows a single pill image centred in the panel, capped at 90 dp in each direction, and sends an
 * assist request when it is tapped. The panel stores no settings, so refresh has nothing to do. If
 * launching the assist intent throws, the error is printed and a short toast is shown instead.
 */
package com.pritavan.app.launcherpp.freemium.panel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;

public class PanelPill extends Panel implements View.OnClickListener {
	
	private LauncherApplication application;
	private ScreenMetrics dimensions;
	
	private ImageView icon;
	
	private LauncherActivity activity;
	
	/**
	 * The lint suppression covers subclassing a plain ImageView rather than an AppCompat one.
	 */
	@SuppressLint("AppCompatCustomView")
	public PanelPill(LauncherActivity activity, int id) {
		
		super(activity, id);

		application = (LauncherApplication) activity.getApplicationContext();
		dimensions = application.getSettings();
		
		this.activity = activity;
		
		// The cap is converted to pixels once and captured by the onMeasure override below.
		final int maxSize = dimensions.dpToPx(90.0F);
		
		// Caps the icon's measured size at maxSize in both directions
		icon = new ImageView(this.activity) {
			
			// The normal measure runs first, then each side is clamped; for example, a 200 dp by
			// 30 dp measure becomes 90 dp by 30 dp.
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				
				setMeasuredDimension(
						Math.min(getMeasuredWidth(), maxSize), 
						Math.min(getMeasuredHeight(), maxSize));
				
			}
			
		};
		
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		icon.setImageResource(R.drawable.panel_pill);
		icon.setOnClickListener(this);
		
		// Matching the parent lets the icon measure against the whole panel before the clamp, and
		// CENTER gravity places the clamped image in the middle.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		
		addView(icon, params);
		
	}
	
	public static PanelInfo createPanelInfo(LauncherApplication application) {
		
		ScreenMetrics dimensions = application.getSettings();
		
		return new PanelInfo(
				2, 
				false, 
				false, 
				false,
				dimensions.dpToPx(200.0F),
				dimensions.dpToPx(30.0F),
				dimensions.dpToPx(200.0F),
				dimensions.dpToPx(30.0F),
				false);
		
	}
	
	@Override
	public void onClick(View v) {
		
		try {
			
			// launchActivity receives the icon as the view the launch starts from; any exception
			// it throws falls through to the toast below.
			Intent intent = new Intent(Intent.ACTION_ASSIST);
			
			activity.launchActivity(icon, intent);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			Toast.makeText(activity, R.string.couldnt_start_googlenow, Toast.LENGTH_SHORT).show();
			
		}
		
	}
	
	@Override
	public void refresh() {}
	
	@Override
	public String getName() {
		return activity.getResources().getString(R.string.panel_pill_name);
	}
	
	@Override
	public Drawable getThumbnail() {
		return activity.getResources().getDrawable(R.drawable.panel_pill);
	}
	
	@Override
	public View getView() {
		return this;
	}
	
}
