// Stand-in for the Mi channel SDK's pay callback; the real one can't be had.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
