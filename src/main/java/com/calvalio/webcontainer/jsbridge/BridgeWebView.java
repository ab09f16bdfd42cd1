/*
 * Each message from the page is posted from the interface's thread to the main looper. There
 * dispatch parses it and routes it either to the reflect handler or to a named handler. Every
 * handler gets a callback bound to the message's callbackId, and respond turns its answer into a
 * script call on the page. Bad JSON, a missing name or an unknown handler is logged and dropped,
 * and the page gets no answer. Navigation and downloads go to one UriIntercept built in the
 * constructor, and the file chooser starts a picker from the view's activity.
 */
package com.calvalio.webcontainer.jsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvalio.webcontainer.BridgeHandlerController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WebView whose page calls native handlers through one JS interface:
 * {@code window.WebContainerNative.postMessage(JSON.stringify(message))}, where message is
 * {"handlerName", "data", "callbackId"} for a handler registered in BridgeHandlerController, or
 * {"className", "methodName", "params", "callbackId"} for the reflect handler. Handlers run on the
 * main thread; an answer comes back as
 * {@code window.WebContainerBridge._handleMessageFromNative({"responseId", "responseData"})}.
 * Links go through UriIntercept, and a page's file input through the file chooser callback.
 */
public class BridgeWebView extends WebView {
    private static final String TAG = "BridgeWebView";
    public static final String JS_INTERFACE = "WebContainerNative";
    /**
     * The response script tests this object first, so a page without the receiver ignores answers
     * instead of raising a script error.
     */
    private static final String JS_RECEIVER = "window.WebContainerBridge";

    /**
     * Bound to the main looper so that dispatch, every handler and respond run on the UI thread,
     * not on the thread the JS interface is called on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        final UriIntercept uriIntercept = new UriIntercept(this);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The intercept's return value decides the load: true keeps the WebView from
                // loading the url itself.
                return uriIntercept.shouldOverrideUrlLoading(view, url);
            }
        });
        setDownloadListener(uriIntercept);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                Activity activity = getActivity(getContext());
                // Returning false without an activity tells the WebView that no chooser opened, so
                // the page's file input gets no result.
                if (activity == null) {
                    return false;
                }
                HookActivityResultUtils.startActivityForResult(activity, fileChooserParams.createIntent(),
                        new WebChromeClientActivityResultCallback(filePathCallback));
                // True tells the WebView that filePathCallback will be answered. The result
                // callback built above carries it until the picker returns.
                return true;
            }
        });
        // Makes postMessage reachable from the page as window.WebContainerNative. Only methods
        // marked @JavascriptInterface are exposed.
        addJavascriptInterface(new JsInterface(), JS_INTERFACE);
    }

    private class JsInterface {
        @JavascriptInterface
        public void postMessage(final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(message);
                }
            });
        }
    }

    private void dispatch(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // optString gives "" when callbackId is absent, so such a call is still answered, with
            // an empty responseId.
            final String callbackId = json.optString("callbackId");
            JSCallBackFunction function = new JSCallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    respond(callbackId, data);
                }
            };
            // The presence of className alone picks the reflect route, even when handlerName is
            // also sent.
            if (json.has("className")) {
                JSONArray array = json.optJSONArray("params");
                // Stays null when params is missing. getString turns numbers and booleans into
                // text, so [1,true] becomes {"1","true"}.
                String[] params = null;
                if (array != null) {
                    params = new String[array.length()];
                    for (int i = 0; i < params.length; i++) {
                        params[i] = array.getString(i);
                    }
                }
                BridgeHandlerController.getReflectMethodHandler().handlerReflectMethod(getContext(),
                        json.getString("methodName"), json.getString("className"), params, function);
                return;
            }
            JSBridgeHandler handler = BridgeHandlerController.getHandler(json.getString("handlerName"));
            if (handler == null) {
                Log.w(TAG, "no handler for " + message);
                return;
            }
            Object data = json.opt("data");
            // Absent or JSON-null data reaches the handler as null. An object or array arrives as
            // its JSON text, so {"a":1} is passed as the string {"a":1}.
            handler.handler(getContext(), data == null || data == JSONObject.NULL ? null : data.toString(), function);
        } catch (JSONException e) {
            Log.w(TAG, "bad message " + message, e);
        }
    }

    private void respond(String callbackId, String data) {
        try {
            // Putting a null data removes the key, so a null answer reaches the page without
            // responseData.
            JSONObject response = new JSONObject().put("responseId", callbackId).put("responseData", data);
            // The response object's text is inlined as a JS object literal. The null callback
            // ignores the script's result.
            evaluateJavascript(JS_RECEIVER + " && " + JS_RECEIVER + "._handleMessageFromNative(" + response + ")", null);
        } catch (JSONException e) {
            Log.w(TAG, "bad response " + data, e);
        }
    }

    private static Activity getActivity(Context context) {
        // Unwraps context wrappers until an Activity is found. It returns null for an application
        // context or for a chain that holds no Activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
