/*
 * Stand-in for the Facebook SDK's feature checks (the names are the ones the app calls). A feature
 * is on once the SDK has started, unless the system property "facebook.feature.<Name>" is "false".
 */
package com.facebook.internal;

import com.facebook.A_2;

public final class n_2 {

    public enum b_2 {
        CrashReport,
        ErrorReport,
        AnrReport,
        CrashShield,
        ThreadCheck
    }

    /** Receives whether a feature is enabled. */
    public interface a_2 {
        void a(boolean enabled);
    }

    private n_2() {
    }

    public static boolean g(b_2 feature) {
        return A_2.p() && !"false".equals(System.getProperty("facebook.feature." + feature.name()));
    }

    public static void a(b_2 feature, a_2 callback) {
        callback.a(g(feature));
    }
}
