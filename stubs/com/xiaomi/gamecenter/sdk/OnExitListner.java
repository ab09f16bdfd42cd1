// Stand-in for the Mi channel SDK's exit callback (spelled as the channel spells it).
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
