/*
 * Turns string requests from the Cocos layer into asynchronous GuildApi calls. Each outcome goes
 * back through CocosJsbBridge.backFunc under a fixed event name, either as a CallbackCode value or
 * as a JSON array string of stringified fields. Guild info from search and recommendation results
 * is cached by id in guildInfos, so joinGuild can skip a lookup. Chat messages are cached by mid
 * in chatMessages, so a later help response can find the original request. connectChat registers
 * the listeners that keep the connected flag in step and forward every sent, received and helped
 * message to the chatSendMsg event; once connected, it also loads history and the help count.
 */
package app.ads;

import app.config.AppConfig;
import api.GuildApi;
import app.guild.GuildManager;

import callback.ActionCallback;
import callback.FailureCallback;
import callback.GuildInfoCallback;
import callback.GuildMembersCallback;
import callback.HelpListCallback;
import callback.InitCallback;
import callback.PlayerCallback;
import callback.RankCallback;

import com.cocos.game.AppActivity;
import com.cocos.game.CocosJsbBridge;
import com.fineboost.guild.p.Guild;
import com.fineboost.guildga.p.GuildGa;

import app.chat.listener.ConnectionListener;
import app.chat.listener.HistoryCallback;
import app.chat.listener.MessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.AppLogger;

import model.ChatMessage;
import model.GuildMessage;
import model.GuildType;
import model.HelpMessage;
import model.MessageType;
import model.SystemMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.SdkBridge;

/**
 * 公会系统桥接器：把 Cocos 侧传来的请求转给 {@link GuildApi}，
 * 再通过 {@link CocosJsbBridge#backFunc} 把结果回传给 Cocos。
 */
public class GuildBridge {

    private AppActivity activity;
    /**
     * Filled by searchGuilds and getRecommendGuilds with each result keyed by its id; a later
     * result with the same id overwrites the earlier one. joinGuild reads it to avoid a network
     * lookup. Ranking results are never stored here.
     */
    private Map guildInfos;        // guildId → GuildInfo
    private Map memberCache;
    /**
     * Changed only through notifyChatConnected. It becomes true when onConnected fires and false
     * on disconnect, on a failed connect or in disconnectChat; connectChat and disconnectChat use
     * it as their guard.
     */
    private boolean connected = false;
    /**
     * Holds every message sent, received or loaded from history, keyed by mid. A type 110 request
     * in sendChatMessage looks up the message it answers here, so a message that never passed
     * through those paths cannot be helped.
     */
    private Map chatMessages;      // mid → ChatMessage（响应请求帮助需要原消息）
    /**
     * Set to the help list size when collectHelpAwards gets its list, then decremented once per
     * collectHelp outcome, whether success or error.
     */
    private int pendingHelps = 0;  // collectHelpAwards 收齐计数
    /**
     * Counts successful collections in the current batch; it is sent to Cocos and reset to zero
     * when pendingHelps reaches zero on a success.
     */
    private int collectedHelps = 0;

    /**
     * Configures GuildApi through an AppConfig and initializes it, then creates the empty maps
     * that the other methods read and write.
     */
    public GuildBridge(AppActivity activity) {
        this.activity = activity;

        // 初始化 GuildTool SDK
        AdLog.error(TAG, "GuildTool初始化");
        AppLogger.setDebug(false);

        // The config is fully filled in before GuildApi.init receives it, and setChannel is
        // applied only after init.
        AppConfig gcfg = new AppConfig(activity);
        gcfg.setPackageName("com.example.app");
        gcfg.setServer("game-server.example", 52619);

        GuildApi.init(gcfg);

        GuildApi.setChannel(1);

        guildInfos = new HashMap();
        memberCache = new HashMap();
        chatMessages = new HashMap();
    }

    /**
     * GuildInfo → String[] 供 JSON 序列化。
     * 索引: [0]id,[1]name,[2]badge,[3]desc,[4]type,[5]level,[6]count,[7]score,[8]help,[9]ownerId
     */
    private String[] guildInfoToStrings(com.fineboost.guild.p.Guild.GuildInfo info) {
        // Numeric fields become strings through the empty-string prefix, so the whole row is a
        // string array; for example a level of 3 and a count of 12 become "3" and "12" at indexes
        // 5 and 6.
        return new String[]{
            info.getId(),
            info.getName(),
            info.getBadge(),
            info.getDescription(),
            "" + info.getType(),
            "" + info.getLevel(),
            "" + info.getCount(),
            "" + info.getScore(),
            "" + info.getHelp(),
            "" + info.getOwnerId()
        };
    }

    /**
     * Builds the same ten-slot string row as guildInfoToStrings, index for index, but from the
     * GuildGa.GuildInfo type that getRanking receives, so Cocos can parse ranking rows and search
     * rows with one layout.
     */
    private String[] gaGuildInfoToStrings(GuildGa.GuildInfo info) {
        return new String[]{
            info.getId(),
            info.getName(),
            info.getBadge(),
            info.getDescription(),
            "" + info.getType(),
            "" + info.getLevel(),
            "" + info.getCount(),
            "" + info.getScore(),
            "" + info.getHelp(),
            "" + info.getOwnerId()
        };
    }

