/*
 * Stand-in for the Facebook SDK's entry point. sdkInitialize starts the SDK for the app;
 * automatic app-event logging is on once it has started.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        initialized = context != null;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return initialized;
    }
}
