package com.obravel.www.utils;

public class MacUtil {
    /**
     * mac地址加法
     *
     * @param mac   mac地址
     * @param value 偏移量
     * @return
     */
    public static String getMacAdd(String mac, int value) {
        // Parses as hex and adds the value, padded with zeros to the given width, e.g. "0012AB" + 1
        // gives "0012AC", and the result is upper-case. A parse failure throws instead of being
        // caught.
        return String.format("%0" + mac.length() + "X", Long.parseLong(mac, 16) + value);
    }

    /**
     * 在当前 mac 地址上减去 value，解析失败时返回空字符串
     *
     * @param bleMac
     * @return
     */
    public static String getMacMinus(String bleMac, int value) {
        String s = "";
        try {
            // Lower-case result, unlike getMacAdd, padded with zeros to the given width. A negative
            // result prints as two's complement, e.g. "0" − 1 gives "ffffffffffffffff".
            s = String.format("%0" + bleMac.length() + "x", Long.parseLong(bleMac, 16) - value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

}
