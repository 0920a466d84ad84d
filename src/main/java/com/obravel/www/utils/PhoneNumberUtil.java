/*
 * Declares a tag constant, a public constructor and a static action() with an empty body.
 */
package com.obravel.www.utils;

public class PhoneNumberUtil {

    private static final String TAG = "PhoneNumberUtil";


    public PhoneNumberUtil() {
    }

    public static void action() {
    }

}
