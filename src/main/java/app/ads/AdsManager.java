/*
 * Manages AdMob interstitial and rewarded ads for the Cocos game. The constructor records consent
 * flags and starts MobileAds, and the init callback triggers the first load of each format. Each
 * format keeps a ladder of unit ids indexed by level. The advance*Level methods pick the highest
 * level whose failure count allows a request, and the load methods issue it. The load callbacks
 * store the ad in a two-slot holder array and move the cursor. The show methods play the ready ad,
 * report results to the game through CocosJsbBridge, and send one analytics event per show through
 * reportAdEvent using the static pending fields.
 */
package app.ads;

import adholder.AdState;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.cocos.game.AppActivity;
import com.cocos.game.CocosJsbBridge;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.unity3d.ads.metadata.MetaData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告工具
 */
public class AdsManager {
    /**
     * Revenue of the last paid event, in currency units and as a per-thousand value. The paid
     * listeners write it, reportAdEvent reads it and resetPendingState zeroes it.
     */
    double adValue;
    double adCpm;
    /**
     * Set by the MobileAds init callback; advanceInterstitialLevel does nothing until it is true.
     */
    private boolean sdkReady = false;
    private boolean interstitialLocked = true;
    /**
     * 1 once the current ad has started showing, -1 after a reset. reportAdEvent sends it as
     * is_adv_play and only fills the level name and placement id when it is 1.
     */
    private static int adShowState;
    /**
     * True between InterstitialAd.load and its callback, so loadInterstitial never starts a second
     * request.
     */
    boolean interstitialLoading = false;
    /**
     * Index into interstitialAds of the newest loaded ad. InterstitialLoadCallback flips it
     * between 0 and 1 on each load, and showInterstitial reads it.
     */
    int interstitialSlot = 0;
    adholder.InterstitialHolder[] interstitialAds = new adholder.InterstitialHolder[2];
    /**
     * Unit ids by level; interstitialLevel and interstitialCursor index this array, so they must
     * stay within 0..1.
     */
    private final String[] interstitialIds = new String[]{
            "YOUR_ADMOB_INTERSTITIAL_UNIT_ID_1",
            "YOUR_ADMOB_INTERSTITIAL_UNIT_ID_2"
    };
    /**
     * Per-level count of failures plus skipped turns. A level above 0 is requested only when its
     * count is 0 or a power of two, so a level that keeps failing is tried at counts 0, 1, 2, 4, 8
     * and so on.
     */
    int[] interstitialFailCounts = new int[]{0, 0};
    private final int maxInterstitialLevel = 30;
    int interstitialLevel = 0;
    /**
     * Level that advanceInterstitialLevel starts from. It is reset to the top (1) after a
     * successful load and moves down one on each failure or skip.
     */
    int interstitialCursor = 1;
    boolean rewardLoading = false;
    int rewardSlot = 0;
    adholder.RewardedHolder[] rewardedAds = new adholder.RewardedHolder[2];
    /**
     * Rewarded unit ids for levels 0..2; rewardLevel, rewardCursor and rewardFailCounts all index
     * this array.
     */
    private final String[] rewardIds = new String[]{
            "YOUR_ADMOB_REWARDED_UNIT_ID_1",
            "YOUR_ADMOB_REWARDED_UNIT_ID_2",
            "YOUR_ADMOB_REWARDED_UNIT_ID_3"};
    private final int maxRewardLevel = 30;
    int[] rewardFailCounts = new int[]{0, 0, 0};
    int rewardLevel = 2;
    /**
     * Starting level for advanceRewardLevel. It is reset to 2 on success and moves down on failure
     * or skip, clamped at 0.
     */
    int rewardCursor = 2;
    AppActivity activity;
    /**
     * Static context of the show in progress, consumed by reportAdEvent: the caller's JSON extra,
     * "insert" or "reward", and the level used for the placement id and level name.
     */
    private static String pendingExtra;
    private static String pendingType;
    private static int pendingIndex;
    /**
     * Set when the user earns a reward, and for interstitials when the ad starts showing; sent as
     * eas_ad_isplayover.
     */
    static boolean rewardEarned;

