/*
 * Wraps one DeviceInfo in a final field for posting on EventBus; subscribers such as the bind
 * test's Details receive it.
 */
package com.obravel.www.event;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

/**
 * EventBus 消息：补全了 productKey 和产品名称的设备
 */
public class MessageDeviceEvent {

    private final DeviceInfo deviceInfo;

    public MessageDeviceEvent(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
