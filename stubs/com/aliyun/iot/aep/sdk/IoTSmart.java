/*
 * Stand-in for the Aliyun IoT app SDK's entry point (a cloud that can't be had here): keeps the
 * settings and the application that init is given.
 */
package com.aliyun.iot.aep.sdk;

import com.aliyun.iot.aep.sdk.framework.AApplication;

public class IoTSmart {

    private static boolean debug;
    private static String productScope;
    private static AApplication application;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setProductScope(String scope) {
        productScope = scope;
    }

    public static void init(AApplication app) {
        if (app == null) {
            throw new IllegalArgumentException("IoTSmart.init needs the application");
        }
        application = app;
    }

    /** The application that init was given (a run's own call). */
    public static AApplication getApplication() {
        return application;
    }
}
