// Stand-in for Firebase Storage UploadTask.
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

  UploadTask() {
  }

  public class TaskSnapshot {
    private final long fBytes;

    TaskSnapshot(long bytes) {
      fBytes = bytes;
    }

    public long getTotalByteCount() {
      return fBytes;
    }

    public long getBytesTransferred() {
      return fBytes;
    }
  }
}
