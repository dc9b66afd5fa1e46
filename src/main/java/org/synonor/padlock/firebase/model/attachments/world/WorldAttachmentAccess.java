/*
 * Wraps the world branch of an attachment, a header plus a map of entries, and exposes both as
 * access objects created on first request and cached in transient fields. setHeaderAccess swaps
 * the header and writes its bean back into the world bean, while entries can only be read here.
 * toList is shared with the owner side to turn a stored entry map into a sorted array.
 */
package org.synonor.padlock.firebase.model.attachments.world;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryAccess;
import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryBean;
import org.synonor.padlock.firebase.model.attachments.world.header.AttachmentHeaderAccess;

public class WorldAttachmentAccess implements Serializable
{
    private transient AttachmentHeaderAccess fAttachmentHeaderAccess;
    private transient AttachmentEntryAccess[] fEntryList;

    private final WorldAttachmentBean fBean;

    public WorldAttachmentAccess()
    {
        this(null);
    }

    public WorldAttachmentBean getBean()
    {
        return fBean;
    }

    public WorldAttachmentAccess(WorldAttachmentBean worldAttachmentBean)
    {
        if (worldAttachmentBean == null)
            fBean = new WorldAttachmentBean();
        else
            fBean = worldAttachmentBean;
    }


    /**
     * Returns null when no header is stored; otherwise wraps the stored header once and returns
     * that same wrapper later, so edits through it land in fBean.header.
     */
    public AttachmentHeaderAccess getHeaderAccess()
    {
        AttachmentHeaderAccess result;

        if (fBean.header == null)
        {
            result = null;
        }
        else
        {
            if (fAttachmentHeaderAccess == null)
                fAttachmentHeaderAccess = new AttachmentHeaderAccess(fBean.header);

            result = fAttachmentHeaderAccess;
        }

        return result;
    }

    /**
     * Updates cache and bean together; passing null removes the header from the bean.
     */
    public void setHeaderAccess(AttachmentHeaderAccess attachemtHeaderAccess)
    {
        fAttachmentHeaderAccess = attachemtHeaderAccess;

        if (fAttachmentHeaderAccess == null)
            fBean.header = null;
        else
            fBean.header = fAttachmentHeaderAccess.getBean();
    }

    public AttachmentEntryAccess[] getEntries()
    {
        AttachmentEntryAccess[] result;

        // Returns null, not an empty array, when no entries are stored.
        if (fBean.entries == null)
        {
            result = null;
        }
        else {
            if (fEntryList == null)
                fEntryList = toList(fBean.entries);

            result = fEntryList;
        }

        return result;
    }

    /**
     * Expects a non-null map, which both callers check first. Each key becomes the entry id and
     * the sort uses compareTo, so keys b, a, c come out as c, b, a.
     */
    public static AttachmentEntryAccess[] toList(HashMap<String, AttachmentEntryBean> entries)
    {
        AttachmentEntryAccess[] result = new AttachmentEntryAccess[entries.size()];

        int i = 0;

        for (Map.Entry<String, AttachmentEntryBean> entry : entries.entrySet())
        {
            AttachmentEntryAccess access =
                new AttachmentEntryAccess(entry.getValue());

            access.setAttachmentId(entry.getKey());

            result[i] = access;

            ++i;
        }

        Arrays.sort(result);

        return result;
    }
}
