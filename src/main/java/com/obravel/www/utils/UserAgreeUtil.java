/*
 * Stores whether the user agreement was accepted as a boolean through SPStaticUtils. It reads
 * false until setUserAgreed stores true, and nothing here clears it.
 */
package com.obravel.www.utils;

import com.blankj.utilcode.util.SPStaticUtils;

public class UserAgreeUtil {

    private static final String TAG = "UserAgreeUtil";

    private static final String KEY_IS_USER_AGREEMENT_AGREED = "KEY_IS_USER_AGREEMENT_AGREED";


    public static boolean isUserAgreed() {
        return SPStaticUtils.getBoolean(KEY_IS_USER_AGREEMENT_AGREED, false);
    }

    public static void setUserAgreed() {
        SPStaticUtils.put(KEY_IS_USER_AGREEMENT_AGREED, true);
    }

}
