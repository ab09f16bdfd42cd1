package com.base.apm.report;

import java.util.Map;

/**
 * One problem a plugin found: its type and the fields that are reported with it.
 */
public class Issue {
    public static final int TYPE_JAVA_CRASH = 1;

    private int type;
    private Map<String, String> extensions;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Map<String, String> getExtensions() {
        return extensions;
    }

    public void setExtensions(Map<String, String> extensions) {
        this.extensions = extensions;
    }
}
