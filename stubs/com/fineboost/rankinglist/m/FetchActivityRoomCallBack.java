/*
 * Stand-in for the ranking SDK's callback of a room fetch: the room's entries, best first.
 */
package com.fineboost.rankinglist.m;

import java.util.List;

import com.fineboost.rankinglist.d.ActivtyRoomInfo;

public interface FetchActivityRoomCallBack {
    void onSuccess(List<ActivtyRoomInfo> list);

    void onFailed(int code, String msg);
}
