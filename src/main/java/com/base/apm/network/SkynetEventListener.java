/*
 * Builds one RequestRecordBean from OkHttp's call lifecycle callbacks and hands it to ReportHelper
 * when the call ends or fails. Each phase's start callback stores the current time in that phase's
 * cost field, and the end callback replaces it with the elapsed milliseconds, so until the end
 * fires the field holds an absolute timestamp. All callbacks write into the one bean, so an
 * instance should observe a single call; a second call on the same instance would overwrite the
 * first call's values.
 */
package com.base.apm.network;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.FormBody;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SkynetEventListener extends EventListener {
    private static String TAG = "SkynetEventListener";
    /**
     * Passed by reference to ReportHelper, which may keep it buffered for a later batch, so writes
     * after reportResult would change the record that gets sent.
     */
    RequestRecordBean recordBean = new RequestRecordBean();

    @Override
    public void callStart(Call call) {
        try {
            // If reading the request throws, url is cleared so that reportResult tries again from
            // the call at the end. Fields set before the throw are kept.
            recordBean.method = call.request().method();
            recordBean.host = call.request().url().host();
            recordBean.url = call.request().url().url().toString();
            recordBean.path = call.request().url().encodedPath();
        } catch (Exception e) {
            recordBean.url = null;
        }

        recordBean.callStartTime = System.currentTimeMillis();
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        // Example: dnsStart at 1000 and dnsEnd at 1030 leave dnsCost at 30.
        recordBean.dnsCost = System.currentTimeMillis();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        recordBean.dnsCost = System.currentTimeMillis() - recordBean.dnsCost;
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        recordBean.connectCost = System.currentTimeMillis();
    }

    @Override
    public void secureConnectStart(Call call) {

    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {

    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        recordBean.connectCost = System.currentTimeMillis() - recordBean.connectCost;
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        // A failed attempt still records the time spent and marks the bean. A later connectStart
        // restarts the timer, but nothing resets isConnectFailed to false.
        recordBean.connectCost = System.currentTimeMillis() - recordBean.connectCost;
        recordBean.isConnectFailed = true;
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        if (connection != null) {
            recordBean.protocol = connection.protocol() != null ? connection.protocol().toString() : null;
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {

    }

    @Override
    public void requestHeadersStart(Call call) {
        // Both fields take the same start time. requestHeadersEnd turns both into the header span,
        // and requestBodyEnd later adds the body span to upCost only.
        recordBean.upCost = recordBean.requestHeaderCost = System.currentTimeMillis();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        recordBean.upCost = recordBean.requestHeaderCost = System.currentTimeMillis() - recordBean.requestHeaderCost;
        try {
            // For POST, only a FormBody is scanned: the first field named request_id or requestId
            // wins, and its still-encoded value is stored. Other methods read the URL query,
            // trying requestId first and falling back to request_id when that is empty.
            if (request.method().equalsIgnoreCase("POST")) {
                RequestBody requestBody = request.body();
                if (requestBody instanceof FormBody) {
                    FormBody formBody = (FormBody) requestBody;
                    if (requestBody != null) {
                        int size = formBody.size();
                        for (int i = 0; i < size; i++) {
                            if ("request_id".equals(formBody.encodedName(i)) || "requestId".equals(formBody.encodedName(i))) {
                                recordBean.requestId = formBody.encodedValue(i);
                                break;
                            }
                        }
                    }
                } else if (requestBody instanceof MultipartBody) {

                }
            } else {
                HttpUrl httpUrl = request.url();
                recordBean.requestId = httpUrl.queryParameter("requestId");
                if (TextUtils.isEmpty(recordBean.requestId)) {
                    recordBean.requestId = httpUrl.queryParameter("request_id");
                }
            }

        } catch (Exception e) {
            // Any parsing error is printed and swallowed, so reading the request id cannot abort
            // the callback.
            e.printStackTrace();
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        recordBean.requestBodyCost = System.currentTimeMillis();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        long curTime = System.currentTimeMillis();
        recordBean.requestBodyCost = curTime - recordBean.requestBodyCost;
        recordBean.upCost += recordBean.requestBodyCost;
    }

    @Override
    public void responseHeadersStart(Call call) {
        // One timestamp seeds three fields: responseTime stays absolute, responseHeaderCost
        // becomes the header span, and downCost is closed only at responseBodyEnd, so it covers
        // headers and body together.
        recordBean.responseTime = recordBean.responseHeaderCost = recordBean.downCost = System.currentTimeMillis();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        recordBean.responseHeaderCost = System.currentTimeMillis() - recordBean.responseHeaderCost;
        // isSuccessful means a 2xx code. For any other code, the code, message, query and both
        // header sets are kept for the failure report.
        recordBean.isSuccess = response.isSuccessful();
        recordBean.isHttps = response.request() != null ? response.request().isHttps() : false;
        if (!recordBean.isSuccess) {
            recordBean.code = response.code();
            recordBean.message = response.message();
            Request request = response.request();
            if (request != null) {
                HttpUrl httpUrl = request.url();
                recordBean.query = httpUrl != null ? httpUrl.encodedQuery() : null;
                recordBean.requestHeaders = request.headers() != null ? request.headers().toString() : null;
            }
            recordBean.responseHeaders = response.headers() != null ? response.headers().toString() : null;
        }
        recordBean.isRedirect = response.isRedirect();
    }

    @Override
    public void responseBodyStart(Call call) {
        recordBean.responseBodyCost = System.currentTimeMillis();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        long curTime = System.currentTimeMillis();
        recordBean.responseBodyCost = curTime - recordBean.responseBodyCost;
        recordBean.downCost = curTime - recordBean.downCost;
    }

    @Override
    public void callEnd(Call call) {
        // Both callEnd and callFailed report. A failed call goes out as a failure, even after 2xx
        // response headers.
        recordBean.totalCost = System.currentTimeMillis() - recordBean.callStartTime;
        reportResult(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        recordBean.isSuccess = false;
        // errorMsg takes the exception's message text, which can be null.
        recordBean.errorMsg = ioe.getMessage();
        recordBean.totalCost = System.currentTimeMillis() - recordBean.callStartTime;
        reportResult(call);
    }

    private void reportResult(Call call) {
        // Fills url only if callStart could not read it; if reading fails again, url stays null.
        if (call != null && TextUtils.isEmpty(recordBean.url)) {
            try {
                recordBean.url = call.request().url().url().toString();
            } catch (Exception e) {
                recordBean.url = null;
            }
        }
        ReportHelper.report(recordBean);
    }
}
