package com.dalrodex.publishingkit;

/* Wrapper for resource IDs used in the manifest file, other variables are listed under R.java */
public final class Manifest {
    public static final class permission {
        /**
         * GCM message permission; must match the app manifest's declared permission.
         */
        public static final String C2D_MESSAGE = "com.example.barcaDash.permission.C2D_MESSAGE";

    }
}
