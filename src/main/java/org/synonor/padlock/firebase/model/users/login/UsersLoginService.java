/*
 * Configures the shared data service for per-user login records. It passes UsersLoginBean.class
 * and the "users" root to the base class, narrows each child reference to its "login" node, and
 * wraps or unwraps beans through UsersLoginAccess.
 */
package org.synonor.padlock.firebase.model.users.login;

import com.google.firebase.database.DatabaseReference;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class UsersLoginService extends AbstractDataService<UsersLoginAccess, UsersLoginBean>
{
    public UsersLoginService()
    {
        super(UsersLoginBean.class, "users");
    }

    @Override
    protected DatabaseReference adjustChildReference(DatabaseReference childRef)
    {
        return childRef.child("login");
    }

    @Override
    protected UsersLoginAccess createAccess(UsersLoginBean bean)
    {
        return new UsersLoginAccess(bean);
    }

    @Override
    protected UsersLoginBean getBean(UsersLoginAccess access)
    {
        return access.getBean();
    }

}
