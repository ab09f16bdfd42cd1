/*
 * Shows protocol web pages (privacy, user agreement, update, account closing) in a fixed-size
 * window over the caller. onCreate reads intent extras in one of two modes: a ProtocolType given
 * through startActivity with PROTOCOL_FOR_DEV, or a ProtocolModel with flags from SDK callers,
 * finishing at once if that model is missing. setData derives the page flags through figureData,
 * builds the URL with the game id, sets up the WebView and a JSBridge, and loads it. The two
 * client classes switch between loading, error and page views through the shared error flag, and
 * the retry button reloads three times; the next tap finishes the activity, and for all but
 * account closing it first reports a value to ProtocolObserver.
 */
package com.obratix.android.uo.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.logger.Logger;
import com.base.commonwidget.errorview.CornerTextView;
import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.ProtocolObserver;
import com.obratix.android.uo.ProtocolType;
import com.obratix.android.uo.model.ProtocolModel;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.ResourceUtil;
import com.obratix.android.uo.utils.SPUtils;

import static com.obratix.android.uo.GameSdkProxyCommonImp.PROTOCOL_TOAST_TYPE_INIT;
import static com.obratix.android.uo.GameSdkProxyCommonImp.PROTOCOL_TOAST_TYPE_LOGIN;
import static com.obratix.android.uo.GameSdkProxyCommonImp.PROTOCOL_TOAST_TYPE_UNGISTER;

