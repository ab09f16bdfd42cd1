package com.base.commonlib.callback;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Data callbacks by key; registering a key again replaces its callback.
 */
public class CallbackManager {
    private static final CallbackManager INSTANCE = new CallbackManager();
    private final Map<String, DataCallback> callbacks = new HashMap<>();

    public interface DataCallback {
        void callback(Bundle result);
    }

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerCallback(String key, DataCallback callback) {
        callbacks.put(key, callback);
    }

    public CallbackManager getCallback() {
        return this;
    }

    /**
     * Hands the bundle to the callback registered under key; nothing happens when there is none.
     */
    public void callback(String key, Bundle result) {
        DataCallback callback;
        synchronized (this) {
            callback = callbacks.get(key);
        }
        if (callback != null) {
            callback.callback(result);
        }
    }
}
