package com.base.commonlib.udid;

/**
 * Where the udid is kept.
 */
public class IdEnv {

    public interface Persist {
        void initUdid() throws Throwable;
    }
}
