/*
 * Checks the format of a locally made trace id and that a server id replaces it until an empty one
 * is set.
 */
package com.base.commonlib.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TraceIdTest {

    @Test
    public void localIdHasItsFormatAndServerIdWinsUntilCleared() {
        TraceId traceId = new TraceId();
        String local = traceId.getTraceId();
        assertTrue(local, local.matches("[0-9a-f]{32}:[0-9a-f]{16}:0:0"));
        // Characters 16 to 31 of the 32-character part equal the 16-character part at 33 to 48, so
        // the second field repeats the second half of the first.
        assertEquals(local.substring(16, 32), local.substring(33, 49));

        traceId.updateServiceTraceId("server-id");
        assertEquals("server-id", traceId.getTraceId());
        // An empty server id restores the same local id, so the local id is made once per
        // instance.
        traceId.updateServiceTraceId("");
        assertEquals(local, traceId.getTraceId());
    }
}
