/*
 * Declares the permission string used by the Baidu location service.
 */
package com.sellelia.ehui_education;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
