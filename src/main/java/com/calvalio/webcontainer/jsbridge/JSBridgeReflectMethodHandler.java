package com.calvalio.webcontainer.jsbridge;

import android.content.Context;

/**
 * Answers the page's calls of a Java method by class and method name. params holds the values
 * first, then their type names.
 */
public interface JSBridgeReflectMethodHandler {

    void handlerReflectMethod(Context context, String methodName, String className, String[] params,
                              JSCallBackFunction callBackFunction);
}
