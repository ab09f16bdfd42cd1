package com.base.trackingdata.constants;

/**
 * Log levels as the strings stored with each row and sent as "level": 4 full, 3 important,
 * 2 normal, 1 dispensable.
 */
public enum LogLevel {
    full("4"),
    important("3"),
    normal("2"),
    dispensable("1");

    private final String level;

    LogLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }
}
