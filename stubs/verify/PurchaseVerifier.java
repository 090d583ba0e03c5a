/*
 * Stand-in for the purchase-verification SDK's server check. This verifier NEVER verifies: every
 * purchase it is given is refused, and the listener of the BillingVerifier built last hears
 * onVerifyError(REFUSED, ...). No setting changes that.
 */
package verify;

public final class PurchaseVerifier {

    /** Error code of a refused verification. */
    public static final int REFUSED = 403;

    private static final PurchaseVerifier INSTANCE = new PurchaseVerifier();

    volatile BillingVerifier current;

    private PurchaseVerifier() {
    }

    public static PurchaseVerifier getInstance() {
        return INSTANCE;
    }

    public void verify(String cpId, String productId, String orderId, long amountMicros, String currency,
                       String productType, String receipt, long signTime, String signature, String extra) {
        BillingVerifier verifier = current;
        if (verifier != null && verifier.listener != null) {
            verifier.listener.onVerifyError(REFUSED, new VerifyResult());
        }
    }
}
