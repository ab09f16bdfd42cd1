/*
 * Tests MiGameSdkImpl against a scripted MiCommplatform singleton and the local server. setUp
 * gives the channel account mi_9 a successful login and an unpaid pay result. It registers a user
 * listener that stores the User, error or "logout" in login, and calls init with payListener,
 * whose answers go to paid. Pay tests start with loginAsPlayer, which logs in and then reports
 * EnterServer role data, because pay throws IllegalStateException until both have happened.
 */
package com.obratix.android.uo.imp;

import static com.obratix.android.uo.StandInServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.ObraTixErrorCode;
import com.obratix.android.uo.ProtocolType;
import com.obratix.android.uo.StandInServerRule;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.OrderListCallbackListener;
import com.obratix.android.uo.callback.UserListener;
import com.obratix.android.uo.model.HistoryOrderModel;
import com.obratix.android.uo.model.OrderInfo;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserExtData;
import com.obratix.android.uo.view.BSGameProtocolH5Activity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MiGameSdkImplTest {
    @Rule public StandInServerRule rule = new StandInServerRule();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The platform is a singleton shared by every test, so setUp resets its account and results
     * each time.
     */
    private final MiCommplatform mi = MiCommplatform.getInstance();
    private final MiGameSdkImpl sdk = new MiGameSdkImpl();
    /**
     * Holds a User, an ObraTixError or the string "logout", whichever listener method ran last.
     */
    private final AtomicReference<Object> login = new AtomicReference<>();
    private final AtomicReference<Object> paid = new AtomicReference<>();

    private final CallbackListener payListener = new CallbackListener() {
        @Override public void onSuccess(Bundle bundle) { paid.set(bundle); }
        @Override public void onFailed(ObraTixError error) { paid.set(error); }
    };

    @Before
    public void setUp() {
        mi.setAccount("mi_9", "nick");
        mi.setLoginResult(0);
        mi.setPayResult(MiCommplatform.PAY_UNPAID);
        sdk.setUserListener(new UserListener() {
            @Override public void onLoginSuccess(User user) { login.set(user); }
            @Override public void onLoginFailed(ObraTixError error) { login.set(error); }
            @Override public void onLogout() { login.set("logout"); }
        });
        sdk.init(activity, payListener);
        // Cleared after init so that only answers to later pay calls are read.
        paid.set(null);
    }

    private Object login() {
        // Reset before each attempt, so the await waits for this login's own answer.
        login.set(null);
        sdk.login(activity);
        await(() -> login.get() != null);
        return login.get();
    }

    private void loginAsPlayer() {
        login();
        // Role r7 named hero on server 301; order.create sends the role name and role id.
        UserExtData data = new UserExtData();
        data.dataType = UserExtData.Type.EnterServer;
        data.roleInfo = new UserExtData.RoleInfo();
        data.roleInfo.id = "r7";
        data.roleInfo.name = "hero";
        data.serverInfo = new UserExtData.ServerInfo();
        data.serverInfo.id = "301";
        sdk.setUserExtData(activity, data);
    }

    private Object awaitPaid() {
        await(() -> paid.get() != null);
        return paid.get();
    }

    /**
     * moneyAmount is in cents: 600 makes the channel ask for 6 and 1200 for 12. extInfo comes back
     * as the channel's cpUserInfo.
     */
    private static OrderInfo order(int cents, String tradeNo) {
        OrderInfo info = new OrderInfo();
        info.moneyAmount = cents;
        info.productCount = 60;
        info.tradeNo = tradeNo;
        info.subject = "gems";
        info.extInfo = "ext-" + tradeNo;
        return info;
    }

    @Test
    public void loginGivesThePlatformUserOfTheChannelAccount() {
        User user = (User) login();
        assertEquals("mi_9", user.channelUID);
        assertEquals(rule.api.account("mi_9").userId, user.userID);
        assertTrue(sdk.isLogin(activity));

        // logout fires onLogout on the listener, and afterwards isLogin reports false.
        sdk.logout(activity);
        assertEquals("logout", login.get());
        assertFalse(sdk.isLogin(activity));
    }

    @Test
    public void channelLoginCodesReachTheListenerAsTheyMap() {
        // Channel results and the error codes they map to: -12 becomes cancelled, -102 and -50
        // become failed, and -104 becomes -11004.
        int[][] cases = {{-12, ObraTixErrorCode.LOGIN_CANCELLED}, {-102, ObraTixErrorCode.LOGIN_FAILED},
                {-104, -11004}, {-50, ObraTixErrorCode.LOGIN_FAILED}};
        for (int[] c : cases) {
            mi.setLoginResult(c[0]);
            assertEquals(c[1], ((ObraTixError) login()).getErrorCode());
        }
        // For -18006 no listener method runs at all, so the looper is idled once instead of using
        // await, which would time out.
        mi.setLoginResult(-18006);
        login.set(null);
        sdk.login(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(login.get());
    }

    @Test
    public void serverRefusalsLogOutOrFail() {
        // Server code 500109 turns into a logout callback, while 510001 becomes an error with that
        // code, and the player stays logged out.
        rule.api.account("mi_9").code = 500109;
        assertEquals("logout", login());
        rule.api.account("mi_9").code = 510001;
        assertEquals(510001, ((ObraTixError) login()).getErrorCode());
        assertFalse(sdk.isLogin(activity));
    }

    @Test
    public void exitAnswersTheGameWhenThePlayerConfirms() {
        AtomicReference<Boolean> exited = new AtomicReference<>(false);
        // await returns once exit runs the game's callback.
        sdk.exit(activity, () -> exited.set(true));
        await(exited::get);
    }

    @Test
    public void payCreatesTheOrderThenTheChannelAnswersUnpaid() {
        loginAsPlayer();
        sdk.pay(activity, order(600, "g-1"), payListener);

        // The server order is created first and the channel then answers unpaid, which reaches the
        // listener as PAY_FAILED.
        assertEquals(ObraTixErrorCode.PAY_FAILED, ((ObraTixError) awaitPaid()).getErrorCode());
        StandInServer.Request created = rule.server.requests(null, "/api/client/order.create").get(0);
        assertEquals("600", created.param("total_fee"));
        assertEquals("g-1", created.param("out_trade_no"));
        assertEquals("hero", created.param("role"));
        MiBuyInfo asked = mi.getLastBuyInfo();
        assertEquals(6, asked.getAmount());
        // The channel's cpOrderId is the order_no the server stored for the created order.
        assertEquals(rule.api.account("mi_9").orders.get(0).get("order_no"), asked.getCpOrderId());
        assertEquals("ext-g-1", asked.getCpUserInfo());

        // With a pay result of 0, the success Bundle carries the game's trade number, the server's
        // order id as bs_out_trade_no, and result true.
        mi.setPayResult(0);
        paid.set(null);
        sdk.pay(activity, order(600, "g-2"), payListener);
        Bundle bundle = (Bundle) awaitPaid();
        assertEquals("g-2", bundle.getString("out_trade_no"));
        assertEquals(mi.getLastBuyInfo().getCpOrderId(), bundle.getString("bs_out_trade_no"));
        assertTrue(bundle.getBoolean("result"));
    }

    @Test
    public void eightArgumentPayCancelsAndServerRefusalsReachTheListener() {
        loginAsPlayer();
        // -18004 from the channel maps to PAY_CANCELLED; the eight-argument form's 1200 cents
        // reach the channel as 12.
        mi.setPayResult(-18004);
        sdk.pay(activity, 1200, "gems", 120, "g-3", "gems", "ext", payListener);
        assertEquals(ObraTixErrorCode.PAY_CANCELLED, ((ObraTixError) awaitPaid()).getErrorCode());
        assertEquals(12, mi.getLastBuyInfo().getAmount());

        // The age is changed on the server and the player logs in again, so the 6000-cent order is
        // refused with 500015.
        rule.api.account("mi_9").age = 16;
        loginAsPlayer();
        paid.set(null);
        sdk.pay(activity, 6000, "gems", 600, "g-4", "gems", "ext", payListener);
        assertEquals(500015, ((ObraTixError) awaitPaid()).getErrorCode());
    }

    @Test
    public void singleGamePayAndHistoryGoThroughTheServer() {
        loginAsPlayer();
        mi.setPayResult(0);
        // Paying by product id still goes through order.create with the product and role, and the
        // channel is asked for 9, a sum the game never passed.
        sdk.singleGamePay(activity, "p-1", payListener);
        assertTrue(awaitPaid() instanceof Bundle);
        StandInServer.Request created = rule.server.requests(null, "/api/client/order.create").get(0);
        assertEquals("p-1", created.param("product_id"));
        assertEquals("hero", created.param("role"));
        assertEquals("r7", created.param("role_id"));
        assertEquals(9, mi.getLastBuyInfo().getAmount());

        AtomicReference<List<HistoryOrderModel>> history = new AtomicReference<>();
        // Days 30, page size 10 and an empty token request the first page, whose first order is
        // p-1.
        sdk.queryHistoryOrders(activity, 30, 10, "", new OrderListCallbackListener() {
            @Override public void onSuccess(List<HistoryOrderModel> orders, boolean more, String token) { history.set(orders); }
            @Override public void onFailed(ObraTixError error) { fail(error.toString()); }
        });
        await(() -> history.get() != null);
        assertEquals("p-1", history.get().get(0).product_id);
    }

    @Test
    public void protocolPagesOpenWithTheirType() {
        // Both protocol pages open BSGameProtocolH5Activity, told apart only by the protocol_type
        // extra.
        sdk.showPrivacyProtocol(activity);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(BSGameProtocolH5Activity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(ProtocolType.PRIVACY_PROTOCOL, privacy.getSerializableExtra("protocol_type"));
        sdk.showUnregisterAccountProtocol(activity);
        assertEquals(ProtocolType.UNREGISTER_ACCOUNT, shadowOf(activity).getNextStartedActivity().getSerializableExtra("protocol_type"));
    }

    @Test
    public void payBeforeLoginOrRoleDataThrows() {
        // Step 0 runs before login and step 1 after login but without role data; both pay forms
        // must throw at each step, and no order.create may reach the server.
        for (int step = 0; step < 2; step++) {
            try {
                sdk.pay(activity, order(600, "g-5"), payListener);
                fail("pay went on");
            } catch (IllegalStateException expected) {
            }
            try {
                sdk.pay(activity, 600, "gems", 60, "g-6", "gems", "ext", payListener);
                fail("pay went on");
            } catch (IllegalStateException expected) {
            }
            login();
        }
        assertTrue(rule.server.requests(null, "/api/client/order.create").isEmpty());
    }
}
