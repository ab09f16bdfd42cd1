/*
 * Runs the whole SDK as the example game calls it, against the rule's local server, with
 * MiCommplatform set to a fixed account and a chosen pay result. startGame writes application
 * meta-data (app id 1001, key, channel 2), clears the game's log of heard callback lines, gives
 * ExampleSplashActivity a fresh GameSdkProxy and builds the game activity. Most tests call
 * initAndAgree first, because init succeeds only after the protocol page is answered. Because the
 * SDK works asynchronously, the helpers wait for lines in ExampleGameActivity.heard, for started
 * intents or for dialog fragments by tag.
 */
package com.obratix.example;

import static com.obratix.android.uo.StandInServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import com.base.commonlib.buvid.SPUtils;
import com.base.commonlib.device.AttriBlackHelper;
import com.base.commonlib.device.AttriMapTable;
import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.ValueType;
import com.calvalio.networkprobe.GscNetworkProbeHelper;
import com.calvalio.networkprobe.bean.ProbeHostResult;
import com.calvalio.networkprobe.listener.NetworkProbeListener;
import com.calvalio.networkprobe.view.NetworkProbeActivity;
import com.obratix.android.dc.DataCollect;
import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.ProtocolObserver;
import com.obratix.android.uo.StandInServerRule;
import com.obratix.android.uo.imp.GameSdkProxy;
import com.obratix.android.uo.model.UserExtData;
import com.obratix.android.uo.utils.StringUtils;
import com.obratix.android.uo.view.BSGameProtocolH5Activity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.AttriConfigStandIn;
import standin.StandInServer;

