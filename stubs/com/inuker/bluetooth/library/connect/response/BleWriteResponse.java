/*
 * Stand-in for BluetoothKit's write reply.
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