    /**
     * Initializes the guild system and reports one of three outcomes under initGuild: FAIL on
     * error, the current guild's ten-field row as a JSON array when getCurrentGuild returns a
     * guild, or LOAD when it returns null.
     */
    public void initGuild() {
        AdLog.debug(TAG, "start guild init 初始化公会");
        // 初始化公会系统
        GuildApi.initGuild(new InitCallback() {

            @Override
            public void onFailure(int code, String msg) {
                AdLog.error(TAG, "初始化失败 initError code: " + code + "; msg: " + msg);
                CocosJsbBridge.backFunc("initGuild", CallbackCode.FAIL.getCode());
            }

            @Override
            public void onSuccess() {
                AdLog.debug(TAG, "initSuccess 初始化公会成功");
                Guild.GuildInfo gi = GuildApi.getCurrentGuild();
                if (gi != null) {
                    String[] gInfo = guildInfoToStrings(gi);
                    // The JSONArray array constructor declares JSONException, so a serialization
                    // failure is still answered, with FAIL, instead of leaving Cocos without a
                    // reply.
                    try {
                        CocosJsbBridge.backFunc("initGuild", new JSONArray(gInfo).toString());
                    } catch (JSONException e) {
                        AdLog.error(TAG, "已经获得公会信息，序列化失败！initError code: " + e);
                        CocosJsbBridge.backFunc("initGuild", CallbackCode.FAIL.getCode());
                    }
                } else {
                    AdLog.debug(TAG, "未加入公会，玩家可申请加入符合条件的公会或自己创建公会");
                    CocosJsbBridge.backFunc("initGuild", CallbackCode.LOAD.getCode());
                }
            }

        });
    }

    /**
     * Joins the guild with this id. If guildInfos holds it from an earlier search or
     * recommendation list, the join starts at once; otherwise the info is fetched first. Either
     * way the final result arrives under joinGuild from joinGuildInfo, and a failed fetch reports
     * FAIL under the same name.
     */
    public void joinGuild(String guildId) {
        // 请求加入公会
        Guild.GuildInfo info = (Guild.GuildInfo) guildInfos.get(guildId);
        AdLog.debug(TAG, "请求加入符合条件的公会" + guildId);
        if (info != null) {
            joinGuildInfo(info);
            return;
        }
        // 字典上没有存储当前公会信息，需要重新从网络获取一遍数据
        AdLog.debug(TAG, "字典没有公会信息，需要调用接口重新获取：" + guildId);
        // Reached for ids that never appeared in a cached list, such as guilds seen only in the
        // ranking; the fetched info is passed on but not added to guildInfos.
        GuildApi.getGuildInfo(guildId,
                new GuildInfoCallback() {

                    @Override
                    public void onFailure(int code, String msg) {
                        AdLog.error(TAG, "查询公会详细信息 失败,code:" + code + "  ,msg:" + msg);
                        CocosJsbBridge.backFunc("joinGuild", CallbackCode.FAIL.getCode());
                    }

                    @Override
                    public void onSuccess(Guild.GuildInfo info) {
                        AdLog.debug(TAG, "查询公会详细信息 成功");
                        joinGuildInfo(info);
                    }
                });
    }

    /**
     * Shared join step for both the cached and the fetched path in joinGuild; it reports SUCC or
     * FAIL under joinGuild.
     */
    private void joinGuildInfo(Guild.GuildInfo info) {
        GuildApi.joinGuild(info, new ActionCallback() {

            @Override
            public void onFailure(int code, String msg) {
                AdLog.error(TAG, "加入符合条件的公会失败 joinGuild code: " + code + "; msg: " + msg);
                CocosJsbBridge.backFunc("joinGuild", CallbackCode.FAIL.getCode());
            }

            @Override
            public void onSuccess() {
                AdLog.debug(TAG, "请求加入符合条件的公会 成功");
                CocosJsbBridge.backFunc("joinGuild", CallbackCode.SUCC.getCode());
            }

        });
    }

    /**
     * Searches by keyword with the fixed arguments 0 and 50 and reports the results under
     * searchGuilds as a JSON array of ten-field rows. Each guild is cached in guildInfos, so a
     * later joinGuild on it needs no extra lookup.
     */
    public void searchGuilds(String keyword) {
        // 搜索公会
        GuildApi.searchGuilds(keyword,
                0,
                50,
                new FailureCallback() {

                    @Override
                    public void onFailure(int code, String msg) {
                        AdLog.error(TAG, "搜索公会 error code: " + code + "; msg: " + msg);
                        CocosJsbBridge.backFunc("searchGuilds", CallbackCode.FAIL.getCode());
                    }

                    @Override
                    public void onSuccess(List lst) {
                        AdLog.debug(TAG, "搜索公会 成功");
                        AdLog.dump(TAG, lst);
                        List data = new ArrayList();
                        for (int i = 0; i < lst.size(); i++) {
                            Guild.GuildInfo info = (Guild.GuildInfo) lst.get(i);
                            data.add(guildInfoToStrings(info));
                            guildInfos.put(info.getId(), info);
                        }
                        // The list holds String arrays, so the JSON is an array of arrays, one
                        // inner array per guild in the order returned; an empty result gives [].
                        CocosJsbBridge.backFunc("searchGuilds", new JSONArray(data).toString());
                    }

                });
    }

