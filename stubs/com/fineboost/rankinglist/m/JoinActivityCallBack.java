/*
 * Stand-in for the ranking SDK's callback of joining an activity or committing to its room: the
 * room id, or why it failed.
 */
package com.fineboost.rankinglist.m;

public interface JoinActivityCallBack {
    void onSuccess(String roomId);

    void onFailed(int code, String msg);
}
