/*
 * Plain data bean for an attachment node whose public owner and world fields map to child keys;
 * either field may be null.
 */
package org.synonor.padlock.firebase.model.attachments;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

import org.synonor.padlock.firebase.model.attachments.owner.OwnerAttachmentBean;
import org.synonor.padlock.firebase.model.attachments.world.WorldAttachmentBean;

/**
 * Unknown child keys in stored data are skipped during mapping instead of being reported.
 */
@IgnoreExtraProperties
public class AttachmentBean implements Serializable {
	public OwnerAttachmentBean owner;
	public WorldAttachmentBean world;
}
