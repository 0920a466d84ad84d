/*
 * Drives DeviceListActivity's Bluetooth activation, from device pick to backend bind, under
 * Robolectric. Before starting the screen, setUp seeds the BackendServer with a guide page, points
 * OkHttpUtils at it, stores the auth and QR codes, grants the Bluetooth permissions and turns
 * Bluetooth on. connect walks step two and then plays the mattress: it adds a service with an
 * indicate characteristic and a write characteristic, sets whether writes succeed, and reports the
 * link. The tests then read what the screen wrote, feed it replies, switch devices and let a
 * search run dry. They also check the bind the backend received, whose device name is the picked
 * MAC lowercased, without colons and with its last byte one lower.
 */
package com.obravel.www;

import static com.obravel.www.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.google.gson.JsonObject;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.obravel.www.utils.TBleUtil;
import com.obravel.www.views.BottomButton;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

import backend.BackendServer;

/** Job 16: a mattress is activated over Bluetooth and bound through the backend. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothActivationTest {

    /**
     * The app must find these exact UUIDs: NOTIFY carries replies by indication and WRITE takes
     * commands.
     */
    private static final UUID SERVICE = UUID.fromString("0000FEB3-0000-1000-8000-00805F9B34FB");
    private static final UUID NOTIFY = UUID.fromString("0000FED6-0000-1000-8000-00805F9B34FB");
    private static final UUID WRITE = UUID.fromString("0000FED7-0000-1000-8000-00805F9B34FB");

    private final BackendServer backend = new BackendServer();
    private ActivityController<DeviceListActivity> controller;
    private DeviceListActivity screen;
    private BottomButton button;

    @Before
    public void setUp() throws Exception {
        backend.setGuide("2", "<p>长按按键三秒</p>");
        // Handing the backend's client to OkHttpUtils routes the screen's HTTP calls to this
        // BackendServer.
        OkHttpUtils.initClient(backend.start().client());
        SPStaticUtils.put("KEY_AUTH_CODE", "token-16");
        // The QR code stored here comes back in the bind body, as the reply test checks.
        SPStaticUtils.put("KEY_QRCODE", "QR-16");
        grant(TBleUtil.getBluetoothPermissionList());
        bluetooth(true);
        controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
        screen = controller.get();
        button = screen.findViewById(R.id.bottomBtn);
        // taps on one view within 1 s of the last are dropped, across tests too
        Thread.sleep(1100);
    }

    @After
    public void tearDown() {
        backend.stop();
        if (!screen.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Sends one scan result, with callback type all-matches and RSSI -50, to every LE scan
     * callback the app has registered, then idles so the list can update.
     */
    private BluetoothDevice advertise(String name, String mac) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(1, new ScanResult(device, null, -50, 0));
        }
        idle();
        return device;
    }

    private BluetoothGatt connectMattress(String mac) {
        return connect(mac, BluetoothGatt.GATT_SUCCESS);
    }

    private BluetoothGatt connectMattressFailingWrites(String mac) {
        return connect(mac, BluetoothGatt.GATT_FAILURE);
    }

    /**
     * Goes to step 2 without the Bluetooth permissions and grants them through the app's dialog,
     * finds the mattress beside another device, picks it and taps the button; gives its GATT link.
     */
    private BluetoothGatt connect(String mac, int writeResult) {
        // Denying first sends the tap through the app's permission dialog, which
        // answerPermissionRequest(true) accepts.
        shadowOf(app()).denyPermissions(TBleUtil.getBluetoothPermissionList());
        click(screen, R.id.tvBlueActive);
        answerPermissionRequest(true);
        advertise("Other", "AA:BB:CC:00:20:01");
        BluetoothDevice mattress = advertise("WRYS-02-BLE", mac);
        RecyclerView rvBlue = screen.findViewById(R.id.rvBlue);
        row(rvBlue, 0, R.id.tvDeviceName);
        // Of the two names advertised, only the mattress gets a row, so "Other" is left out of the
        // list.
        assertEquals(1, rvBlue.getAdapter().getItemCount());
        rvBlue.getChildAt(0).performClick();
        idle();
        button.performClick();
        idle();
        assertEquals(2, button.getButtonStatus());

        BluetoothGatt gatt = shadowOf(mattress).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        // 00002902 is the standard Client Characteristic Configuration descriptor, which the app
        // must write to turn indications on.
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE);
        notify.addDescriptor(config);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        // Decides whether the app's command write succeeds; the two connect helpers pass success
        // or failure.
        shadowOf(gatt).setWriteCharacteristicResult(writeResult);
        // Reporting the connection lets the app go on to service discovery and the indication
        // setup checked next.
        shadowOf(gatt).notifyConnection(mac);
        idle();
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, config.getValue());
        return gatt;
    }

    @Test
    public void activatesThePickedMattressThenBindsItsMacMinusOne() throws Exception {
        BluetoothGatt gatt = connectMattress("AA:BB:CC:00:10:16");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llSecondStep).getVisibility());
        // The guide comes from the backend over HTTP, so the test polls until the web view has
        // been given data.
        waitFor(() -> shadowOf((WebView) screen.findViewById(R.id.wbActiveHint)).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>长按按键三秒</p>",
                shadowOf((WebView) screen.findViewById(R.id.wbActiveHint)).getLastLoadDataWithBaseURL().data);

        // The exact command the screen writes once the link is up; only its bytes are compared.
        assertArrayEquals(ByteUtils.stringToBytes("550D01010FAA"), shadowOf(gatt).getLatestWrittenBytes());
        assertEquals("激活成功，点击返回", button.getText().toString());

        button.performClick();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        JsonObject bind = backend.getBindings().get(0);
        assertEquals("7", bind.get("deviceBindStatus").getAsString());
        // Worked case: AA:BB:CC:00:10:16 becomes aabbcc001015, its last byte 16 dropping to 15.
        assertEquals("aabbcc001015", bind.get("deviceName").getAsString());
    }

    private void reply(BluetoothGatt gatt, String hex) {
        BluetoothGattCharacteristic notify = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, ByteUtils.stringToBytes(hex));
        idle();
    }

    @Test
    public void theMattressReplyDecidesTheActivationWhenTheWriteFailsAndBackThenBinds() throws Exception {
        BluetoothGatt gatt = connectMattressFailingWrites("0C:8B:95:44:21:7E");
        assertEquals("激活失败，点击重试", button.getText().toString());

        // the flag is at characters 46 to 48, not at the end
        String zeros = "0000000000000000000000000000000000000000";
        // Each reply is 50 characters: "550d17", forty zeros and a four-character tail. A tail of
        // "0100" reads as success and "0001" as failure, whatever the write result was.
        reply(gatt, "550d17" + zeros + "0100");
        assertEquals("激活成功，点击返回", button.getText().toString());
        reply(gatt, "550d17" + zeros + "0001");
        assertEquals("激活失败，点击重试", button.getText().toString());
        // a failure after a success is retried, not bound
        button.performClick();
        // The retry tap puts the button back into the busy state before the next replies.
        assertEquals(2, button.getButtonStatus());
        idle();
        reply(gatt, "550d17" + zeros + "0100");
        // A reply cut to six characters, or one led by "66" instead of "55", turns the shown
        // result into failure.
        reply(gatt, "550d17");
        assertEquals("激活失败，点击重试", button.getText().toString());
        reply(gatt, "660d17" + zeros + "0100");
        assertEquals("激活失败，点击重试", button.getText().toString());

        reply(gatt, "550d17" + zeros + "0100");
        // The back key after a success also ends the screen and binds, like the button tap.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(screen::isFinishing);
        JsonObject bind = backend.getBindings().get(0);
        // Worked case: 0C:8B:95:44:21:7E becomes 0c8b9544217d, since 7e minus one is 7d.
        assertEquals("0c8b9544217d", bind.get("deviceName").getAsString());
        assertEquals("QR-16", bind.get("qrCode").getAsString());
    }

    @Test
    public void pickingAnotherMattressDropsTheFirstLinkAndConnectsTheNewOne() throws Exception {
        BluetoothGatt first = connectMattressFailingWrites("AA:BB:CC:00:10:16");
        BluetoothDevice other = advertise("LPx70-Ali", "AA:BB:CC:00:10:30");
        RecyclerView rvBlue = screen.findViewById(R.id.rvBlue);
        row(rvBlue, 1, R.id.tvDeviceName);
        rvBlue.getChildAt(1).performClick();
        idle();
        // Picking another row closes the first GATT link before any new tap.
        assertTrue(shadowOf(first).isClosed());
        button.performClick();
        idle();
        // Exactly one GATT is opened to the new device, so the tap does not connect twice.
        assertEquals(1, shadowOf(other).getBluetoothGatts().size());
        assertEquals(2, button.getButtonStatus());
    }

    @Test
    public void anEmptySearchSearchesAgainAndBackOrAQuickTapChangesNothing() throws Exception {
        click(screen, R.id.tvBlueActive);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llSecondStep).getVisibility());
        // Ten seconds of looper time pass with nothing advertised, long enough for the search to
        // end and start again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals("搜索设备中，请耐心等待", latestToast());
        // There is still a single scan callback, so restarting the search does not leave an extra
        // scan running.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());

        click(screen, R.id.ivBack);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollView1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llSecondStep).getVisibility());
        // idleFor moved only the looper clock, and setUp's sleep shows the throttle follows wall
        // time, so this tap still falls within the window of the first tvBlueActive tap and is
        // dropped.
        click(screen, R.id.tvBlueActive);
        assertEquals(View.GONE, screen.findViewById(R.id.llSecondStep).getVisibility());
    }
}
