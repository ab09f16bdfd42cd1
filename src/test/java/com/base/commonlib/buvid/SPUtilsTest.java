/*
 * Checks the common-library settings store: before any put, get returns the given default and
 * getBuvid returns null; after a put, boolean, int and String values read back as stored.
 */
package com.base.commonlib.buvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    @Test
    public void valuesReadBackWithTheirTypesAndDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test fresh preferences, so these keys start unset and the
        // defaults come back.
        assertEquals(true, SPUtils.get(context, "is_new_user", true));
        assertEquals(100, SPUtils.get(context, "privacy_version", 100));
        assertNull(SPUtils.getBuvid(context));

        SPUtils.put(context, "is_new_user", false);
        SPUtils.put(context, "privacy_version", 3);
        SPUtils.put(context, "user_account_uid", "u1");
        // The stored false wins over the default true, so the result cannot come from the default.
        assertEquals(false, SPUtils.get(context, "is_new_user", true));
        assertEquals(3, (int) SPUtils.get(context, "privacy_version", 100));
        assertEquals("u1", SPUtils.get(context, "user_account_uid", ""));
    }
}
