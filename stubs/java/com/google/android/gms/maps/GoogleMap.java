// Stand-in for Google Maps' GoogleMap (a renderer, plain): keeps camera, markers, circles, the info-window
// adapter and the listeners, and calls them as the real map does; draws nothing. Camera moves report
// REASON_DEVELOPER_ANIMATION when the app moves the camera, REASON_API_ANIMATION when the map moves it on a marker
// click, REASON_GESTURE for the host's gestures; callbacks come on the main looper, animations take ANIMATION_MS.
// The "host side" members are what a user's touches on the real map view do.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
  public static final int MAP_TYPE_NORMAL = 1;
  public static final int MAP_TYPE_SATELLITE = 2;
  private static final long ANIMATION_MS = 300;

  public interface OnCameraIdleListener {
    void onCameraIdle();
  }

  public interface OnCameraMoveStartedListener {
    int REASON_GESTURE = 1;
    int REASON_API_ANIMATION = 2;
    int REASON_DEVELOPER_ANIMATION = 3;

    void onCameraMoveStarted(int reason);
  }

  public interface OnMapClickListener {
    void onMapClick(LatLng point);
  }

  public interface OnMarkerClickListener {
    boolean onMarkerClick(Marker marker);
  }

  public interface OnInfoWindowClickListener {
    void onInfoWindowClick(Marker marker);
  }

  public interface InfoWindowAdapter {
    View getInfoWindow(Marker marker);

    View getInfoContents(Marker marker);
  }

  private final View fView;
  private final Handler fHandler = new Handler(Looper.getMainLooper());
  private final UiSettings fUiSettings = new UiSettings();
  private final List<Marker> fMarkers = new ArrayList<>();
  private final List<Circle> fCircles = new ArrayList<>();
  private final Marker.Owner fOwner = new MarkerOwner();
  private CameraPosition fCamera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
  private Runnable fRunningAnimation;
  private Marker fInfoWindowMarker;
  private OnCameraIdleListener fIdleListener;
  private OnCameraMoveStartedListener fMoveStartedListener;
  private OnMarkerClickListener fMarkerClickListener;
  private OnInfoWindowClickListener fInfoWindowClickListener;
  private InfoWindowAdapter fInfoWindowAdapter;

  /** @param view the map's view, whose size newLatLngBounds needs */
  public GoogleMap(View view) {
    fView = view;
  }

  /**
   * Ignored in this stub; the real map switches its tiles to the given type.
   */
  public void setMapType(int type) {
  }

  public UiSettings getUiSettings() {
    return fUiSettings;
  }

  public CameraPosition getCameraPosition() {
    return fCamera;
  }

  public void moveCamera(CameraUpdate update) {
    final CameraPosition target = resolve(update);
    cancelAnimation();
    fCamera = target;
    fHandler.post(() -> {
      moveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
      idle();
    });
  }

  public void animateCamera(CameraUpdate update) {
    animate(resolve(update), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
  }

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(fOwner, options);
    fMarkers.add(marker);
    return marker;
  }

  public Circle addCircle(CircleOptions options) {
    Circle circle = new Circle(options);
    fCircles.add(circle);
    return circle;
  }

  public void setOnCameraIdleListener(OnCameraIdleListener listener) {
    fIdleListener = listener;
  }

  public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
    fMoveStartedListener = listener;
  }

  /**
   * The listener is dropped and never called in this stub, whereas the real map calls it on a tap
   * away from markers.
   */
  public void setOnMapClickListener(OnMapClickListener listener) {
  }

  public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    fMarkerClickListener = listener;
  }

  public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    fInfoWindowClickListener = listener;
  }

  public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    fInfoWindowAdapter = adapter;
  }

  // host side ---------------------------------------------------------------

  public List<Marker> getMarkers() {
    return Collections.unmodifiableList(new ArrayList<>(fMarkers));
  }

  public List<Circle> getCircles() {
    return Collections.unmodifiableList(new ArrayList<>(fCircles));
  }

  /** A tap on a marker: the click listener, else (as the real map) centre on it and open its info window. */
  public void performMarkerClick(Marker marker) {
    if (fMarkerClickListener == null || !fMarkerClickListener.onMarkerClick(marker)) {
      animate(new CameraPosition(marker.getPosition(), fCamera.zoom, fCamera.tilt, fCamera.bearing),
          OnCameraMoveStartedListener.REASON_API_ANIMATION);
      marker.showInfoWindow();
    }
  }

  /** A tap on the open info window of the marker. */
  public void performInfoWindowClick(Marker marker) {
    if (marker == fInfoWindowMarker && fInfoWindowClickListener != null) {
      fInfoWindowClickListener.onInfoWindowClick(marker);
    }
  }

  /** A drag or pinch by the user; ignored while the gesture is switched off in UiSettings. */
  public void performCameraGesture(CameraUpdate update) {
    CameraPosition target = resolve(update);
    boolean zooms = target.zoom != fCamera.zoom;
    if (zooms ? !fUiSettings.fZoomGestures : !fUiSettings.fScrollGestures) {
      return;
    }
    cancelAnimation();
    moveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
    fCamera = target;
    fHandler.post(this::idle);
  }

  // ------------------------------------------------------------------------

  private CameraPosition resolve(CameraUpdate update) {
    float density = fView.getResources().getDisplayMetrics().density;
    return update.fChange.apply(fCamera, (int) (fView.getWidth() / density), (int) (fView.getHeight() / density));
  }

  private void animate(final CameraPosition target, final int reason) {
    cancelAnimation();
    fHandler.post(() -> moveStarted(reason));
    // The camera jumps to the target only at the end, so getCameraPosition gives the old position
    // until then; the real map passes through intermediate ones.
    fRunningAnimation = () -> {
      fRunningAnimation = null;
      fCamera = target;
      idle();
    };
    fHandler.postDelayed(fRunningAnimation, ANIMATION_MS);
  }

  private void cancelAnimation() {
    if (fRunningAnimation != null) {
      fHandler.removeCallbacks(fRunningAnimation);
      fRunningAnimation = null;
    }
  }

  private void moveStarted(int reason) {
    if (fMoveStartedListener != null) {
      fMoveStartedListener.onCameraMoveStarted(reason);
    }
  }

  private void idle() {
    if (fIdleListener != null && fRunningAnimation == null) {
      fIdleListener.onCameraIdle();
    }
  }

  private class MarkerOwner implements Marker.Owner {
    @Override
    public void showInfoWindow(Marker marker) {
      View view = null;
      if (fInfoWindowAdapter != null) {
        view = fInfoWindowAdapter.getInfoWindow(marker);
        if (view == null) {
          view = fInfoWindowAdapter.getInfoContents(marker);
        }
      }
      // Without a view (and the stand-in has no marker titles) the real map opens no window either.
      fInfoWindowMarker = view != null && fMarkers.contains(marker) ? marker : null;
    }

    @Override
    public void hideInfoWindow(Marker marker) {
      if (marker == fInfoWindowMarker) {
        fInfoWindowMarker = null;
      }
    }

    @Override
    public boolean isInfoWindowShown(Marker marker) {
      return marker == fInfoWindowMarker;
    }

    @Override
    public void remove(Marker marker) {
      hideInfoWindow(marker);
      fMarkers.remove(marker);
    }
  }
}