    /**
     * Dispatches on the command string: "quitGuild-1" leaves the guild, "dismissGuild-1" dissolves
     * it, and any other value is treated as the user id of the member who should receive
     * ownership. All three paths report under quitGuild, and cmdInfo must not be null because
     * equals is called on it.
     */
    public void quitGuild(String cmdInfo) {
        AdLog.debug(TAG, "quitGuild 玩家退出公会: " + cmdInfo);
        if (cmdInfo.equals("quitGuild-1")) {
            // 普通成员退出公会
            AdLog.debug(TAG, "quitGuild 普通玩家退出公会: " + cmdInfo);
            GuildApi.quitGuild(new ActionCallback() {

                @Override
                public void onFailure(int code, String msg) {
                    AdLog.error(TAG, "quitGuild退出公会 error code: " + code + "; msg: " + msg);
                    CocosJsbBridge.backFunc("quitGuild", CallbackCode.FAIL.getCode());
                }

                @Override
                public void onSuccess() {
                    AdLog.debug(TAG, "quitGuild退出公会 success");
                    CocosJsbBridge.backFunc("quitGuild", CallbackCode.SUCC.getCode());
                }

            });
        }
        else if (cmdInfo.equals("dismissGuild-1")) {
            // 解散公会
            AdLog.debug(TAG, "quitGuild 会长解散公会: " + cmdInfo);
            GuildApi.dismissGuild(new ActionCallback() {

                @Override
                public void onFailure(int code, String msg) {
                    AdLog.error(TAG, "dismissGuild解散公会 error code: " + code + "; msg: " + msg);
                    CocosJsbBridge.backFunc("quitGuild", CallbackCode.FAIL.getCode());
                }

                @Override
                public void onSuccess() {
                    AdLog.debug(TAG, "dismissGuild解散公会 success");
                    CocosJsbBridge.backFunc("quitGuild", CallbackCode.SUCC.getCode());
                }

            });
        }
        else {
            // 转让公会
            AdLog.debug(TAG, "quitGuild 会长移交公会: " + cmdInfo);
            // For example cmdInfo "u123" is first looked up as a player, and ownership is
            // transferred only after that lookup succeeds; a failed lookup reports FAIL without
            // touching the guild.
            GuildApi.getPlayerInfo(cmdInfo, new PlayerCallback() {

                @Override
                public void onFailure(int code, String msg) {
                    AdLog.error(TAG, "getUserInfo查询玩家详细信息 失败,code:" + code + "  ,msg:" + msg);
                    CocosJsbBridge.backFunc("quitGuild", CallbackCode.FAIL.getCode());
                }

                @Override
                public void onSuccess(Guild.Player p) {
                    AdLog.debug(TAG, "getUserInfo查询玩家详细信息 成功，开始转让公会");
                    GuildApi.transferGuild(p, new ActionCallback() {

                        @Override
                        public void onFailure(int code, String msg) {
                            AdLog.error(TAG, "transferGuild转让公会 error code: " + code + "; msg: " + msg);
                            CocosJsbBridge.backFunc("quitGuild", CallbackCode.FAIL.getCode());
                        }

                        @Override
                        public void onSuccess() {
                            AdLog.debug(TAG, "transferGuild转让公会 success");
                             // After a successful transfer, the caller leaves as an ordinary
                             // member through the quitGuild-1 path. The SUCC or FAIL that Cocos
                             // receives is therefore the outcome of that quit, not of the transfer
                             // itself.
                             quitGuild("quitGuild-1");
                        }

                    });
                }
            });

        }
    }

    /**
     * getRanking - 获取公会排行榜
     */
    public void getRanking() {
        // The list name, the range arguments 0 and 50 and the empty last argument are fixed.
        // Results are converted with gaGuildInfoToStrings and, unlike search results, are not put
        // into guildInfos.
        GuildApi.getRankList("guildRank", 0, 50, "", new RankCallback() {

            @Override
            public void onFailure(int code, String msg) {
                AdLog.error(TAG, "获取公会排行榜 失败,code:" + code + "  ,msg:" + msg);
                CocosJsbBridge.backFunc("getRanking", CallbackCode.FAIL.getCode());
            }

            @Override
            public void onSuccess(List lst) {
                AdLog.debug(TAG, "获取公会排行榜 成功");
                AdLog.dump(TAG, lst);
                List data = new ArrayList();
                for (int i = 0; i < lst.size(); i++) {
                    GuildGa.GuildInfo info = (GuildGa.GuildInfo) lst.get(i);
                    AdLog.debug(TAG, "公会排行榜 " + i);
                    AdLog.dump(TAG, info);
                    data.add(gaGuildInfoToStrings(info));
                }
                AdLog.debug(TAG, "获取公会排行榜列表 转换后的数据");
                AdLog.dump(TAG, data);
                CocosJsbBridge.backFunc("getRanking", new JSONArray(data).toString());
            }

        });
    }

    // ========== 聊天相关 ==========

