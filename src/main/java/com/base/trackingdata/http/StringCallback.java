/*
 * Reads the response body as a string through StringConvert, then closes the response; subclasses
 * supply the remaining Callback methods.
 */
package com.base.trackingdata.http;

import okhttp3.Response;

public abstract class StringCallback implements Callback {
    @Override
    public Object convertResponse(Response response) throws Throwable{
        String body = new StringConvert().convertResponse(response);
        response.close();
        return body;
    }

}
