package com.meltavex.bbcolor.resources;

public final class Manifest {
    public static final class permission {
        /**
         * This value is identical to the one in com.meltavex.bbcolor.Manifest.
         */
        public static final String C2D_MESSAGE = "android.appsflyer.sampleapp.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
