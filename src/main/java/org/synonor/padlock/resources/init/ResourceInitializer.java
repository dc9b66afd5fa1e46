/*
 * Brings the local resource files in line with a zip held in Firebase Storage at
 * resources/<density>.zip, where the density text comes from a string resource. A MetaDataReader
 * fetches the zip's metadata. When forced, or when the zip's update time differs from the one
 * stored in ResourceData, it hands off to a ResourceLoader, which downloads the zip to a temporary
 * file. An UnzipTask then extracts that file into the app's files directory, records per-domain
 * counts and the new update time, clears three caches and reports back. The MetaDataReader is the
 * status object returned to the caller and the one place that forwards progress and the final
 * result.
 */
package org.synonor.padlock.resources.init;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.synonor.padlock.R;
import org.synonor.padlock.resources.category.CategoryCache;
import org.synonor.padlock.resources.conj.ConjListCache;
import org.synonor.padlock.resources.padlock.PadlockMetaDataCache;

public class ResourceInitializer {

    public interface ResourceInitializerStatus {
        boolean isInProgress();
        boolean cancel();
    }

    /**
     * onResourcesLoaded receives null when resources are already current or were extracted, and
     * the error otherwise. Progress comes as stage "downloading" with a byte percentage, or
     * "extracting" with 100 and the entry name as the message.
     */
    public interface ResourceInitializerCallback {
        void onResourceLoadProgress(String stage, int percentComplete, String msg);
        void onResourcesLoaded(Throwable throwable);
    }

    private static final String TEMP_ZIP_FILE = "tmp_resources.zip";

    private final Context fContext;
    private final String fDensity;
    private final StorageReference fStorageRef;

    /**
     * Read only when the metadata arrives, so it takes effect if set before then; true downloads
     * even when the update times match.
     */
    private boolean fForceDownload;

    public ResourceInitializer(Context context) {
        fContext = context;
        fDensity = getDensityString();
        fStorageRef = FirebaseStorage.getInstance().getReference("resources");
    }

    public void setForceDownload(boolean forceDownload) {
        fForceDownload = forceDownload;
    }

    public ResourceInitializerStatus load(@NonNull ResourceInitializerCallback callback) {
        MetaDataReader task = new MetaDataReader(callback);
        task.start();
        return task;
    }

    public String getDensityString() {
        return fContext.getResources().getString(R.string.density_text);
    }

    private class MetaDataReader implements ResourceInitializerStatus, OnFailureListener, OnSuccessListener<StorageMetadata> {

        private final ResourceInitializerCallback fCallback;
        private StorageReference fRemoteZip;
        private ResourceLoader fResourceLoader;
        private boolean fIsInProgress;
        /**
         * Once true it stays true; every callback checks it, so the caller gets no progress and no
         * onResourcesLoaded after cancelling.
         */
        private boolean fCancelRequested;
        /**
         * Loaded in onSuccess and later filled in and stored by UnzipTask; it is null until the
         * metadata read succeeds.
         */
        private ResourceData fResourceData;

        public MetaDataReader(ResourceInitializerCallback callback) {
            fCallback = callback;
        }

        protected void start() {
            fIsInProgress = true;
            fRemoteZip = fStorageRef.child(getDensityString() + ".zip");
            Task<StorageMetadata> metaDataReadTask = fRemoteZip.getMetadata();
            metaDataReadTask.addOnFailureListener(this);
            metaDataReadTask.addOnSuccessListener(this);
        }
        @Override
        public boolean isInProgress() {
            return fIsInProgress;
        }

        @Override
        public boolean cancel() {
            // Only the download itself is stopped. An extraction already running still stores
            // ResourceData and clears the caches, but nothing is reported. Returns true in every
            // case.
            fCancelRequested = true;
            if (fResourceLoader != null) {
                fResourceLoader.cancel();
            }
            return true;
        }

        @Override
        public void onFailure(@NonNull Exception e) {
            fIsInProgress = false;
            if (!fCancelRequested) {
                fCallback.onResourcesLoaded(e);
            }
        }

