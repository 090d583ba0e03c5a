/*
 * Collects analytics for the game across the point SDK, Firebase Analytics and the Facebook
 * app-events logger. The constructor starts point SDK initialization. Its success callback creates
 * the shared pointSdk instance, stores the fid in SdkBridge and loads a banner. The Facebook and
 * Firebase loggers and a private preferences file are then set up. handleEvent routes game events:
 * user-property events go to pointSdk, eas_iap payloads are kept for logEasPay, and anything else
 * goes straight to PointSdk.trackEvent. Ad revenue is logged per impression and also accumulated
 * until it reaches 0.01.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cocos.game.AppActivity;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.sdk.SdkBridge;

import point.PointSdk;
import pointinit.PointInitCallback;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class PointTool {
    /**
     * Null until onInitSuccess runs. handleEvent, addUserData, setUserFirst and setUserInfo return
     * early while it is null.
     */
    public static PointSdk pointSdk;

    private FirebaseAnalytics firebaseAnalytics;
    private AppActivity activity;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Last eas_iap payload handed in by handleEvent. It is read by logEasPay and not cleared here.
     */
    private String easPayInfo;
    public static AppEventsLogger fbLogger;


    public PointTool(AppActivity activity){
        this.activity = activity;
        AdLog.debug("=POINT=", "PointTool初始化:");
        PointSdk.setDebugMode(true);
        // pointSdk is assigned only inside onInitSuccess, so events that arrive before that
        // callback are dropped by handleEvent.
        PointSdk.init(activity, new PointInitCallback() {
            @Override
            public void onInitSuccess() {
                AdLog.info("=POINT=", ">>> 初始化成功埋点实例");
                pointSdk = PointSdk.createInstance("YOUR_POINT_APP_KEY");
                SdkBridge.cachedPayload = PointSdk.getFid();
                AdLog.info("=POINT=", ">>> 获取fid:" + SdkBridge.cachedPayload);
                SdkBridge.loadBanner();

            }

            @Override
            public void onInitFailed(String error) {
                // On failure pointSdk stays null, so every later handleEvent call returns at its
                // guard.
                AdLog.info("=POINT=", ">>> 初始化失败埋点");

            }


        });

        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        AppEventsLogger.activateApp(activity.getApplication());
        fbLogger = AppEventsLogger.newLogger(activity); //下面直接使用
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // The file and the accumulator key share one name. The file holds the running ad-revenue
        // total that onAdRevenue reads and resets.
        prefs = activity.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
        // A single editor is reused for all writes. The commit calls in logAdRevenue and
        // onAdRevenue persist whatever is pending on it.
        prefsEditor = prefs.edit();

    }


    /**
     * Sends one value/currency bundle under three event names. The commit flushes whatever edits
     * are pending on the shared editor.
     */
    private void logAdRevenue(double adValue) {
        Bundle params = new Bundle();
        params.putDouble("value", adValue);
        params.putString("currency", "USD");
        firebaseAnalytics.logEvent("paid_ad_revenue", params);
        firebaseAnalytics.logEvent("paid_ad_revenue_3", params);
        firebaseAnalytics.logEvent("paid_ad_revenue_7", params);

        prefsEditor.commit();

    }

    /**
     * 关卡变化埋点 fb
     */
    public void onLevelChanged(String level) {
        Bundle params = new Bundle();
        params.putString("fb_level",  level);
        AdLog.debug("=POINT=FB=", "关卡变更:" + level);

        // Standard Facebook level-achieved event, with the level string as the fb_level parameter.
        fbLogger.logEvent("fb_mobile_level_achieved", params);
    }
    /**
     * facebook支付埋点
     */
    public void logPurchase(String productName, String productId, double price) {

        // The purchase is also forwarded to SdkBridge under the eas_iap name before the Facebook
        // event is built.
        SdkBridge.trackPurchase("eas_iap", productName, productId, price);

        AdLog.debug("=POINT=FB=", "FACEBOOK的埋点事件支付 contentType:" + productName);
        AdLog.debug("=POINT=FB=", "FACEBOOK的埋点事件支付 contentId:" + productId);
        AdLog.debug("=POINT=FB=", "FACEBOOK的埋点事件支付 price:" + price);


        Bundle params = new Bundle();
        params.putInt("fb_num_items", 1);
        params.putString("fb_content_type",  productName);
        params.putString("fb_content_id",  productId);
        params.putString("fb_currency",  "USD");

        // Going through String.valueOf keeps the printed value: 0.99 becomes exactly 0.99, not the
        // long binary expansion that new BigDecimal(0.99) would give.
        BigDecimal decimal = new BigDecimal(String.valueOf(price));
        Currency paidCurrency = Currency.getInstance("USD");

        fbLogger.logPurchase(decimal, paidCurrency, params);
    }

    public void onAdRevenue(AdValue adValue) {
        // 广告收益统计
        Bundle params = new Bundle();
        // Micros to whole currency units: 1,500 micros gives 0.0015.
        double revenue = adValue.getValueMicros() / 1E6;
        logAdRevenue(revenue);
        params.putDouble("value", revenue);
        params.putString("currency", "USD");
        int precisionType = adValue.getPrecisionType();
        String precision = "Invalid";
        // A precision code that matches none of the four cases keeps the Invalid label.
        switch (precisionType) {
            case AdValue.PrecisionType.ESTIMATED:
                precision = "ESTIMATED";
                break;
            case AdValue.PrecisionType.PUBLISHER_PROVIDED:
                precision = "PUBLISHER_PROVIDED";
                break;
            case AdValue.PrecisionType.PRECISE:
                precision = "PRECISE";
                break;
            case AdValue.PrecisionType.UNKNOWN:
                precision = "UNKNOWN";
                break;
        }
        params.putString("precisionType", precision);
        firebaseAnalytics.logEvent("Ad_Impression_Revenue", params);

        // The total is stored as a float, and += narrows the double sum back to float. Stored
        // 0.006 plus 0.005 gives 0.011, which reaches 0.01, so it is reported and the store is
        // reset to 0. Stored 0.006 plus 0.003 gives 0.009, which is below 0.01 and is written
        // back.
        float totalCacheRevenue = prefs.getFloat("TaichiTroasCache", 0f);
        totalCacheRevenue += revenue;
        if (totalCacheRevenue >= 0.01d) {
            Bundle params2 = new Bundle();
            params2.putDouble("value", totalCacheRevenue);
            params2.putString("currency", "USD");
            firebaseAnalytics.logEvent("Total_Ads_Revenue_001", params2);
            firebaseAnalytics.logEvent("Tj_ads_revenue_001", params2);
            prefsEditor.putFloat("TaichiTroasCache", 0f);
        } else {
            prefsEditor.putFloat("TaichiTroasCache", totalCacheRevenue);
        }
        // commit writes synchronously, so the updated total is on disk before the method returns.
        prefsEditor.commit();
    }
    public void logEasPay(){
        AdLog.info("=POINT=", "=pay=eas_iap 开始支付打点 ");
        // Runs only when an eas_iap payload has been stored and the shared lastEventPayload is
        // non-empty and contains "GPA.". That payload then serves as the order id.
        if ((easPayInfo != null && !easPayInfo.equals("")) && (SdkBridge.lastEventPayload != null && !SdkBridge.lastEventPayload.equals("")) && SdkBridge.lastEventPayload.contains("GPA.")) {
            try {
                JSONObject json = new JSONObject(easPayInfo);
                // The amount is divided by 100, so 499 gives 4.99. Purchase and revenue are logged
                // only for status 1, but the trackEvent below runs for any status.
                if(json.getInt("eas_pay_status") == 1){
                    double revenue = json.getDouble("eas_pay_amount") / 100.0;
                    String name = json.getString("eas_pay_reason");

                    logPurchase(name, SdkBridge.lastEventPayload, revenue);
                    logAdRevenue(revenue);
                }

                // 附加订单号后发送
                json.put("eas_orderid", SdkBridge.lastEventPayload);
                AdLog.debug("=POINT=", "=pay=eas_iap 埋点支付 " + json.toString());
                PointSdk.trackEvent("eas_iap", json.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 埋点事件
     * @param event 事件名称
     * @param eventValue 事件数据
     */
    public void handleEvent(String event, String eventValue) {
        if (pointSdk== null) {
            AdLog.debug("=POINT=", "没有埋点实例？");
            return;
        }
        if (event.equals("runUserFirst")) {
            setUserFirst(eventValue);
            // Besides setting first-user properties, the is_test value also switches AdLog output
            // on.
            if(eventValue.equals("is_test")){
                AdLog.setEnabled(true);
            }
        }else if (event.equals("runUserInfo")) {
            setUserInfo(eventValue);
        } else if (event.equals("runUserAdd")) {
            addUserData(eventValue);
        }
        else if (event.equals("eas_iap")) {
            // Only stored. logEasPay sends it later with the order id attached.
            easPayInfo = eventValue;

        }
        else {
            AdLog.debug("=POINT=", event + " 埋点 " + eventValue);
            PointSdk.trackEvent(event, eventValue);
        }
    }

    /**
     * 追加用户属性
     *
     * @param userInfo 用户属性JSON
     */

    public  void addUserData(String userInfo) {
        if (pointSdk == null) {
            AdLog.debug("=POINT=", "没有埋点实例？");
            return;
        }
        pointSdk.userAdd(userInfo);
        AdLog.debug("=POINT=", "runUserAdd=====" + userInfo);
    }

    public  void setUserFirst(String userInfo) {
        if (pointSdk == null) {
            AdLog.debug("=POINT=", "没有埋点实例？");
            return;
        }
        pointSdk.userFirst(userInfo);
        AdLog.debug("=POINT=", "runUserFirst=====" + userInfo);
    }
    public void setUserInfo(String userInfo) {
        AdLog.info("=POINT=", "设置用户属性"+userInfo);
        if (pointSdk== null) {
            AdLog.debug("=POINT=", "没有埋点实例？");
            return;
        }
        // 设置用户属性值_fb
        if (userInfo.contains("user_current_level")) {
            // The check is a substring match, so a non-JSON string containing the key lands in the
            // catch. It still reaches userInfo below if it is non-empty.
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(userInfo);
                String level = jsonObject.getString("user_current_level");
                // fb mobile级别结束
                onLevelChanged(level);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty string is never passed to userInfo; any non-empty value is, whether or not a
        // level was found.
        if (!userInfo.equals("")) {
            pointSdk.userInfo(userInfo);
        }
    }



}
