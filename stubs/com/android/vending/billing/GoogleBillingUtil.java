/*
 * Stand-in for the Play Store billing helper: one instance for the app (instance) that starts
 * in-app and subscription purchases and tells the listener set last how each ended. The store
 * answers UNPAID: every purchase flow ends with onPurchaseFail(USER_CANCELED), the code Play
 * Billing gives when the user leaves without paying. No setting changes that; a test that needs a
 * paying store sets instance to a subclass that overrides launchBillingFlow.
 */
package com.android.vending.billing;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

public class GoogleBillingUtil {

    /** Play Billing's response code for a purchase flow the user left without paying. */
    public static final int USER_CANCELED = 1;

    protected static GoogleBillingUtil instance;

    private Activity activity;
    private OnPurchaseFinishedListener listener;

    /** Hears how a purchase flow ended. */
    public interface OnPurchaseFinishedListener {
        void onPurchaseError();

        void onPurchaseFail(int responseCode);

        void onPurchaseSuccess();

        void onPurchaseSuccess(Purchase purchase);
    }

    protected GoogleBillingUtil() {
    }

    public static synchronized GoogleBillingUtil getInstance() {
        if (instance == null) {
            instance = new GoogleBillingUtil();
        }
        return instance;
    }

    public GoogleBillingUtil init(Activity activity) {
        this.activity = activity;
        return this;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        this.listener = listener;
        return this;
    }

    public void purchaseInApp(Activity activity, String sku) {
        purchase(activity, sku, "inapp");
    }

    public void purchaseSubs(Activity activity, String sku) {
        purchase(activity, sku, "subs");
    }

    private void purchase(Activity activity, String sku, String type) {
        OnPurchaseFinishedListener finished = listener;
        if (finished != null) {
            launchBillingFlow(activity != null ? activity : this.activity, sku, type, finished);
        }
    }

    /** Runs the store's purchase flow for one sku and tells the listener how it ended. */
    protected void launchBillingFlow(Activity activity, String sku, String type, OnPurchaseFinishedListener listener) {
        listener.onPurchaseFail(USER_CANCELED);
    }
}
