/*
 * Feeds a spinner exactly two Boolean items, false at position 0 and true at position 1, and
 * renders each one as an access icon with a label. The collapsed spinner and its dropdown inflate
 * different layouts but go through the same holder path, which recycles views by storing the
 * holder in the view's tag. All holders share the single resource cache created with the adapter.
 */
package org.synonor.padlock.ui.attach.authorization;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.synonor.padlock.R;

public class AuthorizationListAdapter extends BaseAdapter {

    private final Context fContext;
    private final LayoutInflater fInflater;
    private final AuthorizationResourceCache fCache;

    public AuthorizationListAdapter(Context context) {
        fContext = context;
        fInflater = LayoutInflater.from(context);
        fCache = new AuthorizationResourceCache(context);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 yields false, shown with the public label; any other position yields true.
        return (position == 0) ? false : true;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getAdapterView(position, convertView, parent, R.layout.list_item_access);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getAdapterView(position, convertView, parent, R.layout.spinner_item_access);
    }

    @NonNull
    private View getAdapterView(int position, View convertView, ViewGroup parent,
                                int resource) {
        ViewHolder holder;

        // A new view gets its holder stored as its tag, and a recycled view hands back that
        // holder, so the lookups in findViews run once per inflated view.
        if (convertView == null) {
            View view = fInflater.inflate(resource, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setIsPrivate((Boolean) getItem(position));

        return holder.fView;
    }


    /**
     * The inverse of getItem: false maps to 0 and true maps to 1, which is how the editor turns a
     * loaded flag into a spinner selection.
     */
    public int getPosition(boolean value) {
        return (((Boolean) getItem(0)).booleanValue() == value) ? 0 : 1;
    }


    private class ViewHolder {
        private final View fView;
        private final AuthorizationHolder fAuthorizationHolder;

        private TextView fText;

        public ViewHolder(View view) {
            fView = view;
            fAuthorizationHolder = new AuthorizationHolder(fCache);
            fAuthorizationHolder.findViews(view);
        }

        public void setIsPrivate(Boolean isPrivate) {
            fAuthorizationHolder.setIsPrivate(isPrivate.booleanValue());
        }
    }
}
