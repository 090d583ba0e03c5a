/*
 * Keeps the signed-in player's guild state in one shared instance and forwards every guild action
 * to a GuildService. The state is the cached GuildInfo, role, join time, level, extended info and
 * channel. init must run first, because it creates requestClient; before that, every network method
 * fails with code 9992. Each public action runs the same way. It checks its inputs and local state
 * in a fixed order, reporting the first failed check through the callback. It then calls one
 * GuildService method, and the wrapping callback updates the cached fields before it passes
 * success or failure on. The callback only gets a local update after the server reports success,
 * so a failed request leaves the cached state as it was.
 */
package app.guild;

import callback.ActionCallback;
import callback.FailureCallback;
import callback.GuildInfoCallback;
import callback.GuildMembersCallback;
import callback.GuildMessageCallback;
import callback.HelpListCallback;
import callback.InitCallback;
import callback.PlayerCallback;
import callback.RankCallback;

import android.text.TextUtils;

import app.common.HelpRecordCache;
import app.common.LogUtil;

import app.guild2.GuildService;
import app.guild2.GuildServiceImpl;

import com.fineboost.guild.p.Guild;
import com.fineboost.guild.p.Guild.GuildInfo;
import com.fineboost.guild.p.Guild.Player;
import com.fineboost.guild.p.OfflineMessage;

import app.config.AppConfig;
import app.model.CollectType;
import role.GuildRole;
import app.chat.ChatConstants;
import model.GuildMessage;
import model.GuildType;
import model.HelpMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import util.NetworkUtil;
import app.util.StringUtil;

/**
 * @Description: The GuildManager core class provides functions of Guild SDK.
 */
public class GuildManager {
    /**
     * A null value here is the only thing hasGuild, getGuildId, applyJoinGuild and createGuild
     * test for membership. The role field can therefore disagree with it for a moment, for example
     * during initMyPlayerInfo before loadGuildInfo returns.
     */
    public Guild.GuildInfo guildInfo = null; //公会的信息。非空时表示用户加入了公会
    //游戏玩法相关的信息
    public GuildRole role = GuildRole.NO_GUILD; // 玩家职位
    // 用户加入一个公会的unix_ts时间戳，为0表示还未加入公会
    public long guildJoinTime = 0;
    /**
     * Set from the loaded player and by updateCurrentUser. applyJoinGuild compares it with a
     * guild's minimum level, and getRecommendedGuilds sends it with the request.
     */
    public int level = 0;
    /**
     * Holds the last extended info that the server accepted, either from the loaded player or from
     * a successful updateCurrentUser.
     */
    public String extendedInfo = "";
    public int channel = -1;
    /**
     * Set by the caller through setUserId. Almost every action fails with 104 or 204 while this is
     * empty, so it must be set before loadMyInfo or any guild action.
     */
    public String userId;
    public String userName;
    public boolean initialized = false;
    /**
     * Assigned only in init. responseHelp reads it without a null check, so calling responseHelp
     * before init fails.
     */
    public AppConfig config;
    /**
     * Assigned in init from GuildServiceImpl.getInstance. Every action checks it for null and
     * reports 9992 instead of throwing.
     */
    public GuildService requestClient;

    /**
     * Returns the instance created by InstanceHolder. The JVM initializes the holder class on its
     * first use, so the instance is built when getInstance is first called.
     */
    public static GuildManager getInstance() {
        return InstanceHolder.instance;
    }

    public GuildManager() {
    }

    /**
     * Static accessor used by the anonymous callbacks with GuildManager.this. It returns the role
     * field unchanged.
     */
    public static GuildRole getRole(GuildManager guildManager) {
        return guildManager.role;
    }

    /**
     * Writes the role and returns the same value, so a caller can assign and use the result in one
     * expression.
     */
    public static GuildRole setRole(GuildManager guildManager, GuildRole guildRole) {
        guildManager.role = guildRole;
        return guildRole;
    }

