/*
 * Stand-in for the advertising-id service. getAdId answers one stable id for the app: a random
 * UUID made on the first call and kept in the app's SharedPreferences.
 */
package adid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class AdIdProvider {

    private static final AdIdProvider INSTANCE = new AdIdProvider();

    private AdIdProvider() {
    }

    public static AdIdProvider getInstance() {
        return INSTANCE;
    }

    public synchronized String getAdId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("adid", Context.MODE_PRIVATE);
        String id = prefs.getString("ad_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("ad_id", id).apply();
        }
        return id;
    }
}
