// Stand-in for the app's server (a server): consumes the requests under requests/, answering a health check with a "dum" message.
package server;

import android.app.ActivityThread;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs beside the database stand-in from its creation on, as the real server runs on its own.
 * It removes each request once processed. Only a health-check request is answered: a "dum"
 * message with its challenge through the messaging stand-in. Requests of other kinds would need
 * the real server's work (messages to co-owners, purchase checks); nothing is sent for them.
 */
public class RequestServer implements ValueEventListener {

  /** The app's RequestAccess.SERVICE_ID_HEALTH_CHECK. */
  private static final long SERVICE_ID_HEALTH_CHECK = 1;

  private final DatabaseReference fRequests;
  // A change event may still show a request removed after it was sent: each is processed once.
  private final Set<String> fProcessed = new HashSet<>();

  private RequestServer(DatabaseReference requests) {
    fRequests = requests;
  }

  public static void start(FirebaseDatabase database) {
    DatabaseReference requests = database.getReference("requests");
    requests.addValueEventListener(new RequestServer(requests));
  }

  @Override
  public void onDataChange(DataSnapshot snapshot) {
    for (DataSnapshot request : snapshot.getChildren()) {
      if (!fProcessed.add(request.getKey())) {
        continue;
      }
      Map<?, ?> value = (Map<?, ?>) request.getValue();
      if (Long.valueOf(SERVICE_ID_HEALTH_CHECK).equals(value.get("serviceId"))) {
        Map<String, String> data = new HashMap<>();
        data.put("msgType", "dum");
        data.put("challenge", String.valueOf(value.get("challenge")));
        FirebaseMessagingService.send(ActivityThread.currentApplication(), data);
      }
      fRequests.child(request.getKey()).removeValue();
    }
  }

  @Override
  public void onCancelled(DatabaseError error) {
  }
}
