/*
 * Mutable holder for one HTTP call's timings and request/response details, filled field by field
 * by the event listener or the interceptor and then handed to ReportHelper. Times come from
 * System.currentTimeMillis, so callStartTime and responseTime are epoch milliseconds and the cost
 * fields are spans in milliseconds. toMap feeds single failure reports, toJSONObject feeds batched
 * reports, and toJsonString feeds the flush path. All three write the same keys with every value
 * turned into a string, and they add the error details only when isSuccess is false.
 */
package com.base.apm.network;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRecordBean {
    public long callStartTime;

    /**
     * The listener sets this at callEnd or callFailed from callStartTime, while the interceptor
     * measures it around chain.proceed. The two sources therefore time different spans.
     */
    public long totalCost;

    public long dnsCost;

    public long connectCost;

    /**
     * Request header time plus request body time; for example, 5 ms of headers and 20 ms of body
     * give 25.
     */
    public long upCost;

    public long requestHeaderCost;

    public long requestBodyCost;

    public long responseHeaderCost;

    public long responseBodyCost;

    /**
     * Runs from the start of the response headers to the end of the response body, so it covers
     * responseHeaderCost, responseBodyCost and any gap between them. For example, headers from
     * 2000 to 2010 and body from 2010 to 2050 give 50.
     */
    public long downCost;

    public boolean isSuccess;

    public String url;

    public String host;

    public String path;

    public String query;

    public String method;

    public String requestId;

    public boolean isHttps;

    public String requestHeaders;

    public String protocol;

    /**
     * Only the interceptor fills these three address fields, from the connection's socket, and
     * only toString writes them out.
     */
    public String hostName;

    public String canonicalHostName;

    public String hostIp;

    //when request not success, the http code; -1 when there is no response
    public int code;

    //when request not success ,message like as :Not Found.or.Internal Server Error
    public String message;

    //when request not success , error msg;
    public String errorMsg;

    public boolean isRedirect;

    //request not success and not connect;
    public boolean isConnectFailed;

    public String responseHeaders;


    /**
     * Null string fields stay as null map values, and fields that were never set keep their
     * defaults, such as 0 for the costs.
     */
    public Map<String, String> toMap() {
        Map<String, String> temp = new HashMap<>();
        temp.put("isSuccess", String.valueOf(isSuccess));
        temp.put("host", host);
        temp.put("path", path);
        temp.put("method", method);
        temp.put("protocol", protocol);
        temp.put("requestId", requestId);
        temp.put("isRedirect", String.valueOf(isRedirect));
        temp.put("isHttps", String.valueOf(isHttps));
        temp.put("callStartTime", String.valueOf(callStartTime));
        temp.put("totalCost", String.valueOf(totalCost));
        temp.put("dnsCost", String.valueOf(dnsCost));
        temp.put("requestHeaderCost", String.valueOf(requestHeaderCost));
        temp.put("requestBodyCost", String.valueOf(requestBodyCost));
        temp.put("upCost", String.valueOf(upCost));
        temp.put("responseHeaderCost", String.valueOf(responseHeaderCost));
        temp.put("responseTime", String.valueOf(responseTime));
        temp.put("responseBodyCost", String.valueOf(responseBodyCost));
        temp.put("downCost", String.valueOf(downCost));
        temp.put("connectCost", String.valueOf(connectCost));

        // These are failure-only fields, so a successful record never carries its url, headers or
        // error text here, even when the listener has set url.
        if (!isSuccess) {
            temp.put("url", url);
            temp.put("query", query);
            temp.put("requestHeaders", requestHeaders);
            temp.put("code", String.valueOf(code));
            temp.put("message", message);
            temp.put("errorMsg", errorMsg);
            temp.put("responseHeaders", responseHeaders);
            temp.put("isConnectFailed", String.valueOf(isConnectFailed));
        }

        return temp;
    }

    public String toJsonString() {
        return toJSONObject().toString();
    }

    /**
     * Android's org.json drops a key when put is given null, so unset string fields are absent
     * here rather than null as in toMap. The catch returns whatever was put before an exception.
     */
    public JSONObject toJSONObject() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("isSuccess", String.valueOf(isSuccess));
            temp.put("host", host);
            temp.put("path", path);
            temp.put("method", method);
            temp.put("protocol", protocol);
            temp.put("requestId", requestId);
            temp.put("isRedirect", String.valueOf(isRedirect));
            temp.put("isHttps", String.valueOf(isHttps));
            temp.put("callStartTime", String.valueOf(callStartTime));
            temp.put("totalCost", String.valueOf(totalCost));
            temp.put("dnsCost", String.valueOf(dnsCost));
            temp.put("requestHeaderCost", String.valueOf(requestHeaderCost));
            temp.put("requestBodyCost", String.valueOf(requestBodyCost));
            temp.put("upCost", String.valueOf(upCost));
            temp.put("responseHeaderCost", String.valueOf(responseHeaderCost));
            temp.put("responseTime", String.valueOf(responseTime));
            temp.put("responseBodyCost", String.valueOf(responseBodyCost));
            temp.put("downCost", String.valueOf(downCost));
            temp.put("connectCost", String.valueOf(connectCost));

            if (!isSuccess) {
                temp.put("url", url);
                temp.put("query", query);
                temp.put("requestHeaders", requestHeaders);
                temp.put("code", String.valueOf(code));
                temp.put("message", message);
                temp.put("errorMsg", errorMsg);
                temp.put("responseHeaders", responseHeaders);
                temp.put("isConnectFailed", String.valueOf(isConnectFailed));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return temp;
    }

    /**
     * Only the listener sets this, so records built by the interceptor keep 0. toString leaves it
     * out.
     */
    public long responseTime;//开始接收响应头的时间点

    @Override
    public String toString() {
        // Includes every field except responseTime, full URLs and headers among them; ReportHelper
        // logs this text for failures.
        return "RequestRecordBean{" +
                "callStartTime=" + callStartTime +
                ", totalCost=" + totalCost +
                ", dnsCost=" + dnsCost +
                ", connectCost=" + connectCost +
                ", upCost=" + upCost +
                ", requestHeaderCost=" + requestHeaderCost +
                ", requestBodyCost=" + requestBodyCost +
                ", responseHeaderCost=" + responseHeaderCost +
                ", responseBodyCost=" + responseBodyCost +
                ", downCost=" + downCost +
                ", isSuccess=" + isSuccess +
                ", url='" + url + '\'' +
                ", host='" + host + '\'' +
                ", path='" + path + '\'' +
                ", query='" + query + '\'' +
                ", method='" + method + '\'' +
                ", isHttps=" + isHttps +
                ", requestHeaders='" + requestHeaders + '\'' +
                ", protocol='" + protocol + '\'' +
                ", hostName='" + hostName + '\'' +
                ", canonicalHostName='" + canonicalHostName + '\'' +
                ", hostIp='" + hostIp + '\'' +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", isRedirect=" + isRedirect +
                ", isConnectFailed=" + isConnectFailed +
                ", responseHeaders='" + responseHeaders + '\'' +
                '}';
    }
}
