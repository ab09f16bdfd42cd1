/*
 * Encrypts and decrypts strings with AES through one shared instance, turning ciphertext into
 * single-line Base64 text. The key is derived once from the secretKey field by hashing it with
 * SHA-1 and keeping the first 16 bytes. Each direction's Cipher is built lazily with that key and
 * cached for later calls. encrypt and decrypt return null for empty input and for any failure
 * rather than throwing, so callers must check for null.
 */
package com.calvalio.networkprobe.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    private static final String KEY_ALGORITHM = "AES";
    private static final String DEFAULT_VALUE = "0";

    /**
     * A SHA-1 digest is 20 bytes; getKey keeps only the first 16, giving a 128-bit AES key.
     */
    public static final int SECRET_KEY_LENGTH = 16;
    private static final String TAG = "AESUtils";

    private String secretKey = "YOUR_SECRET_KEY";
    private Key key;
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    private static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");
    private static AESUtils INSTANCE;

    public static AESUtils getInstance() {
        if (INSTANCE == null) {
            // Locks on the CIPHER_ALGORITHM constant, the same monitor the cipher getters use; the
            // second null check stops a thread that waited here from building another instance.
            synchronized (CIPHER_ALGORITHM) {
                if (INSTANCE == null) {
                    INSTANCE = new AESUtils();
                }
            }
        }
        return INSTANCE;
    }

    private AESUtils() {
    }

    /**
     * Builds the cipher once and reuses it; if creation or init throws, the field is reset to null
     * so the next call tries again, and encrypt returns null meanwhile.
     */
    private Cipher getEncryptCipher() {
        if (encryptCipher == null) {
            synchronized (CIPHER_ALGORITHM) {
                if (encryptCipher == null) {
                    try {
                        encryptCipher = Cipher.getInstance(CIPHER_ALGORITHM);
                        encryptCipher.init(Cipher.ENCRYPT_MODE, getKey());
                    } catch (Exception e) {
                        encryptCipher = null;
                        e.printStackTrace();
                    }
                }
            }
        }
        return encryptCipher;
    }

    private Cipher getDecryptCipher() {
        if (decryptCipher == null) {
            synchronized (CIPHER_ALGORITHM) {
                if (decryptCipher == null) {
                    try {
                        decryptCipher = Cipher.getInstance(CIPHER_ALGORITHM);
                        decryptCipher.init(Cipher.DECRYPT_MODE, getKey());
                    } catch (Exception e) {
                        decryptCipher = null;
                        e.printStackTrace();
                    }
                }

            }
        }
        return decryptCipher;
    }

    /**
     * Caches the key after the first successful derivation; when toMakeKey returns null the field
     * stays null and derivation is attempted again on the next call.
     */
    private Key getKey() {
        if (key == null) {
            byte[] sha1Key = toMakeKey(secretKey);
            if (sha1Key != null) {
                key = new SecretKeySpec(Arrays.copyOf(sha1Key, SECRET_KEY_LENGTH), KEY_ALGORITHM);
            }
        }
        return key;
    }

    private static byte[] toMakeKey(String secretKey) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            return sha.digest(secretKey.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 加密字符串
     */
    public String encrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        Cipher encryptCipher = getEncryptCipher();
        if (encryptCipher != null) {
            try {
                // PKCS5 padding rounds the output up to the next multiple of 16 bytes: a 5-byte
                // string gives 16 bytes of ciphertext and 24 Base64 characters, and a 16-byte
                // string gives 32 bytes.
                byte[] encryptByte = encryptCipher.doFinal(value.getBytes(CHARSET_UTF8));
                return base64Encode(encryptByte);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 解密字符串
     */
    public String decrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        Cipher decryptCipher = getDecryptCipher();
        if (decryptCipher != null) {
            try {
                // Malformed Base64, or ciphertext made with another key that fails the padding
                // check, throws and ends in the null return below.
                byte[] decryptFrom = base64Decode(value);
                byte[] decryptByte = decryptCipher.doFinal(decryptFrom);
                return new String(decryptByte, CHARSET_UTF8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static byte[] base64Decode(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    public static String base64Encode(byte[] buf) {
        return Base64.encodeToString(buf, Base64.NO_WRAP);
    }
}
