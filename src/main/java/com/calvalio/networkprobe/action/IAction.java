package com.calvalio.networkprobe.action;

/**
 * One probe run. The type (0 to 3) is the trigger: 1 sdk, 2 user (runs at once), others cp.
 */
public interface IAction {
    int getType();

    void execute();

    void cancel();

    boolean isCanceled();

    boolean isExecuted();
}