    /**
     * Loads the player record for userId and rebuilds the cached role, level, extended info and
     * guild state from it. The callback reports success only after the whole chain finishes,
     * including the guild info request when the player has a guild.
     */
    public final void initMyPlayerInfo(String userId, final InitCallback callback) {
        if (requestClient == null) {//avoid requestClient is null
            if (callback != null) {
                callback.onFailure(9992, "initMyInfo iHttpsRequest is null");
            }
            return;
        }
        requestClient.fetchPlayerInfo(userId, new PlayerCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(Guild.Player player) {
                // Converts the server's numeric role through roleFromCode, so an unknown code
                // becomes NO_GUILD.
                setRole(GuildManager.this, roleFromCode(player.getRole()));
                level = player.getLevel();
                extendedInfo = player.getExtendedInfo();
                LogUtil.logVerbose("myLevel: " + level + " extentInfo:" + extendedInfo);
                String guildId = player.getGuildId();
                // Both conditions must hold to treat the player as a member. A guild id paired
                // with role code 1, or with an unknown code, is handled as having no guild.
                if (!TextUtils.isEmpty(guildId) && getRole(GuildManager.this) != GuildRole.NO_GUILD) {
                    GuildManager.this.guildJoinTime = player.getGuildTime();
                    // Control moves on to loadGuildInfo with the same callback, so
                    // InitCallback.onSuccess fires only once the guild itself has loaded.
                    initGuildInfo(GuildManager.this, guildId, callback);
                } else {
                    // Clears all three no-guild fields together, as resetGuild does, so leftover
                    // state from an earlier user or guild does not remain.
                    setRole(GuildManager.this, GuildRole.NO_GUILD);
                    setGuildInfo(GuildManager.this, null);
                    GuildManager.this.guildJoinTime = 0;
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            }
        });
    }

    /**
     * Static setter used from the callbacks. Passing null is how the code marks the player as
     * having left or never joined a guild.
     */
    public static GuildInfo setGuildInfo(GuildManager guildManager, GuildInfo guildInfo) {
        guildManager.guildInfo = guildInfo;
        return guildInfo;
    }

    /**
     * Thin static forwarder to loadGuildInfo on the given manager. It adds no checks of its own.
     */
    public static void initGuildInfo(GuildManager guildManager, String guildId, InitCallback callback) {
        guildManager.loadGuildInfo(guildId, callback);
    }

