/*
 * Holds one process-wide BluetoothClient, built on the first getClient call from the application
 * context; all callers share it, including its running searches.
 */
package com.obravel.www.utils;

import com.blankj.utilcode.util.Utils;
import com.inuker.bluetooth.library.BluetoothClient;

/**
 * 全局唯一的蓝牙客户端
 */
public class ClientManager {

    private static BluetoothClient mClient;

    public static BluetoothClient getClient() {
        if (mClient == null) {
            synchronized (ClientManager.class) {
                if (mClient == null) {
                    mClient = new BluetoothClient(Utils.getApp());
                }
            }
        }
        return mClient;
    }
}
