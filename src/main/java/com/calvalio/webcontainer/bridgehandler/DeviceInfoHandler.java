/*
 * Gives a page the device information string passed in at construction; the request data is only
 * logged, never read, and the stored string goes back unchanged.
 */
package com.calvalio.webcontainer.bridgehandler;

import android.content.Context;
import android.util.Log;

import com.calvalio.webcontainer.jsbridge.JSBridgeHandler;
import com.calvalio.webcontainer.jsbridge.JSCallBackFunction;

public class DeviceInfoHandler extends JSBridgeHandler {
    private static final String TAG = "DeviceInfoHandler";
    private String deviceInfo;

    /**
     * With this constructor deviceInfo stays null, so the page receives a null reply.
     */
    public DeviceInfoHandler() {
    }

    public DeviceInfoHandler(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void handler(Context context, String data, JSCallBackFunction function) {
        Log.i(TAG, "data -> " + data);
        function.onCallBack(deviceInfo);
    }
}
