/*
 * Stand-in for the maker's account SDK's user: a user id and the id of the user's save archive.
 */
package com.fineboost.auth.m;

public class YFAutoUser {
    private final String userid;
    private final int archive_id;

    public YFAutoUser(String userid, int archive_id) {
        this.userid = userid;
        this.archive_id = archive_id;
    }

    public String getUserid() {
        return userid;
    }

    public int getArchive_id() {
        return archive_id;
    }
}
