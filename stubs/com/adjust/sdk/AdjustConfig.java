/*
 * Stand-in for the Adjust SDK's AdjustConfig that Adjust.initSdk starts with. Of the app token,
 * environment and options it keeps only the attribution listener, the one thing read from it.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    OnAttributionChangedListener onAttributionChangedListener;

    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setLogLevel(LogLevel logLevel) {
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.onAttributionChangedListener = listener;
    }

    public OnAttributionChangedListener getOnAttributionChangedListener() {
        return onAttributionChangedListener;
    }

    public void enableCostDataInAttribution() {
    }

    public void enableSendingInBackground() {
    }
}
