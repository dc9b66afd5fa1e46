/*
 * Data service for whole world branches of attachments, rooted at the attachments node.
 */
package org.synonor.padlock.firebase.model.attachments.world;

import com.google.firebase.database.DatabaseReference;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class WorldAttachmentService extends AbstractDataService<WorldAttachmentAccess, WorldAttachmentBean>
{
    public WorldAttachmentService()
    {
        super(WorldAttachmentBean.class, "attachments");
    }

    /**
     * Appends world to each child reference the base service supplies, so reads and writes go to
     * that branch rather than the reference as given.
     */
    @Override
    protected DatabaseReference adjustChildReference(DatabaseReference childRef)
    {
        return childRef.child("world");
    }

    @Override
    protected WorldAttachmentAccess createAccess(WorldAttachmentBean bean)
    {
        return new WorldAttachmentAccess(bean);
    }

    @Override
    protected WorldAttachmentBean getBean(WorldAttachmentAccess access)
    {
        return access.getBean();
    }
}
