/*
 * Plain stored form of a header; updateAt is an Object so it can hold the server-time placeholder.
 */
package org.synonor.padlock.firebase.model.attachments.world.header;

import java.io.Serializable;

@SuppressWarnings("unused")
public class AttachmentHeaderBean implements Serializable
{
    public String imageId;
    public String title;
    public String updateBy;
    public String fallbackImage;
    public Object updateAt;
}
