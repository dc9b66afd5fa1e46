/*
 * Configures the shared data service for a user's whole device map. It passes the map type
 * indicator and the "users" root to the base class, narrows each child reference to its "devices"
 * node, and converts between the map and DeviceListAccess.
 */
package org.synonor.padlock.firebase.model.users.devices;

import com.google.firebase.database.DatabaseReference;

import java.util.Map;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class DeviceListService extends AbstractDataService<DeviceListAccess, Map<String, DeviceBean>>
{
    public DeviceListService()
    {
        super(DeviceListType.TYPE, "users");
    }

    @Override
    protected DatabaseReference adjustChildReference(DatabaseReference childRef)
    {
        return childRef.child("devices");
    }

    @Override
    protected DeviceListAccess createAccess(Map<String, DeviceBean> bean)
    {
        return new DeviceListAccess(bean);
    }

    @Override
    protected Map<String, DeviceBean> getBean(DeviceListAccess access)
    {
        return access.getBean();
    }


}
