/*
 * Stand-in for the Aliyun IoT device SDK's local discovery (devices that can't be had here).
 * The nearby devices are those that a run places with placeDevice; while a discovery that asks
 * for BLE_ENROLLEE_DEVICE runs, each is reported as one, on the main thread.
 */
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class LocalDeviceMgr {

    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DeviceInfo> nearby = new ArrayList<>();
    private IDeviceDiscoveryListener listener;

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    /** Places a device near the phone (a run's own call). */
    public synchronized void placeDevice(DeviceInfo deviceInfo) {
        nearby.add(deviceInfo);
        report(Collections.singletonList(deviceInfo));
    }

    /** Takes every device away (a run's own call). */
    public synchronized void clearDevices() {
        nearby.clear();
    }

    public synchronized void startDiscovery(Context context, EnumSet<DiscoveryType> types,
                                            Map<String, Object> params, IDeviceDiscoveryListener listener) {
        this.listener = types.contains(DiscoveryType.BLE_ENROLLEE_DEVICE) ? listener : null;
        report(new ArrayList<>(nearby));
    }

    public synchronized void stopDiscovery() {
        listener = null;
    }

    private void report(List<DeviceInfo> devices) {
        final IDeviceDiscoveryListener current = listener;
        if (current == null || devices.isEmpty()) {
            return;
        }
        handler.post(() -> {
            if (listener == current) {
                current.onDeviceFound(DiscoveryType.BLE_ENROLLEE_DEVICE, devices);
            }
        });
    }

    /** The nearby device that the given one names by product key, device name and MAC. */
    public synchronized DeviceInfo findNearby(DeviceInfo wanted) {
        if (wanted == null) {
            return null;
        }
        for (DeviceInfo device : nearby) {
            if (same(wanted.productKey, device.productKey) && same(wanted.deviceName, device.deviceName)
                    && same(wanted.mac, device.mac)) {
                return device;
            }
        }
        return null;
    }

    private static boolean same(String wanted, String actual) {
        return TextUtils.isEmpty(wanted) || wanted.equals(actual);
    }

    public void getDeviceToken(Context context, String productKey, String deviceName, int timeout, int interval,
                               IOnDeviceTokenGetListener listener) {
        DeviceInfo wanted = new DeviceInfo();
        wanted.productKey = productKey;
        wanted.deviceName = deviceName;
        DeviceInfo device = TextUtils.isEmpty(productKey) || TextUtils.isEmpty(deviceName) ? null : findNearby(wanted);
        handler.post(() -> {
            if (device != null && !TextUtils.isEmpty(device.token)) {
                listener.onSuccess(device.token);
            } else {
                listener.onFail("no token from " + productKey + "/" + deviceName + " within " + timeout + "ms");
            }
        });
    }
}
