/*
 * Static helpers shared by the Robolectric tests. They drive the main looper, read toasts, set
 * shadowed Bluetooth, Wi-Fi and permission state, build DeviceInfo values, and start activities
 * the way the system would. Several helpers call idle after acting, so work the app posted to the
 * main looper has run before a test asserts. answerPermissionRequest follows utilcodex's
 * permission flow, which asks from its own transparent activity rather than from the caller.
 */
package com.obravel.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.obravel.www.views.PermissionAskDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.function.BooleanSupplier;

/** What the tests share: the phone's state, its toasts, and the app as Android starts it. */
final class TestSupport {

    private TestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs the tasks already due on the paused main looper without moving its clock; delayed
        // tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies from other threads), 5 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms sleep give the 5 s cap. The final idle runs work posted during the
        // last sleep, even when the condition was already true.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    static String latestToast() {
        // Gives null when no toast was shown. Otherwise it reads the toast view's
        // android.R.id.message text, so the toast must carry a view holding that id.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView message = toast.getView().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    static void grant(String... permissions) {
        // Granting on the application shadow makes later permission checks pass without opening a
        // prompt.
        shadowOf(app()).grantPermissions(permissions);
    }

    static void bluetooth(boolean on) {
        // Sets both the adapter state and its enabled flag so that the two agree.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** Connects the phone to the Wi-Fi network ssid. */
    static void wifi(String ssid) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        wm.setWifiEnabled(true);
    }

    static DeviceInfo device(String productId, String productKey, String deviceName, String mac) {
        DeviceInfo device = new DeviceInfo();
        device.productId = productId;
        device.productKey = productKey;
        device.deviceName = deviceName;
        device.mac = mac;
        return device;
    }

    /** Starts the launcher and the web screen it opens, as Android does; gives the launcher. */
    static MainActivity launchApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The web screen's intent is taken off the launcher's queue here, so a test's next
        // getNextStartedActivity on the launcher sees only what it starts afterwards.
        Intent web = shadowOf(main).getNextStartedActivity();
        Robolectric.buildActivity(com.obravel.www.web.WebActivity.class, web).setup();
        return main;
    }

    static void click(Object activity, int id) {
        ((android.app.Activity) activity).findViewById(id).performClick();
        idle();
    }

    static TextView row(RecyclerView rv, int position, int id) {
        // RecyclerView creates no row views until it is measured and laid out, so it is given a
        // 1080 by 1920 area first. position is a child index, which matches the adapter position
        // only while the first row sits at the top.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 1920);
        return rv.getChildAt(position).findViewById(id);
    }

    /**
     * Answers the permission request that utilcodex opened: confirms the app's explanation dialog
     * where one shows, then grants or denies every permission asked.
     */
    static void answerPermissionRequest(boolean granted) {
        // The request is the next intent started from the application; building it runs
        // UtilsTransActivity, which makes the permission request.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        UtilsTransActivity screen = Robolectric.buildActivity(UtilsTransActivity.class, intent).setup().get();
        idle();
        PermissionAskDialog dialog = (PermissionAskDialog) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("PermissionAskDialog");
        if (dialog != null) {
            dialog.getView().findViewById(R.id.btnConfirm).performClick();
            idle();
        }
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Zero in the results means granted and -1 means denied, matching PackageManager's
        // constants. Granting also records the permissions on the shadow so that later checks
        // agree.
        int[] results = new int[request.requestedPermissions.length];
        if (granted) {
            grant(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, -1);
        }
        // The answer is delivered by calling the activity's callback directly, as the system would
        // once the user responds.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }
}
