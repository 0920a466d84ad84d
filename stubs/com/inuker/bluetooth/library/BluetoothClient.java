/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: BLE search,
 * connection, indications and writes done on Android's own BLE API (BluetoothLeScanner,
 * BluetoothGatt). Codes: 0 success, -1 failure. Replies reach the caller on the main thread.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BluetoothClient {

    private static final int SUCCESS = 0;
    private static final int FAILED = -1;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new HashMap<>();

    private ScanCallback scanCallback;
    private SearchResponse searchResponse;
    private Runnable searchStep;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    private static BluetoothLeScanner scanner() {
        return adapter() == null ? null : adapter().getBluetoothLeScanner();
    }

    // ---------------------------------------------------------------- search

    public void search(SearchRequest request, SearchResponse response) {
        stopSearch();
        searchResponse = response;
        final Set<String> found = new HashSet<>();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                if (device != null && found.add(device.getAddress())) {
                    handler.post(() -> response.onDeviceFounded(new SearchResult(device, result.getRssi())));
                }
            }
        };
        response.onSearchStarted();
        scanRound(request.getDuration(), request.getTimes(), response);
    }

    private void scanRound(final int duration, final int timesLeft, final SearchResponse response) {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null || timesLeft <= 0) {
            finishSearch();
            response.onSearchStopped();
            return;
        }
        final ScanCallback callback = scanCallback;
        scanner.startScan(callback);
        searchStep = () -> {
            scanner.stopScan(callback);
            scanRound(duration, timesLeft - 1, response);
        };
        handler.postDelayed(searchStep, duration);
    }

    private void finishSearch() {
        if (searchStep != null) {
            handler.removeCallbacks(searchStep);
        }
        BluetoothLeScanner scanner = scanner();
        if (scanner != null && scanCallback != null) {
            scanner.stopScan(scanCallback);
        }
        searchStep = null;
        scanCallback = null;
        searchResponse = null;
    }

    public void stopSearch() {
        SearchResponse response = searchResponse;
        if (scanCallback != null) {
            finishSearch();
            if (response != null) {
                response.onSearchCanceled();
            }
        }
    }

    // ---------------------------------------------------------------- connection

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        disconnect(mac);
        Link link = new Link(mac, options, response);
        links.put(mac, link);
        link.connect(options.getConnectRetry());
    }

    public void indicate(String mac, UUID service, UUID character, BleNotifyResponse response) {
        Link link = links.get(mac);
        BluetoothGattCharacteristic characteristic = link == null ? null : link.find(service, character);
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null || !link.gatt.setCharacteristicNotification(characteristic, true)) {
            handler.post(() -> response.onResponse(FAILED));
            return;
        }
        link.notifyResponses.put(character, response);
        link.pendingDescriptor = response;
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        if (!link.gatt.writeDescriptor(descriptor)) {
            link.pendingDescriptor = null;
            handler.post(() -> response.onResponse(FAILED));
        }
    }

    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        Link link = links.get(mac);
        BluetoothGattCharacteristic characteristic = link == null ? null : link.find(service, character);
        if (characteristic == null) {
            handler.post(() -> response.onResponse(FAILED));
            return;
        }
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic.setValue(value);
        link.pendingWrite = response;
        if (!link.gatt.writeCharacteristic(characteristic)) {
            link.pendingWrite = null;
            handler.post(() -> response.onResponse(FAILED));
        }
    }

    public void disconnect(String mac) {
        Link link = links.remove(mac);
        if (link != null) {
            link.close();
        }
    }

    /**
     * One device's GATT link: connection with retries and timeouts, then service discovery.
     */
    private class Link extends BluetoothGattCallback {
        final String mac;
        final BleConnectOptions options;
        BleConnectResponse connectResponse;
        BluetoothGatt gatt;
        int retriesLeft;
        int discoverRetriesLeft;
        Runnable timeout;
        final Map<UUID, BleNotifyResponse> notifyResponses = new HashMap<>();
        /**
         * Each link holds one descriptor write and one characteristic write; a second call made
         * before the first reply replaces the slot, while the library queues each device's
         * requests and runs them in turn.
         */
        BleNotifyResponse pendingDescriptor;
        BleWriteResponse pendingWrite;

        Link(String mac, BleConnectOptions options, BleConnectResponse response) {
            this.mac = mac;
            this.options = options;
            this.connectResponse = response;
            this.discoverRetriesLeft = options.getServiceDiscoverRetry();
        }

        void connect(int retries) {
            retriesLeft = retries;
            if (adapter() == null) {
                finishConnect(FAILED);
                return;
            }
            BluetoothDevice device = adapter().getRemoteDevice(mac);
            gatt = device.connectGatt(context, false, this);
            arm(options.getConnectTimeout(), this::connectFailed);
        }

        void arm(int millis, Runnable onTimeout) {
            disarm();
            timeout = onTimeout;
            handler.postDelayed(timeout, millis);
        }

        void disarm() {
            if (timeout != null) {
                handler.removeCallbacks(timeout);
                timeout = null;
            }
        }

        void connectFailed() {
            disarm();
            if (gatt != null) {
                gatt.close();
            }
            if (retriesLeft > 0) {
                connect(retriesLeft - 1);
            } else {
                finishConnect(FAILED);
            }
        }

        void discover() {
            if (!gatt.discoverServices()) {
                discoverFailed();
            } else {
                arm(options.getServiceDiscoverTimeout(), this::discoverFailed);
            }
        }

        void discoverFailed() {
            disarm();
            if (discoverRetriesLeft-- > 0) {
                discover();
            } else {
                finishConnect(FAILED);
            }
        }

        void finishConnect(int code) {
            disarm();
            BleConnectResponse response = connectResponse;
            connectResponse = null;
            if (response != null) {
                BleGattProfile profile = code == SUCCESS ? new BleGattProfile(gatt.getServices()) : null;
                response.onResponse(code, profile);
            }
        }

        BluetoothGattCharacteristic find(UUID service, UUID character) {
            BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
            return gattService == null ? null : gattService.getCharacteristic(character);
        }

        void close() {
            disarm();
            connectResponse = null;
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (connectResponse == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    discover();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    connectFailed();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (connectResponse == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    finishConnect(SUCCESS);
                } else {
                    discoverFailed();
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                BleNotifyResponse response = pendingDescriptor;
                pendingDescriptor = null;
                if (response != null) {
                    response.onResponse(status == BluetoothGatt.GATT_SUCCESS ? SUCCESS : FAILED);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                BleWriteResponse response = pendingWrite;
                pendingWrite = null;
                if (response != null) {
                    response.onResponse(status == BluetoothGatt.GATT_SUCCESS ? SUCCESS : FAILED);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Before API 33 the value arrives on the characteristic.
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            handler.post(() -> {
                BleNotifyResponse response = notifyResponses.get(characteristic.getUuid());
                if (response != null) {
                    response.onNotify(characteristic.getService().getUuid(), characteristic.getUuid(), value);
                }
            });
        }
    }
}
