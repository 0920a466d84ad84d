/*
 * Stand-in for the Aliyun IoT breeze BluetoothUtils: switches the Bluetooth adapter on.
 */
package com.aliyun.iot.breeze.util;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtils {

    public static boolean enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && (adapter.isEnabled() || adapter.enable());
    }
}
