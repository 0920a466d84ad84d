/*
 * Same shape as MessageDeviceEvent but its own type, so EventBus delivers it only to subscribers
 * taking MessageEvent.
 */
package com.obravel.www.event;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

/**
 * EventBus 消息：发现的待配网设备
 */
public class MessageEvent {

    private final DeviceInfo deviceInfo;

    public MessageEvent(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
