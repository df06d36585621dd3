package com.pritavan.app.launcherpp.freemium.view.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;

public class SettingsViewAbout extends BaseSettingsDialog
{
	public SettingsViewAbout(Context context)
	{
		super(context);
	}

	public SettingsViewAbout(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}

	public SettingsViewAbout(Context context,AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
	}

	/**
	 * The argument is ignored: every call rebinds the listeners and resets the texts.
	 */
	@Override
	public void setActive(boolean active)
	{
		View versionHistory=findViewById(R.id.id_settings_about_version_history);
		versionHistory.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("http://studio.example/launcherpp/version.shtml"));
				// The intent is started only if at least one activity can handle it, which avoids
				// ActivityNotFoundException.
				if(getContext().getPackageManager().queryIntentActivities(intent,0).size()>0) getContext().startActivity(intent);
			}
		});

		// Long press on the banner toggles beta features
		findViewById(R.id.id_lpp_banner_frame).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				// The flag is flipped, announced in a toast and saved through Persistence, and
				// then setActive(false) is called on the main settings view. Returning true
				// consumes the press, so no click follows it.
				LauncherActivity context=(LauncherActivity)getContext();
				LauncherApplication app=(LauncherApplication)context.getApplicationContext();
				LauncherData data=app.getLauncherData();
				data.setEnabled(!data.isEnabled());
				Toast.makeText(getContext(),data.isEnabled()?R.string.message_beta_enabled:R.string.message_beta_disabled,Toast.LENGTH_SHORT).show();
				Persistence.saveLauncher(app,data);
				context.getSettingsFragment().getSettingsViewMain().setActive(false);
				return true;
			}
		});

		TextView copyright=(TextView)findViewById(R.id.id_settings_about_copyright);
		// Html.fromHtml turns the anchor into a link span, and LinkMovementMethod makes that span
		// respond to taps.
		copyright.setText(Html.fromHtml("Sample Studio of <a href=\"http://studio.example/launcherpp/product.shtml\">Studio.example</a>"));
		copyright.setMovementMethod(LinkMovementMethod.getInstance());

		PackageInfo pInfo;
		try
		{
			// Any failure here is only printed, and the version text is left unchanged.
			pInfo=getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),0);
			((TextView)findViewById(R.id.id_settings_about_version)).setText(getContext().getResources().getString(R.string.version)+" "+pInfo.versionName);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view)
	{}
}
