/*
 * Connects the generic data service to mock detection records, stored per user under the mocks
 * node, converting between beans and their access wrappers.
 */
package org.synonor.padlock.firebase.model.mocks;

import com.google.firebase.database.FirebaseDatabase;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class MockService extends AbstractDataService<MockAccess,MockBean> {

    // initializes ----------------------------------------------------------

    public MockService(String userId) {
        // The userId becomes a child path segment, so each instance works beneath that one user's
        // node.
        super(MockBean.class, FirebaseDatabase.getInstance().getReference("mocks")
                .child(userId));
    }


    // operations -----------------------------------------------------------

    @Override
    protected MockAccess createAccess(MockBean bean) {
        return new MockAccess(bean);
    }

    @Override
    protected MockBean getBean(MockAccess access) {
        return access.getBean();
    }

}
