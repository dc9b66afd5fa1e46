/*
 * Wraps the owner branch of an attachment, which holds only a map of entries, and hands those
 * entries out as an id-sorted array built by WorldAttachmentAccess.toList.
 */
package org.synonor.padlock.firebase.model.attachments.owner;

import java.io.Serializable;

import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryAccess;
import org.synonor.padlock.firebase.model.attachments.world.WorldAttachmentAccess;

public class OwnerAttachmentAccess implements Serializable
{
    private AttachmentEntryAccess[] fEntryList;

    private final OwnerAttachmentBean fBean;

    public OwnerAttachmentAccess()
    {
        this(null);
    }

    public OwnerAttachmentBean getBean()
    {
        return fBean;
    }

    public OwnerAttachmentAccess(OwnerAttachmentBean ownerAttachmentBean)
    {
        if (ownerAttachmentBean == null)
            fBean = new OwnerAttachmentBean();
        else
            fBean = ownerAttachmentBean;
    }

    public AttachmentEntryAccess[] getEntries()
    {
        AttachmentEntryAccess[] result;

        // With no stored map this returns the shared empty array, not null as the world side does;
        // otherwise the array is built once and cached, so later changes to the bean's map are not
        // seen.
        if (fBean.entries == null)
        {
            result = AttachmentEntryAccess.EMPTY_ARRAY;
        }
        else {
            if (fEntryList == null)
                fEntryList = WorldAttachmentAccess.toList(fBean.entries);

            result = fEntryList;
        }

        return result;
    }

}
