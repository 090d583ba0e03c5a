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

    private static AdsManager interstitialAds;
    private static RemoteConfigTool bannerAds;
    private static SaveDataTool gameServices;
    private static PayTool billingHelper;
    /**
     * Set by initSdkTools and read by openStoreListing, both for the package name and to start the
     * store intent.
     */
    public static AppActivity activity;

    private static PointTool adRevenueTracker;
    private static AdjustTracker adjustTracker;
    private static RankingManager rankingManager;
    private static GuildBridge eventTracker;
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
        adRevenueTracker.onAdRevenue(adValue);
        adjustTracker.trackAdRevenue(adValue, adFormat);
    }

    public static void sendAnalyticsEvent(String payload) {
        eventTracker.quitGuild(payload);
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
        adRevenueTracker.logEasPay();
    }

    public static void showAdWithPayload(String eventName, String payload) {
        adRevenueTracker.handleEvent(eventName, payload);
    }

    public static void submitLeaderboardScore(String scoreData) {
        gameServices.saveLocal(scoreData);
    }

    public static void sendEventToAnalytics(String eventData) {
        eventTracker.searchGuilds(eventData);
    }

    public static void showBanner(String bannerConfig) {
        bannerAds.setConfigNames(bannerConfig);
    }

    public static void reportLeaderboard(String reportData) {
        gameServices.loginWithDeviceId(reportData);
    }

    public static void loadRewardedAd(String adPayload) {
        interstitialAds.showInterstitial(adPayload);
    }

    public static void showRewardedAd(String adPayload) {
        interstitialAds.showRewarded(adPayload);
    }

    public static void trackCustomEvent(String eventPayload) {
        eventTracker.updateUserInfo(eventPayload);
    }

    public static void trackPurchaseEvent(String purchaseData) {
        eventTracker.syncUser(purchaseData);
    }

    public static void showInterstitialAd() {
        interstitialAds.unlockInterstitial();
    }

    public static void sendRunUserInfo(String userInfo) {
        // This is the only place in the class that writes lastEventPayload; it is emptied before
        // the purchase request goes to PayTool.
        lastEventPayload = "";
        billingHelper.buyGoods(userInfo);
    }

    public static void hideBanner() {
        eventTracker.connectChat();
    }

    public static void requestConsent() {
        eventTracker.collectHelpAwards();
    }

    public static void loadNativeAd() {
        eventTracker.getHelpCount();
    }

    public static void sendNativeEvent(String dataPayload) {
        eventTracker.sendChatMessage(dataPayload);
    }

    public static void fetchRemoteConfig() {
        eventTracker.disconnectChat();
    }

    public static void sendLeaderboardEntry(String entryData) {
        rankingManager.onCommitActivity(entryData);
    }

    public static void queryLeaderboard(String queryData) {
        eventTracker.createGuild(queryData);
    }

    public static void sendAdEvent(String eventData) {
        rankingManager.onFetchActivityRooms(eventData);
    }

    public static void sendPurchaseEvent(String purchaseInfo) {
        rankingManager.onFetchRanking(purchaseInfo);
    }

    public static void syncGameServices() {
        gameServices.saveGameData();
    }

    public static void sendTrackerEvent(String trackerData) {
        eventTracker.getGuildMembers(trackerData);
    }

    public static void sendLogEvent(String logData) {
        eventTracker.getRecommendGuilds(logData);
    }

    public static void refreshGameServices() {
        gameServices.loadGameData();
    }

    public static void showRewardedVideo() {
        eventTracker.getRanking();
    }

    public static void sendBillingEvent(String billingData) {
        eventTracker.getUserInfo(billingData);
    }

    public static void loadBanner() {
        bannerAds.fetchRemoteConfig();
    }

    public static void closeAds() {
        eventTracker.initGuild();
    }

    /**
     * Creates each helper once per call. Calling it again replaces every helper and the stored
     * activity with new ones built on the new activity.
     */
    public static void initSdkTools(AppActivity gameActivity) {//初始化
        Log.e("ADS-","initSDKTool 初始化");
        activity = gameActivity;
        billingHelper = new PayTool(gameActivity);
        interstitialAds = new AdsManager(gameActivity);
        bannerAds = new RemoteConfigTool(gameActivity);
        adRevenueTracker = new PointTool(gameActivity);
        adjustTracker = new AdjustTracker(gameActivity);
        rankingManager = new RankingManager(gameActivity);
        gameServices = new SaveDataTool(gameActivity);

        eventTracker = new GuildBridge(gameActivity);

        // The billing singleton is initialised last, after PayTool has already been constructed.
        GoogleBillingUtil.getInstance().init(gameActivity);
    }

    public static void sendServiceMessage(String messageData) {
        rankingManager.onJoinActivity(messageData);
    }

    public static void sendAnalyticsPayload(String payload) {
        eventTracker.joinGuild(payload);
    }

    public static void showAdsPopup() {

        interstitialAds.advanceRewardLevel();
    }

    /**
     * Arguments pass to AdjustTracker.trackEvent by position, so cancelReason becomes the
     * contentType partner parameter and purchaseToken becomes the product id. For example,
     * ("eas_iap", "shop", "gem_1", 0.99) records 0.99 USD under the replaced IAP token.
     */
    public static void trackPurchase(String eventToken, String cancelReason, String purchaseToken, double purchaseAmount) {
        adjustTracker.trackEvent(eventToken, cancelReason, purchaseToken, purchaseAmount);
    }

    public static void sendPurchaseRecord(String recordData) {
        eventTracker.modifyGuildInfo(recordData);
    }

    /**
     * The activity is passed on, but AdjustTracker ignores it and calls Adjust.onPause directly;
     * onActivityResume behaves the same way.
     */
    public static void pauseAnalytics(Activity activity) {
        adjustTracker.pauseTracking(activity);
    }
}
