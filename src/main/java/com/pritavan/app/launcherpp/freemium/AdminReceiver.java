/*
 * Device-admin receiver with no overrides; every callback uses DeviceAdminReceiver's defaults.
 */
package com.pritavan.app.launcherpp.freemium;

import android.app.admin.DeviceAdminReceiver;

public class AdminReceiver extends DeviceAdminReceiver {
}
