/*
 * Stand-in for the Aliyun IoT app SDK's sign-in service: keeps the logged-in state; an auth code
 * with any non-blank text signs in, a blank one is refused; logout needs a session. Callbacks
 * run on the main thread.
 */
package com.aliyun.iot.aep.sdk.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class LoginBusiness {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static boolean loggedIn;

    public static boolean isLogin() {
        return loggedIn;
    }

    public static void login(ILoginCallback callback) {
        loggedIn = true;
        HANDLER.post(callback::onLoginSuccess);
    }

    public static void authCodeLogin(String authCode, ILoginCallback callback) {
        if (authCode == null || TextUtils.isEmpty(authCode.trim())) {
            HANDLER.post(() -> callback.onLoginFailed(401, "invalid auth code"));
            return;
        }
        loggedIn = true;
        HANDLER.post(callback::onLoginSuccess);
    }

    public static void logout(ILogoutCallback callback) {
        if (!loggedIn) {
            HANDLER.post(() -> callback.onLogoutFailed(401, "not logged in"));
            return;
        }
        loggedIn = false;
        HANDLER.post(callback::onLogoutSuccess);
    }
}
