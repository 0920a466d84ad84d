/*
 * Stand-in for BluetoothKit's ByteUtils: bytes to lower-case hex and hex back to bytes.
 */
package com.inuker.bluetooth.library.utils;

public class ByteUtils {

    public static String byteToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xff));
            }
        }
        return builder.toString();
    }

    public static byte[] stringToBytes(String text) {
        if (text == null) {
            return new byte[0];
        }
        int length = text.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
