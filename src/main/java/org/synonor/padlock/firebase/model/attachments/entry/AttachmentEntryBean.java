/*
 * Plain stored form of one entry, mapped to and from the database through its public fields.
 */
package org.synonor.padlock.firebase.model.attachments.entry;

import java.io.Serializable;

@SuppressWarnings("unused")
public class AttachmentEntryBean implements Serializable
{
    public int type;
    public boolean isPrivate;
    public String text;
    public String imageId;
    public String updateBy;
    public Object updateAt;
    public String imageSize;
}