        @Override
        public void onSuccess(StorageMetadata storageMetadata) {
            if (fCancelRequested) {
                fIsInProgress = false;
            } else {
                fResourceData = new ResourceData(fContext);
                // Equality, not ordering, decides: a remote time older than the stored one also
                // triggers a download, e.g. remote 1000 against local 1500.
                long updateTime = storageMetadata.getUpdatedTimeMillis();
                long localUpdateTime = fResourceData.getModTime();
                if (fForceDownload || updateTime != localUpdateTime) {
                    fResourceLoader = new ResourceLoader(this, updateTime);
                    fResourceLoader.start();
                } else {
                    // Nothing to fetch, so the load ends at once with a null (success) result.
                    fIsInProgress = false;
                    fCallback.onResourcesLoaded(null);
                }
            }
        }

        public void onFileDownloadFailure(Exception e) {
            fIsInProgress = false;
            if (!fCancelRequested) {
                // The caller treats null as success, so a missing exception is replaced to keep a
                // failure from reading as success.
                if (e == null) {
                    e = new IOException("fileDownloadFailure");
                }
                fCallback.onResourcesLoaded(e);
            }
        }

        public void onResourceLoadProgress(String stage, int percentage, String msg) {
            if (!fCancelRequested) {
                fCallback.onResourceLoadProgress(stage, percentage, msg);
            }
        }

        /**
         * Final step for both outcomes of extraction: ex is null after a successful store, or else
         * it is the error thrown while unzipping.
         */
        public void onResourcesExtracted(Exception ex) {
            fIsInProgress = false;
            if (!fCancelRequested) {
                fCallback.onResourcesLoaded(ex);
            }
        }
    }

    /**
     * Downloads the zip to a fixed temporary file in the files directory and passes progress,
     * failure and completion back to its MetaDataReader.
     */
    private class ResourceLoader implements OnFailureListener, OnSuccessListener<FileDownloadTask.TaskSnapshot>, OnProgressListener<FileDownloadTask.TaskSnapshot> {

        private final long fRemoteUpdateTime;
        private final MetaDataReader fMetaReader;

        private File fLocalTempZipFile;
        private FileDownloadTask fDownloadTask;

        public ResourceLoader(MetaDataReader metaReader, long remoteUpdateTime) {
            fMetaReader = metaReader;
            fRemoteUpdateTime = remoteUpdateTime;
        }

        protected void start() {
            fLocalTempZipFile = new File(fContext.getFilesDir(), TEMP_ZIP_FILE);
            if (fLocalTempZipFile.exists()) {
                fLocalTempZipFile.delete();
            }
            fDownloadTask = fMetaReader.fRemoteZip.getFile(fLocalTempZipFile);
            fDownloadTask.addOnProgressListener(this);
            fDownloadTask.addOnFailureListener(this);
            fDownloadTask.addOnSuccessListener(this);
        }

        @Override
        public void onFailure(@NonNull Exception e) {
            fDownloadTask = null;
            fMetaReader.onFileDownloadFailure(e);
        }

        @Override
        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
            fDownloadTask = null;
            // A cancel requested before this callback skips extraction and ends the load here.
            if (!fMetaReader.fCancelRequested) {
                UnzipTask task = new UnzipTask(fMetaReader, fLocalTempZipFile, fRemoteUpdateTime);
                task.execute((Void) null);
            } else {
                fMetaReader.fIsInProgress = false;
            }
        }

