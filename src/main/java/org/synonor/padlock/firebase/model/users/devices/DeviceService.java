/*
 * Data service for the single devices of one user, rooted at users/<userId>/devices. It hands
 * DeviceBean.class and that reference to the base class, and wraps or unwraps beans through
 * DeviceAccess.
 */
package org.synonor.padlock.firebase.model.users.devices;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.synonor.padlock.firebase.util.AbstractDataService;

public class DeviceService extends AbstractDataService<DeviceAccess, DeviceBean>
{
    public DeviceService(String userId)
    {
        super(DeviceBean.class, getRoot(userId));
    }

    private static DatabaseReference getRoot(String userId)
    {
        // Resolved once in the constructor, so an instance keeps targeting the same user.
        return FirebaseDatabase.getInstance().getReference("users").child(userId).child("devices");
    }

    @Override
    protected DeviceAccess createAccess(DeviceBean bean)
    {
        return new DeviceAccess(bean);
    }

    @Override
    protected DeviceBean getBean(DeviceAccess access)
    {
        return access.getBean();
    }
}