    // 请求广告内容
    private AdRequest interstitialRequest;
    private AdRequest rewardRequest;

    /**
     * Clears the per-show context before a new show and after each report, so revenue and flags
     * from one ad are not carried into the next.
     */
    private void resetPendingState() {
        pendingExtra = null;
        pendingType = "insert";
        adShowState = -1;
        rewardEarned = false;
        this.adValue = 0.0;
        this.adCpm = 0.0;
    }

    /**
     * Requests rewardIds[rewardLevel] unless the current slot already holds a READY ad or a
     * request is in flight. RewardedLoadCallback later clears rewardLoading and moves the ladder.
     */
    private void loadRewarded() {
        if (this.rewardedAds != null && this.rewardedAds[this.rewardSlot] != null) {
            if (this.rewardedAds[this.rewardSlot].getState() == AdState.READY.getCode()) {
                AdLog.d("ADS-VIDEO", "----loadVideo--=--重复加载视频，当前存在激励视频广告 " + this.rewardSlot + "  等级：" + this.rewardLevel);
                return;
            }
        }
        if (this.rewardLoading) {
            AdLog.d("ADS-VIDEO", "----loadVideo--=---加载中！ " + this.rewardLevel);
            return;
        }
        String currentRewardId = this.rewardIds[this.rewardLevel];
        AdLog.d("ADS-VIDEO", "----loadVideo---=---加载激励视频 等级index：" + this.rewardLevel + "= uid： " + currentRewardId);
        // Set before the load call so that any call made while waiting for the callback returns
        // early above.
        this.rewardLoading = true;
        RewardedAd.load(this.activity, currentRewardId, this.rewardRequest, new RewardedLoadCallback(this, currentRewardId));
    }

