/*
 * Declares the guild operations as void methods that take plain strings, numbers, int arrays and
 * the GuildType or GuildRole values, and hand every outcome to a callback argument instead of
 * returning it, so a result can arrive after the call itself has returned. The callback type
 * differs by method (ActionCallback, FailureCallback, GuildMessageCallback, RankCallback,
 * GuildInfoCallback, PlayerCallback, GuildMembersCallback), so a caller must pass exactly the one
 * each signature names. No method declares a checked exception, so a failure can reach the caller
 * only through those callbacks or as an unchecked exception. The interface holds no state of its
 * own and fixes no order of calls between its methods.
 */
package app.guild2;

import app.config.AppConfig;
import role.GuildRole;
import model.GuildType;
import callback.ActionCallback;
import callback.FailureCallback;
import callback.GuildInfoCallback;
import callback.GuildMembersCallback;
import callback.GuildMessageCallback;
import callback.PlayerCallback;
import callback.RankCallback;

/**
 * 工会服务
 */

public interface GuildService {

    /**
     * Takes an AppConfig, returns nothing and, unlike every other method here, gets no callback,
     * so its effect can only show up as a change in the implementing object or elsewhere, never as
     * a reported result.
     */
    void init(AppConfig appConfig);

    /**
     * 修改工会
     */
    void updateGuildInfo(
            String userId,
            String guildId,
            String name,
            String badge,
            String description,
            int level,
            String geo,
            GuildType type,
            ActionCallback callback
    );

    /**
     * 推荐工会
     */
    void getRecommendedGuilds(
            String userId,
            int level,
            int index,
            int number,
            FailureCallback callback
    );

    /**
     * 离线消息
     */
    void getOfflineMsgList(
            String targetId,
            int[] msgTypes,
            long lastCtime,
            GuildMessageCallback callback
    );

    /**
     * 排行榜
     */
    void queryRanking(
            String rankingId,
            int startIndex,
            int endIndex,
            String geo,
            RankCallback callback
    );

    /**
     * 有效的离线消息
     */
    void getOfflineValidMsgs(
            String guildId,
            int[] validTypes,
            GuildMessageCallback callback
    );


    /**
     * 创建工会
     */
    void createGuild(
            String userId,
            String name,
            String badge,
            String description,
            int level,
            String geo,
            GuildType type,
            GuildInfoCallback callback
    );

    /**
     * 退出工会
     */
    void quitGuild(
            String guildId,
            String userId,
            ActionCallback callback
    );

    /**
     * 转让工会
     */
    void transferGuild(
            String guildId,
            String fromUserId,
            String toUserId,
            ActionCallback callback
    );

    /**
     * 消息
     */
    void sendMessage(
            String fid,
            String tid,
            String guildId,
            int type,
            String content,
            ActionCallback callback
    );

    /**
     * 工会信息
     */
    void fetchGuildInfo(
            String guildId,
            GuildInfoCallback callback
    );

    /**
     * 解散工会
     */
    void dismissGuild(
            String userId,
            String guildId,
            ActionCallback callback
    );

    /**
     * 加入工会
     */
    void joinGuild(
            String guildId,
            String userId,
            ActionCallback callback
    );

    /**
     * 玩家信息
     */
    void fetchPlayerInfo(
            String userId,
            PlayerCallback callback
    );

    /**
     * 工会成员
     */
    void fetchGuildMembers(
            String guildId,
            GuildMembersCallback callback
    );

    /**
     * 处理离线消息
     */
    void handleOfflineMsg(
            String messageId,
            String userId,
            int action,
            ActionCallback callback
    );

    /**
     * 同步玩家信息
     */
    void syncPlayerInfo(
            String userId,
            int level,
            String name,
            String icon,
            String geo,
            String extendedInfo,
            ActionCallback callback
    );

    /**
     * 修改玩家信息
     */
    void updateUserInfo(
            String guildId,
            String userId,
            GuildRole role,
            int level,
            long score,
            String extendedInfo,
            ActionCallback callback
    );

    /**
     * 搜索工会
     */
    void searchGuilds(
            String userId,
            String keyword,
            int index,
            int number,
            FailureCallback callback
    );
}
