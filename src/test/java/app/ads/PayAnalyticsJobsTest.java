/*
 * Drives the pay and analytics path of SdkBridge under Robolectric and checks what each tracker
 * recorded. A buy request by product id goes to the store held in GoogleBillingUtil's instance
 * field. Store replaces that store so a purchase either succeeds at once or takes the inherited
 * flow, and each test that makes a Store puts the earlier one back in a finally block. The tests
 * expect an eas_iap payload plus a GPA order in lastEventPayload to make loadInterstitial send the
 * pay event to PointSdk, Adjust, Facebook and Firebase. The trackers keep their events in static
 * lists, so start() clears them before each test and an index such as get(0) sees only that test's
 * events.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.sdk.SdkBridge;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.GoogleBillingUtil;
import com.cocos.game.ScriptSide;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import point.PointSdk;

/** J6-J10 on the started app, with BuyTask's lookup and logEasPay's conditions. */
@RunWith(RobolectricTestRunner.class)
public class PayAnalyticsJobsTest {

    /** The store as a test sees it: records each purchase flow; pays only when told to. */
    static class Store extends GoogleBillingUtil {
        /**
         * Field initializers run before the constructor body, so this captures getInstance() as it
         * was before this store takes over; restore() depends on that.
         */
        final GoogleBillingUtil original = GoogleBillingUtil.getInstance();
        /**
         * One entry per launched flow, written as type:sku, for example "inapp:coins_pack_small".
         */
        final List<String> launched = new ArrayList<>();
        final boolean paid;

        Store(boolean paid) {
            this.paid = paid;
            // Until restore() runs, code reading the inherited instance field reaches this store;
            // skipping restore would leak it into later tests.
            instance = this;
        }

        void restore() {
            instance = original;
        }

        @Override
        protected void launchBillingFlow(Activity a, String sku, String type, OnPurchaseFinishedListener l) {
            // Recorded before the paid check, so unpaid flows show up in launched as well.
            launched.add(type + ":" + sku);
            if (paid) {
                // Answers synchronously with the fixed order id "GPA.1111-2222" and a token built
                // from the sku, so j7 can expect that exact order id.
                l.onPurchaseSuccess(new Purchase("GPA.1111-2222", "token-" + sku, 1700000000000L, "sig"));
            } else {
                // The inherited flow gives the unpaid answer; in j6 each such flow makes the
                // script side hear "1".
                super.launchBillingFlow(a, sku, type, l);
            }
        }
    }

    /**
     * Status 1 takes the paid branch: j7 expects amount 199 to reach Adjust, Facebook and Firebase
     * as 1.99, and the reason to become Adjust's contentType.
     */
    private static final String PAID = "{\"eas_pay_status\":1,\"eas_pay_amount\":199,\"eas_pay_reason\":\"gems\"}";

    @Before
    public void start() {
        ScriptSide.start();
        // These lists are static, so without the clears a size or index check would count events
        // from earlier tests.
        PointSdk.events.clear();
        Adjust.events.clear();
        AppEventsLogger.events.clear();
        FirebaseAnalytics.getInstance(SdkBridge.activity).events.clear();
    }

    /**
     * Each PointSdk entry is read as name at 0 and payload at 1; returns the payloads for one name
     * in recording order.
     */
    private static List<String> tracked(String name) {
        List<String> values = new ArrayList<>();
        for (String[] e : PointSdk.events) {
            if (e[0].equals(name)) {
                values.add(e[1]);
            }
        }
        return values;
    }

    /**
     * Formats each point SDK call as "method payload", the form the expectations use. start() does
     * not clear these calls, so a test either clears them or compares counts.
     */
    private static List<String> userCalls() {
        List<String> calls = new ArrayList<>();
        PointTool.pointSdk.userCalls.forEach(c -> calls.add(c[0] + " " + c[1]));
        return calls;
    }

