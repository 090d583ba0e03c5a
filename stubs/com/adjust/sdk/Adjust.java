/*
 * Stand-in for the Adjust SDK's entry point. initSdk keeps the config it started with (config);
 * trackEvent and trackAdRevenue keep what they get (events, adRevenues), and onResume/onPause set
 * resumed. The install's attribution is organic unless the system property adjust.network names
 * a network; getAttribution answers it on the main looper, as the real SDK does.
 */
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Adjust {

    public static final List<AdjustEvent> events = new CopyOnWriteArrayList<>();
    public static final List<AdjustAdRevenue> adRevenues = new CopyOnWriteArrayList<>();
    public static volatile AdjustConfig config;
    public static volatile boolean resumed;

    private Adjust() {
    }

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void getAttribution(OnAttributionReadListener listener) {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = System.getProperty("adjust.network", "Organic");
        new Handler(Looper.getMainLooper()).post(() -> listener.onAttributionRead(attribution));
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        adRevenues.add(adRevenue);
    }
}
