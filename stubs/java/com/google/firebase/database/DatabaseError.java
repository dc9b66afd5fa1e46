// Stand-in for Firebase Realtime Database DatabaseError.
package com.google.firebase.database;

public class DatabaseError {

  /**
   * Only this code is public here; Firebase exposes many more.
   */
  public static final int PERMISSION_DENIED = -3;
  private static final int USER_CODE_EXCEPTION = -11;

  private final int fCode;
  private final String fMessage;

  DatabaseError(int code, String message) {
    fCode = code;
    fMessage = message;
  }

  public static DatabaseError fromException(Throwable e) {
    return new DatabaseError(USER_CODE_EXCEPTION, "User code called from the Firebase Database runloop threw an exception:\n" + e);
  }

  public int getCode() {
    return fCode;
  }

  public String getMessage() {
    return fMessage;
  }
}
