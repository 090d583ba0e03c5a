/*
 * Stand-in for the ranking SDK's callback of a fixed-ranking fetch: the asked-for rows, best first.
 */
package com.fineboost.rankinglist.m;

import java.util.List;

import com.fineboost.rankinglist.d.RankingInfo;

public interface FetchRankingCallBack {
    void onSuccess(List<RankingInfo> list);

    void onFailed(int code, String msg);
}
