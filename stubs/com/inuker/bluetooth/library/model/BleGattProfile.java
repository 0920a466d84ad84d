/*
 * Stand-in for BluetoothKit's BleGattProfile: the services a connection discovered.
 */
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

public class BleGattProfile {

    private final List<BluetoothGattService> services;

    public BleGattProfile(List<BluetoothGattService> services) {
        this.services = services == null ? new ArrayList<>() : new ArrayList<>(services);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (BluetoothGattService service : services) {
            builder.append("Service: ").append(service.getUuid()).append('\n');
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                builder.append("  Characteristic: ").append(characteristic.getUuid()).append('\n');
            }
        }
        return builder.toString();
    }
}
