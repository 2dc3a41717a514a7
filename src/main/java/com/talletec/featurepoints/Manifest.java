/*
 * Permission name constant for cloud-to-device messaging.
 */
package com.talletec.featurepoints;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.talletec.featurepoints.permission.C2D_MESSAGE";
    }
}
