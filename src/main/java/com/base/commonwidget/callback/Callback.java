/*
 * Keeps one callback implementation per interface class in a static map. Registering again for the
 * same class replaces the entry, and a lookup returns null when nothing is registered.
 */
package com.base.commonwidget.callback;

import java.util.WeakHashMap;

public class Callback {
    /**
     * Keys are held weakly, so an entry can disappear once its key class is no longer reachable.
     */
    private static WeakHashMap<Class<? extends ICallback>, ICallback> callbacks = new WeakHashMap<>();
    public static <T extends ICallback, E extends T> void registerCallback(Class<T> cbClazz, E callbackImpl) {
        callbacks.put(cbClazz, callbackImpl);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ICallback, E extends T> E getCallback(Class<T> cb) {
        ICallback cbImpl = callbacks.get(cb);
        if (cbImpl != null) {
            // The cast is unchecked: the caller's type argument decides E, and a mismatch fails
            // with a ClassCastException where the result is used.
            return (E) cbImpl;
        } else {
            return null;
        }

    }

    public interface ICallback {}

    
}
