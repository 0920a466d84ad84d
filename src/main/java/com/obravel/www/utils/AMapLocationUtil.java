/*
 * Runs a one-shot, high-accuracy AMap location and reports the outcome by log and short toast.
 * getInstance hands out one lazily created instance. Its first startLocation sets the SDK privacy
 * flags, taking agreement from UserAgreeUtil, then builds the client with the shared listener and
 * starts it; later calls only restart that client. Agreement is therefore read only at that first
 * build. stopLocation and getLocationClient see null until a startLocation has built the client.
 */
package com.obravel.www.utils;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;

/**
 * 高德定位，隐私合规以用户是否同意协议(UserAgreeUtil)为准
 */
public class AMapLocationUtil {

    private static final String TAG = AMapLocationUtil.class.getSimpleName();

    private static AMapLocationUtil instance;
    private AMapLocationClient locationClient;

    public static AMapLocationUtil getInstance() {
        if (instance == null) {
            synchronized (AMapLocationUtil.class) {
                if (instance == null) {
                    instance = new AMapLocationUtil();
                }
            }
        }
        return instance;
    }

    private final AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // 上报定位结果
            if (location != null && location.getErrorCode() == 0) {
                String result = "定位成功 : " + location.getLatitude() + "," + location.getLongitude() + " " + location.getAddress();
                Log.e(TAG, result);
                ToastUtils.showShort(result);
            } else {
                // For a null location the text reads "定位失败 : null", since the null operand is
                // concatenated as that word.
                String result = "定位失败 : " + (location == null ? null : location.getErrorCode() + " " + location.getErrorInfo());
                Log.e(TAG, result);
                ToastUtils.showShort(result);
            }
        }
    };

    public void startLocation() {
        try {
            if (locationClient == null) {
                // These calls come before the constructor because the client checks the privacy
                // state when built and can throw, which the catch below reports.
                AMapLocationClient.updatePrivacyShow(Utils.getApp(), true, true);
                AMapLocationClient.updatePrivacyAgree(Utils.getApp(), UserAgreeUtil.isUserAgreed());
                locationClient = new AMapLocationClient(Utils.getApp());
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                // One fix per startLocation; after it the client stops on its own until started
                // again.
                option.setOnceLocation(true);
                locationClient.setLocationOption(option);
                locationClient.setLocationListener(locationListener);
            }
            locationClient.startLocation();
        } catch (Exception e) {
            // If construction threw, locationClient is still null, so the next startLocation
            // repeats the whole setup.
            e.printStackTrace();
            ToastUtils.showShort("定位启动失败 : " + e.getMessage());
        }
    }

    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    public AMapLocationClient getLocationClient() {
        return locationClient;
    }
}
