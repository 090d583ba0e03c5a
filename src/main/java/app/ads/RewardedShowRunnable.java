/*
 * Posted to the UI thread by showRewarded; it shows the ad with a RewardEarnedListener that keeps
 * this runnable and so knows the slot.
 */
package app.ads;

import com.google.android.gms.ads.rewarded.RewardedAd;

class RewardedShowRunnable implements Runnable {
    final AdsManager manager;
    final int slot;
    final RewardedAd ad;

    RewardedShowRunnable(AdsManager manager, int slot, RewardedAd ad) {
        this.manager = manager;
        this.slot = slot;
        this.ad = ad;
    }

    @Override
    public void run() {
        AdLog.i("ADS-VIDEO", "运行开始：激励视频" + this.slot);
        this.ad.show(this.manager.activity, new RewardEarnedListener(this));
    }
}
