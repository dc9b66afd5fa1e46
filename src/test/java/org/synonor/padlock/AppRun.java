package org.synonor.padlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.synonor.padlock.firebase.client.seals.CreateSealData;
import org.synonor.padlock.firebase.client.seals.FullSynoNorSaver;
import org.synonor.padlock.firebase.model.attachments.AttachmentAccess;
import org.synonor.padlock.firebase.model.attachments.world.WorldAttachmentAccess;
import org.synonor.padlock.firebase.model.attachments.world.header.AttachmentHeaderAccess;
import org.synonor.padlock.firebase.model.seals.SealAccess;
import org.synonor.padlock.firebase.model.seals.SealService;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockAccess;
import org.synonor.padlock.firebase.model.seals.padlock.engraving.EngravingAccess;
import org.synonor.padlock.firebase.model.seals.padlock.engraving.formal.FormalAccess;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;
import org.synonor.padlock.firebase.model.seals.users.SealsUsersListAccess;
import org.synonor.padlock.resources.init.ResourceInitializer;

/**
 * The host's part in the tests: a signed-in user, the sample resources, seals saved as the wizard
 * saves them, the database and the server's requests read back, started services run, and the
 * activities that the app starts, each on top of its starter, which gets their result.
 */
public class AppRun {

  /** The requests that the server received, by key, recorded from the first recordRequests() on. */
  private static Map<String, Map<?, ?>> sReceived;

  /**
   * Controllers from the host up, top first. fStarts holds one start for each activity above the
   * host, in the same order.
   */
  private final ArrayDeque<ActivityController<? extends Activity>> fStack = new ArrayDeque<>();
  private final ArrayDeque<ShadowActivity.IntentForResult> fStarts = new ArrayDeque<>();

  /** The sample resources (locks, templates, fonts), unpacked once as the app's first start does. */
  public static void loadResources() throws Exception {
    // One-element arrays, so the anonymous callback can write back.
    final boolean[] done = {false};
    final Throwable[] error = {null};
    new ResourceInitializer(RuntimeEnvironment.getApplication()).load(
        new ResourceInitializer.ResourceInitializerCallback() {
          @Override
          public void onResourceLoadProgress(String stage, int percentComplete, String msg) {
          }

          @Override
          public void onResourcesLoaded(Throwable throwable) {
            error[0] = throwable;
            done[0] = true;
          }
        });
    // Waits at most 250 × 20 ms = 5 s, running main looper tasks between sleeps.
    for (int i = 0; i < 250 && !done[0]; i++) {
      Thread.sleep(20);
      idle();
    }
    // A failure and a timeout both throw. On timeout the cause is null.
    if (error[0] != null || !done[0]) {
      throw new IllegalStateException("resources not loaded", error[0]);
    }
  }

  /** Signs in with a Google account (verified), as the sign-in screen does; returns the user id. */
  public static String signIn(String name) {
    FirebaseAuth.getInstance().signInWithCredential(
        GoogleAuthProvider.getCredential(name + "@example.org", null));
    idle();
    // Throws NullPointerException when nobody is signed in after idling.
    return FirebaseAuth.getInstance().getCurrentUser().getUid();
  }

  /** Seal data as the wizard hands it on: the user's padlock for Ann and Bob at this place. */
  public static CreateSealData sealData(String userId, double lat, double lng, String title) {
    HostAccess host = new HostAccess();
    host.setCreatedNow();
    host.setLat(lat);
    host.setLng(lng);
    FormalAccess formal = new FormalAccess();
    formal.setName1("Ann");
    formal.setName2("Bob");
    EngravingAccess engraving = new EngravingAccess();
    engraving.setFormalAccess(formal);
    PadlockAccess padlock = new PadlockAccess();
    padlock.setHostAccess(host);
    padlock.setEngravingAccess(engraving);
    SealsUsersListAccess users = new SealsUsersListAccess();
    users.setCreateUser(userId);
    SealAccess seal = new SealAccess();
    seal.setPadlockAccess(padlock);
    seal.setSealsUsersListAccess(users);
    WorldAttachmentAccess world = new WorldAttachmentAccess();
    if (title != null) {
      AttachmentHeaderAccess header = new AttachmentHeaderAccess();
      header.setTitle(title);
      world.setHeaderAccess(header);
    }
    AttachmentAccess attachments = new AttachmentAccess();
    attachments.setWorldAttachmentAccess(world);
    CreateSealData data = new CreateSealData();
    data.sealId = new SealService().createId();
    data.sealAccess = seal;
    data.attachmentAccess = attachments;
    return data;
  }

  /** A seal of the signed-in user, written by FullSynoNorSaver as PlaceWithAnimationActivity does. */
  public static String saveSeal(String title) {
    CreateSealData data = sealData(FirebaseAuth.getInstance().getCurrentUser().getUid(), 48.137, 11.575, title);
    // Recording starts before the save, so its requests are captured.
    recordRequests();
    new FullSynoNorSaver().saveData(data);
    idle();
    return data.sealId;
  }

