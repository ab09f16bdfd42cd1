/*
 * Hosts one page in a CommonWebView whose size, toolbar, close button and behaviour come from
 * string fields filled from the launching intent. onCreate injects those fields, registers the
 * bridge handlers the page may call, sizes the container and loads the url. onDestroy unregisters
 * all bridge handlers and reports the result bundle, filled by a finish-with-JSON call, under
 * CALLBACK_WEB_CONTAINER_CLOSE. The screen closes on a bridge confirm or cancel, on the JSON
 * finish call, through the web view's close listener, or on the back key.
 */
package com.calvalio.webcontainer.outer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.base.commonlib.callback.CallbackManager;
import com.base.router.launcher.Router;
import com.calvalio.webcontainer.BridgeHandlerController;
import com.calvalio.webcontainer.CommonWebView;
import com.calvalio.webcontainer.bridgehandler.BridgeResultCallback;
import com.calvalio.webcontainer.bridgehandler.FinishWithJsonJSBridge;
import com.calvalio.webcontainer.jsbridge.OnBridgeCallback;
import com.calvalio.webcontainer.util.ResourceUtil;
import com.calvalio.webcontainer.util.WebContainerInputCoverWorkaround;

/**
 * All web view container will handle by Container Activity
 */
public class WebContainerActivity extends Activity implements OnBridgeCallback, CommonWebView.OnCommonWebViewCloseListener {
    //web url
    protected String url;
    //web window route name
    protected String route;
    //show close button or not
    protected String showCloseBtn;
    //show navigation tool bar or not
    protected String showToolbar;

    //web window size
    protected String windowSize = "3";

    /**
     * Holds "true" or "false", parsed with Boolean.valueOf and passed to the web view's
     * setAutoParams.
     */
    protected String auto_params;

    /**
     * Width and height in dp, used only by size model 4, and both must be numeric there.
     */
    protected String container_width;

    protected String container_height;

    /**
     * Parsed as a boolean and passed to setMatchingWhiteUrl.
     */
    protected String matchingWhiteUrl;

    protected String urlWithExtraParams;

    /**
     * The three business strings are handed to registerBusinessHandler in onCreate and are empty
     * when no business info was given.
     */
    protected String deviceInfo;

    protected String gameInfo;

    protected String userInfo;
    //webview
    private CommonWebView webView;
    //webview parent layout
    private LinearLayout webViewParentLayout;

    /**
     * Filled by the finish-with-JSON handler and sent to the close callback in onDestroy. It stays
     * empty if the page closes another way.
     */
    private Bundle callBackBundle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The empty hooks let subclasses act before and after super.onCreate. The window flags are
        // set before super.onCreate runs.
        beforeActivityOnCreate();
        setStatusBarTransparent();
        super.onCreate(savedInstanceState);
        afterActivityOnCreate();
        // Fields must be injected before the business handler below reads deviceInfo, gameInfo and
        // userInfo, and before the size and flags are used.
        Router.getInstance().inject(this);
        callBackBundle = new Bundle();

        // Confirm and cancel from the page both close this screen.
        BridgeHandlerController.registerGeneralHandler(new BridgeResultCallback() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                WebContainerActivity.this.finish();
            }

