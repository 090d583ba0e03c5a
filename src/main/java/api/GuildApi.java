/*
 * The guild SDK's entry point for the game: static calls that hand each request to GuildManager
 * (guild and player actions) or GuildChatManager (chat), which do the work.
 */
package api;

import app.chat.listener.ConnectionListener;
import app.chat.listener.HistoryCallback;
import app.chat.listener.MessageListener;
import app.config.AppConfig;
import app.guild.GuildChatManager;
import app.guild.GuildManager;
import callback.ActionCallback;
import callback.FailureCallback;
import callback.GuildInfoCallback;
import callback.GuildMembersCallback;
import callback.HelpListCallback;
import callback.InitCallback;
import callback.PlayerCallback;
import callback.RankCallback;
import com.fineboost.guild.p.Guild;
import model.ChatMessage;
import model.GuildMessage;
import model.GuildType;
import model.HelpMessage;

/**
 * Static front of the guild SDK: each call goes straight to the GuildManager or GuildChatManager
 * singleton and keeps no state of its own, so results come back only through the callbacks and
 * listeners passed in.
 */
public final class GuildApi {

    /**
     * Private, so the class is used only through its static methods.
     */
    private GuildApi() {
    }

    /**
     * Both managers get the same config, the guild side first and then chat; every other call here
     * reaches these same singletons, so this belongs before them.
     */
    public static void init(AppConfig config) {
        GuildManager.getInstance().init(config);
        GuildChatManager.getInstance().init(config);
    }

    public static void setChannel(int channel) {
        GuildManager.getInstance().setChannel(channel);
    }

    public static void setUserId(String userId) {
        GuildManager.getInstance().setUserId(userId);
    }

    public static void setUserName(String userName) {
        GuildManager.getInstance().setUserName(userName);
    }

    /**
     * Loads the player's own info through loadMyInfo, and the outcome is reported to the given
     * InitCallback.
     */
    public static void initGuild(InitCallback callback) {
        GuildManager.getInstance().loadMyInfo(callback);
    }

    /**
     * Reads what GuildManager already holds and sends no request, unlike getGuildInfo, which
     * fetches by id through a callback.
     */
    public static Guild.GuildInfo getCurrentGuild() {
        return GuildManager.getInstance().getGuildInfo();
    }

    public static void getGuildInfo(String guildId, GuildInfoCallback callback) {
        GuildManager.getInstance().fetchGuildInfo(guildId, callback);
    }

    public static void joinGuild(Guild.GuildInfo guild, ActionCallback callback) {
        GuildManager.getInstance().applyJoinGuild(guild, callback);
    }

    /**
     * Only a FailureCallback is handed over, so this call itself returns no search result.
     */
    public static void searchGuilds(String keyword, int offset, int pageSize, FailureCallback callback) {
        GuildManager.getInstance().searchGuilds(keyword, offset, pageSize, callback);
    }

    public static void quitGuild(ActionCallback callback) {
        GuildManager.getInstance().quitGuild(callback);
    }

    public static void dismissGuild(ActionCallback callback) {
        GuildManager.getInstance().dismissGuild(callback);
    }

    public static void transferGuild(Guild.Player player, ActionCallback callback) {
        GuildManager.getInstance().transferGuild(player, callback);
    }

    public static void getPlayerInfo(String userId, PlayerCallback callback) {
        GuildManager.getInstance().fetchPlayerInfo(userId, callback);
    }

    /**
     * The argument names change on the way: rankingId, offset, pageSize and geo go to
     * getRankingScore in the same order.
     */
    public static void getRankList(String rankingId, int offset, int pageSize, String geo, RankCallback callback) {
        GuildManager.getInstance().getRankingScore(rankingId, offset, pageSize, geo, callback);
    }

    public static void getRecommendGuilds(int offset, int pageSize, FailureCallback callback) {
        GuildManager.getInstance().getRecommendedGuilds(offset, pageSize, callback);
    }

    /**
     * The help list is GuildManager's offline messages.
     */
    public static void getHelpList(HelpListCallback callback) {
        GuildManager.getInstance().getOfflineMessages(callback);
    }

    /**
     * Collecting help maps to collectGifts on the given guild message.
     */
    public static void collectHelp(GuildMessage message, ActionCallback callback) {
        GuildManager.getInstance().collectGifts(message, callback);
    }

    public static void createGuild(String name, String badge, String brief, int level, String region,
                                   GuildType type, ActionCallback callback) {
        GuildManager.getInstance().createGuild(name, badge, brief, level, region, type, callback);
    }

    /**
     * Takes the same arguments as createGuild but forwards them to updateGuildInfo.
     */
    public static void modifyGuild(String name, String badge, String brief, int level, String region,
                                   GuildType type, ActionCallback callback) {
        GuildManager.getInstance().updateGuildInfo(name, badge, brief, level, region, type, callback);
    }

    public static void getGuildMembers(String guildId, GuildMembersCallback callback) {
        GuildManager.getInstance().fetchGuildMembers(guildId, callback);
    }

    /**
     * Sends level, icon, geo and extended info, while updateUserInfo below sends level, score and
     * extended info instead.
     */
    public static void syncUser(int level, String icon, String geo, String extendedInfo, ActionCallback callback) {
        GuildManager.getInstance().syncPlayerInfo(level, icon, geo, extendedInfo, callback);
    }

    public static void updateUserInfo(int level, long score, String extendedInfo, ActionCallback callback) {
        GuildManager.getInstance().updateCurrentUser(level, score, extendedInfo, callback);
    }

    /**
     * The count is passed unchanged to responseHelp together with the help request.
     */
    public static void giveHelp(HelpMessage message, int count, ActionCallback callback) {
        GuildManager.getInstance().responseHelp(message, count, callback);
    }

    public static void setConnectionListener(ConnectionListener listener) {
        GuildChatManager.getInstance().setConnectionListener(listener);
    }

    public static void setMessageListener(MessageListener listener) {
        GuildChatManager.getInstance().setMessageListener(listener);
    }

    public static void connect() {
        GuildChatManager.getInstance().connect();
    }

    public static void disconnect() {
        GuildChatManager.getInstance().disconnect();
    }

    public static void sendMessage(ChatMessage message) {
        GuildChatManager.getInstance().sendMessage(message);
    }

    /** Signs the request with the player's name, then sends it like any chat message. */
    public static void sendHelpRequest(HelpMessage message) {
        // The name is set before buildContent runs, so the content built next can carry it; it is
        // read from GuildManager at the moment of sending.
        message.fname = GuildManager.getInstance().getUserName();
        message.buildContent();
        GuildChatManager.getInstance().sendMessage(message);
    }

    public static boolean hasHelped(ChatMessage message) {
        return GuildChatManager.getInstance().hasHelped(message);
    }

    /** The stored chat of the last minutes (open help requests no older than that), up to now. */
    public static void getHistoryMessages(long minutes, HistoryCallback callback) {
        // The clock is read on each call, so two calls made a while apart cover different windows
        // even with the same minutes.
        GuildChatManager.getInstance().loadHistory(minutes, System.currentTimeMillis(), callback);
    }
}
