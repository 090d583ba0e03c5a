/*
 * Result of a guild action that returns nothing: success, or a failure code and message.
 */
package callback;

public interface ActionCallback {

    void onFailure(int code, String msg);

    void onSuccess();
}
