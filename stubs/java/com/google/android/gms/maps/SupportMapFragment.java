// Stand-in for Google Maps' SupportMapFragment (a renderer, plain): a support fragment whose view is a plain View
// and whose GoogleMap stand-in is handed to getMapAsync callbacks (on the main looper) once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
  private final List<OnMapReadyCallback> fWaiting = new ArrayList<>();
  private GoogleMap fMap;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = new View(inflater.getContext());
    fMap = new GoogleMap(view);
    deliver();
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    fMap = null;
  }

  public void getMapAsync(OnMapReadyCallback callback) {
    fWaiting.add(callback);
    deliver();
  }

  private void deliver() {
    if (fMap != null && !fWaiting.isEmpty()) {
      new Handler(Looper.getMainLooper()).post(() -> {
        while (fMap != null && !fWaiting.isEmpty()) {
          fWaiting.remove(0).onMapReady(fMap);
        }
      });
    }
  }
}
