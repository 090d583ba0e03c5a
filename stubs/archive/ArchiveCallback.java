/*
 * Stand-in for the maker's archive SDK's compare callback: which archive is newer, with both
 * archives, or why the compare failed.
 */
package archive;

import com.fineboost.storage.m.GameStorage;

public interface ArchiveCallback {
    void onCompared(int result, GameStorage local, GameStorage cloud);

    void onSyncFailed(int code, String msg);
}
