/*
 * One slot of AdsManager's interstitial array: a loaded interstitial and its AdState code.
 */
package adholder;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialHolder {
    private final InterstitialAd ad;
    private int state;

    public InterstitialHolder(InterstitialAd ad, int state) {
        this.ad = ad;
        this.state = state;
    }

    public InterstitialAd getAd() {
        return ad;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
