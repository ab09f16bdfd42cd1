/*
 * Exercises the container's JavaScript bridge handlers under Robolectric. Before each test, a user
 * and a role are set on the BSWebContainer singleton, and a container page is opened with the
 * business info built from them. Each test then calls handlers through the page helper and
 * compares the JSON answer, the started intents or the tracking store. Tests that touch tracking
 * reset its static fields through reflection, because those outlive a single test.
 */
package com.calvalio.webcontainer.outer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.base.router.launcher.Router;
import com.base.trackingdata.Track;
import com.base.trackingdata.mq.EventMessageQueue;
import com.base.trackingdata.report.ReportTrackInfo;
import com.base.trackingdata.storage.database.DataBaseManager;
import com.calvalio.webcontainer.BridgeHandlerController;
import com.obratix.android.uo.BSWebContainer;
import com.obratix.android.uo.jsbridge.BusinessInfoInternal;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserExtData;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeHandlersTest {
    private final WebContainerTestSupport page = new WebContainerTestSupport();
    private WebContainerActivity activity;

    /**
     * Empty activity that serves as the target of a registered router route.
     */
    public static class RoutedActivity extends Activity {
    }

    /**
     * Public and static so the reflect handler can call it: join("level", 3, '!') gives "level3!".
     */
    public static String join(String text, int count, char mark) {
        return text + count + mark;
    }

    @Before
    public void openContainer() throws Exception {
        // These values come back through the user info handler in
        // infoHandlersAnswerBSWebContainersData.
        User user = new User();
        user.userID = "42";
        user.user_token = "token-42";
        UserExtData role = new UserExtData();
        role.roleInfo = new UserExtData.RoleInfo();
        role.roleInfo.name = "Knight";
        role.serverInfo = new UserExtData.ServerInfo();
        role.serverInfo.cp_name = "S1";
        BSWebContainer.getInstance().setUser(user);
        BSWebContainer.getInstance().setUserExtData(role);
        // Also called directly to reopen the container after the first one has finished.
        activity = page.start(page.open("https://h5.gamesdk.example/a", true,
                BSWebContainer.getInstance().getBusinessInfo(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void confirmAndCancelAnswerThenClose() throws Exception {
        assertEquals("{\"status\":\"0\",\"msg\":\"container closed\"}", page.callHandler(BridgeHandlerController.CONFIRM, null));
        assertTrue(activity.isFinishing());
        // The first container is finishing, so a new one is opened for the cancel case.
        openContainer();
        assertEquals("{\"status\":\"0\",\"msg\":\"cancel\"}", page.callHandler(BridgeHandlerController.CANCEL, null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoHandlersAnswerBSWebContainersData() throws Exception {
        // Each info handler answers JSON text, which is parsed here to check single fields.
        assertEquals("Android", new JSONObject(page.callHandler(BridgeHandlerController.DEVICE_INFO, null)).getString("os_name"));
        assertEquals(activity.getPackageName(),
                new JSONObject(page.callHandler(BridgeHandlerController.GAME_INFO, null)).getString("package_name"));
        JSONObject user = new JSONObject(page.callHandler(BridgeHandlerController.USER_INFO, null));
        assertEquals("42", user.getString("uid"));
        assertEquals("token-42", user.getString("token"));
        assertEquals("Knight", user.getString("role_name"));
        assertEquals("S1", user.getString("cp_name"));
    }

    @Test
    public void userInfoKeepsQuotesAndBackslashesInRoleAndServerNames() throws Exception {
        UserExtData role = new UserExtData();
        role.roleInfo = new UserExtData.RoleInfo();
        role.roleInfo.name = "Sir \"K\\1\"";
        role.serverInfo = new UserExtData.ServerInfo();
        // Text shaped like a JSON fragment must stay inside cp_name rather than adding a uid key.
        role.serverInfo.cp_name = "S\",\"uid\":\"7";
        // With a null user, uid comes back empty, as the last assertion expects.
        JSONObject user = new JSONObject(BusinessInfoInternal.getUserInfo(null, role));
        assertEquals("Sir \"K\\1\"", user.getString("role_name"));
        assertEquals("S\",\"uid\":\"7", user.getString("cp_name"));
        assertEquals("", user.getString("uid"));
    }

    @Test
    public void openUriOpensANestedContainer() throws Exception {
        // Drains the container's own start intent, so the next intent read is the nested
        // container's.
        page.nextStarted();
        assertNull(page.callHandler(OuterOpenUriBridgeHandler.OPEN_URI_HANDLER,
                "{\"uri\":\"biligame://portal?url=https%3A%2F%2Fh5.gamesdk.example%2Fb&toolbar=true&web_size=2\"}"));
        Intent nested = page.nextStarted();
        assertEquals("https://h5.gamesdk.example/b", nested.getStringExtra("url"));
        assertEquals("true", nested.getStringExtra("toolbar"));
        assertEquals("2", nested.getStringExtra("web_size"));
        assertEquals("true", nested.getStringExtra("container_matching_url"));
    }

    @Test
    public void nativeSchemeStartsARegisteredRouteAndFailsOnAnUnknownOne() throws Exception {
        Router.getInstance().addRoute("/test/Routed", RoutedActivity.class);
        assertEquals("{\"status\":\"0\",\"msg\":\"scheme jump success\"}",
                page.callHandler(BridgeHandlerController.NATIVE_SCHEME, "\"/test/Routed\""));
        assertEquals(RoutedActivity.class.getName(), page.nextStarted().getComponent().getClassName());
        assertEquals("{\"status\":\"1\",\"msg\":\"scheme jump fail\"}",
                page.callHandler(BridgeHandlerController.NATIVE_SCHEME, "/test/Missing"));
    }

    @Test
    public void reportEventIsStoredByTracking() throws Exception {
        // events an earlier test left queued lost their looper messages when Robolectric reset the loopers
        setField(EventMessageQueue.class, null, "mInstance", null);
        // the light init stores events without starting the upload timer
        Track.getInstance().init(RuntimeEnvironment.getApplication(), "");
        assertEquals("{\"status\":\"0\",\"msg\":\"report event success\"}", page.callHandler(BridgeHandlerController.REPORT_EVENT,
                "{\"page_name\":\"h5_notice\",\"event_id\":\"h5_gift_click\",\"model_name\":\"H5\",\"log_level\":\"2\",\"extra\":{\"gift\":\"g1\"}}"));
        String row = null;
        // The stored row is polled up to 100 times at 50 ms, about 5 s, until the latest row for
        // the event id shows up.
        for (int i = 0; i < 100 && row == null; i++) {
            Thread.sleep(50);
            row = Track.getInstance().queryLatestBean(RuntimeEnvironment.getApplication(), "h5_gift_click");
        }
        JSONObject stored = new JSONObject(row);
        // The report keys are stored under other names: page_name as pageName, and extra as JSON
        // text in trackDetail.
        assertEquals("h5_notice", stored.getString("pageName"));
        assertEquals("H5", stored.getString("model_name"));
        assertEquals("{\"gift\":\"g1\"}", stored.getString("trackDetail"));
        // tracking's singletons outlive the test: later tests start them afresh, as the full init does
        setField(Track.class, Track.getInstance(), "contentProviderInitFlag", false);
        setField(DataBaseManager.class, null, "instance", null);
        setField(ReportTrackInfo.class, null, "reportTrackInfor", null);
    }

    /**
     * target is null when the field is static.
     */
    private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void kvWriteThenKvReadGoThroughTheSettingsStore() throws Exception {
        // Writes and then reads the same key through the two handlers, so the value must persist
        // in between.
        assertEquals("{\"status\":\"0\",\"msg\":\"success\"}", page.callHandler("kvWrite", "{\"key\":\"h5_tab\",\"value\":\"gift\"}"));
        JSONObject read = new JSONObject(page.callHandler("kvRead", "{\"key\":\"h5_tab\"}"));
        assertEquals("gift", read.getString("value"));
    }

    @Test
    public void reflectCallsAStaticMethodWithTypedParamsCharIncluded() throws Exception {
        // params lists the argument values first, then their type names in the same order: String,
        // int and char.
        String message = new JSONObject().put("className", BridgeHandlersTest.class.getName()).put("methodName", "join")
                .put("params", new org.json.JSONArray().put("level").put("3").put("!")
                .put("String").put("int").put("char")).put("callbackId", "r1").toString();
        // The method's return value comes back as msg.
        assertEquals("{\"status\":\"0\",\"msg\":\"level3!\"}", page.call(message));
    }

    @Test
    public void reflectRefusesAClassOutsideTheContainer() throws Exception {
        // A JDK class is refused with status 1 instead of being invoked.
        String message = new JSONObject().put("className", "java.lang.String").put("methodName", "valueOf")
                .put("params", new org.json.JSONArray().put("7").put("int")).put("callbackId", "r2").toString();
        assertEquals("{\"status\":\"1\",\"msg\":\"reflect method fail\"}", page.call(message));
    }
}
