// Stand-in for Firebase Realtime Database (a server): an in-memory JSON tree shared by the JVM.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The tree is immutable: a write copies the maps along its path, so a snapshot keeps the value it
 * was made with. Inner nodes are sorted maps (children ordered by key), leaves are String, Long,
 * Double, Boolean or List; an empty map and null mean "no node".
 */
public class FirebaseDatabase {

  private static final FirebaseDatabase sInstance = new FirebaseDatabase();

  static {
    // The app's server works beside the database from its start on.
    server.RequestServer.start(sInstance);
  }

  private static final String PUSH_CHARS =
      "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

  private final ObjectMapper fMapper = new ObjectMapper()
      .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
      .enable(DeserializationFeature.USE_LONG_FOR_INTS)
      .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
      .setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
  private final SecureRandom fRandom = new SecureRandom();
  private final List<Registration> fRegistrations = new ArrayList<>();
  private final List<Registration> fPendingSingles = new ArrayList<>();
  private Object fRoot;
  private long fLastPushTime;
  private final char[] fLastRandom = new char[12];

  /** The host's hook for the server's rules: writes at or under this path are refused (null: none). */
  public static String sDeniedPath;

  public static FirebaseDatabase getInstance() {
    return sInstance;
  }

  public DatabaseReference getReference(String path) {
    return new DatabaseReference(this, DatabaseReference.split(new ArrayList<String>(), path));
  }

  // --- the server side, used by DatabaseReference and DataSnapshot

  synchronized Object read(List<String> path) {
    Object node = fRoot;
    for (String key : path) {
      // A List leaf has no children here, so a path into it reads null; Firebase keeps arrays as
      // children keyed 0, 1, 2 and can read them.
      if (!(node instanceof Map)) {
        return null;
      }
      node = ((Map<?, ?>) node).get(key);
    }
    return node;
  }

  /** Replaces the node at path (null removes it) and tells every listener whose value changed. */
  void write(List<String> path, Object value, final DatabaseReference.CompletionListener listener,
      final DatabaseReference ref) {
    // A refused write here never touches the tree or any listener; Firebase first shows the write
    // locally, then reverts it.
    if (sDeniedPath != null && (String.join("/", path) + "/").startsWith(sDeniedPath + "/")) {
      if (listener != null) {
        post(() -> listener.onComplete(new DatabaseError(DatabaseError.PERMISSION_DENIED, "Permission denied"), ref));
      }
      return;
    }
    Object stored = normalize(fMapper.convertValue(value, Object.class), System.currentTimeMillis());
    synchronized (this) {
      fRoot = with(fRoot, path, 0, stored);
      for (Registration reg : fRegistrations) {
        Object now = read(reg.fPath);
        if (!Objects.equals(now, reg.fLastValue)) {
          reg.fLastValue = now;
          reg.deliver(now);
        }
      }
    }
    if (listener != null) {
      post(new Runnable() {
        @Override
        public void run() {
          listener.onComplete(null, ref);
        }
      });
    }
  }

  synchronized void addListener(List<String> path, ValueEventListener listener, boolean single) {
    Registration reg = new Registration(path, listener, single);
    reg.fLastValue = read(path);
    if (!single) {
      fRegistrations.add(reg);
    }
    reg.deliver(reg.fLastValue);
  }

  synchronized void removeListener(List<String> path, ValueEventListener listener) {
    for (Registration reg : new ArrayList<>(fRegistrations)) {
      if (reg.fListener == listener && reg.fPath.equals(path)) {
        reg.fActive = false;
        fRegistrations.remove(reg);
      }
    }
    for (Registration reg : fPendingSingles) {
      if (reg.fListener == listener && reg.fPath.equals(path)) {
        reg.fActive = false;
      }
    }
  }

