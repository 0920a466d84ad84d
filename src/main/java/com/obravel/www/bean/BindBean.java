/*
 * Carries the bind reply's success flag and message; unset fields read as false and null.
 */
package com.obravel.www.bean;

/**
 * 设备绑定接口返回
 */
public class BindBean {

    private boolean success;
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
