/*
 * Stand-in for the maker's ranking SDK and its server, kept in memory for the app. An activity has
 * rooms: joining puts the user in the room they are already in, else in the first room with space
 * for its count limit, else in a new room (ids "<activity>-1", "<activity>-2", ...). Commits store
 * each user's score and extra info, per room or per fixed ranking; fetches give the entries by
 * score, best first. A room that the activity does not have answers onFailed(NOT_FOUND, ..).
 * Every answer comes at once, on the caller's thread.
 */
package com.fineboost.rankinglist;

import android.app.Application;

import com.fineboost.rankinglist.d.ActivtyRoomInfo;
import com.fineboost.rankinglist.d.RankingInfo;
import com.fineboost.rankinglist.m.CommitCallBack;
import com.fineboost.rankinglist.m.FetchActivityRoomCallBack;
import com.fineboost.rankinglist.m.FetchRankingCallBack;
import com.fineboost.rankinglist.m.JoinActivityCallBack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class YFRankListAgent {

    public static final int NOT_FOUND = 404;
    public static final int BAD_REQUEST = 400;

    private static final class Entry {
        final String userId;
        String extendsInfo;
        long score;

        Entry(String userId, String extendsInfo, long score) {
            this.userId = userId;
            this.extendsInfo = extendsInfo;
            this.score = score;
        }
    }

    private static final class Room {
        final String id;
        final int countLimit;
        final Map<String, Entry> entries = new LinkedHashMap<>();

        Room(String id, int countLimit) {
            this.id = id;
            this.countLimit = countLimit;
        }
    }

    private static final Map<String, List<Room>> activities = new HashMap<>();
    private static final Map<String, Map<String, Entry>> rankings = new HashMap<>();


    private YFRankListAgent() {
    }

    public static void setDebug(boolean on) {
    }

    public static void setInLand(boolean on) {
    }

    public static void setUser_geo(String geo) {
    }

    public static void onApplicationCreate(Application app) {
    }

    public static void setRankListBid(String rankListBid) {
    }

    public static void joinActivity(String userId, String activityId, int countLimit, long endTime, int weight,
                                    String tag, String extendsInfo, int sortScore, long scoreTime,
                                    JoinActivityCallBack callBack) {
        Room room;
        synchronized (YFRankListAgent.class) {
            List<Room> rooms = activities.computeIfAbsent(activityId, k -> new ArrayList<>());
            room = null;
            for (Room r : rooms) {
                if (r.entries.containsKey(userId)) {
                    room = r;
                    break;
                }
            }
            if (room == null) {
                for (Room r : rooms) {
                    if (r.entries.size() < r.countLimit) {
                        room = r;
                        break;
                    }
                }
                if (room == null) {
                    room = new Room(activityId + "-" + (rooms.size() + 1), countLimit);
                    rooms.add(room);
                }
                room.entries.put(userId, new Entry(userId, extendsInfo, sortScore));
            }
        }
        callBack.onSuccess(room.id);
    }

    public static void commitActivityScore(String userId, String activityId, String roomId, String extendsInfo,
                                           String tag, int weight, int mode, int sortScore,
                                           JoinActivityCallBack callBack) {
        Room room;
        synchronized (YFRankListAgent.class) {
            room = findRoom(activityId, roomId);
            if (room != null) {
                put(room.entries, userId, extendsInfo, sortScore);
            }
        }
        if (room == null) {
            callBack.onFailed(NOT_FOUND, "no room " + roomId + " in activity " + activityId);
        } else {
            callBack.onSuccess(roomId);
        }
    }

    public static void commitRankingScore(String rankingId, String userId, List scores, String extendsInfo,
                                          CommitCallBack callBack) {
        if (scores == null || scores.isEmpty() || !(scores.get(0) instanceof Number)) {
            callBack.onFailed(BAD_REQUEST, "no score for ranking " + rankingId);
            return;
        }
        synchronized (YFRankListAgent.class) {
            put(rankings.computeIfAbsent(rankingId, k -> new LinkedHashMap<>()), userId, extendsInfo,
                    ((Number) scores.get(0)).longValue());
        }
        callBack.onSuccess();
    }

    public static void fetchActivityRoom(String activityId, String roomId, FetchActivityRoomCallBack callBack) {
        List<ActivtyRoomInfo> list = new ArrayList<>();
        synchronized (YFRankListAgent.class) {
            Room room = findRoom(activityId, roomId);
            if (room == null) {
                list = null;
            } else {
                for (Entry e : bestFirst(room.entries)) {
                    list.add(new ActivtyRoomInfo(e.userId, e.extendsInfo));
                }
            }
        }
        if (list == null) {
            callBack.onFailed(NOT_FOUND, "no room " + roomId + " in activity " + activityId);
        } else {
            callBack.onSuccess(list);
        }
    }

    public static void fetchRanking(String rankingId, int start, int count, FetchRankingCallBack callBack) {
        List<RankingInfo> list = new ArrayList<>();
        synchronized (YFRankListAgent.class) {
            List<Entry> all = bestFirst(rankings.getOrDefault(rankingId, new LinkedHashMap<>()));
            int from = Math.min(Math.max(start, 0), all.size());
            int to = Math.min(Math.max(from + count, from), all.size());
            for (Entry e : all.subList(from, to)) {
                list.add(new RankingInfo(e.userId, e.extendsInfo));
            }
        }
        callBack.onSuccess(list);
    }

    private static Room findRoom(String activityId, String roomId) {
        for (Room r : activities.getOrDefault(activityId, new ArrayList<>())) {
            if (r.id.equals(roomId)) {
                return r;
            }
        }
        return null;
    }

    private static void put(Map<String, Entry> entries, String userId, String extendsInfo, long score) {
        Entry entry = entries.get(userId);
        if (entry == null) {
            entries.put(userId, new Entry(userId, extendsInfo, score));
        } else {
            entry.extendsInfo = extendsInfo;
            entry.score = score;
        }
    }

    private static List<Entry> bestFirst(Map<String, Entry> entries) {
        List<Entry> list = new ArrayList<>(entries.values());
        list.sort(Comparator.comparingLong((Entry e) -> e.score).reversed());
        return list;
    }
}
