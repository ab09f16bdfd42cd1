/*
 * Checks that AESUtils encryption changes the text, that decryption restores it exactly, and that
 * decrypting empty input answers null.
 */
package com.calvalio.networkprobe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESUtilsTest {

    @Test
    public void encryptThenDecryptGivesTheTextBack() {
        String json = "{\"switch\":1,\"hosts\":[\"127.0.0.1\"]}";
        String sealed = AESUtils.getInstance().encrypt(json);
        assertNotEquals(json, sealed);
        assertEquals(json, AESUtils.getInstance().decrypt(sealed));
        assertNull(AESUtils.getInstance().decrypt(""));
    }
}
