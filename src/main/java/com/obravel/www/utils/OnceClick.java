/*
 * Holds one click identifier and the time of its last accepted click, so clicks that come too soon
 * after it can be rejected.
 */
package com.obravel.www.utils;

import java.util.Calendar;

/**
 * 每个点击事件类, 记录该方法上次触发的时间
 */
class OnceClick {
    private String methodName;
    private long lastClickTime;
    private static final int CLICK_DELAY_TIME = 1000;

    OnceClick(String methodName) {
        lastClickTime = 0;
        this.methodName = methodName;
    }

    String getMethodName() {
        return methodName;
    }

    /**
     * 校验是否重复点击
     *
     * @return true 重复点击, false单次点击
     */
    boolean check() {
        long currentTime = Calendar.getInstance().getTimeInMillis();

        // The comparison is strictly greater, so a click exactly 1000 ms later still counts as a
        // repeat. Rejected clicks leave lastClickTime unchanged, and the starting value of 0 lets
        // the first click pass.
        if (currentTime - lastClickTime > CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            return false;
        }
        return true;
    }
}
