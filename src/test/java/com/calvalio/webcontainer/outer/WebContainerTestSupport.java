/*
 * Drives the web container from a test the way a page's script would. open() calls
 * WebContainer.openWebContainer with a listener that records each close bundle, and returns the
 * intent it started. start() builds the activity from that intent and finds its bridge web view.
 * call() and callHandler() push a JSON message through the page's JavaScript interface and read
 * the reply from the script the native side evaluated afterwards. start() must run before call(),
 * which reads webView.
 */
package com.calvalio.webcontainer.outer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calvalio.webcontainer.jsbridge.BridgeWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the container the way WebContainer does and talks to its page as the page's script would. */
class WebContainerTestSupport {
    /**
     * Every Bundle handed to the close listener, in arrival order; the tests inspect it after the
     * container closes.
     */
    final List<Bundle> closed = new ArrayList<>();
    ActivityController<WebContainerActivity> controller;
    WebView webView;

    Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** WebContainer.openWebContainer with a recording listener; returns the intent it started. */
    Intent open(String url, boolean fullScreen, com.calvalio.webcontainer.BusinessInfo info) throws Exception {
        WebContainer.openWebContainer(url, fullScreen, info, closed::add);
        return nextStarted();
    }

    WebContainerActivity start(Intent intent) {
        controller = Robolectric.buildActivity(WebContainerActivity.class, intent).setup();
        webView = find(controller.get().getWindow().getDecorView());
        return controller.get();
    }

    /**
     * Depth-first walk of the view tree that returns the first BridgeWebView it meets, or null
     * when the tree holds none.
     */
    private static WebView find(View view) {
        if (view instanceof BridgeWebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Posts a message through the page's JS interface and returns the answer's responseData, or null. */
    String call(String message) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(BridgeWebView.JS_INTERFACE);
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        // The last evaluated script is noted before posting, so an unchanged script afterwards
        // means the message got no answer and null is returned.
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        postMessage.invoke(bridge, message);
        // The answer is evaluated through the main looper, so it must be idled before the script
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        if (script == null || script.equals(before)) {
            return null;
        }
        // 25 is the length of "_handleMessageFromNative(", and the final character (the closing
        // parenthesis) is dropped. For example,
        // "x._handleMessageFromNative({\"responseData\":\"ok\"})" leaves {"responseData":"ok"}.
        String json = script.substring(script.indexOf("_handleMessageFromNative(") + 25, script.length() - 1);
        // The null fallback makes a reply without responseData read as null rather than an empty
        // string.
        return new JSONObject(json).optString("responseData", null);
    }

    String callHandler(String name, String data) throws Exception {
        // The callbackId is always "cb1", so each call looks like the page's first pending
        // callback.
        return call(new JSONObject().put("handlerName", name).put("data", data).put("callbackId", "cb1").toString());
    }
}
