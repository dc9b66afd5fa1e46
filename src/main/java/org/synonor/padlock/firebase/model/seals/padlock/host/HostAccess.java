/*
 * Wraps a HostBean for database storage and adds state held only in this object. Coordinates,
 * padlock id, category id and creation time go through the bean. The coarse location, its two
 * flags and the position tag live in fields of this wrapper and are never written into the bean.
 */
package org.synonor.padlock.firebase.model.seals.padlock.host;

import com.google.firebase.database.ServerValue;

import java.io.Serializable;
import java.util.Date;

public class HostAccess implements Serializable {
    /**
     * Marked transient, so Java serialization of this object drops the tag and it comes back null.
     */
    private transient Object fPositionTag;
    private double fCoarseLat;
    private double fCoarseLng;
    private boolean fCoarseLocationSet;
    private boolean fFineLocationSet;
    private final HostBean fBean;

    public HostAccess () {
        this(null);
    }

    public HostBean getBean () {
        return fBean;
    }

    public HostAccess (HostBean bean) {
        if (bean == null)
            fBean = new HostBean();
        else
            fBean = bean;
    }

    public Object getPositionTag () {
        return fPositionTag;
    }

    public void setPositionTag (Object positionTag) {
        fPositionTag = positionTag;
    }

    public double getCoarseLat () {
        return fCoarseLat;
    }

    public void setCoarseLat (double coarseLat) {
        fCoarseLat = coarseLat;
    }

    public double getCoarseLng () {
        return fCoarseLng;
    }

    public void setCoarseLng (double coarseLng) {
        fCoarseLng = coarseLng;
    }

    public boolean isCoarseLocationSet () {
        return fCoarseLocationSet;
    }

    public void setCoarseLocationSet (boolean coarseSet) {
        fCoarseLocationSet = coarseSet;
    }

    public boolean isFineLocationSet () {
        return fFineLocationSet;
    }

    public void setFineLocationSet (boolean fineLocationSet) {
        fFineLocationSet = fineLocationSet;
    }

    /**
     * Stores the Firebase server timestamp placeholder, which the server replaces with its own
     * time when the bean is written. Until the bean is read back, createdAt is not a Number.
     */
    public void setCreatedNow () {
        fBean.createdAt = ServerValue.TIMESTAMP;
    }

    /**
     * Returns null while createdAt holds the placeholder or nothing. After a read from the
     * database, createdAt is a number of milliseconds since the epoch, which is turned into a
     * Date.
     */
    public Date getCreateAt () {
        if ((fBean.createdAt instanceof Number))
            return new Date(((Number) fBean.createdAt).longValue());

        return null;
    }

    public double getLat () {
        return fBean.lat;
    }

    public void setLat (double value) {
        fBean.lat = value;
    }

    public double getLng () {
        return fBean.lng;
    }

    public void setLng (double value) {
        fBean.lng = value;
    }

    public int getPadlockId () {
        return fBean.padlockId;
    }

    public void setPadlockId (int padlockId) {
        fBean.padlockId = padlockId;
    }

    public int getCategoryId () {
        return fBean.categoryId;
    }

    public void setCategoryId (int categoryId) {
        fBean.categoryId = categoryId;
    }
}
