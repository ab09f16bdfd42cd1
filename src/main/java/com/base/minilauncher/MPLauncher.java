/*
 * Entry point that opens a WeChat mini program. launch takes the app context and the caller's
 * delegate, sets up the HTTP client with a signing interceptor and toasts, then asks
 * MPConfigManager for the WeChat app id. The config callback launches with the fetched id. If
 * there is none, it uses the id cached by an earlier successful fetch, and it shows a toast if
 * neither exists. Launching registers the id with WeChat and sends a release-type mini program
 * request when WeChat is installed, tracking each outcome.
 */
package com.base.minilauncher;

import android.content.Context;
import android.text.TextUtils;

import com.base.commonlib.toast.ToastUtils;
import com.http.lib.HttpClientUtils;
import com.http.lib.config.HttpConfig;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Interceptor;

public class MPLauncher {
    public IWXAPI wxApi;
    private MPConfigDelegate mDelegate;


    private static final class LauncherHolder {
        static final MPLauncher LAUNCHER = new MPLauncher();
    }

    public static MPLauncher getInstance() {
        return LauncherHolder.LAUNCHER;
    }

    private MPLauncher() {
    }

    public void launch(Context context, MPConfigDelegate delegate) {
        // A missing context or delegate ends the call silently and leaves any earlier delegate in
        // place.
        if (context == null || delegate == null) {
            return;
        }
        // Stored as the application context so the static reference does not hold the caller's
        // activity; the preferences and HTTP setup below depend on it being set first.
        MPContext.CONTEXT = context.getApplicationContext();

        HttpClientUtils.getInstance().
                init(MPContext.CONTEXT)
                .config()
                .setHttpClient(new HttpConfig.Builder(MPContext.CONTEXT)
                        .setInterceptors(new Interceptor[]{new MPParamsSignInterceptors()})
                        .build());

        ToastUtils.init(MPContext.CONTEXT);
        // Must be set before getRemoteConfig, which reads the game id and request URL from it.
        mDelegate = delegate;
        MPTracker.track(
                "launch_mini_program",
                new MPTracker.ExtensionBuilder()
                        .setParams("mp_app_id", delegate.getMiniProgramAppId())
                        .build());

        MPConfigManager.getInstance().getRemoteConfig((appId, result, message) -> {
            MPTracker.track("get_mini_program_config",
                    new MPTracker.ExtensionBuilder()
                            .setParams("result", result)
                            .setParams("message", message)
                            .setParams("wechat_app_id", appId)
                            .build());
            if (!TextUtils.isEmpty(appId)) {
                launchMiniProgram(appId);
            } else {
                if (!TextUtils.isEmpty(MPConfigManager.getInstance().getLocalConfig())) {
                    launchMiniProgram(MPConfigManager.getInstance().getLocalConfig());
                } else {
                    ToastUtils.showToast("跳转失败，请稍后重试");
                }
            }
        });
    }

    public MPConfigDelegate getDelegate() {
        return mDelegate;
    }

    private boolean launchMiniProgram(String wxAppId) {
        // 通过WXAPIFactory工厂，创建IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(MPContext.CONTEXT, wxAppId);
        // 将应用的appId注册到微信
        boolean appRegistered = wxApi.registerApp(wxAppId);
        // A failed registration is only tracked; the launch attempt still goes ahead.
        if (!appRegistered) {
            MPTracker.track("APP_ID注册到微信失败");
        }
        boolean launched = false;
        if (wxApi.isWXAppInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            // userName takes the mini program's own id from the delegate, not the WeChat app id
            // used to create wxApi.
            req.userName = mDelegate.getMiniProgramAppId(); // 填小程序
            req.path = mDelegate.getMiniProgramPath();
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            launched = wxApi.sendReq(req);
            track(launched);
        } else {
            ToastUtils.showToast("当前设备暂未安装微信");
            MPTracker.track("当前设备暂未安装微信");
        }
        return launched;
    }

    private void track(boolean launched) {
        if (launched) {
            MPTracker.track("launch_mini_program_success",
                    new MPTracker.ExtensionBuilder()
                            .setParams("path", mDelegate.getMiniProgramPath())
                            .build());
        } else {
            ToastUtils.showToast("跳转失败，请稍后重试");
        }
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }


}
