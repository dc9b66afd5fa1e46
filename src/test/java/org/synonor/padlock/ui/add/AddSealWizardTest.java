/*
 * Drives the add-seal wizard screen by screen through AppRun: CategoryActivity for the design,
 * ExactLocationActivity for the place, then AddUsersActivity and PlaceWithAnimationActivity for
 * the save. prepare() signs a fresh user in, grants fine location, loads resources and records
 * requests. design() fills in the category screen, presses continue and returns the CreateSealData
 * passed to the next screen after a parcel round trip, so later steps start from what a device
 * would deliver. Every test calls prepare() first, and all but the thumbnail test build on
 * design(). The placing test checks every database path written, then hands the result back up to
 * the main map.
 */
package org.synonor.padlock.ui.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import org.synonor.padlock.AppRun;
import org.synonor.padlock.R;
import org.synonor.padlock.firebase.client.seals.CreateSealData;
import org.synonor.padlock.firebase.model.seals.padlock.engraving.formal.FormalAccess;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;
import org.synonor.padlock.ui.ResultCodes;
import org.synonor.padlock.ui.add.util.DesignPreferences;
import org.synonor.padlock.ui.main.MainActivity;

/**
 * Jobs "design a padlock", "place it exactly" and "place and save it", through the wizard's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSealWizardTest {

  /** Signs a new user in, grants the location, loads the sample resources and records the requests. */
  private static String prepare() throws Exception {
    // A Google account, which needs no mail verification before the map accepts it.
    String uid = AppRun.signIn("w" + System.nanoTime());
    // Granted up front; exactPlaceFollowsGpsOnceLocationIsAllowed denies it again to test the
    // request path.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    AppRun.loadResources();
    AppRun.recordRequests();
    return uid;
  }

  /**
   * Idling after each selection lets whatever the selection sets off run before the next spinner
   * is touched.
   */
  private static void select(Activity activity, int spinnerId, int position) {
    ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
    AppRun.idle();
  }

  /** The design step as the map starts it, with a coarse fix; returns the seal data it hands on. */
  private static CreateSealData design() throws Exception {
    // A bare Activity hosts the start call, so run.next() returns the wizard's first screen.
    AppRun run = new AppRun();
    CategoryActivity.start(run.host(Activity.class));
    CategoryActivity activity = run.next();

    // Category goes first because the conj list depends on it: position 1 later yields conj id 2.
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
    AppRun.locateDevice(48.2082, 16.3738, 120);
    // The coarse fix must be in place before continue, because the next intent carries its
    // latitude as PARAM_START_LAT.
    activity.findViewById(R.id.btn_continue).performClick();

    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(ExactLocationActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(48.2082, next.getDoubleExtra("PARAM_START_LAT", 0), 0);
    // On a device the Intent reaches the next screen as a parcel, the seal data serialized.
    Parcel parcel = Parcel.obtain();
    next.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    // Reading the extra back from the parcel gives a deserialized copy, not the object the
    // activity holds.
    return (CreateSealData) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("PARAM_SEAL_DATA");
  }

  @Test
  public void designIsStoredAndEngraved() throws Exception {
    String uid = prepare();
    CreateSealData data = design();

    HostAccess host = data.sealAccess.getPadlockAccess().getHostAccess();
    assertNotNull(data.sealId);
    // Spinner position 1 for both category and lock gives id 1 for each.
    assertEquals(1, host.getCategoryId());
    assertEquals(1, host.getPadlockId());
    // The coarse longitude comes from the fix set in design(), 16.3738.
    assertEquals(16.3738, host.getCoarseLng(), 0);
    FormalAccess formal = data.sealAccess.getPadlockAccess().getEngravingAccess().getFormalAccess();
    assertEquals("Ann", formal.getName1());
    assertEquals("Bob", formal.getName2());
    assertNull("template 0 has no free text", formal.getFreeText());
    assertEquals("1.5.2024", formal.getDate());
    assertEquals(0, formal.getTemplateId());
    assertEquals(1, formal.getFontId());
    // Color position 3 is stored as this ARGB value.
    assertEquals(0xFFC62828, formal.getGravureColor());
    assertEquals("second conj of category 1's list", 2, formal.getConjId1());
    assertEquals(uid, data.sealAccess.getSealsUsersListAccess().getCreateUser());
    // The world title joins the two names with a space, unlike the free text, which uses a
    // newline.
    assertEquals("Ann Bob", data.attachmentAccess.getWorldAttachmentAccess().getHeaderAccess().getTitle());

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    // The design choices persist in the default shared preferences.
    assertEquals(1, prefs.getInt(DesignPreferences.PREF_LAST_CATEGORY, -1));
    assertEquals("Ann", prefs.getString(DesignPreferences.PREF_NAME1, null));

    // The next design starts from the stored choices.
    Activity again = new AppRun().host(CategoryActivity.class);
    assertEquals(1, ((Spinner) again.findViewById(R.id.spn_lock)).getSelectedItemPosition());
    assertEquals(3, ((Spinner) again.findViewById(R.id.spn_color)).getSelectedItemPosition());
    assertEquals("Bob", ((EditText) again.findViewById(R.id.edt_name2)).getText().toString());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void cutShortThumbnailsShowTheBundledOnes() throws Exception {
    prepare();
    // A download cut short: each lock thumbnail and conj image holds only its first bytes.
    File files = RuntimeEnvironment.getApplication().getFilesDir();
    // Each bundled copy in the files folder is cut in place to its first 40 bytes.
    for (String name : new String[] {"locks/0/lockthumb.png", "conjs/0/conj.png", "conjs/1/conj.png"}) {
      Path path = new File(files, name).toPath();
      Files.write(path, Arrays.copyOf(Files.readAllBytes(path), 40));
    }
    Activity activity = new AppRun().host(CategoryActivity.class);
    ImageView lock = ((Spinner) activity.findViewById(R.id.spn_lock)).getSelectedView().findViewById(R.id.imv_lock);
    // Comparing intrinsic widths shows whether the bundled drawable or the cut file is shown;
    // native graphics mode is used so the images are drawn as on a device.
    assertEquals(activity.getDrawable(R.drawable.lockthumb).getIntrinsicWidth(), lock.getDrawable().getIntrinsicWidth());
    ImageView conj = (ImageView) ((Spinner) activity.findViewById(R.id.spn_conj1)).getSelectedView();
    assertEquals(activity.getDrawable(R.drawable.conjthumb).getIntrinsicWidth(), conj.getDrawable().getIntrinsicWidth());
  }

  @Test
  public void exactPlaceBeyond150mIsRefused() throws Exception {
    prepare();
    CreateSealData data = design();
    AppRun run = new AppRun();
    // The exact screen starts at the design's coarse position.
    ExactLocationActivity.start(run.host(Activity.class), data, 48.2082, 16.3738);
    ExactLocationActivity activity = run.next();
    // A 5 m fix right at the starting point.
    AppRun.locateDevice(48.2082, 16.3738, 5);
    final GoogleMap[] map = new GoogleMap[1];
    ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.smf_map_fragment))
        .getMapAsync(googleMap -> map[0] = googleMap);
    // Idling lets getMapAsync hand over the map.
    AppRun.idle();

    // About 100 m north: kept.
    map[0].performCameraGesture(CameraUpdateFactory.newLatLng(new LatLng(48.2091, 16.3738)));
    // 0.0009 degrees of latitude is about 100 m (one degree is about 111 km), which is inside 150
    // m, so the host takes the new latitude and the fine flag.
    AppRun.idle();
    HostAccess host = data.sealAccess.getPadlockAccess().getHostAccess();
    assertEquals(48.2091, host.getLat(), 1e-9);
    assertTrue(host.isFineLocationSet());

    // About 200 m north: refused, the camera goes back and the 150 m circle shows.
    map[0].performCameraGesture(CameraUpdateFactory.newLatLng(new LatLng(48.2100, 16.3738)));
    // 0.0018 degrees is about 200 m, beyond the limit; a second of looper time lets the camera
    // move back to 48.2082.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(48.2082, map[0].getCameraPosition().target.latitude, 1e-9);
    assertEquals(1, map[0].getCircles().size());
    assertEquals(150, map[0].getCircles().get(0).getRadius(), 0);

    // Tapping the crosshair moves on to AddUsersActivity with the seal data.
    activity.findViewById(R.id.imv_crosshair).performClick();
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(AddUsersActivity.class.getName(), next.getComponent().getClassName());
    // The refusal reset the kept 48.2091 back to the fix 48.2082 in the data handed on.
    HostAccess stored = ((CreateSealData) next.getSerializableExtra("PARAM_SEAL_DATA"))
        .sealAccess.getPadlockAccess().getHostAccess();
    assertEquals("the GPS fix, not the refused point", 48.2082, stored.getLat(), 1e-9);
    assertTrue(stored.isFineLocationSet());
  }

  @Test
  public void exactPlaceFollowsGpsOnceLocationIsAllowed() throws Exception {
    prepare();
    CreateSealData data = design();
    // Denied after design(), so the exact screen opens without location and has to ask for it.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    AppRun run = new AppRun();
    ExactLocationActivity.start(run.host(Activity.class), data, 48.2082, 16.3738);
    ExactLocationActivity activity = run.next();

    // the user allows the location in the system's dialog, then walks 50 m north
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // The test calls onRequestPermissionsResult itself, with the request code the activity used,
    // standing in for the system dialog.
    activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
        new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
    // 0.00045 degrees north of the start, about 50 m.
    AppRun.locateDevice(48.20865, 16.3738, 5);
    // A second of looper time lets the location update reach the map camera.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    final GoogleMap[] map = new GoogleMap[1];
    ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.smf_map_fragment))
        .getMapAsync(googleMap -> map[0] = googleMap);
    AppRun.idle();
    assertEquals(48.20865, map[0].getCameraPosition().target.latitude, 1e-9);
  }

  @Test
  public void placingSavesEveryRecordAndReturnsToTheMap() throws Exception {
    String uid = prepare();
    CreateSealData data = design();
    HostAccess host = data.sealAccess.getPadlockAccess().getHostAccess();
    // The fine place is set directly, skipping the exact screen, and "friend" is added as
    // co-owner.
    host.setLat(48.2085);
    host.setLng(16.3741);
    host.setFineLocationSet(true);
    data.sealAccess.getSealsUsersListAccess().setAdditionalUserIds(new HashSet<>(List.of("friend")));

    AppRun run = new AppRun();
    // MainActivity hosts the wizard so the final result can come back to its map.
    MainActivity main = run.host(MainActivity.class);
    AddUsersActivity.start(main, data);
    AddUsersActivity users = run.next();
    assertTrue(((TextView) users.findViewById(R.id.txv_co_owners)).getText().toString().contains("friend"));
    users.findViewById(R.id.btn_place).performClick();
    PlaceWithAnimationActivity place = run.next();
    // Twenty seconds of looper time cover the placing animation and the saves.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

    String id = data.sealId;
    // Only the character at index 1 of the payment state is checked.
    assertEquals("unpaid", "0", ((String) AppRun.read("payments/" + id + "/state")).substring(1, 2));
    // The creation time is stored as a number.
    assertTrue(AppRun.read("seals/" + id + "/padlock/host/createdAt") instanceof Long);
    assertEquals("Ann", AppRun.read("seals/" + id + "/padlock/engraving/formal/name1"));
    // The user who signed in is marked as creator, and the friend is not.
    assertEquals(Map.of(uid, Map.of("isCreator", true), "friend", Map.of("isCreator", false)),
        AppRun.read("seals/" + id + "/users"));
    assertEquals("Ann Bob", AppRun.read("attachments/" + id + "/world/header/title"));
    // Each user's seal list gets its own entry, and createdByMe tells the two apart.
    assertEquals(Map.of("isHidden", false, "createdByMe", true), AppRun.read("users/" + uid + "/seals/" + id));
    assertEquals(Map.of("isHidden", false, "createdByMe", false), AppRun.read("users/friend/seals/" + id));
    // The geofire entry holds the placed position as a two-element latitude, longitude list.
    assertEquals(List.of(48.2085, 16.3741), AppRun.read("geofire/" + id + "/l"));
    assertEquals("2", AppRun.serviceIds(id));
    assertFalse("consumed by the server", String.valueOf(AppRun.read("requests")).contains("sealId=" + id));

    // "Buy later": result 32 with the position, handed up the wizard to the map.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    AppRun.idle();
    assertEquals(ResultCodes.RESULT_CODE_PLACE_DONE, shadowOf(place).getResultCode());
    // The first back leaves the place screen; AddUsersActivity is then finishing and passes the
    // result on.
    run.back();
    assertTrue(users.isFinishing());
    // The second back returns to MainActivity with the position.
    run.back();
    final GoogleMap[] map = new GoogleMap[1];
    ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.frl_main_content))
        .getMapAsync(googleMap -> map[0] = googleMap);
    // Two seconds of looper time let the map camera move to the placed seal.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(48.2085, map[0].getCameraPosition().target.latitude, 1e-9);
    assertEquals(16.3741, map[0].getCameraPosition().target.longitude, 1e-9);
    // A single marker, for the new seal.
    assertEquals(1, map[0].getMarkers().size());
  }
}
