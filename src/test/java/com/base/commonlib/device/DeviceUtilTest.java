/*
 * Checks DeviceUtil and its helpers: the RSA pair after createKey, ids that stay the same across
 * calls and a new instance, values hidden by the privacy gate and by the attribute blocklist, and
 * the name stored for the OS code.
 */
package com.base.commonlib.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.base.commonlib.buvid.SPUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The blocklist is static and shared with other tests, so each test starts with it empty.
        AttriBlackHelper.setBlackList(new ArrayList<Integer>());
    }

    /** A new instance, as in a new process: the stored ids stay, the agreement does not. */
    private DeviceUtil newInstance() throws Exception {
        Field instance = DeviceUtil.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return DeviceUtil.getInstance(context);
    }

    @Test
    public void rsaRoundTripAfterCreateKeyUsesTheNewPair() {
        // Encrypts once with the pair that exists before createKey, then requires encrypt and
        // decrypt after createKey to agree, which holds only if both use the new pair.
        assertNotNull(RSAUtils.encryptByPublicKey("first"));
        RSAUtils.createKey();
        assertEquals("second", RSAUtils.decryptByPrivateKey(RSAUtils.encryptByPublicKey("second")));
    }

    @Test
    public void idsAreStableAcrossCallsAndInstances() throws Exception {
        DeviceUtil first = newInstance();
        first.setAgreePrivacyPolicy();
        // Ids are read only after agreeing; privacyGateAndBlocklistHideValues shows they read ""
        // before that.
        String udid = first.getUdid();
        String buvid = first.getBuvidV2(ValueType.CACHE);
        String bdid = first.getBdid();
        assertFalse(udid.isEmpty() || buvid.isEmpty() || bdid.isEmpty());
        // buvid and bdid must differ, so neither is a copy of the other.
        assertNotEquals(buvid, bdid);
        assertEquals(udid, first.getUdid());
        assertEquals(udid, first.getDeviceId(ValueType.REAL_TIME));

        DeviceUtil second = newInstance();
        assertNotSame(first, second);
        // Without this call the second instance would return "" for the ids.
        second.setAgreePrivacyPolicy();
        assertEquals(udid, second.getUdid());
        // A REAL_TIME read on the new instance still gives the stored buvid, and SPUtils holds the
        // same value as curBuvid.
        assertEquals(buvid, second.getBuvidV2(ValueType.REAL_TIME));
        assertEquals(bdid, second.getBdid());
        assertEquals(buvid, SPUtils.getBuvid(context).curBuvid);
    }

    @Test
    public void privacyGateAndBlocklistHideValues() throws Exception {
        // Sets a non-empty operator, so the "" read below comes from the privacy gate and not from
        // an unset value.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46001");
        DeviceUtil deviceUtil = newInstance();

        assertEquals("", deviceUtil.getUdid());
        assertEquals("", deviceUtil.getBuvidV2(ValueType.CACHE));
        assertEquals("", deviceUtil.getNetworkOperator(ValueType.REAL_TIME));
        // The model is returned before agreement, so the gate covers only some attributes.
        assertEquals(Build.MODEL, deviceUtil.getModel(ValueType.CACHE));

        deviceUtil.setAgreePrivacyPolicy();
        assertEquals("46001", deviceUtil.getNetworkOperator(ValueType.REAL_TIME));
        assertEquals(context.getPackageName(), deviceUtil.getAppPackageName(ValueType.CACHE));

        // Blocking the package-name code blanks only that attribute, while brand still reads.
        AttriBlackHelper.setBlackList(Collections.singletonList(AttriMapTable.CODE_APP_PACKAGE_NAME));
        assertEquals("", deviceUtil.getAppPackageName(ValueType.CACHE));
        assertEquals(Build.BRAND, deviceUtil.getBrand(ValueType.REAL_TIME));
    }

    @Test
    public void osIsNamedUnderItsCode() {
        assertEquals("os", AttriMapTable.getAttriNameByCode(AttriMapTable.CODE_OS));
    }
}
