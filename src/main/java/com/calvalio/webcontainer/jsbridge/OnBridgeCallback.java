/*
 * Declares one callback method that receives a single string.
 */
package com.calvalio.webcontainer.jsbridge;

public interface OnBridgeCallback {

    void onCallBack(String data);
}
