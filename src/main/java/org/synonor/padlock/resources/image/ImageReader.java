/*
 * Decodes a local image file into a down-sampled bitmap off the main thread and delivers it
 * through an ImageDownloadCallback, together with any decoding exception. load starts one
 * AsyncTask per request and returns it as the status handle. doInBackground decodes the file and
 * records any exception, and onPostExecute passes both results to the caller on the main thread
 * unless detach was called first.
 */
package org.synonor.padlock.resources.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;

public class ImageReader {
    public ImageLoadStatus load(String[] aPath, String aImageId, File srcFile, int aSampleSize, ImageDownloadCallback aCallback) {
        LoaderAsyncTask loader = new LoaderAsyncTask(aPath, aImageId, srcFile, aSampleSize, aCallback);
        // The single null argument fills the Void varargs parameter, which doInBackground ignores.
        loader.execute((Void) null);
        return loader;
    }


    private class LoaderAsyncTask extends AsyncTask<Void, Void, Bitmap> implements ImageLoadStatus {
        private boolean fDetached;
        private final String[] fPath;
        private final String fImageId;
        private final File fSrcFile;
        private final int fSampleSize;
        private Exception fException;
        private final ImageDownloadCallback fCallback;

        public LoaderAsyncTask(String[] aPath, String aImageId, File srcFile, int aSampleSize, ImageDownloadCallback aCallback) {
            fPath = aPath;
            fImageId = aImageId;
            fSrcFile = srcFile;
            fSampleSize = aSampleSize;
            fCallback = aCallback;
        }

        @Override
        protected Bitmap doInBackground(Void... aVoids) {
            Bitmap bitmap = null;
            try{
                // create options to set sampling reduction
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = fSampleSize;
                bitmap = BitmapFactory.decodeFile(fSrcFile.getAbsolutePath(), options);
            }catch(Exception x){
                // The exception is kept for onPostExecute, and the bitmap stays null in that case.
                fException = x;
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap aBitmap) {
            super.onPostExecute(aBitmap);

            if(!fDetached) {
                // notify calling callback with loaded bitmap
                fCallback.onImageDownloadComplete(fPath, fImageId, aBitmap, fException);
            }
        }

        @Override
        public boolean isLoadAnimationRecommended() {
            // False because the source is a local file rather than a network download.
            return false;
        }

        @Override
        public void detach() {
            // Only drops the result; the decoding itself is not canceled.
            fDetached = true;
        }
    }
}
