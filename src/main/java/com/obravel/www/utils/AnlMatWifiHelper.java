/*
 * Wraps the IoT SDK for setup, account login and logout, device discovery, Wi-Fi provisioning,
 * location start and stop, and a Wi-Fi scan, behind the IWifiHelper contract. initIot sets up the
 * SDK against the application object and is the step to run before logging in. Discovery and
 * location first pass a runtime permission gate, either permissionCheck or an inline
 * PermissionUtils request, so their real work may run later from the permission callback or not at
 * all. Discovered BLE enrollee devices leave through EventBus as MessageEvent, while provisioning
 * results come back through the Listener handed to oneButtonNetworkSetting. Login outcomes surface
 * as toasts, and a successful auth-code login opens the device list screen.
 */
package com.obravel.www.utils;

import android.Manifest;
import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnDeviceTokenGetListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.google.gson.Gson;
import com.obravel.www.DeviceListActivity;
import com.obravel.www.event.MessageEvent;
import com.obravel.www.views.PermissionAskDialog;

import java.util.EnumSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能描述:   小程序使用到的 wifi 配网
 */
public class AnlMatWifiHelper implements IWifiHelper {

    private static final String TAG = AnlMatWifiHelper.class.getSimpleName();

    /**
     * Callback that permissionCheck runs once the Bluetooth permission list is granted, either at
     * once or after the user answers the request.
     */
    public interface PermissionListener {
        void onPermissionAllowed();
    }


    private static final String PRODUCT_KEY = "a1Vnit1slsE";
    public static final String WIFI_SSID = "xindi";
    public static final String WIFI_PW = "YOUR_WIFI_PASSWORD";

    /**
     * Receives the final outcome of oneButtonNetworkSetting; the three values are passed through
     * unchanged from the SDK callback, so deviceInfo and dcErrorCode may be null.
     */
    public interface Listener {
        void onProvisionedResult(boolean isSuccess, DeviceInfo deviceInfo, DCErrorCode dcErrorCode);
    }

    private Listener listener;

