/*
 * Stand-in for the Aliyun IoT device SDK's provisioning (a device that can't be had here). It
 * walks the listener through pre-check, prepare (type 1), then, once toggleProvision hands the
 * Wi-Fi credentials, provisioning and its result: success with the nearby device's DeviceInfo
 * when the device that was set matches one that LocalDeviceMgr reports nearby and the SSID and
 * password are not empty; otherwise failure with a DCErrorCode.
 */
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public class AddDeviceBiz {

    private static final AddDeviceBiz INSTANCE = new AddDeviceBiz();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DeviceInfo device;
    private IAddDeviceListener listener;
    private String lastProvision;

    public static AddDeviceBiz getInstance() {
        return INSTANCE;
    }

    public void setDevice(DeviceInfo deviceInfo) {
        this.device = deviceInfo;
        this.lastProvision = null;
    }

    /** The device that was set (a run's own call). */
    public DeviceInfo getDevice() {
        return device;
    }

    /** "ssid/password/timeout" of the credentials handed since the device was set (a run's own call). */
    public String getLastProvision() {
        return lastProvision;
    }

    public void startAddDevice(Context context, IAddDeviceListener listener) {
        this.listener = listener;
        handler.post(() -> {
            if (this.listener != listener) {
                return;
            }
            boolean ready = device != null;
            listener.onPreCheck(ready, ready ? new DCErrorCode("0", "ok") : new DCErrorCode("-1", "no device set"));
            if (ready) {
                listener.onProvisionPrepare(1);
            } else {
                finish(false, null, new DCErrorCode("-1", "no device set"));
            }
        });
    }

    public void toggleProvision(String ssid, String password, int timeout) {
        final IAddDeviceListener current = listener;
        if (current == null) {
            return;
        }
        lastProvision = ssid + "/" + password + "/" + timeout;
        handler.post(() -> {
            if (listener != current) {
                return;
            }
            current.onProvisioning();
            current.onProvisionStatus(ProvisionStatus.CREDENTIALS_SENT);
            DeviceInfo nearby = LocalDeviceMgr.getInstance().findNearby(device);
            if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
                finish(false, null, new DCErrorCode("-2", "empty ssid or password"));
            } else if (nearby == null) {
                finish(false, null, new DCErrorCode("-3", "device not found within " + timeout + "s"));
            } else {
                finish(true, nearby, null);
            }
        });
    }

    private void finish(boolean isSuccess, DeviceInfo deviceInfo, DCErrorCode errorCode) {
        IAddDeviceListener current = listener;
        listener = null;
        if (current != null) {
            current.onProvisionedResult(isSuccess, deviceInfo, errorCode);
        }
    }

    public void stopAddDevice() {
        listener = null;
    }
}
