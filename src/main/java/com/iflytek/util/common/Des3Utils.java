package com.iflytek.util.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (ECB, PKCS5 padding) of the pay platform's requests and replies. The key text's
 * first 24 bytes are the key; data that doesn't decrypt throws IllegalArgumentException.
 */
public final class Des3Utils {

    private Des3Utils() {
    }

    private static byte[] crypt(int mode, String key, byte[] data) {
        try {
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(keyBytes, "DESede"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] des3EncodeECB(String key, String data) {
        return crypt(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] des3DecodeECB(String key, byte[] data) {
        return crypt(Cipher.DECRYPT_MODE, key, data);
    }
}
