/*
 * Static bridge between the game activity and the ad, billing, attribution, ranking, save-data and
 * guild helpers. initSdkTools must run first. It builds every helper from the AppActivity and
 * stores each one in a static field that the public methods then dereference, so any call made
 * before it throws NullPointerException. Almost every other method forwards its argument to a
 * single helper method in one line, and the body, not the method name, shows which helper receives
 * it. Only trackAdRevenue fans out to two helpers.
 */
package app.sdk;

import app.ads.AdjustTracker;
import app.ads.AdsManager;
import app.ads.GuildBridge;
import app.ads.PayTool;
import app.ads.PointTool;
import app.ads.RankingManager;
import app.ads.RemoteConfigTool;
import app.ads.SaveDataTool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.vending.billing.GoogleBillingUtil;
import com.cocos.game.AppActivity;
import com.google.android.gms.ads.AdValue;

/**
 * sdk
 */
public abstract class SdkBridge {

    private static AdsManager adsManager;
    private static RemoteConfigTool remoteConfigTool;
    private static SaveDataTool saveDataTool;
    private static PayTool billingHelper;
    /**
     * Set by initSdkTools and read by openStoreListing, both for the package name and to start the
     * store intent.
     */
    public static AppActivity activity;

    private static PointTool pointTool;
    private static AdjustTracker adjustTracker;
    private static RankingManager rankingManager;
    private static GuildBridge guildBridge;
    public static String cachedPayload;
    public static String lastEventPayload;
    public static boolean debugMode;

    public static void onActivityResume(Activity activity) {
        adjustTracker.resumeTracking(activity);
    }

    /**
     * Each ad-revenue value goes to both PointTool and AdjustTracker, but the adFormat string
     * reaches only the Adjust partner parameters.
     */
    public static void trackAdRevenue(AdValue adValue, String adFormat) {
        pointTool.onAdRevenue(adValue);
        adjustTracker.trackAdRevenue(adValue, adFormat);
    }

    public static void sendAnalyticsEvent(String cmdInfo) {
        guildBridge.quitGuild(cmdInfo);
    }

    public static void openStoreListing() {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Pinning the intent to com.android.vending means only that package can handle it.
            // When that package is absent, startActivity throws ActivityNotFoundException, which
            // is swallowed, so the call simply does nothing.
            intent.setPackage("com.android.vending");

            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    public static void loadInterstitial() {
        pointTool.logEasPay();
    }

    public static void showAdWithPayload(String eventName, String payload) {
        pointTool.handleEvent(eventName, payload);
    }

    public static void submitLeaderboardScore(String data) {
        saveDataTool.saveLocal(data);
    }

    public static void sendEventToAnalytics(String keyword) {
        guildBridge.searchGuilds(keyword);
    }

    public static void showBanner(String configNames) {
        remoteConfigTool.setConfigNames(configNames);
    }

    public static void reportLeaderboard(String deviceId) {
        saveDataTool.loginWithDeviceId(deviceId);
    }

    public static void loadRewardedAd(String adPayload) {
        adsManager.showInterstitial(adPayload);
    }

    public static void showRewardedAd(String adPayload) {
        adsManager.showRewarded(adPayload);
    }

    public static void trackCustomEvent(String userInfo) {
        guildBridge.updateUserInfo(userInfo);
    }

    public static void trackPurchaseEvent(String userInfo) {
        guildBridge.syncUser(userInfo);
    }

    public static void showInterstitialAd() {
        adsManager.unlockInterstitial();
    }

    public static void sendRunUserInfo(String productKey) {
        // This is the only place in the class that writes lastEventPayload; it is emptied before
        // the purchase request goes to PayTool.
        lastEventPayload = "";
        billingHelper.buyGoods(productKey);
    }

    public static void hideBanner() {
        guildBridge.connectChat();
    }

    public static void requestConsent() {
        guildBridge.collectHelpAwards();
    }

    public static void loadNativeAd() {
        guildBridge.getHelpCount();
    }

    public static void sendNativeEvent(String message) {
        guildBridge.sendChatMessage(message);
    }

    public static void fetchRemoteConfig() {
        guildBridge.disconnectChat();
    }

    public static void sendLeaderboardEntry(String activityScore) {
        rankingManager.onCommitActivity(activityScore);
    }

    public static void queryLeaderboard(String guildInfo) {
        guildBridge.createGuild(guildInfo);
    }

    public static void sendAdEvent(String roomQuery) {
        rankingManager.onFetchActivityRooms(roomQuery);
    }

    public static void sendPurchaseEvent(String rankingQuery) {
        rankingManager.onFetchRanking(rankingQuery);
    }

    public static void syncGameServices() {
        saveDataTool.saveGameData();
    }

    public static void sendTrackerEvent(String guildId) {
        guildBridge.getGuildMembers(guildId);
    }

    public static void sendLogEvent(String level) {
        guildBridge.getRecommendGuilds(level);
    }

    public static void refreshGameServices() {
        saveDataTool.loadGameData();
    }

    public static void showRewardedVideo() {
        guildBridge.getRanking();
    }

    public static void sendBillingEvent(String userId) {
        guildBridge.getUserInfo(userId);
    }

    public static void loadBanner() {
        remoteConfigTool.fetchRemoteConfig();
    }

    public static void closeAds() {
        guildBridge.initGuild();
    }

    /**
     * Creates each helper once per call. Calling it again replaces every helper and the stored
     * activity with new ones built on the new activity.
     */
    public static void initSdkTools(AppActivity gameActivity) {//初始化
        Log.e("ADS-","initSDKTool 初始化");
        activity = gameActivity;
        billingHelper = new PayTool(gameActivity);
        adsManager = new AdsManager(gameActivity);
        remoteConfigTool = new RemoteConfigTool(gameActivity);
        pointTool = new PointTool(gameActivity);
        adjustTracker = new AdjustTracker(gameActivity);
        rankingManager = new RankingManager(gameActivity);
        saveDataTool = new SaveDataTool(gameActivity);

        guildBridge = new GuildBridge(gameActivity);

        // The billing singleton is initialised last, after PayTool has already been constructed.
        GoogleBillingUtil.getInstance().init(gameActivity);
    }

    public static void sendServiceMessage(String joinRequest) {
        rankingManager.onJoinActivity(joinRequest);
    }

    public static void sendAnalyticsPayload(String guildId) {
        guildBridge.joinGuild(guildId);
    }

    public static void showAdsPopup() {

        adsManager.advanceRewardLevel();
    }

    /**
     * Arguments pass to AdjustTracker.trackEvent by position, so contentType becomes the
     * contentType partner parameter and productId becomes the product id. For example,
     * ("eas_iap", "shop", "gem_1", 0.99) records 0.99 USD under the replaced IAP token.
     */
    public static void trackPurchase(String eventToken, String contentType, String productId, double revenue) {
        adjustTracker.trackEvent(eventToken, contentType, productId, revenue);
    }

    public static void sendPurchaseRecord(String guildInfo) {
        guildBridge.modifyGuildInfo(guildInfo);
    }

    /**
     * The activity is passed on, but AdjustTracker ignores it and calls Adjust.onPause directly;
     * onActivityResume behaves the same way.
     */
    public static void pauseAnalytics(Activity activity) {
        adjustTracker.pauseTracking(activity);
    }
}
