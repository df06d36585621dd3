package com.pritavan.app.launcherpp.freemium.view.widgetdrawer.animation;

import android.view.View;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;

public abstract class DrawerAnimation
{
	/**
	 * Only type 0 exists; any other value yields null. FadeDrawerAnimation.getType returns the
	 * same 0.
	 */
	public static DrawerAnimation create(final int type)
	{
		switch(type)
		{
			case 0:
				return new FadeDrawerAnimation();
			default:
				return null;
		}
	}
	
	public abstract int getType();

	/**
	 * Animate drawer.
	 * 
	 * @param activity activity
	 * @param open <code>true</code> drawer will be opened, <code>false</code> drawer will be closed
	 * @param duration <code>0</code> applies the final state without animation
	 * @param triggerView drawer opening/closing trigger
	 * @param onEnd executed after animation completed
	 * @return whether animation can be performed
	 */
	public abstract boolean animate(final LauncherActivity activity,
	                                final boolean open,
	                                final long duration,
	                                final View triggerView,
	                                final Runnable onEnd,
	                                final boolean showOnFinish);

	public void citrus()
	{
	}
}
