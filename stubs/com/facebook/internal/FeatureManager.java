/*
 * Stand-in for the Facebook SDK's feature checks. A feature is on once the SDK has started, unless
 * the system property "facebook.feature.<Name>" is "false".
 */
package com.facebook.internal;

import com.facebook.FacebookSdk;

public final class FeatureManager {

    public enum Feature {
        CrashReport,
        ErrorReport,
        AnrReport,
        CrashShield,
        ThreadCheck
    }

    /** Receives whether a feature is enabled. */
    public interface Callback {
        void onCompleted(boolean enabled);
    }

    private FeatureManager() {
    }

    public static boolean isEnabled(Feature feature) {
        return FacebookSdk.getAutoLogAppEventsEnabled()
                && !"false".equals(System.getProperty("facebook.feature." + feature.name()));
    }

    public static void checkFeature(Feature feature, Callback callback) {
        callback.onCompleted(isEnabled(feature));
    }
}
