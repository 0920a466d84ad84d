/*
 * Shows one web page in a DWebView, styled from the extras that actionStart packs: title text and
 * visibility, status bar color and font shade. The starting address is kept in a field. A receiver
 * registered with LocalBroadcastManager for H5_BACK_TO_HOMEPAGE reloads that address, replacing
 * whatever page the view has moved on to. The receiver is registered in onCreate and removed in
 * onDestroy, and being local it hears only broadcasts sent inside this app.
 */
package com.obravel.www.web;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gyf.immersionbar.ImmersionBar;
import com.obravel.www.R;
import com.obravel.www.dsbridge.DWebView;
import com.obravel.www.receiver.WifiSettingBroadcastReceiver;

/**
 * H5 页面：显示给定地址，收到 H5_BACK_TO_HOMEPAGE 广播时回到启动时的地址
 */
public class WebActivity extends AppCompatActivity {

    /**
     * These keys tie actionStart to onCreate; renaming one side alone makes that extra fall back
     * to its default.
     */
    private static final String KEY_HIDE_TITLE = "KEY_HIDE_TITLE";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_URL = "KEY_URL";
    private static final String KEY_COLOR = "KEY_COLOR";
    private static final String KEY_DARK_FONT = "KEY_DARK_FONT";

    private DWebView webView;
    private String url;
    private WifiSettingBroadcastReceiver receiver;

    /**
     * @param hideTitle 是否隐藏标题栏
     * @param title     标题
     * @param url       页面地址
     * @param color     状态栏颜色资源
     * @param darkFont  状态栏是否深色字体
     */
    public static void actionStart(Context context, boolean hideTitle, String title, String url, int color, boolean darkFont) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(KEY_HIDE_TITLE, hideTitle);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_COLOR, color);
        intent.putExtra(KEY_DARK_FONT, darkFont);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Intent intent = getIntent();
        // Kept as a field because the receiver reloads this same address later.
        url = intent.getStringExtra(KEY_URL);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(intent.getStringExtra(KEY_TITLE));
        // A missing extra defaults to false, so the title shows.
        tvTitle.setVisibility(intent.getBooleanExtra(KEY_HIDE_TITLE, false) ? View.GONE : View.VISIBLE);

        // The color extra is handed to statusBarColor as a color resource id; when it is absent
        // the theme color resource is used.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(intent.getBooleanExtra(KEY_DARK_FONT, false))
                .statusBarColor(intent.getIntExtra(KEY_COLOR, R.color.uni_mat_theme_color))
                .init();

        webView = findViewById(R.id.webView);
        webView.loadUrl(url);

        // 绑定完成后回到首页
        receiver = new WifiSettingBroadcastReceiver() {
            // onReceive is overridden without calling super, so only the reload runs for this
            // receiver.
            @Override
            public void onReceive(Context context, Intent intent) {
                webView.loadUrl(url);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(WifiSettingBroadcastReceiver.H5_BACK_TO_HOMEPAGE));
    }

    @Override
    protected void onDestroy() {
        // Each onCreate registers a new receiver, and this removes that one so it does not outlive
        // the page.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
