package com.pritavan.app.launcherpp.freemium.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad network's SDK, which can't be had here. It loads and shows no ad: each call
 * only logs what a free user would have been shown, so the launcher's ad calls run as they are.
 */
public class AdHelper {

	private static final String TAG = "AdHelper";

	private Activity activity;

	public void attach(Activity activity) {
		this.activity = activity;
		Log.i(TAG, "attach: no ad network here, ads are not shown");
	}

	public void show() {
		Log.i(TAG, "show: no ad to show" + (activity != null ? " in " + activity.getLocalClassName() : ""));
	}

	/** No ad is ever loaded. */
	public boolean isLoaded() {
		return false;
	}

	public void preload() {
		Log.i(TAG, "preload: nothing to load");
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}
}
