/*
 * Stand-in for the Aliyun IoT cloud API (a cloud that can't be had here). It answers the three
 * paths that the app sends from the products that a run registers, keeps the bindings it makes
 * (a user bind needs the iotAuth that names the user), and answers anything unknown with a
 * non-200 code and a message. Replies come on the main thread.
 */
package com.aliyun.iot.aep.sdk.apiclient;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IoTAPIClient {

    static final IoTAPIClient INSTANCE = new IoTAPIClient();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String[]> products = new ArrayList<>();
    private final List<String> bindings = new ArrayList<>();

    /** Registers a product (a run's own call). */
    public static synchronized void registerProduct(String productId, String productKey, String name) {
        INSTANCE.products.add(new String[]{productId, productKey, name});
    }

    /** Bindings made, as "productKey/deviceName" (a run's own call). */
    public static synchronized List<String> getBindings() {
        return new ArrayList<>(INSTANCE.bindings);
    }

    public void send(IoTRequest request, IoTCallback callback) {
        final IoTResponse response = answer(request.getPath(), request.getAuthType(), request.getParams());
        handler.post(() -> callback.onResponse(request, response));
    }

    private synchronized IoTResponse answer(String path, String authType, Map<String, Object> params) {
        if ("/thing/productInfo/queryProductKey".equals(path)) {
            String[] product = find(0, params.get("productId"));
            return product == null ? notFound("productId") : ok("productKey", product[1]);
        }
        if ("/thing/allProductInfo/getByProductKey".equals(path)) {
            String[] product = find(1, params.get("productkey"));
            return product == null ? notFound("productkey") : ok("productKey", product[1], "name", product[2]);
        }
        if ("/awss/token/user/bind".equals(path)) {
            String[] product = find(1, params.get("productKey"));
            Object deviceName = params.get("deviceName");
            Object token = params.get("token");
            if (product == null) {
                return notFound("productKey");
            }
            if (!"iotAuth".equals(authType)) {
                return new IoTResponse(401, "a user bind needs iotAuth", null);
            }
            if (deviceName == null || token == null || TextUtils.isEmpty(token.toString())) {
                return new IoTResponse(400, "deviceName and token are required", null);
            }
            bindings.add(product[1] + "/" + deviceName);
            return ok("productKey", product[1], "deviceName", deviceName.toString());
        }
        return new IoTResponse(404, "unknown api path: " + path, null);
    }

    private String[] find(int column, Object value) {
        for (String[] product : products) {
            if (value != null && product[column].equals(value.toString())) {
                return product;
            }
        }
        return null;
    }

    private static IoTResponse notFound(String param) {
        return new IoTResponse(404, "no product for " + param, null);
    }

    private static IoTResponse ok(String... keyValues) {
        JSONObject data = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        return new IoTResponse(200, "success", data);
    }
}
