/*
 * Returns the MD5 of a string's UTF-8 bytes as lowercase hex.
 */
package com.platform.widget;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * 32位小写 MD5
     */
    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the value positive, and %032x pads leading zeros, so a digest that
            // starts with a zero byte still gives 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
