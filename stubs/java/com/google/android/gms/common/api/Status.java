// Stand-in for Play services' Status (a device service, plain): a status code, 0 for success.
package com.google.android.gms.common.api;

public final class Status {
  public static final Status RESULT_SUCCESS = new Status(0);
  public static final Status RESULT_CANCELED = new Status(16);

  private final int fCode;

  private Status(int code) {
    fCode = code;
  }

  public boolean isSuccess() {
    return fCode <= 0;
  }
}
