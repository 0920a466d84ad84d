/*
 * Shows PermissionAskDialog with text about the requested permissions and hands it the given
 * OnConfirm. The array variant builds that text by wrapping per-permission labels from the private
 * formatString in a fixed sentence. The string variant shows its argument as is. Both attach the
 * dialog to the top activity's support fragment manager.
 */
package com.obravel.www.utils;

import android.Manifest;
import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.obravel.www.views.PermissionAskDialog;

public class TPermissionUtil {


    public static void showPermissionDialog(PermissionAskDialog.OnConfirm onConfirm, String[] permissionList) {
        PermissionAskDialog permissionAskDialog = new PermissionAskDialog();
        permissionAskDialog.setOnConfirm(onConfirm);
        permissionAskDialog.setContent(formatString(new StringBuffer(), permissionList).toString());
        Activity topActivity = ActivityUtils.getTopActivity();
        // The dialog appears only if the top activity is a FragmentActivity; otherwise nothing is
        // shown and onConfirm is never invoked.
        if (topActivity instanceof FragmentActivity) {
            permissionAskDialog.show(((FragmentActivity) topActivity).getSupportFragmentManager(), "PermissionAskDialog");
        }
    }

    public static void showPermissionDialog(PermissionAskDialog.OnConfirm onConfirm, String permission) {
        PermissionAskDialog permissionAskDialog = new PermissionAskDialog();
        permissionAskDialog.setOnConfirm(onConfirm);
        permissionAskDialog.setContent(permission);
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity instanceof FragmentActivity) {
            permissionAskDialog.show(((FragmentActivity) topActivity).getSupportFragmentManager(), "PermissionAskDialog");
        }
    }

    /**
     * Appends a label with a trailing space for seven known permissions; any other, such as
     * ACCESS_FINE_LOCATION or BLUETOOTH_CONNECT, adds nothing.
     */
    private static StringBuffer formatString(StringBuffer stringBuffer, String permission) {
        if (stringBuffer == null) {
            stringBuffer = new StringBuffer();
        }
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            stringBuffer.append("SD卡写入 ");
        }
        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            stringBuffer.append("SD卡读取 ");
        }
        if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            stringBuffer.append("读取电话状态 ");
        }
        if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            stringBuffer.append("获取基础位置信息 ");
        }
        if (permission.equals(Manifest.permission.BLUETOOTH_SCAN)) {
            stringBuffer.append("扫描附近的设备 ");
        }
        if (permission.equals(Manifest.permission.CAMERA)) {
            stringBuffer.append("相机 ");
        }
        if (permission.equals(Manifest.permission.ACCESS_WIFI_STATE)) {
            stringBuffer.append("获取Wi-Fi网络状态 ");
        }
        return stringBuffer;
    }

    /**
     * Unlike the private overload, this one needs a non-null stringBuffer. For example, {CAMERA,
     * ACCESS_FINE_LOCATION} gives 为了保证功能正常运行，需要请求相机 等权限, because the second entry has no label. An
     * empty array leaves just the two fixed phrases.
     */
    public static StringBuffer formatString(StringBuffer stringBuffer, String[] permissionList) {
        stringBuffer.append("为了保证功能正常运行，需要请求");
        for (int i = 0; i < permissionList.length; i++) {
            formatString(stringBuffer, permissionList[i]);
        }
        stringBuffer.append("等权限");
        return stringBuffer;
    }

}