  /** A push key: 8 characters of time, then 12 that count up within the same millisecond. */
  synchronized String createPushKey() {
    long now = Math.max(System.currentTimeMillis(), fLastPushTime);
    if (now == fLastPushTime) {
      int i = 11;
      while (i >= 0 && fLastRandom[i] == 'z') {
        fLastRandom[i--] = '-';
      }
      if (i >= 0) {
        fLastRandom[i] = PUSH_CHARS.charAt(PUSH_CHARS.indexOf(fLastRandom[i]) + 1);
      }
    } else {
      for (int i = 0; i < 12; i++) {
        // Random characters come only from the first 32 of PUSH_CHARS, unlike Firebase, which
        // draws from all 64.
        fLastRandom[i] = PUSH_CHARS.charAt(fRandom.nextInt(32));
      }
    }
    fLastPushTime = now;
    char[] key = new char[20];
    long t = now;
    for (int i = 7; i >= 0; i--) {
      key[i] = PUSH_CHARS.charAt((int) (t % 64));
      t /= 64;
    }
    System.arraycopy(fLastRandom, 0, key, 8, 12);
    return new String(key);
  }

  <T> T convert(Object value, Type type) {
    if (value == null) {
      return null;
    }
    JavaType javaType = fMapper.getTypeFactory().constructType(type);
    return fMapper.convertValue(value, javaType);
  }

  static Type typeOf(GenericTypeIndicator<?> indicator) {
    Type superType = indicator.getClass().getGenericSuperclass();
    return ((ParameterizedType) superType).getActualTypeArguments()[0];
  }

  static void post(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }

  // --- tree helpers

  private static Object with(Object node, List<String> path, int index, Object value) {
    if (index == path.size()) {
      return value;
    }
    TreeMap<String, Object> map = new TreeMap<>();
    if (node instanceof Map) {
      for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
        map.put((String) e.getKey(), e.getValue());
      }
    }
    String key = path.get(index);
    Object child = with(map.get(key), path, index + 1, value);
    if (child == null) {
      map.remove(key);
    } else {
      map.put(key, child);
    }
    return map.isEmpty() ? null : Collections.unmodifiableMap(map);
  }

  /**
   * Turns a plain value (from the bean mapper) into tree form: ServerValue.TIMESTAMP becomes the
   * server time, whole numbers become Long, null children and empty maps disappear.
   */
  private static Object normalize(Object value, long now) {
    if (value instanceof Map) {
      Map<?, ?> map = (Map<?, ?>) value;
      if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
        return now;
      }
      TreeMap<String, Object> result = new TreeMap<>();
      for (Map.Entry<?, ?> e : map.entrySet()) {
        Object child = normalize(e.getValue(), now);
        if (child != null) {
          result.put(DatabaseReference.checkKey(String.valueOf(e.getKey())), child);
        }
      }
      return result.isEmpty() ? null : Collections.unmodifiableMap(result);
    } else if (value instanceof List) {
      List<Object> result = new ArrayList<>();
      for (Object item : (List<?>) value) {
        result.add(normalize(item, now));
      }
      return result.isEmpty() ? null : Collections.unmodifiableList(result);
    } else if (value instanceof Number && !(value instanceof Long)) {
      double d = ((Number) value).doubleValue();
      return d == Math.rint(d) && Math.abs(d) < 9.0E15 ? (Object) (long) d : (Object) d;
    }
    return value;
  }

  /** One listener at one path; value events go to the main looper while it is active. */
  private class Registration {
    final List<String> fPath;
    final ValueEventListener fListener;
    final boolean fSingle;
    boolean fActive = true;
    Object fLastValue;

    Registration(List<String> path, ValueEventListener listener, boolean single) {
      fPath = path;
      fListener = listener;
      fSingle = single;
    }

    void deliver(Object value) {
      final DataSnapshot snapshot = new DataSnapshot(FirebaseDatabase.this, fPath, value);
      if (fSingle) {
        fPendingSingles.add(this);
      }
      post(new Runnable() {
        @Override
        public void run() {
          synchronized (FirebaseDatabase.this) {
            fPendingSingles.remove(Registration.this);
            if (!fActive) {
              return;
            }
            if (fSingle) {
              fActive = false;
            }
          }
          // Only onDataChange is ever called here; Firebase calls onCancelled when a read is
          // refused.
          fListener.onDataChange(snapshot);
        }
      });
    }
  }
}
