/*
 * Stand-in for the ranking SDK's callback of a ranking commit.
 */
package com.fineboost.rankinglist.m;

public interface CommitCallBack {
    void onSuccess();

    void onFailed(int code, String msg);
}
