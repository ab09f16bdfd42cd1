/*
 * Receives each Issue a plugin passes through onDetectIssue.
 */
package com.base.apm.plugin;

import com.base.apm.report.Issue;

public interface PluginListener {
    void onReportIssue(Issue issue);
}
