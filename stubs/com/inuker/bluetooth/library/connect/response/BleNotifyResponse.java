/*
 * Stand-in for BluetoothKit's notify reply: onResponse once the indication is on, onNotify
 * for each value the device sends.
 */
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