    /**
     * Returns the cached guild without a null check. The builders in updateGuildInfo and
     * transferGuild call it several times and depend on the guild staying set while they run.
     */
    public static GuildInfo peekGuildInfo(GuildManager guildManager) {
        return guildManager.guildInfo;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * Maps server role codes to GuildRole. For example, 3 gives GUILD_MANAGER, 2 gives
     * GUILD_PRESIDENT, and 1 or any value outside 1..4 (0 or 7, say) gives NO_GUILD.
     */
    public GuildRole roleFromCode(int role) {
        switch (role) {
            case 1:
                return GuildRole.NO_GUILD;
            case 2:
                return GuildRole.GUILD_PRESIDENT;
            case 3:
                return GuildRole.GUILD_MANAGER;
            case 4:
                return GuildRole.GUILD_MEMBER;
            default:
                return GuildRole.NO_GUILD;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns an empty string rather than null when there is no guild, so callers can concatenate
     * or compare it without a null check.
     */
    public String getGuildId() {
        return guildInfo != null ? guildInfo.getId() : "";
    }

    /**
     * @return 渠道，-1表示未设置
     */
    public int getChannel() {
        return channel;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * 配置当前user的userId
     *
     * @param id id
     */
    public void setUserId(String id) {
        this.userId = id;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * 配置userName，当前user的信息
     *
     * @param name name
     */
    public void setUserName(String name) {
        this.userName = name;
    }

    public GuildInfo getGuildInfo() {
        return guildInfo;
    }

    /**
     * 检查当前玩家是否有加入公会
     *
     * @return True/False
     */
    public boolean hasGuild() {
        return guildInfo != null;
    }

    /**
     * True for presidents as well as managers. updateGuildInfo uses this to allow both roles to
     * edit the guild.
     */
    public boolean isManager() {
        return role == GuildRole.GUILD_PRESIDENT || role == GuildRole.GUILD_MANAGER;
    }

    /**
     * Puts role, guild info and join time back to their no-guild values together. quitGuild calls
     * it after the server confirms the player has left.
     */
    public void resetGuild() {
        role = GuildRole.NO_GUILD;
        guildInfo = null;
        guildJoinTime = 0;
    }

    /********************************* Main Functions *********************************/

    /**
     * 获取推荐的公会
     *
     * @param offset   offset
     * @param pageSize pageSize
     * @param callback callback
     */
    public void getRecommendedGuilds(int offset, int pageSize, FailureCallback callback) {
        // Sends the cached level along with the paging values, so the request depends on
        // initMyPlayerInfo or updateCurrentUser having set the level first.
        String currentUser = getUserId();
        if (TextUtils.isEmpty(currentUser)) {
            if (callback != null) {
                callback.onFailure(104, "Please login first!");
            }
            return;
        }
        if (requestClient != null) {
            // The callback goes to the service as is, so this class keeps no state from the
            // result.
            requestClient.getRecommendedGuilds(currentUser, level, offset, pageSize, callback);
        } else {
            if (callback != null) {
                callback.onFailure(9992, "getRecommondedGuilds iHttpsRequest is null");
            }
        }
    }

    /**
     * 设置当前用户的用于显示排行榜信息的extededInfo以及level等级
     *
     * @param level        玩家等级
     * @param extendedInfo extendedInfo
     * @param callback  callback
     */
    public void updateCurrentUser(final int level, final long score, final String extendedInfo, final ActionCallback callback) {
        // The checks run in a fixed order: user id, then extended info, then a negative level. A
        // level of 0 passes the check and is sent to the server.
        String currentUserId = getUserId();
        if (TextUtils.isEmpty(currentUserId)) {
            if (callback != null) {
                callback.onFailure(104, "currentUser is empty!");
            }
            return;
        }
        if (TextUtils.isEmpty(extendedInfo)) {
            if (callback != null) {
                callback.onFailure(204, "extended_info is empty!");
            }
            return;
        }
        if (level < 0) {
            if (callback != null) {
                callback.onFailure(204, "level < 0!");
            }
            return;
        }
        if (requestClient != null) {
            // Sends an empty first argument, the cached role and the given score.
            requestClient.updateUserInfo("", currentUserId, role, level,
                    score, extendedInfo, new ActionCallback() {
                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            if (callback != null) {
                                callback.onFailure(errorCode, errorMsg);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            // Stores only what the server accepted. The extended info is stored as
                            // is, but the level is kept only when positive: level 5 replaces the
                            // cached level, while level 0 is sent but leaves the cached level as
                            // it was.
                            GuildManager.this.extendedInfo = extendedInfo;
                            if (level > 0) {
                                GuildManager.this.level = level;
                            }
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    });
        } else {
            if (callback != null) {
                callback.onFailure(9992, "updateCurrentUser iHttpsRequest is null");
            }
        }
    }

    /**
     * 申请加入公会
     *
     * @param guildInfo 公会信息
     * @param callback    callback
     */
    public void applyJoinGuild(final GuildInfo guildInfo, final ActionCallback callback) {
        // Rejects the request, in this order, for no login (104), a missing guild or guild id
        // (204), already being in a guild (304), or a level below the guild's minimum (305).
        String currentId = getUserId();
        if (TextUtils.isEmpty(currentId)) {
            if (callback != null) {
                callback.onFailure(104, "Please login first!");
            }
            return;
        }
        if (guildInfo == null || TextUtils.isEmpty(guildInfo.getId())) {
            if (callback != null) {
                callback.onFailure(204, "guild is null!");
            }
            return;
        }
        if (null != getGuildInfo()) {
            if (callback != null) {
                callback.onFailure(304, "current has joined a guild!");
            }
            return;
        }
        // Compares the guild's minimum level with the cached player level. For example, a guild
        // level of 10 and a player level of 8 fail with 305, while equal levels pass.
        if (guildInfo.getLevel() > level) {
            if (callback != null) {
                callback.onFailure(305, "This guild's minLevel is " + guildInfo.getLevel() + ", your level is " + level);
            }
            return;
        }
        if (requestClient != null) {
            // Open and invite-type guilds are joined at once, and the cached guild, role and join
            // time are set only in the success callback. Any other type sends a TYPE_APPLY message
            // carrying userName and the guild id, and local state stays unchanged until some later
            // load.
            if (guildInfo.getType() == GuildType.OPEN.getValue() || guildInfo.getType() == GuildType.INVITE.getValue()) {
                HelpRecordCache.getLastTime(currentId, guildInfo.getId());
                requestClient.joinGuild(guildInfo.getId(), userId, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        setGuildInfo(GuildManager.this, guildInfo);
                        setRole(GuildManager.this, GuildRole.GUILD_MEMBER);
                        // The join time here comes from the local clock in milliseconds, not from
                        // the server.
                        GuildManager.this.guildJoinTime = System.currentTimeMillis();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onFailure(errorCode, errorMsg);
                        }
                    }
                });
            } else {
                // 非公开公会，发送入会申请
                requestClient.sendMessage(userId, guildInfo.getId(), guildInfo.getId(), ChatConstants.TYPE_APPLY, userName, callback);
            }
        } else {
            if (callback != null) {
                callback.onFailure(9992, "apply2JoinGuild iHttpsRequest is null");
            }
        }
    }

    /**
     * 创建公会，已经有公会时不能创建
     *
     * @param guildName  guildName
     * @param guildBadge guildBadge
     * @param guildBrief guildBrief
     * @param level      level
     * @param region     region
     * @param guildType  guildType
     * @param callback   callback
     */
    public void createGuild(final String guildName, String guildBadge, String guildBrief,
                            final int level, final String region, GuildType guildType,
                            final ActionCallback callback) {
        // Checks name and type first, then login, then whether the player already has a guild.
        // Each check reports its own code and stops before any request is sent.
        if (TextUtils.isEmpty(guildName) || guildType == null) {
            if (callback != null) {
                callback.onFailure(104, "guildName or joinModle is null!");
            }
            return;
        }
        String myUserId = getUserId();
        if (TextUtils.isEmpty(myUserId)) {
            if (callback != null) {
                callback.onFailure(204, "Please login first!");
            }
            return;
        }

        if (null != getGuildInfo()) {
            if (callback != null) {
                callback.onFailure(304, "current user has join a guild!");
            }
            return;
        }
        if (requestClient != null) {
            // On success the guild object returned by the server becomes the cache, and the
            // creator becomes president.
            requestClient.createGuild(myUserId,guildName, guildBadge, guildBrief, level, region, guildType, new GuildInfoCallback() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMsg);
                    }
                }

                @Override
                public void onSuccess(GuildInfo guild) {
                    setGuildInfo(GuildManager.this, guild);
                    // Uses the guild's creation time as the join time, so the president's join
                    // time matches the guild's ctime.
                    GuildManager.this.guildJoinTime = guild.getCtime();
                    setRole(GuildManager.this, GuildRole.GUILD_PRESIDENT);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailure(9992, "createGuild iHttpsRequest is null");
            }
        }
    }

    /**
     * A player can leave only after logging in and while in a guild. The owner is refused with
     * 304, because the guild must have a president.
     */
    public void quitGuild(final ActionCallback callback) {
        String currentUser = getUserId();
        if (TextUtils.isEmpty(currentUser)) {
            if (callback != null) {
                callback.onFailure(104, "current user is null!");
            }
            return;
        }
        GuildInfo currentGuild = getGuildInfo();
        if (currentGuild == null) {
            if (callback != null) {
                callback.onFailure(204, "Guild SDK init failed, please try to init again!");
            }
            return;
        }
        // The check compares the user id with the cached owner id and does not use the role field.
        // A stale cache can therefore give a different answer from the server.
        if (currentUser.equals(currentGuild.getOwnerId())) {
            if (callback != null) {
                callback.onFailure(304, "the user is president, can not quite!");
            }
            return;
        }
        if (requestClient != null) {
            requestClient.quitGuild(getGuildId(), currentUser, new ActionCallback() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMsg);
                    }
                }

                @Override
                public void onSuccess() {
                    // Local guild state is cleared only after the server confirms the leave.
                    GuildManager.this.resetGuild();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailure(9992, "quitGuild iHttpsRequest is null");
            }
        }
    }

    /**
     * Checks login, a non-null message and the local collected flag. Success does not change
     * msg.collected, so marking the message collected is left to the caller.
     */
    public void collectGifts(final GuildMessage msg, final ActionCallback callback) {
        String currentUser = getUserId();
        if (TextUtils.isEmpty(currentUser)) {
            if (callback != null) {
                callback.onFailure(104, "Please login first!");
            }
            return;
        }
        if (msg == null) {
            if (callback != null) {
                callback.onFailure(204, "this msg is null!");
            }
            return;
        }
        if (msg.collected) {
            if (callback != null) {
                callback.onFailure(304, "has Collected!");
            }
            return;
        }
        if (requestClient != null) {
            // Sends the message id with CollectType.COLLECT, and the callback result passes
            // through without any change to local state.
            requestClient.handleOfflineMsg(msg.mid, currentUser, CollectType.COLLECT, new ActionCallback() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMsg);
                    }
                }

                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailure(9992, "collectGifts iHttpsRequest is null");
            }
        }
    }

    /**
     * Has no login check. The target, type filter and lastCtime go to the service as given, and the
     * raw result reaches the callback.
     */
    public void getOfflineMsgList(final String targetId, final int[] messageTypes, final long lastCtime, final GuildMessageCallback callback) {
        if (requestClient != null) {
            requestClient.getOfflineMsgList(targetId, messageTypes, lastCtime, callback);
        } else {
            if (callback != null) {
                callback.onFailure(9992, "getOfflineMsgList iHttpsRequest is null");
            }
        }
    }


    /**
     * Get the valid offline messages of the given types.
     *
     * @param guildId      guildId
     * @param messageTypes message types
     * @param callback     callback
     */
    public void getOfflineValidMsgs(final String guildId, final int[] messageTypes, final GuildMessageCallback callback) {
        // Also has no login check. It forwards the guild id and the type array, and the result
        // comes back through the GuildMessageCallback.
        if (requestClient != null) {
            requestClient.getOfflineValidMsgs(guildId, messageTypes, callback);
        } else {
            if (callback != null) {
                callback.onFailure(9992, "getOfflineValidMsgs iHttpsRequest is null");
            }
        }
    }

    /**
     * Get the offline help messages, keeping only the newest one of equal messages.
     *
     * @param callback callback
     */
    public void getOfflineMessages(final HelpListCallback callback) {
        // Builds GuildMessage objects from the raw offline records and keeps one entry for each
        // group of equal messages. The newest entry wins, and the surviving entries keep their
        // order of first arrival.
        final String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onFailure(104, "Please login first!");
            }
            return;
        }

        // Asks only for TYPE_HELP messages and passes 0 as lastCtime.
        getOfflineMsgList(userId, new int[]{ChatConstants.TYPE_HELP}, 0, new GuildMessageCallback() {
            @Override
            public void onSuccess(List messages) {
                List<GuildMessage> helpMessages = null;
                // When the server returns null or an empty list, helpMessages stays null, so the
                // callback can get null rather than an empty list.
                if (messages != null && messages.size() > 0) {
                    helpMessages = new ArrayList<GuildMessage>(messages.size());
                    for (OfflineMessage.Message msg : (List<OfflineMessage.Message>) messages) {
                        GuildMessage helpMsg = new GuildMessage();
                        helpMsg.mid = msg.getMid();
                        helpMsg.fid = msg.getFid();
                        helpMsg.ctime = msg.getCtime();
                        // Any non-zero status counts as collected.
                        helpMsg.collected = msg.getStatus() != 0;
                        helpMsg.setContent(msg.getContent());

                        // indexOf uses GuildMessage.equals, so what counts as equal depends on
                        // that class. Take equal messages arriving with ctime 100, then 150, then
                        // 120. The 150 one replaces the 100 one; the 120 one is skipped because it
                        // is not newer; one entry with ctime 150 remains.
                        int index = helpMessages.indexOf(helpMsg);
                        if (index > -1) {
                            GuildMessage oldHelpMsg = helpMessages.get(index);
                            if (helpMsg.ctime <= oldHelpMsg.ctime) {
                                continue;
                            }
                            helpMessages.remove(index);
                        }
                        helpMessages.add(helpMsg);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(helpMessages);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg);
                }
            }
        });
    }

    /********************************* Common Functions *********************************/

    public void init(final AppConfig appConfig) {
        // Throws instead of reporting through a callback, because this method has none. A null
        // AppConfig or a null inner context stops setup before any field is assigned.
        if (appConfig == null || appConfig.getContext() == null) {
            throw new RuntimeException("Context is null!");
        }
        this.config = appConfig;
        // After this point every null check on requestClient passes. Calling init again replaces
        // the client with whatever GuildServiceImpl.getInstance returns.
        requestClient = GuildServiceImpl.getInstance();
        // Passes the app config to the service before any request is made.
        requestClient.init(appConfig);
        // Prepares HelpRecordCache with the Android context. applyJoinGuild calls HelpRecordCache
        // later.
        HelpRecordCache.init(appConfig.getContext());
    }

    /**
     * Fetches the guild by id and makes the result the cached guild. Unlike fetchGuildInfo, it
     * changes state and also starts chat syncing.
     */
    public final void loadGuildInfo(final String guildId, final InitCallback callback) {
        if (requestClient == null) {//avoid requestClient is null
            if (callback != null) {
                callback.onFailure(9992, "initMyGuildInfo iHttpsRequest is null");
            }
            return;
        }
        requestClient.fetchGuildInfo(guildId, new GuildInfoCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onFailure(errorCode,errorMsg);
                }
            }

            @Override
            public void onSuccess(GuildInfo guildInfo) {
                setGuildInfo(GuildManager.this, guildInfo);
                // Offline chat messages are synced only after guild info is cached, so the chat
                // side can read the current guild.
                GuildChatManager.getInstance().syncOfflineMessages();
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Load the current player's role, level, extended info and guild.
     *
     * @param callback callback
     */
    public void loadMyInfo(final InitCallback callback) {
        // Uses the stored user id. If it is empty, the callback gets 104 and no request is made;
        // otherwise everything happens in initMyPlayerInfo.
        String currentId = getUserId();
        if (TextUtils.isEmpty(currentId)) {
            if (callback != null) {
                callback.onFailure(104, "Please login first!");
            }
        } else {
            initMyPlayerInfo(currentId, callback);
        }
    }

    /**
     * 同步玩家信息到服务端
     */
    public void syncPlayerInfo(final int level, final String icon, final String geo,
                               final String extendedInfo, final ActionCallback callback) {
        // The stored id is checked and sent first, then the level, userName, icon, geo and
        // extended info.
        String currentId = getUserId();
        if (TextUtils.isEmpty(currentId)) {
            if (callback != null) {
                callback.onFailure(204, "userId is null!");
            }
            return;
        }
        if (requestClient != null) {
            requestClient.syncPlayerInfo(currentId, level, userName, icon, geo, extendedInfo, callback);
        } else {
            if (callback != null) {
                callback.onFailure(9992, "syncPlayerInfo iHttpsRequest is null");
            }
        }
    }

    /**
     * 查询公会信息
     *
     * @param guildId  guildId
     * @param callback callback(Guild.GuildInfo)
     */
    public void fetchGuildInfo(String guildId, GuildInfoCallback callback) {
        // A read-only lookup. It makes the same fetchGuildInfo call as loadGuildInfo but leaves the
        // cached guild alone, so viewing another guild does not change membership state.
        if (TextUtils.isEmpty(guildId)) {
            if (callback != null) {
                callback.onFailure(104, "guildId is empty!");
            }
            return;
        }
        if (requestClient != null) {
            requestClient.fetchGuildInfo(guildId, callback);
        } else {
            if (callback != null) {
                callback.onFailure(9992, "getGuildInfo iHttpsRequest is null");
            }
        }
    }

    /**
     * 获取玩家的信息
     *
     * @param userId   userId
     * @param callback callback(Guild.Player)
     */
    public void fetchPlayerInfo(String userId, PlayerCallback callback) {
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onFailure(204, "userId is null!");
            }
            return;
        }
        // Uses the same fetchPlayerInfo call as initMyPlayerInfo, but the Player goes straight to the
        // caller and no cached field changes.
        if (requestClient != null) {
            requestClient.fetchPlayerInfo(userId, callback);
        } else {
            if (callback != null) {
                callback.onFailure(9992, "getPlayerInfo iHttpsRequest is null");
            }
        }
    }

    /**
     * 搜索公会
     *
     * @param keywords keywords
     * @param offset   offset
     * @param pageSize pageSize
     * @param callback callback
     */
    public void searchGuilds(String keywords, int offset, int pageSize, FailureCallback callback) {
        // Needs login and a non-empty keyword. The current user id goes along with the keyword and
        // paging values.
        String currentUser = getUserId();
        if (TextUtils.isEmpty(currentUser)) {
            if (callback != null) {
                callback.onFailure(104, "Please login first!");
            }
            return;
        }
        if (TextUtils.isEmpty(keywords)) {
            if (callback != null) {
                callback.onFailure(204, "keyword is null!");
            }
            return;
        }
        if (requestClient != null) {
            requestClient.searchGuilds(currentUser, keywords, offset, pageSize, callback);
        } else {
            if (callback != null) {
                callback.onFailure(9992, "searchGuilds iHttpsRequest is null");
            }
        }
    }

    /**
     * 获取排行榜分数
     *
     * @param rankingId rankingId
     * @param offset    offset
     * @param pageSize  pageSize
     * @param geo       geo
     * @param callback  callback
     */
    public void getRankingScore(String rankingId, int offset, int pageSize, String geo, RankCallback callback) {
        // Checks only the ranking id, using StringUtil instead of TextUtils, and needs no login.
        if (StringUtil.isEmpty(rankingId)) {
            if (callback != null) {
                callback.onFailure(104, "ranking_id is null!");
            }
            return;
        }
        if (requestClient != null) {
            requestClient.queryRanking(rankingId, offset, pageSize, geo, callback);
        } else {
            if (callback != null) {
                callback.onFailure(9992, "getRankingSorce iHttpsRequest is null");
            }
        }
    }

    /**
     * 获取公会成员
     *
     * @param guildId   guildId
     * @param callback callback
     */
    public void fetchGuildMembers(final String guildId, GuildMembersCallback callback) {
        // Only checks that the id is non-empty. The members come back through the callback and are
        // not cached.
        if (TextUtils.isEmpty(guildId)) {
            if (callback != null) {
                callback.onFailure(204, "guildId is null!");
            }
            return;
        }
        if (requestClient != null) {
            requestClient.fetchGuildMembers(guildId, callback);
        } else {
            if (callback != null) {
                callback.onFailure(9992, "getAllMembersWithGuild iHttpsRequest is null");
            }
        }
    }

    /**
     * 更新公会信息
     *
     * @param guildName   guildName
     * @param guildBadge  guildBadge
     * @param guildBrief  guildBrief
     * @param level       level
     * @param region      region
     * @param guildType   guildType
     * @param callback    callback
     */
    public void updateGuildInfo(final String guildName, String guildBadge, String guildBrief,
                                final int level, final String region, GuildType guildType,
                                final ActionCallback callback) {
        // Checks run in this order: name and type (104), login (204), cached guild (304), manager
        // or president role (504). The role check relies on the cached role field.
        if (TextUtils.isEmpty(guildName) || guildType == null) {
            if (callback != null) {
                callback.onFailure(104, "guildName or joinModle is null!");
            }
            return;
        }
        String currentUser = getUserId();
        if (TextUtils.isEmpty(currentUser)) {
            if (callback != null) {
                callback.onFailure(204, "Please login first!");
            }
            return;
        }
        GuildInfo currentGuild = getGuildInfo();
        if (currentGuild == null) {
            if (callback != null) {
                callback.onFailure(304, "Guild SDK init failed, please try to init again!");
            }
            return;
        }
        if (!isManager()) {
            if (callback != null) {
                callback.onFailure(504, "Current user is not the manager!");
            }
            return;
        }
        if (requestClient != null) {
            requestClient.updateGuildInfo(currentUser, currentGuild.getId(), guildName, guildBadge, guildBrief,
                    level, region, guildType, new ActionCallback() {
                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            if (callback != null) {
                                callback.onFailure(errorCode, errorMsg);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            // Rebuilds the cached guild after success. Name, badge, description,
                            // type, level and region come from the arguments, and the remaining
                            // fields are copied from the cached guild as the builder chain shows.
                            GuildInfo myGuild = Guild.GuildInfo.newBuilder()
                                    .setId(peekGuildInfo(GuildManager.this).getId())
                                    .setName(guildName)
                                    .setBadge(guildBadge)
                                    .setDescription(guildBrief)
                                    .setType(guildType.getValue())
                                    .setOwnerId(peekGuildInfo(GuildManager.this).getOwnerId())
                                    .setCount(peekGuildInfo(GuildManager.this).getCount())
                                    .setCtime(peekGuildInfo(GuildManager.this).getCtime())
                                    .setLevel(level)
                                    .setHelp(peekGuildInfo(GuildManager.this).getHelp())
                                    .setGuildLevel(peekGuildInfo(GuildManager.this).getGuildLevel())
                                    .setGeo(region)
                                    .setActivityTime(peekGuildInfo(GuildManager.this).getActivityTime())
                                    .build();
                            setGuildInfo(GuildManager.this, myGuild);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    });
        } else {
            if (callback != null) {
                callback.onFailure(9992, "updateGuildInfo iHttpsRequest is null");
            }
        }
    }

    /**
     * // 转移会长权限 给Uid的人
     *
     * @param player userId
     * @param callback callback
     */
    public void transferGuild(final Player player, final ActionCallback callback) {
        // Only the cached owner may transfer the guild, and the check uses ownerId, not the role
        // field. The target player must have a non-empty user id, which is checked after the
        // ownership check.
        String currentUser = getUserId();
        if (TextUtils.isEmpty(currentUser)) {
            if (callback != null) {
                callback.onFailure(104, "Please login first!");
            }
            return;
        }
        GuildInfo currentGuild = getGuildInfo();
        if (currentGuild == null) {
            if (callback != null) {
                callback.onFailure(204, "Guild SDK init failed, please try to init again!");
            }
            return;
        }
        if (!currentUser.equals(currentGuild.getOwnerId())) {
            if (callback != null) {
                callback.onFailure(304, "current user is not the president of the guild!");
            }
            return;
        }
        if (player == null || TextUtils.isEmpty(player.getUserId())) {
            if (callback != null) {
                callback.onFailure(504, "player is null!");
            }
            return;
        }
        if (requestClient != null) {
            // Sends the guild id, the current user as the old owner and the target user id as the
            // new owner.
            requestClient.transferGuild(getGuildInfo().getId(), getUserId(), player.getUserId(), new ActionCallback() {
                @Override
                public void onSuccess() {
                    // The former president becomes an ordinary member locally, not a manager.
                    setRole(GuildManager.this, GuildRole.GUILD_MEMBER);
                    // Copies every cached field and changes only the owner id. Later owner checks
                    // in quitGuild, transferGuild and dismissGuild then see the new president.
                    GuildInfo myGuild = Guild.GuildInfo.newBuilder()
                            .setId(peekGuildInfo(GuildManager.this).getId())
                            .setName(peekGuildInfo(GuildManager.this).getName())
                            .setBadge(peekGuildInfo(GuildManager.this).getBadge())
                            .setDescription(peekGuildInfo(GuildManager.this).getDescription())
                            .setType(peekGuildInfo(GuildManager.this).getType())
                            .setOwnerId(player.getUserId())
                            .setCount(peekGuildInfo(GuildManager.this).getCount())
                            .setCtime(peekGuildInfo(GuildManager.this).getCtime())
                            .setGuildLevel(peekGuildInfo(GuildManager.this).getGuildLevel())
                            .setActivityTime(peekGuildInfo(GuildManager.this).getActivityTime())
                            .setGeo(peekGuildInfo(GuildManager.this).getGeo())
                            .setLevel(peekGuildInfo(GuildManager.this).getLevel())
                            .setHelp(peekGuildInfo(GuildManager.this).getHelp())
                            .build();
                    setGuildInfo(GuildManager.this, myGuild);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMsg);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailure(9992, "transferGuild iHttpsRequest is null");
            }
        }
    }

    /**
     * // 解散公会
     * // 错误码：104 ，ErrorMsg代表当前用户不是会长
     *
     * @param callback callback
     */
    public void dismissGuild(final ActionCallback callback) {
        // Unlike the other actions, this checks for a cached guild before checking login.
        if (getGuildInfo() == null) {
            if (callback != null) {
                callback.onFailure(204, "Guild SDK init failed, please try to init again!");
            }
            return;
        }
        String currentUser = getUserId();
        // 解散公会的主体是会长，不是会长可以退会
        if (!getGuildInfo().getOwnerId().equals(currentUser)) {
            if (callback != null) {
                callback.onFailure(104, "current user is not president of guild!");
            }
            return;
        }
        if (requestClient != null) {
            // Sends the user id first and the guild id second.
            requestClient.dismissGuild(getUserId(), getGuildInfo().getId(), new ActionCallback() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMsg);
                    }
                }

                @Override
                public void onSuccess() {
                    // Clears the same three fields as resetGuild once the server has removed the
                    // guild.
                    setRole(GuildManager.this, GuildRole.NO_GUILD);
                    setGuildInfo(GuildManager.this, null);
                    guildJoinTime = 0;
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailure(9992, "dismissGuild iHttpsRequest is null");
            }
        }
    }

    /********************************* Chat Functions *********************************/

    /**
     * 响应其他成员的求助，需要用户已登录且与服务端保持连接
     */
    public void responseHelp(final HelpMessage msg, int count, final ActionCallback callback) {
        // Checks login, then network and chat connection, then the message, then whether the help
        // is already complete. This is the only action here that needs a live chat connection.
        String currentUser = getUserId();
        if (TextUtils.isEmpty(currentUser)) {
            if (callback != null) {
                callback.onFailure(104, "Please login first!");
            }
            return;
        }
        // Reads config, so init must have run. Both the device network state and
        // GuildChatManager's connection must be up.
        if (!NetworkUtil.isNetworkAvailable(this.config.getContext())
                || !GuildChatManager.getInstance().isConnected()) {
            if (callback != null) {
                callback.onFailure(204, "The connection with server had desconnected!");
            }
            return;
        }
        if (msg == null || TextUtils.isEmpty(msg.mid)) {
            if (callback != null) {
                callback.onFailure(304, "message is null!");
            }
            return;
        }
        // Only an exact match of helpedCount and requestCount counts as complete. For example, 3 of 3
        // fails with 305, while 2 of 3 goes on.
        if (msg.helpedCount == msg.requestCount) {
            if (callback != null) {
                callback.onFailure(305, "this help is completed");
            }
            return;
        }
        if (requestClient != null) {
            try {
                // The JSON payload has the help type, the amount given and the sender's userName.
                // The string goes to the service as message content with TYPE_HELP.
                JSONObject params = new JSONObject();
                params.put("type", msg.type);
                params.put("count", count);
                params.put("fname", userName);
                // Reads guildInfo directly without a null check, so the player must be in a guild.
                // The help message id is sent as the target.
                requestClient.sendMessage(currentUser, msg.mid, guildInfo.getId(), ChatConstants.TYPE_HELP, params.toString(), new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // The chat manager records the response before listeners are notified, so
                        // a listener reading the help state sees the new count.
                        GuildChatManager.getInstance().helpOther(msg, count);
                        GuildChatManager.getInstance().saveHelpedMessage(msg);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onFailure(errorCode, errorMsg);
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception thrown while building the payload or making the call is logged. It
                // is then reported as 504 with the exception message.
                LogUtil.logInfo(e.getMessage());
                if (callback != null) {
                    callback.onFailure(504, e.getMessage());
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure(9992, "responseHelper iHttpsRequest is null");
            }
        }
    }

    /**
     * Holder for the shared instance. The static field is created when getInstance first touches
     * this class, which gives lazy, class-init-guarded creation.
     */
    public abstract static class InstanceHolder {
        public static GuildManager instance = new GuildManager();
    }
}