/**
 * Lint is silenced because setData turns JavaScript on for the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BSGameProtocolH5Activity extends Activity {

    private boolean alreadyLogin = false;
    /**
     * When true, figureData asks only for the update page and sets the other two page flags to 0.
     */
    private boolean updatePop = false;
    /**
     * These three flags hold 0 or 1 and are written straight into the SDK-mode URL query.
     */
    private int privacyProtocol = 0;//是否打开隐私协议H5协议
    private int userProtocol = 0;//是否打开登录协议H5协议
    private int updateProtocol = 0;//是否打开更新H5协议

    private WebView mWebView;

    /**
     * The only flag value for startActivity that puts the caller's ProtocolType into the intent.
     */
    public static final int PROTOCOL_FOR_DEV = 1;
    private static final String PROTOCOL_CALLBACK = "protocol_callback";
    private static final String PROTOCOL_TYPE = "protocol_type";
    /**
     * True only in the caller-chosen ProtocolType mode; it picks the URL branch in setData and is
     * the only case where back closes the activity.
     */
    private boolean protocolCallback = false;
    /**
     * Set by processError or an error-like title, cleared in onPageStarted and at the end of
     * onPageFinished, so it only spans one load.
     */
    private boolean error;
    private LinearLayout protocolErrorContainer;
    private LinearLayout protocolLoadingContainer;
    private ImageView protocolLoading;
    private CornerTextView errorTextView;
    private ObjectAnimator animation;
    private ProtocolType innerProtocolType;
    private RelativeLayout protocolRoot;

    /**
     * -1 when the extra is absent; chooses the value reported when retries run out and is handed
     * to the JSBridge.
     */
    private int protocolToastType = -1;
    /**
     * Counts reloads from the retry button and is never reset, so each activity instance allows
     * three reloads.
     */
    private int retryCount = 0;

    /**
     * Keeps the spinner from being started again on every progress callback within one load.
     */
    private boolean isAlreadyStartAnim = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cookies are cleared before any page loads, so each open starts without earlier web
        // session cookies.
        clearCookies(this);//每次打开清除webview的cookie
        setContentView(ResourceUtil.getLayoutId(this, "bsgame_uo_protocol_h5_layout"));
        // Taps outside the window do not close it.
        setFinishOnTouchOutside(false);

        protocolCallback = getIntent().getBooleanExtra(PROTOCOL_CALLBACK, false);
        if (protocolCallback) {
            // In this mode model stays null; figureData then hits its catch and the flags stay 0,
            // but this URL branch does not use them.
            innerProtocolType = (ProtocolType) getIntent().getSerializableExtra(PROTOCOL_TYPE);
        } else {
            model = getIntent().getParcelableExtra("privacy_protocol");
            alreadyLogin = getIntent().getBooleanExtra("already_login", false);
            updatePop = getIntent().getBooleanExtra("needUpdate", false);
            protocolToastType = getIntent().getIntExtra("protocol_toast_type", -1);
            // A missing model finishes the activity before findViews, so setData never runs in SDK
            // mode without one.
            if (model == null) {
                finish();
                return;
            }
        }
        findViews();
        setData();
    }

    private ProtocolModel model;
    /** The protocol page's own site: its links open here, links to other sites go to the system. */
    private String protocolHost;

    /**
     * 提供给接入方调用的方法
     *
     * @param context 上下文对象
     * @param flag    类型 1 用来获取UO协议的点击事件;
     * @param type    某个协议类型
     */
    public static void startActivity(Context context, int flag, ProtocolType type) {
        // A null context does nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BSGameProtocolH5Activity.class);
        // Any other flag starts the activity without extras, so onCreate takes the SDK path, finds
        // no model and finishes.
        if (flag == PROTOCOL_FOR_DEV) {
            intent.putExtra(PROTOCOL_CALLBACK, true);
            intent.putExtra(PROTOCOL_TYPE, type);
        }
        context.startActivity(intent);
    }

    private void findViews() {
        protocolRoot = findViewById(ResourceUtil.getId(this, "bsgame_protocol_root"));
        mWebView = findViewById(ResourceUtil.getId(this, "bsgame_privacy_web"));
        protocolErrorContainer = findViewById(ResourceUtil.getId(this, "bsgame_privacy_protocol_error"));
        protocolLoadingContainer = findViewById(ResourceUtil.getId(this, "bsgame_privacy_protocol_loading_container"));
        protocolLoading = findViewById(ResourceUtil.getId(this, "bsgame_privacy_loading"));
        errorTextView = findViewById(ResourceUtil.getId(this, "tv_common_refresh"));
        // With isAuto false the passed orientation is ignored and the current configuration's
        // orientation is used.
        setLayout(Configuration.ORIENTATION_PORTRAIT, false);
    }

    /**
     * Name under which page JavaScript reaches the JSBridge object.
     */
    private static final String JAVASCRIPT_NAME = "BiliJsObject";

    private void setData() {
        LogUtils.i("UA::setData");
        figureData(model);
        errorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: taps one to three raise retryCount from 0 to 3 and reload each time; the
                // fourth tap reaches this branch and closes the activity.
                if (retryCount >= 3) {
                    if (innerProtocolType != ProtocolType.UNREGISTER_ACCOUNT) {
                        // The init type also records privacy agreement through DeviceUtil before
                        // reporting 129; the login type reports 130 and any other type -1.
                        if(protocolToastType == PROTOCOL_TOAST_TYPE_INIT){
                            Logger.d("setAgreePrivacyPolicy");
                            DeviceUtil.getInstance(BSGameProtocolH5Activity.this).setAgreePrivacyPolicy();
                            ProtocolObserver.getInstance().updateValue(129);
                        } else if(protocolToastType == PROTOCOL_TOAST_TYPE_LOGIN){
                            ProtocolObserver.getInstance().updateValue(130);
                        } else {
                            ProtocolObserver.getInstance().updateValue(-1);
                        }

                    }
                    Logger.e("finish-2");
                    finish();
                } else {
                    retryCount++;

                    // Error views are hidden and the loading view shown before reload;
                    // onPageStarted then clears the error flag for the new load.
                    protocolErrorContainer.setVisibility(View.GONE);
                    errorTextView.setVisibility(View.GONE);
                    protocolLoadingContainer.setVisibility(View.VISIBLE);
                    mWebView.reload();
                    LogUtils.i("UA::reload");

                }
            }
        });
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = mWebView.getSettings();
        // Pinch zoom works, while the on-screen zoom buttons are hidden from API 11 up.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        settings.setUseWideViewPort(true);
        //支持js交互
        settings.setJavaScriptEnabled(true);
        //设置自动加载图片
        settings.setLoadsImagesAutomatically(true);
        // 支持通过JS打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 不支持多窗口
        settings.setSupportMultipleWindows(false);

        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        // 允许https页面加载http内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http content, such as images, that
            // the default mode on API 21+ would block.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        mWebView.setWebViewClient(new MWebViewClient());
        mWebView.setWebChromeClient(new MWebChromeClient());

        JSBridge jsBridge = null;
        if (innerProtocolType == ProtocolType.UNREGISTER_ACCOUNT) {
            // Account-closing pages always get PROTOCOL_TOAST_TYPE_UNGISTER, whatever
            // protocolToastType holds.
            jsBridge = new JSBridge(this, PROTOCOL_TOAST_TYPE_UNGISTER);
        } else {
            jsBridge = new JSBridge(this, protocolToastType);
        }
        mWebView.addJavascriptInterface(jsBridge, JAVASCRIPT_NAME);
        mWebView.setHorizontalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes these interface names in case the WebView registered them, so the page sees
            // only the bridge added above under a known name.
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        }
        setWebScale(mWebView, settings);
        //调试版本才允许调试webview内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && BSGameInfo.getInstance().debug) {
            // The setting is process-wide and only turned on when BSGameInfo reports a debug
            // build.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        String appId = BSGameInfo.getInstance().appId;
        StringBuilder builder = new StringBuilder();
        String url = "";
        builder.setLength(0);
        if (protocolCallback) {//如果是通过这个接口获取协议，则拼接需要打开的URL协议
            // Account closing uses a different base path from the privacy and user pages.
            String host = "https://game.sdkvendor.example/uosdk_privacy_custom/h5/";
            if (innerProtocolType == ProtocolType.UNREGISTER_ACCOUNT) {
                host = "https://game.sdkvendor.example/uosdk_privacy/h5/";
            }
            builder.append(host);
            builder.append("?game_id=");
            builder.append(appId);
            // Privacy and user pages add one flag each; account closing also clears the cache and
            // turns caching off so each open fetches the page anew; other types send only game_id.
            switch (innerProtocolType) {
                case PRIVACY_PROTOCOL://打开隐私协议页面
                    builder.append("&privacyProtocol=1");
                    break;
                case USER_PROTOCOL://打开用户协议页面
                    builder.append("&userProtocol=1");
                    break;
                case UNREGISTER_ACCOUNT://打开注销协议页面
                    mWebView.clearCache(true);
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    builder.append("&acctclose=1");
                    builder.append("&version=1");
                    break;
                default:
                    break;
            }
            url = builder.toString();
        } else {//传如的model不为null的情况下，表示是由SDK内部调用的协议H5弹窗
            if (model != null) {
                // Example: new user, privacy switch on, user switch off, no update gives
                // "...?updateProtocol=0&privacyProtocol=1&userProtocol=0&game_id=<appId>&version=1".
                builder.append(model.getPrivacyUrl());
                builder.append("?updateProtocol="); // 是否打开更新H5协议
                builder.append(updateProtocol);
                builder.append("&privacyProtocol="); // 是否打开隐私协议H5协议
                builder.append(privacyProtocol);
                builder.append("&userProtocol="); // 是否打开登录协议H5协议
                builder.append(userProtocol);
                builder.append("&game_id=");
                builder.append(appId);
                builder.append("&version=1");
                url = builder.toString();
            }
        }
        // The URL is empty only when neither branch set it, and the activity closes rather than
        // show a blank page.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // Kept for shouldOverrideUrlLoading, which compares each link's host with it.
        protocolHost = Uri.parse(url).getHost();
        mWebView.loadUrl(url);
    }

    private void figureData(ProtocolModel model) {
        // An update popup overrides both model switches.
        if (updatePop) {
            updateProtocol = 1;
            privacyProtocol = 0;
            userProtocol = 0;
        } else {
            //解析是哪些类型的协议需要后台返回
            try {
                updateProtocol = 0;
                int privacySwitch = model.getPrivacySwitch();//隐私协议开关
                int userAgreementSwitch = model.getUserAgreementSwitch();//用户协议开关
                int privacyPopSwitch = model.getPrivacyPopSwitch();//登录隐私协议弹窗开关
                int userPopSwitch = model.getUserPopSwitch();//登录用户协议弹窗开关

                // A missing "is_new_user" record counts as a new user.
                boolean isNewAccount = (boolean) SPUtils.get(this, "is_new_user", true);

                // Each page flag is 1 when its switch is on and either its popup switch is on or
                // the user is new; e.g. privacySwitch 1, privacyPopSwitch 0 and an existing user
                // give privacyProtocol 0.
                if (privacySwitch == 1) { //登录后协议需要做更新
                    //如果隐私协议有更新
                    if (privacyPopSwitch == 1) {
                        //如果已经获取到更新的字段，则需要这个协议更新
                        privacyProtocol = 1;
                    } else {
                        //如果之前已经是这个游戏的老用户，则暂不要求使用该协议弹窗
                        if (isNewAccount) {
                            privacyProtocol = 1;
                        } else {
                            privacyProtocol = 0;
                        }
                    }
                } else {

                    privacyProtocol = 0;
                }

                if (userAgreementSwitch == 1) {
                    //如果用户协议有更新
                    if (userPopSwitch == 1) {
                        userProtocol = 1;
                    } else {
                        if (isNewAccount) {
                            userProtocol = 1;
                        } else {
                            userProtocol = 0;
                        }
                    }
                } else {
                    //如果用户协议没有更新，则不需要做更新处理
                    userProtocol = 0;
                }
            } catch (Throwable throwable) {
                // On failure the flags keep whatever was set before the throw, with updateProtocol
                // already 0.
                throwable.printStackTrace();
            }
        }
    }

    /**
     * 设置webview 屏幕适配
     */
    private void setWebScale(WebView webView, WebSettings settings) {
        int density = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.densityDpi;
        // High, extra-high and TV densities map to FAR, low to CLOSE, and medium or any other
        // density to MEDIUM.
        if (density == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (density == DisplayMetrics.DENSITY_XHIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == DisplayMetrics.DENSITY_TV) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Text zoom is fixed at 100% so the system font size does not rescale the page.
            settings.setTextZoom(100);
        } else {
            settings.setTextSize(WebSettings.TextSize.NORMAL);
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The initial scale is chosen from the raw pixel width: 720 gives 190, 480 gives 140, 300
        // gives 100 since 300 is not above 300.
        if (width > 650) {
            webView.setInitialScale(190);
        } else if (width > 520) {
            webView.setInitialScale(160);
        } else if (width > 450) {
            webView.setInitialScale(140);
        } else if (width > 300) {
            webView.setInitialScale(120);
        } else {
            webView.setInitialScale(100);
        }
    }

    class MWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Resets the error flag at each page start so a failure in an earlier load does not
            // carry over.
            error = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links on the protocol page's own host load here; others go to an ACTION_VIEW intent,
            // and true is returned in both cases so the WebView does not handle them itself.
            if (TextUtils.equals(Uri.parse(url).getHost(), protocolHost)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException ignored) {
                    // no app opens this link, so it stays unopened
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            LogUtils.i("UA::onReceivedError2");
            super.onReceivedError(view, request, error);
            // Only the page itself failing shows the error screen, not an image or other part.
            if (request.isForMainFrame()) {
                processError(view);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            LogUtils.i("UA::onReceivedHttpError1");
            // HTTP error statuses are only logged here; error pages are caught by the title check
            // in onReceivedTitle.
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LogUtils.i("UA::onReceivedSslError");
            // Any certificate error cancels the load instead of going on.
            handler.cancel();
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            LogUtils.i("UA::onReceivedClientCertRequest");
            super.onReceivedClientCertRequest(view, request);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            LogUtils.i("UA::onReceivedHttpAuthRequest");
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        /**
         * Report an error to the host application. These errors are unrecoverable
         * (i.e. the main resource is unavailable). The errorCode parameter
         * corresponds to one of the ERROR_* constants.
         *
         * @param view        The WebView that is initiating the callback.
         * @param errorCode   The error code corresponding to an ERROR_* value.
         * @param description A String describing the error.
         * @param failingUrl  The url that failed to load.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.i("UA::onReceivedError");
            // Calls processError for every error this form reports, without the main-frame check
            // of the newer overload.
            processError(view);
        }

        private void processError(WebView view) {
            // Setting the flag makes onPageFinished keep the error views instead of showing the
            // WebView.
            error = true;
            view.setVisibility(View.GONE);
            protocolErrorContainer.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.i("UA::onPageFinished||" + error);
            // On success the WebView is shown and error views hidden; in both cases the flag is
            // then cleared for the next load.
            if (!error) {
                view.setVisibility(View.VISIBLE);
                protocolErrorContainer.setVisibility(View.GONE);
                errorTextView.setVisibility(View.GONE);
            } else {
                protocolErrorContainer.setVisibility(View.VISIBLE);
                errorTextView.setVisibility(View.VISIBLE);
            }
            error = false;
        }
    }

    class MWebChromeClient extends WebChromeClient {
        /**
         * 显示加载进度
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The window progress scale runs 0 to 10000, so the page's 0 to 100 is multiplied by
            // 100.
            BSGameProtocolH5Activity.this.setProgress(progress * 100);
            // 复用同一个动画，保证之后能停止已启动的动画
            if (animation == null) {
                // Built once on the first callback: an endless 800 ms linear turn, reused so a
                // running animation can always be cancelled.
                animation = ObjectAnimator.ofFloat(protocolLoading, "rotation", 0f, 360f);
                animation.setDuration(800);
                animation.setRepeatCount(ObjectAnimator.INFINITE);
                animation.setRepeatMode(ObjectAnimator.RESTART);
                animation.setInterpolator(new LinearInterpolator());
            }
            try {
                // At 100 the loading view hides and the spinner stops; below 100 it shows and the
                // spinner starts once per load, guarded by isAlreadyStartAnim.
                if (progress == 100) {
                    protocolLoadingContainer.setVisibility(View.GONE);
                    if (animation != null) {
                        animation.cancel();
                        protocolLoading.clearAnimation();
                        isAlreadyStartAnim = false;
                    }
                } else {
                    protocolLoadingContainer.setVisibility(View.VISIBLE);
                    if (animation != null && !isAlreadyStartAnim) {
                        animation.start();
                        isAlreadyStartAnim = true;
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            try {
                // A title containing "404", "500" or "Error" counts as a failed load, since HTTP
                // status errors are not acted on in onReceivedHttpError.
                if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                    view.setVisibility(View.GONE);
                    protocolErrorContainer.setVisibility(View.VISIBLE);
                    errorTextView.setVisibility(View.VISIBLE);
                    error = true;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Here the new orientation is taken from newConfig, so isAuto is true.
        setLayout(newConfig.orientation, true);
    }

    private void setLayout(int orientation, boolean isAuto) {
        try {
            if (!isAuto) {
                Configuration configuration = getResources().getConfiguration(); //获取设置的配置信息
                orientation = configuration.orientation;
            }

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) protocolRoot.getLayoutParams();
            // Landscape uses 480 x 320 dp with the height capped at screen height minus 56 dp;
            // e.g. at density 2 with a 600 px screen height, 640 px becomes 600 - 112 = 488 px.
            // Portrait uses 310 x 480 dp.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 480, getResources().getDisplayMetrics());
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
                if (layoutParams.height > getScreenHeight(this) - dp2px(this, 56f)) {
                    layoutParams.height = getScreenHeight(this) - dp2px(this, 56.f);
                }
                protocolRoot.setLayoutParams(layoutParams);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 480, getResources().getDisplayMetrics());
                layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310, getResources().getDisplayMetrics());
                protocolRoot.setLayoutParams(layoutParams);
            }
        } catch (Throwable t) {

        }
    }

    public int dp2px(Context context, float dp) {
        final float scale = context.getResources()
                .getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 获取屏幕高度
     *
     * @param context 上下文对象
     * @return 返回屏幕高度
     */
    public int getScreenHeight(Context context) {
        // A null context gives 0 rather than a height.
        if (context != null) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            return dm.heightPixels;
        }
        return 0;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context 上下文对象
     * @return 返回屏幕的宽度
     */
    public int getScreenWidth(Context context) {
        if (context != null) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels;
        }
        return 0;
    }

    @SuppressWarnings("deprecation")
    private void clearCookies(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 cookies are removed and flushed to storage; older devices clear them
                // through CookieSyncManager and sync afterwards.
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onDestroy() {
        // The endless spinner is cancelled and the WebView destroyed before the activity is torn
        // down.
        if (animation != null) {
            animation.cancel();
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In SDK mode back is ignored, so the window closes only through the page or the retry
        // flow.
        if (protocolCallback) {
            super.onBackPressed();
        }
    }
}
