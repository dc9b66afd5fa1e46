package org.synonor.padlock.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.users.devices.DeviceBean;
import org.synonor.padlock.util.DeviceIdProvider;

/** A token refresh, as the system sends it to the app's instance-id service. */
@RunWith(RobolectricTestRunner.class)
public class SynoNorInstanceIDServiceTest {

  @Test
  public void tokenRefreshWritesDevice() {
    Application app = RuntimeEnvironment.getApplication();
    FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("tok@example.org", null));
    shadowOf(Looper.getMainLooper()).idle();
    String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    // the device's own id, which the device (here the host) has
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    Robolectric.buildService(SynoNorInstanceIDService.class,
        new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
    shadowOf(Looper.getMainLooper()).idle();

    final DeviceBean[] device = new DeviceBean[1];
    FirebaseDatabase.getInstance().getReference("users/" + uid + "/devices/" + DeviceIdProvider.getDeviceId())
        .addListenerForSingleValueEvent(new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot snapshot) {
            device[0] = snapshot.getValue(DeviceBean.class);
          }

          @Override
          public void onCancelled(DatabaseError error) {
          }
        });
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(FirebaseInstanceId.getInstance().getToken(), device[0].token);
    assertEquals(app.getString(R.string.txt_language_code), device[0].language);
    assertEquals(Build.MANUFACTURER + " " + Build.MODEL, device[0].model);
    assertEquals("Android " + Build.VERSION.SDK_INT + " " + Build.VERSION.RELEASE, device[0].os);
    assertEquals("a1b2c3", device[0].serial);
  }
}
