/*
 * Base listener for confirm and cancel outcomes; both hooks are no-ops by default, so subclasses
 * override only the ones they need.
 */
package com.calvalio.webcontainer.bridgehandler;

public abstract class BridgeResultCallback {
    public void onConfirm(){}
    public void onCancel(){}
}
