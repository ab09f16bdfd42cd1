package com.base.commonlib.buvid;

/**
 * The buvids kept for this install: the current one and the one from before it ("" when none).
 */
public class PersistEnv {
    public String curBuvid;
    public String oldBuvid;

    public PersistEnv(String curBuvid, String oldBuvid) {
        this.curBuvid = curBuvid;
        this.oldBuvid = oldBuvid;
    }
}
