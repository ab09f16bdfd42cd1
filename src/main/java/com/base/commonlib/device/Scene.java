package com.base.commonlib.device;

/**
 * Where an attribute is sent; AttriMapTable names it per scene.
 */
public enum Scene {
    DEFAULT,
    BUSINESS,
    REPORT,
    RISK
}
