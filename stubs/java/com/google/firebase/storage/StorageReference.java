// Stand-in for Firebase Storage StorageReference: a path to a file in the stand-in's folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Each operation runs on the main looper after the call returns, unless cancelled first. */
public class StorageReference {

  private final File fRoot;
  private final String fPath;

  StorageReference(File root, String path) {
    fRoot = root;
    fPath = path;
  }

  public StorageReference child(String pathString) {
    StringBuilder path = new StringBuilder(fPath);
    for (String segment : pathString.split("/")) {
      if (!segment.isEmpty()) {
        path.append('/').append(segment);
      }
    }
    return new StorageReference(fRoot, path.toString());
  }

  public FileDownloadTask getFile(final File destinationFile) {
    final FileDownloadTask task = new FileDownloadTask();
    task.run(new StorageTask.Work() {
      @Override
      public void run() throws Exception {
        long size = copy(new FileInputStream(existing()), new FileOutputStream(destinationFile));
        task.finish(task.new TaskSnapshot(size));
      }
    });
    return task;
  }

  public UploadTask putFile(final Uri uri) {
    final UploadTask task = new UploadTask();
    task.run(new StorageTask.Work() {
      @Override
      public void run() throws Exception {
        File target = file();
        target.getParentFile().mkdirs();
        // Reads uri.getPath() directly as a local file, whereas Firebase opens the Uri through the
        // ContentResolver, so content: Uris fail here.
        long size = copy(new FileInputStream(uri.getPath()), new FileOutputStream(target));
        task.finish(task.new TaskSnapshot(size));
      }
    });
    return task;
  }

  public Task<Void> delete() {
    final StorageTask<Void> task = new StorageTask<>();
    task.run(new StorageTask.Work() {
      @Override
      public void run() throws Exception {
        existing().delete();
        task.finish(null);
      }
    });
    return task;
  }

  public Task<StorageMetadata> getMetadata() {
    final StorageTask<StorageMetadata> task = new StorageTask<>();
    task.run(new StorageTask.Work() {
      @Override
      public void run() throws Exception {
        task.finish(new StorageMetadata(existing().lastModified()));
      }
    });
    return task;
  }

  private File file() {
    return new File(fRoot, fPath);
  }

  private File existing() throws StorageException {
    File file = file();
    if (!file.isFile()) {
      // Unlike Firebase, this exception carries no error code such as ERROR_OBJECT_NOT_FOUND, only
      // the message.
      throw new StorageException("Object does not exist at location.");
    }
    return file;
  }

  private static long copy(InputStream in, OutputStream out) throws IOException {
    long size = 0;
    try (InputStream i = in; OutputStream o = out) {
      byte[] buffer = new byte[8192];
      int n;
      while ((n = i.read(buffer)) > 0) {
        o.write(buffer, 0, n);
        size += n;
      }
    }
    return size;
  }
}
