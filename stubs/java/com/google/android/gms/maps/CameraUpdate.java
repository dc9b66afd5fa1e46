// Stand-in for Google Maps' CameraUpdate (a renderer, plain): a change of the camera, worked out against the map's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
  interface Change {
    CameraPosition apply(CameraPosition current, int widthDp, int heightDp);
  }

  final Change fChange;

  CameraUpdate(Change change) {
    fChange = change;
  }
}
