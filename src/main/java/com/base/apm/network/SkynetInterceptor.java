/*
 * OkHttp interceptor that times each request around chain.proceed and, when Skynet is installed
 * with a NetworkPlugin, reports a RequestRecordBean through ReportHelper. A 2xx response is
 * reported only if success tracing is on, and a non-2xx or null response only if failure tracing
 * is on. The response is returned as received in every case. If proceed throws, the exception
 * passes through and nothing is reported.
 */
package com.base.apm.network;

import com.base.apm.Skynet;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求结果监控拦截器
 */
public class SkynetInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long curTime = System.currentTimeMillis();
        Response response = chain.proceed(request);
        // The span covers the rest of the chain up to the returned response, not the caller's
        // later reading of the body.
        long totalCost = System.currentTimeMillis() - curTime;
        if (Skynet.isInstalled()) {
            NetworkPlugin networkPlugin = Skynet.with().getPluginByClass(NetworkPlugin.class);
            if (networkPlugin != null && networkPlugin.getNetworkTraceConfig() != null) {
                NetworkTraceConfig networkTraceConfig = networkPlugin.getNetworkTraceConfig();
                //http 请求成功，同时上报成功结果没关闭
                if (networkTraceConfig.traceNetSuccessEnable && response != null && response.isSuccessful()) {
                    RequestRecordBean recordBean = getRecordBean(chain);
                    recordBean.isSuccess = true;
                    recordBean.isRedirect = response.isRedirect();
                    recordBean.totalCost = totalCost;
                    ReportHelper.report(recordBean);
                } else if (networkTraceConfig.traceNetFailEnable && (response == null || !response.isSuccessful())) {//http 请求失败，同时请求失败收集没关闭
                    RequestRecordBean recordBean = getRecordBean(chain);
                    recordBean.isSuccess = false;
                    HttpUrl httpUrl = request.url();
                    // Request query and headers are captured only for failures, matching the extra
                    // fields that toMap and toJSONObject add when isSuccess is false.
                    recordBean.query = httpUrl.encodedQuery();
                    Headers headers = request.headers();
                    if (headers != null) {
                        recordBean.requestHeaders = headers.toString();
                    }

                    if (response != null) {
                        recordBean.code = response.code();
                        recordBean.message = response.message();
                        recordBean.isRedirect = response.isRedirect();
                        recordBean.protocol = response.protocol().toString();
                        headers = response.headers();
                        if (headers != null) {
                            recordBean.responseHeaders = headers.toString();
                        }
                    } else {
                        recordBean.code = -1;
                    }
                    recordBean.totalCost = totalCost;
                    ReportHelper.report(recordBean);
                }
            }
        }
        return response;
    }

    private RequestRecordBean getRecordBean(Interceptor.Chain chain) {
        Request request = chain.request();//拿到Request
        RequestRecordBean recordBean = new RequestRecordBean();
        HttpUrl httpUrl = request.url();
        recordBean.host = httpUrl.host();
        recordBean.path = httpUrl.encodedPath();

        recordBean.method = request.method();
        recordBean.isHttps = request.isHttps();

        // chain.connection() is null when this runs as an application interceptor, so the protocol
        // and address fields then stay null.
        Connection connection = chain.connection();//拿到Connection
        if (connection != null) {
            Protocol protocol = connection.protocol();
            recordBean.protocol = protocol != null ? connection.protocol().toString() : null;

            if (connection.socket() != null) {
                InetAddress inetAddress = connection.socket().getInetAddress();
                recordBean.hostIp = inetAddress != null ? inetAddress.getHostAddress() : null;
                // getHostName and getCanonicalHostName may perform reverse DNS lookups, which
                // block this request thread until they return.
                recordBean.hostName = inetAddress != null ? inetAddress.getHostName() : null;
                recordBean.canonicalHostName = inetAddress != null ? inetAddress.getCanonicalHostName() : null;
            }
        }
        return recordBean;
    }
}
