/*
 * Handles payment for the game. buyGoods posts a BuyTask to the activity's UI thread, and
 * verifyPurchase hands purchase details to the purchase verifier. The constructor builds a billing
 * verifier whose callbacks clear the shared event payload on error and load an interstitial when
 * verification finishes.
 */
package app.ads;

import verify.BillingVerifier;
import verify.PurchaseVerifier;
import verify.VerifyResult;

import app.sdk.SdkBridge;

import com.cocos.game.AppActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class PayTool {
    AppActivity activity;
    private BillingVerifier verifier;
    /**
     * Static, so each new PayTool replaces the instance held for all of them.
     */
    private static FirebaseAnalytics analytics;

    public PayTool(AppActivity activity){
        this.activity = activity;
        analytics = FirebaseAnalytics.getInstance(activity);

        this.verifier =  BillingVerifier.builder()
                .setType(2) // 设置支付平台为谷歌支付
                .setListener(new BillingVerifier.VerifyListener() {
                    @Override
                    public void onVerifyError(int err, VerifyResult result) {
                        AdLog.debug("=PAY=支付=", "谷歌支付验证错误 onVerifyError");
                        // Clearing the shared payload makes logEasPay skip reporting until a new
                        // payload is set.
                        SdkBridge.lastEventPayload = null;
                    }

                    @Override
                    public void onVerifyFinish(VerifyResult result) {
                        AdLog.info("=PAY=支付=", "谷歌支付验证结束 onVerifyFinish" );
                        SdkBridge.loadInterstitial();
                    }
                }).build(activity);
    }
    /**
     * 内购支付
     */
    public void buyGoods(final String productKey) {
        AdLog.debug("=PAY=支付=", "productKey:" + productKey);
        // runOnUiThread runs the task at once when called on the UI thread; otherwise it is queued
        // there.
        activity.runOnUiThread(new BuyTask(this, productKey));
    }

    /**
     * 支付验证
     */
    public void verifyPurchase(String cpId, String productKeyStr, String orderId, long amountMicros, String currency, String productType, String receipt, long signTime, String signature) {
        AdLog.debug("=PAY=支付=", "购买成功后发起对Purchase进行验证");

        // Forwards every argument unchanged and adds an empty string as the final argument.
        PurchaseVerifier.getInstance().verify(cpId, productKeyStr, orderId, amountMicros, currency, productType, receipt, signTime, signature, "");
    }
}
