package com.cybenex.Cybenex;

/**
 * Permission name strings, nested in a class named permission so they read as
 * Manifest.permission.C2D_MESSAGE.
 */
public final class Manifest {

    public static final class permission {

        /**
         * Must match the package name, com.cybenex.Cybenex, as the prefix for the GCM message
         * permission.
         */
        public static final String C2D_MESSAGE = "com.cybenex.Cybenex.permission.C2D_MESSAGE";

        public static final String MAPS_RECEIVE = "com.cybenex.Cybenex.permission.MAPS_RECEIVE";
    }

}
