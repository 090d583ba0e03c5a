/*
 * Stand-in for the AppLovin SDK's privacy settings: it takes the user's consent and do-not-sell
 * choices; the stand-in shows no AppLovin ads, so nothing reads them.
 */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean consent, Context context) {
    }

    public static void setDoNotSell(boolean value, Context context) {
    }
}
