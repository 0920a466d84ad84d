/*
 * Lets the user send Wi-Fi credentials to one device. launch packs a DeviceInfo into the intent.
 * onCreate unpacks it, switches Wi-Fi on if it is off, and shows the product key, device name and
 * current SSID. Tapping the button checks the password, reads the SSID again and passes device,
 * SSID and password to a new AnlMatWifiHelper. Its listener writes the outcome to the log view
 * and, on success, hands the device as JSON to sendLocalBroadcast and closes the page.
 */
package com.obravel.www;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.obravel.www.utils.AnlMatWifiHelper;

public class WifiActivity extends AppCompatActivity {

    // 设备信息
    private DeviceInfo deviceInfo;
    private TextView tvDeviceName, tvLog, tvSsid, tvProductKey;
    private EditText etPw;
    private Button btnOneButton;


    /*
     * 启动页面
     */
    public static void launch(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, WifiActivity.class);
        // onCreate reads this back with getSerializableExtra under the same "deviceInfo" key, so
        // the two strings must stay equal.
        intent.putExtra("deviceInfo", deviceInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);

        // 获取参数
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");

        // 初始化UI
        if (!NetworkUtils.getWifiEnabled()) {
            // Enabling Wi-Fi does not wait for a connection, which is why the SSID below may still
            // be empty.
            NetworkUtils.setWifiEnabled(true);
        }

        tvProductKey = findViewById(R.id.tvProductKey);
        // Expects the activity to have been started through launch; without the extra, deviceInfo
        // is null here.
        tvProductKey.setText(deviceInfo.productKey);

        tvDeviceName = findViewById(R.id.tvDeviceName);
        tvDeviceName.setText(deviceInfo.deviceName);

        // The SSID shown at creation can be empty while Wi-Fi is still switching on, so each tap
        // reads it again and provisions with the network the phone is on then.
        final String ssid = NetworkUtils.getSSID();

        tvSsid = findViewById(R.id.tvSsid);
        tvSsid.setText(ssid);

        etPw = findViewById(R.id.etPw);

        btnOneButton = findViewById(R.id.btnOneButton);

        tvLog = findViewById(R.id.tvLog);

        // 监听
        btnOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A password made only of spaces is rejected as empty; other spaces are kept.
                String pw = etPw.getEditableText().toString();
                // For example, "   " trims to empty and only shows the toast, while " abc " is
                // sent with its spaces.
                if (TextUtils.isEmpty(pw.trim())) {
                    ToastUtils.showShort("请输入wifi密码");
                } else {
                    // A new helper per tap, so each attempt reports only to the listener created
                    // for it.
                    AnlMatWifiHelper helper = new AnlMatWifiHelper();
                    String currentSsid = NetworkUtils.getSSID();
                    tvSsid.setText(currentSsid);
                    helper.oneButtonNetworkSetting(deviceInfo, currentSsid, pw, new AnlMatWifiHelper.Listener() {
                        @Override
                        public void onProvisionedResult(boolean isSuccess, DeviceInfo deviceInfo, DCErrorCode errorCode) {

                            // Stays null when the callback receives no device, so the log then
                            // shows "deviceInfo = null".
                            String deviceInfoStr = null;
                            if (deviceInfo != null) {
                                deviceInfoStr = new Gson().toJson(deviceInfo);
                            }

                            // A null errorCode prints as "errorCodeStr = null" rather than
                            // failing.
                            String logStr = "onProvisionedResult : " + "isSuccess = " + isSuccess +
                                    " ; deviceInfo = " + deviceInfoStr +
                                    " ; errorCodeStr = " + (errorCode != null ? errorCode.toString() : null);
                            tvLog.setText(logStr);

                            // On failure the page stays open with the result in the log view, so
                            // the user can correct the password and tap again.
                            if (isSuccess) { // 成功后发送本地广播，然后结束当前页面
                                sendLocalBroadcast(deviceInfoStr);
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }

    // 发送本地广播（当前为空实现）
    public void sendLocalBroadcast(String deviceInfoStr) {

    }

}
