package com.calvalio.networkprobe.dispatch;

import com.calvalio.networkprobe.action.IAction;
import com.calvalio.networkprobe.utils.LogUtil;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Runs probe actions. Type 2 starts at once; every other type waits in a queue and starts only
 * when nothing is in the running set. A started action must call finish so the next queued one can
 * start.
 */
public class ProbeActionDispatcher {
    private static ProbeActionDispatcher INSTANCE = null;

    private final Deque<IAction> readyActions = new ArrayDeque<>();
    private final Deque<IAction> runningActions = new ArrayDeque<>();

    private ProbeActionDispatcher() {}

    public static ProbeActionDispatcher getInstance() {
        if (INSTANCE == null) {
            synchronized (ProbeActionDispatcher.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ProbeActionDispatcher();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Run the action at once if it is of type 2, otherwise queue it
     * and run it when no other action is running
     */
    public synchronized void execute(IAction action) {
        // Type 2 skips the queue even while others run, but it still joins the running set, so
        // queued actions wait for it too.
        if (action.getType() == 2) {
            //type 2, execute immediately
            runningActions.add(action);
            action.execute();
            return;
        }

        readyActions.add(action);
        // Any running action, queued or type 2, holds the queue back until finish is called.
        if (runningActions.size() > 0) {
            return;
        }

        promoteAndExecute();
    }

    /**
     * Callback execution completion
     */
    public synchronized void finish(IAction action) {
        LogUtil.e("NetstatCheck", "[ProbeActionDispatcher][finish]type: " + action.getType());
        if (!runningActions.remove(action)) {
            LogUtil.e("NetstatCheck", "[ProbeActionDispatcher][finish] remove error");
        }

        // Each finish starts at most one queued action, and only when nothing runs any more.
        promoteAndExecute();
    }

    private void promoteAndExecute() {
        if (readyActions.size() == 0 || runningActions.size() > 0) {
            //no data in queue, or an action still running
            return;
        }

        // pop takes the head, so queued actions start in the order they were added.
        IAction action = readyActions.pop();
        runningActions.add(action);
        action.execute();
    }

    /**
     * Drop all queued actions and cancel the running ones
     */
    public synchronized void cancelAll() {
        readyActions.clear();
        synchronized (runningActions) {
            if (runningActions.size() == 0) {
                return;
            }

            // Cancelled actions stay in the running set; only finish removes them.
            for (IAction action : runningActions) {
                action.cancel();
            }
        }
    }

    /**
     * Cancel the specified call
     */
    public synchronized void cancel(IAction action) {
        if (action == null) {
            return;
        }

        // Started actions are cancelled in place; actions not yet started are only taken out of
        // the queue.
        if (action.isExecuted()) {
            //Asynchronous task is already executing, cancel it
            action.cancel();
        } else {
            //The execution is not started, so just delete the asynchronous queue
            if (!readyActions.remove(action)) {
                LogUtil.e("NetstatCheck", "[ProbeActionDispatcher][cancel] remove error");
            }
        }
    }


}
