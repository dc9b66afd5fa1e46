// Stand-in for Google Maps' UiSettings (a renderer, plain): only the gesture switches take effect (on the host's gestures).
package com.google.android.gms.maps;

public final class UiSettings {
  boolean fScrollGestures = true;
  boolean fZoomGestures = true;

  UiSettings() {
  }

  /**
   * Ignored here; Google Maps shows or hides this button.
   */
  public void setMyLocationButtonEnabled(boolean enabled) {
  }

  public void setMapToolbarEnabled(boolean enabled) {
  }

  public void setCompassEnabled(boolean enabled) {
  }

  public void setIndoorLevelPickerEnabled(boolean enabled) {
  }

  public void setScrollGesturesEnabled(boolean enabled) {
    fScrollGestures = enabled;
  }

  public void setZoomGesturesEnabled(boolean enabled) {
    fZoomGestures = enabled;
  }

  public void setRotateGesturesEnabled(boolean enabled) {
  }

  public void setTiltGesturesEnabled(boolean enabled) {
  }

  public void setZoomControlsEnabled(boolean enabled) {
  }
}
