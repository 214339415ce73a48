package com.iflytek.util.common;

import android.util.Base64;

/**
 * The digest and Base64 helpers of the pay platform's envelope.
 */
public final class DigestUtils {

    private DigestUtils() {
    }

    public static String md5(String text) {
        return MD5.toMD5(text);
    }

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
