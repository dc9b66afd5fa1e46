/*
 * Serializable bundle of a seal id with its seal and attachment data, which
 * FullSynoNorSaver.saveData writes out.
 */
package org.synonor.padlock.firebase.client.seals;

import java.io.Serializable;

import org.synonor.padlock.firebase.model.attachments.AttachmentAccess;
import org.synonor.padlock.firebase.model.seals.SealAccess;

public class CreateSealData implements Serializable {
    public String sealId;
    public SealAccess sealAccess;
    public AttachmentAccess attachmentAccess;
}
