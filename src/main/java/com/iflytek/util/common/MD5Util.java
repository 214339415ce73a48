package com.iflytek.util.common;

/**
 * MD5 of a text as lower-case hex, as the servers' md5 headers and signatures have it.
 */
public final class MD5Util {

    private MD5Util() {
    }

    public static String getMD5(String text) {
        return MD5.toMD5(text);
    }
}
