package org.synonor.padlock.firebase.client.seals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.synonor.padlock.firebase.model.attachments.AttachmentAccess;
import org.synonor.padlock.firebase.model.attachments.world.WorldAttachmentAccess;
import org.synonor.padlock.firebase.model.attachments.world.header.AttachmentHeaderAccess;
import org.synonor.padlock.firebase.model.seals.SealAccess;
import org.synonor.padlock.firebase.model.seals.SealService;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockAccess;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;
import org.synonor.padlock.firebase.model.seals.users.SealsUsersListAccess;
import org.synonor.padlock.ui.add.AddSealWizardTest;

/** Every record of a new seal, from seal data that has travelled in an Intent (serialized). */
@RunWith(RobolectricTestRunner.class)
public class FullSynoNorSaverTest {

  private static Object read(String path) {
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
    shadowOf(Looper.getMainLooper()).idle();
    return value[0];
  }

  @Test
  public void writesEveryRecord() throws Exception {
    HostAccess host = new HostAccess();
    host.setCreatedNow();
    host.setLat(48.1);
    host.setLng(11.5);
    PadlockAccess padlock = new PadlockAccess();
    padlock.setHostAccess(host);
    SealsUsersListAccess users = new SealsUsersListAccess();
    users.setCreateUser("creator");
    users.setAdditionalUserIds(new HashSet<>(List.of("friend")));
    SealAccess seal = new SealAccess();
    seal.setPadlockAccess(padlock);
    seal.setSealsUsersListAccess(users);
    AttachmentHeaderAccess header = new AttachmentHeaderAccess();
    header.setTitle("Us");
    header.setUpdateAtNow();
    WorldAttachmentAccess world = new WorldAttachmentAccess();
    world.setHeaderAccess(header);
    AttachmentAccess attachments = new AttachmentAccess();
    attachments.setWorldAttachmentAccess(world);
    CreateSealData data = new CreateSealData();
    data.sealId = new SealService().createId();
    data.sealAccess = seal;
    data.attachmentAccess = attachments;

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(data);
    data = (CreateSealData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    Map<String, Map<?, ?>> received = AddSealWizardTest.recordRequests();
    new FullSynoNorSaver().saveData(data);
    shadowOf(Looper.getMainLooper()).idle();
    String id = data.sealId;

    String state = (String) ((Map<?, ?>) read("payments/" + id)).get("state");
    assertEquals("unpaid", '0', state.charAt(1));
    assertTrue(read("seals/" + id + "/padlock/host/createdAt") instanceof Long);
    assertEquals(Map.of("creator", Map.of("isCreator", true), "friend", Map.of("isCreator", false)),
        read("seals/" + id + "/users"));
    assertEquals("Us", read("attachments/" + id + "/world/header/title"));
    assertEquals(Map.of("isHidden", false, "createdByMe", true), read("users/creator/seals/" + id));
    assertEquals(Map.of("isHidden", false, "createdByMe", false), read("users/friend/seals/" + id));
    assertEquals(List.of(48.1, 11.5), read("geofire/" + id + "/l"));
    int requests = 0;
    for (Map<?, ?> request : received.values()) {
      if (id.equals(request.get("sealId"))) {
        assertEquals(2L, request.get("serviceId"));
        requests++;
      }
    }
    assertEquals(1, requests);
    assertFalse("consumed by the server", String.valueOf(read("requests")).contains("sealId=" + id));
  }
}
