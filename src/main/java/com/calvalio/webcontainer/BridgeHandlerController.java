/*
 * Static registry, keyed by bridge name, of the JSBridgeHandler that serves each page call.
 * Handlers are registered in groups. registerGeneralHandler installs confirm, cancel, native
 * scheme, report event and KV read and write, binding the first two to one result callback.
 * registerBusinessHandler installs the device, game and user info handlers built from the given
 * strings, and registerBridgeHandler adds a single name. All map access is synchronized on the
 * class, while the reflection handler is held outside the map.
 */
package com.calvalio.webcontainer;

import com.calvalio.webcontainer.bridgehandler.BridgeResultCallback;
import com.calvalio.webcontainer.bridgehandler.CancelBridgeHandler;
import com.calvalio.webcontainer.bridgehandler.ConfirmBridgeHandler;
import com.calvalio.webcontainer.bridgehandler.DeviceInfoHandler;
import com.calvalio.webcontainer.bridgehandler.GameInfoHandler;
import com.calvalio.webcontainer.bridgehandler.NativeSchemeBridgeHandler;
import com.calvalio.webcontainer.bridgehandler.ReflectMethodBridgeHandler;
import com.calvalio.webcontainer.bridgehandler.ReportEventBridgeHandler;
import com.calvalio.webcontainer.bridgehandler.UserInfoHandler;
import com.calvalio.webcontainer.jsbridge.JSBridgeHandler;
import com.calvalio.webcontainer.jsbridge.JSBridgeReflectMethodHandler;
import com.calvalio.webcontainer.jsbridge.KVReadBridgeHandler;
import com.calvalio.webcontainer.jsbridge.KVWriteBridgeHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The handlers that pages reach through BridgeWebView, by the name the page calls.
 */
public class BridgeHandlerController {
    public static final String CONFIRM = "confirm";
    public static final String CANCEL = "cancel";
    public static final String NATIVE_SCHEME = "nativeScheme";
    public static final String REPORT_EVENT = "reportEvent";
    public static final String DEVICE_INFO = "getDeviceInfo";
    public static final String GAME_INFO = "getGameInfo";
    public static final String USER_INFO = "getUserInfo";

    /**
     * A later put under the same name replaces the earlier handler. A custom handler registered
     * under a built-in name therefore overrides it, or is itself replaced if that group is
     * registered afterwards.
     */
    private static final Map<String, JSBridgeHandler> handlers = new HashMap<>();
    /**
     * Created once when the class loads and never replaced; unregisterHandlerAll leaves it in
     * place.
     */
    private static final JSBridgeReflectMethodHandler reflectMethodHandler = new ReflectMethodBridgeHandler();

    public static synchronized void registerGeneralHandler(BridgeResultCallback callback) {
        handlers.put(CONFIRM, new ConfirmBridgeHandler(callback));
        handlers.put(CANCEL, new CancelBridgeHandler(callback));
        handlers.put(NATIVE_SCHEME, new NativeSchemeBridgeHandler());
        handlers.put(REPORT_EVENT, new ReportEventBridgeHandler());
        handlers.put(KVReadBridgeHandler.TAG, new KVReadBridgeHandler());
        handlers.put(KVWriteBridgeHandler.TAG, new KVWriteBridgeHandler());
    }

    /**
     * Each info string is fixed when its handler is built; calling again replaces all three
     * handlers with new values.
     */
    public static synchronized void registerBusinessHandler(String deviceInfo, String gameInfo, String userInfo) {
        handlers.put(DEVICE_INFO, new DeviceInfoHandler(deviceInfo));
        handlers.put(GAME_INFO, new GameInfoHandler(gameInfo));
        handlers.put(USER_INFO, new UserInfoHandler(userInfo));
    }

    public static synchronized void registerBridgeHandler(String name, JSBridgeHandler handler) {
        handlers.put(name, handler);
    }

    /**
     * Removes built-in and custom handlers alike; getHandler then returns null until a register
     * call runs again.
     */
    public static synchronized void unregisterHandlerAll() {
        handlers.clear();
    }

    public static synchronized JSBridgeHandler getHandler(String name) {
        return handlers.get(name);
    }

    public static JSBridgeReflectMethodHandler getReflectMethodHandler() {
        return reflectMethodHandler;
    }
}
