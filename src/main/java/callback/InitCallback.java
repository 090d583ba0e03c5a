/*
 * Result of loading the player's guild state: success, or a failure code and message.
 */
package callback;

public interface InitCallback {

    void onFailure(int code, String msg);

    void onSuccess();
}
