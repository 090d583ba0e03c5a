/*
 * Handles each rewarded load result for AdsManager. On success it stores the ad as READY in the
 * other slot, resets that level's count, returns the cursor to level 2 and tells the game which
 * level loaded. On failure it raises the level's count and moves the cursor down. A failure above
 * level 0 retries at once; a failure at level 0 waits 30 seconds and restarts from level 2.
 */
package app.ads;

import adholder.AdState;
import adholder.RewardedHolder;
import com.cocos.game.CocosJsbBridge;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class RewardedLoadCallback extends RewardedAdLoadCallback {
    final AdsManager manager;
    final String unitId;

    RewardedLoadCallback(AdsManager manager, String unitId) {
        this.manager = manager;
        this.unitId = unitId;
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {
        // Flips to the other slot so the holder at the old slot is not overwritten; showRewarded
        // then reads the new one.
        this.manager.rewardSlot = this.manager.rewardSlot == 1 ? 0 : 1;
        AdLog.i("ADS-VIDEO", "加载激励视频广告 成功 Ad was loaded: " + this.manager.rewardSlot + " 等级" + this.manager.rewardLevel + ad.toString());


        this.manager.rewardedAds[this.manager.rewardSlot] = new RewardedHolder(ad, AdState.READY.getCode());


        this.manager.rewardLoading = false;
        // A success clears that level's count and restarts the next search at the top level.
        this.manager.rewardFailCounts[this.manager.rewardLevel] = 0;
        this.manager.rewardCursor = 2;
        // Tells the game a rewarded ad is available, passing the level it came from.
        CocosJsbBridge.backFunc("hadVideo", this.manager.rewardLevel);
        ad.setOnPaidEventListener(new RewardedPaidListener(this));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        AdLog.i("ADS-VIDEO", error.toString());
        AdLog.i("ADS-VIDEO", "加载激励视频失败 Wrong loaded 等级index：" + this.manager.rewardLevel + "= uid： " + this.unitId);
        this.manager.rewardLoading = false;
        // For example, if level 2 fails with count 0, the count becomes 1 and the cursor 1, and
        // advanceRewardLevel requests level 1 at once.
        ++this.manager.rewardFailCounts[this.manager.rewardLevel];
        --this.manager.rewardCursor;
        if (this.manager.rewardCursor < 0) {
            this.manager.rewardCursor = 0;
        }

        int retryDelaySeconds = 30;
        if (this.manager.rewardLevel > 0) {
            AdLog.i("ADS-VIDEO", "加载视频失败后马上重新加载:" + this.manager.rewardLevel);
            this.manager.advanceRewardLevel();
        } else {
            // Level 0 is the bottom of the ladder, so the retry waits 30 seconds on the executor's
            // thread and then searches again from level 2.
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            AdLog.i("ADS-VIDEO", "加载激励视频广告 失败 任务在1分钟后执行:" + retryDelaySeconds);
            scheduler.schedule(() -> {
                this.manager.rewardCursor = 2;
                this.manager.advanceRewardLevel();
            }, retryDelaySeconds, TimeUnit.SECONDS);
            scheduler.shutdown();
        }

    }
}
