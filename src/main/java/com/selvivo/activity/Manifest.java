/*
 * Holds a package-scoped custom permission name as a compile-time string constant.
 */
package com.selvivo.activity;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.selvivo.activity.permission.MIPUSH_RECEIVE";
    }
}
