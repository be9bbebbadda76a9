/*
 * Declares the app's custom cloud-to-device messaging permission name as a string constant.
 */
package com.selvevex.barktoberfest;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.selvevex.barktoberfest.permission.C2D_MESSAGE";
    }
}
