// Stand-in for the NRTC engine's runtime configuration: a key/value store of overrides.
package com.netease.nrtc.config;

import java.util.HashMap;
import java.util.Map;

public final class RuntimeConfig {
    private static final Map<String, Object> values = new HashMap<>();

    private RuntimeConfig() {
    }

    public static synchronized boolean has(String key) {
        return values.containsKey(key);
    }

    public static synchronized Object get(String key) {
        return values.get(key);
    }

    public static synchronized String getOrDefault(String key, String defaultValue) {
        Object value = values.get(key);
        return value != null ? value.toString() : defaultValue;
    }

    public static synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public static synchronized void clear() {
        values.clear();
    }
}
