/*
 * Builds each key from 16 independent draws over the 62 characters of CHARS, about 95 bits in all
 * (16 × log2 62).
 */
package com.zaltedex.smc.crypto;

import java.security.SecureRandom;

/**
 * Random keys for the AES envelope: 16 letters and digits from SecureRandom.
 */
public final class RandomKeyHelper {
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();

    public static String nextKey() {
        StringBuilder key = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            // nextInt(62) yields 0 to 61, so every index falls inside CHARS.
            key.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return key.toString();
    }
}
