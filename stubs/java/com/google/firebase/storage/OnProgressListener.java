// Stand-in for Firebase Storage OnProgressListener.
package com.google.firebase.storage;

public interface OnProgressListener<TProgress> {
  void onProgress(TProgress snapshot);
}
