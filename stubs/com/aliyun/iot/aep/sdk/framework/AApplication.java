/*
 * Stand-in for the Aliyun IoT app SDK's base Application.
 */
package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

public class AApplication extends Application {
}
