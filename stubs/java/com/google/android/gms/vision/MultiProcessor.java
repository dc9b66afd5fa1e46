// Stand-in for Play services vision's MultiProcessor (a camera device, plain): one Tracker per tracking id, made by
// the factory when the id first appears; onMissing while it is absent, onDone after more than 3 frames.
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MultiProcessor<T> implements Detector.Processor<T> {
  public interface Factory<T> {
    Tracker<T> create(T item);
  }

  private final Factory<T> fFactory;
  /**
   * The gap is fixed at 3 here, whereas the Play services Builder can change it with
   * setMaxGapFrames, a method this Builder lacks.
   */
  private static final int MAX_GAP_FRAMES = 3;
  private final Map<Integer, Tracker<T>> fTrackers = new HashMap<>();
  private final Map<Integer, Integer> fGaps = new HashMap<>();

  private MultiProcessor(Factory<T> factory) {
    fFactory = factory;
  }

  @Override
  public void receiveDetections(Detector.Detections<T> detections) {
    SparseArray<T> items = detections.getDetectedItems();
    for (int i = 0; i < items.size(); i++) {
      int id = items.keyAt(i);
      T item = items.valueAt(i);
      Tracker<T> tracker = fTrackers.get(id);
      if (tracker == null) {
        tracker = fFactory.create(item);
        fTrackers.put(id, tracker);
        tracker.onNewItem(id, item);
      }
      fGaps.put(id, 0);
      tracker.onUpdate(detections, item);
    }
    for (Integer id : new ArrayList<>(fTrackers.keySet())) {
      if (items.indexOfKey(id) < 0) {
        int gap = fGaps.get(id) + 1;
        fGaps.put(id, gap);
        if (gap > MAX_GAP_FRAMES) {
          fGaps.remove(id);
          fTrackers.remove(id).onDone();
        } else {
          fTrackers.get(id).onMissing(detections);
        }
      }
    }
  }

  @Override
  public void release() {
    for (Tracker<T> tracker : fTrackers.values()) {
      tracker.onDone();
    }
    fTrackers.clear();
    fGaps.clear();
  }

  public static class Builder<T> {
    private final MultiProcessor<T> fProcessor;

    public Builder(Factory<T> factory) {
      fProcessor = new MultiProcessor<>(factory);
    }

    public MultiProcessor<T> build() {
      return fProcessor;
    }
  }
}
