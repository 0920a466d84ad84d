/*
 * Stand-in for BluetoothKit's unnotify reply.
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleUnnotifyResponse {
    void onResponse(int code);
}
