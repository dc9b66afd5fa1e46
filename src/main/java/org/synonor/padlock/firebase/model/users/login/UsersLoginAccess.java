/*
 * Wraps a UsersLoginBean with typed accessors for a user's login record. Every setter writes
 * straight into the wrapped bean, and getBean returns that same bean.
 */
package org.synonor.padlock.firebase.model.users.login;

import com.google.firebase.database.ServerValue;

import java.io.Serializable;
import java.util.List;

public class UsersLoginAccess implements Serializable
{
    /**
     * Never null, because both the no-argument and the null-argument constructors create an empty
     * bean.
     */
    private final UsersLoginBean fBean;

    public UsersLoginAccess()
    {
        this(null);
    }

    public UsersLoginBean getBean()
    {
        return fBean;
    }

    public UsersLoginAccess(UsersLoginBean bean)
    {
        if (bean == null)
        {
            fBean = new UsersLoginBean();
        }
        else
        {
            fBean = bean;
        }
    }

    public String getEmail()
    {
        return fBean.email;
    }

    public void setEmail(String email)
    {
        fBean.email = email;
    }

    public String getName()
    {
        return fBean.name;
    }

    public void setName(String name)
    {
        fBean.name = name;
    }

    public void setLoginAtNow()
    {
        // Stores the server timestamp placeholder rather than a local time, and the database
        // replaces it with the server's clock when the record is written.
        fBean.loginAt = ServerValue.TIMESTAMP;
    }

    public void setProviders(List<String> providers)
    {
        fBean.providers = providers;
    }

    public void setVerified(boolean isVerified)
    {
        fBean.isVerified = isVerified;
    }

    public boolean isVerified()
    {
        // Returns false on a fresh bean, because the primitive field defaults to false.
        return fBean.isVerified;
    }

    public String getDeviceId()
    {
        return fBean.deviceId;
    }

    public void setDeviceId(String deviceId)
    {
        fBean.deviceId = deviceId;
    }

}
