/*
 * Wraps a FreestyleBean, creating an empty one when given null, and reads and writes its imageId
 * straight through the bean so getBean reflects each change.
 */
package org.synonor.padlock.firebase.model.seals.padlock.engraving.freestyle;

import java.io.Serializable;

public class FreestyleAccess implements Serializable {
    private final FreestyleBean fBean;

    public FreestyleAccess () {
        this(null);
    }

    public FreestyleBean getBean () {
        return fBean;
    }

    public FreestyleAccess (FreestyleBean bean) {
        if (bean == null)
            fBean = new FreestyleBean();
        else
            fBean = bean;
    }

    public String getImageId () {
        return fBean.imageId;
    }

    public void setImageId (String imageId) {
        fBean.imageId = imageId;
    }
}
