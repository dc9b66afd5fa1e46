/*
 * Stored form of an attachment's world branch: an optional header and the entries keyed by entry
 * id; stored keys with no matching field are skipped on read.
 */
package org.synonor.padlock.firebase.model.attachments.world;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.HashMap;

import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryBean;
import org.synonor.padlock.firebase.model.attachments.world.header.AttachmentHeaderBean;

@IgnoreExtraProperties
@SuppressWarnings("unused")
public class WorldAttachmentBean implements Serializable
{
    public AttachmentHeaderBean header;
    public HashMap<String, AttachmentEntryBean> entries;
}
