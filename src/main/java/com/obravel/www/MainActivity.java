/*
 * Serves as the app's launch screen with one test button per feature, all routed through one click
 * handler that tells them apart by view id and calls a shared AnlMatWifiHelper, other activities
 * or permission-gated helpers. onCreate ends by opening the H5 front end in WebActivity and
 * finishing itself. Wi-Fi scanning and phone-number reading first check their own permission array
 * with PermissionUtils: they run at once when every permission is held, or request the permissions
 * and run the same action from the grant callback. EventBus delivery is limited to the span
 * between onStart and onStop, and QR scan results come back through onActivityResult.
 */
package com.obravel.www;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.aliqin.mytel.event.MessageLoginEvent;
import com.aliqin.mytel.login.OneKeyLoginActivity;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.obravel.www.utils.AnlMatWifiHelper;
import com.obravel.www.utils.QrCodeUtils;
import com.obravel.www.utils.UserAgreeUtil;
import com.obravel.www.web.WebActivity;
import com.obravel.www.wechat.WechatUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String BACKEND_SERVER_ADDRESS = "https://app.example/"; // 后台服务器地址
    /**
     * Base address of the H5 front end; jumpToWebsite and the test button both open it in
     * WebActivity.
     */
    public static final String H5_SERVER_ADDRESS = "https://app.example:3011/"; // 前端服务器地址
    /**
     * Passed unchanged to helper.authCodeLogin when the authorization-code button is tapped; no
     * code in this class assigns a new value.
     */
    private String authCode = ""; // 授权码
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Created once with the activity, so the start and stop calls for discovery and location reach
     * the same helper object.
     */
    private AnlMatWifiHelper helper = new AnlMatWifiHelper(); // 业务处理工具类

    // 获取WiFi列表所需要的权限
    private String[] mPermissionList = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE
    };

    // 获取手机号所需要的权限
    private String[] phoneNumberPermissionList = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every button shares this activity as its listener, so adding a button needs both a
        // registration here and a case in onClick.
        findViewById(R.id.btnInit).setOnClickListener(this); // 初始化
        findViewById(R.id.btnWifiList).setOnClickListener(this); // 获取WiFi列表
        findViewById(R.id.btnStartDiscovery).setOnClickListener(this); // 蓝牙
        findViewById(R.id.btnStopDiscovery).setOnClickListener(this);
        findViewById(R.id.btnOneButton).setOnClickListener(this); // 一键配网-设备列表
        findViewById(R.id.btnAuthCodeLogin).setOnClickListener(this); // 授权码登录
        findViewById(R.id.btnLogin).setOnClickListener(this); // 非授权码登录
        findViewById(R.id.btnLogout).setOnClickListener(this);

        findViewById(R.id.btnJumpDR).setOnClickListener(this); // 测试页

        findViewById(R.id.btnStartLocation).setOnClickListener(this);
        findViewById(R.id.btnStopLocation).setOnClickListener(this);

        findViewById(R.id.btnWechatLogin).setOnClickListener(this); // 微信

        findViewById(R.id.btnPhoneNumber).setOnClickListener(this);
        findViewById(R.id.btnAliPhoneNumber).setOnClickListener(this); // 一键登录-阿里云Sdk

        findViewById(R.id.btnScanQrcode).setOnClickListener(this); // 扫码

        findViewById(R.id.btnBluetoothList).setOnClickListener(this); // 设备列表

        findViewById(R.id.btnCheckAgreement).setOnClickListener(this); // 协议
        // Returning true makes the long press consume the touch, so the short-click case that
        // toasts the agreement flag does not also run when the finger lifts.
        findViewById(R.id.btnCheckAgreement).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UserAgreeUtil.setUserAgreed();
                return true; // 消费长按事件
            }
        });

        // 跳转到H5
        jumpToWebsite();
    }

    /*
     * @function: 跳转到H5
     */
    private void jumpToWebsite() {
        // The arguments match the test-button case in onClick, so both open the same page with the
        // same theme colour.
        WebActivity.actionStart(MainActivity.this, true, "", H5_SERVER_ADDRESS, R.color.uni_mat_theme_color, false);
        // Finishing removes this screen from the back stack, so pressing back in the web page
        // leaves the app instead of returning here.
        finish();
    }

    @Override
    public void onStart() {
        // Registering in onStart and unregistering in onStop keeps the calls paired; EventBus
        // throws if the same subscriber is registered twice.
        super.onStart();
        // 注册绑定
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 取消注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall to default and do nothing.
        switch (v.getId()) {
            case R.id.btnInit: // 初始化IOT SDK
                helper.initIot();
                break;
            case R.id.btnWifiList: // WiFi配网 获取WiFi列表
                fetchWifiList();
                break;
            case R.id.btnStartDiscovery: // 蓝牙
                helper.startDiscovery();
                break;
            case R.id.btnStopDiscovery: // 蓝牙
                helper.stopDiscovery();
                break;
            case R.id.btnOneButton: // 设备列表
                DeviceListActivity.launch(MainActivity.this);
                break;

            case R.id.btnJumpDR: // 测试
                // Unlike jumpToWebsite this does not finish, so back from the web page returns to
                // the buttons.
                WebActivity.actionStart(MainActivity.this, true, "", H5_SERVER_ADDRESS, R.color.uni_mat_theme_color, false);
                break;

            case R.id.btnAuthCodeLogin: // 授权码登录
                helper.authCodeLogin(authCode);
                break;
            case R.id.btnLogin: // 登录
                helper.login();
                break;
            case R.id.btnLogout: // 退出
                helper.logout();
                break;


            case R.id.btnStartLocation: // 阿里云SDK定位
                helper.startLocation();
                break;
            case R.id.btnStopLocation: // 阿里云SDK定位
                helper.stopLocation();
                break;

            case R.id.btnWechatLogin: // 微信登录
                WechatUtil.getInstance().login();
                break;

            case R.id.btnPhoneNumber: // 获取手机号
                fetchPhoneNumber();
                break;

            case R.id.btnAliPhoneNumber: // 一键登录(获取手机号)
                OneKeyLoginActivity.launchBottomDialog(MainActivity.this);
                break;

            case R.id.btnScanQrcode: // 扫描二维码
                // onActivityResult reads a scan result only under QrCodeUtils.REQUEST_CODE_SCAN.
                QrCodeUtils.scanQrCode();
                break;

            case R.id.btnBluetoothList: // 蓝牙设备列表
                BluetoothListActivity.launch(MainActivity.this);
                break;

            case R.id.btnCheckAgreement: // 判断是否同意协议
                // Shows the flag that a long press on this same button sets.
                ToastUtils.showShort("agreement : " + UserAgreeUtil.isUserAgreed());
                break;

            default:
                break;
        }
    }

    /*
     * 获取WiFi列表
     */
    private void fetchWifiList() {
        // isGranted is true only when every entry in the array is already granted; then the scan
        // runs with no dialog.
        if (PermissionUtils.isGranted(mPermissionList)) {
            helper.getWifiScanResult();
        } else {
            // The builder chain only configures listeners; nothing is asked of the user until
            // request() at the end.
            PermissionUtils.permissionGroup(mPermissionList)
                    .explain(new PermissionUtils.OnExplainListener() {
                        @Override
                        public void explain(UtilsTransActivity activity, List<String> permissionsToExplain, PermissionUtils.OnExplainListener.ShouldRequest shouldRequest) {
                            Log.e(TAG, "permissionGroup explain");
                            // start(true) is reached only when at least one permission needs
                            // explaining.
                            if (permissionsToExplain.size() > 0) {
                                // 继续申请权限
                                shouldRequest.start(true);
                            }
                        }
                    })
                    .rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                            Log.e(TAG, "permissionGroup explain");
                            // again(true) shows the system request once more after the rationale
                            // step.
                            shouldRequest.again(true);
                        }
                    })
                    .callback(new PermissionUtils.SingleCallback() {
                        @Override
                        public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                            // This grant path calls the same scan as the already-granted path, so
                            // the outcome is the same either way.
                            if (isAllGranted) {
                                helper.getWifiScanResult();
                            } else {
                                // Both toasts can appear in turn when some permissions are denied
                                // permanently and others only this time; each lists names via
                                // List.toString, e.g. "[android.permission.READ_PHONE_STATE]".
                                if (deniedForever != null && deniedForever.size() > 0) {
                                    ToastUtils.showShort(deniedForever.toString() + "权限被永久拒绝");
                                }
                                if (denied != null && denied.size() > 0) {
                                    ToastUtils.showShort(denied.toString() + "权限被拒绝");
                                }
                            }
                        }
                    })
                    .request();
        }

    }

    /*
     * 操作-获取手机号
     */
    private void fetchPhoneNumber() {
        // Same pattern as fetchWifiList but with the three-entry phone-number array.
        if (PermissionUtils.isGranted(phoneNumberPermissionList)) { // 所有权限都已经被授予的情况
            phoneNumberLogic();
        } else { // 权限没有被授予
            PermissionUtils.permission(phoneNumberPermissionList)
                    .explain(new PermissionUtils.OnExplainListener() {
                        @Override
                        public void explain(UtilsTransActivity activity, List<String> permissionsToExplain, PermissionUtils.OnExplainListener.ShouldRequest shouldRequest) {
                            shouldRequest.start(true);
                        }
                    })
                    .rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                            shouldRequest.again(true);
                        }
                    })
                    .callback(new PermissionUtils.SingleCallback() {
                        @Override
                        public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                            if (isAllGranted) { // 所有权限都已经给予
                                phoneNumberLogic();
                            } else { // 权限已经被禁止
                                if (denied.size() > 0) {
                                    ToastUtils.showShort("若干权限申请被拒绝");
                                }
                                if (deniedForever.size() > 0) {
                                    ToastUtils.showShort("请到设置中允许程序若干权限");
                                }
                            }
                        }
                    })
                    .request();
        }
    }

    /*
     * 通过系统Api获取手机号并提示
     */
    private String phoneNumberLogic() {
        // 手机未插入sim卡时可能返回null
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        // getLine1Number can also give null or an empty string when the SIM does not store the
        // number, in which case the toast reads "phoneNum = null" or "phoneNum = ".
        String phoneNum = tm.getLine1Number();
        ToastUtils.showLong("phoneNum = " + phoneNum);
        return phoneNum;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored. Only REQUEST_CODE_SCAN is read,
        // and its result arrives in the "SCAN_RESULT" extra.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case QrCodeUtils.REQUEST_CODE_SCAN: // 扫码
                    // getStringExtra returns null when the result carries no "SCAN_RESULT" extra,
                    // and the log then prints "null".
                    String code = data.getStringExtra("SCAN_RESULT");
                    Log.e(TAG,"扫码结果 ： " + code);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 登录消息事件的订阅方法
     *
     * @param event 登录消息事件
     */
    @Subscribe
    public void onChangeMessageLogin(MessageLoginEvent event) {
    }
}
