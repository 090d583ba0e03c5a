/*
 * Starts the app through ScriptSide and drives SdkBridge's ad and revenue calls. It then checks
 * what the script heard, the eas_ad events sent to PointSdk and the events recorded for Firebase
 * and Adjust. Before each test, start takes the AdsManager that SdkBridge holds and clears those
 * three records, so every count covers only that test's calls. The ladder tests call the load
 * callbacks directly and read the manager's fields. ScriptSide.idle lets a pending load finish
 * before the next step.
 */
package app.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.sdk.SdkBridge;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.cocos.game.ScriptSide;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import point.PointSdk;

/** J1-J5 on the started app, and the ladder, slot, report and revenue rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    /**
     * Read out of SdkBridge in start, so tests can set and check its slots, levels and counts
     * directly.
     */
    private AdsManager ads;
    private List<FirebaseAnalytics.Event> firebase;
    /**
     * The failure passed to every load callback in the ladder tests.
     */
    private final LoadAdError noFill = new LoadAdError(3, "no fill");

    @Before
    public void start() throws Exception {
        ScriptSide.start();
        Field field = SdkBridge.class.getDeclaredField("adsManager");
        field.setAccessible(true);
        ads = (AdsManager) field.get(null);
        firebase = FirebaseAnalytics.getInstance(SdkBridge.activity).events;
        firebase.clear();
        PointSdk.events.clear();
        Adjust.adRevenues.clear();
    }

    /**
     * Payloads of the PointSdk events named eas_ad, parsed from each record's second element, in
     * reporting order.
     */
    private static List<JSONObject> adEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String[] e : PointSdk.events) {
            if (e[0].equals("eas_ad")) {
                events.add(new JSONObject(e[1]));
            }
        }
        return events;
    }

    /**
     * Params of the Firebase events with this name, in logging order, so index p is the p-th such
     * event.
     */
    private List<Bundle> logged(String name) {
        List<Bundle> params = new ArrayList<>();
        for (FirebaseAnalytics.Event e : firebase) {
            if (e.name.equals(name)) {
                params.add(e.params);
            }
        }
        return params;
    }

    @Test
    public void j1InterstitialShowsReportsOnceAndLoadsWhenNoneIsReady() throws Exception {
        // With an interstitial ready, the script hears 9999 on showInters and one eas_ad event
        // reports it as played, with pos taken from the argument.
        SdkBridge.loadRewardedAd("{\"pos\":\"home\"}");
        assertEquals(List.of("9999"), ScriptSide.heard("showInters"));
        assertEquals(1, adEvents().size());
        JSONObject shown = adEvents().get(0);
        assertEquals("home", shown.getString("pos"));
        assertEquals("insert", shown.getString("eas_ad_type"));
        assertEquals("YOUR_ADMOB_INTERSTITIAL_UNIT_ID_2", shown.getString("eas_ad_placement_id"));
        assertEquals("middle", shown.getString("adv_value"));
        assertEquals(1, shown.getInt("is_adv_play"));
        assertTrue(shown.getBoolean("eas_ad_isplayover"));
        // The value asserted is the cpm divided by a thousand: 2.5 / 1000 = 0.0025.
        assertEquals(0.0025, shown.getDouble("eas_ad_value"), 1e-9);
        assertEquals(2.5, shown.getDouble("eas_ad_cpm"), 1e-9);
        Method report = AdsManager.class.getDeclaredMethod("reportAdEvent");
        report.setAccessible(true);
        report.invoke(ads); // a second callback of the same show reports nothing
        assertEquals(1, adEvents().size());

        ScriptSide.idle();
        // Emptying the current slot makes the next call miss: the script hears 10, and the event
        // carries -1, NULL fields, false and a zero value.
        ads.interstitialAds[ads.interstitialSlot] = null;
        SdkBridge.loadRewardedAd("{\"pos\":\"shop\"}");
        assertEquals(List.of("9999", "10"), ScriptSide.heard("showInters"));
        JSONObject missed = adEvents().get(1);
        assertEquals(-1, missed.getInt("is_adv_play"));
        assertEquals("NULL", missed.getString("adv_value"));
        assertEquals("NULL", missed.getString("eas_ad_placement_id"));
        assertFalse(missed.getBoolean("eas_ad_isplayover"));
        assertEquals(0.0, missed.getDouble("eas_ad_value"), 0);

        ScriptSide.idle(); // the load the missed show started
        // Once that load is done, an empty argument shows again, and the third call adds the third
        // event.
        SdkBridge.loadRewardedAd("{}");
        assertEquals(List.of("9999", "10", "9999"), ScriptSide.heard("showInters"));
        assertEquals(3, adEvents().size());
    }

    @Test
    public void j2RewardedShowsRewardsAndReportsOnce() throws Exception {
        // One rewarded show makes the script hear three values on showVideo, in this order.
        SdkBridge.showRewardedAd("{\"pos\":\"bonus\"}");
        assertEquals(List.of("11", "9999", "-2"), ScriptSide.heard("showVideo"));
        assertEquals(1, adEvents().size());
        JSONObject shown = adEvents().get(0);
        assertEquals("bonus", shown.getString("pos"));
        assertEquals("reward", shown.getString("eas_ad_type"));
        assertEquals("YOUR_ADMOB_REWARDED_UNIT_ID_3", shown.getString("eas_ad_placement_id"));
        assertEquals("high", shown.getString("adv_value"));
        assertTrue(shown.getBoolean("eas_ad_isplayover"));
        // The rewarded unit reports adv_value high and cpm 6.0, where j1's interstitial reported
        // middle and 2.5.
        assertEquals(6.0, shown.getDouble("eas_ad_cpm"), 1e-9);

        SdkBridge.showRewardedAd("{}"); // the next ad is still loading
        assertEquals(List.of("11", "9999", "-2", "10"), ScriptSide.heard("showVideo"));
        assertEquals(-1, adEvents().get(1).getInt("is_adv_play"));
    }

    @Test
    public void j3PopupLoadsTheHighestLevelItsCountAllows() {
        ads.rewardedAds[ads.rewardSlot] = null;
        ads.rewardFailCounts[2] = 3;
        SdkBridge.showAdsPopup();
        ScriptSide.idle();
        // level 2 is skipped (3 is no power of two) and its count raised; level 1 loads
        assertEquals(List.of("1"), ScriptSide.heard("hadVideo"));
        // Level 1 loaded, so its count stays 0 and the cursor returns to 2, the top of three
        // levels, as after any successful load.
        assertArrayEquals(new int[]{0, 0, 4}, ads.rewardFailCounts);
        assertEquals(2, ads.rewardCursor);
    }

    @Test
    public void j4UnlockInterstitial() throws Exception {
        SdkBridge.showInterstitialAd();
        Field locked = AdsManager.class.getDeclaredField("interstitialLocked");
        locked.setAccessible(true);
        // After showInterstitialAd returns, the private interstitialLocked flag is false.
        assertFalse(locked.getBoolean(ads));
    }

    @Test
    public void j5AdRevenueReachesFirebaseAndAdjust() {
        // 4000 micros is 0.004 USD; the second argument becomes Adjust's adType.
        SdkBridge.trackAdRevenue(new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 4000), "insert");
        List<String> names = new ArrayList<>();
        firebase.forEach(e -> names.add(e.name));
        // One call logs these four Firebase events in this order.
        assertEquals(List.of("paid_ad_revenue", "paid_ad_revenue_3", "paid_ad_revenue_7", "Ad_Impression_Revenue"), names);
        Bundle impression = logged("Ad_Impression_Revenue").get(0);
        assertEquals(0.004, impression.getDouble("value"), 1e-9);
        assertEquals("ESTIMATED", impression.getString("precisionType"));
        AdjustAdRevenue revenue = Adjust.adRevenues.get(0);
        assertEquals("admob_sdk", revenue.source);
        assertEquals(0.004, revenue.revenue, 1e-9);
        assertEquals("USD", revenue.currency);
        assertEquals(Map.of("adType", "insert", "precisionType", "ESTIMATED"), revenue.partnerParameters);
    }

    @Test
    public void troasCacheReportsOnceItReachesOneCent() {
        // 6000 micros adds 0.006 per call: after one call the cache holds 0.006, below a cent; the
        // second call makes 0.012 and reports it once; the third starts over at 0.006 and reports
        // nothing.
        AdValue value = new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 6000);
        SdkBridge.trackAdRevenue(value, "reward");
        assertTrue(logged("Total_Ads_Revenue_001").isEmpty());
        SdkBridge.trackAdRevenue(value, "reward");
        SdkBridge.trackAdRevenue(value, "reward"); // the cache restarted from 0
        assertEquals(1, logged("Total_Ads_Revenue_001").size());
        assertEquals(0.012, logged("Total_Ads_Revenue_001").get(0).getDouble("value"), 1e-6);
        assertEquals(1, logged("Tj_ads_revenue_001").size());
    }

    @Test
    public void precisionNames() {
        String[] names = {"UNKNOWN", "ESTIMATED", "PUBLISHER_PROVIDED", "PRECISE", "Invalid"};
        // p is passed as the precision type: 0 to 3 get their names and 4 gets Invalid; each call
        // appends one record, so get(p) belongs to this call.
        for (int p = 0; p < names.length; p++) {
            SdkBridge.trackAdRevenue(new AdValue(p, "USD", 1), "reward");
            assertEquals(names[p], Adjust.adRevenues.get(p).partnerParameters.get("precisionType"));
            assertEquals(names[p], logged("Ad_Impression_Revenue").get(p).getString("precisionType"));
        }
    }

    @Test
    public void interstitialLadderWalksDownRetriesLaterAtLevelZeroAndResetsOnSuccess() {
        int slot = ads.interstitialSlot;
        // Keeps the loaded ad to hand to onAdLoaded later, and empties its slot.
        InterstitialAd ad = ads.interstitialAds[slot].getAd();
        ads.interstitialAds[slot] = null;
        // a level-1 failure raises its count and retries level 0 at once
        new InterstitialLoadCallback(ads).onAdFailedToLoad(noFill);
        // The index is the level; the interstitial ladder has two levels and starts at level 1.
        assertArrayEquals(new int[]{0, 1}, ads.interstitialFailCounts);
        assertEquals(0, ads.interstitialLevel);
        assertTrue(ads.interstitialLoading);
        // a level-0 failure schedules the retry instead of loading again
        new InterstitialLoadCallback(ads).onAdFailedToLoad(noFill);
        assertArrayEquals(new int[]{1, 1}, ads.interstitialFailCounts);
        // The cursor sits at 0, and nothing loads until the later retry.
        assertEquals(0, ads.interstitialCursor);
        assertFalse(ads.interstitialLoading);
        // a skipped level counts as a failure
        ads.interstitialCursor = 1;
        // From cursor 1, level 1's count of 3 goes to 4 and the level ends at 0.
        ads.interstitialFailCounts[1] = 3;
        ads.advanceInterstitialLevel();
        assertArrayEquals(new int[]{1, 4}, ads.interstitialFailCounts);
        assertEquals(0, ads.interstitialLevel);
        // success flips the slot, resets the level's count and the cursor
        new InterstitialLoadCallback(ads).onAdLoaded(ad);
        // The loaded ad goes into the other slot with state 1; the old slot stays empty.
        assertEquals(1 - slot, ads.interstitialSlot);
        assertNull(ads.interstitialAds[slot]);
        assertEquals(1, ads.interstitialAds[1 - slot].getState());
        // Only level 0, where the load succeeded, is reset; level 1 keeps its 4, and the cursor
        // goes back to the top, 1.
        assertArrayEquals(new int[]{0, 4}, ads.interstitialFailCounts);
        assertEquals(1, ads.interstitialCursor);
        assertFalse(ads.interstitialLoading);
    }

    @Test
    public void rewardedLadderWalksDownRetriesLaterAtLevelZeroAndResetsOnSuccess() {
        int slot = ads.rewardSlot;
        RewardedAd ad = ads.rewardedAds[slot].getAd();
        ads.rewardedAds[slot] = null;
        // There are three levels: the first failure, at level 2, raises its count and goes on
        // loading at level 1.
        new RewardedLoadCallback(ads, "u").onAdFailedToLoad(noFill);
        assertArrayEquals(new int[]{0, 0, 1}, ads.rewardFailCounts);
        assertEquals(1, ads.rewardLevel);
        assertTrue(ads.rewardLoading);
        new RewardedLoadCallback(ads, "u").onAdFailedToLoad(noFill);
        assertEquals(0, ads.rewardLevel);
        // The third failure, at level 0, stops loading and leaves the cursor at 0.
        new RewardedLoadCallback(ads, "u").onAdFailedToLoad(noFill);
        assertArrayEquals(new int[]{1, 1, 1}, ads.rewardFailCounts);
        assertEquals(0, ads.rewardCursor);
        assertFalse(ads.rewardLoading);
        // Success at level 0 resets that count alone, returns the cursor to 2, and the script
        // hears 0 on hadVideo.
        new RewardedLoadCallback(ads, "u").onAdLoaded(ad);
        assertEquals(1 - slot, ads.rewardSlot);
        assertNull(ads.rewardedAds[slot]);
        assertArrayEquals(new int[]{0, 1, 1}, ads.rewardFailCounts);
        assertEquals(2, ads.rewardCursor);
        assertEquals(List.of("0"), ScriptSide.heard("hadVideo"));
    }
}
