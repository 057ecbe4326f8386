/*
 * Returns the lowercase hex MD5 digest of a string's UTF-8 bytes. The 16-byte hash gives a result
 * that is always 32 characters long.
 */
package com.solbenex.intelligencecar.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5加密工具类
 */
public class MD5Encoder {

    public static String encode(String string) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking gives 0 to 255, so each byte prints as exactly two hex digits; for example,
            // -1 becomes "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
