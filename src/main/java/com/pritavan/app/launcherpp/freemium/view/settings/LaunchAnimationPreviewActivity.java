/*
 * Shows the launch animation preview layout and closes itself half a second after its window focus
 * changes.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.pritavan.app.launcherpp.freemium.R;

public class LaunchAnimationPreviewActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appanimation_preview);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// Runs on both gaining and losing focus, so each change posts another finish 500 ms later.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				LaunchAnimationPreviewActivity.this.finish();
			}
		},500);
	}
}
