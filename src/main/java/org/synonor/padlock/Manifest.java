/*
 * Holds one permission name as a string constant in a nested class.
 */
package org.synonor.padlock;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "org.synonor.padlock.permission.C2D_MESSAGE";
    }
}
