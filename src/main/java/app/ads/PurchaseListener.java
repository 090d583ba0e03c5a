/*
 * Receives the outcome of a purchase started by BuyTask and reports it to the game through the pay
 * callback. Errors send a fail code, failures send the billing response code, and successes send a
 * success code. A success that carries a Purchase also passes the purchase fields to
 * PayTool.verifyPurchase, together with the task's product key and the product id.
 */
package app.ads;

import com.android.billingclient.api.Purchase;
import com.android.vending.billing.GoogleBillingUtil;
import com.cocos.game.CocosJsbBridge;

class PurchaseListener implements GoogleBillingUtil.OnPurchaseFinishedListener {
    final BuyTask buyTask;
    final Integer id;

    PurchaseListener(BuyTask buyTask, Integer id) {
        this.buyTask = buyTask;
        this.id = id;
    }

    @Override
    public void onPurchaseError() {
        AdLog.log("=PAY=支付=", "buyGoods : onPurchaseError C:");
        CocosJsbBridge.backFunc("pay", CallbackCode.FAIL.getCode());
    }

    @Override
    public void onPurchaseFail(int responseCode) {
        AdLog.log("=PAY=支付=", "buyGoods : onPurchaseFail B:" + responseCode);
        // Sends the raw billing response code, not a CallbackCode value.
        CocosJsbBridge.backFunc("pay", responseCode);
    }

    @Override
    public void onPurchaseSuccess() {
        AdLog.log("=PAY=支付=", "buyGoods : 支付成功 onPurchaseSuccess 不含验证");
        CocosJsbBridge.backFunc("pay", CallbackCode.SUCC.getCode());
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        AdLog.log("=PAY=支付=", "buyGoods : 支付成功 onPurchaseSuccess 包含purchase！");
        CocosJsbBridge.backFunc("pay", CallbackCode.SUCC.getCode());
        buyTask.payTool.verifyPurchase("inapp", buyTask.productKey, id.toString(), id.intValue(), "USD",
                purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getPurchaseTime(), purchase.getSignature());
    }
}
