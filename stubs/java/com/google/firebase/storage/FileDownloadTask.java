// Stand-in for Firebase Storage FileDownloadTask.
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

  FileDownloadTask() {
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
