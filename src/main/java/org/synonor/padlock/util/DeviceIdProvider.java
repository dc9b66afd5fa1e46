/*
 * Gives each installation an identifier: a random UUID created on the first request and kept in
 * shared preferences, so later calls return the same value.
 */
package org.synonor.padlock.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

import org.synonor.padlock.ui.main.SynoNorApplication;

public class DeviceIdProvider {

	private static final String DEVICE_ID = "Pref_DeviceID";

	public static String getDeviceId(SharedPreferences prefs) {
		String deviceId = prefs.getString(DEVICE_ID, null);

		if(deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			// apply writes to disk in the background, but the in-memory value is visible to the
			// next getString at once.
			prefs.edit().putString(DEVICE_ID, deviceId).apply();
		}
		return deviceId;
	}

	public static String getDeviceId() {

		// Reaches the app's default preferences through the application singleton, so callers need
		// no Context.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(SynoNorApplication
						.getInstance().getApplicationContext());

		return getDeviceId(prefs);
	}
}
