/*
 * Carries the full generic map type so Firebase can read a map of device beans despite type
 * erasure.
 */
package org.synonor.padlock.firebase.model.users.devices;

import com.google.firebase.database.GenericTypeIndicator;

import java.util.Map;

public class DeviceListType extends GenericTypeIndicator<Map<String, DeviceBean>>
{
    public static final DeviceListType TYPE = new DeviceListType();
}
