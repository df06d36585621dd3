package com.pritavan.app.launcherpp.freemium;

import android.content.SharedPreferences;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the notifications the user can clear, per app. The counts are stored in the
 * UNREAD_PREF_NAME preferences under each app's short component name, where LauncherData reads
 * them at start and updateUnreadCounts on each resume of the home screen.
 */
public class UnreadCountReceiver extends NotificationListenerService {

	static final String PREF_NAME = "UNREAD_PREF_NAME";

	@Override
	public void onListenerConnected() {
		storeCounts();
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		storeCounts();
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		storeCounts();
	}

	private void storeCounts() {
		final LauncherData data = ((LauncherApplication) getApplication()).getLauncherData();
		final StatusBarNotification[] active;
		try {
			active = getActiveNotifications();
		} catch (SecurityException e) {
			return;
		}
		if (data == null || active == null) {
			return;
		}
		final HashMap<String, Integer> counts = new HashMap<String, Integer>();
		for (StatusBarNotification sbn : active) {
			if (sbn.isClearable()) {
				Integer count = counts.get(sbn.getPackageName());
				counts.put(sbn.getPackageName(), count == null ? 1 : count + 1);
			}
		}
		final SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit().clear();
		for (Map.Entry<String, AppItem> app : data.getAppShortcuts().entrySet()) {
			Integer count = counts.get(app.getValue().getComponent().getPackageName());
			if (count != null) {
				editor.putInt(app.getKey(), count);
			}
		}
		editor.apply();
	}

	/** Gives every app the count stored for it, 0 when none is. */
	public static void updateUnreadCounts(LauncherApplication app) {
		final LauncherData data = app.getLauncherData();
		if (data == null) {
			return;
		}
		final SharedPreferences preferences = app.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		for (Map.Entry<String, AppItem> entry : data.getAppShortcuts().entrySet()) {
			entry.getValue().setCellIndex(preferences.getInt(entry.getKey(), 0));
		}
	}
}
