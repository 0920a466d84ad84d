/*
 * Stand-in for BluetoothKit's connect reply: code 0 with the discovered profile, or -1.
 */
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
