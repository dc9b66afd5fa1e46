/*
 * Feeds a RecyclerView with a seal's attachment entries, in one of two modes fixed at
 * construction. In edit mode an editable header row comes first and each row carries an
 * authorization marker; in view mode a trailing row shows the seal's padlock instead.
 * getItemCount, getItemViewType and onBindViewHolder share one position mapping over fHeader and
 * fDataset, onCreateViewHolder picks a layout and holder class by view type, and the inner holders
 * read the adapter's fields directly. setDataset must be called to fill the list; until then edit
 * mode shows no header row.
 */
package org.synonor.padlock.ui.attach;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseError;

import java.util.Arrays;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.client.seals.attachment.AttachmentUtil;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryAccess;
import org.synonor.padlock.firebase.model.attachments.world.header.AttachmentHeaderAccess;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockAccess;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockService;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;
import org.synonor.padlock.firebase.util.DataLoadCallback;
import org.synonor.padlock.firebase.util.IntSize;
import org.synonor.padlock.resources.image.CachedImageDownloader;
import org.synonor.padlock.resources.padlock.PadlockDrawable;
import org.synonor.padlock.ui.attach.authorization.AuthorizationHolder;
import org.synonor.padlock.ui.attach.authorization.AuthorizationResourceCache;
import org.synonor.padlock.ui.padlock.ShowPadlockActivity;
import org.synonor.padlock.util.AspectRatioImageView;

public class AttachmentEntriesAdapter extends RecyclerView.Adapter<AttachmentEntriesAdapter.DetailEntriesViewHolder> {

    /**
     * Base for every row holder. As an inner class it reads the adapter's mode and shared cache;
     * in edit mode it owns an AuthorizationHolder bound to the row's views, otherwise that field
     * stays null and each use of it is guarded by fEditMode.
     */
    public abstract class DetailEntriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final AuthorizationHolder fAuthorizationHolder;

