/*
 * Device admin receiver with no overrides, so the platform's default callbacks apply.
 */
package me.pelmevex.justlockit;

import android.app.admin.DeviceAdminReceiver;

public class AR extends DeviceAdminReceiver {
}
