/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest: the request passed with each load. The
 * stand-in's ads fill every request, so it carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
