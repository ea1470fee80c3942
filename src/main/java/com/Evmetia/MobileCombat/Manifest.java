/*
 * Holds the custom permission name string as a constant in a nested class.
 */
package com.Evmetia.MobileCombat;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.Evmetia.MobileCombat.permission.C2D_MESSAGE";
    }
}
