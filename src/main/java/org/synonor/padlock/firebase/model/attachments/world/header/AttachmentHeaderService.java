/*
 * Data service that reads and writes the header alone, under the world branch of attachments.
 */
package org.synonor.padlock.firebase.model.attachments.world.header;

import com.google.firebase.database.DatabaseReference;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class AttachmentHeaderService extends AbstractDataService<AttachmentHeaderAccess, AttachmentHeaderBean>
{
    public AttachmentHeaderService()
    {
        super(AttachmentHeaderBean.class, "attachments");
    }

    /**
     * Appends world and header to each child reference the base service supplies, so only the
     * header subtree is read or written, not its sibling entries.
     */
    @Override
    protected DatabaseReference adjustChildReference(DatabaseReference childRef)
    {
        return childRef.child("world").child("header");
    }

    @Override
    protected AttachmentHeaderAccess createAccess(AttachmentHeaderBean bean)
    {
        return new AttachmentHeaderAccess(bean);
    }

    @Override
    protected AttachmentHeaderBean getBean(AttachmentHeaderAccess access)
    {
        return access.getBean();
    }
}
