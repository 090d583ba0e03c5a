/*
 * Stand-in for the Google Mobile Ads SDK's InitializationStatus: the state of each ad adapter once
 * the SDK has started, by adapter name.
 */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public class InitializationStatus {
    private final Map<String, String> adapterStates;

    public InitializationStatus(Map<String, String> adapterStates) {
        this.adapterStates = adapterStates;
    }

    @Override
    public String toString() {
        return "InitializationStatus" + adapterStates;
    }
}
