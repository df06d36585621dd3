package com.pritavan.app.launcherpp.freemium.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.pritavan.android.util.view.PritavanDrawerLayout;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataDock;

/**
 * Drawer layout for the home screen. It places the edge triggers that open the side docks.
 */
public class FragmentHome extends PritavanDrawerLayout {

	private LauncherActivity activity;
	private LauncherApplication application;
	private ScreenMetrics preferences;
	private LauncherData launcherSettings;
	private DataDock dockConfig;

	public FragmentHome(Context context) {
		super(context);
	}
	
	public FragmentHome(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("InflateParams")
	public void updateLayout(boolean init) {
		if(init) {
			activity = (LauncherActivity) getContext();
			application = (LauncherApplication) activity.getApplicationContext();
			preferences = application.getSettings();
			launcherSettings = application.getLauncherData();
			dockConfig = launcherSettings.getDockSettings();
		}
		
		setEdgeSize(launcherSettings.getEdgeDragSize());
		
		final int dockSize = preferences.isPortrait() ? dockConfig.getPortraitSize() : dockConfig.getLandscapeSize();		
		final View leftDockTrigger = findViewById(R.id.id_left_dock_trigger);
		final View rightDockTrigger = findViewById(R.id.id_right_dock_trigger);
		final LayoutParams leftParams = (LayoutParams) leftDockTrigger.getLayoutParams();
		final LayoutParams rightParams = (LayoutParams) rightDockTrigger.getLayoutParams();
		final int gravity = preferences.isPortrait() ? dockConfig.getPortraitGravity() : dockConfig.getLandscapeGravity();

		// The trigger on the dock's side is pushed in by the dock size so it does not overlap the
		// dock. Other gravity values leave the margins unchanged.
		switch (gravity) {
		case Gravity.LEFT:
			leftParams.leftMargin = dockSize;
			rightParams.rightMargin = 0;
			break;
		case Gravity.RIGHT:
			leftParams.leftMargin = 0;
			rightParams.rightMargin = dockSize;
			break;
		case Gravity.BOTTOM:
			leftParams.leftMargin = 0;
			rightParams.rightMargin = 0;
			break;
		}
		// requestLayout travels up to the parent, so the left trigger's margin is applied in the
		// same pass.
		rightDockTrigger.requestLayout();
	}

	@Override
	public void citrus() {
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		// System bars are drawn first so the children paint over them.
		activity.getSystemBarsFragment().drawBlurredInsets(canvas);
		super.dispatchDraw(canvas);
	}
	
	@Override
	public void setInterceptEnabled(boolean enabled) {
		// The fake dock's isPassive flag follows the intercept setting.
		super.setInterceptEnabled(enabled);
		
		((PritavanDrawerLayout.LayoutParams)activity.getFakeDockFragment().getLayoutParams()).isPassive = enabled;		
	}

}
