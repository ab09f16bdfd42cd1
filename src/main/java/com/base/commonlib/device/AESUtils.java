/*
 * Encrypts and decrypts strings with AES in ECB mode and PKCS5 padding, exchanging ciphertext as
 * Base64 text without line breaks. One process-wide instance holds the secret key; on first use
 * the key is padded with '0' characters to 32, wrapped in a SecretKeySpec and used to build the
 * encrypt and decrypt Ciphers, each created once and reused. Caught failures are printed and
 * turned into a null result.
 */
package com.base.commonlib.device;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    private static AESUtils INSTANCE;
    private static final String DEFAULT_VALUE = "0";
    public static final int SECRET_KEY_LENGTH = 32;//加密Key的长度
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    private static final String KEY_ALGORITHM = "AES";
    private static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");
    private static final String TAG = "AESUtils";

    private String secretKey;

    private Cipher encryptCipher;
    private Cipher decryptCipher;
    private Key key;

    /**
     * Double-checked lazy creation: only the key from the first call is used, and later calls get
     * the same instance whatever key they pass.
     */
    public static AESUtils getInstance(String secretKey) {
        if (INSTANCE == null) {
            // The lock is the class's own string constant, held only while the instance is
            // created.
            synchronized (CIPHER_ALGORITHM) {
                if (INSTANCE == null) {
                    INSTANCE = new AESUtils(secretKey);
                }
            }
        }

        return INSTANCE;
    }

    private AESUtils(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * 生成加密Cipher
     */
    private Cipher getEncryptCipher() {
        // Built once and cached; if creation or init throws, the field stays null, creation is
        // retried on the next call and encrypt returns null meanwhile.
        if (encryptCipher == null) {
            try {
                encryptCipher = Cipher.getInstance(CIPHER_ALGORITHM);
                encryptCipher.init(Cipher.ENCRYPT_MODE, getKey());
            } catch (Exception e) {
                e.printStackTrace();
                encryptCipher = null;
            }
        }

        return encryptCipher;
    }

    /**
     * 生成解密Cipher
     */
    private Cipher getDecryptCipher() {
        if (decryptCipher == null) {
            try {
                decryptCipher = Cipher.getInstance(CIPHER_ALGORITHM);
                decryptCipher.init(Cipher.DECRYPT_MODE, getKey());
            } catch (Exception e) {
                e.printStackTrace();
                decryptCipher = null;
            }
        }

        return decryptCipher;
    }

    /**
     * 生成加密key
     */
    private Key getKey() {
        if (key == null) {
            // Runs once and the padded text replaces secretKey. E.g. "abc" gets 29 '0' characters,
            // giving 32 ASCII characters and a 32-byte key; if the UTF-8 length is not a valid AES
            // key size, cipher init fails and the Ciphers stay null.
            secretKey = toMakeKey(secretKey, SECRET_KEY_LENGTH, DEFAULT_VALUE);
            key = new SecretKeySpec(secretKey.getBytes(CHARSET_UTF8), KEY_ALGORITHM);
        }

        return key;
    }

    /**
     * 加密
     */
    public String encrypt(String data) {
        // Null or empty input returns null without building the cipher.
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        Cipher cipher = getEncryptCipher();
        if (cipher != null) {
            try {
                // Plaintext is encoded as UTF-8, and decrypt decodes with the same charset.
                byte[] encryptByte = cipher.doFinal(data.getBytes(CHARSET_UTF8));
                return AESUtils.base64Encode(encryptByte);
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 解密
     */
    public String decrypt(String base64Data) {
        if (TextUtils.isEmpty(base64Data)) {
            return null;
        }

        Cipher cipher = getDecryptCipher();
        if (cipher != null) {
            try {
                // Invalid Base64, a wrong key and bad padding all end in the catch and yield null.
                byte[] data = AESUtils.base64Decode(base64Data);
                byte[] bytes = cipher.doFinal(data);
                return new String(bytes, CHARSET_UTF8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 将secretKey补全为length位的String
     */
    private static String toMakeKey(String secretKey, int length, String fill) {
        //获取密钥长度
        int strLen = secretKey.length();

        //判断长度是否小于应有的长度
        if (strLen < length) {
            //补全位数
            StringBuilder builder = new StringBuilder();
            //将key添加至builder中
            builder.append(secretKey);
            //遍历添加默认值至builder中，补满length位
            for (int i = 0; i < length - strLen; i++) {
                // Appends fill (length - strLen) times; with a one-character fill such as "0" the
                // result has exactly length characters.
                builder.append(fill);
            }
            //赋值
            secretKey = builder.toString();
        }

        // Keys already at or above length are returned unchanged, not truncated.
        return secretKey;
    }

    /**
     * base64解码
     */
    public static byte[] base64Decode(String base64Data) {
        // NO_WRAP matches base64Encode, so no line breaks are produced or expected.
        return Base64.decode(base64Data, Base64.NO_WRAP);
    }

    /**
     * base64编码
     */
    public static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
