/*
 * Tester screen. A switch turns tester mode on or off, saves the flag in the launcher data and
 * starts or stops log capture. A send row shares the captured log, and a hidden row discards a
 * purchase after confirmation. When activated, it loads the launcher data, connects the rows to
 * onClick, disables and dims the send and discard rows unless tester mode is on, and hides the
 * purchase section until a long burst of quick taps on the frame shows it.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.LogCapture;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;

public class SettingsViewTester extends BaseSettingsDialog
{
    /**
     * Assigned in setActive(true), which must run before toggleTesterMode uses it.
     */
    private LauncherData testerSettings;

    public SettingsViewTester(Context context)
    {
        super(context);
    }

    public SettingsViewTester(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SettingsViewTester(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private void toggleTesterMode()
    {
        Switch enableSwitch = (Switch) findViewById(R.id.id_settings_main_tester_enable_switch);
        // The click comes from the row rather than the switch, so the new state is the switch's
        // current state inverted and then written back to it.
        boolean enable = !enableSwitch.isChecked();

        enableSwitch.setChecked(enable);
        testerSettings.setTesterEnabled(enable);
        // The flag is saved right away, so tester mode stays on or off after a restart.
        Persistence.saveLauncher(application, testerSettings);

        findViewById(R.id.id_settings_main_tester_send).setEnabled(enable);
        // A disabled row is drawn at 20% opacity as a visual hint.
        findViewById(R.id.id_settings_main_tester_send).setAlpha(enable ? 1f : 0.2f);

        if (enable)
        {
            LogCapture.startLogging();

            try
            {
                // When logging starts, the app's version name is written under the VERSION tag so
                // it appears in the captured log. Any lookup failure is only printed.
                PackageInfo i = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                Log.d("VERSION", getContext().getResources().getString(R.string.version) + " " + i.versionName);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            LogCapture.stopLogging();
        }
    }

    private void sendTesterFeedback()
    {
        // Starts the share intent that LogCapture builds for the captured log.
        activity.startActivity(LogCapture.createShareIntent());
    }

    private void confirmDiscardPurchase()
    {
        // Abort has a null listener, so it only closes the dialog. Only Proceed calls
        // cancelPurchase.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.settings_main_tester_iab_discard_purchase)
                .setIcon(R.drawable.thumbnail)
                .setMessage(R.string.iab_test_purchase_discard_prompt)
                .setNegativeButton(R.string.abort, null)
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ((LauncherApplication) activity.getApplication()).cancelPurchase();
                    }
                }).show();
    }

    @Override
    public void setActive(boolean active)
    {
        super.setActive(active);

        if (active)
        {
            testerSettings = application.getLauncherData();

            findViewById(R.id.id_settings_main_tester_enable).setOnClickListener(this);
            findViewById(R.id.id_settings_main_tester_send).setOnClickListener(this);
            findViewById(R.id.id_settings_main_tester_iab_discard_purchase).setOnClickListener(this);

            boolean testerMode = testerSettings.isTesterEnabled();

            ((Switch)findViewById(R.id.id_settings_main_tester_enable_switch)).setChecked(testerMode);
            findViewById(R.id.id_settings_main_tester_send).setEnabled(testerMode);
            findViewById(R.id.id_settings_main_tester_send).setAlpha(testerMode ? 1f : 0.2f);
            findViewById(R.id.id_settings_main_tester_iab_discard_purchase).setEnabled(testerMode);
            findViewById(R.id.id_settings_main_tester_iab_discard_purchase).setAlpha(testerMode ? 1f : 0.2f);
            // The purchase section always starts hidden, even when tester mode is on.
            findViewById(R.id.id_settings_main_tester_iab_parent).setVisibility(View.GONE);

            // Many quick taps on the frame reveal the hidden purchase options
            findViewById(R.id.id_settings_main_tester_frame).setOnTouchListener(new View.OnTouchListener()
            {
                // Starts at 0, so the first tap is never counted as quick.
                private long lastTapTime;
                private int tapCount;

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    {
                        long curTime = System.currentTimeMillis();

                        // A tap counts only if it comes less than 300 ms after the previous one.
                        // The 51st counted tap takes the count above 50 and shows the purchase
                        // section.
                        if (curTime - lastTapTime < 300)
                        {
                            tapCount += 1;

                            if (tapCount > 50)
                            {
                                findViewById(R.id.id_settings_main_tester_iab_parent).setVisibility(View.VISIBLE);
                            }
                        }

                        lastTapTime = curTime;
                    }

                    // Returns false so the touch is not consumed and the frame's children still
                    // get it.
                    return false;
                }
            });
        }
    }

    @Override
    public void citrus()
    {
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.id_settings_main_tester_enable:
                toggleTesterMode();
                break;
            case R.id.id_settings_main_tester_send:
                sendTesterFeedback();
                break;
            case R.id.id_settings_main_tester_iab_discard_purchase:
                confirmDiscardPurchase();
                break;
            default:
                break;
        }
    }
}
