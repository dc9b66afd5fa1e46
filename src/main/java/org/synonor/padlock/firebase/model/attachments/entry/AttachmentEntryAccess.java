/*
 * Wraps an AttachmentEntryBean, the stored record of one attachment entry, behind getters and
 * setters that write straight through to it; getBean hands that bean back for storage. Two
 * transient extras ride alongside and are not kept by Java serialization: the entry id, set from
 * outside since the bean has no id field, and a parsed image size cached from the bean's string
 * form. Instances sort by id, so arrays built from a map come out in a fixed order.
 */
package org.synonor.padlock.firebase.model.attachments.entry;

import com.google.firebase.database.ServerValue;

import java.io.Serializable;

import org.synonor.padlock.firebase.util.IntSize;
import org.synonor.padlock.firebase.util.StringUtils;

public class AttachmentEntryAccess implements Serializable , Comparable<AttachmentEntryAccess>
{
    public static final int TYPE_HEADER         = -1;
    public static final int TYPE_LOVE_SEAL      = -2;
    public static final int TYPE_TEXT           =  0;
    public static final int TYPE_IMAGE_WITH_TEXT   =  1;

    public static final AttachmentEntryAccess[] EMPTY_ARRAY = new AttachmentEntryAccess[0];

    //-------------------------------------------------------------------------------------------------------
    // Attributes
    //-------------------------------------------------------------------------------------------------------

    private transient String fEntryId;
    /**
     * Filled lazily by getImageSize and replaced by setImageSize; writing the bean's imageSize
     * directly after a read leaves this copy stale.
     */
    private transient IntSize fImageSize;

    private final AttachmentEntryBean fBean;

    public AttachmentEntryAccess()
    {
        this(null);
    }

    public AttachmentEntryBean getBean()
    {
        return fBean;
    }

    public AttachmentEntryAccess(AttachmentEntryBean entryBean)
    {
        // A null bean is replaced by a fresh one, so fBean is never null; a fresh bean has type 0,
        // which is TYPE_TEXT.
        if (entryBean == null)
            fBean = new AttachmentEntryBean();
        else
            fBean = entryBean;
    }

    /**
     * True for a null argument; otherwise compares every stored field except updateBy and
     * updateAt, and ignores the entry id, so entries differing only in who saved them or when
     * count as unchanged.
     */
    public boolean hasChanged(AttachmentEntryAccess access)
    {
        boolean hasChanged = true;

        if (access != null)
        {
            hasChanged = (!StringUtils.areEqual(fBean.imageId, access.fBean.imageId)) ||
                (!StringUtils.areEqual(fBean.imageSize, access.fBean.imageSize)) ||
                (!StringUtils.areEqual(fBean.text, access.fBean.text)) ||
                (fBean.type != access.fBean.type) ||
                (fBean.isPrivate != access.fBean.isPrivate);
        }

        return hasChanged;
    }

    public int getType()
    {
        return fBean.type;
    }


    public void setAttachmentId(String entryId)
    {
        fEntryId = entryId;
    }


    public String getAttachmentId()
    {
        return fEntryId;
    }

    public void setImageSize(IntSize imageSize)
    {
        fImageSize = imageSize;
        // Keeps the bean's string form in step with the cached size, since only the bean is
        // written to storage.
        fBean.imageSize = IntSize.fromSizeToString(fImageSize);
    }

    public IntSize getImageSize()
    {
        if (fImageSize == null)
        {
            fImageSize = IntSize.fromStringToSize(fBean.imageSize);
        }

        return fImageSize;
    }

    // Entries without id come first, the rest in descending id order.
    @Override
    public int compareTo(AttachmentEntryAccess entryAccess)
    {
        int result = 0;

        if (fEntryId == null)
        {
            result = (entryAccess.fEntryId == null) ? 0 : -1;
        }
        else
        {
            result = (entryAccess.fEntryId == null) ? 1 : entryAccess.fEntryId.compareTo(fEntryId);
        }

        return result;
    }

    public String getText()
    {
        return fBean.text;
    }

    public String getImageId()
    {
        return fBean.imageId;
    }

    public void setText(String text)
    {
        fBean.text = text;
    }

    public void setImageId(String imageId)
    {
        fBean.imageId = imageId;
    }

    public void setType(int type)
    {
        fBean.type = type;
    }

    public boolean isPrivate()
    {
        return fBean.isPrivate;
    }


    public void setPrivate(boolean isPrivate)
    {
        fBean.isPrivate = isPrivate;
    }

    public void setUpdateAtNow()
    {
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own clock
        // time on write.
        fBean.updateAt = ServerValue.TIMESTAMP;
    }

    public void setUpdateBy(String updateBy)
    {
        fBean.updateBy = updateBy;
    }
}
