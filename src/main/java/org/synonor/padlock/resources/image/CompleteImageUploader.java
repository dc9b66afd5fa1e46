/*
 * Uploads a local image while keeping a stored progress record. It first saves an in-progress
 * upload status, then copies the file into the app's upload cache on a background task and uploads
 * that copy. Finally it deletes the status record on success, or rewrites it as failed on failure.
 * UploadExecutor is the callback for each step, so the steps run strictly in order, each started
 * from the completion of the one before. Failures are reported only as a toast.
 */
package org.synonor.padlock.resources.image;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.util.DataDeleteCallback;
import org.synonor.padlock.firebase.util.DataSaveCallback;
import org.synonor.padlock.ui.main.SynoNorApplication;
import org.synonor.padlock.util.StreamUtil;

public class CompleteImageUploader {
    private final String fRoot;
    private final ImageUploader fImageUploader;

    public CompleteImageUploader(String root) {
        fRoot = root;
        fImageUploader = new ImageUploader(root);
    }

    public void upload(@NonNull String[] path, @NonNull String imageId, @NonNull File localFile, @NonNull CompleteImageUploaderCallback callback) {
        UploadExecutor executor = new UploadExecutor(path, imageId, localFile, callback);
        executor.start();
    }

    private class UploadExecutor implements DataSaveCallback<UploadStatusAccess>, ImageUploadCallback, DataDeleteCallback {
        private final String[] fPath;
        private final String fImageId;
        private final File fLocalFile;
        private final CompleteImageUploaderCallback fCallback;
        private File fCacheFile;
        private String fUploadStatusId;

        public UploadExecutor(String[] path, String imageId, File localFile, CompleteImageUploaderCallback callback) {
            fPath = path;
            fImageId = imageId;
            fLocalFile = localFile;
            fCallback = callback;
        }

        public void start() {
            // The same id is reused for the later failed-status save and for the final delete.
            fUploadStatusId = UploadStatusAccess.createUploadStatusId(fRoot, fPath, fImageId);
            UploadStatusAccess access = new UploadStatusAccess();
            access.setStatus(UploadStatusAccess.STATUS_UPLOAD_IN_PROGRESS);
            access.setCreatedAtNow();
            UploadStatusService service = new UploadStatusService();
            service.save(fUploadStatusId, access, this);
        }

        @Override
        public void onDataSaveComplete(String id, UploadStatusAccess access, DatabaseError databaseError) {
            // The failed-status save in onImageUploadComplete also calls back here, with a
            // different status, and is ignored.
            int status = access.getStatus();
            // Only the initial save (status 0) starts the copy and upload.
            if (status == UploadStatusAccess.STATUS_UPLOAD_IN_PROGRESS) {
                // A save error is shown but does not stop the flow: the caller is still told, and
                // the copy still starts.
                if (databaseError != null) {
                    notifyDatabaseError(databaseError);
                }
                fCallback.onUploadPromiseWritten();
                copyFileAndUpload();
            }
        }

        private void copyFileAndUpload() {
            FileCopyTask task = new FileCopyTask(this);
            task.execute((Void)null);
        }

        private class FileCopyTask extends AsyncTask<Void, Void, File>
        {
            private final UploadExecutor fUploadExecutor;
            private Exception fException;

            public FileCopyTask(UploadExecutor uploadExecutor) {
                fUploadExecutor = uploadExecutor;
            }