    @Test
    public void j6BuyFindsTheProductByIdAndHearsTheUnpaidAnswer() {
        Store store = new Store(false);
        try {
            // Ids "1" and "5" resolve to an inapp and a subs product; "99" matches none, so no
            // flow launches and nothing is heard for it.
            SdkBridge.sendRunUserInfo("1");
            SdkBridge.sendRunUserInfo("5");
            SdkBridge.sendRunUserInfo("99"); // no such product
        } finally {
            store.restore();
        }
        assertEquals(List.of("inapp:coins_pack_small", "subs:vip_weekly"), store.launched);
        // Two answers, not three: one per launched flow.
        assertEquals(List.of("1", "1"), ScriptSide.heard("pay"));
    }

    @Test
    public void j7PaidPurchaseIsVerifiedAndThePayEventSent() throws Exception {
        Store store = new Store(true);
        try {
            SdkBridge.sendRunUserInfo("2");
        } finally {
            store.restore();
        }
        // The paid flow reports "9999" to the script side instead of "1".
        assertEquals(List.of("9999"), ScriptSide.heard("pay"));
        assertNull(SdkBridge.lastEventPayload); // the verifier refused

        // logEasPay needs both this stored payload and a GPA order in lastEventPayload; the order
        // is set by hand because the purchase left it null.
        SdkBridge.showAdWithPayload("eas_iap", PAID);
        SdkBridge.lastEventPayload = "GPA.1111-2222";
        SdkBridge.loadInterstitial();
        // The tracked payload is the stored JSON with eas_orderid added, so fields such as
        // eas_pay_amount are still there.
        JSONObject sent = new JSONObject(tracked("eas_iap").get(0));
        assertEquals("GPA.1111-2222", sent.getString("eas_orderid"));
        assertEquals(199, sent.getInt("eas_pay_amount"));
        AdjustEvent event = Adjust.events.get(0);
        // Adjust receives the purchase under the IAP token, not under the name eas_iap.
        assertEquals("YOUR_IAP_EVENT_TOKEN", event.eventToken);
        // Worked example: eas_pay_amount 199 becomes revenue 1.99; Facebook and Firebase get the
        // same value.
        assertEquals(1.99, event.revenue, 1e-9);
        assertEquals("GPA.1111-2222", event.productId);
        // eas_pay_reason "gems" travels as the contentType partner parameter.
        assertEquals("gems", event.partnerParameters.get("contentType"));
        AppEventsLogger.Event fb = AppEventsLogger.events.get(0);
        assertEquals("fb_mobile_purchase", fb.name);
        assertEquals(1.99, fb.valueToSum, 1e-9);
        assertEquals(1.99, FirebaseAnalytics.getInstance(SdkBridge.activity).events.get(0).params.getDouble("value"), 1e-9);
    }

    @Test
    public void logEasPayNeedsThePayloadAndAGpaOrder() {
        // Three loads that must send nothing: an order with no stored payload, a payload with an
        // order not in GPA form, and a payload with no order.
        SdkBridge.lastEventPayload = "GPA.1";
        SdkBridge.loadInterstitial(); // no eas_iap payload yet
        SdkBridge.showAdWithPayload("eas_iap", PAID);
        SdkBridge.lastEventPayload = "order-1";
        SdkBridge.loadInterstitial();
        SdkBridge.lastEventPayload = null;
        SdkBridge.loadInterstitial();
        assertTrue(tracked("eas_iap").isEmpty());

        SdkBridge.showAdWithPayload("eas_iap", "{\"eas_pay_status\":0,\"eas_pay_amount\":199,\"eas_pay_reason\":\"gems\"}");
        SdkBridge.lastEventPayload = "GPA.2";
        SdkBridge.loadInterstitial(); // unpaid status: the event only
        assertEquals(1, tracked("eas_iap").size());
        // Status 0 keeps the revenue out of Adjust and Facebook.
        assertTrue(Adjust.events.isEmpty());
        assertTrue(AppEventsLogger.events.isEmpty());
    }

