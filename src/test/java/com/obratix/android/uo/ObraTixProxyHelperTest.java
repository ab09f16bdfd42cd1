/*
 * Exercises ObraTixProxyHelper and ObraTixProxyApi against the local server that the rule starts
 * for each test. Each listener writes its User, Bundle, error or page into an AtomicReference, and
 * await idles the main looper until that reference is set, because answers are delivered there.
 * login() is shared by several tests and returns either a User or an ObraTixError, so each caller
 * casts to the outcome it expects. Server behaviour is scripted per account through rule.api
 * before the call.
 */
package com.obratix.android.uo;

import static com.obratix.android.uo.StandInServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import com.obratix.android.uo.api.BSCollectApi;
import com.obratix.android.uo.api.BSCollectApiTask;
import com.obratix.android.uo.api.BSUploadDeviceInfoTask;
import com.obratix.android.uo.api.ObraTixProxyApi;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.OrderListCallbackListener;
import com.obratix.android.uo.callback.UserListener;
import com.obratix.android.uo.model.HistoryOrderModel;
import com.obratix.android.uo.model.OrderModel;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserParam;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ObraTixProxyHelperTest {
    /**
     * Before each test this starts the server, fills BSGameInfo with app 1001 and server 301, and
     * points httpList at 127.0.0.1.
     */
    @Rule public StandInServerRule rule = new StandInServerRule();
    /**
     * A real set-up Activity is needed only as the context the helper calls take.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Logs the channel account in; returns the user, or the error as a failed user's message. */
    private Object login(String channelUid) {
        // Holds the User on success or the ObraTixError on failure; null means the server has not
        // answered yet.
        AtomicReference<Object> got = new AtomicReference<>();
        ObraTixProxyHelper.doGetBSOpenId(activity, new UserListener() {
            @Override public void onLoginSuccess(User user) { got.set(user); }
            @Override public void onLoginFailed(ObraTixError error) { got.set(error); }
            @Override public void onLogout() { }
        }, new UserParam(null, channelUid, "session-" + channelUid, "nick"));
        await(() -> got.get() != null);
        return got.get();
    }

    /**
     * Adapts a CallbackListener so that a success Bundle or a failure error lands in the same
     * reference.
     */
    private static CallbackListener into(AtomicReference<Object> got) {
        return new CallbackListener() {
            @Override public void onSuccess(Bundle bundle) { got.set(bundle); }
            @Override public void onFailed(ObraTixError error) { got.set(error); }
        };
    }

    @Test
    public void openIdLoginGivesThePlatformUser() {
        // account() returns the server-side record for that channel uid; the age set here comes
        // back as user.age.
        rule.api.account("mi_42").age = 16;
        User user = (User) login("mi_42");

        assertEquals(rule.api.account("mi_42").userId, user.userID);
        assertEquals("mi_42", user.channelUID);
        assertEquals(16, user.age);
        assertTrue(user.user_token.startsWith("tk"));
        // The first request the server logged on the login path, from any host; it must carry the
        // session id from the UserParam.
        StandInServer.Request request = rule.server.requests(null, "/api/client/login.openid").get(0);
        assertEquals("session-mi_42", request.param("session_id"));
    }

    @Test
    public void theServersLoginRefusalsReachTheListenerAsErrors() {
        // Each refusal code uses its own account, so one code's setting cannot leak into the
        // other's login.
        for (int code : new int[] {500109, 510001}) {
            rule.api.account("mi_" + code).code = code;
            assertEquals(code, ((ObraTixError) login("mi_" + code)).getErrorCode());
        }
    }

    @Test
    public void createdOrdersAreListedPageByPage() throws Exception {
        User user = (User) login("mi_1");
        for (String tradeNo : new String[] {"g-1", "g-2"}) {
            OrderModel order = new OrderModel(user.userID, "nick", "hero", "301", 600, 60, tradeNo, "gems", "ext");
            // createOrder is called without await and fills bs_trade_no on the passed order
            // itself, which the next line checks.
            ObraTixProxyApi.createOrder(activity, user.user_token, order);
            assertTrue(order.bs_trade_no.startsWith("BS"));
        }

        AtomicReference<Object[]> page = new AtomicReference<>();
        // Stores orders, hasMore and the next-page token as one array; a failure is stored as a
        // one-element array holding the error.
        OrderListCallbackListener listener = new OrderListCallbackListener() {
            @Override public void onSuccess(List<HistoryOrderModel> orders, boolean hasMore, String token) {
                page.set(new Object[] {orders, hasMore, token});
            }
            @Override public void onFailed(ObraTixError error) { page.set(new Object[] {error}); }
        };
        // A page size of 1 and an empty token give the first page: g-1, with hasMore true because
        // g-2 remains.
        ObraTixProxyHelper.queryHistoryOrder(activity, user, 30, "", 1, listener);
        await(() -> page.get() != null);
        assertEquals("g-1", ((List<HistoryOrderModel>) page.get()[0]).get(0).out_trade_no);
        assertEquals(true, page.get()[1]);

        String next = (String) page.get()[2];
        // The reference is cleared so the await below waits for the second page instead of
        // returning the first.
        page.set(null);
        // Passing back the token from the first page yields g-2 with its 600 money and hasMore
        // false, since no order follows it.
        ObraTixProxyHelper.queryHistoryOrder(activity, user, 30, next, 1, listener);
        await(() -> page.get() != null);
        HistoryOrderModel second = ((List<HistoryOrderModel>) page.get()[0]).get(0);
        assertEquals("g-2", second.out_trade_no);
        assertEquals(600, second.money);
        assertEquals(false, page.get()[1]);
    }

    @Test
    public void unregisterInitThenApplyClosesTheAccount() {
        User user = (User) login("mi_5");
        AtomicReference<Object> got = new AtomicReference<>();
        // The init step answers with a Bundle whose "ret" text contains the user's id.
        ObraTixProxyHelper.initUnregisterAccount(activity, into(got), user.user_token);
        await(() -> got.get() != null);
        assertTrue(((Bundle) got.get()).getString("ret").contains(user.userID));

        got.set(null);
        // Apply answers with a voucher number and a close_time in seconds, which must lie ahead of
        // now (millis divided by 1000).
        ObraTixProxyHelper.applyUnregisterAccount(activity, user.user_token, into(got));
        await(() -> got.get() != null);
        Bundle applied = (Bundle) got.get();
        assertFalse(applied.getString("voucher_no").isEmpty());
        assertTrue(applied.getLong("close_time") > System.currentTimeMillis() / 1000);
        // Once closing is applied, the account's login is refused with 500101.
        assertEquals(500101, ((ObraTixError) login("mi_5")).getErrorCode());

        got.set(null);
        // An unknown token makes init fail with 500004.
        ObraTixProxyHelper.initUnregisterAccount(activity, into(got), "no-such-token");
        await(() -> got.get() != null);
        assertEquals(500004, ((ObraTixError) got.get()).getErrorCode());
    }

    @Test
    public void collectAndDeviceReportsArriveWithTheirFields() {
        // Three reports are started here: a login event, an activate event from the collector's
        // init, and a device upload. The await below waits for two requests on the collector host
        // and one on the device host.
        new BSCollectApi(activity, "301", "100001").login(0, "mi_42", 0);
        BSCollectApiTask.init(activity);
        new BSUploadDeviceInfoTask(activity).execute();
        await(() -> rule.server.requests("infoc.example", "/").size() == 2
                && rule.server.requests("device1.sdk-host.example", "/device/upload").size() == 1);

        Map<String, StandInServer.Request> byAction = new HashMap<>();
        // Collector requests are keyed by their actionname, so login and activate can be checked
        // separately.
        for (StandInServer.Request r : rule.server.requests("infoc.example", "/")) byAction.put(r.param("actionname"), r);
        StandInServer.Request login = byAction.get("login");
        // These reports go out over https, unlike the http entry in httpList.
        assertEquals("https", login.scheme);
        assertEquals("1001", login.param("app_id"));
        assertEquals("100001", login.param("uid"));
        assertEquals("301", login.param("server_id"));
        assertEquals("mi_42", login.param("account"));
        assertEquals("3.2.0", login.param("sdk_ver"));
        assertEquals("1001", byAction.get("activate").param("app_id"));
        StandInServer.Request device = rule.server.requests("device1.sdk-host.example", "/device/upload").get(0);
        assertEquals("1001", device.param("game_id"));
        // device_info is JSON text and must hold a "brand" key.
        assertTrue(device.param("device_info").contains("\"brand\""));
    }
}
