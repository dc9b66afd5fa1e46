/*
 * Data service for the entries of one attachment, fixed at construction to either the owner or the
 * world branch. It gives AbstractDataService the bean class, the target reference and the two
 * conversions between bean and access wrapper.
 */
package org.synonor.padlock.firebase.model.attachments.entry;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.synonor.padlock.firebase.util.AbstractDataService;

/**
 * Reads and writes entries under attachments/<synoNorId>/owner/entries or
 * attachments/<synoNorId>/world/entries.
 */
public class AttachmentEntryService extends AbstractDataService<AttachmentEntryAccess, AttachmentEntryBean>
{
    public AttachmentEntryService(String synoNorId, boolean isPrivate)
    {
        super(AttachmentEntryBean.class, getAttachmentEntryNode(synoNorId, isPrivate));
    }

    private static DatabaseReference getAttachmentEntryNode(String synoNorId, boolean isPrivate)
    {
        // isPrivate picks the branch: true gives owner, false gives world.
        String access = (isPrivate) ? "owner" : "world";
        return FirebaseDatabase.getInstance().getReference("attachments").
            child(synoNorId).child(access).child("entries");
    }

    @Override
    protected AttachmentEntryAccess createAccess(AttachmentEntryBean bean)
    {
        return new AttachmentEntryAccess(bean);
    }

    @Override
    protected AttachmentEntryBean getBean(AttachmentEntryAccess access)
    {
        return access.getBean();
    }
}
