// Stand-in for Play services' Result (a device service, plain).
package com.google.android.gms.common.api;

public interface Result {
  Status getStatus();
}
