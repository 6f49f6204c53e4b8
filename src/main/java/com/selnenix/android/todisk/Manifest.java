/*
 * Holds the app's C2D_MESSAGE permission string as a constant that code can reference.
 */
package com.selnenix.android.todisk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.selnenix.android.todisk.permission.C2D_MESSAGE";
    }
}
