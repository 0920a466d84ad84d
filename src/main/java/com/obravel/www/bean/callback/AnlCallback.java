/*
 * Base network callback that counts socket timeouts before passing every error to the subclass's
 * onErr.
 */
package com.obravel.www.bean.callback;

import android.util.Log;

import com.zhy.http.okhttp.callback.Callback;

import java.net.SocketTimeoutException;

import okhttp3.Call;

/**
 * 通用网络请求回调类，新callback通过继承该类实现定制
 */
public abstract class AnlCallback<T> extends Callback<T> {

    private static final String TAG = AnlCallback.class.getSimpleName();

    /**
     * 网络请求超时阈值
     */
    public static final int THRESHOLD = 2;
    /**
     * socket超时次数计数器
     */
    public static int SOCKET_TIMEOUT_COUNTER = 0;

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.e(TAG, "SOCKET_TIMEOUT_COUNTER = " + AnlCallback.SOCKET_TIMEOUT_COUNTER);
        if (e instanceof SocketTimeoutException) {
            SOCKET_TIMEOUT_COUNTER++;
        }
        // Runs for every error, whether or not it was a timeout, after the counter update.
        onErr(call, e, id);
    }

    public abstract void onErr(Call call, Exception e, int id);

}
