/*
 * Encrypts strings with an RSA public key and decrypts them with a private key, both held as
 * Base64 strings in static fields, using PKCS#1 v1.5 padding applied block by block.
 * encryptByPublicKey parses the public key once and caches it, while decryptByPrivateKey parses
 * the private key on every call. createKey swaps both strings and the cached public key for a
 * fresh 2048-bit pair, so keys used after it match each other. Checked failures are printed and
 * end in a null return.
 */
package com.base.commonlib.device;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAUtils {


    /**
     * decryptByPrivateKey cuts its input at this size, so it has to equal the key's modulus length
     * in bytes; it is also the encrypt buffer's starting capacity.
     */
    private static final int DECRYPT_LENGTH = 256; //解密数据分段长度（2048 bit，这里实际为256 byte）


    /**
     * With PKCS#1 padding a 2048-bit key takes at most 245 bytes per block, and 128 stays under
     * that. For example, 300 UTF-8 bytes are encrypted as chunks of 128, 128 and 44, giving 3 ×
     * 256 = 768 ciphertext bytes.
     */
    private static final int ENCRYPT_LENGTH = 128; //加密数据分段长度

    private static final String RSA = "RSA";

    /**
     * ECB here means each chunk is encrypted as its own independent RSA block.
     */
    private static final String RSA_ALGORITHM = "RSA/ECB/PKCS1Padding";

    /**
     * volatile lets the unlocked first null check in encryptByPublicKey see a key published by
     * another thread.
     */
    private static volatile RSAPublicKey rsaPublicKey;


    /**
     * Parsed as X.509 SubjectPublicKeyInfo; not final because createKey overwrites it.
     */
    private static String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzDC5qlzyJGUPPN8iewYyVCo4ov7tZNtnC/StB04dR+AzU1+Htl1fKGcfCbZsVnVOA7MFdt1vqK9DpsJrJ+HmoSw+KQuHuY0V3IlFlh16aN6VnZaWWIvRLZgUDQjCKK5P8ZE23MHZ1+rrNE5pRoK+khE3ZHLY6Km6nMQZQ4nApBh/EvIZsT/Agp5qGOI5BqXWAKDxhbclqz/qdrgwrAKsS5vkXdzolP6RtV6JRoNVxitoCJGMCIp+soX7vTHLUwu22Oiq850MjR1CHokAqxgkU0+B8MyPzTTH/3/lSXLm1QWog5bdsRLJgiV5AEpNvc/bmCXL9Sgu4QkQfo2HPRCbmwIDAQAB";
    /**
     * Parsed as PKCS#8 by loadPrivateKey; createKey overwrites it.
     */
    private static String PRIVATE_KEY = "PRIVATE_KEY_PLACEHOLDER";

    public static final Charset UTF8 = Charset.forName("UTF-8");




    /**
     * 从字符串中加载公钥
     *
     * @return 公钥
     */
    private static RSAPublicKey loadPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        // NO_WRAP decoding matches the single-line Base64 that createKey writes.
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP));
        return (RSAPublicKey) keyFactory.generatePublic(keySpec);
    }



    /**
     * 公钥加密
     *
     * @param data 待加密数据
     * @return 密文，失败时返回 null
     */
    public static String encryptByPublicKey(String data) {
        try {
            if (rsaPublicKey == null) {
                // The second null check inside the lock stops two threads that both saw null from
                // parsing the key twice.
                synchronized(RSA_ALGORITHM) {
                    if (rsaPublicKey == null) {
                        rsaPublicKey = loadPublicKey();
                    }
                }
            }
            // A new Cipher is made per call because Cipher instances hold state and are not meant
            // to be shared between threads.
            final Cipher cipher = Cipher.getInstance(RSA_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
            byte[] bytesContent = data.getBytes(UTF8);

            int inputLen = bytesContent.length;
            int offLen = 0;//偏移量
            int i = 0;
            ByteArrayOutputStream bout = new ByteArrayOutputStream(DECRYPT_LENGTH);
            while (inputLen - offLen > 0) {
                if (inputLen - offLen > ENCRYPT_LENGTH) {
                    // doFinal produces a full 256-byte block for each chunk and resets the cipher,
                    // so the same instance serves the next chunk.
                    bout.write(cipher.doFinal(bytesContent, offLen, ENCRYPT_LENGTH));
                } else {
                    bout.write(cipher.doFinal(bytesContent, offLen, inputLen - offLen));
                }
                i++;
                // The offset is recomputed from the chunk count: 0, 128, 256 and so on.
                offLen = ENCRYPT_LENGTH * i;
            }
            byte[] encryptedData = bout.toByteArray();
            return Base64.encodeToString(encryptedData, Base64.NO_WRAP);//分段加密


        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after one of the caught checked exceptions.
        return null;
    }



    /**
     * 从字符串中加载私钥
     *
     * @return 私钥
     */
    private static RSAPrivateKey loadPrivateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.NO_WRAP));
        return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
    }


    /**
     * 私钥解密
     *
     * @param data 待解密数据
     * @return 明文，失败时返回 null
     */
    public static String decryptByPrivateKey(String data) {
        //base64字符串转byte
        try {
            // Parsed on each call, unlike the cached public key.
            RSAPrivateKey privateKey = loadPrivateKey();
            final Cipher cipher = Cipher.getInstance(RSA_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] dataBytes = Base64.decode(data, Base64.NO_WRAP);
            int inputLen = dataBytes.length;
            int offLen = 0;//偏移量
            int i = 0;
            ByteArrayOutputStream bout = new ByteArrayOutputStream(inputLen);
            while (inputLen - offLen > 0) {
                // Input is expected to be whole 256-byte blocks; 768 bytes decode as three blocks,
                // and a shorter trailing piece makes doFinal throw, which ends in null.
                if (inputLen - offLen > DECRYPT_LENGTH) {
                    bout.write(cipher.doFinal(dataBytes, offLen, DECRYPT_LENGTH));
                } else {
                    bout.write(cipher.doFinal(dataBytes, offLen, inputLen - offLen));
                }
                i++;
                offLen = DECRYPT_LENGTH * i;
            }
            // Uses the platform default charset, which on Android is UTF-8.
            return new String(bout.toByteArray());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Replaces both static key strings for this process with a fresh 2048-bit pair, and the cached
     * public key with the new one, so encryption and decryption use the same pair.
     */
    public static void createKey() {
        try {
            KeyPairGenerator keyPairGen;
            keyPairGen = KeyPairGenerator.getInstance(RSA);
            // 2048 bits gives the 256-byte blocks that DECRYPT_LENGTH assumes.
            keyPairGen.initialize(2048);
            // 生成密匙对

            KeyPair keyPair = keyPairGen.generateKeyPair();
            // 得到私钥

            PrivateKey privateKey = keyPair.getPrivate();
            PRIVATE_KEY = Base64.encodeToString(privateKey.getEncoded(), Base64.NO_WRAP);

            PublicKey

                    publicKey = keyPair.getPublic();
            PUBLIC_KEY = Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
            // The cache is set directly, so the next encrypt uses this key without parsing
            // PUBLIC_KEY.
            rsaPublicKey = (RSAPublicKey) publicKey;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

}
