/*
 * Stand-in for the maker's archive SDK's save archive: whose it is, its data by key, and when it
 * was last changed.
 */
package com.fineboost.storage.m;

import java.util.Map;

public class GameStorage {
    public final String userId;
    public final int archiveId;
    public final Map<String, String> data;
    public final long updateTime;

    public GameStorage(String userId, int archiveId, Map<String, String> data, long updateTime) {
        this.userId = userId;
        this.archiveId = archiveId;
        this.data = data;
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "GameStorage{userId=" + userId + ", archiveId=" + archiveId + ", updateTime=" + updateTime
                + ", data=" + data + "}";
    }
}