    /**
     * Sends one "eas_ad" event built from pendingExtra, and only when pendingExtra is set. The
     * reset at the end clears it, so a second callback for the same show sends nothing.
     */
    private void reportAdEvent() {
        String adPlacementId = "NULL";
        if (pendingExtra != null) {
            try {
                String levelName = "NULL";
                // The level name and placement id are filled only for a show that started;
                // otherwise both stay "NULL". For example, a rewarded show at level 2 gives "high"
                // and rewardIds[2].
                if (adShowState == 1) {
                    String[] levelNames = new String[]{"low", "middle", "high"};

                    levelName = levelNames[pendingIndex];
                    if (pendingType == "insert") {
                        adPlacementId = this.interstitialIds[pendingIndex];
                    } else {
                        adPlacementId = this.rewardIds[pendingIndex];
                    }
                }

                // pendingExtra must be the text of a JSON object. Otherwise a JSONException is
                // logged and no event is sent, but the state is still reset below.
                JSONObject adEvent = new JSONObject(pendingExtra);
                adEvent.put("eas_ad_union_type", "AdMob");
                adEvent.put("eas_ad_placement_id", adPlacementId);
                adEvent.put("eas_ad_type", pendingType);
                adEvent.put("eas_ad_isplayover", rewardEarned);

                adEvent.put("adv_value", levelName);
                adEvent.put("is_adv_play", adShowState);

                adEvent.put("eas_ad_value", this.adValue);
                adEvent.put("eas_ad_cpm", this.adCpm);


                AdLog.e("ADS-POINT", "广告埋点:" + adEvent.toString());
                app.sdk.SdkBridge.showAdWithPayload("eas_ad", adEvent.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                AdLog.e("ADS-POINT", "广告埋点失败！" + pendingExtra);
            }
            // Runs after both the success path and the JSONException path, so pendingExtra never
            // survives a report.
            resetPendingState();

        }
    }

    /**
     * Records consent and do-not-sell flags for the AppLovin and Unity SDKs and builds one
     * AdRequest per format. It then starts MobileAds; no ad is loaded until the completion
     * callback runs.
     */
    public AdsManager(AppActivity activity) {
        this.activity = activity;

        AdLog.e("ADS-INTERS", "AdsTool初始化:");

        AppLovinPrivacySettings.setHasUserConsent(true, activity);
        AppLovinPrivacySettings.setDoNotSell(true, activity);

        MetaData gdprMetaData = new MetaData(activity);
        gdprMetaData.set("gdpr.consent", true);
        gdprMetaData.commit();

        MetaData privacyMetaData = new MetaData(activity);
        privacyMetaData.set("privacy.consent", true);
        privacyMetaData.commit();


        this.interstitialRequest = new AdRequest.Builder().build();
        this.rewardRequest = new AdRequest.Builder().build();
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AdLog.d("ADS-INTERS", "广告初始化完成" + initializationStatus.toString());
                // sdkReady must be set before advanceInterstitialLevel runs, because that method
                // returns without loading while it is false.
                sdkReady = true;
                advanceInterstitialLevel();
                advanceRewardLevel();
            }
        });

    }

    /**
     * num & (num - 1) clears the lowest set bit, so the result is 0 only for powers of two: 4 & 3
     * = 0 gives true, and 6 & 5 = 4 gives false. Zero counts as true, so a fresh or reset level is
     * always eligible; negatives give false.
     */
    public boolean isPowerOfTwo(int num) {
        if (num < 0) {
            return false;
        } else {
            return num == 0 ? true : (num & num - 1) == 0;
        }
    }

    // A level above 0 is only requested when its failure count is a power of two; otherwise fall back one level.
    public void advanceRewardLevel() {
        // Walks down from rewardCursor until a level qualifies; level 0 always qualifies, so the
        // recursion ends. Each skip adds 1 to that level's count. For example, with counts [1,0,3]
        // and cursor 2, level 2 is skipped and its count becomes 4, then level 1 (count 0) is
        // requested. On the next pass from 2, the count of 4 qualifies.
        if (this.isPowerOfTwo(this.rewardFailCounts[this.rewardCursor]) || this.rewardCursor == 0) {
            this.rewardLevel = this.rewardCursor;
            AdLog.d("ADS-VIDEO", "-loadVideo-  取值： " + this.rewardLevel + "  当前累计：" + this.rewardFailCounts[this.rewardCursor]);
            this.loadRewarded();
        } else {
            AdLog.d("ADS-VIDEO", "-loadVideo-  本次不请求 " + this.rewardCursor + "  当前值：" + this.rewardFailCounts[this.rewardCursor]);
            ++this.rewardFailCounts[this.rewardCursor];
            --this.rewardCursor;
            this.advanceRewardLevel();
        }

    }

    /**
     * Shows the interstitial in the current slot if it is READY. Otherwise it reports a not-shown
     * event at once, starts a new load and returns the LOAD code under "showInters".
     */
    public void showInterstitial(final String extra) {

        AdLog.i("ADS-INTERS", "showInters 展示插屏 The ad ready to show！！！！.");
        if (this.interstitialAds != null && this.interstitialAds[this.interstitialSlot] != null && this.interstitialAds[this.interstitialSlot].getState() == AdState.READY.getCode()) {
            final InterstitialAd interstitialAd = this.interstitialAds[this.interstitialSlot].getAd();
            if (interstitialAd != null) {
                try {
                    // Tells the game SDK that one more interstitial show has been attempted.
                    JSONObject adEvent = new JSONObject();
                    adEvent.put("total_insert_num", 1);
                    app.sdk.SdkBridge.showAdWithPayload("runUserAdd", adEvent.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reset before the pending fields are set, so revenue from an earlier ad is
                // cleared before this show's paid event can arrive.
                this.resetPendingState();
                pendingExtra = extra;
                pendingType = "insert";
                pendingIndex = this.interstitialLevel;
                // The slot is captured now because interstitialSlot flips when the preload started
                // in onAdShowedFullScreenContent completes.
                final int slot = this.interstitialSlot;
                AdLog.i("ADS-INTERS", "准备运行插屏广告" + slot);
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AdLog.i("ADS-INTERS", "The ad was dismissed.播放结束");
                        CocosJsbBridge.backFunc("showInters", CallbackCode.SUCC.getCode());
                        // Reported on dismissal, so any paid event received while the ad was on
                        // screen is included in adValue and adCpm.
                        AdsManager.this.reportAdEvent();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        AdLog.i("ADS-INTERS", "插屏播放失败" + slot);
                        CocosJsbBridge.backFunc("showInters", CallbackCode.FAIL.getCode());

                        // Dropping the holder lets loadInterstitial request again instead of
                        // returning early on a READY slot.
                        AdsManager.this.interstitialAds[slot] = null;
                        AdsManager.this.advanceInterstitialLevel();
                        AdsManager.this.reportAdEvent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The slot is cleared and the next ad is requested as soon as this one
                        // appears, so a replacement can load while it plays.
                        AdsManager.this.interstitialAds[slot] = null;
                        AdLog.i("ADS-INTERS", "播放开始-成功。重新请求一个新的插屏广告");
                        AdsManager.this.advanceInterstitialLevel();
                        AdsManager.adShowState = 1;
                        // For interstitials, a show that started is recorded as played over.
                        AdsManager.rewardEarned = true;
                    }
                });
            } else {
                AdLog.e("ADS-INTERS", "T插屏还没有加载");
                CocosJsbBridge.backFunc("showInters", CallbackCode.LOAD.getCode());
                this.advanceInterstitialLevel();
            }

            // AdMob shows ads from the main thread; the content callback is attached before this
            // point so its events reach the code above.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdLog.i("ADS-INTERS", "开始运行插屏播放");
                    interstitialAd.show(AdsManager.this.activity);
                }
            });
        } else {
            // No ready ad: the event is still reported with adShowState -1, so each show request
            // produces one analytics event.
            this.resetPendingState();
            pendingExtra = extra;
            pendingType = "insert";
            pendingIndex = this.interstitialLevel;
            this.reportAdEvent();
            this.advanceInterstitialLevel();
            AdLog.e("ADS-INTERS", "没有加载好的插屏广告" + this.interstitialSlot);
            CocosJsbBridge.backFunc("showInters", CallbackCode.LOAD.getCode());
        }

    }

    /**
     * Same flow as showInterstitial for the rewarded slot, with results sent under "showVideo".
     * The reward itself arrives through RewardEarnedListener, which sets rewardEarned for the
     * report sent on dismissal.
     */
    public void showRewarded(final String extra) {
        if (this.rewardedAds != null && this.rewardedAds[this.rewardSlot] != null && this.rewardedAds[this.rewardSlot].getState() == AdState.READY.getCode()) {
            final RewardedAd rewardedAd = this.rewardedAds[this.rewardSlot].getAd();
            if (rewardedAd != null) {

                try {
                    JSONObject adEvent = new JSONObject();
                    adEvent.put("total_reward_num", 1);
                    app.sdk.SdkBridge.showAdWithPayload("runUserAdd", adEvent.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                this.resetPendingState();
                pendingExtra = extra;
                pendingType = "reward";
                pendingIndex = this.rewardLevel;
                final int slot = this.rewardSlot;
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        AdLog.i("ADS-VIDEO", "Ad was clicked.");
                        CocosJsbBridge.backFunc("showVideo", CallbackCode.CLICKED.getCode());

                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AdLog.i("ADS-VIDEO", "视频广告销毁");
                        // The slot may already be null because RewardEarnedListener clears it when
                        // the reward is granted.
                        if (AdsManager.this.rewardedAds[slot] != null) {
                            AdsManager.this.rewardedAds[slot] = null;
                        }

                        AdsManager.this.reportAdEvent();
                        CocosJsbBridge.backFunc("showVideo", CallbackCode.DISMISSED.getCode());
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        AdLog.e("ADS-VIDEO", "Ad failed to show fullscreen content.");
                        AdLog.e("ADS-VIDEO", "Ad failed to show fullscreen content===." + adError);
                        if (AdsManager.this.rewardedAds[slot] != null) {
                            AdsManager.this.rewardedAds[slot] = null;
                        }

                        AdsManager.this.advanceRewardLevel();
                        AdsManager.this.reportAdEvent();
                        CocosJsbBridge.backFunc("showVideo", CallbackCode.FAIL.getCode());
                    }

                    @Override
                    public void onAdImpression() {
                        AdLog.i("ADS-VIDEO", "Ad recorded an impression.");


                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        AdLog.i("ADS-VIDEO", "开始播放广告：" + slot);
                        // Marking the holder PLAYING means loadRewarded no longer sees a READY ad
                        // in this slot, so the preload started below can proceed.
                        AdsManager.this.rewardedAds[slot].setState(AdState.PLAYING.getCode());
                        AdsManager.adShowState = 1;
                        AdsManager.this.advanceRewardLevel();
                        CocosJsbBridge.backFunc("showVideo", CallbackCode.LOAD_SUCC.getCode());
                    }
                });
                // RewardedShowRunnable calls show on the UI thread and passes a
                // RewardEarnedListener bound to that slot.
                this.activity.runOnUiThread(new RewardedShowRunnable(this, slot, rewardedAd));
                CocosJsbBridge.backFunc("hadVideo", CallbackCode.FAIL.getCode());
            } else {
                // In this case nothing is reported and no code is sent to the game.
                AdLog.i("ADS-VIDEO", "The rewarded ad wasn't ready yet.");
            }

        } else {
            // No ready ad: the not-shown event is reported with adShowState -1, then a new load
            // starts.
            this.resetPendingState();
            pendingExtra = extra;
            pendingType = "reward";
            pendingIndex = this.rewardLevel;
            this.reportAdEvent();
            this.advanceRewardLevel();
            AdLog.e("ADS-VIDEO", "没有加载好的激励视频广告" + this.rewardSlot);
            CocosJsbBridge.backFunc("showVideo", CallbackCode.LOAD.getCode());
        }
    }


    // 加载插屏逻辑
    public void advanceInterstitialLevel() {
        // Interstitial loads wait for MobileAds initialization; the init callback calls this
        // method again.
        if (!this.sdkReady) {
            AdLog.d("ADS-INTERS", "加载插屏广告失败，需等待初始化完成！");
        } else {

            // Same ladder as advanceRewardLevel over two levels. Level 0 always qualifies, level 1
            // only when its count is 0 or a power of two, and each skip adds 1 to the count.
            if (this.isPowerOfTwo(this.interstitialFailCounts[this.interstitialCursor]) || this.interstitialCursor == 0) {
                this.interstitialLevel = this.interstitialCursor;
                AdLog.d("ADS-INTERS", "-loadInters-  取值： " + this.interstitialLevel + "  当前累计：" + this.interstitialFailCounts[this.interstitialCursor]);
                this.loadInterstitial();
            } else {
                AdLog.d("ADS-INTERS", "-loadInters-  本次不请求 " + this.interstitialCursor + "  当前值：" + this.interstitialFailCounts[this.interstitialCursor]);
                ++this.interstitialFailCounts[this.interstitialCursor];
                --this.interstitialCursor;
                this.advanceInterstitialLevel();
            }


        }
    }

    /**
     * Skips the request when the current slot already holds a READY ad or a load is running.
     * Otherwise it loads interstitialIds[interstitialLevel] and lets InterstitialLoadCallback
     * update the slot, counts and cursor.
     */
    public void loadInterstitial() {


        if (this.interstitialAds != null && this.interstitialAds[this.interstitialSlot] != null) {
            if (this.interstitialAds[this.interstitialSlot].getState() == AdState.READY.getCode()) {
                AdLog.d("ADS-INTERS", "----Loadinters---0---重复加载插屏，当前存在插屏广告 " + this.interstitialSlot + "  等级：" + this.interstitialLevel);
                return;
            }
        }


        if (this.interstitialLoading) {
            AdLog.d("ADS-INTERS", "----Loadinters--=---加载中！ " + this.interstitialLevel);
            return;
        }
        String currentInterstitialId = this.interstitialIds[this.interstitialLevel];

        this.interstitialLoading = true;
        AdLog.d("ADS-INTERS", "Loadinters-加载插屏 " + this.interstitialCursor + "等级index：" + this.interstitialLevel + "=   uid： " + currentInterstitialId);
        InterstitialAd.load(this.activity, currentInterstitialId, this.interstitialRequest, new InterstitialLoadCallback(this));

    }

    public void unlockInterstitial() {
        this.interstitialLocked = false;
        AdLog.d("ADS-INTERS", "解锁插屏广告");
    }

}