        @Override
        public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
            long total = taskSnapshot.getTotalByteCount();
            long transferred = taskSnapshot.getBytesTransferred();
            // The multiplication is done in long before dividing, e.g. 512 of 2048 bytes gives 25;
            // a total of 0 shows as 100 instead of dividing by zero.
            int percentage = total == 0 ? 100 : (int) (100 * transferred / total);
            fMetaReader.onResourceLoadProgress("downloading", percentage, "");
        }

        public void cancel() {
            if (fDownloadTask != null) {
                fDownloadTask.cancel();
            }
        }
    }

    /**
     * Extracts the downloaded zip in doInBackground, off the main thread; onPostExecute, on the
     * main thread, then records or reports the result.
     */
    private class UnzipTask extends AsyncTask<Void, String, Void> {

        private final File fLocalTempZipFile;
        private final long fRemoteUpdateTime;
        private final MetaDataReader fMetaReader;

        private Exception fException;
        /**
         * Highest numeric id seen per domain; -1 means none seen, so a domain with no entries ends
         * with a count of 0.
         */
        private int fFontMaxId = -1;
        private int fLockMaxId = -1;
        private int fTemplateMaxId = -1;

        public UnzipTask(MetaDataReader metaReader, File localTempZipFile, long remoteUpdateTime) {
            fMetaReader = metaReader;
            fLocalTempZipFile = localTempZipFile;
            fRemoteUpdateTime = remoteUpdateTime;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                unzip(fLocalTempZipFile, fContext.getFilesDir());
            } catch (Exception x) {
                fException = x;
            }
            return null;
        }

        private void unzip(File zipFile, File targetDirectory) throws IOException {
            ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(new FileInputStream(zipFile)));
            try {
                ZipEntry zipEntry;
                int count;
                byte[] buffer = new byte[8192];
                String targetPath = targetDirectory.getCanonicalPath();
                while ((zipEntry = zis.getNextEntry()) != null) {
                    String zipEntryName = zipEntry.getName();
                    File file = new File(targetDirectory, zipEntryName);
                    // reject entries that would be written outside the target directory
                    String filePath = file.getCanonicalPath();
                    // Example: with target /root/files, an entry ../x resolves to /root/x and is
                    // rejected, while fonts/3/font.ttf resolves inside and passes. Adding the
                    // separator stops a sibling such as /root/files2 from matching the prefix.
                    if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
                        throw new IOException("Zip entry outside target directory: " + zipEntryName);
                    }
                    File dir = zipEntry.isDirectory() ? file : file.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new FileNotFoundException("Failed to ensure directory: " +
                                dir.getAbsolutePath());
                    }
                    if (zipEntry.isDirectory())
                        continue;
                    FileOutputStream fout = new FileOutputStream(file);
                    try {
                        // zis.read returns -1 at the end of the current entry, not of the whole
                        // zip, so each entry is copied on its own.
                        while ((count = zis.read(buffer)) != -1)
                            fout.write(buffer, 0, count);
                    } finally {
                        fout.close();
                    }
                    incrementCounters(zipEntryName);
                    publishProgress(zipEntryName); // progress status message. Not percentage.
                }
            } finally {
                zis.close();
            }
        }

        private void incrementCounters(String zipEntryName) {
            String [] path = zipEntryName.split("/");
            // Only entries of the form domain/number/file count, e.g. fonts/7/font.ttf raises the
            // font max to at least 7. A non-numeric middle part throws NumberFormatException,
            // which ends the whole extraction.
            if (path.length != 3) {
                return;
            }
            String domain = path[0];
            String number = path[1];
            if ("fonts".equals(domain)) {
                int numberInt = Integer.parseInt(number);
                fFontMaxId = Math.max(fFontMaxId, numberInt);
            } else if ("locks".equals(domain)) {
                int numberInt = Integer.parseInt(number);
                fLockMaxId = Math.max(fLockMaxId, numberInt);
            } else if ("templates".equals(domain)) {
                int numberInt = Integer.parseInt(number);
                fTemplateMaxId = Math.max(fTemplateMaxId, numberInt);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            fMetaReader.onResourceLoadProgress("extracting", 100, values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On failure the temporary zip is kept and nothing is stored, so the stored update
            // time is unchanged and a later load still sees differing times and downloads again.
            if (fException != null) {
                fMetaReader.onResourcesExtracted(fException);
                return;
            }
            super.onPostExecute(aVoid);
            fLocalTempZipFile.delete();
            if (fException != null) {
                fMetaReader.onFailure(fException);
            } else {
                ResourceData data = fMetaReader.fResourceData;
                // Counts are max id + 1, e.g. font ids 0, 1 and 4 give a font count of 5,
                // regardless of gaps.
                data.setFontCount(fFontMaxId + 1);
                data.setLockCount(fLockMaxId + 1);
                data.setTemplateCount(fTemplateMaxId + 1);
                data.setModTime(fRemoteUpdateTime);
                // Stored before the caches are cleared and before the caller is told, so anything
                // that reloads after the callback sees the new counts.
                data.store();

                PadlockMetaDataCache.getInstance(fContext).clear();
                CategoryCache.getInstance(fContext).clear();
                ConjListCache.getInstance(fContext).clear();

                fMetaReader.onResourcesExtracted(null);
            }
        }
    }

}
