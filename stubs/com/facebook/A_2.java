/*
 * Stand-in for the Facebook SDK's entry point (the name is the one the app calls). M starts the
 * SDK for the app; p tells whether it has been started.
 */
package com.facebook;

import android.content.Context;

public final class A_2 {

    private static volatile boolean initialized;

    private A_2() {
    }

    public static void M(Context context) {
        initialized = context != null;
    }

    public static boolean p() {
        return initialized;
    }
}
