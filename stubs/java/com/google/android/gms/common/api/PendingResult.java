// Stand-in for Play services' PendingResult (a device service, plain): hands its result to the callback on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
  private final R fResult;

  public PendingResult(R result) {
    fResult = result;
  }

  public void setResultCallback(final ResultCallback<? super R> callback) {
    new Handler(Looper.getMainLooper()).post(() -> callback.onResult(fResult));
  }
}
