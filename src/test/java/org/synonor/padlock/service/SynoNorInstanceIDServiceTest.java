/*
 * Signs a user in, sets the device's ANDROID_ID, then starts SynoNorInstanceIDService with the
 * instance-id event intent, as the system would, and runs the main looper. It then reads the
 * device record at users/<uid>/devices/<device id> and checks each field against its source: the
 * instance-id token, the language string resource, Build, and the secure setting.
 */
package org.synonor.padlock.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.synonor.padlock.AppRun;
import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.users.devices.DeviceBean;
import org.synonor.padlock.util.DeviceIdProvider;

/** A token refresh, as the system sends it to the app's instance-id service. */
@RunWith(RobolectricTestRunner.class)
public class SynoNorInstanceIDServiceTest {

  @Test
  public void tokenRefreshWritesDevice() {
    Application app = RuntimeEnvironment.getApplication();
    String uid = AppRun.signIn("tok");
    // the device's own id, which the device (here the host) has
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    Robolectric.buildService(SynoNorInstanceIDService.class,
        new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
    AppRun.idle();

    // The record is keyed by DeviceIdProvider.getDeviceId(), under the user that signIn returned.
    DeviceBean device = AppRun.snapshot("users/" + uid + "/devices/" + DeviceIdProvider.getDeviceId())
        .getValue(DeviceBean.class);
    // The token is compared with what FirebaseInstanceId reports after the refresh.
    assertEquals(FirebaseInstanceId.getInstance().getToken(), device.token);
    assertEquals(app.getString(R.string.txt_language_code), device.language);
    assertEquals(Build.MANUFACTURER + " " + Build.MODEL, device.model);
    assertEquals("Android " + Build.VERSION.SDK_INT + " " + Build.VERSION.RELEASE, device.os);
    assertEquals("a1b2c3", device.serial);
  }
}
