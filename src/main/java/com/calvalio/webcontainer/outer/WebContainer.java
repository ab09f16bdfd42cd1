/*
 * Starts the web container screen through the router, turning a WebContainerConfig into string
 * extras on the route to the container activity. The two openWebContainer variants first register
 * a close callback under CALLBACK_WEB_CONTAINER_CLOSE, which forwards the result Bundle to the
 * caller's listener. They then call open with a fixed config: close enabled, extra params carried,
 * and size model 1 for full screen or 5 otherwise. That callback fires when the container activity
 * is destroyed or when the route cannot be found.
 */
package com.calvalio.webcontainer.outer;

import android.os.Bundle;

import com.base.commonlib.callback.CallbackManager;
import com.base.router.facade.Postcard;
import com.base.router.facade.callback.NavigationCallback;
import com.base.router.launcher.Router;
import com.calvalio.webcontainer.BusinessInfo;
import com.calvalio.webcontainer.WebContainerConfig;
import com.calvalio.webcontainer.util.WebContainerUtil;

import java.util.Map;

public class WebContainer {
    /**
     * Key shared with WebContainerActivity.onDestroy, which reports its result bundle under it.
     */
    public static final String CALLBACK_WEB_CONTAINER_CLOSE = "callback_web_container_close";

    public static void openWebContainer(final String url, final boolean isFullScreen, final Map extraParam, final WebContainerListener listener) throws Exception {
        // Registering before open means a close reported during navigation, as onLost does,
        // already finds the listener in place.
        CallbackManager.getInstance().registerCallback(CALLBACK_WEB_CONTAINER_CLOSE, new CallbackManager.DataCallback() {
            @Override
            public void callback(Bundle result) {
                if (listener != null) {
                    listener.onWebContainerCloseCallback(result);
                }
            }
        });
        open(url, new WebContainerConfig() {
            @Override
            public boolean autoCarryExtraParams() {
                return true;
            }

            @Override
            public boolean enableClose() {
                return true;
            }

            @Override
            public int sizeModel() {
                // Size model 1 fills the window, and 5 is the 540dp by 320dp box that
                // WebContainerActivity sizes, swapped in portrait.
                return isFullScreen ? 1 : 5;
            }

            @Override
            public Object urlExtraParamsObject() {
                return super.urlExtraParamsObject();
            }

            @Override
            public Map extraParams() {
                // open appends these pairs to the url before routing, but only when the map is
                // non-empty.
                return extraParam;
            }
        });
    }

    /**
     * Same flow as the map variant, but business info is passed instead. Its device, game and user
     * strings travel to the activity as extras rather than as url parameters.
     */
    public static void openWebContainer(final String url, final boolean isFullScreen, final BusinessInfo info, final WebContainerListener listener) throws Exception {
        CallbackManager.getInstance().registerCallback(CALLBACK_WEB_CONTAINER_CLOSE, new CallbackManager.DataCallback() {
            @Override
            public void callback(Bundle result) {
                if (listener != null) {
                    listener.onWebContainerCloseCallback(result);
                }
            }
        });

        open(url, new WebContainerConfig() {
            @Override
            public boolean autoCarryExtraParams() {
                return true;
            }

            @Override
            public boolean enableClose() {
                return true;
            }

            @Override
            public int sizeModel() {
                return isFullScreen ? 1 : 5;
            }

            @Override
            public BusinessInfo businessInfo() {
                return info;
            }
        });
    }

    /**
     * Requires a non-null config, and its getters are read here once, at launch. A config whose
     * values change later does not affect a screen already opened.
     */
    public static void open(String url, WebContainerConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("WebContainerConfig should not be null");
        }
        // A null or empty extras map leaves the url untouched.
        if (config.extraParams() != null && !config.extraParams().isEmpty()) {
            url = WebContainerUtil.urlAddParams(url, config.extraParams());
        }
        // Every setting travels as a string, and the activity parses it back with Boolean.valueOf
        // or Integer.valueOf. With no business info, the three business extras are empty strings.
        Router.getInstance().build("/gsc_web/ContainerActivity")
                .withString("url", url)
                .withString("auto_params", Boolean.toString(config.autoCarryExtraParams()))
                .withString("enable_close", Boolean.toString(config.enableClose()))
                .withString("toolbar", Boolean.toString(config.showToolbar()))
                .withString("web_size", Integer.toString(config.sizeModel()))
                .withString("container_width", Integer.toString(config.containerWidth()))
                .withString("container_height", Integer.toString(config.containerHeight()))
                .withString("container_matching_url", Boolean.toString(config.matchingWhiteUrlList()))
                .withString("web_business_device_info", config.businessInfo() != null ? config.businessInfo().getDeviceInfo() : "")
                .withString("web_business_game_info", config.businessInfo() != null ? config.businessInfo().getGameInfo() : "")
                .withString("web_business_user_info", config.businessInfo() != null ? config.businessInfo().getUserInfo() : "")
                .navigation(null, new NavigationCallback() {
                    @Override
                    public void onFound(Postcard postcard) {

                    }

                    @Override
                    public void onLost(Postcard postcard) {
                        // An unknown route still reports a close, with a null bundle, so the
                        // listener learns the container never opened.
                        CallbackManager.getInstance().getCallback().callback(CALLBACK_WEB_CONTAINER_CLOSE, null);

                    }

                    @Override
                    public void onArrival(Postcard postcard) {

                    }

                    @Override
                    public void onInterrupt(Postcard postcard) {

                    }
                });
    }
}
