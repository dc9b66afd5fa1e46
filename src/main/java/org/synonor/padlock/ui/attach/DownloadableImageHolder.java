/*
 * Shows one downloadable image with a progress bar and progress text, tracking the image shown and
 * any load in flight. findViews binds the views and must run before loadImage or setBitmap;
 * loadImage starts a CachedImageDownloader load that reports back through onImageDownloadProgress
 * and onImageDownloadComplete, the latter ending in setBitmap. Status moves between initial,
 * downloading and ready, and each actual change is reported to the optional Callback.
 */
package org.synonor.padlock.ui.attach;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.util.StringUtils;
import org.synonor.padlock.resources.image.CachedImageDownloader;
import org.synonor.padlock.resources.image.ImageDownloadCallback;
import org.synonor.padlock.resources.image.ImageLoadStatus;
import org.synonor.padlock.util.AspectRatioImageView;

public class DownloadableImageHolder implements ImageDownloadCallback {

    /**
     * Notified only when the status really changes, not on progress updates.
     */
    interface Callback {
        void onDownloadableImageHolderStatusChanged();
    }

    public static final int STATUS_INITIAL = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_READY = 2;

    private final Context fContext;
    private final Callback fCallback;
    private ProgressBar fProgressBar;
    private TextView fProgressText;
    private ImageView fImageView;
    private String fCurrentImageId;
    private Bitmap fBitmap;
    private ImageLoadStatus fBitmapDownloadStatus;
    private int fStatus = STATUS_INITIAL;

    public DownloadableImageHolder(Context context, Callback callback) {
        fContext = context;
        fCallback = callback;
    }

    public DownloadableImageHolder(Context context) {
        this(context, null);
    }

    public void findViews(AppCompatActivity activity) {
        fImageView = activity.findViewById(R.id.img_image);
        fProgressBar = activity.findViewById(R.id.prb_progress_bar);
        fProgressText = activity.findViewById(R.id.txv_progress_text);

        initViews();
    }

    public void findViews(View parent) {
        fImageView = parent.findViewById(R.id.img_image);
        fProgressBar = parent.findViewById(R.id.prb_progress_bar);
        fProgressText = parent.findViewById(R.id.txv_progress_text);

        initViews();
    }

    private void initViews() {
        // A maximum of 100 lets the downloader's percent value be used directly as progress.
        fProgressBar.setMax(100);
        fProgressBar.setIndeterminate(false);
        fProgressBar.setVisibility(View.GONE);

        fProgressText.setVisibility(View.GONE);
    }

    public void loadImage(String[] path, String imageId, int sampleSize, CachedImageDownloader cachedImageDownloader) {
        // Nothing happens when the same id is already shown. The id is recorded only when a
        // download completes, so a repeated call with the same id during a download detaches that
        // load and starts a new one.
        if (!StringUtils.areEqual(fCurrentImageId, imageId)) {
            // The old image is cleared first and a load still running for it is detached. This
            // also sets the status to ready briefly before it changes to downloading.
            setBitmap(null, null);

            // A null or empty id leaves the view cleared with status ready.
            if (imageId != null && imageId.length() > 0) {
                setStatus(STATUS_DOWNLOADING);
                fBitmapDownloadStatus = cachedImageDownloader.load(path, imageId, sampleSize, this);

                // The progress views appear only when the load status recommends an animation.
                show(fBitmapDownloadStatus.isLoadAnimationRecommended());
            }
        }
    }

    /**
     * Stops callbacks of the running load from reaching this holder; does nothing when no load is
     * running.
     */
    public void detach() {
        if (fBitmapDownloadStatus != null) {
            fBitmapDownloadStatus.detach();
            fBitmapDownloadStatus = null;
        }
    }

    public void setBitmap(String imageId, Bitmap bitmap) {
        // A load still running for the image shown so far must not replace this one later.
        detach();
        fCurrentImageId = imageId;
        fBitmap = bitmap;

        if (bitmap != null) {
            // On API 14 and later the new bitmap fades in over one second from full transparency;
            // older versions show it at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                fImageView.setAlpha(0.0f);
                fImageView.setImageBitmap(bitmap);

                fImageView.animate().alpha(1.0f).setDuration(1000).start();
            }
            else {
                fImageView.setImageBitmap(bitmap);
            }
        }
        else {
            fImageView.setImageBitmap(null);
        }

        // Status becomes ready both for a shown bitmap and for a cleared view.
        setStatus(STATUS_READY);
    }

    public boolean hasBitmap() {
        return fBitmap != null;
    }

    public AspectRatioImageView getAspectRatioImageView() {
        return (AspectRatioImageView)fImageView;
    }

    private void setProgress(int progressPercent, String progressText) {
        fProgressBar.setProgress(progressPercent);
        fProgressText.setText(progressText);
    }

    private void show(boolean loadAnimationRecommended) {
        fProgressText.setText("");
        fProgressBar.setProgress(0);

        if (loadAnimationRecommended) {
            fProgressBar.setVisibility(View.VISIBLE);
            fProgressText.setVisibility(View.VISIBLE);
        }
        else {
            fProgressBar.setVisibility(View.GONE);
            fProgressText.setVisibility(View.GONE);
        }
    }

    private void setStatus(int status) {
        if (fStatus != status) {
            fStatus = status;

            if (fCallback != null) {
                fCallback.onDownloadableImageHolderStatusChanged();
            }
        }
    }

    @Override
    public void onImageDownloadProgress(String[] path, String imageId, int progressPercent, String progressText) {
        setProgress(progressPercent, progressText);
    }

    @Override
    public void onImageDownloadComplete(String[] path, String imageId, Bitmap bitmap, Throwable error) {
        // The finished load is forgotten first so the detach inside setBitmap does not act on it.
        fBitmapDownloadStatus = null;

        setBitmap(imageId, bitmap);
        // Progress views are hidden after completion; on error the text view is shown again below,
        // now holding the message.
        show(false);

        if (error != null) {
            String message = error.getMessage();
            // A null message falls back to a generic word, and a message starting with Object does
            // not exist is replaced by the localized image-not-found text.
            if (message == null) {
                message = "Error";
            }
            else if (message.startsWith("Object does not exist")) {
                message = fContext.getResources().getString(R.string.txt_image_not_found);
            }

            fProgressText.setText(message);
            fProgressText.setVisibility(View.VISIBLE);
        }
    }

}