  /** Runs the main looper's tasks, at most 500, so that an endless cycle ends the test. */
  public static void idle() {
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // Bounded at 500 tasks. A looper still busy after that is left as it is, and the test goes on.
    for (int i = 0; i < 500 && !looper.isIdle(); i++) {
      looper.runOneTask();
    }
  }

  /** The device's GPS reports a fix here, now. */
  public static void locateDevice(double lat, double lng, float accuracy) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lng);
    location.setAccuracy(accuracy);
    location.setTime(System.currentTimeMillis());
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
    idle();
  }

  /** The database node at this path, as it is now. */
  public static DataSnapshot snapshot(String path) {
    // Stays null when no answer has come after idling, or when the read is cancelled.
    final DataSnapshot[] value = new DataSnapshot[1];
    FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot snapshot) {
        value[0] = snapshot;
      }

      @Override
      public void onCancelled(DatabaseError error) {
      }
    });
    idle();
    return value[0];
  }

  public static Object read(String path) {
    return snapshot(path).getValue();
  }

  /**
   * Records the requests sent from now on (and any still queued) as the server receives them:
   * each change's snapshot is kept, so a request stays recorded after the server removed it.
   */
  public static void recordRequests() {
    // There is only ever one listener. Later calls keep filling the same map.
    if (sReceived != null) {
      return;
    }
    // TreeMap keeps requests in key order, which requests() returns as the order sent.
    sReceived = new TreeMap<>();
    FirebaseDatabase.getInstance().getReference("requests").addValueEventListener(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot snapshot) {
        for (DataSnapshot request : snapshot.getChildren()) {
          // put overwrites, so a request keeps its latest state and stays recorded after the
          // server removes it.
          sReceived.put(request.getKey(), (Map<?, ?>) request.getValue());
        }
      }

      @Override
      public void onCancelled(DatabaseError error) {
      }
    });
  }

  /** The recorded requests for the seal, in the order sent. */
  public static List<Map<?, ?>> requests(String sealId) {
    idle();
    List<Map<?, ?>> result = new ArrayList<>();
    // Throws NullPointerException when recordRequests was never called.
    for (Map<?, ?> request : sReceived.values()) {
      if (sealId.equals(request.get("sealId"))) {
        result.add(request);
      }
    }
    return result;
  }

  /** The service ids of the recorded requests for the seal, in ascending order. */
  public static String serviceIds(String sealId) {
    StringBuilder ids = new StringBuilder();
    for (Map<?, ?> request : requests(sealId)) {
      ids.append(request.get("serviceId"));
    }
    // Sorting the characters makes the result independent of order. E.g. ids 3, 1, 2 give "123".
    // Ids longer than one character are split up.
    char[] sorted = ids.toString().toCharArray();
    Arrays.sort(sorted);
    return new String(sorted);
  }

  /** The host runs the service that was last started (a push message, a token refresh). */
  public static void runStartedService() throws Exception {
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
    // Flags 0, start id 1.
    Robolectric.buildService(type, intent).create().startCommand(0, 1);
    idle();
  }

  /** The menu of an activity's toolbar (its action bar). */
  public static Menu menu(Activity activity) {
    return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
  }

  /** The first activity, from which the test starts the app's screens (Activity: a plain host). */
  public <T extends Activity> T host(Class<T> type) {
    // setup() runs create, start, postCreate, resume and visible.
    fStack.push(Robolectric.buildActivity(type).setup());
    idle();
    return top();
  }

  @SuppressWarnings("unchecked")
  public <T extends Activity> T top() {
    return (T) fStack.peek().get();
  }

  /** Starts the activity that the top one asked for; returns it, or null when none was asked for. */
  public <T extends Activity> T next() throws Exception {
    ShadowActivity.IntentForResult next = shadowOf(fStack.peek().get()).getNextStartedActivityForResult();
    if (next == null) {
      return null;
    }
    ActivityController<? extends Activity> parent = fStack.peek();
    // Same order as on a device: the parent pauses, the child comes up, then the parent stops.
    parent.pause();
    Class<? extends Activity> type =
        Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
    fStack.push(Robolectric.buildActivity(type, next.intent).setup());
    // Pushed together with the controller, so back() pops the matching start.
    fStarts.push(next);
    parent.stop();
    idle();
    return top();
  }

  /** The finished top activity goes; its starter comes back with the result, if it asked for one. */
  public <T extends Activity> T back() {
    ActivityController<? extends Activity> child = fStack.pop();
    // ArrayDeque.pop throws NoSuchElementException when only the host is left.
    ShadowActivity.IntentForResult start = fStarts.pop();
    child.pause();
    // restart runs the starter's onRestart and onStart before the result arrives and before
    // onResume.
    fStack.peek().restart();
    // A negative request code marks a start without a result.
    if (start.requestCode >= 0) {
      ShadowActivity finished = shadowOf(child.get());
      shadowOf(fStack.peek().get()).receiveResult(start.intent, finished.getResultCode(), finished.getResultIntent());
    }
    fStack.peek().resume();
    // The child stops and is destroyed only after its starter has resumed, as on a device.
    child.stop().destroy();
    idle();
    return top();
  }
}
