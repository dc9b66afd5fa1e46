/*
 * Data service for one user's seal entries, rooted at users/<userId>/seals and resolved once in
 * the constructor. It gives the base class UsersSealsBean.class with that reference, and converts
 * beans to and from UsersSealsAccess.
 */
package org.synonor.padlock.firebase.model.users.seals;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class UsersSealsService extends AbstractDataService<UsersSealsAccess, UsersSealsBean>
{
    public UsersSealsService(String userId)
    {
        super(UsersSealsBean.class, getRoot(userId));
    }

    private static DatabaseReference getRoot(String userId)
    {
        return FirebaseDatabase.getInstance().getReference("users").child(userId).child("seals");
    }

    @Override
    protected UsersSealsAccess createAccess(UsersSealsBean bean)
    {
        return new UsersSealsAccess(bean);
    }

    @Override
    protected UsersSealsBean getBean(UsersSealsAccess access)
    {
        return access.getBean();
    }

}
