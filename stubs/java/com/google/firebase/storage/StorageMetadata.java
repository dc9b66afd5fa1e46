// Stand-in for Firebase Storage StorageMetadata: the stored file's modification time.
package com.google.firebase.storage;

public class StorageMetadata {

  private final long fUpdated;

  StorageMetadata(long updated) {
    fUpdated = updated;
  }

  public long getUpdatedTimeMillis() {
    return fUpdated;
  }
}