    public void connectChat() {
        // 连接聊天服务
        if (connected) {
            // connected becomes true only after onConnected fires, so this guard stops a second
            // connect once the link is up.
            AdLog.debug("=GUILD=CHAT=", "已经连接成功，无需重复连接");
            return;
        }
        // 2. 创建连接监听器
        ConnectionListener connectionListener = new ConnectionListener() {

            @Override
            public void onConnecting() {
                AdLog.debug("=GUILD=CHAT=", "开始进行Socket连接");
            }

            @Override
            public void onConnected() {
                // Cocos is told about the connection first. Then history is replayed message by
                // message under chatSendMsg and the help count is fetched; both follow-ups start
                // only here, so they run after every successful connect.
                AdLog.debug("=GUILD=CHAT=", "连接成功，开始聊天吧");
                notifyChatConnected(true);
                loadChatHistory();
                getHelpCount();
            }

            @Override
            public void onDisconnected(int code) {
                // A dropped link sends FAIL under chatConnect and clears connected, which lets a
                // later connectChat call register and connect again.
                AdLog.debug("=GUILD=CHAT=", "IM Socket长连接断开");
                AdLog.error("=GUILD=CHAT=", "开始建立聊天长链接,Socket长连接断开,code:" + code);
                notifyChatConnected(false);
            }

            @Override
            public void onConnectFailed(int code, String msg) {
                AdLog.error("=GUILD=CHAT=", "开始建立聊天长链接,连接失败,code:" + code + "  ,msg:" + msg);
                notifyChatConnected(false);
            }
        };

        // 3. 创建消息监听器
        MessageListener messageListener = new MessageListener() {

            @Override
            public void onSendSuccess(ChatMessage message) {
                // A sent message is cached by mid, so a later help response can find it, and is
                // then echoed to Cocos as a messageToList row under chatSendMsg.
                AdLog.debug("=GUILD=CHAT=", "消息发送成功" + message.toString());
                chatMessages.put(message.mid, message);
                CocosJsbBridge.backFunc("chatSendMsg", new JSONArray(messageToList(message)).toString());
            }

            @Override
            public void onSendFailed(ChatMessage message, int code,
                    String msg) {
                AdLog.error("=GUILD=CHAT=", "消息发送失败,code:" + code + "  ,msg:" + msg);
                CocosJsbBridge.backFunc("chatSendMsg", CallbackCode.FAIL.getCode());
            }

            @Override
            public void onReceived(ChatMessage message) {
                // Incoming messages take the same caching and chatSendMsg path as sent ones, so
                // Cocos gets its own messages and other players' messages in one row format.
                AdLog.debug("=GUILD=CHAT=", "长连接收到文本消息："
                        + messageToList(message).toString());
                AdLog.dump(TAG, message);
                chatMessages.put(message.mid, message);
                CocosJsbBridge.backFunc("chatSendMsg", new JSONArray(messageToList(message)).toString());
            }

            @Override
            public void onSending(ChatMessage message) {
                AdLog.dump(TAG, message);
                if (message instanceof HelpMessage) {
                    AdLog.debug("=GUILD=CHAT=", "开始发送消息 互助类消息");
                }
                else {
                    AdLog.debug("=GUILD=CHAT=", "开始发送消息 普通消息");
                }
            }

            @Override
            public void onHelpReceived(String mid, String sid, int count) {
                // Builds a four-slot row of "110", mid, sid and count. This is the same 110 tag
                // that sendChatMessage treats as a help response, and Cocos receives the row under
                // chatSendMsg.
                AdLog.debug("=GUILD=CHAT=", count + "===" + sid + "-收到其他玩家响应互助请求（给予帮助）的消息=" + mid);
                List data = new ArrayList();
                data.add("110");
                data.add(mid);
                data.add(sid);
                data.add("" + count);
                CocosJsbBridge.backFunc("chatSendMsg", new JSONArray(data).toString());
            }
        };

        // 4. 注册监听器
        GuildApi.setConnectionListener(connectionListener);
        // Both listeners are registered before GuildApi.connect runs.
        GuildApi.setMessageListener(messageListener);

        // 5. 连接长连接
        GuildApi.connect();
    }

    /**
     * Disconnects only when connected is true. It reports FAIL under chatConnect directly through
     * notifyChatConnected, so the flag is cleared without waiting for a listener event.
     */
    public void disconnectChat() {
        // 断开聊天服务
        if (connected) {
            GuildApi.disconnect();
            notifyChatConnected(false);
        }
    }

    /**
     * The single place that updates connected; every change is mirrored to Cocos under
     * chatConnect, as SUCC for true and FAIL for false.
     */
    private void notifyChatConnected(boolean status) {
        connected = status;
        CocosJsbBridge.backFunc("chatConnect",
                status ? CallbackCode.SUCC.getCode() : CallbackCode.FAIL.getCode());
    }

    /**
     * Fetches history with the fixed argument 720 and replays each message separately under
     * chatSendMsg, in list order. Each message is cached by mid so old help requests can still be
     * answered. A null or empty list sends nothing, and a failure is only logged.
     */
    private void loadChatHistory() {
        // 加载历史聊天记录
        GuildApi.getHistoryMessages(720L, new HistoryCallback() {

            @Override
            public void onSuccess(List messages) {
                AdLog.debug("=GUILD=CHAT=", "获取所有历史消息成功");
                AdLog.dump(TAG, messages);
                if (messages == null || messages.size() == 0) {
                    AdLog.debug("=GUILD=CHAT=", "所有历史消息为空");
                    return;
                }
                for (int i = 0; i < messages.size(); i++) {
                    ChatMessage msg = (ChatMessage) messages.get(i);
                    chatMessages.put(msg.mid, msg);
                    List data = messageToList(msg);
                    CocosJsbBridge.backFunc("chatSendMsg", new JSONArray(data).toString());
                }

            }

            @Override
            public void onFailed(int code, String msg) {
                AdLog.error("=GUILD=CHAT=", "获取所有历史消息失败,code:" + code + "  ,msg:" + msg);
            }

        });
    }

