/*
 * Groups permission name constants; one names the Baidu location service permission.
 */
package com.zenvetix.ttx;

public final class Manifest {
    public static final class permission {
        /**
         * baidu location permission
         */
        public final static String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
