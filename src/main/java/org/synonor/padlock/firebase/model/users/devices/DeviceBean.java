/*
 * Holds one device record as public fields. updateAt is Object so it can carry either the
 * timestamp placeholder or a number.
 */
package org.synonor.padlock.firebase.model.users.devices;

import java.io.Serializable;

public class DeviceBean implements Serializable
{
    public String model;      // PHONE-MODEL
    public String os;
    public String language;
    public String serial;

    public Object updateAt;   // server timestamp
    public String token;
}
