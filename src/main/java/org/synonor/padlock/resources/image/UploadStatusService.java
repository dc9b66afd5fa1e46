/*
 * Binds AbstractDataService to UploadStatusBean records under "pendinguploads"; createAccess wraps
 * each bean in an UploadStatusAccess, and getBean takes it back out.
 */
package org.synonor.padlock.resources.image;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class UploadStatusService extends AbstractDataService<UploadStatusAccess,UploadStatusBean> {
    public UploadStatusService() {
        super(UploadStatusBean.class, "pendinguploads");
    }

    @Override
    protected UploadStatusAccess createAccess(UploadStatusBean aBean) {
        return new UploadStatusAccess(aBean);
    }

    @Override
    protected UploadStatusBean getBean(UploadStatusAccess aAccess) {
        return aAccess.getBean();
    }
}
