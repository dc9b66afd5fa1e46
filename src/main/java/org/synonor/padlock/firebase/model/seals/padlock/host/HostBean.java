/*
 * Database form of a padlock host. createdAt is an Object so it can hold either the server
 * timestamp placeholder or the stored number.
 */
package org.synonor.padlock.firebase.model.seals.padlock.host;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class HostBean implements Serializable {
    public Object createdAt;
    public double lat;
    public double lng;
    public int padlockId;
    public int categoryId;
}
