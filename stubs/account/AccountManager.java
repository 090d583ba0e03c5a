/*
 * Stand-in for the maker's account SDK and its server, kept in memory for the app. registerDevice
 * gives a device its user (a new user id the first time, the same user after that) and makes it
 * the current user; login succeeds only for a user id it has given, which then becomes the
 * current user, and answers onFailed(UNKNOWN_USER, ..) otherwise. Every answer comes at once.
 */
package account;

import com.fineboost.auth.m.YFAutoUser;

import java.util.HashMap;
import java.util.Map;

import login.LoginCallback;
import login.RegisterCallback;

public final class AccountManager {

    public static final int UNKNOWN_USER = 404;

    private static final Map<String, YFAutoUser> usersByDevice = new HashMap<>();
    private static final Map<String, YFAutoUser> usersById = new HashMap<>();
    private static volatile YFAutoUser currentUser;

    private AccountManager() {
    }

    public static void setLogEnabled(boolean on) {
    }

    public static YFAutoUser getCurrentUser() {
        return currentUser;
    }

    public static void login(String userid, LoginCallback callback) {
        YFAutoUser user;
        synchronized (AccountManager.class) {
            user = usersById.get(userid);
            if (user != null) {
                currentUser = user;
            }
        }
        if (user == null) {
            callback.onFailed(UNKNOWN_USER, "unknown user " + userid);
        } else {
            callback.onSuccess();
        }
    }

    public static void registerDevice(String deviceId, String geo, RegisterCallback callback) {
        YFAutoUser user;
        synchronized (AccountManager.class) {
            user = usersByDevice.get(deviceId);
            if (user == null) {
                user = new YFAutoUser(String.valueOf(10000001 + usersById.size()), 1);
                usersByDevice.put(deviceId, user);
                usersById.put(user.getUserid(), user);
            }
            currentUser = user;
        }
        callback.onSuccess(user);
    }
}
