/*
 * Stand-in for the Aliyun IoT API client factory: every client talks to the one cloud stand-in.
 */
package com.aliyun.iot.aep.sdk.apiclient;

public class IoTAPIClientFactory {

    public IoTAPIClient getClient() {
        return IoTAPIClient.INSTANCE;
    }
}
