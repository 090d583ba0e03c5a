/*
 * Stand-in for the purchase-verification SDK's VerifyResult: the answer a verification listener is
 * handed. The app reads nothing from it.
 */
package verify;

public class VerifyResult {
}
