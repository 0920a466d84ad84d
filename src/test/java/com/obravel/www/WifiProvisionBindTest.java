package com.obravel.www;

import static com.obravel.www.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.google.gson.JsonObject;
import com.obravel.www.receiver.WifiSettingBroadcastReceiver;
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

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** Job 15: a listed device gets the phone's Wi-Fi and is bound through the backend. */
@RunWith(RobolectricTestRunner.class)
public class WifiProvisionBindTest {

    private final BackendServer backend = new BackendServer();
    private final List<String> broadcasts = new ArrayList<>();
    private ActivityController<DeviceListActivity> controller;
    private DeviceListActivity screen;
    private BottomButton button;

    @Before
    public void setUp() throws Exception {
        OkHttpUtils.initClient(backend.start().client());
        SPStaticUtils.put("KEY_AUTH_CODE", "token-15");
        SPStaticUtils.put("KEY_QRCODE", "QR-15");
        LocalDeviceMgr.getInstance().clearDevices();
        IoTAPIClient.registerProduct("pid-15", "pk15", "床垫15");
        grant(TBleUtil.getBluetoothPermissionList());
        bluetooth(true);
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("data"));
            }
        }, new IntentFilter(WifiSettingBroadcastReceiver.H5_BACK_TO_HOMEPAGE));
    }

    @After
    public void tearDown() {
        backend.stop();
        if (!screen.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the list with one device nearby and taps its row. */
    private void pickDevice(String mac) {
        LocalDeviceMgr.getInstance().placeDevice(device("pid-15", "pk15", null, mac));
        controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
        screen = controller.get();
        idle();
        button = screen.findViewById(R.id.bottomBtn);
        RecyclerView rv = screen.findViewById(R.id.rv);
        row(rv, 0, R.id.tvDeviceName);
        rv.getChildAt(0).performClick();
        idle();
    }

    private void typePassword(String password) {
        ((EditText) screen.findViewById(R.id.etPw)).setText(password);
    }

    @Test
    public void provisionsTheTappedDeviceThenBindsItAndGoesBackToTheHomePage() throws Exception {
        wifi("home-wifi");
        launchApp();
        WebView home = ActivityUtils.getTopActivity().findViewById(R.id.webView);
        home.loadUrl(MainActivity.H5_SERVER_ADDRESS + "#/bind");
        pickDevice("AA:BB:CC:00:00:15");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llWifi).getVisibility());
        assertEquals("home-wifi", ((TextView) screen.findViewById(R.id.tvWifiName)).getText().toString());
        assertEquals(0, button.getButtonStatus());

        typePassword("secret");
        assertEquals(1, button.getButtonStatus());
        button.performClick();
        waitFor(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertEquals("home-wifi/secret/10", AddDeviceBiz.getInstance().getLastProvision());
        assertEquals(LinkType.ALI_BLE.getName(), AddDeviceBiz.getInstance().getDevice().linkType);
        assertEquals(1, backend.getBindings().size());
        JsonObject bind = backend.getBindings().get(0);
        assertEquals("1", bind.get("deviceBindStatus").getAsString());
        assertEquals("aabbcc000015", bind.get("deviceName").getAsString());
        assertEquals("QR-15", bind.get("qrCode").getAsString());
        assertEquals("token-15", backend.getTokens().get(0));
        assertEquals(List.of("1"), broadcasts);
        assertEquals(MainActivity.H5_SERVER_ADDRESS, shadowOf(home).getLastLoadedUrl());
    }

    @Test
    public void aRefusedBindShowsTheServerMessageAndStillCloses() throws Exception {
        wifi("home-wifi");
        pickDevice("AA:BB:CC:00:00:16");
        typePassword("secret");
        button.performClick();
        waitFor(screen::isFinishing);
        controller.pause().stop().destroy();

        pickDevice("AA:BB:CC:00:00:16");
        typePassword("secret");
        button.performClick();
        waitFor(screen::isFinishing);
        assertEquals("设备已被绑定", latestToast());
        assertEquals(2, broadcasts.size());
    }

    @Test
    public void aFailedProvisioningShowsTheRetryTip() {
        wifi("home-wifi");
        pickDevice("AA:BB:CC:00:00:17");
        LocalDeviceMgr.getInstance().clearDevices();
        typePassword("secret");
        button.performClick();
        idle();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.llRetryTip).getVisibility());
        assertEquals("配网失败，点击重试", button.getText().toString());
        assertEquals(1, button.getButtonStatus());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void withoutWifiTheButtonOnlyShowsTheHint() {
        pickDevice("AA:BB:CC:00:00:18");
        assertEquals("请确认手机以连接WiFi后重试", ((TextView) screen.findViewById(R.id.tvWifiName)).getText().toString());
        typePassword("secret");
        button.performClick();
        idle();
        assertEquals("请确认手机以连接WiFi后重试", latestToast());
        assertEquals(1, button.getButtonStatus());
    }

    @Test
    public void aNetworkErrorKeepsTheScreenAndSaysSo() throws Exception {
        wifi("home-wifi");
        pickDevice("AA:BB:CC:00:00:19");
        backend.stop();
        typePassword("secret");
        button.performClick();
        waitFor(() -> latestToast() != null && latestToast().startsWith("设备绑定失败："));

        assertTrue(latestToast().startsWith("设备绑定失败："));
        assertFalse(screen.isFinishing());
        backend.start();
    }
}
