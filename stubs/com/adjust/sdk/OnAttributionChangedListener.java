/*
 * Stand-in for the Adjust SDK's OnAttributionChangedListener: hears a new attribution of the
 * install.
 */
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
