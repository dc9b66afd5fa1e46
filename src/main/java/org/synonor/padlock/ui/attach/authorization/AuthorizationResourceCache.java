/*
 * Supplies the icon and the label for private versus public access. Each of the two drawables is
 * loaded lazily on first request and then reused, while the labels are read from the resources on
 * every call.
 */
package org.synonor.padlock.ui.attach.authorization;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import org.synonor.padlock.R;

public class AuthorizationResourceCache {

    private final Context fContext;

    private Drawable fPrivateDrawable;
    private Drawable fWorldDrawable;

    public AuthorizationResourceCache(Context context) {
        fContext = context;
    }


    /**
     * The first call for each state loads the drawable; later calls return that same Drawable
     * instance, which is shared by every view that shows it.
     */
    public Drawable getAccessDrawable(boolean hasPrivateAccess) {
        Drawable result;

        if (hasPrivateAccess) {
            if (fPrivateDrawable == null) {
                fPrivateDrawable = ContextCompat.getDrawable(fContext, R.drawable.ic_access_private);
            }
            result = fPrivateDrawable;
        } else {
            if (fWorldDrawable == null) {
                fWorldDrawable = ContextCompat.getDrawable(fContext, R.drawable.ic_access_world);
            }
            result = fWorldDrawable;
        }

        return result;
    }

    /**
     * False selects the public label and true the private one, with no caching.
     */
    public String getAccessText(boolean hasPrivateAccess) {
        String result;

        if (hasPrivateAccess) {
            result = fContext.getResources().getString(R.string.txt_private);
        } else {
            result = fContext.getResources().getString(R.string.txt_public);
        }

        return result;
    }
}