        public DetailEntriesViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);

            if (fEditMode) {
                fAuthorizationHolder = new AuthorizationHolder(fAuthorizationResourceCache);
                fAuthorizationHolder.findViews(v);
            }
            else {
                fAuthorizationHolder = null;
            }
        }

        public void setDataAccess(AttachmentEntryAccess dataAccess, int position) {
            if (fEditMode) {
                fAuthorizationHolder.setIsPrivate(dataAccess.isPrivate());
            }
        }

        /**
         * The header row is always marked as not private.
         */
        public void setHeaderAccess(AttachmentHeaderAccess headerAccess, int position) {
            if (fEditMode) {
                fAuthorizationHolder.setIsPrivate(false);
            }
        }

    }

    /**
     * Row holder for plain text entries; it remembers which kind of value it was last bound to, so
     * clicks open the text editor only for entries and never for a header.
     */
    public class DetailEntriesTextViewHolder extends DetailEntriesViewHolder {

        private AttachmentEntryAccess fDataAccess;
        private AttachmentHeaderAccess fHeaderAccess;
        private TextView fTextView;

        public DetailEntriesTextViewHolder(View v) {
            super(v);
            fTextView = v.findViewById(R.id.txv_text);
        }

        @Override
        public void setDataAccess(AttachmentEntryAccess dataAccess, int position) {
            super.setDataAccess(dataAccess, position);

            // Clearing the other reference matters because holders are recycled: a holder once
            // bound to a header must not keep acting on it after being rebound to an entry.
            fDataAccess = dataAccess;
            fHeaderAccess = null;
            fTextView.setText(dataAccess.getText());
        }

        @Override
        public void setHeaderAccess(AttachmentHeaderAccess headerAccess, int position) {
            super.setHeaderAccess(headerAccess, position);

            fDataAccess = null;
            fHeaderAccess = headerAccess;
            fTextView.setText(headerAccess.getTitle());

        }

        @Override
        public void onClick(View v) {
            if (fEditMode && fDataAccess != null) {
                TextEditorActivity.startEdit(fActivity, fSealId, fDataAccess.getAttachmentId(), fDataAccess.isPrivate());
            }
        }

    }

    /**
     * Row holder for image entries and for the edit-mode header, both of which show an optional
     * caption and a downloadable image.
     */
    public class DetailEntriesImageViewHolder extends DetailEntriesViewHolder {

        private final View fView;
        private final TextView fTextView;
        private final DownloadableImageHolder fImageHolder;
        private final AspectRatioImageView fImageView;

        private AttachmentEntryAccess fDataAccess;
        private AttachmentHeaderAccess fHeaderAccess;

        public DetailEntriesImageViewHolder(View v) {
            super(v);
            fView = v;
            fTextView = v.findViewById(R.id.txv_text);
            // No status callback is passed, so download status changes are not reported back to
            // this row.
            fImageHolder =  new DownloadableImageHolder(fContext);

            fImageHolder.findViews(v);
            // The layout's img_image view must be an AspectRatioImageView, since
            // getAspectRatioImageView casts to it.
            fImageView = fImageHolder.getAspectRatioImageView();
        }

        @Override
        public void setDataAccess(AttachmentEntryAccess dataAccess, int position) {
            super.setDataAccess(dataAccess, position);

            fDataAccess = dataAccess;
            fHeaderAccess = null;

            setText(dataAccess.getText());
            setExpectedImageSize(dataAccess.getImageSize());
            setImageId(dataAccess.getImageId(), dataAccess.isPrivate());
        }

        @Override
        public void setHeaderAccess(AttachmentHeaderAccess headerAccess, int position) {
            super.setHeaderAccess(headerAccess, position);

            fDataAccess = null;
            fHeaderAccess = headerAccess;

            setText(headerAccess.getTitle());
            // Header images have no stored size here, so a fixed 1080 by 1080 square is assumed
            // for layout before the bitmap arrives.
            setExpectedImageSize(new IntSize(1080, 1080));
            // Header images are always read from the non-private image path.
            setImageId(headerAccess.getImageId(), false);
        }

        /**
         * With an id, the path is chosen by seal and privacy and the image is loaded at sample
         * size 4 through the shared downloader; without one the bitmap is cleared so a recycled
         * row shows no stale image.
         */
        private void setImageId(String imageId, boolean isPrivate) {
            if (imageId != null) {
                String[] path = AttachmentUtil.getImagePath(fSealId, isPrivate);
                fImageHolder.loadImage(path, imageId, 4, fImageDownloader);
            }
            else {
                fImageHolder.setBitmap(null, null);
            }
        }

        private void setText(String text) {
            fTextView.setText(text);
            // A null or empty caption hides the text view entirely so it takes no space.
            if (text != null && text.length() != 0) {
                fTextView.setVisibility(View.VISIBLE);
            }
            else {
                fTextView.setVisibility(View.GONE);
            }
        }

        private void setExpectedImageSize(IntSize imageSize) {
            fImageView.setExpectedImageSize(imageSize);

            // In edit mode the image view also gets a fixed side length, read once from
            // R.dimen.edit_image_side_len in the adapter constructor.
            if (fEditMode) {
                fImageView.setSideLengthInPx(fEditImageSizeSideLenPx);
            }
        }

        @Override
        public void onClick(View v) {
            // Edit mode opens the header editor or the image editor depending on what the row was
            // last bound to; view mode opens the full image, and only for entries that have an
            // image id.
            if (fEditMode) {
                if (fHeaderAccess != null) {
                    HeaderEditorActivity.start(fActivity, fSealId);
                }
                else if (fDataAccess != null) {
                    ImageEditorActivity.startEdit(fActivity, fSealId, fDataAccess.getAttachmentId(), fDataAccess.isPrivate());
                }
            }
            else if (fDataAccess != null) {
                String imageId = fDataAccess.getImageId();
                if (imageId != null) {
                    String[] path = AttachmentUtil.getImagePath(fSealId, fDataAccess.isPrivate());
                    ShowImageActivity.start(fActivity, path, imageId);
                }
            }
        }

    }

    /**
     * Row holder for the trailing view-mode row that shows the seal's padlock. It asks
     * PadlockService for the padlock once, at construction, and is never bound by
     * onBindViewHolder.
     */
    public class SynoNorImageViewHolder extends DetailEntriesViewHolder implements DataLoadCallback<PadlockAccess> {

        private final ImageView fImageView;
        private final PadlockService fPadlockLoader;

        private PadlockAccess fAccess;
        private PadlockDrawable fPadlockDrawable;

        public SynoNorImageViewHolder(View v) {
            super(v);
            fImageView = v.findViewById(R.id.imv_lock);
            fPadlockLoader = new PadlockService();

            // fSealId is non-null here, because hasSynoNorEntry only creates this row when a seal
            // id is set.
            fPadlockLoader.peak(fSealId, this);
        }

        @Override
        public void onClick(View view) {
            // Clicks do nothing until the padlock data has arrived.
            if (fAccess != null) {
                ShowPadlockActivity.start(fActivity, fAccess);
            }
        }

        @Override
        public void onDataChanged(String id, PadlockAccess data) {
            // Only the first data delivery builds the drawable; later changes are ignored, so the
            // row keeps the padlock and access it saw first.
            if (fPadlockDrawable == null) {
                fAccess = data;

                HostAccess hostAccess = data.getHostAccess();

                fPadlockDrawable = new PadlockDrawable(fContext, hostAccess.getPadlockId());
                fPadlockDrawable.setUseClosedSize(true);
                fPadlockDrawable.setFormalAccess(data.getEngravingAccess().getFormalAccess());
                fImageView.setImageDrawable(fPadlockDrawable);
            }
        }

        /**
         * If no data arrived before, the row stays without a padlock image and clicks are ignored.
         */
        @Override
        public void onDataUnknown(String id) {

        }

        @Override
        public void onDataLoadingCanceled(String id, DatabaseError databaseError) {

        }

    }

    private final Activity fActivity;
    private final Context fContext;
    private final String fSealId;
    private final boolean fEditMode;
    /**
     * Created only in edit mode and shared by the AuthorizationHolders of all rows.
     */
    private final AuthorizationResourceCache fAuthorizationResourceCache;
    private final CachedImageDownloader fImageDownloader;

    private AttachmentHeaderAccess fHeader;
    /**
     * Entries in display order; never null, starting as the shared empty array.
     */
    private AttachmentEntryAccess[] fDataset = AttachmentEntryAccess.EMPTY_ARRAY;
    /**
     * Side length in pixels for images in edit mode.
     */
    private final int fEditImageSizeSideLenPx;


    public AttachmentEntriesAdapter(Activity activity, String sealId, boolean editMode, CachedImageDownloader imageDownloader) {
        fActivity = activity;
        fContext = activity;
        fSealId = sealId;
        fEditMode = editMode;
        fImageDownloader = imageDownloader;
        fEditImageSizeSideLenPx = activity.getResources().getDimensionPixelSize(R.dimen.edit_image_side_len);

        if (fEditMode) {
            fAuthorizationResourceCache = new AuthorizationResourceCache(activity);
        }
        else {
            fAuthorizationResourceCache = null;
        }
    }

    /**
     * The padlock row exists only in view mode and only when a seal id is known. Because fHeader
     * is non-null only in edit mode, the header row and the padlock row never appear together.
     */
    private final boolean hasSynoNorEntry() {
        return !fEditMode && fSealId != null;
    }

    @Override
    public int getItemCount() {
        // One extra row for either the header or the padlock. For example, edit mode with three
        // entries gives four rows with the header at 0; view mode with a seal id and three entries
        // gives four rows with the padlock at 3.
        return fHeader != null ? fDataset.length + 1: hasSynoNorEntry() ? fDataset.length + 1: fDataset.length;
    }

    // view type -1 is the header, -2 the trailing love seal entry, 1 an image entry
    @Override
    public int getItemViewType(int position) {
        // Positions shift by one after the header: with a header, position 2 reads fDataset[1];
        // without one, the position equal to fDataset.length is the padlock row.
        return  fHeader != null ?
                    position == 0 ? AttachmentEntryAccess.TYPE_HEADER: fDataset[position - 1].getType() :
                hasSynoNorEntry() && position == fDataset.length ? AttachmentEntryAccess.TYPE_LOVE_SEAL: fDataset[position].getType();
    }

    @Override
    public DetailEntriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final int layout;

        // Each mode accepts only its own extra row type; a header in view mode or a padlock row in
        // edit mode is rejected with IllegalArgumentException.
        if (fEditMode) {
            if (viewType == AttachmentEntryAccess.TYPE_IMAGE_WITH_TEXT) {
                layout = R.layout.list_item_edit_detail_image;
            }
            else if (viewType == AttachmentEntryAccess.TYPE_HEADER) {
                layout = R.layout.list_item_edit_header;
            }
            else if (viewType == AttachmentEntryAccess.TYPE_LOVE_SEAL) {
                throw new IllegalArgumentException();
            }
            else {
                layout = R.layout.list_item_edit_detail_text;
            }
        }
        else {
            if (viewType == AttachmentEntryAccess.TYPE_IMAGE_WITH_TEXT) {
                layout = R.layout.list_item_detail_image;
            }
            else if (viewType == AttachmentEntryAccess.TYPE_HEADER) {
                throw new IllegalArgumentException();
            }
            else if (viewType == AttachmentEntryAccess.TYPE_LOVE_SEAL) {
                layout = R.layout.list_item_detail_love_seal;
            }
            else {
                layout = R.layout.list_item_detail_text;
            }
        }

        // Inflated with attachToRoot false, since the RecyclerView adds the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        final DetailEntriesViewHolder result;

        if (viewType == AttachmentEntryAccess.TYPE_IMAGE_WITH_TEXT) {
            result = new DetailEntriesImageViewHolder(v);
        }
        else if (viewType == AttachmentEntryAccess.TYPE_HEADER) {
            // The header shares the image holder, which fills it through setHeaderAccess.
            result = new DetailEntriesImageViewHolder(v);
        }
        else if (viewType == AttachmentEntryAccess.TYPE_LOVE_SEAL) {
            result = new SynoNorImageViewHolder(v);
        }
        else {
            result = new DetailEntriesTextViewHolder(v);
        }

        return result;
    }

    @Override
    public void onBindViewHolder(DetailEntriesViewHolder holder, int position) {
        // Same position mapping as getItemViewType; the padlock row gets no binding because its
        // holder loads its own data.
        if (fHeader != null) {
            if (position == 0) {
                holder.setHeaderAccess(fHeader, position);
            }
            else {
                holder.setDataAccess(fDataset[position - 1], position);
            }
        }
        else if (hasSynoNorEntry() && position == fDataset.length) {
            // do nothing
        }
        else {
            holder.setDataAccess(fDataset[position], position);
        }
    }

    public void setDataset(AttachmentHeaderAccess header, AttachmentEntryAccess[] worldEntries, AttachmentEntryAccess[] ownerEntries) {
        if (fEditMode) {
            // In edit mode a missing header is replaced by an empty one, so the header row is
            // always present for editing.
            fHeader = header == null ? new AttachmentHeaderAccess(): header;
        }
        else {
            fHeader = null;
        }

        // When only one list has entries, that array is kept as is, without copy or sort, so the
        // adapter holds the caller's array.
        if (worldEntries == null || worldEntries.length == 0) {
            if (ownerEntries == null || ownerEntries.length == 0) {
                fDataset = AttachmentEntryAccess.EMPTY_ARRAY;
            }
            else {
                fDataset = ownerEntries;
            }
        }
        else if (ownerEntries == null || ownerEntries.length == 0) {
            fDataset = worldEntries;
        }
        else {
            // Both lists are joined world entries first and then sorted by the entries' natural
            // order, which Arrays.sort requires AttachmentEntryAccess to provide.
            fDataset = new AttachmentEntryAccess[worldEntries.length + ownerEntries.length];
            System.arraycopy(worldEntries, 0, fDataset, 0, worldEntries.length);
            System.arraycopy(ownerEntries, 0, fDataset, worldEntries.length, ownerEntries.length);
            Arrays.sort(fDataset);
        }

        // Every row is invalidated, since the header, the row count and every position can change.
        super.notifyDataSetChanged();
    }

}
