package com.iflytek.util.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB with PKCS5 padding; the key text's bytes are the key. Cipher text is hex. A key or
 * text that doesn't fit throws IllegalArgumentException.
 */
public final class AES {

    private AES() {
    }

    static byte[] crypt(int mode, String key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String getEncrypt(String text, String key) {
        byte[] data = crypt(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static String getDecrypt(byte[] data, String key) {
        return new String(crypt(Cipher.DECRYPT_MODE, key, data), StandardCharsets.UTF_8);
    }
}
