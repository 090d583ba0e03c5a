/*
 * Sets up Adjust attribution and revenue tracking for the game activity. The constructor builds a
 * production AdjustConfig with verbose logging and registers an attribution-change listener. It
 * then starts the SDK and also requests the current attribution, so handleAttribution can run from
 * either path and more than once. handleAttribution turns the attribution into a small JSON
 * payload sent through SdkBridge.showAdWithPayload. trackEvent and trackAdRevenue build Adjust
 * objects from the values SdkBridge forwards.
 */
package app.ads;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.cocos.game.AppActivity;
import com.google.android.gms.ads.AdValue;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.SdkBridge;

public final class AdjustTracker {
    private AppActivity activity;

    public AdjustTracker(AppActivity activity) {
        this.activity = activity;

        AdLog.info("=ADJUST=", "AdjustMgr初始化:");

        String appToken = "YOUR_ADJUST_APP_TOKEN";

        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(activity, appToken, environment);

        config.setLogLevel(LogLevel.VERBOSE);

        config.setOnAttributionChangedListener( new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                AdLog.debug("=ADJUST=", "发生归因变化时触发函数 监听" + attribution.toString());
                handleAttribution(attribution);
            }
        });

        config.enableCostDataInAttribution();
        config.enableSendingInBackground();


        Adjust.initSdk(config);

        //当前归因信息
        Adjust.getAttribution(new OnAttributionReadListener() {
            @Override
            public void onAttributionRead(AdjustAttribution attribution) {
                AdLog.debug("=ADJUST=", "获取当前归因信息 【主动】" + attribution.toString());
                handleAttribution(attribution);
            }
        });

    }

    private void handleAttribution(AdjustAttribution attribution) {
        try {
            AdLog.debug("=ADJUST=", "1归因信息解析");
            AdLog.debug("=ADJUST=", "2归因信息解析" + attribution.toString());

            AdLog.debug("=ADJUST=", "3归因信息解析 network :" + attribution.network);
            AdLog.debug("=ADJUST=", "归因信息解析 adgroup :" + attribution.adgroup);
            AdLog.debug("=ADJUST=", "归因信息解析 Campaign :" + attribution.campaign);
            AdLog.debug("=ADJUST=", "归因信息解析 CostAmount :" + attribution.costAmount);
            AdLog.debug("=ADJUST=", "归因信息解析 Creative :" + attribution.creative);

            // An attribution is reported under this one event name, whether it changed or was
            // read; an organic or empty network that no Facebook install referrer names is not.
            String eventName = "runUserInfo";
            String network = attribution.network;
            String fbInstallReferrer = attribution.fbInstallReferrer;

            AdLog.debug("=ADJUST=", "归因信息解析 fbInstallReferrer :" + fbInstallReferrer);

            if (("".equals(network) || network == null|| "Organic".equals(network) || "Unattributed".equals(network))
                    && (!"".equals(fbInstallReferrer) && fbInstallReferrer != null)) {
                network = "Facebook";
            }

            if (!"".equals(network) && network != null && !"Organic".equals(network)) {
                // For example, network "Facebook" yields {"eas_tracker_name":"Facebook"}, which
                // SdkBridge passes with runUserInfo to PointTool.handleEvent.
                JSONObject attributionJson = new JSONObject();
                attributionJson.put("eas_tracker_name", network);

                SdkBridge.showAdWithPayload(eventName, attributionJson.toString());
            }

        } catch (JSONException e) {
            // A JSONException while building the payload is logged, and no event is sent.
            AdLog.debug("=ADJUST=", "归因信息解析 Error Exception: " + e.getMessage());
        }
    }

    public void trackEvent(String eventToken, String contentType, String productId, double revenue) {
        // The token eas_iap is swapped for a fixed IAP event token, and any other token is used as
        // given. eventToken must not be null, because equals is called on it.
        eventToken = eventToken.equals("eas_iap") ? "YOUR_IAP_EVENT_TOKEN" : eventToken;
        AdLog.debug("=ADJUST=", "adjust记录事件埋点:" + eventToken);
        AdjustEvent event = new AdjustEvent(eventToken);
        event.addPartnerParameter("contentType", contentType);
        // Revenue is always recorded in USD, whatever currency the caller used; for example, 0.99
        // becomes 0.99 USD.
        event.setRevenue(revenue, "USD"); // 设置浮点数
        event.setProductId(productId);
        Adjust.trackEvent(event);
    }

    public void pauseTracking(Activity context) {
        // Adjust's onPause and onResume take no arguments, so the Activity parameter here and in
        // resumeTracking is unused.
        Adjust.onPause();
    }

    public void resumeTracking(Activity context) {
        Adjust.onResume();
    }

    public void trackAdRevenue(AdValue adValue, String adType) {

        // AdValue reports micros, so dividing by one million gives the currency amount; for
        // example, 1,250,000 micros becomes 1.25 in currencyCode.
        double revenue = adValue.getValueMicros() / 1000000D;
        String currencyCode = adValue.getCurrencyCode();//货币类型

        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
        adjustAdRevenue.setRevenue(revenue, currencyCode);
        adjustAdRevenue.addPartnerParameter("adType", adType);
        int precisionType = adValue.getPrecisionType();
        String precisionName = "Invalid";
        // Precision codes 0 to 3 map to their names, and any other value keeps the label Invalid;
        // for example, 1 becomes ESTIMATED.
        switch (precisionType) {
            case AdValue.PrecisionType.UNKNOWN:
                precisionName = "UNKNOWN";
                break;
            case AdValue.PrecisionType.ESTIMATED:
                precisionName = "ESTIMATED";
                break;
            case AdValue.PrecisionType.PUBLISHER_PROVIDED:
                precisionName = "PUBLISHER_PROVIDED";
                break;
            case AdValue.PrecisionType.PRECISE:
                precisionName = "PRECISE";
                break;
        }
        adjustAdRevenue.addPartnerParameter("precisionType", precisionName);

        Adjust.trackAdRevenue(adjustAdRevenue);
    }
}
