/*
 * Holds one string constant that names a C2D message permission.
 */
package com.quanorix.medical;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quanorix.filmpro.permission.C2D_MESSAGE";
    }
}
