/*
 * Supplies the current location on request, so callers are not tied to one particular source.
 */
package org.synonor.padlock.util;

import android.location.Location;

public interface LocationProvider {

    public Location getLocation();
}
