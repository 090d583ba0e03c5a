/*
 * Handles each interstitial load result for AdsManager. On success it stores the ad as READY in
 * the other slot and resets that level's count and the cursor to the top. On failure it raises the
 * level's count and moves the cursor down. A failure above level 0 retries at once; a failure at
 * level 0 waits 30 seconds and restarts from the top.
 */
package app.ads;

import adholder.AdState;
import adholder.InterstitialHolder;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    final AdsManager manager;

    InterstitialLoadCallback(AdsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        // Flips to the other slot so the holder at the old slot is not overwritten;
        // showInterstitial then reads the new one.
        this.manager.interstitialSlot = this.manager.interstitialSlot == 1 ? 0 : 1;
        AdLog.d("ADS-INTERS", "加载插屏成功 onAdLoaded: " + this.manager.interstitialSlot + " 等级" + this.manager.interstitialLevel);


        this.manager.interstitialAds[this.manager.interstitialSlot] = new InterstitialHolder(ad, AdState.READY.getCode());

        this.manager.interstitialLoading = false;
        // A success clears that level's count and restarts the ladder at level 1 for the next
        // load.
        this.manager.interstitialFailCounts[this.manager.interstitialLevel] = 0;
        this.manager.interstitialCursor = 1;
        // InterstitialPaidListener records this ad's revenue into the manager.
        ad.setOnPaidEventListener(new InterstitialPaidListener(this));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        AdLog.i("ADS-INTERS", error.toString());
        AdLog.d("ADS-INTERS", "加载插屏 失败 onAdFailedToLoad");

        this.manager.interstitialLoading = false;
        // For example, if level 1 fails with count 0, the count becomes 1 and the cursor 0, and
        // the immediate retry requests level 0.
        ++this.manager.interstitialFailCounts[this.manager.interstitialLevel];
        --this.manager.interstitialCursor;
        // The clamp keeps the cursor a valid index after a level 0 failure.
        if (this.manager.interstitialCursor < 0) {
            this.manager.interstitialCursor = 0;
        }

        int retryDelaySeconds = 30;
        if (this.manager.interstitialLevel > 0) {
            AdLog.i("ADS-INTERS", "加载插屏失败后马上重新加载:" + this.manager.interstitialLevel);
            this.manager.advanceInterstitialLevel();
        } else {
            // Level 0 is the bottom of the ladder, so the retry is delayed 30 seconds instead of
            // looping. The task runs on the executor's thread and resets the cursor to the top.
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            AdLog.i("ADS-INTERS", "加载插屏广告 失败 任务在1分钟后执行:" + retryDelaySeconds);
            scheduler.schedule(() -> {
                this.manager.interstitialCursor = 1;
                this.manager.advanceInterstitialLevel();
            }, retryDelaySeconds, TimeUnit.SECONDS);
            scheduler.shutdown();
        }

    }
}
