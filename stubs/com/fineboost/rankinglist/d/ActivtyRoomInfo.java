/*
 * Stand-in for the ranking SDK's entry of an activity room: a user and the extra info they sent.
 */
package com.fineboost.rankinglist.d;

public class ActivtyRoomInfo {
    private final String user_id;
    private final String extends_info;

    public ActivtyRoomInfo(String user_id, String extends_info) {
        this.user_id = user_id;
        this.extends_info = extends_info;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getExtends_info() {
        return extends_info;
    }
}
