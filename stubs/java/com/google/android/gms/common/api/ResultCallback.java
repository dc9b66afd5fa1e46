// Stand-in for Play services' ResultCallback (a device service, plain).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
  void onResult(R result);
}
