/*
 * Callback pair reporting whether one upload attempt succeeded or failed.
 */
package com.base.trackingdata.report;

public interface ReportStatus {
    void reportSuccess();

    void reportFailure();
}
