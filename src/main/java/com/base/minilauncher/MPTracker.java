/*
 * Sends mini program analytics through Track as custom events under the "mini_program" category at
 * normal log level. The single-string track reports a launch_mini_program_failed event that
 * carries the delegate's path and the message. trackReq and trackResp route WeChat
 * launch-mini-program requests and responses into that event with their extra data.
 * ExtensionBuilder assembles each event's key-value extensions.
 */
package com.base.minilauncher;

import com.base.trackingdata.Track;
import com.base.trackingdata.constants.LogLevel;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.util.HashMap;

public class MPTracker {
    public static void track(String eventId, HashMap<String, String> extensions) {
        Track.getInstance().reportCustomEvent(true,"mini_program", eventId, "", LogLevel.normal.getLevel(), extensions);

    }

    /**
     * Reads the path from MPLauncher's delegate, so launch must have stored one first.
     */
    protected static void track(String errorMsg) {
        track("launch_mini_program_failed",
                new ExtensionBuilder()
                        .setParams("path", MPLauncher.getInstance().getDelegate().getMiniProgramPath())
                        .setParams("message", errorMsg)
                        .build());

    }

    public static void trackReq(BaseReq baseReq) {
        if (baseReq.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Req launchMiniProReq = (WXLaunchMiniProgram.Req) baseReq;
            String extraData = launchMiniProReq.extData;
            track(extraData);
        }
    }

    public static void trackResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData = launchMiniProResp.extMsg;
            track(extraData);
        }
    }

    public static class ExtensionBuilder {

        public HashMap<String, String> extensions = new HashMap<>();

        public ExtensionBuilder setParams(String key, String value) {
            extensions.put(key, value);
            return this;
        }

        /**
         * Returns the builder's own map rather than a copy, so later setParams calls change it
         * too.
         */
        public HashMap<String, String> build() {
            return extensions;
        }

    }
}
