// Stand-in for Firebase Storage FileDownloadTask.
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

  FileDownloadTask() {
  }

  public class TaskSnapshot extends SnapshotBase {
    TaskSnapshot(long bytes) {
      super(bytes);
    }
  }
}
