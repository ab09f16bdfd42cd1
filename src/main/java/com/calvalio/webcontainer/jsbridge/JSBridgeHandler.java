package com.calvalio.webcontainer.jsbridge;

import android.content.Context;

/**
 * Answers one named call from the page. Runs on the main thread; answers at most once through
 * function.
 */
public abstract class JSBridgeHandler {

    public abstract void handler(Context context, String data, JSCallBackFunction function);
}
