/*
 * Wraps a UsersSealsBean that holds one user's flags for a seal. The seal id is kept outside the
 * bean, so it is not a stored field, and it is transient, so it is not serialized.
 */
package org.synonor.padlock.firebase.model.users.seals;

import java.io.Serializable;

public class UsersSealsAccess implements Serializable
{
    private transient String fSealId;
    /**
     * Never null, because a null constructor argument is replaced by an empty bean with both flags
     * false.
     */
    private final UsersSealsBean fBean;

    public UsersSealsAccess()
    {
        this(null);
    }

    public UsersSealsBean getBean()
    {
        return fBean;
    }

    public UsersSealsAccess(UsersSealsBean bean)
    {
        if (bean == null)
        {
            fBean = new UsersSealsBean();
        }
        else
        {
            fBean = bean;
        }
    }

    public boolean isHidden()
    {
        return fBean.isHidden;
    }

    public void setHidden(boolean isHidden)
    {
        fBean.isHidden = isHidden;
    }

    public boolean isCreatedByMe()
    {
        return fBean.createdByMe;
    }

    public void setCreateByMe(boolean createByMe)
    {
        fBean.createdByMe = createByMe;
    }

    public String getSealId() {
        return fSealId;
    }

    public void setSealId(String sealId) {
        fSealId = sealId;
    }
}
