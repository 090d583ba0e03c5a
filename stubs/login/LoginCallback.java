/*
 * Stand-in for the maker's account SDK's login callback.
 */
package login;

public interface LoginCallback {
    void onSuccess();

    void onFailed(int code, String msg);
}
