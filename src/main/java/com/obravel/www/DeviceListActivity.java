/*
 * Drives a two-step device setup screen: first it lists devices reported through EventBus and
 * provisions the chosen one onto the phone's current Wi-Fi with the typed password; then, as a
 * second step, it scans for BLE devices by name, connects, enables indications and writes an
 * activation order. Both steps end by posting a bind request with the device name and the QR code
 * saved in SPStaticUtils, after which a local broadcast is sent and the screen closes.
 * currentStatus picks which step the shared bottom button and the back key act on. bottomBtn's
 * status value gates presses: 0 means nothing to act on, 1 means ready and 2 means busy. EventBus
 * is registered only between onStart and onStop, while BLE results arrive through the
 * SearchResponse, connect and indicate callbacks.
 */
package com.obravel.www;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.iot.breeze.util.BluetoothUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.obravel.www.adapter.BluetoothInfoAdapter;
import com.obravel.www.adapter.DeviceInfoAdapter;
import com.obravel.www.bean.BindBean;
import com.obravel.www.bean.ImageResponseBean;
import com.obravel.www.bean.MatParam;
import com.obravel.www.dsbridge.DWebView;
import com.obravel.www.event.MessageDeviceEvent;
import com.obravel.www.event.MessageEvent;
import com.obravel.www.receiver.WifiSettingBroadcastReceiver;
import com.obravel.www.utils.AnlConstants;
import com.obravel.www.utils.AnlMatWifiHelper;
import com.obravel.www.utils.ApiChannelSdk;
import com.obravel.www.utils.ClientManager;
import com.obravel.www.utils.MacUtil;
import com.obravel.www.utils.OKHttpUpdateHttpService;
import com.obravel.www.utils.PreventClicksUtil;
import com.obravel.www.utils.TBleUtil;
import com.obravel.www.utils.TPermissionUtil;
import com.obravel.www.views.BottomButton;
import com.obravel.www.views.PermissionAskDialog;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifImageView;

/**
 * 设备配网列表
 */
public class DeviceListActivity extends AppCompatActivity implements NetworkUtils.OnNetworkStatusChangedListener {


    /**
     * Starts this screen with a plain intent and no extras. The auth token, QR code and saved MAC
     * it needs are all read from SPStaticUtils.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, DeviceListActivity.class);
        context.startActivity(intent);
    }

    private static final String TAG = DeviceListActivity.class.getSimpleName();
    private static final String POST_BIND_DEVICE = "mattress/appCustomerDevice/bindCustomerDevice";
    /**
     * Ends with "?" because fetchBluetoothImage appends its query parameters straight after this
     * path.
     */
    private static final String GET_BLUETOOTH_ACTIVATION_IMAGE = "mattress/app/setupNet/querySetupNet?";


    private static final String TITLE_ACTIVATION = "开始蓝牙激活";
    private static final String TITLE_WIFI_SETTING_FAIL = "配网失败，点击重试";
    private static final String TITLE_ALI = "开始配网";
    private static final String TITLE_DEMO = "继续";
    private static final String TITLE_ACTIVATION_FAIL = "激活失败，点击重试";
    private static final String TITLE_ACTIVATION_SUCCESS = "激活成功，点击返回";
    private static final String TITLE_WIFI_PAIRING_FAIL_TO_RETRY = "配网失败，点击重试";

    private static final String STRING_NO_WIFI_HINT = "请确认手机以连接WiFi后重试";
    /**
     * Sent as deviceBindStatus and also passed to finishAction as the broadcast's data extra. "1"
     * follows Wi-Fi provisioning and "7" follows Bluetooth activation.
     */
    private static final String BIND_STATUS_WIFI = "1";
    private static final String BIND_STATUS_BLUETOOTH = "7";


