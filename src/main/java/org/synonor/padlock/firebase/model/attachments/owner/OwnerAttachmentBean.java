/*
 * Stored form of an attachment's owner branch: entries keyed by entry id, with unknown stored keys
 * ignored on read.
 */
package org.synonor.padlock.firebase.model.attachments.owner;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.HashMap;

import org.synonor.padlock.firebase.model.attachments.entry.AttachmentEntryBean;

@IgnoreExtraProperties
@SuppressWarnings("unused")
public class OwnerAttachmentBean implements Serializable
{
    public HashMap<String, AttachmentEntryBean> entries;
}
