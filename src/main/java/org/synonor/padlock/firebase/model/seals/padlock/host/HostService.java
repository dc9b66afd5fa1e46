/*
 * Data service for HostBean records under the "seals" root; the base class loads and saves them
 * through HostAccess wrappers built and unwrapped here.
 */
package org.synonor.padlock.firebase.model.seals.padlock.host;

import com.google.firebase.database.DatabaseReference;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class HostService extends AbstractDataService<HostAccess, HostBean> {
    public HostService () {
        super(HostBean.class, "seals");
    }

    @Override
    protected DatabaseReference adjustChildReference (DatabaseReference childRef) {
        return childRef
                .child("padlock")
                .child("host");
    }

    @Override
    protected HostAccess createAccess (HostBean bean) {
        return new HostAccess(bean);
    }

    @Override
    protected HostBean getBean (HostAccess access) {
        return access.getBean();
    }
}
