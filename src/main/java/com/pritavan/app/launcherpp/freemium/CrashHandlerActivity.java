/*
 * Builds a plain-text crash report, restarts into a dialog that shows it, and lets the user either
 * relaunch the launcher or share the report. reportCrash collects time, device, display, Android,
 * app state and the stack trace into sections. It then finishes the launcher activity, schedules
 * this activity through AlarmManager, and kills the process. Because the process is killed, the
 * report reaches the new process only through the pending intent's ERROR_REPORT extra.
 */
package com.pritavan.app.launcherpp.freemium;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CrashHandlerActivity extends Activity {

    public static void reportCrash(LauncherApplication app, Throwable ex) {


        // Limits decimals to two, so a 5.5073-inch diagonal prints as "5.51".
        DecimalFormat formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(2);


        StringBuilder errorReport = new StringBuilder();

        {   // origin
            errorReport.append("ORIGIN\n~~~~~~\n");

            errorReport.append("Time: ");
            // The timestamp uses a fixed GMT+5:30 offset labelled IST, whatever the device's own
            // time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
            errorReport.append(dateFormat.format(Calendar.getInstance().getTime()) + " IST");
            errorReport.append('\n');

            errorReport.append("Locale: ");
            errorReport.append(app.getResources().getConfiguration().locale);
            errorReport.append('\n');
        }

        {   // device
            errorReport.append("\nDEVICE\n~~~~~~\n");

            errorReport.append("Brand: ");
            errorReport.append(Build.BRAND);
            errorReport.append('\n');

            errorReport.append("Device: ");
            errorReport.append(Build.DEVICE);
            errorReport.append('\n');

            errorReport.append("Model: ");
            errorReport.append(Build.MODEL);
            errorReport.append('\n');
        }

        {   // display
            errorReport.append("\nDISPLAY\n~~~~~~~\n");

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
            // Physical size is pixels divided by dots per inch on each axis, for example 1080 /
            // 400 = 2.7 and 1920 / 400 = 4.8; the diagonal is then sqrt(2.7² + 4.8²) ≈ 5.51
            // inches.
            float widthInches = (float) displayMetrics.widthPixels / displayMetrics.xdpi;
            float heightInches = (float) displayMetrics.heightPixels / displayMetrics.ydpi;

            errorReport.append("Resolution: ");
            errorReport.append(displayMetrics.widthPixels + " x " + displayMetrics.heightPixels + " pixels");
            errorReport.append('\n');

            errorReport.append("Size: ");
            errorReport.append(formatter.format(widthInches) + " x " + formatter.format(heightInches) + " = " + formatter.format((float) Math.sqrt((widthInches * widthInches) + (heightInches * heightInches))) + " inches");
            errorReport.append('\n');

            errorReport.append("DPI: ");
            errorReport.append(formatter.format(displayMetrics.xdpi) + " x " + formatter.format(displayMetrics.ydpi) + " (Logical: " + displayMetrics.density + ")");
            errorReport.append('\n');
        }

        {   // android
            errorReport.append("\nANDROID\n~~~~~~~\n");

            errorReport.append("SDK: ");
            errorReport.append(Build.VERSION.SDK_INT);
            errorReport.append('\n');

            errorReport.append("Release: ");
            errorReport.append(Build.VERSION.RELEASE);
            errorReport.append('\n');
        }

        {   // application
            errorReport.append("\nAPPLICATION\n~~~~~~~~~~~\n");

            errorReport.append("Version: ");
            try {
                errorReport.append(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException exe) {
                errorReport.append("Couldn't get.");
                exe.printStackTrace();
            }
            errorReport.append('\n');

            errorReport.append("State: ");
            // Reads and pops states one at a time, appending each followed by " , ", until a call
            // throws; the exception ends the loop and is ignored.
            try {
                while (true) {
                    int state = app.getState();
                    errorReport.append(state);
                    errorReport.append(" , ");
                    app.popState(state);
                }
            } catch (Exception ignored) {
            }
            errorReport.append('\n');

            errorReport.append("IsPrortrait: ");
            errorReport.append(app.getSettings().isPortrait());
            errorReport.append('\n');
        }

        {   // exception
            errorReport.append("\nEXCEPTION\n~~~~~~~~~\n");
            // Writes the full stack trace, including causes, into a string buffer so it can be
            // appended to the report.
            Writer buffer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(buffer);
            ex.printStackTrace(printWriter);
            errorReport.append(buffer);
        }

        {   // restart
            // Finishes the launcher activity if one is registered, before the process is torn
            // down.
            if (app.getActivity() != null) {
                app.getActivity().finish();
            }
            Intent intent = new Intent(app, CrashHandlerActivity.class);
            intent.putExtra("ERROR_REPORT", errorReport.toString());

            // The alarm fires at the current time, so the crash screen opens right away in a new
            // process; it must be set before killProcess, since nothing after that line runs.
            PendingIntent pendingIntent = PendingIntent.getActivity(app, 0, intent, intent.getFlags());
            AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);

            Process.killProcess(Process.myPid());
            System.exit(2);
        }
    }


    /**
     * Shows the crash dialog; both buttons end with System.exit(1), so the dialog is the last
     * thing this process does.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without a launch intent the report is empty; otherwise it is the text built by
        // reportCrash.
        final String errorReport = getIntent() != null ? getIntent().getStringExtra("ERROR_REPORT") : "";

        new AlertDialog.Builder(this)
                .setTitle(R.string.crashed)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.crashed_description)

                .setNegativeButton(R.string.restart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the launcher activity before exiting, so the launcher opens fresh
                        // in a new process.
                        CrashHandlerActivity.this.startActivity(new Intent(CrashHandlerActivity.this, LauncherActivity.class));
                        dialog.dismiss();
                        CrashHandlerActivity.this.finish();
                        System.exit(1);
                    }
                })

                .setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Adds a subject and the report text, prefixed with a prompt asking the
                        // user what they were doing, to the intent from
                        // LogCapture.createShareIntent.
                        Intent sharingIntent = LogCapture.createShareIntent();
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "[Launcher++] Crash report");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "<Please mention what you were doing when this crash happened>\n\n======================\n" + errorReport);
                        CrashHandlerActivity.this.startActivity(sharingIntent);

                        dialog.dismiss();
                        CrashHandlerActivity.this.finish();
                        System.exit(1);
                    }
                })


                .show();

    }
}
