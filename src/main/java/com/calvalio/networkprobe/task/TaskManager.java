/*
 * Factory that turns a ProbeRequest's protocol number into the matching task, each built from the
 * request and the owning RealAction.
 */
package com.calvalio.networkprobe.task;

import com.calvalio.networkprobe.action.RealAction;
import com.calvalio.networkprobe.request.ProbeRequest;

public class TaskManager {

    /**
     * Picks the task for the request's protocol; null for a protocol with no task.
     */
    public static ITask getTask(RealAction action, ProbeRequest probeRequest) {
        switch (probeRequest.protocol) {
            case 1:
                return ProbeHttpTask.newTask(probeRequest, action);
            case 2:
                return ProbeTcpTask.newTask(probeRequest, action);
            case 3:
                return ProbeUdpTask.newTask(probeRequest, action);
            case 5:
                return ProbeWsTask.newTask(probeRequest, action);
            case 6:
                return ProbeDownloadTask.newTask(probeRequest, action);
            // Protocol 4 and any value outside 1, 2, 3, 5 and 6 give null, so callers must check
            // before calling execute.
            default:
                return null;
        }
    }
}
