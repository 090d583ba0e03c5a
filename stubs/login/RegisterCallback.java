/*
 * Stand-in for the maker's account SDK's device registration callback: the user the device
 * belongs to.
 */
package login;

import com.fineboost.auth.m.YFAutoUser;

public interface RegisterCallback {
    void onSuccess(YFAutoUser user);

    void onFailed(int code, String msg);
}
