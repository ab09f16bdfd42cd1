package com.calvalio.webcontainer;

import java.util.Map;

/**
 * Settings of one web container window. Callers override what they change; the rest keeps these
 * defaults: a 490x310 dp panel (size 3) with a close button, no toolbar and no extras.
 */
public class WebContainerConfig {

    public boolean autoCarryExtraParams() {
        return false;
    }

    public boolean matchingWhiteUrlList() {
        return false;
    }

    public boolean showToolbar() {
        return false;
    }

    public boolean enableClose() {
        return true;
    }

    /**
     * 1 full screen, 2 320x300 dp, 3 490x310 dp, 4 containerWidth x containerHeight dp, 5 540x320 dp.
     */
    public int sizeModel() {
        return 3;
    }

    public int containerWidth() {
        return 0;
    }

    public int containerHeight() {
        return 0;
    }

    public Object urlExtraParamsObject() {
        return null;
    }

    public Map extraParams() {
        return null;
    }

    public BusinessInfo businessInfo() {
        return null;
    }
}
