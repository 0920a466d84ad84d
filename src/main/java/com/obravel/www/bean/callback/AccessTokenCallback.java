/*
 * Reads the HTTP response body as text and maps it to an AccessTokenModel with Gson. Timeout
 * counting and error handling come from AnlCallback.
 */
package com.obravel.www.bean.callback;

import android.util.Log;

import com.google.gson.Gson;
import com.obravel.www.bean.AccessTokenModel;

import okhttp3.Response;

public abstract class AccessTokenCallback extends AnlCallback<AccessTokenModel> {

    private static final String TAG = AccessTokenCallback.class.getSimpleName();

    @Override
    public AccessTokenModel parseNetworkResponse(Response response, int id) throws Exception {
        // OkHttp's string() consumes the body, so the text is kept in one variable, then logged by
        // length and parsed.
        String result = response.body().string();
        Log.e(TAG, "response length = " + result.length());
        return new Gson().fromJson(result, AccessTokenModel.class);
    }
}
