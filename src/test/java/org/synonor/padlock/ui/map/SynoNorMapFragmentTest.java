/*
 * Drives the map fragment inside MainActivity against seal records and GeoFire entries that the
 * test writes itself. start signs in, stores a camera position and the seals, opens MainActivity
 * and captures the GoogleMap; markers then reads the seal markers back by short name. The tests
 * switch between own seals and all seals, move the camera, stop and restart the activity, and
 * click info windows with and without a device fix. Every wait goes through idle, which runs both
 * posted and delayed main-looper work.
 */
package org.synonor.padlock.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.synonor.padlock.AppRun;
import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockBean;
import org.synonor.padlock.firebase.model.seals.padlock.engraving.EngravingBean;
import org.synonor.padlock.firebase.model.seals.padlock.engraving.formal.FormalBean;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostBean;
import org.synonor.padlock.firebase.model.users.seals.UsersSealsBean;
import org.synonor.padlock.ui.attach.AttachmentActivity;
import org.synonor.padlock.ui.main.MainActivity;
import org.synonor.padlock.util.map.CameraPositionStore;

@RunWith(RobolectricTestRunner.class)
public class SynoNorMapFragmentTest {

  private static final double LAT = 47.37;
  private static final double LNG = 8.54;
  private final Application fApp = RuntimeEnvironment.getApplication();
  /**
   * A prefix made per test instance keeps these seal ids and this user apart from data left by
   * other tests; markers strips it off again.
   */
  private final String fPrefix = "s" + System.nanoTime();
  /**
   * Set by the getMapAsync callback in start, and null until then.
   */
  private GoogleMap fMap;

  /** A signed-in user with one own seal here, another user's seal 330 m and one 5.5 km north. */
  private ActivityController<MainActivity> start(boolean allLocks) throws Exception {
    AppRun.loadResources();
    String uid = AppRun.signIn(fPrefix);
    // commit, not apply, writes the preference before the activity is built and reads it.
    PreferenceManager.getDefaultSharedPreferences(fApp).edit().putBoolean("PREFKEY_SHOW_ALL_LOCKS", allLocks).commit();
    // The map opens at zoom 15 on the spot where the seals are placed.
    new CameraPositionStore(fApp).storeCameraPosition(new CameraPosition(new LatLng(LAT, LNG), 15f, 0f, 0f));
    UsersSealsBean own = new UsersSealsBean();
    own.createdByMe = true;
    // Only "own" is linked into the user's seals with createdByMe set; "near" and "far" exist only
    // as seal records.
    FirebaseDatabase.getInstance().getReference("users").child(uid).child("seals").child(fPrefix + "own").setValue(own);
    putSeal("own", LAT);
    putSeal("near", LAT + 0.003);
    putSeal("far", LAT + 0.05);

    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    idle();
    SynoNorMapFragment fragment = (SynoNorMapFragment) controller.get().getSupportFragmentManager()
        .findFragmentById(R.id.frl_main_content);
    fragment.getMapAsync(map -> fMap = map);
    idle();
    return controller;
  }

  private void putSeal(String name, double lat) {
    PadlockBean padlock = new PadlockBean();
    padlock.host = new HostBean();
    padlock.host.lat = lat;
    padlock.host.lng = LNG;
    padlock.engraving = new EngravingBean();
    padlock.engraving.formal = new FormalBean();
    padlock.engraving.formal.name1 = name;
    FirebaseDatabase.getInstance().getReference("seals").child(fPrefix + name).child("padlock").setValue(padlock);
    // A full seal needs both its record and a GeoFire location; the second test writes only a
    // location to get a seal whose record is missing.
    new GeoFire(FirebaseDatabase.getInstance().getReference("geofire")).setLocation(fPrefix + name, new GeoLocation(lat, LNG));
  }

