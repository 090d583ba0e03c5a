/*
 * Kept in SharedPreferences for each user and guild: the ctime of the newest guild message synced,
 * and the mids of the help requests this user has already helped.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class HelpRecordCache {
    private static SharedPreferences prefs;

    private HelpRecordCache() {
    }

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("guild_help_records", Context.MODE_PRIVATE);
    }

    public static long getLastTime(String userId, String guildId) {
        return prefs.getLong(key(userId, guildId, "time"), 0L);
    }

    public static void updateTime(String userId, String guildId, long time) {
        prefs.edit().putLong(key(userId, guildId, "time"), time).apply();
    }

    public static boolean containsHelpMid(String userId, String guildId, String mid) {
        return prefs.getStringSet(key(userId, guildId, "helped"), new HashSet<>()).contains(mid);
    }

    public static synchronized void addHelpMid(String userId, String guildId, String mid) {
        String key = key(userId, guildId, "helped");
        Set<String> mids = new HashSet<>(prefs.getStringSet(key, new HashSet<>()));
        mids.add(mid);
        prefs.edit().putStringSet(key, mids).apply();
    }

    private static String key(String userId, String guildId, String what) {
        return userId + "|" + guildId + "|" + what;
    }
}
