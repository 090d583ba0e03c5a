/*
 * Stand-in for the Unity Ads SDK's MetaData: values set on it reach the SDK's settings (committed)
 * once committed.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetaData {

    /** Every value committed so far, by key. */
    public static final Map<String, Object> committed = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new LinkedHashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        committed.putAll(values);
    }
}
