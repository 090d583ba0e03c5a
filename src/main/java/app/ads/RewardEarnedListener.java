/*
 * Handles the reward grant: it clears the slot, sets rewardEarned so the report sent on dismissal
 * includes it, and returns the SUCC code under "showVideo".
 */
package app.ads;

import com.cocos.game.CocosJsbBridge;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

class RewardEarnedListener implements OnUserEarnedRewardListener {
    final RewardedShowRunnable runnable;

    RewardEarnedListener(RewardedShowRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        AdLog.i("ADS-VIDEO", "播放激励视频结束获得奖励");
        int amount = rewardItem.getAmount();
        String type = rewardItem.getType();
        // Clearing the slot here frees it for the next load; onAdDismissedFullScreenContent checks
        // for null because of this.
        if (this.runnable.manager.rewardedAds[this.runnable.slot] != null) {
            this.runnable.manager.rewardedAds[this.runnable.slot] = null;
        }

        AdLog.i("ADS-VIDEO", "播放激励视频结束获得奖励1: " + amount);
        AdLog.i("ADS-VIDEO", "播放激励视频结束获得奖励2: " + type);
        AdsManager.rewardEarned = true;
        CocosJsbBridge.backFunc("showVideo", CallbackCode.SUCC.getCode());
    }
}
