// Stand-in for Play services Task: a result that completes once; its listeners run on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

  private boolean fComplete;
  private TResult fResult;
  private Exception fException;
  private final List<Runnable> fPending = new ArrayList<>();

  protected Task() {
  }

  public synchronized boolean isComplete() {
    return fComplete;
  }

  public synchronized boolean isSuccessful() {
    return fComplete && fException == null;
  }

  /**
   * Unfinished gives null and failure IllegalStateException here; Play services throws
   * IllegalStateException and RuntimeExecutionException.
   */
  public synchronized TResult getResult() {
    if (fException != null) {
      throw new IllegalStateException(fException);
    }
    return fResult;
  }

  public synchronized Exception getException() {
    return fException;
  }

  public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
    whenComplete(new Runnable() {
      @Override
      public void run() {
        if (fException == null) {
          listener.onSuccess(fResult);
        }
      }
    });
    return this;
  }

  public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
    whenComplete(new Runnable() {
      @Override
      public void run() {
        if (fException != null) {
          listener.onFailure(fException);
        }
      }
    });
    return this;
  }

  /** The activity only scopes the listener in Play services; here it is called like the others. */
  public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
    return addOnFailureListener(listener);
  }

  public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
    whenComplete(new Runnable() {
      @Override
      public void run() {
        listener.onComplete(Task.this);
      }
    });
    return this;
  }

  /** Completes the task once; later calls return false. */
  protected boolean complete(TResult result, Exception exception) {
    List<Runnable> pending;
    synchronized (this) {
      if (fComplete) {
        return false;
      }
      fComplete = true;
      fResult = result;
      fException = exception;
      pending = new ArrayList<>(fPending);
      fPending.clear();
    }
    for (Runnable r : pending) {
      post(r);
    }
    return true;
  }

  private void whenComplete(Runnable r) {
    synchronized (this) {
      if (!fComplete) {
        fPending.add(r);
        return;
      }
    }
    post(r);
  }

  /** Runs r on the main looper, after the caller has returned. */
  protected static void post(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }
}
