/*
 * Builds random strings of the asked length from 36 digits and lower-case letters, each character
 * drawn by one shared SecureRandom; length zero gives an empty string, a negative length throws.
 */
package com.iflytek.util.common;

import java.security.SecureRandom;

/**
 * Random serial numbers (salts) of letters and digits.
 */
public final class UUIDUtils {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();

    private UUIDUtils() {
    }

    public static String sn(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
