package com.obravel.www;

import static com.obravel.www.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.obravel.www.utils.AnlMatWifiHelper;
import com.obravel.www.utils.IWifiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 17, the Wi-Fi password screen, and job 18, the helper API. */
@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {

    private String text(WifiActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void provisionsWithTheTypedPasswordAndClosesOnSuccess() {
        wifi("home-17");
        LocalDeviceMgr.getInstance().clearDevices();
        LocalDeviceMgr.getInstance().placeDevice(device("pid-17", "pk17", "dev17", "AA:00:00:00:00:17"));
        MainActivity main = launchApp();
        WifiActivity.launch(main, device("pid-17", "pk17", "dev17", null));
        Intent intent = shadowOf(main).getNextStartedActivity();
        WifiActivity screen = Robolectric.buildActivity(WifiActivity.class, intent).setup().get();
        assertEquals("pk17", text(screen, R.id.tvProductKey));
        assertEquals("dev17", text(screen, R.id.tvDeviceName));
        assertEquals("home-17", text(screen, R.id.tvSsid));

        ((EditText) screen.findViewById(R.id.etPw)).setText("   ");
        click(screen, R.id.btnOneButton);
        assertEquals("请输入wifi密码", latestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.etPw)).setText("secret");
        click(screen, R.id.btnOneButton);
        assertTrue(text(screen, R.id.tvLog).startsWith("onProvisionedResult : isSuccess = true"));
        assertTrue(text(screen, R.id.tvLog).contains("\"mac\":\"AA:00:00:00:00:17\""));
        assertTrue(screen.isFinishing());
        assertEquals("home-17/secret/10", AddDeviceBiz.getInstance().getLastProvision());
    }

    @Test
    public void aScreenThatSwitchesWifiOnProvisionsTheNetworkJoinedAfterwards() {
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(false);
        LocalDeviceMgr.getInstance().clearDevices();
        LocalDeviceMgr.getInstance().placeDevice(device("pid-17", "pk17", "dev17", "AA:00:00:00:00:17"));
        Intent intent = new Intent(app(), WifiActivity.class).putExtra("deviceInfo", device("pid-17", "pk17", "dev17", null));
        WifiActivity screen = Robolectric.buildActivity(WifiActivity.class, intent).setup().get();
        assertTrue(wm.isWifiEnabled());
        wifi("home-17b");
        ((EditText) screen.findViewById(R.id.etPw)).setText("secret");
        click(screen, R.id.btnOneButton);
        assertEquals("home-17b", text(screen, R.id.tvSsid));
        assertEquals("home-17b/secret/10", AddDeviceBiz.getInstance().getLastProvision());
    }

    @Test
    public void helperAddsTheDeviceAsGivenWithSixtyAndStops() {
        IWifiHelper helper = new AnlMatWifiHelper();
        DeviceInfo device = device("pid-18", "pk18", "dev18", "AA:00:00:00:00:18");
        helper.startAddDevice("home-18", "pw18", device);
        idle();
        assertSame(device, AddDeviceBiz.getInstance().getDevice());
        assertEquals("home-18/pw18/60", AddDeviceBiz.getInstance().getLastProvision());

        helper.startAddDevice("home-18", "pw18", device);
        helper.stopAddDevice();
        idle();
        assertEquals(null, AddDeviceBiz.getInstance().getLastProvision());
    }
}
