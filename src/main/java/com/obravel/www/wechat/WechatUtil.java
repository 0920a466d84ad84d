/*
 * Starts a WeChat login through the open SDK. The first getInstance builds the IWXAPI for
 * WX_APP_ID and registers that id once. login then checks that WeChat is installed and sends a
 * SendAuth request for the snsapi_userinfo scope, showing a toast when either step fails. Nothing
 * here receives the authorization reply.
 */
package com.obravel.www.wechat;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录：通过微信开放平台 SDK 发起授权请求
 */
public class WechatUtil {

    // 微信开放平台应用 AppID，发布前替换为应用自己的
    public static final String WX_APP_ID = "wx_app_id_placeholder";

    private static WechatUtil instance;
    private final IWXAPI api;

    private WechatUtil() {
        // The last argument turns on the SDK's signature check of the WeChat app.
        api = WXAPIFactory.createWXAPI(Utils.getApp(), WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
    }

    public static WechatUtil getInstance() {
        if (instance == null) {
            synchronized (WechatUtil.class) {
                if (instance == null) {
                    instance = new WechatUtil();
                }
            }
        }
        return instance;
    }

    public void login() {
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShort("未安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state carries the current time in milliseconds, so each request gets a different
        // value.
        req.state = "wechat_login_" + System.currentTimeMillis();
        if (!api.sendReq(req)) {
            ToastUtils.showShort("微信授权请求发送失败");
        }
    }
}
