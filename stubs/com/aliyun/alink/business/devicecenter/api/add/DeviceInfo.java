/*
 * Stand-in for the Aliyun IoT device SDK's DeviceInfo: one device as discovery and provisioning
 * report it.
 */
package com.aliyun.alink.business.devicecenter.api.add;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    public String productKey;
    public String productId;
    public String protocolVersion;
    public String linkType;
    public String deviceName;
    public String mac;
    public String regDeviceName;
    public String token;
}
