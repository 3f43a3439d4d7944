package com.dalrera.dt;

public final class Manifest {
    /** Inner class that combines user-defined permissions in this APK. */
    public static final class permission {
        /**
         * Full permission names; the platform compares them verbatim as strings.
         */
        public static final String JPUSH_MESSAGE="com.dalrera.dt.permission.JPUSH_MESSAGE";
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
