/*
 * Stand-in for the purchase-verification SDK's BillingVerifier: built once with the listener that
 * hears each verification answer (the store type is taken, not kept); PurchaseVerifier answers the
 * verifier built last.
 */
package verify;

import android.content.Context;

public class BillingVerifier {
    final VerifyListener listener;

    /** Hears a verification answer: refused with an error code, or verified. */
    public interface VerifyListener {
        void onVerifyError(int code, VerifyResult result);

        void onVerifyFinish(VerifyResult result);
    }

    private BillingVerifier(VerifyListener listener) {
        this.listener = listener;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private VerifyListener listener;

        public Builder setType(int type) {
            return this;
        }

        public Builder setListener(VerifyListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingVerifier build(Context context) {
            BillingVerifier verifier = new BillingVerifier(listener);
            PurchaseVerifier.getInstance().current = verifier;
            return verifier;
        }
    }
}
