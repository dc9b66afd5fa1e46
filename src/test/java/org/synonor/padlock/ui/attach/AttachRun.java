package org.synonor.padlock.ui.attach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.synonor.padlock.R;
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
import org.synonor.padlock.ui.add.AddSealWizardTest;

/**
 * The host's part in the attachment tests: a signed-in user, a seal saved as the wizard saves it,
 * and the activities that the app starts, each on top of its starter.
 */
public class AttachRun {

  /** The requests that the server received, recorded from the first seal saved on. */
  private static Map<String, Map<?, ?>> sReceived;

  private final ArrayDeque<ActivityController<? extends Activity>> fStack = new ArrayDeque<>();

  /** The sample resources (locks, templates, fonts), unpacked once as the app's first start does. */
  public static void loadResources() throws Exception {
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
    for (int i = 0; i < 250 && !done[0]; i++) {
      Thread.sleep(20);
      idle();
    }
    if (error[0] != null || !done[0]) {
      throw new IllegalStateException("resources not loaded", error[0]);
    }
  }

  /** Signs in with a Google account (verified), as the sign-in screen does. */
  public static String signIn(String name) {
    FirebaseAuth.getInstance().signInWithCredential(
        GoogleAuthProvider.getCredential(name + "@example.org", null));
    idle();
    return FirebaseAuth.getInstance().getCurrentUser().getUid();
  }

  /** A seal of the signed-in user, written by FullSynoNorSaver as PlaceWithAnimationActivity does. */
  public static String saveSeal(String title) {
    HostAccess host = new HostAccess();
    host.setCreatedNow();
    host.setLat(48.137);
    host.setLng(11.575);
    FormalAccess formal = new FormalAccess();
    formal.setName1("Ann");
    formal.setName2("Bob");
    EngravingAccess engraving = new EngravingAccess();
    engraving.setFormalAccess(formal);
    PadlockAccess padlock = new PadlockAccess();
    padlock.setHostAccess(host);
    padlock.setEngravingAccess(engraving);
    SealsUsersListAccess users = new SealsUsersListAccess();
    users.setCreateUser(FirebaseAuth.getInstance().getCurrentUser().getUid());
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
    if (sReceived == null) {
      sReceived = AddSealWizardTest.recordRequests();
    }
    new FullSynoNorSaver().saveData(data);
    idle();
    return data.sealId;
  }

  /** Runs the main looper's tasks, at most 500, so that an endless cycle ends the test. */
  public static void idle() {
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    for (int i = 0; i < 500 && !looper.isIdle(); i++) {
      looper.runOneTask();
    }
  }

  public static Object read(String path) {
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

  /** Service ids of the requests that the server received for the seal, in ascending order. */
  public static String requests(String sealId) {
    idle();
    StringBuilder ids = new StringBuilder();
    for (Map<?, ?> request : sReceived.values()) {
      if (sealId.equals(request.get("sealId"))) {
        ids.append(request.get("serviceId"));
      }
    }
    char[] sorted = ids.toString().toCharArray();
    java.util.Arrays.sort(sorted);
    return new String(sorted);
  }

  /** The menu of an activity's toolbar (its action bar). */
  public static Menu menu(Activity activity) {
    return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
  }

  /** The map's activity, from which the app opens the attachments of a seal. */
  public Activity host() {
    fStack.push(Robolectric.buildActivity(Activity.class).setup());
    return top();
  }

  @SuppressWarnings("unchecked")
  public <T extends Activity> T top() {
    return (T) fStack.peek().get();
  }

  /** Starts the activity that the top one asked for; returns it, or null when none was asked for. */
  public <T extends Activity> T next() throws Exception {
    Activity starter = top();
    ShadowActivity.IntentForResult next = shadowOf(starter).getNextStartedActivityForResult();
    if (next == null) {
      return null;
    }
    ActivityController<? extends Activity> parent = fStack.peek();
    parent.pause();
    Intent intent = next.intent;
    Class<? extends Activity> type =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    fStack.push(Robolectric.buildActivity(type, intent).setup());
    parent.stop();
    idle();
    return top();
  }

  /** The finished top activity goes and its starter comes back. */
  public <T extends Activity> T back() {
    fStack.pop().pause().stop().destroy();
    fStack.peek().restart().resume();
    idle();
    return top();
  }
}
