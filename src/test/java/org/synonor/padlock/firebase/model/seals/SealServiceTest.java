/*
 * Exercises SealService against the database as these tests run it. A callback records each report
 * as a short string, and events() runs AppRun.idle before it hands over and clears what was
 * recorded, so each assertion sees only the reports caused by the step just before it. One test
 * walks a single seal id through attach, save, a write below that seal through HostService, a
 * one-off peak, delete and detach. The order matters, because each step's expected event depends
 * on the state the step before left.
 */
package org.synonor.padlock.firebase.model.seals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.synonor.padlock.AppRun;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostService;
import org.synonor.padlock.firebase.util.DataDeleteCallback;
import org.synonor.padlock.firebase.util.DataLoadCallback;

/** Save, peak, attach, a change below the attached node, delete and detach through SealService. */
@RunWith(RobolectricTestRunner.class)
public class SealServiceTest {

  /**
   * Reports in arrival order; events() empties it so nothing carries over from one step to the
   * next.
   */
  private final List<String> fEvents = new ArrayList<>();
  /**
   * The data from the most recent onDataChanged, read after save to check what the store kept.
   */
  private SealAccess fLast;

  private final DataLoadCallback<SealAccess> fCallback = new DataLoadCallback<SealAccess>() {
    @Override
    public void onDataLoadingCanceled(String id, DatabaseError error) {
      fEvents.add("canceled");
    }

    @Override
    public void onDataChanged(String id, SealAccess data) {
      fLast = data;
      // The latitude stands in for the whole seal, so a change anywhere below the host node shows
      // up as a new number here.
      fEvents.add("changed " + data.getPadlockAccess().getHostAccess().getLat());
    }

    @Override
    public void onDataUnknown(String id) {
      fEvents.add("unknown");
    }
  };

  private List<String> events() {
    AppRun.idle();
    List<String> events = new ArrayList<>(fEvents);
    fEvents.clear();
    return events;
  }

  @Test
  public void roundTrip() {
    SealService service = new SealService();
    String sealId = service.createId();
    service.attach(sealId, fCallback);
    // Attaching to an id with nothing stored yet reports unknown rather than changed.
    assertEquals(List.of("unknown"), events());

    SealAccess seal = AppRun.sealData("uidA", 48.5, 9, null).sealAccess;
    HostAccess host = seal.getPadlockAccess().getHostAccess();
    host.setPadlockId(3);
    service.save(sealId, seal);
    assertEquals(List.of("changed 48.5"), events());
    HostAccess stored = fLast.getPadlockAccess().getHostAccess();
    assertEquals(3, stored.getPadlockId());
    assertNotNull("the server time replaces the placeholder", stored.getCreateAt());
    assertEquals("uidA", fLast.getSealsUsersListAccess().getCreateUser());

    // a write below the attached node reaches its listener
    host.setLat(47.25);
    new HostService().save(sealId, host);
    // HostService writes only the host node, yet the listener attached to the seal above it
    // reports a change with the new latitude 47.25.
    assertEquals(List.of("changed 47.25"), events());

    // A separate SealService instance reading once gets the same stored seal.
    new SealService().peak(sealId, fCallback);
    assertEquals(List.of("changed 47.25"), events());

    final List<DatabaseError> deleteErrors = new ArrayList<>();
    service.delete(sealId, new DataDeleteCallback() {
      @Override
      public void onDataDeleteComplete(String id, DatabaseError error) {
        deleteErrors.add(error);
      }
    });
    assertEquals(List.of("unknown"), events());
    // Exactly one delete callback, and its error is null.
    assertTrue(deleteErrors.size() == 1 && deleteErrors.get(0) == null);

    service.detach(sealId);
    service.save(sealId, seal);
    // After detach the callback hears nothing, even for a new save under the same id.
    assertEquals(List.of(), events());
  }
}
