/*
 * Declares the guild operations as void methods that take plain strings, numbers, int arrays and
 * the GuildType or GuildRole values, and hand every outcome to a callback argument instead of
 * returning it, so a result can arrive after the call itself has returned. The callback type
 * differs by method (ActionCallback, FailureCallback, GuildMessageCallback, RankCallback,
 * GuildInfoCallback, PlayerCallback, GuildMembersCallback), so a caller must pass exactly the one
 * each signature names. No method declares a checked exception, so a failure can reach the caller
 * only through those callbacks or as an unchecked exception. The interface holds no state of its
 * own and fixes no order of calls between its methods. Several methods share parameter names such
 * as guildId, teamId or targetId, but each one's meaning comes only from the implementation.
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
    void onResult(AppConfig appConfig);

    /**
     * 创建工会
     */
    void createGuild(
            String guildId,
            String name,
            String description,
            String bannerUrl,
            String flagUrl,
            int joinPolicy,
            String language,
            GuildType type,
            ActionCallback callback
    );

    /**
     * 设置
     */
    void setLevel2(
            String guildId,
            int joinPolicy,
            int reportVisibility,
            int dailyCheckMode,
            FailureCallback callback
    );

    /**
     * 提交进度
     */
    void reportProgress(
            String progressId,
            int[] ids,
            long score,
            GuildMessageCallback callback
    );

    /**
     * 排行榜
     */
    void queryRanking(
            String type,
            int scope,
            int limit,
            String date,
            RankCallback callback
    );

    /**
     * 领取奖励
     */
    void claimReward(
            String rewardId,
            int[] ids,
            GuildMessageCallback callback
    );


    /**
     * 搜索
     */
    void searchPlayers(
            String conditionId,
            String keyword1,
            String keyword2,
            String rankType,
            int minTier,
            String category,
            GuildType type,
            GuildInfoCallback callback
    );

    /**
     * 修改成员
     */
    void updateMember(
            String memberId,
            String editType,
            ActionCallback callback
    );

    /**
     * 修改身份
     */
    void changeRole(
            String guildId,
            String memberId,
            String targetRole,
            ActionCallback callback
    );

    /**
     * 消息
     */
    void sendMessage(
            String messageId,
            String keyword,
            String targetId,
            int senderState,
            String timestamp,
            ActionCallback callback
    );

    /**
     * 操作
     */
    void handleNotice(
            String noticeId,
            GuildInfoCallback callback
    );

    /**
     * 移除成员
     */
    void removeMember(
            String guildId,
            String targetId,
            ActionCallback callback
    );

    /**
     * 查询成员
     */
    void queryMembers(
            String keyword,
            String roleFilter,
            ActionCallback callback
    );

    /**
     * 绑定
     */
    void bindTeam(
            String teamId,
            PlayerCallback callback
    );

    /**
     * 申请加入
     */
    void applyFilter(
            String teamId,
            GuildMembersCallback callback
    );

    /**
     * 加入
     */
    void joinGuild(
            String guildId,
            String pageToken,
            int pageSize,
            ActionCallback callback
    );

    /**
     * 拉取
     */
    void fetchRewards(
            String userId,
            int periodType,
            String cursor,
            String timestamp,
            String startDate,
            String endDate,
            ActionCallback callback
    );

    /**
     * 分数
     */
    void submitScore(
            String score,
            String level,
            GuildRole role,
            int progress,
            long totalScore,
            String teamId,
            ActionCallback callback
    );

    /**
     * 记录
     */
    void fetchHistory(
            String targetId,
            String category,
            int beforeTimestamp,
            int limit,
            FailureCallback callback
    );
}
