package com.calvalio.webcontainer.outer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.base.router.launcher.Router;
import com.calvalio.webcontainer.BridgeHandlerController;
import com.calvalio.webcontainer.BusinessInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeHandlersTest {
    private final WebContainerTestSupport page = new WebContainerTestSupport();
    private WebContainerActivity activity;

    public static class RoutedActivity extends Activity {
    }

    public static String join(String text, int count, char mark) {
        return text + count + mark;
    }

    @Before
    public void openContainer() throws Exception {
        activity = page.start(page.open("https://h5.gamesdk.example/a", true,
                new BusinessInfo("{\"os_name\":\"Android\"}", "{\"appid\":\"7\"}", "{\"uid\":\"42\"}")));
    }

    @Test
    public void confirmAndCancelAnswerThenClose() throws Exception {
        assertEquals("{\"status\":\"0\",\"msg\":\"container closed\"}", page.callHandler(BridgeHandlerController.CONFIRM, null));
        assertTrue(activity.isFinishing());
        openContainer();
        assertEquals("{\"status\":\"0\",\"msg\":\"cancel\"}", page.callHandler(BridgeHandlerController.CANCEL, null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoHandlersAnswerTheBusinessInfo() throws Exception {
        assertEquals("{\"os_name\":\"Android\"}", page.callHandler(BridgeHandlerController.DEVICE_INFO, null));
        assertEquals("{\"appid\":\"7\"}", page.callHandler(BridgeHandlerController.GAME_INFO, null));
        assertEquals("{\"uid\":\"42\"}", page.callHandler(BridgeHandlerController.USER_INFO, null));
    }

    @Test
    public void openUriOpensANestedContainer() throws Exception {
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
    public void kvWriteThenKvReadGoThroughTheSettingsStore() throws Exception {
        assertEquals("{\"status\":\"0\",\"msg\":\"success\"}", page.callHandler("kvWrite", "{\"key\":\"h5_tab\",\"value\":\"gift\"}"));
        JSONObject read = new JSONObject(page.callHandler("kvRead", "{\"key\":\"h5_tab\"}"));
        assertEquals("gift", read.getString("value"));
    }

    @Test
    public void reflectCallsAStaticMethodWithTypedParamsCharIncluded() throws Exception {
        String message = new JSONObject().put("className", BridgeHandlersTest.class.getName()).put("methodName", "join")
                .put("params", new org.json.JSONArray().put("level").put("3").put("!")
                .put("String").put("int").put("char")).put("callbackId", "r1").toString();
        assertEquals("{\"status\":\"0\",\"msg\":\"level3!\"}", page.call(message));
    }
}
