/*
 * Exercises the launcher's buttons and the web screen under Robolectric. Each test clicks a button
 * through TestSupport and then checks what the app left behind: the next started activity, the
 * latest toast, shadowed system services, permission results or EventBus events. setUp clears
 * stored preferences and launches the app fresh, so stored keys do not leak from one test into the
 * next. Permission prompts open a separate screen, which answerPermissionRequest completes; tests
 * that should not prompt grant the permissions first.
 */
package com.obravel.www;

import static com.obravel.www.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliqin.mytel.login.OneKeyLoginActivity;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.king.zxing.CaptureActivity;
import com.obravel.www.event.MessageEvent;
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
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 2 to 13: the web screen and the entry screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * launchApp has already taken the web screen's intent off this activity's started list. So
     * getNextStartedActivity on it returns only what a later click starts.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        SPStaticUtils.clear();
        main = launchApp();
    }

    /**
     * Some screens are started from whichever activity is on top rather than from main, so tests
     * read the started intents from this one.
     */
    private Activity top() {
        return ActivityUtils.getTopActivity();
    }

    @Test
    public void theWebScreenShowsItsAddressAndGoesBackHomeOnTheBroadcast() {
        click(main, R.id.btnJumpDR);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Building WebActivity from the intent runs it the way Android would, so its WebView
        // records the address it loaded.
        WebActivity jumped = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(MainActivity.H5_SERVER_ADDRESS, shadowOf((WebView) jumped.findViewById(R.id.webView)).getLastLoadedUrl());

        String help = "https://app.example:3011/#/help";
        WebActivity.actionStart(main, false, "帮助", help, R.color.white, true);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(help, shadowOf(webView).getLastLoadedUrl());
        assertEquals("帮助", ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());

        // Navigates away first, so the broadcast has something to undo.
        webView.loadUrl("https://app.example:3011/#/device");
        // A local broadcast carrying data "1" is expected to bring the WebView back to the address
        // the screen was opened with.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(web)
                .sendBroadcast(new Intent("H5_BACK_TO_HOMEPAGE").putExtra("data", "1"));
        idle();
        assertEquals(help, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void initRunsIoTWithTheAppsOwnApplication() {
        click(main, R.id.btnInit);
        // A successful init is expected to show no toast at all.
        assertNull(latestToast());
        assertSame(app(), IoTSmart.getApplication());
    }

    @Test
    public void wifiListSwitchesWifiOnAndToastsEachScanResult() {
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off so the test can see the button turn it on.
        wm.setWifiEnabled(false);
        List<android.net.wifi.ScanResult> results = new ArrayList<>();
        for (String ssid : new String[]{"home", "office"}) {
            android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
            result.setWifiSsid(WifiSsid.fromBytes(ssid.getBytes(StandardCharsets.UTF_8)));
            results.add(result);
        }
        shadowOf(wm).setScanResults(results);
        // Every permission the button asks for is granted in advance, so no prompt screen opens
        // and the scan runs on the click.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);

        click(main, R.id.btnWifiList);
        assertTrue(wm.isWifiEnabled());
        // The toast is expected to hold one line per scan result, each naming its SSID in double
        // quotes.
        String[] lines = latestToast().split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].contains("SSID: \"home\"") && lines[1].contains("SSID: \"office\""));
    }

    @Test
    public void aDeniedWifiPermissionSaysSo() {
        click(main, R.id.btnWifiList);
        // Nothing was granted, so the click opened the prompt screen; it is answered here with a
        // denial.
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
        List<DeviceInfo> nearby = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            nearby.add(device("pid-5", null, "dev" + i, "AA:00:00:00:00:0" + i));
        }
        // Two devices exist before discovery starts, one arrives while it runs and one after it
        // stops. Only the first three should be posted, and in that order.
        LocalDeviceMgr.getInstance().placeDevice(nearby.get(0));
        LocalDeviceMgr.getInstance().placeDevice(nearby.get(1));
        grant(TBleUtil.getBluetoothPermissionList());

        click(main, R.id.btnStartDiscovery);
        LocalDeviceMgr.getInstance().placeDevice(nearby.get(2));
        idle();
        click(main, R.id.btnStopDiscovery);
        LocalDeviceMgr.getInstance().placeDevice(nearby.get(3));
        idle();
        // Unregistering before the assertion keeps the shared default bus from calling this
        // subscriber during later tests.
        EventBus.getDefault().unregister(found);
        assertEquals(nearby.subList(0, 3), found.devices);
    }

    @Test
    public void loginAuthCodeLoginAndLogout() {
        // Logging out first makes the first login start from a logged-out state, whatever earlier
        // tests did.
        click(main, R.id.btnLogout);
        click(main, R.id.btnLogin);
        assertEquals("登录成功！", latestToast());
        click(main, R.id.btnLogin);
        assertEquals("已登录", latestToast());

        // A stale auth code is stored to show that the button clears it. The button's own login
        // attempt is expected to fail with a toast.
        SPStaticUtils.put("KEY_AUTH_CODE", "old");
        click(main, R.id.btnAuthCodeLogin);
        assertEquals("", SPStaticUtils.getString("KEY_AUTH_CODE"));
        assertEquals("三方自有账号登录失败，请稍后再试...", latestToast());

        click(main, R.id.btnLogout);
        assertFalse(LoginBusiness.isLogin());
        // The helper logs in with a fresh code, and idle runs the work it posted. The top activity
        // should then have started the device list.
        new AnlMatWifiHelper().authCodeLogin("code-6");
        idle();
        assertTrue(LoginBusiness.isLogin());
        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(top()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationReportsTheFixAfterThePermissionsUntilStopped() throws Exception {
        UserAgreeUtil.setUserAgreed();
        grant(TBleUtil.getLocationPermissionList());
        // Binding to the named location service is made to fail in the test. The shadowed GPS
        // provider is switched on so the listeners registered on it can be observed.
        shadowOf(app()).declareComponentUnbindable(new ComponentName(app(), "com.amap.api.location.APSService"));
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BooleanSupplier listening = () -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty();
        click(main, R.id.btnStartLocation);
        // Waits up to 200 steps, about 20 s of looper time, for a GPS listener to appear. Stopping
        // should remove it within 10 steps.
        runClockUntil(200, listening);
        click(main, R.id.btnStopLocation);
        runClockUntil(10, () -> !listening.getAsBoolean());
        assertFalse(listening.getAsBoolean());

        click(main, R.id.btnStartLocation);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setAccuracy(5);
        // Each try stamps the fix with the current time and feeds it to the GPS listeners, until a
        // toast appears or 200 steps pass.
        runClockUntil(200, () -> {
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
            return latestToast() != null;
        });
        // After the fixed prefix, the text up to the first space is "lat,lon". Both numbers must
        // match the fix within 0.01.
        String[] latLon = latestToast().substring("定位成功 : ".length()).split(" ")[0].split(",");
        assertEquals(31.2, Double.parseDouble(latLon[0]), 0.01);
        assertEquals(121.5, Double.parseDouble(latLon[1]), 0.01);
    }

    /** AMap works on its own threads and timers: runs the clock and waits, steps of 0.1 s at most. */
    private static void runClockUntil(int steps, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before every step, so a condition that is already true runs no
        // step at all. Each step moves the looper clock 100 ms, then sleeps 50 ms of real time so
        // the library's own threads can make progress.
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void wechatLoginAsksWeChat() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The signature is read reflectively from a class of the SDK, so the installed package
        // carries the same signature that class holds.
        wechat.signatures = new Signature[]{new Signature(
                (String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(app().getPackageManager()).installPackage(wechat);
        click(main, R.id.btnWechatLogin);
        // The authorisation request is started from the application context, not from main, so it
        // is read from the application shadow.
        Intent auth = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", auth.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"));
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
        // Granting these first lets the click read the number without a prompt.
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        click(main, R.id.btnPhoneNumber);
        assertEquals("phoneNum = 13800000010", latestToast());
    }

    @Test
    public void qrScanExplainsAsksForTheCameraThenOpensTheScanner() {
        click(main, R.id.btnScanQrcode);
        // Confirms the explanation dialog and grants the camera. The scanner is then started for a
        // result from the top activity.
        answerPermissionRequest(true);
        ShadowActivity.IntentForResult scan = shadowOf(top()).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1, scan.requestCode);
        // The enter and exit animations travel in the start options bundle and are read back under
        // the platform's keys.
        assertEquals(R.anim.in, scan.options.getInt("android:activity.animEnterRes"));
        assertEquals(R.anim.out, scan.options.getInt("android:activity.animExitRes"));
    }

    @Test
    public void bluetoothListAsksForThePermissionsThenShowsTheNamesFound() {
        click(main, R.id.btnBluetoothList);
        // Switched on after the click but before the list screen is built, so Bluetooth is on when
        // the screen starts.
        bluetooth(true);
        Intent open = shadowOf(main).getNextStartedActivity();
        Robolectric.buildActivity(BluetoothListActivity.class, open).setup();
        // The first list screen gets a denial. It must show a toast and register no scan callback
        // on the LE scanner.
        answerPermissionRequest(false);
        assertEquals("请到设置中允许程序位置权限", latestToast());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // A second screen is built from the same intent and granted, after which its scan
        // callbacks receive the devices.
        BluetoothListActivity list = Robolectric.buildActivity(BluetoothListActivity.class, open).setup().get();
        answerPermissionRequest(true);
        for (String[] found : new String[][]{{"WRYS-02-BLE", "AA:00:00:00:00:12"}, {"Other", "AA:00:00:00:00:13"}}) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(found[1]);
            shadowOf(device).setName(found[0]);
            shadowOf(device).setShouldThrowSecurityExceptions(true);
            // Each registered callback gets every result. The rows keep arrival order, so "Other"
            // is second.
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
        // The long press is what flips the agreement flag.
        main.findViewById(R.id.btnCheckAgreement).performLongClick();
        click(main, R.id.btnCheckAgreement);
        assertEquals("agreement : true", latestToast());
    }
}
