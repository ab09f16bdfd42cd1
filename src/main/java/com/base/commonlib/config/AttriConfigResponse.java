package com.base.commonlib.config;

/**
 * The attribute config reply.
 */
public class AttriConfigResponse {
    public AttriConfig data;
}
