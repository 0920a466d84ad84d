/*
 * Shared string keys for QR code, MAC and auth code values, plus a bus tag for device-info events.
 */
package com.obravel.www.utils;

public class AnlConstants {
    public static final String KEY_QRCODE = "KEY_QRCODE";
    public static final String KEY_MAC = "KEY_MAC";
    public static final String KEY_AUTH_CODE = "KEY_AUTH_CODE";

    public static final String BUS_TAG_DEVICE_INFO = "BUS_TAG_DEVICE_INFO";
}
