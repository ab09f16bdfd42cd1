/*
 * Handles the openUri bridge call from a page. It reads a JSON payload, and when the payload's uri
 * field starts with the portal scheme prefix, it splits the uri's query into parameters and opens
 * the query's url value in a new web container through WebContainer.open. The container's config
 * is built from those same parameters, which are read each time a getter is called. White-list
 * matching and automatic extra parameters are always switched on. Input that is empty, lacks the
 * prefix, has no query parameters or fails to parse ends the call with nothing opened and the
 * error only printed.
 */
package com.calvalio.webcontainer.outer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calvalio.webcontainer.WebContainerConfig;
import com.calvalio.webcontainer.jsbridge.JSBridgeHandler;
import com.calvalio.webcontainer.jsbridge.JSCallBackFunction;

import java.util.Map;

import org.json.JSONObject;

/**
 * Registered by WebContainerActivity under OPEN_URI_HANDLER, so a page reaches it by that name.
 */
public class OuterOpenUriBridgeHandler extends JSBridgeHandler {
    public final static String OPEN_URI_HANDLER = "openUri";
    private String TAG = "OuterOpenUriBridgeHandler";

    @Override
    public void handler(Context context, String data, JSCallBackFunction function) {
        Log.d(TAG, "uriStr->" + data + ",Thread is " + Thread.currentThread().getName());
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                // getString throws JSONException when the uri key is absent, and the outer catch
                // swallows it.
                String uriStr = jsonObject.getString("uri");
                if (uriStr.startsWith("biligame://portal")) {
                    Uri uri = Uri.parse(uriStr);
                    Map<String, String> params = com.base.router.utils.TextUtils.splitQueryParameters(uri);
                    // A uri with no query gives no parameters, so nothing opens.
                    if (params != null && !params.isEmpty()) {
                        // open the url from the uri's query in a new web container
                        WebContainer.open(params.get("url"), new WebContainerConfig() {
                            @Override
                            public boolean autoCarryExtraParams() {
                                return true;
                            }

                            @Override
                            public boolean matchingWhiteUrlList() {
                                return true;
                            }

                            @Override
                            public boolean showToolbar() {
                                try {
                                    // Boolean.valueOf is true only for a case-insensitive "true",
                                    // so a missing toolbar value or one such as "1" gives false.
                                    return Boolean.valueOf(params.get("toolbar"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return true;
                                }
                            }

                            @Override
                            public boolean enableClose() {
                                try {
                                    return Boolean.valueOf(params.get("enable_close"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return true;
                                }
                            }

                            @Override
                            public int sizeModel() {
                                try {
                                    // Integer.valueOf throws NumberFormatException on a missing or
                                    // non-numeric web_size, so an absent value falls back to size
                                    // model 1, while "5" gives 5.
                                    return Integer.valueOf(params.get("web_size"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return 1;
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure is printed, and the call ends without opening anything.
            e.printStackTrace();
        }
    }
}