/** The SDK through its start, as the example game calls it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkProxyTest {
    @Rule public StandInServerRule rule = new StandInServerRule();
    private ExampleGameActivity game;

    @Before
    public void startGame() {
        Bundle meta = new Bundle();
        meta.putInt("BILIGAME_APPID", 1001);
        meta.putString("BILIGAME_APPKEY", "key-1001");
        meta.putInt("BILIGAME_CHANNELID", 2);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = meta;
        ExampleGameActivity.heard.clear();
        // Pay starts as unpaid, so the first pay fails until a test sets the result to 0.
        MiCommplatform.getInstance().setPayResult(MiCommplatform.PAY_UNPAID);
        MiCommplatform.getInstance().setAccount("1000001", "player");
        // The proxy is held in a static field; a fresh one per test keeps state from one test out
        // of the next.
        ExampleSplashActivity.sdk = new GameSdkProxy();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    @After
    public void stopObserving() {
        // The proxy observes ProtocolObserver, so it is removed to stop later protocol answers
        // from reaching this test's instance.
        ProtocolObserver.getInstance().deleteObserver(ExampleSplashActivity.sdk);
    }

    private void awaitHeard(String start) {
        await(() -> ExampleGameActivity.heard.stream().anyMatch(line -> line.startsWith(start)));
    }

    private Activity awaitPage() {
        Intent[] started = new Intent[1];
        // Drains started intents until one targets BSGameProtocolH5Activity, skipping all others;
        // the array lets the lambda keep the matching intent.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && BSGameProtocolH5Activity.class.getName().equals(started[0].getComponent().getClassName()));
        return Robolectric.buildActivity(BSGameProtocolH5Activity.class, started[0]).setup().get();
    }

    /** The player answers the protocol page through its JS interface. */
    private void answer(Activity page, String json) throws Exception {
        WebView web = page.findViewById(page.getResources().getIdentifier("bsgame_privacy_web", "id", page.getPackageName()));
        Field name = BSGameProtocolH5Activity.class.getDeclaredField("JAVASCRIPT_NAME");
        name.setAccessible(true);
        Object bridge = shadowOf(web).getJavascriptInterface((String) name.get(null));
        // Calls finishWithJson reflectively by name, as the page's script would.
        bridge.getClass().getMethod("finishWithJson", String.class).invoke(bridge, json);
    }

    private void initAndAgree() throws Exception {
        game.init();
        answer(awaitPage(), "{\"type\":1}");
        awaitHeard("init onSuccess");
    }

    private void loginAsPlayer() {
        game.sdk.login(game);
        awaitHeard("onLoginSuccess");
        game.setUserExtData(UserExtData.Type.EnterServer, "301", "r1");
    }

    @Test
    public void initAgreesThroughTheProtocolPageAndGatesTheUdid() throws Exception {
        // The udid is withheld as "" until the player agrees.
        assertEquals("", game.sdk.getUdid(game));
        initAndAgree();
        assertEquals("1001", BSGameInfo.getInstance().appId);
        assertEquals("2", BSGameInfo.getInstance().channelId);
        assertNotEquals("", game.sdk.getUdid(game));
        assertTrue(MiCommplatform.getInstance().isUserAgreed());

        // a page the game opens itself answers -1: it must not run init again
        for (Runnable show : new Runnable[]{() -> game.sdk.showPrivacyProtocol(game),
                () -> game.sdk.showUserProtocol(game), () -> game.sdk.showUnregisterAccountProtocol(game)}) {
            show.run();
            answer(awaitPage(), "{\"type\":1}");
        }
        // Across init and the three pages the game opened itself, exactly one init success is
        // heard.
        assertEquals(1, ExampleGameActivity.heard.stream().filter(l -> l.startsWith("init onSuccess")).count());
    }

    @Test
    public void aFailedProtocolFetchShowsTheRetryDialogWhoseRefreshFetchesAgain() throws Exception {
        boolean[] down = {true};
        // While down, the handler answers with code 1 and the fetch fails. Afterwards it serves
        // the privacy switches on, so the protocol page opens.
        rule.server.register(null, "/api/client/protocol", r -> down[0]
                ? StandInServer.Response.json("{\"code\":1,\"message\":\"busy\"}")
                : StandInServer.Response.json("{\"code\":0,\"privacy_switch\":1,\"privacy_pop_switch\":1}"));
        game.init();
        // The server is flipped up only once the retry dialog is visible, so the first fetch is
        // sure to fail.
        click("COMMON_ERROR_FRAGMENT", "tv_common_refresh", () -> down[0] = false);
        answer(awaitPage(), "{\"type\":1}");
        awaitHeard("init onSuccess");
    }

    @Test
    public void loginPayAndTheAccountCallsAnswerTheGame() throws Exception {
        initAndAgree();
        assertFalse(game.sdk.isLogin(game));
        loginAsPlayer();
        assertTrue(game.sdk.isLogin(game));
        assertEquals(2, game.sdk.channelid());
        game.setUserExtData(UserExtData.Type.CreateRole, "301", "r1");
        // Creating a role sends reports to infoc.example with actionname create_role and
        // game_zone; the test waits for both.
        await(() -> rule.server.requests("infoc.example", "/").stream().anyMatch(r -> "create_role".equals(r.param("actionname")))
                && rule.server.requests("infoc.example", "/").stream().anyMatch(r -> "game_zone".equals(r.param("actionname"))));

        game.pay(600, "gems");
        // PAY_UNPAID makes this pay fail. After setPayResult(0), the legacy pay succeeds, and its
        // line carries both trade numbers and result=true.
        awaitHeard("pay onFailed");
        MiCommplatform.getInstance().setPayResult(0);
        game.payLegacy(300, "coins");
        awaitHeard("pay8 onSuccess");
        String paid = ExampleGameActivity.heard.stream().filter(l -> l.startsWith("pay8 onSuccess")).findFirst().get();
        assertTrue(paid, paid.contains("bs_out_trade_no=") && paid.contains("out_trade_no=") && paid.contains("result=true"));
        game.sdk.singleGamePay(game, "gems", game.listener("singleGamePay"));
        awaitHeard("singleGamePay onSuccess");
        game.queryHistoryOrders();
        // The history answer lists three orders.
        awaitHeard("queryHistoryOrders onSuccess orders=3");

        ExampleGameActivity.heard.clear();
        game.sdk.swichUser(game);
        awaitHeard("onLoginSuccess");
        // Switching user first reports onLogout and then a new login success.
        assertEquals("onLogout", ExampleGameActivity.heard.get(0));
        game.sdk.logout(game);
        // Logout adds a third heard line after those two.
        await(() -> ExampleGameActivity.heard.size() == 3);
        assertFalse(game.sdk.isLogin(game));
        game.sdk.exit(game, () -> ExampleGameActivity.say("onExit"));
        awaitHeard("onExit");
    }

    @Test
    public void antiAddictionAndRealNameAnswerFromTheLoggedInAccount() throws Exception {
        initAndAgree();
        game.sdk.antiAddictionQuery(game, game.listener("anti"));
        // Before login, the anti-addiction query fails with code -1.
        awaitHeard("anti onFailed ObraTixError{-1, 请先登录}");
        // The account's age is set on the server before login, so the query reports age=15 with
        // auth_stats=1.
        rule.api.account("1000001").age = 15;
        loginAsPlayer();
        game.sdk.antiAddictionQuery(game, game.listener("anti"));
        String anti = ExampleGameActivity.heard.get(ExampleGameActivity.heard.size() - 1);
        assertTrue(anti, anti.startsWith("anti onSuccess") && anti.contains("age=15") && anti.contains("auth_stats=1"));
        game.sdk.realNameRegister(game, game.listener("realname"));
        awaitHeard("realname onSuccess");

        // With authStats 0 for the switched-in account, realNameRegister fails with code -11004.
        rule.api.account("1000001").authStats = 0;
        game.sdk.swichUser(game);
        await(() -> ExampleGameActivity.heard.stream().filter(l -> l.startsWith("onLoginSuccess")).count() == 2);
        game.sdk.realNameRegister(game, game.listener("realname"));
        awaitHeard("realname onFailed ObraTixError{-11004");
    }

    @Test
    public void initAppliesTheServedAttributeConfig() throws Exception {
        // Blocking the model field in the served attribute config makes the cached device model
        // read as "" once init has applied the config.
        AttriConfigStandIn.get().blockedField.add(AttriMapTable.CODE_MODEL);
        initAndAgree();
        await(() -> AttriBlackHelper.isAttriInBlack(AttriMapTable.CODE_MODEL));
        assertEquals("", DeviceUtil.getInstance(game).getModel(ValueType.CACHE));
    }

    @Test
    public void loginGoesOnWhenTheFetchedProtocolHasBothSwitchesOff() throws Exception {
        initAndAgree();
        // The account protocol switch is stored as set, and both switches are turned off on the
        // server, so login must finish with no page to answer.
        SPUtils.put(game, "protocol_switch_account", true);
        rule.api.protocol.put("privacy_switch", 0);
        rule.api.protocol.put("user_agreement_switch", 0);
        game.sdk.login(game);
        awaitHeard("onLoginSuccess");
    }

    @Test
    public void aDifferentAccountsLoginBringsTheProtocolBackAtTheNextLogin() throws Exception {
        initAndAgree();
        game.sdk.login(game);
        awaitHeard("onLoginSuccess");
        game.sdk.logout(game);
        // A different account logs in once without any page. After logout, its next login shows
        // the protocol page, which must be answered before the second onLoginSuccess arrives.
        MiCommplatform.getInstance().setAccount("mi_77", "other");
        ExampleGameActivity.heard.clear();
        game.sdk.login(game);
        awaitHeard("onLoginSuccess");
        game.sdk.logout(game);
        game.sdk.login(game);
        answer(awaitPage(), "{\"type\":1}");
        await(() -> ExampleGameActivity.heard.stream().filter(l -> l.startsWith("onLoginSuccess")).count() == 2);
    }

    @Test
    public void lifecycleForwardingStartsAndStopsTheHeartbeat() throws Exception {
        initAndAgree();
        // the heartbeat's switch comes with the SDK config that init fetches in the background
        await(() -> StringUtils.needUpdate(game));
        loginAsPlayer();
        // The heartbeat starts only after login. Resume then sets ONLINE, stop sets OFFLINE and
        // destroy sets DESTROYED.
        await(() -> DataCollect.getInstance().isStarted());
        game.onResume();
        assertEquals(DataCollect.State.ONLINE, DataCollect.getInstance().getState());
        game.onPause();
        game.onStop();
        assertEquals(DataCollect.State.OFFLINE, DataCollect.getInstance().getState());
        game.onDestroy();
        assertEquals(DataCollect.State.DESTROYED, DataCollect.getInstance().getState());
    }

    @Test
    public void theProbeScreenOpensAfterInitFetchedItsConfigAndTheProbeReportsEachHost() throws Exception {
        initAndAgree();
        // The probe screen can open only once init has fetched the probe config.
        await(() -> GscNetworkProbeHelper.isAvailable(game));
        game.sdk.showNetworkProbeUI(game);
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NetworkProbeActivity.class.getName(), screen.getComponent().getClassName());
        List<ProbeHostResult> results = new CopyOnWriteArrayList<>();
        game.sdk.startNetworkProbe(game, new NetworkProbeListener() {
            @Override public void onComplete(List<ProbeHostResult> list) { results.addAll(list); }
            @Override public void onError(String msg) { ExampleGameActivity.say("probe onError " + msg); }
        });
        await(() -> !results.isEmpty());
        // The first result must be a success, for a host ending in /probe.
        assertTrue(results.get(0).host, results.get(0).result && results.get(0).host.endsWith("/probe"));
    }

    @Test
    public void closeAccountRunsDescriptionProtocolRecordConfirmAndEnding() throws Exception {
        initAndAgree();
        loginAsPlayer();
        game.sdk.closeAccountWithUserInfo("[{\"role_name\":\"hero\",\"server_name\":\"S1\"}]", game.listener("closeAccount"));
        // Closing an account runs a fixed sequence: apply in the description dialog opens the
        // protocol page, then, after agreeing, continue on the record view, abandon in the confirm
        // dialog and continue in the ending dialog.
        click("CloseAccountDescDialogFragment", "tc_bsgame_account_unregister_apply");
        answer(awaitPage(), "{\"type\":1}");
        click("CloseAccountDescDialogFragment", "tv_bsgame_account_unregister_record_continue");
        click("CloseAccounConfirmDialogFragment", "tv_bsgame_account_unregister_record_abandon");
        click("CloseAccountEndingDialogFragment", "bsgame_account_unregister_ending_continue");
        awaitHeard("closeAccount onSuccess");
    }

    private void click(String tag, String id) {
        click(tag, id, () -> { });
    }

    /** Waits for the dialog with this tag, runs before, then clicks its view with this id name. */
    private void click(String tag, String id, Runnable before) {
        DialogFragment[] dialog = new DialogFragment[1];
        int viewId = game.getResources().getIdentifier(id, "id", game.getPackageName());
        // Waits until the fragment exists, its dialog is created and the view is inflated, since
        // each step happens asynchronously.
        await(() -> (dialog[0] = (DialogFragment) game.getFragmentManager().findFragmentByTag(tag)) != null
                && dialog[0].getDialog() != null && dialog[0].getDialog().findViewById(viewId) != null);
        // before runs once the dialog is ready but before the click, so a test can change server
        // state in between.
        before.run();
        dialog[0].getDialog().findViewById(viewId).performClick();
    }
}
