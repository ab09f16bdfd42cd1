package com.base.commonlib.device;

/**
 * CACHE: the value read once and kept; REAL_TIME: read again on every call.
 */
public enum ValueType {
    CACHE,
    REAL_TIME
}