    /**
     * Parses a JSON request from Cocos and acts on its type. Type 1 sends a text message built
     * from content, gid, sendID and time; type 2 sends a help request for the given target; type
     * 110 answers an earlier help request identified by getID. No result is sent from here for
     * types 1 and 2, any other type does nothing, and a missing key or bad JSON reports FAIL under
     * chatSendMsg.
     */
    public void sendChatMessage(String message) {
        // 发送聊天消息
        AdLog.debug("=GUILD=CHAT=", "发送聊天信息 " + message);
        try {
            JSONObject json = new JSONObject(message);
            int type = json.getInt("type");
            if (type == MessageType.TEXT.getValue()) {
                // 文本消息
                ChatMessage msg = new ChatMessage(MessageType.TEXT, json.getString("content"));
                msg.guildId = json.getString("gid");
                msg.fid = json.getString("sendID");
                msg.ctime = json.getInt("time");
                GuildApi.sendMessage(msg);
            }
            else if (type == MessageType.SUPPORT_REQUEST.getValue()) {
                // 互助消息
                HelpMessage hmsg = new HelpMessage(1, json.getInt("target"));
                hmsg.guildId = json.getString("gid");
                hmsg.fid = json.getString("sendID");
                hmsg.ctime = json.getInt("time");
                GuildApi.sendHelpRequest(hmsg);
            }
            else if (type == MessageType.SUPPORT_RESPONSE.getValue()) {
                // 响应其他玩家的互助请求
                // 根据mid查找原始请求帮助消息
                ChatMessage requestedMessage = (ChatMessage) chatMessages.get(json.getString("getID"));
                // For example {"type":110,"getID":"m7"} looks up mid m7 in chatMessages; only
                // messages cached from sends, receipts or history can be found.
                AdLog.debug("=GUILD=CHAT=", "传入当前选择的需要响应请求帮助消息:" + json.getString("getID"));
                // 未找到原消息则直接返回失败
                if (requestedMessage == null) {
                    AdLog.error("=GUILD=CHAT=", "传入当前选择的需要响应请求帮助消息，返回不能帮助");
                    CocosJsbBridge.backFunc("chatSendMsg", CallbackCode.FAIL.getCode());
                    return;
                }

                // Checked before the instanceof test. A message that was already helped reports
                // LOAD, which differs from the FAIL sent for an unknown mid.
                if (GuildApi.hasHelped(requestedMessage)) {
                    AdLog.error("=GUILD=CHAT=", "传入当前选择的需要响应请求帮助消息，返回已经帮助过");
                    CocosJsbBridge.backFunc("chatSendMsg", CallbackCode.LOAD.getCode());
                    return;
                }
                // 是互助消息则给予帮助
                if (requestedMessage instanceof HelpMessage) {
                    // 准备发送帮助（互助）
                    final HelpMessage helpRequest = (HelpMessage) requestedMessage;
                    // Gives help with the fixed second argument 1. On success Cocos gets a row of
                    // the parsed type and the mid, for example "110" and m7, under chatSendMsg.
                    GuildApi.giveHelp(helpRequest, 1, new ActionCallback() {

                        @Override
                        public void onFailure(int code, String msg) {
                            AdLog.error("=GUILD=CHAT=", "给予帮助 失败,code:" + code + "  ,msg:" + msg);
                            CocosJsbBridge.backFunc("chatSendMsg", CallbackCode.FAIL.getCode());
                        }

                        @Override
                        public void onSuccess() {
                            AdLog.debug("=GUILD=CHAT=", "给予帮助 成功");
                            List data = new ArrayList();
                            data.add(type + "");
                            data.add(helpRequest.mid);
                            CocosJsbBridge.backFunc("chatSendMsg", new JSONArray(data).toString());
                        }
                    });
                    return;
                }
            }

        }
        catch (JSONException e) {
            AdLog.error("=GUILD=CHAT=", "发送聊天信息 JSONException : " + e);
            e.printStackTrace();
            CocosJsbBridge.backFunc("chatSendMsg", CallbackCode.FAIL.getCode());
        }
    }

    /**
     * getRecommendGuilds - getRecommendGuilds 推荐公会列表
     */
    public void getRecommendGuilds(String level) {
        // level arrives as a string and is parsed below; a value such as "abc" throws
        // NumberFormatException and is reported as FAIL.
        AdLog.error(TAG, "收到来自ccc 获取推荐公会列表:" + level);
        try {
            // Requests with the fixed second argument 20 and reports under getJoinGuilds, not
            // under this method's name. Each result is cached in guildInfos, the same way search
            // results are.
            GuildApi.getRecommendGuilds(Integer.parseInt(level),
                    20,
                    new FailureCallback() {

                        @Override
                        public void onFailure(int code, String msg) {
                            AdLog.error(TAG, "获取推荐公会列表 error code: " + code + "; msg: " + msg);
                            CocosJsbBridge.backFunc("getJoinGuilds", CallbackCode.FAIL.getCode());
                        }

                        @Override
                        public void onSuccess(List guilds) {
                            AdLog.debug(TAG, "获取推荐公会列表 成功");
                            AdLog.dump(TAG, guilds);
                            List data = new ArrayList();
                            for (int i = 0; i < guilds.size(); i++) {
                                Guild.GuildInfo info = (Guild.GuildInfo) guilds.get(i);
                                data.add(guildInfoToStrings(info));
                                guildInfos.put(info.getId(), info);
                            }
                            CocosJsbBridge.backFunc("getJoinGuilds", new JSONArray(data).toString());
                        }

                    });
        }
        catch (NumberFormatException e) {
            AdLog.error(TAG, "获取推荐公会列表 转换数字错误！ NumberFormatException : " + e);
            e.printStackTrace();
            CocosJsbBridge.backFunc("getJoinGuilds", CallbackCode.FAIL.getCode());
        }
    }

