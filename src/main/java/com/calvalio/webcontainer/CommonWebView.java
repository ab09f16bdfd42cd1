/*
 * Builds its view tree in code: a vertical column holds a 44 dp toolbar above the web view, and a
 * close button is laid over the frame. The toolbar's back button and the close button both end in
 * the close listener, but back first walks the web view's history. loadUrl reads the auto-params
 * flag and the extras JSON when it is called, so callers set them first. destroy hands the
 * activity to the helper before the web view itself is destroyed.
 */
package com.calvalio.webcontainer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvalio.webcontainer.jsbridge.BridgeWebView;
import com.calvalio.webcontainer.jsbridge.WebViewHelper;
import com.calvalio.webcontainer.util.WebContainerUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The container's page: an optional toolbar with a back button over a BridgeWebView, and a close
 * button in the top right corner. The url's device_orientation turns the activity, and a size set
 * through WebViewHelper.setWindowSize is applied to the parent once attached.
 */
public class CommonWebView extends FrameLayout {
    private final BridgeWebView webView;
    private final LinearLayout toolbar;
    private final TextView closeBtn;
    /**
     * Created with the view. loadUrl passes it each url, and destroy passes it the activity.
     */
    private final WebViewHelper webViewHelper = new WebViewHelper();
    private OnCommonWebViewCloseListener closeListener;
    /**
     * Read only by loadUrl, so it affects later loads but not a page already shown.
     */
    private boolean autoParams;
    private boolean matchingWhiteUrl;
    /**
     * A JSON object as text. Each of its fields becomes a query parameter: {"a":1} loads url?a=1.
     */
    private String urlWithExtraParams;
    private String route;

    public interface OnCommonWebViewCloseListener {
        void onClose();
    }

    public CommonWebView(Context context) {
        this(context, null);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        toolbar = new LinearLayout(context);
        toolbar.setBackgroundColor(Color.rgb(0xF1, 0xF2, 0xF3));
        // Stays hidden until showToolbar(true). While it is GONE, the web view takes the column's
        // full height.
        toolbar.setVisibility(GONE);
        TextView backBtn = button(context, "Back", Color.rgb(0x18, 0x19, 0x1C), Color.TRANSPARENT);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through the page's history first and closes only when no earlier page
                // is left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    close();
                }
            }
        });
        toolbar.addView(backBtn);
        column.addView(toolbar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
        webView = new BridgeWebView(context);
        // A height of 0 with weight 1 gives the web view all the height the toolbar leaves: the
        // full height, or 44 dp less while the toolbar shows.
        column.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        closeBtn = button(context, "Close", Color.WHITE, Color.argb(0x99, 0, 0, 0));
        closeBtn.setVisibility(GONE);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Added after the column, so it is drawn above the web view, pinned to the top end corner
        // at the toolbar's height.
        addView(closeBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(44), Gravity.TOP | Gravity.END));
        webViewHelper.setCommonWebView(this);
    }

    private TextView button(Context context, String text, int textColor, int background) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(textColor);
        button.setBackgroundColor(background);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(12), 0, dp(12), 0);
        return button;
    }

    private int dp(float value) {
        // Converts dp to pixels with the display density and truncates the result: at density 2.0,
        // dp(12) is 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void close() {
        // With no listener set, both buttons do nothing once history is used up, and the view
        // stays in place.
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    public void setWebViewCornerRadius() {
        // The radius is fixed when this is called. The outline is recomputed from the view's
        // current width and height each time it is asked for.
        final float radius = dp(8);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Clipping makes all children, the web view included, get cut to the rounded corners
        // instead of drawing square over them.
        setClipToOutline(true);
    }

    public void showCloseBtn(boolean show) {
        closeBtn.setVisibility(show ? VISIBLE : GONE);
    }

    public void showToolbar(boolean show) {
        toolbar.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * With auto params on, loadUrl appends the fields of the urlWithExtraParams JSON object to the url.
     */
    public void setAutoParams(boolean autoParams) {
        this.autoParams = autoParams;
    }

    /**
     * Kept for a list of allowed urls; the SDK has no such list, so every url is allowed.
     */
    public void setMatchingWhiteUrl(boolean matchingWhiteUrl) {
        this.matchingWhiteUrl = matchingWhiteUrl;
    }

    public void setUrlWithExtraParams(String urlWithExtraParams) {
        this.urlWithExtraParams = urlWithExtraParams;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setCommonWebViewCloseListener(OnCommonWebViewCloseListener listener) {
        this.closeListener = listener;
    }

    public void loadUrl(String url) {
        // Skips the extras when auto params are off or no JSON is set. An empty string counts as
        // none.
        if (autoParams && !TextUtils.isEmpty(urlWithExtraParams)) {
            try {
                JSONObject extra = new JSONObject(urlWithExtraParams);
                Map<String, String> params = new HashMap<>();
                for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // optString turns every value into text, so {"uid":7,"vip":true} appends uid=7
                    // and vip=true.
                    params.put(key, extra.optString(key));
                }
                url = WebContainerUtil.urlAddParams(url, params);
            } catch (JSONException e) {
                // Malformed JSON is only logged, and the url then loads without extras.
                e.printStackTrace();
            }
        }
        // The helper gets the url exactly as loaded, extras included.
        webViewHelper.setUrl(url);
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void destroy() {
        // The restore runs only when the view's context is itself an Activity. A wrapped context
        // skips it.
        if (getContext() instanceof Activity) {
            webViewHelper.restore((Activity) getContext());
        }
        webView.destroy();
    }
}
