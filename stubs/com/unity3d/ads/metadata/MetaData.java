/*
 * Stand-in for the Unity Ads SDK's MetaData: it takes the values the app sets and commits; the
 * stand-in shows no ads, so nothing reads them.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        return true;
    }

    public void commit() {
    }
}