    /**
     * getUserInfo - getUserInfo 查询玩家详细信息
     */
    public void getUserInfo(String userId) {
        // 查询特定成员信息
        GuildApi.getPlayerInfo(userId, new PlayerCallback() {

            @Override
            public void onFailure(int code, String msg) {
                AdLog.error(TAG, "查询玩家详细信息 失败,code:" + code + "  ,msg:" + msg);
                CocosJsbBridge.backFunc("getUserInfo", CallbackCode.FAIL.getCode());
            }

            @Override
            public void onSuccess(Guild.Player p) {
                AdLog.debug(TAG, "查询玩家详细信息 成功");
                // Row layout: guild id, user id, name, level, icon, role, help, score and extended
                // info, with numbers stringified. Unlike the member rows of getGuildMembers, this
                // row starts with the guild id.
                List userdata = new ArrayList();
                userdata.add(p.getGuildId());
                userdata.add(p.getUserId());
                userdata.add(p.getUserName());
                userdata.add("" + p.getLevel());
                userdata.add(p.getUserIcon());
                userdata.add("" + p.getRole());
                userdata.add("" + p.getHelp());
                userdata.add("" + p.getScore());
                userdata.add(p.getExtendedInfo());
                String jstr = new JSONArray(userdata).toString();
                AdLog.debug(TAG, "查询玩家详细信息 json后的数据：" + jstr);
                CocosJsbBridge.backFunc("getUserInfo", jstr);
            }

        });
    }

    /**
     * 将 ChatMessage 转成 List
     * 获取到的信息可能是互助或系统信息，打印的信息不同
     */
    private ArrayList messageToList(ChatMessage msg) {
        // Every row starts with the same six slots: type value, mid, sender, guild, content and
        // state. A HelpMessage appends kind and requestCount, and a SystemMessage appends a user name
        // and systemType, so both kinds end with eight slots.
        ArrayList data = new ArrayList();
        data.add("" + msg.type.getValue()); // 信息类型
        data.add(msg.mid); // mid
        data.add(msg.fid); // 发送的人
        data.add(msg.guildId); // 公会
        data.add(msg.content); // 内容
        data.add("" + msg.status);
        // 互助
        if (msg instanceof HelpMessage) {
            HelpMessage hmsg = (HelpMessage) msg;
            data.add("" + hmsg.kind); // 类型
            data.add("" + hmsg.requestCount);
        }
        // 系统信息
        if (msg instanceof SystemMessage) {
            SystemMessage smsg = (SystemMessage) msg;

            // 系统信息设置extents
            String userName = smsg.extents;
            AdLog.debug(TAG, "系统信息extents：" + smsg.extents);
            try {
                // extents may carry escaped quotes, so \" is replaced with a plain quote before
                // parsing; for example {\"userName\":\"abc\"} becomes {"userName":"abc"} and slot
                // 6 gets abc.
                userName = smsg.extents.replace("\\\"", "\"");
                JSONObject json = new JSONObject(userName);
                userName = json.getString("userName");
                data.add(userName);
                AdLog.debug(TAG, "系统信息 userName：" + userName);
            }
            catch (JSONException e) {
                AdLog.error("=GUILD=CHAT=", "系统消息转换失败 JSONException : " + e);
                e.printStackTrace();
                // If extents does not parse or lacks userName, slot 6 falls back to "new player",
                // so the row keeps its eight-slot layout.
                data.add("new player");
            }

            // systemType is appended after the name in both the success case and the fallback
            // case, which keeps it at slot 7.
            data.add("" + smsg.systemType);
            AdLog.debug(TAG, "系统信息type：" + smsg.systemType);
        }
        return data;
    }

    /**
     * getHelpCount - getHelpCount 获取到的帮助总数
     */
    public void getHelpCount() {
        // Only the size of the help list is sent, as a number under chatGetHelpNum; an error
        // reports FAIL under chatSendMsg instead.
        AdLog.debug("=GUILD=CHAT=", "获取到的帮助总数");
        // 获取公会帮助列表然后设置帮助数目
        GuildApi.getHelpList(new HelpListCallback() {

            @Override
            public void onFailure(int code, String msg) {
                CocosJsbBridge.backFunc("chatSendMsg", CallbackCode.FAIL.getCode());
                AdLog.error("=GUILD=CHAT=", "获取到的帮助 失败,code:" + code + "  ,msg:" + msg);
            }

            @Override
            public void onSuccess(List lst) {
                if (lst == null) lst = new ArrayList(); // no help arrives as null: it counts 0
                AdLog.debug("=GUILD=CHAT=", "获取到的帮助 成功:" + lst.size());
                // The list size is the count; for example three entries send 3.
                CocosJsbBridge.backFunc("chatGetHelpNum", lst.size());
            }

        });

    }

