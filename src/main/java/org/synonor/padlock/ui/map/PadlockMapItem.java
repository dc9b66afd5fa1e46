/*
 * Map marker item for one seal, keyed by a non-null seal id. Equality and hash use only that id,
 * so a bare item built from an id matches a fully loaded one inside the cluster manager. Padlock
 * access data and a readable flag are attached after construction. Until access is set the
 * position is (0,0); after that it comes from the host access and is stored back on it as a tag
 * for later calls.
 */
package org.synonor.padlock.ui.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

import org.synonor.padlock.firebase.model.seals.padlock.PadlockAccess;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;

public class PadlockMapItem implements ClusterItem, Serializable
{
    /**
     * Returned by getPosition while no padlock access is attached, which places such items at
     * latitude 0, longitude 0.
     */
    private static final LatLng FALLBACK = new LatLng(0, 0);
    private final String fSealId;
    private PadlockAccess fPadlockAccess;
    private boolean fIsReadable;

    public PadlockMapItem(String sealId)
    {
        // Rejected up front because equals and hashCode dereference the id without null checks.
        if (sealId == null)
        {
            throw new NullPointerException();
        }
        fSealId = sealId;
    }

    @Override
    public LatLng getPosition()
    {
        LatLng result = FALLBACK;
        if (fPadlockAccess != null)
        {
            HostAccess hostAccess = fPadlockAccess.getHostAccess();
            // The computed position is cached on the host access.
            result = (LatLng)hostAccess.getPositionTag();
            // The first call for a given host access finds no tag, builds the LatLng from its lat
            // and lng and stores it, so later calls return that same object.
            if (result == null)
            {
                result = new LatLng(hostAccess.getLat(), hostAccess.getLng());
                hostAccess.setPositionTag(result);
            }
        }
        return result;
    }

    public String getSealId()
    {
        return fSealId;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Only the seal id is compared, so differing access data or readable flags never make two
        // items unequal.
        return obj instanceof PadlockMapItem &&
            ((PadlockMapItem)obj).fSealId.equals(fSealId);
    }

    @Override
    public int hashCode()
    {
        return fSealId.hashCode();
    }

    public void setPadlockAccess(PadlockAccess padlockAccess)
    {
        fPadlockAccess = padlockAccess;
    }

    public PadlockAccess getPadlockAccess()
    {
        return fPadlockAccess;
    }

    public boolean isReadable()
    {
        return fIsReadable;
    }

    public void setReadable(boolean readable)
    {
        fIsReadable = readable;
    }
}
