/*
 * Stand-in for the Aliyun IoT device SDK's link types.
 */
package com.aliyun.alink.business.devicecenter.api.add;

public enum LinkType {
    ALI_BLE("ALI_BLE");

    private final String name;

    LinkType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
