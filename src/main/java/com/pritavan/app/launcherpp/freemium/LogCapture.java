package com.pritavan.app.launcherpp.freemium;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes the app's own log to a file in its files folder while the tester option is on, and
 * hands it on as text to share.
 */
public final class LogCapture {

	/** The end of the log that is shared: the newest lines. */
	private static final int SHARED_BYTES = 256 * 1024;

	private static File logFile;
	private static java.lang.Process logcat;

	private LogCapture() {
	}

	static void init(Context context) {
		logFile = new File(context.getFilesDir(), "log.txt");
	}

	public static synchronized void startLogging() {
		if (logcat != null || logFile == null) {
			return;
		}
		try {
			logcat = Runtime.getRuntime().exec(new String[] {"logcat", "-v", "time", "-f", logFile.getAbsolutePath(),
					"--pid=" + android.os.Process.myPid()});
		} catch (IOException e) {
			Log.w("LogCapture", "logcat can't be started: " + e);
		}
	}

	public static synchronized void stopLogging() {
		if (logcat != null) {
			logcat.destroy();
			logcat = null;
		}
	}

	/** An ACTION_SEND of the captured log as plain text. */
	public static Intent createShareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, readLog());
		return intent;
	}

	private static String readLog() {
		if (logFile == null || !logFile.exists()) {
			return "";
		}
		try (RandomAccessFile in = new RandomAccessFile(logFile, "r")) {
			long start = Math.max(0, in.length() - SHARED_BYTES);
			byte[] bytes = new byte[(int) (in.length() - start)];
			in.seek(start);
			in.readFully(bytes);
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
