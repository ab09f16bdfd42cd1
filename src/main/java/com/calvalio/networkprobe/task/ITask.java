package com.calvalio.networkprobe.task;

/**
 * Probes one target and reports it to the action's internal listener.
 */
public interface ITask {
    void execute();
}
