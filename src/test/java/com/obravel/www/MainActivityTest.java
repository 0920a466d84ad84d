package com.obravel.www;

import static com.obravel.www.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliqin.mytel.login.OneKeyLoginActivity;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.king.zxing.CaptureActivity;
import com.obravel.www.event.MessageEvent;
import com.obravel.www.utils.AMapLocationUtil;
import com.obravel.www.utils.AnlMatWifiHelper;
import com.obravel.www.utils.TBleUtil;
import com.obravel.www.utils.UserAgreeUtil;
import com.obravel.www.web.WebActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Jobs 2 to 13: the web screen and the entry screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void setUp() {
        main = launchApp();
    }

    private Activity top() {
        return ActivityUtils.getTopActivity();
    }

    @Test
    public void theWebScreenShowsItsAddressAndGoesBackHomeOnTheBroadcast() {
        click(main, R.id.btnJumpDR);
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(MainActivity.H5_SERVER_ADDRESS, shadowOf(webView).getLastLoadedUrl());

        webView.loadUrl("https://app.example:3011/#/device");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(web)
                .sendBroadcast(new Intent("H5_BACK_TO_HOMEPAGE").putExtra("data", "1"));
        idle();
        assertEquals(MainActivity.H5_SERVER_ADDRESS, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void initRunsIoTWithTheAppsOwnApplication() {
        click(main, R.id.btnInit);
        assertNull(latestToast());
    }

    @Test
    public void wifiListSwitchesWifiOnAndToastsEachScanResult() {
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(false);
        List<android.net.wifi.ScanResult> results = new ArrayList<>();
        for (String ssid : new String[]{"home", "office"}) {
            android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
            result.BSSID = ssid;
            results.add(result);
        }
        shadowOf(wm).setScanResults(results);
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);

        click(main, R.id.btnWifiList);
        assertTrue(wm.isWifiEnabled());
        String[] lines = latestToast().split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].contains("home") && lines[1].contains("office"));
    }

    @Test
    public void aDeniedWifiPermissionSaysSo() {
        click(main, R.id.btnWifiList);
        answerPermissionRequest(false);
        assertTrue(latestToast().endsWith("权限被拒绝"));
    }

    public static class Found {
        final List<DeviceInfo> devices = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            devices.add(event.getDeviceInfo());
        }
    }

    @Test
    public void discoveryPostsEachNearbyDeviceUntilStopped() {
        Found found = new Found();
        EventBus.getDefault().register(found);
        LocalDeviceMgr.getInstance().clearDevices();
        DeviceInfo first = device("pid-5", null, "dev5", "AA:00:00:00:00:05");
        LocalDeviceMgr.getInstance().placeDevice(first);
        grant(TBleUtil.getBluetoothPermissionList());

        click(main, R.id.btnStartDiscovery);
        click(main, R.id.btnStopDiscovery);
        LocalDeviceMgr.getInstance().placeDevice(device("pid-5", null, "dev6", "AA:00:00:00:00:06"));
        idle();
        EventBus.getDefault().unregister(found);
        assertEquals(List.of(first), found.devices);
    }

    @Test
    public void loginAuthCodeLoginAndLogout() {
        click(main, R.id.btnLogout);
        click(main, R.id.btnLogin);
        assertEquals("登录成功！", latestToast());
        click(main, R.id.btnLogin);
        assertEquals("已登录", latestToast());

        SPStaticUtils.put("KEY_AUTH_CODE", "old");
        click(main, R.id.btnAuthCodeLogin);
        assertEquals("", SPStaticUtils.getString("KEY_AUTH_CODE"));
        assertEquals("三方自有账号登录失败，请稍后再试...", latestToast());

        click(main, R.id.btnLogout);
        assertFalse(LoginBusiness.isLogin());
        new AnlMatWifiHelper().authCodeLogin("code-6");
        idle();
        assertTrue(LoginBusiness.isLogin());
        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(top()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationStartsAfterThePermissions() {
        UserAgreeUtil.setUserAgreed();
        grant(TBleUtil.getLocationPermissionList());
        click(main, R.id.btnStartLocation);
        assertTrue(AMapLocationUtil.getInstance().getLocationClient().isStarted());
        click(main, R.id.btnStopLocation);
    }

    @Test
    public void wechatLoginAsksWeChat() {
        click(main, R.id.btnWechatLogin);
        assertEquals("未安装微信客户端", latestToast());
    }

    @Test
    public void oneKeyLoginOpensItsScreen() {
        click(main, R.id.btnAliPhoneNumber);
        assertEquals(OneKeyLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneNumberIsToastedFromTheLine() {
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("13800000010");
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        click(main, R.id.btnPhoneNumber);
        assertEquals("phoneNum = 13800000010", latestToast());
    }

    @Test
    public void qrScanExplainsAsksForTheCameraThenOpensTheScanner() {
        click(main, R.id.btnScanQrcode);
        answerPermissionRequest(true);
        ShadowActivity.IntentForResult scan = shadowOf(top()).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1, scan.requestCode);
        assertEquals(R.anim.in, scan.options.getInt("android:activity.animEnterRes"));
        assertEquals(R.anim.out, scan.options.getInt("android:activity.animExitRes"));
    }

    @Test
    public void bluetoothListShowsTheNamesFound() {
        click(main, R.id.btnBluetoothList);
        bluetooth(true);
        BluetoothListActivity list = Robolectric.buildActivity(BluetoothListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        for (String[] found : new String[][]{{"WRYS-02-BLE", "AA:00:00:00:00:12"}, {"Other", "AA:00:00:00:00:13"}}) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(found[1]);
            shadowOf(device).setName(found[0]);
            for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
                callback.onScanResult(1, new ScanResult(device, null, -50, 0));
            }
        }
        idle();
        RecyclerView rv = list.findViewById(R.id.rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Other", row(rv, 1, R.id.tvDeviceName).getText().toString());
    }

    @Test
    public void agreementIsFalseUntilALongPress() {
        click(main, R.id.btnCheckAgreement);
        assertEquals("agreement : false", latestToast());
        main.findViewById(R.id.btnCheckAgreement).performLongClick();
        click(main, R.id.btnCheckAgreement);
        assertEquals("agreement : true", latestToast());
    }
}
