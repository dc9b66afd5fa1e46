/*
 * Data service for a seal's user map under the "seals" root. It is typed through
 * SealsUsersListType because a generic Map type cannot be given as a plain class literal.
 */
package org.synonor.padlock.firebase.model.seals.users;

import com.google.firebase.database.DatabaseReference;

import java.util.Map;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class SealsUsersListService extends AbstractDataService<SealsUsersListAccess, Map<String, SealsUsersBean>> {
    public SealsUsersListService () {
        super(SealsUsersListType.TYPE, "seals");
    }

    @Override
    protected DatabaseReference adjustChildReference (DatabaseReference childRef) {
        return childRef.child("users");
    }

    @Override
    protected SealsUsersListAccess createAccess (Map<String, SealsUsersBean> bean) {
        return new SealsUsersListAccess(bean);
    }

    @Override
    protected Map<String, SealsUsersBean> getBean (SealsUsersListAccess access) {
        return access.getBean();
    }
}
