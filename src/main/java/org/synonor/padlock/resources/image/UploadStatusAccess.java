/*
 * Wraps an UploadStatusBean with status constants and setters, and builds the id under which an
 * image's upload status is tracked.
 */
package org.synonor.padlock.resources.image;

import com.google.firebase.database.ServerValue;

import java.io.Serializable;

public class UploadStatusAccess implements Serializable {
    public static final int STATUS_UPLOAD_IN_PROGRESS = 0;
    public static final int STATUS_UPLOAD_FAILED = 1;

    private UploadStatusBean fBean;

    public UploadStatusAccess() {
        this(null);
    }

    public static String createUploadStatusId(String aRoot, String[] aPath, String aImageId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(aRoot);
        for(int i=0; i<aPath.length; i++) {
            buffer.append('_');
            buffer.append(aPath[i]);
        }
        buffer.append('_');
        // Dots become underscores because Firebase Realtime Database keys may not contain '.';
        // root "img", path {"a","b"} and id "p.jpg" give "img_a_b_p_jpg".
        buffer.append(aImageId.replace('.', '_'));
        return buffer.toString();
    }

    public UploadStatusBean getBean() {
        return fBean;
    }

    public UploadStatusAccess(UploadStatusBean aBean) {
        // A null bean is replaced by a new one whose status defaults to 0, which is
        // STATUS_UPLOAD_IN_PROGRESS.
        fBean = aBean==null ? new UploadStatusBean() : aBean;
    }

    public int getStatus() {
        return fBean.status;
    }

    public void setStatus(int aStatus) {
        fBean.status = aStatus;
    }

    public void setCreatedAtNow() {
        // ServerValue.TIMESTAMP is a placeholder that the database server replaces with its own
        // time on write.
        fBean.createdAt = ServerValue.TIMESTAMP;
    }
}
