package org.synonor.padlock.firebase.model.geofire;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * Stores one GeoFire position entry.
 */
@IgnoreExtraProperties
public class GeofireBean implements Serializable {

    // attributes -----------------------------------------------------------

    public String g; // geo hash

    /**
     * Expected to hold two values, latitude first, then longitude.
     */
    public double[] l; // lat,lng

}
