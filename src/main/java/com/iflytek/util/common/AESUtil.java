package com.iflytek.util.common;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * AES of a text to Base64 text and back, as the cached chapter files hold it.
 */
public final class AESUtil {

    private AESUtil() {
    }

    public static String encrypt(String key, String data) {
        return HBase64.encode(AES.crypt(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String key, String data) {
        return AES.getDecrypt(HBase64.decode(data), key);
    }
}
