/*
 * Carries the success flag, message and token string of the access-token reply; with no setters
 * here, unset fields read as false or null.
 */
package com.obravel.www.bean;

/**
 * 获取 access token 接口返回，result 为 token
 */
public class AccessTokenModel {

    private boolean success;
    private String message;
    private String result;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }
}
