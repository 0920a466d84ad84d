/*
 * Drives the device-list screen with Robolectric. Devices placed in the local device manager,
 * before or after the screen opens, should appear as rows filled in with the product registered in
 * the IoT API client. Bluetooth state broadcasts should clear the list or refill it. setUp resets
 * the shared manager and registers one product, and each test opens the activity through open, so
 * tearDown can finish it.
 */
package com.obravel.www;

import static com.obravel.www.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.blankj.utilcode.util.SPStaticUtils;
import com.obravel.www.utils.TBleUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 14: the device list, from discovery through the cloud to its rows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /**
     * Set by open. It stays null when a test never opens the screen, which is what tearDown
     * checks.
     */
    private ActivityController<DeviceListActivity> controller;

    @Before
    public void setUp() {
        // The manager is a singleton shared by every test in the run, so devices left by earlier
        // tests are removed first.
        LocalDeviceMgr.getInstance().clearDevices();
        // Only "pid-1" is registered; the tests rely on any other id having no product.
        IoTAPIClient.registerProduct("pid-1", "pk1", "智能床垫");
        grant(TBleUtil.getBluetoothPermissionList());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private RecyclerView open() {
        // setup() runs create, start and resume; idle then runs the work the activity posted while
        // starting.
        controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
        idle();
        return controller.get().findViewById(R.id.rv);
    }

    @Test
    public void listsEachFoundDeviceOnceWithItsProductFromTheCloud() {
        bluetooth(true);
        LocalDeviceMgr.getInstance().placeDevice(device("pid-1", null, null, "AA:BB:CC:DD:EE:01"));
        RecyclerView rv = open();
        // Shares the first device's product and MAC and differs only in name. The list must still
        // hold a single row.
        LocalDeviceMgr.getInstance().placeDevice(device("pid-1", null, "dup", "AA:BB:CC:DD:EE:01"));
        idle();

        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("智能床垫", row(rv, 0, R.id.tvDeviceName).getText().toString());
        assertEquals("AA:BB:CC:DD:EE:01", row(rv, 0, R.id.tvDeviceMac).getText().toString());
        assertEquals("pk1", row(rv, 0, R.id.tvProductKey).getText().toString());

        controller.get().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void switchesBluetoothOnAndDiscoversWhenItComesOn() {
        bluetooth(false);
        LocalDeviceMgr.getInstance().placeDevice(device("pid-1", null, "dev1", "AA:BB:CC:DD:EE:02"));
        RecyclerView rv = open();
        // The screen is expected to switch Bluetooth on by itself while opening, yet list nothing
        // until the STATE_ON broadcast arrives.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(0, rv.getAdapter().getItemCount());

        controller.get().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void aNamelessDeviceTakesItsMacAndAStoredMacListsOnlyThatDevice() {
        bluetooth(true);
        SPStaticUtils.put("KEY_MAC", "aabbccddee03");
        // The name is the literal text "null", not a null reference. The test expects it to be
        // replaced by the MAC in lower case without colons, the same form as the stored key.
        DeviceInfo nameless = device("pid-1", null, "null", "AA:BB:CC:DD:EE:03");
        LocalDeviceMgr.getInstance().placeDevice(nameless);
        LocalDeviceMgr.getInstance().placeDevice(device("pid-1", null, "other", "AA:BB:CC:DD:EE:04"));
        RecyclerView rv = open();
        // Removed right after opening. The row count checked below still reflects the stored MAC,
        // so the screen reads it while opening.
        SPStaticUtils.remove("KEY_MAC");

        assertEquals("aabbccddee03", nameless.deviceName);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("AA:BB:CC:DD:EE:03", row(rv, 0, R.id.tvDeviceMac).getText().toString());
    }

    @Test
    public void aDeviceWithoutProductIdOrWithAnUnknownOneIsNotListed() {
        bluetooth(true);
        LocalDeviceMgr.getInstance().placeDevice(device(null, null, "dev5", "AA:BB:CC:DD:EE:05"));
        RecyclerView rv = open();
        // A device without a product id gives a toast instead of a row.
        assertEquals("不存在有效的productId", latestToast());

        LocalDeviceMgr.getInstance().placeDevice(device("pid-unknown", null, "dev6", "AA:BB:CC:DD:EE:06"));
        idle();
        assertEquals(0, rv.getAdapter().getItemCount());
    }
}
