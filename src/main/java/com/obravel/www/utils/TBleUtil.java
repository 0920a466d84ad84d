/*
 * Assembles runtime permission arrays for Bluetooth, location and code scanning according to the
 * device's API level.
 */
package com.obravel.www.utils;

import android.Manifest;
import android.os.Build;

import com.blankj.utilcode.constant.PermissionConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TBleUtil {

    public static String[] mPermissionList = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public static String[] mPermissionList12 = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT};

    public static String[] mPermissionList13 = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    public static String[] mPermissionListStorage = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};


    /**
     * @return 获取蓝牙相关权限
     */
    public static String[] getBluetoothPermissionList() {
        List<String> list = new ArrayList<>();
        // On API 33 (TIRAMISU) and up, only the two location permissions are added; below that,
        // the storage pair joins them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            list.addAll(Arrays.asList(mPermissionList13));
        }else {
            list.addAll(Arrays.asList(mPermissionList));
        }
        // API 31 (S) and up adds the three Bluetooth runtime permissions. So API 33+ yields 2 + 3
        // = 5 entries, API 31–32 yields 4 + 3 = 7, and older devices get the 4 from
        // mPermissionList.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.addAll(Arrays.asList(mPermissionList12));
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * @return 获取定位相关权限
     */
    public static String[] getLocationPermissionList() {
        List<String> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            list.addAll(Arrays.asList(mPermissionList13));
        }else {
            list.addAll(Arrays.asList(mPermissionList));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.addAll(Arrays.asList(mPermissionList12));
        }
        // Same branches as getBluetoothPermissionList, with READ_PHONE_STATE appended last: 6, 8
        // or 5 entries for API 33+, 31–32 and older.
        list.add(Manifest.permission.READ_PHONE_STATE);
        return list.toArray(new String[list.size()]);
    }

    /**
     * @return 扫码相关
     */
    public static String[] getScanPermissionList() {
        List<String> list = new ArrayList<>();
        // Copies the camera permission group from PermissionConstants into a new array, which
        // QrCodeUtils requests before scanning.
        list.addAll(Arrays.asList(PermissionConstants.getPermissions(PermissionConstants.CAMERA)));
        return list.toArray(new String[list.size()]);
    }

}
