/*
 * Parses hex text two characters at a time into bytes, dropping an odd last character; "0aff"
 * gives {10, -1}.
 */
package com.iflytek.util.common;

/**
 * Hex text to bytes.
 */
public final class StringConverEngine {

    private StringConverEngine() {
    }

    public static byte[] hexStringToByte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
