/*
 * Stand-in for the purchase-verification SDK's BillingVerifier: built once with the store type and
 * the listener that hears each verification answer; PurchaseVerifier answers the verifier built
 * last.
 */
package verify;

import android.content.Context;

public class BillingVerifier {
    final int type;
    final VerifyListener listener;

    /** Hears a verification answer: refused with an error code, or verified. */
    public interface VerifyListener {
        void onVerifyError(int code, VerifyResult result);

        void onVerifyFinish(VerifyResult result);
    }

    private BillingVerifier(int type, VerifyListener listener) {
        this.type = type;
        this.listener = listener;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int type;
        private VerifyListener listener;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setListener(VerifyListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingVerifier build(Context context) {
            BillingVerifier verifier = new BillingVerifier(type, listener);
            PurchaseVerifier.getInstance().current = verifier;
            return verifier;
        }
    }
}
