// Stand-in for Firebase Storage UploadTask.
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

  UploadTask() {
  }

  public class TaskSnapshot extends SnapshotBase {
    TaskSnapshot(long bytes) {
      super(bytes);
    }
  }
}
