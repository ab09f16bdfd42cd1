package com.base.trackingdata.http;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class StringConvert {
    /**
     * The body as text; "" when there is none.
     */
    public String convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? "" : body.string();
    }
}
