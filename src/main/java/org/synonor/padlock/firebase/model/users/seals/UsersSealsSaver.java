/*
 * Data service for one user's seal entries, rooted at users/<userId>/seals. It hands
 * UsersSealsBean.class and that reference to the base class, and wraps or unwraps beans through
 * UsersSealsAccess. Its code is the same as UsersSealsService except for the name of the root
 * helper.
 */
package org.synonor.padlock.firebase.model.users.seals;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class UsersSealsSaver extends AbstractDataService<UsersSealsAccess, UsersSealsBean>
{
    public UsersSealsSaver(String userId)
    {
        super(UsersSealsBean.class, getRootNode(userId));
    }

    private static DatabaseReference getRootNode(String userId)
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
