// Stand-in for Play services vision's Detector (a camera device, plain): detects items in each frame and hands them,
// keyed by tracking id, to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
  public interface Processor<T> {
    void release();

    void receiveDetections(Detections<T> detections);
  }

  public static class Detections<T> {
    private final SparseArray<T> fItems;

    public Detections(SparseArray<T> items) {
      fItems = items;
    }

    public SparseArray<T> getDetectedItems() {
      return fItems;
    }
  }

  private Processor<T> fProcessor;

  public abstract SparseArray<T> detect(Frame frame);

  public void setProcessor(Processor<T> processor) {
    fProcessor = processor;
  }

  public void receiveFrame(Frame frame) {
    SparseArray<T> items = detect(frame);
    if (fProcessor != null) {
      fProcessor.receiveDetections(new Detections<>(items));
    }
  }

  public void release() {
    if (fProcessor != null) {
      fProcessor.release();
      fProcessor = null;
    }
  }
}
