package org.synonor.padlock.ui.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.client.seals.CreateSealData;
import org.synonor.padlock.firebase.model.seals.padlock.engraving.formal.FormalAccess;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;
import org.synonor.padlock.resources.init.ResourceInitializer;
import org.synonor.padlock.ui.ResultCodes;
import org.synonor.padlock.ui.add.util.DesignPreferences;
import org.synonor.padlock.ui.main.MainActivity;

/**
 * Jobs "design a padlock" and "place it exactly", through the wizard's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSealWizardTest {

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Signs a new user in, grants the location and loads the sample resources as the app does. */
  public static String prepare() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // A Google account, which needs no mail verification before the map accepts it.
    FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("w" + System.nanoTime(), null));
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    final Throwable[] result = { new Exception("not loaded") };
    final boolean[] done = { false };
    new ResourceInitializer(app).load(new ResourceInitializer.ResourceInitializerCallback() {
      @Override
      public void onResourceLoadProgress(String stage, int percentComplete, String msg) {
      }

      @Override
      public void onResourcesLoaded(Throwable throwable) {
        result[0] = throwable;
        done[0] = true;
      }
    });
    for (int i = 0; i < 250 && !done[0]; i++) {
      Thread.sleep(20);
      idle();
    }
    assertNull(result[0]);
    return FirebaseAuth.getInstance().getCurrentUser().getUid();
  }

  static void fix(Activity activity, double lat, double lng, float accuracy) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lng);
    location.setAccuracy(accuracy);
    shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
    idle();
  }

  private static void select(Activity activity, int spinnerId, int position) {
    ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
    idle();
  }

  /** The design step as the map starts it, with a coarse fix; returns the seal data it hands on. */
  static CreateSealData design() {
    Activity map = Robolectric.buildActivity(Activity.class).setup().get();
    CategoryActivity.start(map);
    CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class,
        shadowOf(map).getNextStartedActivity()).setup().get();
    idle();

    select(activity, R.id.spn_category, 1);
    select(activity, R.id.spn_lock, 1);
    select(activity, R.id.spn_template, 0);
    select(activity, R.id.spn_font, 1);
    select(activity, R.id.spn_color, 3);
    select(activity, R.id.spn_conj1, 1);
    ((EditText) activity.findViewById(R.id.edt_name1)).setText("Ann");
    ((EditText) activity.findViewById(R.id.edt_name2)).setText("Bob");
    ((EditText) activity.findViewById(R.id.edt_date)).setText("1.5.2024");
    // The second category joins the names without "&".
    assertEquals("Ann\nBob", ((EditText) activity.findViewById(R.id.edt_freetext)).getText().toString());

    // 120 m is good enough for the coarse fix the exact place starts from.
    fix(activity, 48.2082, 16.3738, 120);
    activity.findViewById(R.id.btn_continue).performClick();

    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(ExactLocationActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(48.2082, next.getDoubleExtra("PARAM_START_LAT", 0), 0);
    return (CreateSealData) next.getSerializableExtra("PARAM_SEAL_DATA");
  }

  @Test
  public void designIsStoredAndEngraved() throws Exception {
    String uid = prepare();
    CreateSealData data = design();

    HostAccess host = data.sealAccess.getPadlockAccess().getHostAccess();
    assertNotNull(data.sealId);
    assertEquals(1, host.getCategoryId());
    assertEquals(1, host.getPadlockId());
    assertEquals(16.3738, host.getCoarseLng(), 0);
    FormalAccess formal = data.sealAccess.getPadlockAccess().getEngravingAccess().getFormalAccess();
    assertEquals("Ann", formal.getName1());
    assertEquals("Bob", formal.getName2());
    assertNull("template 0 has no free text", formal.getFreeText());
    assertEquals("1.5.2024", formal.getDate());
    assertEquals(0, formal.getTemplateId());
    assertEquals(1, formal.getFontId());
    assertEquals(0xFFC62828, formal.getGravureColor());
    assertEquals("second conj of category 1's list", 2, formal.getConjId1());
    assertEquals(uid, data.sealAccess.getSealsUsersListAccess().getCreateUser());
    assertEquals("Ann Bob", data.attachmentAccess.getWorldAttachmentAccess().getHeaderAccess().getTitle());

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    assertEquals(1, prefs.getInt(DesignPreferences.PREF_LAST_CATEGORY, -1));
    assertEquals("Ann", prefs.getString(DesignPreferences.PREF_NAME1, null));

    // The next design starts from the stored choices.
    Activity again = Robolectric.buildActivity(CategoryActivity.class).setup().get();
    idle();
    assertEquals(1, ((Spinner) again.findViewById(R.id.spn_lock)).getSelectedItemPosition());
    assertEquals(3, ((Spinner) again.findViewById(R.id.spn_color)).getSelectedItemPosition());
    assertEquals("Bob", ((EditText) again.findViewById(R.id.edt_name2)).getText().toString());
  }

  @Test
  public void exactPlaceBeyond150mIsRefused() throws Exception {
    prepare();
    CreateSealData data = design();
    Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
    ExactLocationActivity.start(parent, data, 48.2082, 16.3738);
    ExactLocationActivity activity = Robolectric.buildActivity(ExactLocationActivity.class,
        shadowOf(parent).getNextStartedActivity()).setup().get();
    idle();
    fix(activity, 48.2082, 16.3738, 5);
    final GoogleMap[] map = new GoogleMap[1];
    ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.smf_map_fragment))
        .getMapAsync(googleMap -> map[0] = googleMap);
    idle();

    // About 100 m north: kept.
    map[0].performCameraGesture(CameraUpdateFactory.newLatLng(new LatLng(48.2091, 16.3738)));
    idle();
    HostAccess host = data.sealAccess.getPadlockAccess().getHostAccess();
    assertEquals(48.2091, host.getLat(), 1e-9);
    assertTrue(host.isFineLocationSet());

    // About 200 m north: refused, the camera goes back and the 150 m circle shows.
    map[0].performCameraGesture(CameraUpdateFactory.newLatLng(new LatLng(48.2100, 16.3738)));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(48.2082, map[0].getCameraPosition().target.latitude, 1e-9);
    assertEquals(1, map[0].getCircles().size());
    assertEquals(150, map[0].getCircles().get(0).getRadius(), 0);

    activity.findViewById(R.id.imv_crosshair).performClick();
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(AddUsersActivity.class.getName(), next.getComponent().getClassName());
    HostAccess stored = ((CreateSealData) next.getSerializableExtra("PARAM_SEAL_DATA"))
        .sealAccess.getPadlockAccess().getHostAccess();
    assertEquals("the GPS fix, not the refused point", 48.2082, stored.getLat(), 1e-9);
    assertTrue(stored.isFineLocationSet());
  }

  @Test
  public void placingSavesEveryRecordAndReturnsToTheMap() throws Exception {
    String uid = prepare();
    Map<String, Map<?, ?>> received = recordRequests();
    CreateSealData data = design();
    HostAccess host = data.sealAccess.getPadlockAccess().getHostAccess();
    host.setLat(48.2085);
    host.setLng(16.3741);
    host.setFineLocationSet(true);
    data.sealAccess.getSealsUsersListAccess().setAdditionalUserIds(new HashSet<>(List.of("friend")));

    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    idle();
    AddUsersActivity.start(main.get(), data);
    Intent usersIntent = shadowOf(main.get()).getNextStartedActivity();
    main.pause().stop();
    AddUsersActivity users = Robolectric.buildActivity(AddUsersActivity.class, usersIntent).setup().get();
    assertTrue(((TextView) users.findViewById(R.id.txv_co_owners)).getText().toString().contains("friend"));
    users.findViewById(R.id.btn_place).performClick();
    Intent placeIntent = shadowOf(users).getNextStartedActivity();
    PlaceWithAnimationActivity place = Robolectric.buildActivity(PlaceWithAnimationActivity.class, placeIntent)
        .setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

    String id = data.sealId;
    assertEquals("0", ((String) read("payments/" + id + "/state")).substring(1, 2));
    assertEquals("Ann", read("seals/" + id + "/padlock/engraving/formal/name1"));
    assertEquals(Map.of("isCreator", false), read("seals/" + id + "/users/friend"));
    assertEquals("Ann Bob", read("attachments/" + id + "/world/header/title"));
    assertEquals(true, read("users/" + uid + "/seals/" + id + "/createdByMe"));
    assertEquals(false, read("users/friend/seals/" + id + "/createdByMe"));
    assertEquals(List.of(48.2085, 16.3741), read("geofire/" + id + "/l"));
    assertTrue(String.valueOf(received).contains("sealId=" + id));
    assertFalse("consumed by the server", String.valueOf(read("requests")).contains("sealId=" + id));

    // "Buy later": result 32 with the position, handed up the wizard to the map.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals(ResultCodes.RESULT_CODE_PLACE_DONE, shadowOf(place).getResultCode());
    shadowOf(users).receiveResult(placeIntent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
    assertTrue(users.isFinishing());
    main.restart();
    shadowOf(main.get()).receiveResult(usersIntent, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
    main.resume();
    final GoogleMap[] map = new GoogleMap[1];
    ((SupportMapFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.frl_main_content))
        .getMapAsync(googleMap -> map[0] = googleMap);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(48.2085, map[0].getCameraPosition().target.latitude, 1e-9);
    assertEquals(16.3741, map[0].getCameraPosition().target.longitude, 1e-9);
    assertEquals(1, map[0].getMarkers().size());
  }

  /**
   * The requests sent from now on (and any still queued), by key, recorded as the server receives
   * them: each change's snapshot is kept, so a request stays here after the server removed it.
   */
  public static Map<String, Map<?, ?>> recordRequests() {
    final Map<String, Map<?, ?>> received = new TreeMap<>();
    FirebaseDatabase.getInstance().getReference("requests").addValueEventListener(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot snapshot) {
        for (DataSnapshot request : snapshot.getChildren()) {
          received.put(request.getKey(), (Map<?, ?>) request.getValue());
        }
      }

      @Override
      public void onCancelled(DatabaseError error) {
      }
    });
    return received;
  }

  static Object read(String path) {
    final Object[] value = new Object[1];
    FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot snapshot) {
        value[0] = snapshot.getValue();
      }

      @Override
      public void onCancelled(DatabaseError error) {
      }
    });
    idle();
    return value[0];
  }
}
