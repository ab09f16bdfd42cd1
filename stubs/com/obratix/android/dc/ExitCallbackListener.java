// Stand-in for the heartbeat client's forced-exit callback; the real one can't be had.
package com.obratix.android.dc;

public interface ExitCallbackListener {
    void onExit();
}
