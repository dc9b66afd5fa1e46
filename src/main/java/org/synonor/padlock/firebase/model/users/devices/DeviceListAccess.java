/*
 * Wraps a map from device id to DeviceBean and exposes it as an array of DeviceAccess objects.
 * Each element shares its bean with the map and carries its map key as the device id.
 */
package org.synonor.padlock.firebase.model.users.devices;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DeviceListAccess implements Serializable
{
    private transient DeviceAccess[] fList;
    private final Map<String, DeviceBean> fBean;

    public Map<String, DeviceBean> getBean()
    {
        return fBean;
    }

    public DeviceListAccess()
    {
        this(null);
    }

    public DeviceListAccess(Map<String, DeviceBean> bean)
    {
        if (bean == null)
        {
            fBean = new HashMap<>();
        }
        else
        {
            fBean = bean;
        }
    }

    /**
     * Built on the first call and then cached, so keys added to the map later are not listed. The
     * order follows the map's iteration order, which a HashMap leaves unspecified.
     */
    public DeviceAccess[] getList()
    {
        if (fList == null)
        {
            DeviceAccess result[] = new DeviceAccess[fBean.size()];
            int pos = 0;
            for (Map.Entry<String, DeviceBean> entry : fBean.entrySet())
            {
                DeviceAccess access = new DeviceAccess(entry.getValue());
                access.setDeviceId(entry.getKey());
                result[pos] = access;
                pos++;
            }
            fList = result;
        }
        return fList;
    }
}