    @BindView(R.id.etPw)
    EditText etPw;

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.llWifiTitle)
    LinearLayout llWifiTitle;// wifi title

    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.tvWifiName)
    TextView tvWifiName;

    @BindView(R.id.bottomBtn)
    BottomButton bottomBtn;

    @BindView(R.id.llWifi)
    LinearLayout llWifi; //wifi 输入框 和wifi名


    @BindView(R.id.wbActiveHint)
    DWebView wbActiveHint; //激活提示

    @BindView(R.id.llSecondStep)
    LinearLayout llSecondStep;

    @BindView(R.id.scrollView1)
    ScrollView scrollView1;

    @BindView(R.id.llRetryTip)
    LinearLayout llRetryTip;//retry


    @BindView(R.id.tvBlueActive)
    TextView tvBlueActive;//蓝牙激活入口
    @BindView(R.id.gifImageFinger)
    GifImageView gifImageFinger; //激活中
    @BindView(R.id.tvBleActivation)
    TextView tvBleActivation; //激活提示文案
    @BindView(R.id.ivBack) //头部 返回
    ImageView ivBack;

    protected Unbinder unbinder;


    private BluetoothInfoAdapter adapterBlue;
    private DeviceInfoAdapter adapter;
    /**
     * Set true only when the connect callback returns code 0, and cleared by releaseBLE.
     * connectDeviceIfNeeded uses it to choose between a full reconnect and only re-enabling
     * indications.
     */
    private boolean mConnected;
    private BluetoothDevice bluetoothDevice;
    /**
     * A saved MAC from SPStaticUtils. When it is non-empty, showDeviceInfo lists only devices
     * whose deviceName equals it.
     */
    private String activeMac = null;
    private int color = R.color.uni_mat_theme_color;
    private boolean isDarkFont = false;
    private String ssid = "";
    /**
     * Backs the Wi-Fi device list. Entries are added only through showDeviceInfo, at most one per
     * mac.
     */
    private List<DeviceInfo> list = new ArrayList<>();
    /**
     * Used here only to start and stop discovery. Provisioning creates its own AnlMatWifiHelper
     * instance in actionByStatus.
     */
    private AnlMatWifiHelper anlMatWifiHelper = new AnlMatWifiHelper();
    /**
     * The tapped Wi-Fi device. actionByStatus passes it to oneButtonNetworkSetting.
     */
    private DeviceInfo deviceInfo = null;
    private LocalBroadcastManager mLocalBroadcastManager;
    private WifiSettingBroadcastReceiver receiver;
    /**
     * Stays DEFAULT_INDEX until a row is tapped. While it does, showUiByStatus keeps the button at
     * status 0 in the Wi-Fi step.
     */
    private int selectedAliDevice = DEFAULT_INDEX; //阿里配网选择的
    private int selectedBluetoothDevice = DEFAULT_INDEX;//蓝牙配网选择的
    private int currentStatus = STATUS_ALI_PARING; //0 阿里配网中， 1 蓝牙激活
    private List<BluetoothDevice> listBlue = new ArrayList<>();
    private static final int DEFAULT_INDEX = -1;
    /**
     * Caches the guide HTML returned by the server. While it is empty,
     * showBluetoothActivationImage fetches it again.
     */
    private String imageLink = "";
    private static final int STATUS_ALI_PARING = 0;
    private static final int STATUS_BLUETOOTH_ACTIVATION = 1;

    private RecyclerView rvBlue;
    /**
     * Created at field initialisation so onDestroy can always unregister the same instance that
     * onCreate registered.
     */
    private BluetoothStateBroadcastReceiver bluetoothStateBroadcastReceiver = new BluetoothStateBroadcastReceiver();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);


        unbinder = ButterKnife.bind(this);

        // Read once per screen. A device found later is listed only if it matches this value.
        activeMac = SPStaticUtils.getString(AnlConstants.KEY_MAC);

        adapter = new DeviceInfoAdapter(list);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row's DeviceInfo, its index and the adapter's highlight are all updated
                // together, and then the button state is recomputed from them.
                deviceInfo = list.get(position);
                selectedAliDevice = position;
                DeviceListActivity.this.adapter.setSelectedItem(position);
                showUiByStatus();
            }
        });


        //监听蓝牙状态
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered before Bluetooth is enabled, so a later STATE_ON broadcast reaches the
        // receiver and starts deviceDiscovery.
        registerReceiver(bluetoothStateBroadcastReceiver, filter);

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // When the adapter is missing or off, discovery is not started here. It starts only once
        // the receiver sees STATE_ON.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            BluetoothUtils.enableBluetooth();
        } else {
            deviceDiscovery();
        }

        bottomBtn.setListener(new BottomButton.Listener() {
            @Override
            public void onClick() {
                //点击事件 执行操作
                actionByStatus();
            }
        });

        // color is a colour resource id, so the -1 check inside initImmersionBar passes and the
        // bar is set up.
        initImmersionBar(color, isDarkFont);
        initBroadcast();

        // Must run before any BLE search, because mSearchResponse notifies adapterBlue, which is
        // created in this call.
        initBluetoothActivation();//蓝牙配网
        wifiChangeAction();


        // Keeps tvWifiName current: onConnected and onDisconnected both call wifiChangeAction.
        NetworkUtils.registerNetworkStatusChangedListener(this);

        etPw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While a job is running, password edits leave the busy state alone. Otherwise,
                // empty text sets status 0 and any text sets status 1.
                if (bottomBtn.getButtonStatus() == 2) {//配网中

                } else {
                    if (TextUtils.isEmpty(s)) {
                        bottomBtn.setButtonStatus(0);
                    } else {
                        bottomBtn.setButtonStatus(1);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // First render. With no device selected yet, the Wi-Fi step shows with the button at
        // status 0.
        showUiByStatus();

    }


    //蓝牙激活
    private void showBluetoothActivationImage() {
        // Fetches only on the first entry to the activation step, or after an earlier fetch gave
        // nothing. Later entries reuse the cached HTML.
        if (TextUtils.isEmpty(imageLink)) {
            fetchBluetoothImage();
        } else {
            loadString(wbActiveHint, imageLink);
        }
    }

    private void fetchBluetoothImage() {

        String token = SPStaticUtils.getString(AnlConstants.KEY_AUTH_CODE);
        // Builds the guide URL, for example base + path + "type=2&qrCode=" + the saved QR code,
        // all as one string.
        String url = "https://api.sleep.example/" + GET_BLUETOOTH_ACTIVATION_IMAGE + "type=2&qrCode=" + SPStaticUtils.getString(AnlConstants.KEY_QRCODE);

        Map<String, String> headers = new HashMap<>();
        headers.put("X-Access-Token", token);


        OkHttpUtils.get().url(url).headers(headers).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

                e.printStackTrace();
                // On a network failure imageLink stays empty, so the next entry to the activation
                // step requests the guide again.
                ToastUtils.showShort("蓝牙激活引导图请求失败：" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {

                try {
                    Log.e(TAG, "onResponse: " + response);


                    ImageResponseBean bean = GsonUtils.fromJson(response, ImageResponseBean.class);

                    // Walks result → cdSetupNet → context. A missing level throws, and the catch
                    // below turns that into a toast.
                    imageLink = bean.getResult().getCdSetupNet().getContext();
                    // An empty link is not loaded and leaves the cache empty, so the next
                    // showBluetoothActivationImage call fetches again.
                    if (!TextUtils.isEmpty(imageLink)) {
                        loadString(wbActiveHint, imageLink);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("onResponse 报错 : " + e.getMessage());
                }
            }

        });

    }

    /**
     * @param bindType 1 wifi bind 7 bluetooth  activation
     * @param deviceNameNumber mac
     */
    private void responseBindDevice(String bindType, String deviceNameNumber) {
        String token = SPStaticUtils.getString(AnlConstants.KEY_AUTH_CODE);
        // An empty name stops here with a toast, before any request. This happens, for example,
        // when the provisioning callback passes a null DeviceInfo.
        if (TextUtils.isEmpty(deviceNameNumber)) {
            ToastUtils.showShort("设备mac地址获取失败...");
            return;
        }
        String qrCode = SPStaticUtils.getString(AnlConstants.KEY_QRCODE);


        //call our server
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Access-Token", token);


        // The body carries the bind type, the device name and the stored QR code. The token
        // travels in the X-Access-Token header.
        Map<String, Object> params = new HashMap<>();
        params.put("deviceBindStatus", bindType);
        params.put("deviceName", deviceNameNumber);
        params.put("qrCode", qrCode);


        OKHttpUpdateHttpService okHttpUpdateHttpService = new OKHttpUpdateHttpService(true);
        okHttpUpdateHttpService.asyncPost("https://api.sleep.example/" + POST_BIND_DEVICE, headers, params, new IUpdateHttpService.Callback() {
            @Override
            public void onSuccess(String s) {

                try {
                    Log.e(TAG, "onResponse: " + s);
                    BindBean bindBean = GsonUtils.fromJson(s, BindBean.class);
                    // A false success flag only adds a toast. finishAction still runs and the
                    // screen closes either way.
                    if (!bindBean.getSuccess()) {
                        ToastUtils.showLong(bindBean.getMessage());
                    }
                    finishAction(bindType);

                } catch (Exception e) {
                    // If the reply cannot be parsed, finishAction is skipped and the screen stays
                    // open.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable) {

                // On a transport error the screen stays in its current step. In the Bluetooth step
                // activeResult stays true, so pressing the button or going back sends the bind
                // again.
                ToastUtils.showShort("设备绑定失败：" + throwable.getMessage());
            }
        });

    }

    private void loadString(WebView webView, String htmlString) {
        // Loads the HTML text directly, with no base URL, so the page content itself is not
        // requested from the network.
        webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
    }

    private void resetDeviceList() {
        // Clears the list and refreshes the adapter. Any exception is only logged.
        try {
            list.clear();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the old list first, so entries from an earlier discovery run do not stay next to new
     * ones.
     */
    private void deviceDiscovery() {
        resetDeviceList();
        anlMatWifiHelper.startDiscovery();
    }

    /**
     * 显示wifi名字 单击 点击已经连接wifi
     */
    private void wifiChangeAction() {
        // When Wi-Fi is not connected, ssid holds the hint text. actionByStatus compares against
        // that text to block provisioning.
        if (NetworkUtils.isWifiConnected()) {
            ssid = NetworkUtils.getSSID();
        } else {
            ssid = STRING_NO_WIFI_HINT;
        }
        tvWifiName.setText("" + ssid);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so devices reported while the screen is stopped are
        // never listed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onFindDevice(MessageEvent event) {
        DeviceInfo deviceInfo = event.getDeviceInfo();

        // Falls back to the MAC without colons, in lowercase. For example, "AA:BB:CC:11:22:33"
        // becomes "aabbcc112233".
        if (TextUtils.isEmpty(deviceInfo.deviceName) || "null".equals(deviceInfo.deviceName)) {

            //用mac 地址代替
            StringBuffer deviceName = new StringBuffer();
            for (int i = 0; i < deviceInfo.mac.length(); i++) {
                if (deviceInfo.mac.charAt(i) == ':') continue;
                deviceName.append(deviceInfo.mac.charAt(i));
            }
            deviceInfo.deviceName = deviceName.toString().toLowerCase();
        }
        // Only devices that carry a productId are passed to ApiChannelSdk. Others get a toast and
        // go no further.
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.productId)) {
            ApiChannelSdk.getProductKey(deviceInfo);
        } else {
            ToastUtils.showShort("不存在有效的productId");
        }

    }

    @Subscribe
    public void onDeviceDetail(MessageDeviceEvent event) {
        DeviceInfo deviceInfo = event.getDeviceInfo();
        // showDeviceInfo applies the duplicate and saved-MAC filters before anything reaches the
        // list.
        showDeviceInfo(deviceInfo);
    }

    private void initBroadcast() {
        //BroadcastReceiver
        receiver = new WifiSettingBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case WifiSettingBroadcastReceiver.BLUETOOTH_SEARCH_FINISH_ACTION:

                        // When a BLE search ends with no matching device, a new search starts.
                        // This repeats until at least one device is found.
                        if (listBlue.size() == 0) {
                            ToastUtils.showShort("搜索设备中，请耐心等待");
                            blueActivationLogic();
                        }
                        break;
                    default:break;
                }
            }
        };
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiSettingBroadcastReceiver.BLUETOOTH_SEARCH_FINISH_ACTION);
        // Registered through LocalBroadcastManager, so only in-process broadcasts such as those
        // from sendLocalBroadcast reach this receiver.
        mLocalBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    private void showDeviceInfo(DeviceInfo deviceInfo) {
        //判断重复
        boolean repeat = false;
        // Duplicates are detected by mac alone, so the same device reported twice is listed once.
        for (DeviceInfo listed : list) {
            if (listed.mac.equals(deviceInfo.mac)) {
                repeat = true;
                break;
            }
        }
        if (!repeat) {
            if (!TextUtils.isEmpty(activeMac)) {
                // With a saved MAC, any device whose deviceName differs is dropped before it is
                // added.
                if (!activeMac.equals(deviceInfo.deviceName)) {
                    return;
                }
            }
            // The list changes on the calling thread, and only the adapter refresh is posted to
            // the UI thread.
            list.add(deviceInfo);
            //update ui
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    adapter.notifyDataSetChanged();

                }
            });
        }

    }

    @Override
    protected void onDestroy() {

        // Teardown order: stop the network listener and discovery, drop both receivers, stop the
        // BLE search, disconnect the device, then unbind the views.
        NetworkUtils.unregisterNetworkStatusChangedListener(this);
        anlMatWifiHelper.stopDiscovery();
        try {
            // Both unregisters share one try, so if the first throws, the second is skipped.
            mLocalBroadcastManager.unregisterReceiver(receiver);

            unregisterReceiver(bluetoothStateBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClientManager.getClient().stopSearch();
        // releaseBLE with a null device only clears mConnected.
        releaseBLE(bluetoothDevice);
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    private void releaseBLE(BluetoothDevice bluetoothDevice) {
        // Cleared first so that the next activation press reconnects instead of only re-enabling
        // indications.
        mConnected = false;

        if (bluetoothDevice != null) {
            ClientManager.getClient().disconnect(bluetoothDevice.getAddress());
        }
    }

    private boolean canGoBack() {
        // True only in the Bluetooth activation step. In the Wi-Fi step, back leaves the screen.
        return currentStatus > STATUS_ALI_PARING;
    }

    /**
     * 根据状态切换ui
     */
    private void showUiByStatus() {
        if (currentStatus == STATUS_ALI_PARING) { //阿里配网
            scrollView1.setVisibility(View.VISIBLE);
            llSecondStep.setVisibility(View.GONE);
            bottomBtn.setText(TITLE_ALI);

            if (selectedAliDevice == DEFAULT_INDEX) {
                bottomBtn.setButtonStatus(0);//未选择任何配网设备
            } else {
                // With a device chosen, the button is enabled only once a password has been typed.
                if (TextUtils.isEmpty(etPw.getEditableText().toString())) {
                    bottomBtn.setButtonStatus(0);
                } else {
                    bottomBtn.setButtonStatus(1);
                }
                llWifiTitle.setVisibility(View.VISIBLE);
                llWifi.setVisibility(View.VISIBLE);

                // Refreshes the SSID label each time the Wi-Fi fields are shown.
                wifiChangeAction();
            }

        } else if (currentStatus == STATUS_BLUETOOTH_ACTIVATION) {//蓝牙激活

            scrollView1.setVisibility(View.GONE);
            llSecondStep.setVisibility(View.VISIBLE);
            bottomBtn.setText(TITLE_ACTIVATION);

            // In the activation step the button is enabled as soon as a BLE device is picked,
            // since no password is needed.
            if (selectedBluetoothDevice == DEFAULT_INDEX) {
                bottomBtn.setButtonStatus(0);
            } else {
                bottomBtn.setButtonStatus(1);
            }


        }
    }

    /**
     * Status 1 lets the next press run provisioning again, with the same device and the current
     * password text.
     */
    private void showRetryAction() {
        llRetryTip.setVisibility(View.VISIBLE);
        bottomBtn.setText(TITLE_WIFI_PAIRING_FAIL_TO_RETRY);
        bottomBtn.setButtonStatus(1);
    }

    private void actionByStatus() {
        if (currentStatus == STATUS_ALI_PARING) {
            if (bottomBtn.getButtonStatus() == 2) {//配网中
                ToastUtils.showShort("配网中，请稍等");
            } else if (bottomBtn.getButtonStatus() == 0) {//未选择配网设备
                //no care
            } else if (bottomBtn.getButtonStatus() == 1) {
                // ssid equals the hint only when Wi-Fi was down at the last refresh, so
                // provisioning would have no network to use.
                if (STRING_NO_WIFI_HINT.equals(ssid)) {
                    ToastUtils.showShort(STRING_NO_WIFI_HINT);
                } else {
                    bottomBtn.setText(TITLE_ALI);
                    // Status 2 makes further presses show a wait toast and freezes the button
                    // against password edits until the result arrives.
                    bottomBtn.setButtonStatus(2);

                    // Uses a fresh helper, separate from the discovery helper, with the current
                    // SSID and the password text.
                    new AnlMatWifiHelper().oneButtonNetworkSetting(deviceInfo, ssid, etPw.getEditableText().toString(), new AnlMatWifiHelper.Listener() {
                        @Override
                        public void onProvisionedResult(boolean isSuccess, DeviceInfo deviceInfo, DCErrorCode error) {

                            // Resets the busy state before branching, so neither outcome leaves
                            // the button stuck at 2.
                            bottomBtn.setButtonStatus(1);

                            if (isSuccess) {
                                // Binds using the DeviceInfo returned by the callback, not the one
                                // that was tapped. With a null result, an empty name is sent,
                                // which responseBindDevice stops with a toast.
                                responseBindDevice(BIND_STATUS_WIFI, deviceInfo == null ? "" : deviceInfo.deviceName);
                            } else {
                                showRetryAction();
                            }

                        }
                    });

                }

            }


        } else if (currentStatus == STATUS_BLUETOOTH_ACTIVATION) {

            if (bottomBtn.getButtonStatus() == 2) {//配网中
                ToastUtils.showShort("命令执行中，请稍等");
            } else if (bottomBtn.getButtonStatus() == 0) { //未选择蓝牙设备
                //不做处理,页面显示提示
            } else if (bottomBtn.getButtonStatus() == 1) {
                // Once activation has succeeded, the same button sends the bind request instead of
                // activating again.
                if (activeResult) {
                    bluetoothActivationSuccessAction();
                } else if (selectedBluetoothDevice == DEFAULT_INDEX) {
                    ToastUtils.showShort("请选择待配网蓝牙设备");
                } else {
                    // Runs the activation command when a device is set. If it is not, the press
                    // does nothing.
                    if (bluetoothDevice != null) {
                        connectDeviceIfNeeded();//激活设备命令


                    }
                }
            }


        }
    }

    private void bluetoothActivationSuccessAction() {

        try {

            // For example, "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff". MacUtil.getMacMinus with 1
            // turns that into the deviceName sent to the server.
            String mac = formDeviceName(bluetoothDevice.getAddress()).toLowerCase();
            String deviceNameNumber = MacUtil.getMacMinus(mac, 1);

            responseBindDevice(BIND_STATUS_BLUETOOTH, deviceNameNumber);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(e.getMessage()+"");
        }
    }

    private void finishAction(String bindType) {
        // Sends the bind type as the broadcast data before closing, so a listener for
        // H5_BACK_TO_HOMEPAGE learns which step finished.
        sendLocalBroadcast(bindType, WifiSettingBroadcastReceiver.H5_BACK_TO_HOMEPAGE);
        finish();
    }

    private String formDeviceName(String deviceName) {

        StringBuffer stringBuffer = new StringBuffer();
        // Drops the colons. For example, "AA:BB" becomes "AABB", and a null or empty input gives
        // "".
        if (!TextUtils.isEmpty(deviceName)) {
            String[] strings = deviceName.split(":");
            for (String string : strings) {
                stringBuffer.append(string);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * 跳转到蓝牙激活
     */
    private void jumpToBluetoothActive() {
        // Acts only from the Wi-Fi step, so repeated taps during activation do not restart the
        // search or the image fetch.
        if (currentStatus == STATUS_ALI_PARING) {
            currentStatus = STATUS_BLUETOOTH_ACTIVATION;
            showUiByStatus();
            blueActivationLogic();//搜索对应的蓝牙mac
            showBluetoothActivationImage();//获取激活提示图片
        }
    }

    public void sendLocalBroadcast(String result, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("data", result);
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get the intent.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void goBack() {
        if (canGoBack()) {
            if (currentStatus == STATUS_BLUETOOTH_ACTIVATION) {//stop search action
                // Leaving the activation step stops the BLE scan, but an active connection stays
                // open.
                ClientManager.getClient().stopSearch();
                // After a successful activation, back sends the bind instead of returning. On
                // success that closes the screen.
                if (activeResult) {
                    bluetoothActivationSuccessAction();
                    return;
                }
            }
            // From the Bluetooth step (1) this returns to the Wi-Fi step (0).
            currentStatus = currentStatus - 1;
            showUiByStatus();
        } else {
            finish();
        }
    }


    @OnClick({R.id.ivBack, R.id.tvBlueActive, R.id.ivDeviceImage})
    public void onViewClicked(View view) {
        // When PreventClicksUtil.check returns true, the click is dropped, which filters rapid
        // repeats per view id.
        if (PreventClicksUtil.check(view.getId())) {
            return;
        }

        // ivDeviceImage is bound here but falls to the default case. Exceptions from either action
        // become a toast.
        try {
            switch (view.getId()) {
                case R.id.ivBack:
                    goBack();
                    break;
                case R.id.tvBlueActive:
                    jumpToBluetoothActive();
                    break;
                default:break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(e.getMessage());
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only in the activation step. In the Wi-Fi step, the default key
            // handling closes the screen.
            if (canGoBack()) {
                goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initImmersionBar(int color, boolean isDarkfont) {
        // -1 means no colour was given, so the status bar is left unchanged.
        if (color != -1) {
            ImmersionBar.with(this).
                    fitsSystemWindows(true)           // 使用该属性,必须指定状态栏颜色
                    .statusBarDarkFont(isDarkfont)
                    .statusBarColor(color)
                    .init();
        }
    }

    private void initBluetoothActivation() {
        adapterBlue = new BluetoothInfoAdapter(listBlue);
        // rvBlue is looked up by hand rather than bound with ButterKnife, so this must run after
        // setContentView.
        rvBlue = findViewById(R.id.rvBlue);
        rvBlue.setLayoutManager(new LinearLayoutManager(this));
        rvBlue.setAdapter(adapterBlue);
        adapterBlue.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // A tap only selects and possibly drops the old link. Connecting waits until the
                // bottom button is pressed.
                selectedBluetoothDevice = position;

                adapterBlue.setSelectedItem(position);

                // The selected index and device are set together. Both are reset whenever a new
                // search starts. Picking another device drops the link and activation of the last
                // one.
                if (!listBlue.get(position).equals(bluetoothDevice)) {
                    releaseBLE(bluetoothDevice);
                    activeResult = false;
                }
                bluetoothDevice = listBlue.get(position);

                showUiByStatus();
            }
        });
    }

    private void blueActivationLogic() {

        // The search starts only after the Bluetooth permissions from TBleUtil are granted, either
        // at once or after the request completes.
        permissionCheck(new PermissionListener() {
            @Override
            public void onPermissionAllowed() {
                searchDevice();
            }
        });
    }

    private void searchDevice() {
        // Asks for two BLE scan rounds of 5000 ms each. When they end, onSearchStopped fires and
        // may start another search.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(5000, 2).build();

        ClientManager.getClient().search(request, mSearchResponse);
    }

    /**
     * Receives scan events from the shared client. The list it builds is what the activation step
     * shows.
     */
    private final SearchResponse mSearchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            BluetoothLog.w("DeviceListActivity.onSearchStarted");

            // A new search wipes the list, so any old selection index and device would point at
            // stale or missing entries, and the old device's link is dropped.
            selectedBluetoothDevice = DEFAULT_INDEX;
            releaseBLE(bluetoothDevice);
            bluetoothDevice = null;
            listBlue.clear();
            adapterBlue.notifyDataSetChanged();
        }

        @Override
        public void onDeviceFounded(SearchResult result) {

            try {
                BluetoothDevice device = result.device;
                String name = device.getName();
                // Only devices whose advertised name equals MatParam.BLE_NAME or BLE_NAME_OLD are
                // kept. Unnamed devices are skipped.
                if (!TextUtils.isEmpty(name) && (MatParam.BLE_NAME.equals(name) || MatParam.BLE_NAME_OLD.equals(name))) {
                    //找到设备
                    boolean repeat = false;
                    // Duplicates are checked by name. With only two accepted names, the list holds
                    // at most two devices.
                    for (BluetoothDevice deviceListItem : listBlue) {
                        if (deviceListItem.getName().equals(name)) {
                            repeat = true;
                            break;
                        }
                    }
                    if (!repeat) {
                        listBlue.add(device);
                        adapterBlue.notifyDataSetChanged();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onSearchStopped() {
            // Routes the end of the scan through a local broadcast to the receiver from
            // initBroadcast, which searches again when nothing was found.
            sendLocalBroadcast("SearchResponse onSearchStopped", WifiSettingBroadcastReceiver.BLUETOOTH_SEARCH_FINISH_ACTION);
        }

        @Override
        public void onSearchCanceled() {
        }
    };


    @Override
    public void onDisconnected() {

        wifiChangeAction();

    }

    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {

        wifiChangeAction();
    }

    private void permissionCheck(PermissionListener permissionListener) {

        // Already granted: the listener runs synchronously and no dialog appears.
        if (PermissionUtils.isGranted(TBleUtil.getBluetoothPermissionList())) {
            //授权了
            permissionListener.onPermissionAllowed();
        } else {//未授权
            PermissionUtils.permissionGroup(TBleUtil.getBluetoothPermissionList())
                    .explain(new PermissionUtils.OnExplainListener() {
                        @Override
                        public void explain(UtilsTransActivity activity, List<String> permissionsDenied, PermissionUtils.OnExplainListener.ShouldRequest shouldRequest) {
                            // Shows the app's explanation dialog, and the system request runs only
                            // after the user confirms it.
                            if ((permissionsDenied != null) && permissionsDenied.size() > 0) {
                                //提示框
                                TPermissionUtil.showPermissionDialog(new PermissionAskDialog.OnConfirm() {
                                    @Override
                                    public void onConfirmClicked() {
                                        shouldRequest.start(true);
                                    }
                                }, TBleUtil.getBluetoothPermissionList());
                            }
                        }
                    })
                    .rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(final UtilsTransActivity activity, final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                            // On rationale, the request is repeated straight away without a
                            // further prompt.
                            shouldRequest.again(true);
                        }
                    })
                    .callback(new PermissionUtils.SingleCallback() {
                        @Override
                        public void callback(boolean isAllGranted, List<String> granted, List<String> permanentDeniedList, List<String> deniedList) {
                            // granted 中包含请求成功的权限 permanentDeniedList拒绝的权限，永久拒绝的权限 deniedList 暂时性拒绝的权限

                            if (isAllGranted) {
                                permissionListener.onPermissionAllowed();
                            } else {
                                // Both toasts can appear when some permissions are denied once and
                                // others permanently. The listener is not called.
                                if (deniedList.size() > 0) {
                                    ToastUtils.showShort("权限申请被拒绝");
                                }

                                if (permanentDeniedList.size() > 0) {
                                    ToastUtils.showShort("请到设置中允许权限");
                                }
                            }
                        }
                    })
                    .request();
        }
    }

    /**
     * Both UUIDs are parsed once from the MatParam strings. FEB3 is the service and FED6 the
     * indicated characteristic.
     */
    private static final UUID FED6 = UUID.fromString(MatParam.CharacteristicId_READ);
    private static final UUID FEB3 = UUID.fromString(MatParam.SERVICE_ID);


    private final BleReadResponse mReadRsp = new BleReadResponse() {
        @Override
        public void onResponse(int code, byte[] data) {
        }
    };


    /**
     * Status 2 makes presses show a wait toast until a success or failure callback sets status 1.
     */
    private void showActiveLoading() {
        bottomBtn.setText(TITLE_ACTIVATION);
        bottomBtn.setButtonStatus(2);

    }

    private void showActiveSuccess() {

        // activeResult stays true until a failure is reported or another device is picked.
        activeResult = true;
        bottomBtn.setText(TITLE_ACTIVATION_SUCCESS);
        bottomBtn.setButtonStatus(1);
    }

    /**
     * Clears activeResult, so the next press retries activation instead of binding, and the button
     * offers a retry.
     */
    private void showActiveFail() {
        activeResult = false;
        bottomBtn.setText(TITLE_ACTIVATION_FAIL);
        bottomBtn.setButtonStatus(1);

    }

    private boolean activeResult = false;
    private String currentOrder = "";


    private final BleWriteResponse mWriteRsp = new BleWriteResponse() {
        @Override
        public void onResponse(int code) {
            // Success can come from two paths: this write acknowledgement or the "550d17"
            // notification. Either one sets activeResult, which turns the next button press into a
            // bind request, until a later failure clears it.
            if (code == 0) {
                showActiveSuccess();
            } else {
                showActiveFail();
            }
        }
    };

    private final BleNotifyResponse mNotifyRsp = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {

            // The payload is turned into a string with ByteUtils, and only replies starting with
            // "550d17" are treated as activation results.
            String response = ByteUtils.byteToString(value);

            Log.e(TAG, "character = " + character.toString() + " ; value = " + response);

            if (response.startsWith("550d17")) {
                // 激活结果在第46位起的两个字符
                if (response.length() >= 48 && "01".equals(response.substring(46, 48))) {
                    ToastUtils.showShort("激活成功！");
                    showActiveSuccess();
                } else {
                    ToastUtils.showShort("激活失败...");
                    showActiveFail();
                }
            }
        }

        @Override
        public void onResponse(int code) {
            // Code 0 means indications are enabled, so the activation order is written only after
            // this point.
            if (code == 0) {

                //其他读写信息...
                writeBleOrder(MatParam.ORDER_ACTIVATION);
            } else {
                // A failed indicate setup ends the attempt with the failure state, and the
                // connection is left as it is.
                showActiveFail();
            }
        }
    };


    private final BleUnnotifyResponse mUnnotifyRsp = new BleUnnotifyResponse() {
        @Override
        public void onResponse(int code) {

        }
    };

    private class BluetoothStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing EXTRA_STATE defaults to 0, which matches no handled state and is
                    // ignored.
                    final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_ON:
                            // Bluetooth turning on, including after enableBluetooth from onCreate,
                            // restarts Wi-Fi device discovery with an empty list.
                            deviceDiscovery();
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            // Bluetooth turning off clears only the Wi-Fi device list. The BLE
                            // list is left as it is.
                            resetDeviceList();
                            anlMatWifiHelper.stopDiscovery();
                            break;
                        default:break;
                    }
                    break;
                default:break;
            }
        }
    }

    private void connectDevice() {
        // Without a selected device nothing happens, and the button stays busy from
        // showActiveLoading.
        if (bluetoothDevice == null) {
            return;
        }

        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)// 连接如果失败重试3次
                .setConnectTimeout(20000)// 连接超时20s
                .setServiceDiscoverRetry(3)// 发现服务如果失败重试3次
                .setServiceDiscoverTimeout(10000)// 发现服务超时，10s
                .build();

        ClientManager.getClient().connect(bluetoothDevice.getAddress(), options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                BluetoothLog.v(String.format("profile:\n%s", data));

                // On success the chain continues with notifyLogic. Any other code marks activation
                // failed and leaves mConnected false.
                if (code == 0) {
                    mConnected = true;
                    //连接成功
                    Log.e(TAG, "###############蓝牙设备连接成功#############");
                    notifyLogic();
                } else {
                    mConnected = false;
                    showActiveFail();
                }
            }
        });
    }

    private void notifyLogic() {

        // If indicate throws, the exception is only logged and no callback follows, so the button
        // stays busy.
        try {
            // FEB3 is passed as the service and FED6 as the characteristic. Indications must be
            // enabled here before writeBleOrder sends anything.
            ClientManager.getClient().indicate(bluetoothDevice.getAddress(),
                    FEB3,
                    FED6,
                    mNotifyRsp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeBleOrder(String order) {

        // Records the last order written. The write acknowledgement in mWriteRsp reports success
        // or failure through showActiveSuccess or showActiveFail.
        currentOrder = order;
        // Writes go to characteristic FED7 under the same FEB3 service. bluetoothDevice must be
        // non-null; it is set only by a list tap and cleared when a new search starts.
        ClientManager.getClient().writeNoRsp(bluetoothDevice.getAddress(), FEB3, UUID.fromString(MatParam.CharacteristicId_WRITE), ByteUtils.stringToBytes(order), mWriteRsp);
    }

    private void connectDeviceIfNeeded() {
        // The busy state is set before connecting, so presses during the connect, indicate and
        // write sequence only show a wait toast.
        showActiveLoading();
        if (!mConnected) {
            connectDevice();
        } else {
            notifyLogic();
        }
    }


    /**
     * A single callback that permissionCheck runs once every requested Bluetooth permission is
     * granted. It is not called on denial.
     */
    public interface PermissionListener {
        void onPermissionAllowed();
    }


}
