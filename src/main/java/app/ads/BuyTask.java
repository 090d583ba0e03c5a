/*
 * Finds the catalog product whose numeric id matches the given key and starts a Google Play in-app
 * or subscription purchase for its SKU. Before buying, it installs a purchase listener bound to
 * this task, so the result can reach the game and PayTool.
 */
package app.ads;

import com.android.vending.billing.GoogleBillingUtil;

import product.Product;
import catalog.ProductTable;

import java.util.Iterator;

class BuyTask implements Runnable {
    final PayTool payTool;
    final String productKey;

    BuyTask(PayTool payTool, String productKey) {
        this.payTool = payTool;
        this.productKey = productKey;
    }

    @Override
    public void run() {
        Product product = null;
        // Linear scan over the catalog. Product is reset to null on every miss, so after the loop
        // it is non-null only on a match; key "3" selects the product whose getId() is 3. A
        // non-numeric key makes parseInt throw NumberFormatException.
        Iterator<Product> iterator = ProductTable.products.values().iterator();
        while (iterator.hasNext()) {
            product = iterator.next();
            if (product.getId() == Integer.parseInt(productKey)) {
                break;
            } else {
                product = null;
            }
        }
        if (product != null) {
            // The listener is installed before the purchase call so that this purchase's outcome
            // reaches it.
            GoogleBillingUtil.getInstance().setOnPurchaseFinishedListener(new PurchaseListener(this, product.getId()));

            AdLog.log("=PAY=支付=", "buyGoodsReady : " + productKey);
            if (product.getType() == "inapp") {
                GoogleBillingUtil.getInstance().purchaseInApp(payTool.activity, product.getSku());
            } else if (product.getType() == "subs") {
                GoogleBillingUtil.getInstance().purchaseSubs(payTool.activity, product.getSku());
            }
        }
    }
}
