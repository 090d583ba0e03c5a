/*
 * Stand-in for the Adjust SDK's OnAttributionReadListener: hears the current attribution of the
 * install.
 */
package com.adjust.sdk;

public interface OnAttributionReadListener {
    void onAttributionRead(AdjustAttribution attribution);
}
