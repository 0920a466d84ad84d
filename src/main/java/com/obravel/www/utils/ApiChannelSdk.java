/*
 * Calls the IoT cloud API over HTTPS to resolve a device's product details and to bind it to the
 * current user, chaining requests through their callbacks. getProductKey and bind each write
 * productKey from their response into the DeviceInfo and then pass that same object to
 * getProductName. getProductName stores the product name in regDeviceName and posts a
 * MessageDeviceEvent carrying the object. Because the caller's DeviceInfo is changed in place
 * across these asynchronous steps, subscribers receive the very object the caller passed in. A
 * request failure or non-200 code ends the chain with a toast, while null data ends it silently.
 */
package com.obravel.www.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.blankj.utilcode.util.ToastUtils;
import com.obravel.www.event.MessageDeviceEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ApiChannelSdk {

    /**
     * 根据 productId 查询 productKey，成功后继续获取产品名称
     *
     * @param deviceInfo
     */
    public static void getProductKey(final DeviceInfo deviceInfo) {
        // First step of a chain: productId gives productKey, and productKey then gives the product
        // name. A non-200 response (shown in a long toast) or null data ends the chain with no
        // event posted.
        Map<String, Object> iotRequestJava = new HashMap<>();
        iotRequestJava.put("productId", deviceInfo.productId);
        IoTRequest request = new IoTRequestBuilder()
                .setScheme(Scheme.HTTPS)
                .setPath("/thing/productInfo/queryProductKey")
                .setApiVersion("1.1.4")
                .setParams(iotRequestJava).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                e.printStackTrace();
                ToastUtils.showShort(e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (200 != ioTResponse.getCode()) {
                    String error = ioTResponse.getMessage();
                    ToastUtils.showLong("code = " + ioTResponse.getCode() + " ; message = " + error);
                } else {
                    Object data = ioTResponse.getData();
                    if (data == null) {
                        return;
                    }
                    // The data is turned into a string and parsed again with fastjson; if the
                    // productKey field is absent, productKey becomes null and the name lookup
                    // still runs with it.
                    JSONObject object = JSON.parseObject(data.toString());
                    String productKey = object.getString("productKey");
                    deviceInfo.productKey = productKey;
                    getProductName(deviceInfo);

                }
            }
        });

    }

    /**
     * 根据 productKey 获取产品名称，结果通过 EventBus 发出
     *
     * @param deviceInfo
     */
    public static void getProductName(final DeviceInfo deviceInfo) {

        Map<String, Object> iotRequestJava = new HashMap<>();
        iotRequestJava.put("productkey", deviceInfo.productKey);
        // This request adds the iotAuth auth type, which the request in getProductKey leaves out.
        IoTRequest request = new IoTRequestBuilder()
                .setScheme(Scheme.HTTPS)
                .setPath("/thing/allProductInfo/getByProductKey")
                .setApiVersion("1.1.5")
                .setAuthType("iotAuth")
                .setParams(iotRequestJava)
                .build();

        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                e.printStackTrace();
                ToastUtils.showShort(e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (200 != ioTResponse.getCode()) {
                    String error = ioTResponse.getMessage();
                    ToastUtils.showLong("code = " + ioTResponse.getCode() + " ; message = " + error);
                } else {
                    Object data = ioTResponse.getData();
                    if (data == null) {
                        return;
                    }
                    JSONObject object = JSON.parseObject(data.toString());
                    // The response's "name" field is stored in regDeviceName, and the event
                    // carries the whole DeviceInfo rather than just the name.
                    String productName = object.getString("name");
                    deviceInfo.regDeviceName = productName;
                    EventBus.getDefault().post(new MessageDeviceEvent(deviceInfo));
                }
            }
        });

    }

    /**
     * 使用设备 token 将设备绑定到当前用户
     */
    public static void bind(final DeviceInfo deviceInfo) {

        // All three values are read from the DeviceInfo as given; a null field goes into the
        // request map as null.
        Map<String, Object> iotRequestJava = new HashMap<>();
        iotRequestJava.put("productKey", deviceInfo.productKey);
        iotRequestJava.put("deviceName", deviceInfo.deviceName);
        iotRequestJava.put("token", deviceInfo.token);
        IoTRequest request = new IoTRequestBuilder()
                .setScheme(Scheme.HTTPS)
                .setPath("/awss/token/user/bind")
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(iotRequestJava)
                .build();

        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // Bind failures are printed and shown; no event is posted.
                e.printStackTrace();
                ToastUtils.showShort(e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (200 != ioTResponse.getCode()) {
                    String error = ioTResponse.getMessage();
                    ToastUtils.showLong("code = " + ioTResponse.getCode() + " ; message = " + error);
                } else {
                    Object data = ioTResponse.getData();
                    if (data == null) {
                        return;
                    }
                    JSONObject object = JSON.parseObject(data.toString());
                    // A successful bind overwrites productKey with the one in the bind response
                    // and reuses the name lookup, so it too ends in a MessageDeviceEvent.
                    String productKey = object.getString("productKey");
                    deviceInfo.productKey = productKey;

                    getProductName(deviceInfo);

                }
            }
        });

    }

}