    /**
     * 登录之前的 初始化
     */
    @Override
    public void initIot() {
        // Utils.getApp() is cast to AApplication; if the application is not of that type the
        // ClassCastException lands in the catch below, so the failure shows only as a log line and
        // a toast instead of a crash.
        try {
            Log.e(TAG, "运行initIot");
            IoTSmart.setDebug(true);
            IoTSmart.setProductScope("product_scope_all");
            IoTSmart.init((AApplication) Utils.getApp());

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "IoTSmart初始化报错 ： " + e.getMessage());
            ToastUtils.showShort("IoT 初始化失败");
        }

    }

    /**
     * 一键配网
     *
     * @param deviceInfo
     * @param password
     */
    @Override
    public void oneButtonNetworkSetting(DeviceInfo deviceInfo, final String ssid, final String password, Listener listener) {

        // Builds a fresh DeviceInfo holding only productKey, productId and protocolVersion from
        // the discovered device and forces the link type to ALI_BLE, so no other fields of the
        // caller's object reach the SDK.
        final DeviceInfo deviceToAdd = new DeviceInfo();
        deviceToAdd.productKey = deviceInfo.productKey;
        deviceToAdd.productId = deviceInfo.productId;
        deviceToAdd.protocolVersion = deviceInfo.protocolVersion;
        deviceToAdd.linkType = LinkType.ALI_BLE.getName();
        // The device is registered on the singleton first because startAddDevice itself takes no
        // device argument.
        AddDeviceBiz.getInstance().setDevice(deviceToAdd);
        AddDeviceBiz.getInstance().startAddDevice(Utils.getApp(), new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean b, DCErrorCode dcErrorCode) {
                Log.e(TAG, "onPreCheck : b = " + b + " ; dcErrorCode = " + dcErrorCode.toString());
            }

            @Override
            public void onProvisionPrepare(int prepareType) {
                Log.e(TAG, "prepareType = " + prepareType);
                // Only prepare type 1 sends the Wi-Fi credentials, with 10 as the timeout
                // argument; any other prepare type is just logged and gets no credentials from
                // this listener.
                if (prepareType == 1) {
                    AddDeviceBiz.getInstance().toggleProvision(ssid, password, 10);
                }
            }

            @Override
            public void onProvisioning() {
                Log.e(TAG, "onProvisioning");
            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {
                Log.e(TAG, "provisionStatus = " + provisionStatus.toString());
            }

            @Override
            public void onProvisionedResult(boolean isSuccess, DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {

                // Both values are null-guarded before logging because the SDK may deliver either
                // as null; Gson renders the device info as JSON for the log line.
                String deviceInfoStr = deviceInfo != null ? new Gson().toJson(deviceInfo) : null;
                String errorCodeStr = dcErrorCode != null ? dcErrorCode.toString() : null;
                String s = "onProvisionedResult : isSuccess = " + isSuccess + " ; deviceInfo = " + deviceInfoStr + " ; errorCodeStr = " + errorCodeStr;
                Log.e(TAG, s);

                if (isSuccess) {
                    Log.e(TAG, "配网成功");
                } else {
                    Log.e(TAG, "配网失败");
                }

                // This listener is the method parameter, which shadows the field of the same name;
                // passing null means the result is only logged.
                if (listener != null) {
                    listener.onProvisionedResult(isSuccess, deviceInfo, dcErrorCode);
                }
            }
        });
    }

    /**
     * 直接登录自己账号
     *
     */
    @Override
    public void login() {
        // The SDK login flow starts only when no session exists; otherwise the user just sees the
        // already-logged-in toast.
        if (!LoginBusiness.isLogin()) {
            // The login callbacks only log and toast; the error code and message from
            // onLoginFailed are discarded.
            LoginBusiness.login(new ILoginCallback() {
                @Override
                public void onLoginSuccess() {
                    Log.i(TAG, "登录成功！");
                    ToastUtils.showShort("登录成功！");
                }

                @Override
                public void onLoginFailed(int i, String s) {
                    Log.i(TAG, "登录失败...");
                    ToastUtils.showShort("登录失败...");
                }
            });
        } else {
            ToastUtils.showShort("已登录");
        }
    }

    /**
     * 三方自有账号登录
     *
     * @param mAuthCode
     */
    @Override
    public void authCodeLogin(String mAuthCode) {
        // The code is saved under KEY_AUTH_CODE before the empty check, so a null or empty code
        // replaces any saved one with an empty string and then returns after the failure toast.
        SPStaticUtils.put(AnlConstants.KEY_AUTH_CODE, TextUtils.isEmpty(mAuthCode) ? "" : mAuthCode);
        if (TextUtils.isEmpty(mAuthCode)) {
            ToastUtils.showShort("三方自有账号登录失败，请稍后再试...");
            return;
        }

        // On success the device list screen is launched from whichever activity is currently on
        // top; on failure only a toast shows and the error code and message go unused.
        LoginBusiness.authCodeLogin(mAuthCode, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                Log.e(TAG, "三方自有账号登录成功！");
                DeviceListActivity.launch(ActivityUtils.getTopActivity());
            }

            @Override
            public void onLoginFailed(int i, String s) {
                Log.e(TAG, "三方自有账号登录失败...");
                ToastUtils.showShort("三方自有账号登录失败...");

            }
        });

    }

    /**
     * 登出自己的账号
     */
    @Override
    public void logout() {
        // Logout success and failure are only logged; callers get no signal of the outcome.
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                Log.i(TAG, "登出成功");
            }

            @Override
            public void onLogoutFailed(int i, String s) {
                Log.i(TAG, "登出失败");
            }
        });
    }

    /**
     * 开始搜索设备
     * 该函数功能是搜索当前环境下的设备，发现的待配网 BLE 设备通过 EventBus 发出
     */
    @Override
    public void startDiscovery() {
        // All discovery setup runs inside the permission callback, so with Bluetooth permissions
        // missing, discovery starts only after the user grants them and never starts if they are
        // refused.
        permissionCheck(new PermissionListener() {
            @Override
            public void onPermissionAllowed() {
                Log.e(TAG, "运行startDiscovery start");
                // Nine discovery types are requested but the switch below handles five; batches of
                // the combo and mesh types match no case and cause no action.
                EnumSet<DiscoveryType> discoveryTypes = EnumSet.noneOf(DiscoveryType.class);
                discoveryTypes.add(DiscoveryType.LOCAL_ONLINE_DEVICE);
                discoveryTypes.add(DiscoveryType.CLOUD_ENROLLEE_DEVICE);
                discoveryTypes.add(DiscoveryType.BLE_ENROLLEE_DEVICE);
                discoveryTypes.add(DiscoveryType.SOFT_AP_DEVICE);
                discoveryTypes.add(DiscoveryType.BEACON_DEVICE);
                discoveryTypes.add(DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE);
                discoveryTypes.add(DiscoveryType.COMBO_SUBTYPE_0X04_DEVICE);
                discoveryTypes.add(DiscoveryType.APP_FOUND_BLE_MESH_DEVICE);
                discoveryTypes.add(DiscoveryType.CLOUD_BLE_MESH_DEVICE);
                // The top activity serves as context, and null is passed for the third argument;
                // results arrive later through the listener, not from this call.
                LocalDeviceMgr.getInstance().startDiscovery(ActivityUtils.getTopActivity(), discoveryTypes, null, new IDeviceDiscoveryListener() {
                    @Override
                    public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list) {
                        try {
                            switch (discoveryType) {
                                case LOCAL_ONLINE_DEVICE: {
                                    Log.e(TAG, "onDeviceFound LOCAL_ONLINE_DEVICE");
                                    break;
                                }
                                case CLOUD_ENROLLEE_DEVICE: {
                                    Log.e(TAG, "onDeviceFound CLOUD_ENROLLEE_DEVICE");
                                    break;
                                }
                                case BLE_ENROLLEE_DEVICE: {
                                    Log.e(TAG, "onDeviceFound BLE_ENROLLEE_DEVICE");
                                    // Each BLE enrollee device becomes its own MessageEvent, so
                                    // subscribers see one event per device; a null or empty list
                                    // posts nothing.
                                    if (list != null && list.size() > 0) {
                                        for (DeviceInfo deviceInfo : list) {
                                            EventBus.getDefault().post(new MessageEvent(deviceInfo));

                                        }
                                    }

                                    break;
                                }
                                case SOFT_AP_DEVICE: {
                                    Log.e(TAG, "onDeviceFound SOFT_AP_DEVICE");
                                    break;
                                }
                                case BEACON_DEVICE: {
                                    Log.e(TAG, "onDeviceFound BEACON_DEVICE");
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // An exception while handling a batch is printed and swallowed, which
                            // also stops posting the rest of that batch.
                            e.printStackTrace();
                        }
                    }
                });
                // Logged as soon as startDiscovery returns, before any device is reported.
                Log.e(TAG, "运行startDiscovery end");
            }
        });


    }

    /**
     * 停止搜索设备
     */
    @Override
    public void stopDiscovery() {
        // Stopping needs no permission check, unlike starting.
        LocalDeviceMgr.getInstance().stopDiscovery();

    }

    /**
     * 判断是否有权限
     *
     * @param listener
     */
    public void permissionCheck(final PermissionListener listener) {
        // When the permissions are already held, the listener runs synchronously on the caller's
        // thread; otherwise it runs later from the request callback.
        if (PermissionUtils.isGranted(TBleUtil.getBluetoothPermissionList())) {
            listener.onPermissionAllowed();
        } else {
            PermissionUtils.permissionGroup(TBleUtil.getBluetoothPermissionList())
                    .explain(new PermissionUtils.OnExplainListener() {
                        @Override
                        public void explain(UtilsTransActivity activity, List<String> permissionsToExplain, PermissionUtils.OnExplainListener.ShouldRequest shouldRequest) {
                            // The explanation dialog shows only when the library reports
                            // permissions to explain, and the request proceeds only once the user
                            // confirms it.
                            if (permissionsToExplain != null && permissionsToExplain.size() > 0) {
                                TPermissionUtil.showPermissionDialog(new PermissionAskDialog.OnConfirm() {
                                    @Override
                                    public void onConfirmClicked() {
                                        shouldRequest.start(true);
                                    }
                                }, TBleUtil.getBluetoothPermissionList());
                            }
                        }
                    }).rationale(new PermissionUtils.OnRationaleListener() {
                @Override
                public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                    // When the system says a rationale is needed, the request is simply repeated
                    // with no extra UI.
                    shouldRequest.again(true);
                }
            }).callback(new PermissionUtils.SingleCallback() {
                @Override
                public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                    // A partial grant counts as refusal; when some permissions are denied and
                    // others denied forever, both toasts show one after the other.
                    if (isAllGranted) {
                        listener.onPermissionAllowed();
                    } else {
                        if (denied.size() > 0) {
                            ToastUtils.showShort("位置权限申请被拒绝");
                        }
                        if (deniedForever.size() > 0) {
                            ToastUtils.showShort("请到设置中允许程序位置权限");
                        }

                    }
                }
            }).request();
        }

    }

    /**
     * 开始定位
     */
    @Override
    public void startLocation() {
        // Same request flow as permissionCheck, but for the location permission list, and it
        // starts AMap location directly instead of through a PermissionListener.
        if (PermissionUtils.isGranted(TBleUtil.getLocationPermissionList())) {
            AMapLocationUtil.getInstance().startLocation();
        } else {
            PermissionUtils.permissionGroup(TBleUtil.getLocationPermissionList())
                    .explain(new PermissionUtils.OnExplainListener() {
                        @Override
                        public void explain(UtilsTransActivity activity, List<String> permissionsToExplain, PermissionUtils.OnExplainListener.ShouldRequest shouldRequest) {
                            if (permissionsToExplain != null && permissionsToExplain.size() > 0) {
                                TPermissionUtil.showPermissionDialog(new PermissionAskDialog.OnConfirm() {
                                    @Override
                                    public void onConfirmClicked() {
                                        shouldRequest.start(true);
                                    }
                                }, TBleUtil.getLocationPermissionList());
                            }
                        }

                    }).rationale(new PermissionUtils.OnRationaleListener() {
                @Override
                public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                    shouldRequest.again(true);
                }
            }).callback(new PermissionUtils.SingleCallback() {
                @Override
                public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                    // Location starts only when every permission in the location list is granted.
                    if (isAllGranted) {
                        AMapLocationUtil.getInstance().startLocation();
                    } else {
                        if (denied.size() > 0) {
                            ToastUtils.showShort("位置权限申请被拒绝");
                        }
                        if (deniedForever.size() > 0) {
                            ToastUtils.showShort("请到设置中允许程序位置权限");
                        }

                    }
                }
            }).request();

        }

    }

    /**
     * 停止高德定位
     */
    @Override
    public void stopLocation() {
        try {
            // Any exception from stopping is printed and swallowed, so a failure here never
            // reaches the caller.
            AMapLocationUtil.getInstance().stopLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获得当前wifi 扫描结果
     */
    @Override
    public String getWifiScanResult() {
        try {
            // Wi-Fi is switched on when off, and the permission request below follows at once
            // without waiting for the radio to come up.
            if (NetworkUtils.getWifiEnabled()) {
                ToastUtils.showShort("wifi已打开");
            } else {
                ToastUtils.showShort("自动打开wifi");
                NetworkUtils.setWifiEnabled(true);
            }

            // Coarse location is requested because Android withholds Wi-Fi scan results from apps
            // without location permission.
            PermissionUtils.permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .explain(new PermissionUtils.OnExplainListener() {
                        @Override
                        public void explain(UtilsTransActivity activity, List<String> permissionsToExplain, PermissionUtils.OnExplainListener.ShouldRequest shouldRequest) {
                            // When the library has permissions to explain, the request starts
                            // right away with no dialog; otherwise the scan runs straight from the
                            // explain step.
                            if (permissionsToExplain != null && permissionsToExplain.size() > 0) {
                                shouldRequest.start(true);
                            } else {
                                getWifiLogic();
                            }
                        }
                    }).rationale(new PermissionUtils.OnRationaleListener() {
                @Override
                public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                    shouldRequest.again(true);
                }
            }).callback(new PermissionUtils.SingleCallback() {
                @Override
                public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                    if (isAllGranted) {
                        // The scan runs only after a full grant.
                        getWifiLogic();
                    } else {
                        if (denied.size() > 0) {
                            ToastUtils.showShort("位置权限申请被拒绝");
                        }
                        if (deniedForever.size() > 0) {
                            ToastUtils.showShort("请到设置中允许程序位置权限");
                        }

                    }
                }
            }).request();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The returned value is a constant; the scan text reaches the user only as the toast from
        // getWifiLogic, which may run after this method returns.
        return "123";
    }

    private String getWifiLogic() {
        // Reads the scan results held by NetworkUtils and writes each ScanResult's toString on its
        // own line, so two networks give two lines each ending in a newline; with no results the
        // toast is empty.
        NetworkUtils.WifiScanResults wifiScanResult = NetworkUtils.getWifiScanResult();
        StringBuffer stringBuffer = new StringBuffer();
        if (wifiScanResult != null && wifiScanResult.getAllResults() != null) {
            for (final ScanResult result : wifiScanResult.getAllResults()) {
                stringBuffer.append(result.toString()).append("\n");
            }
        }
        ToastUtils.showShort(stringBuffer.toString());
        return stringBuffer.toString();
    }


    /**
     * 添加设备
     *
     * @param prefixWifiSsid
     * @param wifiPw
     * @param deviceInfoBLE
     */
    @Override
    public void startAddDevice(final String prefixWifiSsid, final String wifiPw, DeviceInfo deviceInfoBLE) {
        // The caller's DeviceInfo goes to the SDK unchanged, unlike oneButtonNetworkSetting, which
        // copies three fields and forces the BLE link type.
        AddDeviceBiz.getInstance().setDevice(deviceInfoBLE);
        AddDeviceBiz.getInstance().startAddDevice(Utils.getApp(), new IAddDeviceListener() {
            @Override
            public void onProvisionPrepare(int i) {
                // Credentials are sent for every prepare type, with 60 as the timeout argument.
                AddDeviceBiz.getInstance().toggleProvision(prefixWifiSsid, wifiPw, 60);
            }

            @Override
            public void onPreCheck(boolean b, DCErrorCode dcErrorCode) {
            }

            @Override
            public void onProvisioning() {

            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {

            }

            // The final result callback takes no action, so callers of startAddDevice are not told
            // whether provisioning succeeded.
            @Override
            public void onProvisionedResult(boolean b, DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {

            }
        });
    }

    /**
     * 停止添加设备
     */
    @Override
    public void stopAddDevice() {
        // Ends the add-device flow started on the AddDeviceBiz singleton.
        AddDeviceBiz.getInstance().stopAddDevice();
    }

    @Override
    public void getDeviceToken(String productKey, String deviceName) {
        // Passes the product key and device name, then 60000 and 5000 as the two timing arguments;
        // both result callbacks take no action, so the token is neither returned nor stored.
        LocalDeviceMgr.getInstance().getDeviceToken(Utils.getApp(), productKey, deviceName, 60000, 5000, new IOnDeviceTokenGetListener() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFail(String s) {

            }
        });

    }


}
