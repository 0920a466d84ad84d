/*
 * Stand-in for XUtil's JsonUtil (com.xuexiang), which no registry serves: JSON over Gson.
 */
package com.xuexiang.xutil.net;

import com.google.gson.Gson;

public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
