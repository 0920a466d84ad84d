/*
 * Throttles repeated clicks per key. It finds the OnceClick for the key in a LimitQueue built with
 * 20, or creates and enqueues one on first use, then returns true for a repeat.
 */
package com.obravel.www.utils;

public class PreventClicksUtil {

    private static LimitQueue<OnceClick> queue = new LimitQueue<>(20);

    /**
     * 防止重复点击
     * @param obj 每个点击监听方法特定标识, 如果为null就使用方法名
     */
    public static boolean check(Object obj) {
        // Stack index 1 is the caller of check, so a null key uses the calling method's name.
        String methodName = obj == null ? new Throwable().getStackTrace()[1].getMethodName() : obj.toString();
        for (OnceClick item : queue.getArrayList()) {
            if (item.getMethodName().equals(methodName)) {
                return item.check();
            }
        }
        OnceClick onceClick = new OnceClick(methodName);
        queue.offer(onceClick);
        return onceClick.check();
    }


}
