/*
 * Static entry point that creates a probe action by passing the caller's arguments to
 * RealAction.newAction.
 */
package com.calvalio.networkprobe.action;

import android.content.Context;

import com.calvalio.networkprobe.listener.OnProbeListener;

public class ActionManager {

    public static IAction createAction(Context context, int eventSourceType, OnProbeListener listener) {
        return RealAction.newAction(context, eventSourceType, listener);
    }
}
