/*
 * Decides how a WebView handles navigation. URLs whose scheme begins with "http" load in the view,
 * and this object becomes the view's download listener. Schemes on a whitelist open an external
 * app through ACTION_VIEW, and any other scheme is swallowed. Downloads are handed to an app
 * chooser rather than saved here. The whitelist is chosen once, in the constructor.
 */
package com.calvalio.webcontainer.jsbridge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 跳转拦截
 */

public class UriIntercept implements DownloadListener {

    private final BridgeWebView webView;

    /**
     * This field is public and can be replaced after construction. contains() compares against the
     * exact scheme string, so the casing must match.
     */
    public List<String> whiteRedirectList;
    private static final List<String> defaultWhiteRedirectList = new ArrayList<>();
    static {
        defaultWhiteRedirectList.add("bilibili");
        defaultWhiteRedirectList.add("snssdk1128");
        defaultWhiteRedirectList.add("weixin");
        defaultWhiteRedirectList.add("taptap");
        defaultWhiteRedirectList.add("mqqapi");
        defaultWhiteRedirectList.add("hykb");
    }

    /**
     * With the switch returning true and the flag-key source returning null, the field ends up
     * pointing at the shared static default list, not a copy. Changes made to it reach every
     * instance.
     */
    public UriIntercept(BridgeWebView webView) {
        this.webView = webView;
        if (!redirectWhiteListOpen()) {
            whiteRedirectList = new ArrayList<>();
        } else {
            if (whiteRedirectList == null) {
                whiteRedirectList = redirectWhiteListFromFlagKey();
            }
            if (whiteRedirectList == null) {
                whiteRedirectList = defaultWhiteRedirectList;
            }
        }
    }

    /**
     * Returns false to let the WebView continue with the URL and true to stop it. For a URL
     * without a scheme, getScheme returns null and the startsWith call throws; the catch then
     * returns false.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            Uri currentUri = Uri.parse(url);
            String scheme = currentUri.getScheme();
            if (scheme.startsWith("http") || scheme.startsWith("https")) {
                view.loadUrl(url);
                if (supportDownload()) {
                    view.setDownloadListener(this);
                }
                // 返回false表示由webview自行处理
                return false;
            } else {

                //白名单跳转
                if (whiteRedirectList != null && whiteRedirectList.contains(scheme)) {
                    // True is returned whether or not an app could be started, so a whitelisted
                    // link never loads inside the page.
                    redirectByScheme(webView.getContext(), url);
                    return true;
                }

                //非白名单跳转--不处理
                return true;
            }
        }catch (Throwable throwable){
            return false;
        }
    }


    /**
     * 按 scheme 协议跳转
     */
    private void redirectByScheme(Context context, String url) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (!(context instanceof Activity)) {//存在Activity之外的上下文，做flag处理
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        Uri uri = Uri.parse(url);
        intent.setData(uri);

        // Starting only when some activity resolves the intent avoids ActivityNotFoundException
        // for schemes that no installed app handles.
        ComponentName comp = intent.resolveActivity(context.getPackageManager());
        if (comp != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 文件下载 handler
     * @param url                下载的url链接
     * @param userAgent          下载的userAgent
     * @param contentDisposition 下载链接类型
     * @param mimetype           下载文件的mimetype类型
     * @param contentLength      下载文件的总大小
     */
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {

        // Download parameters other than the URL are ignored; the URL is opened outside the
        // WebView.
        redirectOutsideWeb(webView.getContext(), url);
    }


    /**
     * 提供外跳web接口。跳转到外部浏览器
     */
    private void redirectOutsideWeb(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (!(context instanceof Activity)) {//存在Activity之外的上下文，做flag处理
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        Uri uri = Uri.parse(url);
        intent.setData(uri);

        // Failures while starting the chooser are swallowed, so the download request then simply
        // does nothing.
        try {
            Intent chooser = Intent.createChooser(intent, "Please choose");
            if (!(context instanceof Activity)) {//存在Activity之外的上下文，做flag处理
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        }catch (Throwable throwable) {
        }
    }


    /***
     * 是否一定支持文件下载
     */
    private boolean supportDownload() {
        return true;
    }


    /***
     * 白名单开关（预留）
     */
    private boolean redirectWhiteListOpen() {
        return true;
    }

    /***
     * 白名单预埋了全局控制（预留）
     */
    private List<String> redirectWhiteListFromFlagKey() {
        return null;
    }
}