    @Test
    public void j8EventsReachTheirTrackers() {
        // User calls outlive a test, so they are cleared to let the exact list below match.
        PointTool.pointSdk.userCalls.clear();
        // Runs before the try so that, once it has run, the finally block turns off the logging
        // this payload enables before later tests.
        SdkBridge.showAdWithPayload("runUserFirst", "is_test");
        try {
            SdkBridge.showAdWithPayload("runUserInfo", "{\"user_current_level\":\"7\"}");
            SdkBridge.showAdWithPayload("runUserAdd", "{\"coins\":5}");
            SdkBridge.showAdWithPayload("eas_iap", PAID);
            SdkBridge.showAdWithPayload("level_end", "{\"lv\":7}");
            assertFalse(ShadowLog.getLogsForTag("=POINT=").isEmpty()); // is_test turned AdLog on
        } finally {
            AdLog.setEnabled(false);
        }
        // The three user methods reach the point SDK in call order with their payloads unchanged;
        // eas_iap and level_end add no user call.
        assertEquals(List.of("userFirst is_test", "userInfo {\"user_current_level\":\"7\"}", "userAdd {\"coins\":5}"),
                userCalls());
        // level_end also reaches Facebook: its lv 7 becomes fb_level as the string "7".
        AppEventsLogger.Event level = AppEventsLogger.events.get(0);
        assertEquals("fb_mobile_level_achieved", level.name);
        assertEquals("7", level.params.getString("fb_level"));
        // eas_iap without a loadInterstitial only stores its payload, so level_end is the single
        // PointSdk event.
        assertEquals(1, PointSdk.events.size());
        assertEquals(List.of("{\"lv\":7}"), tracked("level_end"));
    }

    /**
     * Throws IndexOutOfBoundsException when no user call was recorded.
     */
    private static String lastUserCall() {
        List<String> calls = userCalls();
        return calls.get(calls.size() - 1);
    }

    @Test
    public void j9AttributionIsSentAsTrackerName() {
        // ScriptSide.start takes the network from this property; clearing it right after keeps
        // other tests from starting with it.
        System.setProperty("adjust.network", "Apple Search Ads");
        try {
            ScriptSide.start();
        } finally {
            System.clearProperty("adjust.network");
        }
        assertEquals("userInfo {\"eas_tracker_name\":\"Apple Search Ads\"}", lastUserCall()); // read at start
        AdjustAttribution changed = new AdjustAttribution();
        changed.network = "Google Ads";
        // Calls the listener registered on Adjust's config directly, as Adjust would on a change;
        // each change sends a fresh userInfo.
        Adjust.config.getOnAttributionChangedListener().onAttributionChanged(changed);
        assertEquals("userInfo {\"eas_tracker_name\":\"Google Ads\"}", lastUserCall());
    }

    @Test
    public void organicOrUnattributedIsSentAsFacebookOnlyWithItsReferrer() {
        // Counted first, because earlier starts may have left user calls behind.
        int before = userCalls().size();
        AdjustAttribution organic = new AdjustAttribution();
        organic.network = new String("Organic"); // read at runtime, not a literal
        Adjust.config.getOnAttributionChangedListener().onAttributionChanged(organic);
        // Organic sends nothing: the count is unchanged.
        assertEquals(before, userCalls().size());
        AdjustAttribution referred = new AdjustAttribution();
        referred.network = new String("Unattributed");
        // Unattributed with a Facebook install referrer is reported as Facebook.
        referred.fbInstallReferrer = "fb-install";
        Adjust.config.getOnAttributionChangedListener().onAttributionChanged(referred);
        assertEquals("userInfo {\"eas_tracker_name\":\"Facebook\"}", lastUserCall());
    }

    @Test
    public void j10TrackPurchaseSwapsTheIapToken() {
        // The eas_iap name is swapped for the IAP token; any other name, such as tok42, is used as
        // the token unchanged.
        SdkBridge.trackPurchase("eas_iap", "shop", "gem_1", 0.99);
        SdkBridge.trackPurchase("tok42", "shop", "gem_2", 1.5);
        AdjustEvent iap = Adjust.events.get(0);
        assertEquals("YOUR_IAP_EVENT_TOKEN", iap.eventToken);
        assertEquals(0.99, iap.revenue, 1e-9);
        assertEquals("USD", iap.currency);
        assertEquals("gem_1", iap.productId);
        // The second argument becomes contentType, the third productId and the fourth revenue, in
        // USD.
        assertEquals("shop", iap.partnerParameters.get("contentType"));
        assertEquals("tok42", Adjust.events.get(1).eventToken);
    }
}
