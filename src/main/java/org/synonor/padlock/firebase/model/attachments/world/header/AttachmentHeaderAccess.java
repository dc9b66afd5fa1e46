/*
 * Wraps an AttachmentHeaderBean holding a title and image ids, with setters that write straight
 * through to the bean, hasChanged for spotting edits, and helpers that stamp who updated it and
 * when.
 */
package org.synonor.padlock.firebase.model.attachments.world.header;

import com.google.firebase.database.ServerValue;

import java.io.Serializable;

import org.synonor.padlock.firebase.util.StringUtils;

public class AttachmentHeaderAccess implements Serializable
{
    private final AttachmentHeaderBean fBean;

    public AttachmentHeaderAccess()
    {
        this(null);
    }

    public AttachmentHeaderBean getBean()
    {
        return fBean;
    }

    public AttachmentHeaderAccess(AttachmentHeaderBean headerBean)
    {
        // A null bean is replaced by a fresh one, so fBean is never null.
        if (headerBean == null)
            fBean = new AttachmentHeaderBean();
        else
            fBean = headerBean;
    }

    /**
     * True for a null argument; otherwise compares image id, fallback image and title only, so
     * headers that differ just in updateBy or updateAt count as unchanged.
     */
    public boolean hasChanged(AttachmentHeaderAccess access)
    {
        boolean hasChanged = true;

        if (access != null)
        {
            hasChanged =
                (!StringUtils.areEqual(fBean.imageId, access.fBean.imageId)) ||
                (!StringUtils.areEqual(fBean.fallbackImage, access.fBean.fallbackImage)) ||
                (!StringUtils.areEqual(fBean.title, access.fBean.title));
        }

        return hasChanged;
    }

    public String getImageId()
    {
        return fBean.imageId;
    }

    public void setImageId(String imageId)
    {
        fBean.imageId = imageId;
    }

    public String getTitle()
    {
        return fBean.title;
    }

    public void setTitle(String title)
    {
        fBean.title = title;
    }

    public String getFallbackImageId()
    {
        return fBean.fallbackImage;
    }

    public void setFallbackImageId(String fallbackImageId)
    {
        fBean.fallbackImage = fallbackImageId;
    }

    public void setUpdateAtNow()
    {
        // Stores the server-time placeholder; the database puts its own clock time in its place on
        // write.
        fBean.updateAt = ServerValue.TIMESTAMP;
    }

    public void setUpdateBy(String updateBy)
    {
        fBean.updateBy = updateBy;
    }
}