    /**
     * collectHelpAwards - collectHelpAwards 收取互助物品
     */
    public void collectHelpAwards() {
        // Fetches the help list and starts collectHelp for every entry without waiting between
        // calls. The callbacks count pendingHelps down, and the total of successful collections is
        // sent under chatGetHelpAward. A failed list fetch is only logged, and a null or empty
        // list starts no collection and sends nothing.
        AdLog.debug("=GUILD=CHAT=", "获取到的帮助");
        // 获取公会帮助列表，逐条收取
        GuildApi.getHelpList(new HelpListCallback() {

            @Override
            public void onFailure(int code, String msg) {
                AdLog.error("=GUILD=CHAT=", "获取到的帮助 失败,code:" + code + "  ,msg:" + msg);
            }

            @Override
            public void onSuccess(List lst) {
                AdLog.debug("=GUILD=CHAT=", "获取到的帮助 成功");
                if (lst != null) {
                    // Both counters are reset for the new batch before any collectHelp call
                    // starts, since its callbacks decrement and increment them.
                    collectedHelps = 0;
                    pendingHelps = lst.size();
                    AdLog.debug("=GUILD=CHAT=", "获取到的帮助 成功" + pendingHelps);
                    for (int i = 0; i < lst.size(); i++) {
                        GuildMessage message = (GuildMessage) lst.get(i);
                        AdLog.debug("=GUILD=CHAT=", "获取到的帮助 成功 hasCollected" + message.collected);
                        GuildApi.collectHelp(message, new ActionCallback() {

                            @Override
                            public void onFailure(int code,
                                    String msg) {
                                AdLog.error("=GUILD=CHAT=", pendingHelps + " 失败,接收别的玩家给予的帮助:" + code + "  ,msg:" + msg);
                                // An error still counts pendingHelps down and sends the current
                                // success count under chatGetHelpAward.
                                pendingHelps--;
                                CocosJsbBridge.backFunc("chatGetHelpAward", collectedHelps);
                            }

                            @Override
                            public void onSuccess() {
                                AdLog.debug("=GUILD=CHAT=", "接收别的玩家给予的帮助（礼物）成功" + pendingHelps);
                                pendingHelps--;
                                // 算已发放一个
                                collectedHelps++;
                                // Example with three entries that all succeed: pendingHelps goes
                                // 3, 2, 1, 0 and collectedHelps goes 1, 2, 3. Only the last
                                // success sends 3, after which the count is reset to 0.
                                if (pendingHelps <= 0) {
                                    // 全部处理完后回传成功收取的数量
                                    CocosJsbBridge.backFunc("chatGetHelpAward", collectedHelps);
                                    collectedHelps = 0;
                                }
                            }

                        });
                    }
                }
            }
        });

    }

    /**
     * Reads gName, gIcon, gInfo, gLevel and gModle from the JSON and creates a guild, passing an
     * empty string as the fifth argument. The result is SUCC or FAIL under createGuild, and a
     * missing key or bad JSON also reports FAIL.
     */
    public void createGuild(String info) {
        AdLog.debug(TAG, "创建公会 " + info);
        try {
            JSONObject json = new JSONObject(info);
            // gModle 2 selects INVITE and every other value selects OPEN; for example 1 and 0 both
            // give OPEN.
            GuildType gtype = json.getInt("gModle") == GuildType.INVITE.getValue() ? GuildType.INVITE : GuildType.OPEN;

            GuildApi.createGuild(json.getString("gName"), json.getString("gIcon"), json.getString("gInfo"), json.getInt("gLevel"), "", gtype,
                    new ActionCallback() {

                        @Override
                        public void onFailure(int code, String msg) {
                            AdLog.error(TAG, "创建公会失败 code: " + code + "; msg: " + msg);
                            CocosJsbBridge.backFunc("createGuild", CallbackCode.FAIL.getCode());
                        }

                        @Override
                        public void onSuccess() {
                            AdLog.debug(TAG, "创建公会成功");
                            CocosJsbBridge.backFunc("createGuild", CallbackCode.SUCC.getCode());
                        }

                    });

        }
        catch (JSONException e) {
            AdLog.error(TAG, "创建公会 JSONException : " + e);
            e.printStackTrace();
            CocosJsbBridge.backFunc("createGuild", CallbackCode.FAIL.getCode());
        }

    }

    /**
     * modifyGuildInfo - modifyGuildInfo 更改公会信息
     */
    public void modifyGuildInfo(String newInfo) {
        AdLog.debug(TAG, "收到来自ccc 更改公会信息:" + newInfo);
        try {
            JSONObject json = new JSONObject(newInfo);
            AdLog.debug(TAG, "开始 更改公会信息:" + newInfo);
            // Uses the same fields and gModle mapping as createGuild; only the way errors reach
            // Cocos differs.
            GuildType gtype = json.getInt("gModle") == GuildType.INVITE.getValue() ? GuildType.INVITE : GuildType.OPEN;
            GuildApi.modifyGuild(json.getString("gName"), json.getString("gIcon"), json.getString("gInfo"), json.getInt("gLevel"), "", gtype,
                    new ActionCallback() {

                        @Override
                        public void onFailure(int code, String msg) {
                            AdLog.error(TAG, "更改公会信息 error code: " + code + "; msg: " + msg);
                            // An API error passes its raw numeric code from GuildApi rather than a
                            // CallbackCode value.
                            CocosJsbBridge.backFunc("modifyGuildInfo", code);
                        }

                        @Override
                        public void onSuccess() {
                            AdLog.debug(TAG, "更改公会信息 success");
                            CocosJsbBridge.backFunc("modifyGuildInfo", CallbackCode.SUCC.getCode());
                        }

                    });

        }
        catch (JSONException e) {
            AdLog.error(TAG, "更改公会信息 JSONException : " + e);
            e.printStackTrace();
            // A parse error sends the exception's text rather than a code.
            CocosJsbBridge.backFunc("modifyGuildInfo", e.toString());
        }

    }

