/*
 * Three timeouts in milliseconds: 5 s short, 10 s normal, 300 s (five minutes) long.
 */
package com.obravel.www.utils;

public class TOkhttpUtils {
    /*短超时时间*/
    public static final long SHORT_TIMEOUT = 5 * 1000L;
    /*普通超时时间*/
    public static final long NORMAL_TIMEOUT = 10 * 1000L;
    /*长超时时间*/
    public static final long LONG_TIMEOUT = 300 * 1000L;


}
