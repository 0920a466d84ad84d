/*
 * Sends POSTs for the update library through OkHttpUtils, with the body format fixed at
 * construction: either the params map as JSON or a URL-encoded form built by toForm. asyncPost
 * pairs the body with its media type and adds the given headers. It then relays the outcome to the
 * library's Callback, passing the exception to onError or the raw response text to onSuccess.
 */
package com.obravel.www.utils;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xutil.net.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 基于 OkHttpUtils 的网络请求，结果通过 IUpdateHttpService.Callback 返回
 */
public class OKHttpUpdateHttpService implements IUpdateHttpService {

    // true: 参数以 json 提交；false: 以表单提交
    private final boolean mIsPostJson;

    public OKHttpUpdateHttpService(boolean isPostJson) {
        mIsPostJson = isPostJson;
    }

    public void asyncPost(String url, Map<String, String> headers, Map<String, Object> params, final Callback callBack) {
        String content;
        MediaType mediaType;
        if (mIsPostJson) {
            content = JsonUtil.toJson(params);
            mediaType = MediaType.parse("application/json;charset=utf-8");
        } else {
            content = toForm(params);
            mediaType = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
        }
        OkHttpUtils.postString().url(url).headers(headers).content(content).mediaType(mediaType)
                .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callBack.onError(e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        callBack.onSuccess(response);
                    }
                });
    }

    /**
     * Joins encoded key=value pairs with '&' in the map's iteration order; for example a→"x y" and
     * b→1 give "a=x+y&b=1", a null value becomes "null", and an empty map gives "".
     */
    private static String toForm(Map<String, Object> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only satisfies the checked
            // exception.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