            @Override
            protected File doInBackground(Void... params) {
                // The file is copied to cache/upload/<imageId>. The executor deletes this copy
                // only after the upload record has been removed.
                File uploadCacheFile = null;
                try {
                    FileInputStream in = new FileInputStream(fUploadExecutor.fLocalFile);
                    Context context = SynoNorApplication.getInstance().getApplicationContext();
                    File uploadCacheDir = new File(context.getCacheDir(), "upload");
                    if (!uploadCacheDir.exists()) {
                        uploadCacheDir.mkdir();
                    }
                    uploadCacheFile = new File(uploadCacheDir, fImageId);
                    FileOutputStream out;
                    try {
                        // If the output cannot be opened, the input is closed here, because
                        // pumpAllAndClose is never reached to close it.
                        out = new FileOutputStream(uploadCacheFile);
                    } catch (Exception e) {
                        in.close();
                        throw e;
                    }
                    StreamUtil.pumpAllAndClose(in, out);
                } catch (Exception e) {
                    fException = e;
                    // A null result with fException set tells onFileCopyComplete that the copy
                    // failed.
                    return null;
                }

                File downloadFile = null;
                try {
                    // Also seeds the "attachments" image cache from the original file, unless an
                    // entry already exists, so a later load through that cache finds the image
                    // locally.
                    ImageCacheFileManager mgr = new ImageCacheFileManager("attachments");
                    downloadFile = mgr.getFile(fImageId);
                    if (!downloadFile.exists()) {
                        FileOutputStream out = new FileOutputStream(downloadFile);
                        FileInputStream in = new FileInputStream(fUploadExecutor.fLocalFile);
                        StreamUtil.pumpAllAndClose(in, out);
                    }
                } catch (Exception e) {
                    // Ignore: we just won't have this in our cache; a partial copy is removed.
                    if (downloadFile != null) {
                        downloadFile.delete();
                    }
                }

                return uploadCacheFile;
            }

            @Override
            protected void onPostExecute(File cacheFile) {
                // onPostExecute runs on the main thread, so the upload and any toast start there.
                fUploadExecutor.onFileCopyComplete(cacheFile, fException);
            }
        }

        /**
         * fCacheFile is set only on this success path; it stays null when the copy fails.
         */
        public void onFileCopyComplete(File cacheFile, Exception exception) {
            if (exception != null) {
                notifyDatabaseError(DatabaseError.fromException(exception));
            } else {
                fCacheFile = cacheFile;
                ImageUploader imageUploader = new ImageUploader(fRoot);
                imageUploader.upload(fPath, fImageId, fCacheFile, this);
            }
        }

        @Override
        public void onImageUploadProgress(String[] path, String imageId, int percentComplete, String text) {
        }

        @Override
        public void onImageUploadComplete(String[] path, String imageId, Throwable reason) {
            UploadStatusService uploadService = new UploadStatusService();
            // On failure, the upload copy in cache/upload is kept, and the record is rewritten as
            // failed with a new timestamp.
            if (reason != null) {
                notifyDatabaseError(DatabaseError.fromException(reason));
                UploadStatusAccess data = new UploadStatusAccess();
                data.setStatus(UploadStatusAccess.STATUS_UPLOAD_FAILED);
                data.setCreatedAtNow();
                uploadService.save(fUploadStatusId, data, this);
            } else {
                // On success the record is deleted, and only a successful delete removes the
                // upload copy.
                uploadService.delete(fUploadStatusId, this);
            }
        }

        @Override
        public void onDataDeleteComplete(String id, DatabaseError databaseError) {
            if (databaseError != null) {
                notifyDatabaseError(databaseError);
            } else {
                // fCacheFile is set here, because a delete is only requested after an upload
                // started from the success path of onFileCopyComplete.
                fCacheFile.delete();
            }
        }

        /**
         * Every failure path ends here with the same generic message; the error's details are not
         * shown.
         */
        private void notifyDatabaseError(DatabaseError databaseError) {
            // The editor has closed by now, so the failure is shown as a toast.
            Toast.makeText(SynoNorApplication.getInstance(), R.string.txt_error, Toast.LENGTH_LONG).show();
        }
    }

    public interface CompleteImageUploaderCallback {
        /**
         * Called once the initial status save completes, before the copy starts, whether or not
         * the save succeeded.
         */
        void onUploadPromiseWritten();
    }

}
