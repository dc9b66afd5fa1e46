/*
 * Ties the generic data service to deleted-seal data. It passes the bean class and node name up
 * and supplies the two conversions between stored beans and their access wrappers.
 */
package org.synonor.padlock.firebase.model.deletedseals;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class DeletedSealService extends AbstractDataService<DeletedSealAccess,DeletedSealBean> {



    // initializes ----------------------------------------------------------

    public DeletedSealService() {
        super(DeletedSealBean.class, "deletedseals");
    }



    // operations -----------------------------------------------------------

    @Override
    protected DeletedSealAccess createAccess(DeletedSealBean bean) {
        // A null bean gets replaced by a new empty one.
        return new DeletedSealAccess(bean);
    }

    @Override
    protected DeletedSealBean getBean(DeletedSealAccess access) {
        return access.getBean();
    }
}