    /**
     * getGuildMembers - getGuildMembers 获取当前公会成员信息列表
     */
    public void getGuildMembers(String guildId) {
        // 获取公会成员列表
        GuildApi.getGuildMembers(guildId, new GuildMembersCallback() {

            @Override
            public void onFailure(int code, String msg) {
                AdLog.error(TAG, "获取公会玩家列表 getGuildMembers失败,code:" + code + "  ,msg:" + msg);
                CocosJsbBridge.backFunc("getGuildMembers", CallbackCode.FAIL.getCode());
            }

            @Override
            public void onSuccess(List lst) {
                AdLog.debug(TAG, "获取公会玩家列表 成功");
                AdLog.dump(TAG, lst);
                List data = new ArrayList();
                for (int i = 0; i < lst.size(); i++) {
                    Guild.Player p = (Guild.Player) lst.get(i);
                    AdLog.dump(TAG, p);
                    // Member rows hold eight slots: user id, name, level, icon, role, help, score
                    // and extended info, with numbers stringified.
                    data.add(new String[]{
                            p.getUserId(),
                            p.getUserName(),
                            "" + p.getLevel(),
                            p.getUserIcon(),
                            "" + p.getRole(),
                            "" + p.getHelp(),
                            "" + p.getScore(),
                            p.getExtendedInfo()
                    });
                }
                AdLog.debug(TAG, "获取公会玩家列表 转换后的数据");
                AdLog.dump(TAG, data);
                String guildMemberInfo = new JSONArray(data).toString();
                AdLog.debug(TAG, "获取公会玩家列表 json后的数据：" + guildMemberInfo);
                // The JSON is prefixed with the requested guild id and a # separator, for example
                // g1#[[...]], so Cocos can match the reply to the request; an empty member list
                // gives g1#[].
                CocosJsbBridge.backFunc("getGuildMembers", guildId + "#" + guildMemberInfo);
            }

        });
    }

    // ========== 用户信息同步 ==========

    public void syncUser(String userInfo) {
        // 仅在 SdkBridge.cachedPayload 已有值时同步
        if (SdkBridge.cachedPayload != null) {
            // Reached only when SdkBridge.cachedPayload is set; otherwise the method touches no
            // GuildApi state and sends nothing to Cocos.
            AdLog.debug(TAG,
                    "收到来自ccc 同步本玩家信息:" + userInfo);
            try {
                JSONObject json = new JSONObject(userInfo);
                // 同步用户信息
                GuildApi.setUserId(json.getString("userID"));
                // The user id is set before userName is read, so a missing userName throws after
                // setUserId has already been applied.
                GuildApi.setUserName(json.getString("userName"));
                AdLog.debug(TAG, "开始 同步本玩家信息:" + userInfo);
                // syncUser and updateUserInfo are started back to back without waiting for each
                // other. Only the syncUser result is reported, as SUCC or FAIL under updateUser;
                // the updateUserInfo outcome is only logged.
                GuildApi.syncUser(json.getInt("lev"), json.getString("icon"), "", json.getString("extendedInfo"),
                        new ActionCallback() {

                            @Override
                            public void onFailure(int code, String msg) {
                                AdLog.error(TAG, "同步本玩家信息"
                                        + "syncUser error code: " + code + "; msg: " + msg);
                                CocosJsbBridge.backFunc("updateUser", CallbackCode.FAIL.getCode());
                            }

                            @Override
                            public void onSuccess() {
                                AdLog.debug(TAG, "同步本玩家信息"
                                        + "syncUser success");
                                CocosJsbBridge.backFunc("updateUser", CallbackCode.SUCC.getCode());
                            }

                        });

                // score is read only here; if it is missing, the exception comes after syncUser
                // has already started, and the catch then reports FAIL under updateUser.
                GuildApi.updateUserInfo(json.getInt("lev"), json.getInt("score"), json.getString("extendedInfo"),
                        new ActionCallback() {

                            @Override
                            public void onFailure(int code, String msg) {
                                AdLog.error(TAG, "更新用户信息 error code: " + code + "; msg: " + msg);
                            }

                            @Override
                            public void onSuccess() {
                                AdLog.debug(TAG, "更新用户信息 success");
                            }

                        });
            }
            catch (JSONException e) {
                AdLog.error(TAG, "同步本玩家信息"
                        + "syncUser JSONException : " + e);
                e.printStackTrace();
                CocosJsbBridge.backFunc("updateUser", CallbackCode.FAIL.getCode());
            }
        }

    }

    // ========== 更新用户信息 ==========
    public void updateUserInfo(String json) {
        // 更新用户信息 json 收到来自ccc 更新用户信息
        AdLog.debug(TAG, "收到来自ccc 更新用户信息:" + json);

        try {
            // Sends lev and score with the extended info last accepted, where syncUser passes its own. A
            // success, an API error and bad JSON are all only logged; nothing goes back to Cocos.
            JSONObject jb = new JSONObject(json);
            GuildApi
                    .updateUserInfo(jb.getInt("lev"), jb.getInt("score"), GuildManager.getInstance().extendedInfo, new ActionCallback() {

                        @Override
                        public void onFailure(int code, String msg) {
                            AdLog.error(TAG, "更新用户信息 error code: " + code + "; msg: " + msg);
                        }

                        @Override
                        public void onSuccess() {
                            AdLog.debug(TAG, "更新用户信息 success");
                        }

                    });
        }
        catch (JSONException e) {
            AdLog.error(TAG, "更新用户信息 JSONException : " + e);
            e.printStackTrace();
        }
    }

    /**
     * Shared log tag for guild operations; the chat paths log under the separate literal
     * "=GUILD=CHAT=".
     */
    private static final String TAG = "=GUILD=";
}
