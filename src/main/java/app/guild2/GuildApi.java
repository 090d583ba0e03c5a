/*
 * Builds full request URLs for the guild API and supplies a code and a version string. Endpoint
 * maps each operation to a fixed path under /v2, and buildUrl prefixes that path with one of two
 * hosts, chosen by whether GuildManager reports itself initialized. getCode reads the channel from
 * the GuildManager singleton and falls back to 1 when it is -1. All members are static, so each
 * result follows GuildManager's state at the moment of the call.
 */
package app.guild2;

import app.guild.GuildManager;
import util.AppLogger;

/**
 * Abstract and holding only static members, so it is used through the class name and never
 * instantiated directly.
 */
public abstract class GuildApi {

    public static int getCode() {
        // Only -1 counts as unset; any other channel, including 0, is returned as the code.
        if(GuildManager.getInstance().getChannel()   != -1) {
            AppLogger.log("当前已设置code："+GuildManager.getInstance().getChannel() );
            return GuildManager.getInstance().getChannel() ;
        }else{
            AppLogger.log("当前未设置code 使用默认值 1");
            // Example: a channel of -1 logs the unset message and yields 1, while a channel of 3 is
            // logged and yields 3.
            return 1;
        }
    }

    public static String getVersion() {
        // Fixed value that does not depend on GuildManager state, unlike getCode and buildUrl.
        return "2.0";
    }

    /**
     * Names and paths do not line up one to one: GUILD_JOIN maps to /v2/a/guild/join while
     * JOIN_GUILD maps to /v2/guild/join, so pick constants by path, not by name.
     */
    public enum Endpoint {
        A_T_FTPLIST("/v2/a/t/team/player/list"),
        A_T_NOTJION("/v2/a/t/notInTeam"),
        A_T_CREATE("/v2/a/t/create"),
        A_T_JION("/v2/a/t/join"),
        A_T_COMIT("/v2/a/t/commit"),
        A_T_FETCH("/v2/a/t/team"),

        A_S_REWARD_LIST("/v2/a/s/reward/list"),
        A_S_REWARD_CLAIM("/v2/a/s/reward/claim"),
        A_S_MEBER_FETCH("/v2/a/s/member/fetch"),
        A_S_GUILD_FETCH("/v2/a/s/guild/fetch"),
        A_S_COMMIT("/v2/a/s/commit"),
        A_S_FLAG("/v2/a/s/flag"),
        A_TREASURE("/v2/a/treasure"),
        MEMBER_FETCH("/v2/a/member/fetch"),

        GUILD_FETCH("/v2/a/guild/fetch"),
        GUILD_CHECK("/v2/a/guild/check"),
        GUILD_COMMIT("/v2/a/guild/commit"),
        GUILD_JOIN("/v2/a/guild/join"),
        GUILD_RANKING("/v2/guild/ranking"),
        GUILD_R_COMMIT("/v2/r/guild/commit"),
        GUILD_R_FETCH("/v2/r/guild/fetch"),
        GUILD_R_HISTORY("/v2/r/guild/history"),

        MIGRATE_GUILD("/v2/guild/migrate"),
        CREATE_GUILD("/v2/guild/create"),
        MODIFY_GUILD("/v2/guild/update"),
        GET_GUILD_INFO("/v2/guild/info"),
        TRANSFER_GUILD("/v2/guild/transfer"),
        RECOMMONDED_GUILDS("/v2/guild/list"),
        SEARCH_GUILDS("/v2/guild/search"),
        QUIT_GUILD("/v2/guild/quit"),
        KICKOUT_GUILD("/v2/guild/kickout"),
        JOIN_GUILD("/v2/guild/join"),
        DISMISS_GUILD("/v2/guild/dismiss"),
        MODIFY_USER("/v2/guild/user/update"),
        MODIFY_USER_ROLE("/v2/guild/user/role"),
        GET_USER_INFO("/v2/guild/user/info"),
        SYNC_USER_INFO("/v2/guild/user/sync"),
        TRANSFER_USER_INFO("/v2/guild/user/transfer"),
        GET_GUILD_USERS("/v2/guild/members"),
        SEARCH_PLAYERS("/v2/guild/user/search"),
        SEARCH_FRIEND("/v2/guild/user/byIds"),
        RECOMMONDED_PLAYERS("/v2/guild/user/list"),
        SEND_OUTLINE_MSG("/v2/guild/message/send"),
        GET_OUTLINE_MSG("/v2/guild/message/list"),
        GET_VALID_OUTLINE_MSG("/v2/guild/message/validList"),
        SEND_SYSTEM_MSG("/v2/guild/message/system"),
        HANDLE_OUTLINE_MSG("/v2/guild/message/handle");


        private final String path;

        Endpoint(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }


    /**
     * Joins host and path with no separator, so the leading slash every path carries is what
     * separates them; GET_GUILD_INFO gives the chosen host followed by /v2/guild/info.
     */
    public static String buildUrl(Endpoint endpoint){
        // Checked on every call, so URLs built before and after initialization point at different
        // hosts.
        if(GuildManager.getInstance().isInitialized()){
            return "https://web-guild-cn.example"+endpoint.getPath();
        }else{
            return "https://web-guild.example"+endpoint.getPath();
        }
    }


}
