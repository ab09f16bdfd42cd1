/*
 * Hashes a UTF-8 string with MessageDigest and prints the 16-byte digest as 32 hex characters;
 * sign joins content and key with no separator.
 */
package com.obratix.android.uo.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signatures: the MD5 of the content followed by the key, as lower-case hex.
 */
public class MD5 {

    public static String sign(String content, String key) {
        return md5(content + key);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The 0xff mask prints byte -1 as "ff", not a sign-extended value, and %02x pads
                // 0x0a to "0a", so each byte gives exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Gives "" when the runtime has no MD5 provider.
            return "";
        }
    }
}
