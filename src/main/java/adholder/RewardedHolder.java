/*
 * One slot of AdsManager's rewarded array: a loaded rewarded ad and its AdState code.
 */
package adholder;

import com.google.android.gms.ads.rewarded.RewardedAd;

public class RewardedHolder {
    private final RewardedAd ad;
    private int state;

    public RewardedHolder(RewardedAd ad, int state) {
        this.ad = ad;
        this.state = state;
    }

    public RewardedAd getAd() {
        return ad;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
