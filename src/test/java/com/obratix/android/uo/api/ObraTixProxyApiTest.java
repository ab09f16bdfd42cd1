/*
 * Tests the privacy-protocol fetch that BSPrivacyProtocolTask makes through httpList. It covers
 * parsing of the server's model, the mapping of a 5xx reply, a 4xx reply and an unreachable server
 * to ObraTixProxyApiException codes, and failover across entries. In failover the serving entry
 * moves to the front of the list. fetchProtocol runs the task and waits on the main looper for the
 * ProtocolResponse it hands back.
 */
package com.obratix.android.uo.api;

import static com.obratix.android.uo.StandInServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.obratix.android.uo.Constants;
import com.obratix.android.uo.StandInServerRule;
import com.obratix.android.uo.model.ProtocolModel;
import com.obratix.android.uo.model.ProtocolResponse;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ObraTixProxyApiTest {
    @Rule public StandInServerRule rule = new StandInServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    private ProtocolResponse fetchProtocol() {
        AtomicReference<ProtocolResponse> got = new AtomicReference<>();
        new BSPrivacyProtocolTask(context, got::set).execute();
        await(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void protocolFetchParsesTheServersModel() {
        // The server's protocol map is edited before the fetch, so version 7 must come through
        // into the parsed model.
        rule.api.protocol.put("protocol_version", 7);
        ProtocolResponse response = fetchProtocol();

        assertEquals(200, response.getCode());
        ProtocolModel model = response.getProtocolModel();
        assertEquals(1, model.getPrivacySwitch());
        assertEquals(7, model.getProtocolVersion());
        assertEquals("https://game.sdkvendor.example/uosdk_privacy/h5/", model.getPrivacyUrl());
        StandInServer.Request request = rule.server.requests(null, "/api/client/protocol").get(0);
        assertEquals("1001", request.param("game_id"));
        // Requests must carry a non-empty sign next to game_id 1001, along with the SDK's own
        // User-Agent.
        assertFalse(request.param("sign").isEmpty());
        assertEquals("Mozilla/5.0 UO-SDK-Client", request.header("User-Agent"));
    }

    @Test
    public void protocolFailuresReachTheTaskAsTheirCodes() {
        // A route registered for every host replaces the normal answer; a 503 reply maps to
        // CODE_SERVER_ERROR.
        rule.server.register(null, "/api/client/protocol", r -> StandInServer.Response.text(503, "busy"));
        assertEquals(ObraTixProxyApiException.CODE_SERVER_ERROR, fetchProtocol().getCode());

        // a host's own route wins over the any-host one
        for (String host : new String[] {"127.0.0.1", "api1.sdk-host.example", "api2.sdk-host.example"}) {
            // Every host the request might reach gets a 404, so whichever one serves, the task
            // sees CODE_CLIENT_ERROR.
            rule.server.register(host, "/api/client/protocol", r -> StandInServer.Response.text(404, "gone"));
        }
        assertEquals(ObraTixProxyApiException.CODE_CLIENT_ERROR, fetchProtocol().getCode());

        // With the server stopped no connection succeeds, and the task reports CODE_NO_NETWORK.
        rule.server.stop();
        assertEquals(ObraTixProxyApiException.CODE_NO_NETWORK, fetchProtocol().getCode());
    }

    @Test
    public void aFailingServerIsSkippedAndTheNextOneServesAndMovesFirst() {
        // Puts an entry on port 1 ahead of the working one, so the first attempt fails without
        // reaching the server.
        Constants.setHttpList("http://127.0.0.1:1");

        assertEquals(200, fetchProtocol().getCode());

        List<StandInServer.Request> served = rule.server.requests(null, "/api/client/protocol");
        // Only the working entry served the request, and afterwards it is first in httpList while
        // the failing entry stays in the list.
        assertEquals(1, served.size());
        assertEquals("127.0.0.1", served.get(0).host);
        assertEquals("http://127.0.0.1", Constants.httpList.getFirst());
        assertTrue(Constants.httpList.contains("http://127.0.0.1:1"));
    }
}
