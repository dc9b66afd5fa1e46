/*
 * Shows one RecyclerView row per UsersSealsAccess entry, with the seal's padlock image, the days
 * left before deletion, an optional price and a buy button. The activity passes data in through
 * setDataset and setPrice, and each of them triggers a full rebind. On bind, each row holder asks
 * the shared PadlockService for the seal's PadlockAccess and fills in the image and the
 * remaining-days text when the answer comes back through its DataLoadCallback methods. A tap on
 * buy hands the row's seal id to the BuyListener.
 */
package org.synonor.padlock.ui.payment;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseError;

import java.util.Date;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockAccess;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockService;
import org.synonor.padlock.firebase.model.users.seals.UsersSealsAccess;
import org.synonor.padlock.firebase.util.DataLoadCallback;
import org.synonor.padlock.resources.padlock.PadlockDrawable;

public class PaymentListAdapter
    extends RecyclerView.Adapter<PaymentListAdapter.PaymentEntryViewHolder> {

    /**
     * Receives the seal id of the row whose buy button was tapped.
     */
    public interface BuyListener {
        public void onStartBuyItem(String sealId);
    }

    /**
     * Formatted price that every row shows; null hides the price text.
     */
    private String fPrice;

    /**
     * Starts empty, so getItemCount returns 0 before the first setDataset call.
     */
    private UsersSealsAccess[] fDataset;
    private final Context fContext;
    private final BuyListener fBuyListener;
    /**
     * One loader serves every row holder, and each holder passes itself as the callback.
     */
    private final PadlockService fPadlockLoader;

    public PaymentListAdapter(Context context, BuyListener buyListener) {
        fDataset = new UsersSealsAccess[0];
        fContext = context;
        fBuyListener = buyListener;

        fPadlockLoader = new PadlockService();
    }

    @Override
    public PaymentEntryViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_payment_entry, parent, false);

        // create ViewHolder
        PaymentEntryViewHolder result = new PaymentEntryViewHolder(v);
        return result;
    }

    @Override
    public void onBindViewHolder(PaymentEntryViewHolder holder, int position) {
        holder.setDataAccess(fDataset[position], position);
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so a single view type is enough.
        return 0;
    }

    public void setDataset(UsersSealsAccess[] list) {
        // Stored by reference, so later changes to the caller's array only show up after a rebind.
        fDataset = list;
        // Any position may have changed, so every row is refreshed.
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fDataset.length;
    }

    public void setPrice(String price) {
        fPrice = price;
        // Every row draws the price, so all of them are rebound.
        super.notifyDataSetChanged();
    }

    /**
     * Inner rather than static, so it can read the adapter's price, context, listener and loader.
     * It remembers the seal it shows, so rebinding the same seal keeps the padlock already drawn
     * and skips a new load.
     */
    public class PaymentEntryViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener,
            DataLoadCallback<PadlockAccess> {

        private final ImageView fImageView;
        private final TextView fRemainingText;
        private final View fBuyButton;
        private final TextView fPriceText;

        private UsersSealsAccess fUsersSealsAccess;
        /**
         * Null until the first bind, and clicks are ignored until then.
         */
        private String fSealId;
        /**
         * Null while the current seal's padlock has not arrived; onDataChanged checks this to
         * decide whether a result for another seal may clear the row.
         */
        private PadlockAccess fPadlockAccess;
        private PadlockDrawable fPadlockDrawable;

        public PaymentEntryViewHolder(View v) {
            super(v);

            fImageView = (ImageView)v.findViewById(R.id.imv_lock);
            fRemainingText = (TextView)v.findViewById(R.id.txv_remaining_hint);
            fBuyButton = v.findViewById(R.id.btn_buy);
            fBuyButton.setOnClickListener(this);
            fPriceText = (TextView)v.findViewById(R.id.txv_price);
        }

        @Override
        public void onClick(View v) {
            if(v == fBuyButton) {
                // Ignores a tap that comes before any seal was bound.
                if(fSealId != null) {
                    fBuyListener.onStartBuyItem(fSealId);
                }
            }
        }

        public void setDataAccess(UsersSealsAccess usersSealsAccess, int position) {

            if(fPrice == null) {
                // INVISIBLE rather than GONE keeps the row's layout the same with or without a
                // price.
                fPriceText.setVisibility(View.INVISIBLE);
            }
            else {

                Resources r = fContext.getResources();
                String text = r.getString(R.string.txt_price_,
                    fPrice);
                fPriceText.setText(text);
                fPriceText.setVisibility(View.VISIBLE);
            }

            // Only a different seal resets the row and starts a load; the price above is refreshed
            // on every bind.
            if(!usersSealsAccess.getSealId().equals(fSealId)) {

                fUsersSealsAccess = usersSealsAccess;
                // The old image is cleared first, so a recycled row does not show the previous
                // seal's padlock while the new one loads.
                fImageView.setImageDrawable(null);
                fPadlockAccess = null;

                fSealId = usersSealsAccess.getSealId();
                // The answer comes back through this holder's DataLoadCallback methods, tagged
                // with the seal id that was requested.
                fPadlockLoader.peak(fSealId, this);
            }
        }

        @Override
        public void onDataChanged(String sealId, PadlockAccess padlockAccess) {

            // A late result for a seal this holder no longer shows clears the row instead of
            // drawing the wrong padlock, unless the current seal's padlock is already shown.
            if(fSealId.equals(sealId)) {

                fPadlockAccess = padlockAccess;
                fPadlockDrawable = PadlockDrawable.fromPadlockAccess(fContext,
                    padlockAccess);
                fPadlockDrawable.setUseClosedSize(true);

                fImageView.setImageDrawable(fPadlockDrawable);

                // The remaining days are counted from the host access creation time;
                // getDaysUntilDelete clamps the result.
                int days = getDaysUntilDelete(fPadlockAccess.getHostAccess().getCreateAt());


                Resources r = fContext.getResources();
                String text;
                // Chooses the plural, singular or zero wording: 5 days uses the "n" string with 5,
                // and 0 also covers expired seals.
                if (days > 1) {
                    text = r.getString(R.string.txt_remaining_days_hint_n, days);
                }
                else if (days == 1) {
                    text = r.getString(R.string.txt_remaining_days_hint_1);
                }
                else {
                    text = r.getString(R.string.txt_remaining_days_hint_0);
                }

                fRemainingText.setText(text);
            }
            else if(fPadlockAccess == null) {
                fImageView.setImageDrawable(null);
                fRemainingText.setText("");
            }
        }

        /**
         * Nothing is drawn for an unknown seal, so the row keeps the blank image set when the seal
         * was bound.
         */
        @Override
        public void onDataUnknown(String sealId) {

        }

        /**
         * A canceled load also leaves the row blank.
         */
        @Override
        public void onDataLoadingCanceled(String sealId, DatabaseError databaseError) {

        }
    }

    /**
     * Returns the whole days left in the 14-day window that starts at createAt, clamped to 0..14;
     * a null date counts as 0.
     */
    private static int getDaysUntilDelete(Date createAt) {

        int result;
        if (createAt == null) {
            result = 0;
        }
        else {
            long now = System.currentTimeMillis();
            long createTime = createAt.getTime();
            final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

            // Integer division drops partial days: a seal created 3.5 days ago gives 3, so rest is
            // 11.
            int days = (int)((now - createTime) / DAY_IN_MILLIS);

            // seals are deleted 14 days after creation
            int rest = 14 - days;
            // Clamps both ends: a date 20 days old gives -6, which becomes 0, and a date two days
            // in the future gives 16, which is capped at 14.
            result = Math.min(14,
                Math.max(0, rest));
        }
        return result;
    }
}
