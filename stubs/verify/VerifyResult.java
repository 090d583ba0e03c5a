/*
 * Stand-in for the purchase-verification SDK's VerifyResult: the order a verification answer is
 * about and what the verifier said.
 */
package verify;

public class VerifyResult {
    public final String orderId;
    public final String message;

    public VerifyResult(String orderId, String message) {
        this.orderId = orderId;
        this.message = message;
    }

    @Override
    public String toString() {
        return "VerifyResult{orderId=" + orderId + ", message=" + message + "}";
    }
}
