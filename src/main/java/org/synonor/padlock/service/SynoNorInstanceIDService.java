/*
 * Pushes this device's messaging token, UI language and device details to the signed-in user's
 * device record, and remembers in default shared preferences what was last saved. onTokenRefresh
 * and any direct caller of sendRegistrationToServer run the same check. SaveListener records the
 * token, language and user id only after the database write succeeds, so a failed write is tried
 * again on the next call.
 */
package org.synonor.padlock.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.users.devices.DeviceAccess;
import org.synonor.padlock.firebase.model.users.devices.DeviceService;
import org.synonor.padlock.firebase.util.DataSaveCallback;
import org.synonor.padlock.ui.main.SynoNorApplication;
import org.synonor.padlock.util.DeviceIdProvider;

public class SynoNorInstanceIDService extends FirebaseInstanceIdService {
    /**
     * Preference keys holding the values from the last successful save; they are compared with the
     * current values to decide whether to write again.
     */
    private static final String INSTANCE_ID = "Pref_InstanceID";
    private static final String LANGUAGE    = "Pref_Language";
    private static final String USER_ID     = "Pref_UserID";

    @Override
    public void onTokenRefresh(){
        sendRegistrationToServer();
    }

    public static void sendRegistrationToServer() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // A null token means none is available yet, so nothing is sent or stored.
        if (refreshedToken != null) {
            Context context = SynoNorApplication.getInstance().getApplicationContext();
            String language = context.getResources().getString(R.string.txt_language_code);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SynoNorApplication.getInstance().getApplicationContext());

            String oldToken = preferences.getString(INSTANCE_ID, null);
            String oldLanguage = preferences.getString(LANGUAGE, null);
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // Skips the write when token, language and user all match what the last successful
            // save stored.
            if (!refreshedToken.equals(oldToken) || !language.equals(oldLanguage)
                || (user != null && !user.getUid().equals(preferences.getString(USER_ID, null)))) {
                // With no signed-in user nothing is written, even when the token or language
                // changed; the preferences stay as they were, so the change is picked up on a
                // later call once a user is signed in.
                if (user != null) {
                    String serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    String model = Build.MANUFACTURER + " " + Build.MODEL;
                    String os = "Android " + Build.VERSION.SDK_INT + " " + Build.VERSION.RELEASE;

                    // The record is keyed by the id from DeviceIdProvider, not by ANDROID_ID,
                    // which is stored only in the serial number field.
                    String deviceId = DeviceIdProvider.getDeviceId(preferences);
                    DeviceAccess access = new DeviceAccess();
                    access.setToken(refreshedToken);
                    access.setLanguage(language);
                    access.setUpdateAtNow();
                    access.setSerialNumber(serial);
                    access.setModel(model);
                    access.setOS(os);

                    DeviceService saver = new DeviceService(user.getUid());
                    saver.save(deviceId, access, new SaveListener(user.getUid()));
                }
            }
        }
    }

    private static class SaveListener implements DataSaveCallback<DeviceAccess> {
        private final String fUserId;

        SaveListener(String userId) {
            fUserId = userId;
        }

        /**
         * Stores the token and language taken from the saved record, together with the user id
         * this listener was made for, so the next comparison matches what reached the database;
         * apply() writes the preferences asynchronously.
         */
        @Override
        public void onDataSaveComplete(String id, DeviceAccess data, DatabaseError error) {
            if (error == null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SynoNorApplication.getInstance().getApplicationContext());
                preferences.edit()
                    .putString(INSTANCE_ID, data.getToken())
                    .putString(LANGUAGE, data.getLanguage())
                    .putString(USER_ID, fUserId)
                    .apply();
            }
        }
    }
}
