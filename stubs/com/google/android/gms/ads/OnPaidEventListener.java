/*
 * Stand-in for the Google Mobile Ads SDK's OnPaidEventListener: hears the revenue of an ad that
 * was shown.
 */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
