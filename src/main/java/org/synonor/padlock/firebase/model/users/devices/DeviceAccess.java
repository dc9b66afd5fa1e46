/*
 * Wraps a DeviceBean with typed getters and setters, and keeps the device id outside the bean so
 * it is not one of the stored fields. Each accessor reads or writes the wrapped bean directly, so
 * any holder of the same bean sees the change.
 */
package org.synonor.padlock.firebase.model.users.devices;

import com.google.firebase.database.ServerValue;

import java.io.Serializable;
import java.util.Date;

public class DeviceAccess implements Serializable
{
    private String fDeviceId;
    /**
     * Never null, because a null constructor argument is replaced by an empty bean.
     */
    private final DeviceBean fBean;

    public DeviceBean getBean()
    {
        return fBean;
    }

    public DeviceAccess()
    {
        this(null);
    }

    public DeviceAccess(DeviceBean bean)
    {
        if (bean == null)
        {
            fBean = new DeviceBean();
        }
        else
        {
            fBean = bean;
        }
    }

    public String getToken()
    {
        return fBean.token;
    }

    public void setToken(String token)
    {
        fBean.token = token;
    }

    public Date getUpdateAt()
    {
        // updateAt holds the ServerValue.TIMESTAMP placeholder until it is read back as a number
        // of epoch milliseconds, and any non-number gives null. For example, 0L gives the epoch
        // date.
        return (fBean.updateAt instanceof Number) ? new Date(((Number) fBean.updateAt).longValue()) : null;
    }

    public void setUpdateAtNow()
    {
        fBean.updateAt = ServerValue.TIMESTAMP;
    }

    public void setLanguage(String language)
    {
        fBean.language = language;
    }
    public String getLanguage()
    {
        return fBean.language;
    }

    public void setSerialNumber(String serial)
    {
        fBean.serial = serial;
    }

    public void setOS(String os)
    {
        fBean.os = os;
    }

    public void setModel(String model)
    {
        fBean.model = model;
    }

    public void setDeviceId(String deviceId)
    {
        fDeviceId = deviceId;
    }

    public String getDeviceId()
    {
        return fDeviceId;
    }
}
