/*
 * Abstract receiver with no onReceive, so subclasses must handle the broadcasts. It holds the
 * broadcast action strings and the Bluetooth and page-navigation action names that senders and
 * receivers share.
 */
package com.obravel.www.receiver;

import android.content.BroadcastReceiver;

public abstract class WifiSettingBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "WifiSettingBroadcastReceiver";

    public static final String ACTION = "wifi_setting_broad_cast";

    public static final String BLUETOOTH_ACTIVATION_SUCCESS_ACTION = "BLUETOOTH_ACTIVATION_SUCCESS_ACTION";
    public static final String BLUETOOTH_SEARCH_FINISH_ACTION = "BLUETOOTH_SEARCH_FINISH_ACTION";

    public final static String H5_BACK_TO_HOMEPAGE = "H5_BACK_TO_HOMEPAGE";

}
