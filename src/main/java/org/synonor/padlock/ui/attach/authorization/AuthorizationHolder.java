/*
 * Shows an access level as an icon and a label, taking both from a shared resource cache. One of
 * the findViews overloads must run before setIsPrivate, because the views stay null until then.
 */
package org.synonor.padlock.ui.attach.authorization;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.synonor.padlock.R;

public class AuthorizationHolder {

    public static final int STATUS_INITIAL = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_READY = 2;

    private final AuthorizationResourceCache fResourceCache;

    private ImageView fIcon;
    private TextView fText;

    public AuthorizationHolder(AuthorizationResourceCache resourceCache) {
        fResourceCache = resourceCache;
    }

    public void findViews(AppCompatActivity activity) {
        fIcon = activity.findViewById(R.id.img_access_image);
        fText = activity.findViewById(R.id.txv_access_text);

        initViews();
    }

    public void findViews(View parent) {
        fIcon = parent.findViewById(R.id.img_access_image);
        fText = parent.findViewById(R.id.txv_access_text);

        initViews();
    }

    private void initViews() {
        // nothing to do here
    }

    /**
     * Both the drawable and the string are looked up on every call; the cache reuses the
     * drawables, so all holders sharing it show the same instance for each state.
     */
    public void setIsPrivate(boolean isPrivate) {
        fIcon.setImageDrawable(fResourceCache.getAccessDrawable(isPrivate));
        fText.setText(fResourceCache.getAccessText(isPrivate));
    }
}
