/*
 * Stand-in for the maker's archive SDK. The local archive is kept for real in the app's
 * SharedPreferences: its data by key ("archive_data") and its ready flag, owner and times
 * ("archive_meta"). The cloud is off: compare never finds a newer cloud archive (LOCAL_NEWER, no
 * cloud archive), applyCloud fails with NO_ARCHIVE, and saveArchive saves the local archive for
 * its user only, failing with NO_USER when there is no user. Every answer comes at once.
 */
package archive;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.fineboost.storage.m.GameStorage;

import java.util.HashMap;
import java.util.Map;

public final class ArchiveManager {

    public static final int LOCAL_NEWER = 1;
    public static final int NO_USER = 401;
    public static final int NO_ARCHIVE = 404;

    private static SharedPreferences data;
    private static SharedPreferences meta;

    private ArchiveManager() {
    }

    public static void setCloudEnabled(boolean on) {
    }

    public static void init(Application application) {
        data = application.getSharedPreferences("archive_data", Context.MODE_PRIVATE);
        meta = application.getSharedPreferences("archive_meta", Context.MODE_PRIVATE);
    }

    public static boolean isReady() {
        return meta != null && meta.getBoolean("ready", false);
    }

    public static void setReady(boolean ready) {
        meta.edit().putBoolean("ready", ready).commit();
    }

    public static void compare(String userId, int archiveId, ArchiveCallback callback) {
        Map<String, String> local = new HashMap<>();
        for (Map.Entry<String, ?> e : data.getAll().entrySet()) {
            local.put(e.getKey(), String.valueOf(e.getValue()));
        }
        callback.onCompared(LOCAL_NEWER, new GameStorage(userId, archiveId, local, meta.getLong("update_time", 0)), null);
    }

    public static void applyCloud(GameStorage cloud, ArchiveSaveCallback callback) {
        callback.onSavedFailed(NO_ARCHIVE, "no cloud archive");
    }

    public static void saveArchive(String userId, int archiveId, ArchiveSaveCallback callback) {
        if (userId == null || userId.isEmpty()) {
            callback.onSavedFailed(NO_USER, "no user to save the archive for");
            return;
        }
        meta.edit().putString("user_id", userId).putInt("archive_id", archiveId)
                .putLong("save_time", System.currentTimeMillis()).commit();
        callback.onSavedSuccess();
    }

    public static String readLocal(String key) {
        return data.getString(key, "");
    }

    public static void writeLocal(String key, String value) {
        data.edit().putString(key, value).commit();
        meta.edit().putLong("update_time", System.currentTimeMillis()).commit();
    }
}
