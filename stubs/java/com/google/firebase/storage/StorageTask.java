// Stand-in for Firebase Storage StorageTask: a cancellable Task with progress, run on the main looper.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class StorageTask<TResult> extends Task<TResult> {

  interface Work {
    void run() throws Exception;
  }

  private final List<OnProgressListener<? super TResult>> fProgressListeners = new ArrayList<>();

  StorageTask() {
  }

  /**
   * A finished transfer's byte counts.
   */
  public static class SnapshotBase {
    private final long fBytes;

    SnapshotBase(long bytes) {
      fBytes = bytes;
    }

    public long getTotalByteCount() {
      return fBytes;
    }

    public long getBytesTransferred() {
      return fBytes;
    }
  }

  public StorageTask<TResult> addOnProgressListener(OnProgressListener<? super TResult> listener) {
    fProgressListeners.add(listener);
    return this;
  }

  /** Returns false when the task has already finished. */
  public boolean cancel() {
    return complete(null, new StorageException("The operation was cancelled."));
  }

  void run(final Work work) {
    post(new Runnable() {
      @Override
      public void run() {
        if (isComplete()) {
          return;
        }
        try {
          work.run();
        } catch (Exception e) {
          complete(null, e instanceof StorageException ? e : new StorageException(e.toString()));
        }
      }
    });
  }

  /** Reports the whole transfer as progress, then completes with the result. */
  void finish(TResult result) {
    // Progress comes once, with the whole count; Firebase reports it repeatedly during the
    // transfer.
    for (OnProgressListener<? super TResult> listener : fProgressListeners) {
      listener.onProgress(result);
    }
    complete(result, null);
  }
}
