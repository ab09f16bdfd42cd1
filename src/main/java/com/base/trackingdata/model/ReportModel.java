/*
 * Plain holder for one entry of a report log: level, trace id, log id, a timestamp kept as a
 * string, and a string-to-string map of extra values.
 */
package com.base.trackingdata.model;

import java.util.Map;

/**
 * One entry of the report body's "logs" array.
 */
public class ReportModel {
    private String level;
    private String trace_id;
    private String log_id;
    private String ts;
    /**
     * The setter stores the map reference it is given, and the getter returns that same reference.
     */
    private Map<String, String> kvs;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public Map<String, String> getKvs() {
        return kvs;
    }

    public void setKvs(Map<String, String> kvs) {
        this.kvs = kvs;
    }
}
