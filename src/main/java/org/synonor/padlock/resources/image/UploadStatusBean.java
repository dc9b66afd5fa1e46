/*
 * Holds an upload-status record's status code and creation time.
 */
package org.synonor.padlock.resources.image;

import java.io.Serializable;

public class UploadStatusBean implements Serializable {
    public int status;
    public Object createdAt;
}
