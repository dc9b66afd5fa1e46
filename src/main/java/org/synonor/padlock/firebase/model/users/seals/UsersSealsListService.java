/*
 * Configures the shared data service for a user's whole seal map. It passes the map type indicator
 * and the "users" root to the base class, narrows each child reference to its "seals" node, and
 * converts between the map and UsersSealsListAccess.
 */
package org.synonor.padlock.firebase.model.users.seals;

import com.google.firebase.database.DatabaseReference;

import java.util.Map;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class UsersSealsListService extends AbstractDataService<UsersSealsListAccess, Map<String, UsersSealsBean>>
{
    public UsersSealsListService()
    {
        super(UsersSealsListType.TYPE, "users");
    }

    @Override
    protected DatabaseReference adjustChildReference(DatabaseReference childRef)
    {
        return childRef.child("seals");
    }

    @Override
    protected UsersSealsListAccess createAccess(Map<String, UsersSealsBean> bean)
    {
        return new UsersSealsListAccess(bean);
    }

    @Override
    protected Map<String, UsersSealsBean> getBean(UsersSealsListAccess access)
    {
        return access.getBean();
    }
}
