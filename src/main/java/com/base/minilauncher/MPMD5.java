/*
 * Computes a 32-character lower-case hex MD5 signature over a string joined with a key.
 */
package com.base.minilauncher;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MPMD5 {
    /**
     * Lower-case hex MD5 of data followed by key.
     */
    public static String sign(String data, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // String concatenation turns a null data or key into the text null rather than
            // failing.
            byte[] bytes = digest.digest((data + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0 to 255 and %02x pads it, so byte -1 gives
                // ff and 10 gives 0a.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
