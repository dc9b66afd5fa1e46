// Stand-in for Play services TaskCompletionSource: the producer side of a Task.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {

  private final Task<TResult> fTask = new Task<TResult>() {
  };

  public Task<TResult> getTask() {
    return fTask;
  }

  public void setResult(TResult result) {
    // A repeat is ignored; Play services throws.
    fTask.complete(result, null);
  }

  public void setException(Exception e) {
    fTask.complete(null, e);
  }
}