  private static void idle() {
    // Each of the five rounds runs the due tasks, then advances the looper clock by one second.
    // This covers work posted by other work and delayed work alike, about five simulated seconds
    // in all.
    for (int i = 0; i < 5; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
  }

  private Map<String, Marker> markers() {
    Map<String, Marker> result = new HashMap<>();
    for (Marker marker : fMap.getMarkers()) {
      // Only markers tagged with a PadlockMapItem count as seals; any others are skipped.
      if (marker.getTag() instanceof PadlockMapItem) {
        result.put(((PadlockMapItem) marker.getTag()).getSealId().replace(fPrefix, ""), marker);
      }
    }
    return result;
  }

  private static boolean readable(Marker marker) {
    return ((PadlockMapItem) marker.getTag()).isReadable();
  }

  @Test
  public void showsOwnSealsAndWithAllLocksTheOthersAround() throws Exception {
    ActivityController<MainActivity> controller = start(false);
    MainActivity main = controller.get();
    assertTrue(readable(markers().get("own")));
    // Without all locks, only the user's own seals get markers.
    assertFalse(markers().containsKey("near"));

    shadowOf(main).clickMenuItem(R.id.action_toggle_all_locks);
    idle();
    Map<String, Marker> markers = markers();
    assertTrue(readable(markers.get("own")));
    // With all locks on, "near" gets a marker that is not readable, and "far", about 5.5 km north,
    // gets none.
    assertFalse(readable(markers.get("near")));
    assertFalse(markers.containsKey("far"));

    // A seal that moved away while the map was in the background is gone when it comes back.
    controller.pause().stop();
    // Moves "near" 0.05° north, about 5.5 km, while the activity is stopped; after resume its
    // marker must be gone.
    new GeoFire(FirebaseDatabase.getInstance().getReference("geofire")).setLocation(fPrefix + "near", new GeoLocation(LAT + 0.05, LNG));
    controller.restart().resume();
    idle();
    assertFalse(markers().containsKey("near"));
  }

  @Test
  public void panningAwayRemovesTheSealsLeftBehindAlsoNextToAnUnknownOne() throws Exception {
    start(true);
    // A GeoFire entry whose seal record is missing.
    new GeoFire(FirebaseDatabase.getInstance().getReference("geofire")).setLocation(fPrefix + "gone", new GeoLocation(LAT + 0.1, LNG));
    // 0.1° north is about 11 km. "near" is left behind and must lose its marker, even though the
    // seal with no record sits at the new spot.
    fMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(LAT + 0.1, LNG)));
    idle();
    assertFalse(markers().containsKey("near"));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void infoWindowOpensOwnOrNearSealsElseGivesAHint() throws Exception {
    // The permission lets the fragment follow the device once locateDevice reports a fix.
    shadowOf(fApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    ActivityController<MainActivity> controller = start(true);
    MainActivity main = controller.get();

    clickInfoWindow("own");
    // The user's own seal opens its attachments while no location is known.
    assertEquals(AttachmentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    clickInfoWindow("near");
    // Another user's seal gives the unknown-location dialog while there is no fix.
    assertNotNull(main.getSupportFragmentManager().findFragmentByTag("tag_lcoation_unknown"));
    // Captures the lock as drawn before any fix, to compare with the one drawn once a distance is
    // known.
    Bitmap blank = infoWindowLock(main, "near");

    // A fix 0.01° south is 0.013° from "near", about 1.4 km, so that seal is too far to open.
    AppRun.locateDevice(LAT - 0.01, LNG, 10);
    idle();
    clickInfoWindow("near");
    assertNotNull(main.getSupportFragmentManager().findFragmentByTag("tag_too_far"));
    assertFalse("distance and direction on the lock", infoWindowLock(main, "near").sameAs(blank));
    // A too-far seal starts no activity.
    assertEquals(null, shadowOf(main).getNextStartedActivity());

    // After a restart the location must still follow the device.
    controller.pause().stop().restart().resume();
    idle();
    // This fix is 0.0005° from "near", about 55 m. The info window now opens attachments, which
    // shows the location still reaches the fragment after the restart.
    AppRun.locateDevice(LAT + 0.0035, LNG, 10);
    idle();
    clickInfoWindow("near");
    assertEquals(AttachmentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  /** The lock in the seal's info window, drawn as the map draws the window. */
  private Bitmap infoWindowLock(MainActivity main, String name) {
    SynoNorMapFragment fragment = (SynoNorMapFragment) main.getSupportFragmentManager()
        .findFragmentById(R.id.frl_main_content);
    // The adapter builds the window view for the marker as the map would, and the lock image is
    // taken from that view.
    ImageView lock = fragment.createInfoWindowAdapter().getInfoWindow(markers().get(name)).findViewById(R.id.imv_lock);
    Drawable drawable = lock.getDrawable();
    // The drawable is drawn at its intrinsic size. NATIVE graphics mode on the test gives real
    // pixels, so sameAs can tell the two locks apart.
    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    drawable.draw(new Canvas(bitmap));
    return bitmap;
  }

  private void clickInfoWindow(String name) {
    Marker marker = markers().get(name);
    // The marker is clicked, with idling, before its info window, just as the window is opened
    // before it can be tapped.
    fMap.performMarkerClick(marker);
    idle();
    fMap.performInfoWindowClick(marker);
    idle();
  }
}