            @Override
            public void onCancel() {
                super.onCancel();
                WebContainerActivity.this.finish();
            }
        });
        BridgeHandlerController.registerBusinessHandler(deviceInfo, gameInfo, userInfo);
        // The page's data string is stored before finish, so onDestroy reports it to the opener.
        BridgeHandlerController.registerBridgeHandler(FinishWithJsonJSBridge.FINISH_WITH_JSON, new FinishWithJsonJSBridge(new OnBridgeCallback() {
            @Override
            public void onCallBack(String data) {
                callBackBundle.putString("data", data);
                finish();
            }
        }));
        // register outer open uri handler
        BridgeHandlerController.registerBridgeHandler(OuterOpenUriBridgeHandler.OPEN_URI_HANDLER, new OuterOpenUriBridgeHandler());
        setContentView(ResourceUtil.getLayoutId(this, "gsc_activity_web_container"));

        webView = findViewById(ResourceUtil.getId(this, "gsc_announcement_web"));
        webViewParentLayout = findViewById(ResourceUtil.getId(this, "gsc_activity_web_container_parent"));

        try {
            // A non-numeric windowSize, or size 4 without numeric width and height, leaves the
            // layout's own size; the page still loads.
            try {
                // With the default windowSize "3", the box is 490dp by 310dp in landscape and
                // 310dp by 490dp in portrait.
                adjustContainerSize(Integer.valueOf(windowSize), container_width, container_height);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Only the full-window size 1 keeps square corners, and a windowSize that failed to
            // parse still gets rounded ones.
            if (!"1".equals(windowSize)) {
                webView.setWebViewCornerRadius();
            }
            // Boolean.valueOf turns a missing extra (null) into false, so each of these flags is
            // false unless its extra reads true.
            webView.showCloseBtn(Boolean.valueOf(showCloseBtn));
            webView.showToolbar(Boolean.valueOf(showToolbar));
            webView.setAutoParams(Boolean.valueOf(auto_params));
            webView.setMatchingWhiteUrl(Boolean.valueOf(matchingWhiteUrl));
            webView.setUrlWithExtraParams(urlWithExtraParams);
            webView.setRoute(route);
            webView.setCommonWebViewCloseListener(this);
            webView.loadUrl(url);

            WebContainerInputCoverWorkaround.assistActivity(this);
        } catch (Exception e) {
            // A failure anywhere in setup is printed, and the screen stays open as it is.
            e.printStackTrace();
        }

    }

    /**
     * Required by OnBridgeCallback, while the data sent to this screen is handled by the
     * finish-with-JSON handler's own callback.
     */
    @Override
    public void onCallBack(String data) {
    }

    @Override
    public void onBackPressed() {
        // Back walks page history first. With no history, it closes only when the close button is
        // enabled; otherwise the key does nothing.
        if (webView.canGoBack()){
            webView.goBack();
        }else if (Boolean.valueOf(showCloseBtn)){
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Handlers are unregistered as a whole so they do not outlive this screen. The close
        // callback fires last with callBackBundle, which may be empty.
        super.onDestroy();
        BridgeHandlerController.unregisterHandlerAll();
        if (webView != null) {
            webView.destroy();
        }
        CallbackManager.getInstance().getCallback().callback(WebContainer.CALLBACK_WEB_CONTAINER_CLOSE, callBackBundle);
    }

    /**
     * Empty hook for subclasses, run before the window setup and super.onCreate.
     */
    public void beforeActivityOnCreate() {

    }

    public void afterActivityOnCreate() {

    }

    /**
     * Called by the web view's close listener, and ends the screen the same way as the bridge
     * callbacks.
     */
    @Override
    public void onClose() {
        finish();
    }

    /**
     * Draws the content under a transparent status bar, and from Android P also into the
     * short-edge cutout area.
     */
    private void setStatusBarTransparent() {
        Window window = getWindow();
        //Lay out behind the status bar and make its background transparent
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {// 兼容隐藏刘海
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Maps a size model to the parent layout's size in dp. Model 1 keeps the layout size with a
     * transparent window background, 2 is 320 by 300, 3 is 490 by 310, 4 uses the given width and
     * height, and 5 is 540 by 320. For models 3 to 5, the two values swap between width and height
     * in portrait, and any other model returns without touching the layout.
     */
    private void adjustContainerSize(int windowSize, String width, String height) {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) webViewParentLayout.getLayoutParams();
        // Model 1 changes no params, but the unchanged ones are still reapplied below.
        if (1 == windowSize) {
            getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        } else if (2 == windowSize) {
            //320dp*300dp
            rlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
            // applyDimension turns dp into pixels and the cast truncates, so at density 2.0, 300dp
            // becomes 600 pixels.
            rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        } else if (3 == windowSize) {
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                rlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 490, getResources().getDisplayMetrics());
                rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310, getResources().getDisplayMetrics());
            } else {
                //竖屏
                rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 490, getResources().getDisplayMetrics());
                rlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310, getResources().getDisplayMetrics());
            }
        } else if (4 == windowSize) {
            //self define
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                rlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.valueOf(width), getResources().getDisplayMetrics());
                rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.valueOf(height), getResources().getDisplayMetrics());
            } else {
                //竖屏
                rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.valueOf(width), getResources().getDisplayMetrics());
                // In portrait the arguments swap: width "600" and height "300" give a box 300dp
                // wide and 600dp tall.
                rlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.valueOf(height), getResources().getDisplayMetrics());
            }
        } else if (5 == windowSize) {
            //540dp*320dp
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                rlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 540, getResources().getDisplayMetrics());
                rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
            } else {
                //竖屏
                rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 540, getResources().getDisplayMetrics());
                rlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
            }
        } else {
            // Unknown models, such as 0 or 6, keep the layout's own size.
            return;
        }
        // The params were read from the layout and changed in place, so they are set back for the
        // new size to be laid out.
        webViewParentLayout.setLayoutParams(rlp);
    }

}
