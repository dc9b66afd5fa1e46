/*
 * Holds one mock detection record: when it was detected and whether the device was flagged as
 * rooted.
 */
package org.synonor.padlock.firebase.model.mocks;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class MockBean implements Serializable {

    // attributes -----------------------------------------------------------

    public Object detectAt;

    public boolean isRtd;

}
