/*
 * Declares the login, discovery, provisioning, location and Wi-Fi scan operations that
 * AnlMatWifiHelper implements, so callers can depend on this type instead of the SDK wrapper
 * itself.
 */
package com.obravel.www.utils;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

/**
 * 功能描述: wifi 配网 接口
 */
public interface IWifiHelper {


    void initIot();


    /**
     * Results come back through AnlMatWifiHelper's nested Listener, which ties this interface to
     * that class.
     */
    void oneButtonNetworkSetting(DeviceInfo deviceInfoBLE, final String prefixWifiSsid, final String wifiPw, AnlMatWifiHelper.Listener listener);


    void login();


    void authCodeLogin(String mCode);


    void logout();


    void startDiscovery();


    void stopDiscovery();


    void startAddDevice(final String prefixWifiSsid, final String wifiPw, DeviceInfo deviceInfoBLE);


    void stopAddDevice();


    void getDeviceToken(String productKey, String deviceName);


    void startLocation();


    void stopLocation();


    String getWifiScanResult();

}
