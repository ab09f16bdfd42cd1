/*
 * Process-wide table from an original color value to its replacement, created on the first
 * getInstance call and consulted by HookResources.
 */
package com.gs.base.res;

import java.util.HashMap;
import java.util.Map;

public class ResMapping {

    private static ResMapping instance;

    private final Map<Integer, Integer> map;

    private ResMapping() {
        map = new HashMap<>();
    }

    public static ResMapping getInstance() {
        if (instance == null) {
            instance = new ResMapping();
        }
        return instance;
    }

    public boolean hasValue(int value) {
        return map.containsKey(value);
    }

    /**
     * Returns null for an unregistered value, so callers test hasValue first before unboxing into
     * an int.
     */
    public Integer getValue(int value) {
        return map.get(value);
    }

    /**
     * Registering the same value again replaces the earlier replacement.
     */
    public void register(int value, int newValue) {
        map.put(value, newValue);
    }

    public void unregister(int value) {
        map.remove(value);
    }

    public void clear() {
        map.clear();
    }
}
