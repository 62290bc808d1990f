/*
 * Holds the custom permission name used for JPush message delivery.
 */
package com.project.oula;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.project.oula.permission.JPUSH_MESSAGE";
    }
}
