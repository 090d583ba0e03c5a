/*
 * Stand-in for the Google Mobile Ads SDK's LoadAdError: why a load failed. The stand-in fills every
 * request, so only code that drives a load callback itself makes one.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
