/*
 * Connects the generic data service to failure reports by handing it the bean class and a
 * reference to the failures node. It also converts beans to access wrappers and back.
 */
package org.synonor.padlock.firebase.model.failures;

import com.google.firebase.database.FirebaseDatabase;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class FailureService extends AbstractDataService<FailureAccess,FailureBean>{

    // initializes ----------------------------------------------------------

    public FailureService()  {
        // Needs the default database instance to be available when the service is built.
        super(FailureBean.class, FirebaseDatabase.getInstance().getReference("failures"));
    }


    // operations -----------------------------------------------------------

    @Override
    protected FailureAccess createAccess(FailureBean bean) {
        return new FailureAccess(bean);
    }

    @Override
    protected FailureBean getBean(FailureAccess access) {
        return access.getBean();
    }
}
