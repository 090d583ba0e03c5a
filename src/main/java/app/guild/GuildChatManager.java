/*
 * Coordinates guild chat for the current player as a single shared instance that owns a chat
 * connection and a local message store. Both are created by init, so init must run before any
 * connect, send or history call. Offline messages are fetched through GuildManager and converted
 * into ChatMessage objects. They are then saved in one batch, and the per-user, per-guild
 * timestamp in HelpRecordCache is moved forward to the newest ctime. loadHistory then answers from
 * the store for the last given minutes, while syncOfflineMessages only refreshes the store and then
 * deletes request messages chosen by the store. helpOther updates a stored help count and sends a
 * SUPPORT_RESPONSE message whose JSON carries the message id, the amount added and the sender
 * name.
 */
package app.guild;

import app.chat.ChatConstants;
import callback.GuildMessageCallback;
import db.MessageDao;
import model.ChatMessage;
import model.HelpMessage;
import model.MessageType;
import app.chat.net.ChatConnection;
import app.common.HelpRecordCache;
import app.common.LogUtil;
import app.config.AppConfig;
import util.Logger;
import app.chat.listener.ConnectionListener;
import app.chat.listener.HistoryCallback;
import app.chat.listener.MessageListener;
import guild.net.TcpChatClient;

import com.fineboost.guild.p.Guild;
import com.fineboost.guild.p.OfflineMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import android.text.TextUtils;

/**
 * State is shared by every caller through getInstance; connection and messageStore are public but
 * are assigned only in init.
 */
public class GuildChatManager {

    /**
     * Built in init as a TcpChatClient that shares messageStore. Every send, connect, disconnect
     * and listener call goes through it, so those calls throw a NullPointerException if init has
     * not run.
     */
    public ChatConnection connection;

    public GuildChatManager() {
    }

    /**
     * Local message database built from the config's context. handleHistory, helpOther and the
     * sync callbacks use it without a null check, while hasHelped returns false while it is still
     * null.
     */
    public MessageDao messageStore;

    /**
     * Holder idiom: the JVM initializes this nested class on its first access, so the instance is
     * created once, the first time getInstance is called.
     */
    public abstract static class InstanceHolder {
        public static GuildChatManager instance = new GuildChatManager();
    }

    public static GuildChatManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Delegates to the connection and so requires init first.
     */
    public void disconnect() {
        connection.closeConnection();
    }

    public long lastTime = 0l;


    /**
     * 加载历史记录
     *
     * @param minutes     how far back the history reaches
     * @param currentTime {@link System#currentTimeMillis() }
     */
    public void loadHistory(final long minutes, final long currentTime, final HistoryCallback callback) {

        // Without a guild there is nothing to fetch, so the callback receives error 104 and no
        // request is made.
        Guild.GuildInfo myGuild = GuildManager.getInstance().getGuildInfo();
        if (myGuild == null) {
            if (callback != null) {
                callback.onFailed(104, "current player has not a guild yet!");
            }
            return;
        }


        //获取本地最后一条消息的时间戳
        long mLastTime = HelpRecordCache.getLastTime(GuildManager.getInstance().getUserId(), myGuild.getId());
        Logger.e("本地缓存的消息lastTime: " + mLastTime + " myGuild.Id:" + myGuild.getId());
        // A negative cached time is clamped to 0, which sends the request into the else branch
        // below.
        if (mLastTime < 0l) {
            Logger.e("初始化本地缓存的消息的时间小于零，使用0");
            mLastTime = 0l;
        }

        // These are the types for the incremental fetch; the full fetch in the else branch leaves
        // out ChatConstants.SUPPORT_RESPONSE.
        int[] messageTypes = {MessageType.TEXT.getValue(), MessageType.SUPPORT_REQUEST.getValue(), ChatConstants.SUPPORT_RESPONSE, MessageType.EMOTE.getValue()};
        final String userId = GuildManager.getInstance().getUserId();
        final String guildId = myGuild.getId();

        Logger.e("当前开始请求历史消息的lastTime: " + mLastTime + " guildid:" + guildId);
        // With a stored timestamp, getOfflineMsgList is given it as the starting point. With 0
        // (nothing cached yet), getOfflineValidMsgs is called with no time argument.
        if (mLastTime > 0l) {
            GuildManager.getInstance().getOfflineMsgList(guildId, messageTypes, mLastTime, new GuildMessageCallback() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    // A failed fetch is treated as an empty list, so the caller still receives
                    // what the local store already holds for the window.
                    handleHistory(minutes, currentTime, new ArrayList(), callback);
                }

                @Override
                public void onSuccess(List messageList) {
                    handleHistory(minutes, currentTime, messageList, callback);
                }
            });
        } else {
            int[] requestMessageTypes = {MessageType.TEXT.getValue(), MessageType.SUPPORT_REQUEST.getValue(), MessageType.EMOTE.getValue()};

            GuildManager.getInstance().getOfflineValidMsgs(guildId, requestMessageTypes, new GuildMessageCallback() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    handleHistory(minutes, currentTime, new ArrayList(), callback);
                }

                @Override
                public void onSuccess(List messageList) {
                    handleHistory(minutes, currentTime, messageList, callback);

                }
            });

        }

    }

    /**
     * Shared completion step for both fetch paths. It stores any fetched messages and advances the
     * cached timestamp. It then always answers from messageStore.getHelpMessages for those minutes,
     * so the result comes from the store and not just from this batch.
     */
    public void handleHistory(final long minutes, final long currentTime, List messageList, HistoryCallback callback) {
        //聊天室初始化的离线信息
        Guild.GuildInfo myGuild = GuildManager.getInstance().getGuildInfo();
        final String userId = GuildManager.getInstance().getUserId();
        // The guild info is read again with no null check, so this relies on the player still
        // being in a guild when the asynchronous fetch completes.
        final String guildId = myGuild.getId();
        if (messageList != null && messageList.size() > 0) {

            List<ChatMessage> messages = new ArrayList<>();
            //获取本地最后一条消息的时间戳
            long lastTime = HelpRecordCache.getLastTime(GuildManager.getInstance().getUserId(), GuildManager.getInstance().getGuildInfo().getId());
            // lastTime starts from the cached value and only moves forward. With a cache of 1000
            // and ctimes 900, 1500 and 1200, it ends at 1500.
            for (Iterator iterator = messageList.iterator(); iterator.hasNext(); ) {
                OfflineMessage.Message offlineMessage = (OfflineMessage.Message) iterator.next();
                Logger.debug("当前的消息类型:" + offlineMessage.getType() + offlineMessage.getContent());
                // Server type codes map to MessageType, and SUPPORT_RESPONSE is matched against
                // ChatConstants.SUPPORT_RESPONSE. Any code not matched below stays TEXT.
                MessageType messageType = MessageType.TEXT;
                if (offlineMessage.getType() == ChatConstants.SUPPORT_RESPONSE) {
                    messageType = MessageType.SUPPORT_RESPONSE;
                } else {
                    if (offlineMessage.getType() == MessageType.SUPPORT_REQUEST.getValue()) {
                        messageType = MessageType.SUPPORT_REQUEST;
                    } else if (offlineMessage.getType() == MessageType.SYSTEM.getValue()) {
                        messageType = MessageType.SYSTEM;
                    } else if (offlineMessage.getType() == MessageType.EMOTE.getValue()) {
                        messageType = MessageType.EMOTE;
                    }
                }
                ChatMessage chatMessage = new ChatMessage(offlineMessage.getContent());
                chatMessage.mid = offlineMessage.getMid();
                chatMessage.fid = offlineMessage.getFid();
                chatMessage.tid = offlineMessage.getTid();
                chatMessage.guildId = offlineMessage.getGuildId();
                Logger.debug("当前保存到数据库的公会id:" + chatMessage.guildId);
                chatMessage.type = messageType;
                Logger.debug("当前保存到数据库的消息类型:" + chatMessage.type);
                chatMessage.status = 3;
                chatMessage.ctime = offlineMessage.getCtime();
                //更新本地最后一条消息的时间戳
                if (chatMessage.ctime > lastTime) {
                    lastTime = chatMessage.ctime;
                }
                Logger.debug("saveMessage:" + chatMessage.type + " guildid:" + guildId);
                messages.add(chatMessage);
            }
            // Inside this branch each list item adds one message, so the batch is saved under the
            // current user and guild in one call.
            if (messages.size() > 0) {
                messageStore.saveMessages(messages, userId, guildId);
            }
            Logger.e("聊天室获取历史消息updateLastMessageTime更新最后一条消息的时间：" + lastTime);
            // This is written even when no ctime passed the cached value; in that case the same
            // timestamp is stored back.
            HelpRecordCache.updateTime(userId, guildId, lastTime);
            List<ChatMessage> historyMessages = messageStore.getHelpMessages(GuildManager.getInstance().getUserId(), myGuild.getId(), minutes, currentTime);
            if (callback != null) {
                callback.onSuccess(historyMessages);
            }

        } else {
            // An empty or null fetch result saves nothing and leaves the timestamp as it is.
            List<ChatMessage> historyMessages = messageStore.getHelpMessages(GuildManager.getInstance().getUserId(), myGuild.getId(), minutes, currentTime);
            if (callback != null) {
                callback.onSuccess(historyMessages);
            }
        }

    }


    /**
     * 初始化并加载配置
     *
     * @param appConfig 配置
     */
    public void init(AppConfig appConfig) {
        //初始化
        messageStore = new MessageDao(appConfig.getContext());
        // The connection receives the same store instance, so the manager and the connection work
        // on one MessageDao.
        connection = new TcpChatClient(appConfig, messageStore);
    }

    /**
     * Adds incre to the stored helpedCount, capped at requestCount, and copies the new count onto
     * the caller's object. It then persists the change and sends a response carrying the amount
     * actually added.
     */
    public void helpOther(HelpMessage message, int incre) {
        LogUtil.logVerbose("帮助他人成功,当前选中的消息Id：" + message.mid);
        // The stored copy is looked up by mid for the current user, and the cast assumes that
        // record is a HelpMessage.
        HelpMessage updateHelpMessage = (HelpMessage) messageStore.findMessage(message.mid, GuildManager.getInstance().getUserId());
        // Returns with no change to either count when the message is not stored or has no fid.
        if (updateHelpMessage == null || TextUtils.isEmpty(updateHelpMessage.fid)) {
            LogUtil.logVerbose("当前数据库不存在此条帮助消息或者 fid为null 不能进行帮助消息在线消息发送");
            return;
        }
        // Clamp example: helpedCount 8, max 10 and incre 5 give 13 > 10, so incre becomes 2 and
        // both counts become 10. With incre 1, the else branch makes the count 9.
        if (incre + updateHelpMessage.helpedCount > updateHelpMessage.requestCount) {
            incre = updateHelpMessage.requestCount - updateHelpMessage.helpedCount;
            updateHelpMessage.helpedCount = updateHelpMessage.requestCount;
            message.helpedCount = updateHelpMessage.requestCount;
        } else {
            updateHelpMessage.helpedCount += incre;
            message.helpedCount = updateHelpMessage.helpedCount;
        }

        // The count is saved before the response is built, so the local count changes even if
        // building or sending fails.
        messageStore.updateMessage(updateHelpMessage, GuildManager.getInstance().getUserId());

        try {
            // Any exception from building the JSON or from sending is logged and swallowed, and
            // the caller is not told.
            JSONObject supportBackJson = new JSONObject();
            supportBackJson.put("messageId", updateHelpMessage.mid);
            // count carries the clamped increment, not the requested one.
            supportBackJson.put("count", incre);
            supportBackJson.put("fname", GuildManager.getInstance().getUserName());

            //发送消息
            ChatMessage chatMessage = new ChatMessage(supportBackJson.toString());
            chatMessage.type = MessageType.SUPPORT_RESPONSE;
            chatMessage.fid = GuildManager.getInstance().getUserId();
            // tid is copied from the stored help message, whereas sendMessage sets tid to the
            // guild id.
            chatMessage.tid = updateHelpMessage.tid;
            chatMessage.guildId = GuildManager.getInstance().getGuildId();
            // Both times come from one clock read.
            chatMessage.localTime = chatMessage.ctime = System.currentTimeMillis();

            //发送支持消息
            connection.sendMessage(chatMessage);

        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }


    /**
     * This only registers the listener on the connection; nothing is sent here.
     */
    public void setConnectionListener(ConnectionListener listener) {
        connection.setConnectionListener(listener);
    }

    public void setMessageListener(MessageListener listener) {
        connection.setMessageListener(listener);
    }

    /**
     * The answer comes from HelpRecordCache, not from the store, and false is returned while
     * messageStore is null.
     */
    public boolean hasHelped(ChatMessage message) {
        if (messageStore != null) {
            LogUtil.logVerbose("获取当前帮助消息" + message.mid + "是否已经被" + GuildManager.getInstance().getUserId() + "帮助过了");
            // getGuildInfo() is dereferenced here, so the current player must be in a guild.
            if (HelpRecordCache.containsHelpMid(GuildManager.getInstance().getUserId(), GuildManager.getInstance().getGuildInfo().getId(), message.mid)) {
                LogUtil.logVerbose("获取当前帮助消息" + message.mid + "被" + GuildManager.getInstance().getUserId() + "帮助过了");
                return true;
            } else {
                LogUtil.logVerbose("获取当前帮助消息" + message.mid + "还没有被" + GuildManager.getInstance().getUserId() + "帮助过");
                return false;
            }

        }
        return false;
    }


    /**
     * Runs the same save path as handleHistory but with no callback and no window query. It always
     * uses getOfflineMsgList, even when the timestamp is 0, and afterwards deletes request
     * messages picked by getLocalHelpMessagesForFid.
     */
    public void syncOfflineMessages() {
        Guild.GuildInfo myGuild = GuildManager.getInstance().getGuildInfo();
        if (myGuild == null) {
            return;
        }
        long mLastTime = HelpRecordCache.getLastTime(GuildManager.getInstance().getUserId(), myGuild.getId());
        Logger.e("本地缓存的消息lastTime: " + mLastTime + " myGuild.Id:" + myGuild.getId());

        // A negative cached time is clamped to 0 and still passed as the starting point.
        if (mLastTime < 0l) {
            mLastTime = 0;
            Logger.e("初始化本地缓存的消息的时间小于零，使用0");
        }
        int[] messageTypes = {MessageType.TEXT.getValue(), MessageType.SUPPORT_REQUEST.getValue(), ChatConstants.SUPPORT_RESPONSE, MessageType.EMOTE.getValue()};
        final String userId = GuildManager.getInstance().getUserId();
        final String guildId = myGuild.getId();

        Logger.e("当前开始请求历史消息的lastTime: " + mLastTime + " guildid:" + guildId);
        Logger.debug("缓存时间大于0，当前开始请求历史消息的lastTime: " + mLastTime + " guildid:" + guildId);

        GuildManager.getInstance().getOfflineMsgList(guildId, messageTypes, mLastTime, new GuildMessageCallback() {
            @Override
            public void onFailure(int errorCode, String msg) {
                //在这里对方已经帮助过我的求助从本地数据库内部删除
                List<String> removeMessages = messageStore.getLocalHelpMessagesForFid(userId, guildId, 0l, 0l);
                // The cleanup also runs when the fetch fails, so deletion does not depend on new
                // data arriving.
                messageStore.deleteRequestMessages(removeMessages, userId);
            }

            @Override
            public void onSuccess(final List messageListRaw) {
                Logger.debug("获取到的离线消息消息数量:" + messageListRaw.size());

                // An empty list skips saving and the timestamp update but still reaches the
                // cleanup below.
                if (messageListRaw.size() > 0) {

                    List<ChatMessage> messages = new ArrayList<>();
                    //获取本地最后一条消息的时间戳
                    long lastTime = HelpRecordCache.getLastTime(GuildManager.getInstance().getUserId(), GuildManager.getInstance().getGuildInfo().getId());
                    // This loop mirrors handleHistory: the same type mapping, state 3 and
                    // forward-only lastTime. A change to one should be matched in the other.
                    for (Iterator iterator = messageListRaw.iterator(); iterator.hasNext(); ) {
                        OfflineMessage.Message offlineMessage = (OfflineMessage.Message) iterator.next();
                        Logger.debug("当前的消息类型:" + offlineMessage.getType() + offlineMessage.getContent());
                        MessageType messageType = MessageType.TEXT;
                        if (offlineMessage.getType() == ChatConstants.SUPPORT_RESPONSE) {
                            messageType = MessageType.SUPPORT_RESPONSE;
                        } else {
                            if (offlineMessage.getType() == MessageType.SUPPORT_REQUEST.getValue()) {
                                messageType = MessageType.SUPPORT_REQUEST;
                            } else if (offlineMessage.getType() == MessageType.SYSTEM.getValue()) {
                                messageType = MessageType.SYSTEM;
                            } else if (offlineMessage.getType() == MessageType.EMOTE.getValue()) {
                                messageType = MessageType.EMOTE;
                            }
                        }
                        ChatMessage chatMessage = new ChatMessage(offlineMessage.getContent());
                        chatMessage.mid = offlineMessage.getMid();
                        chatMessage.fid = offlineMessage.getFid();
                        chatMessage.tid = offlineMessage.getTid();
                        chatMessage.guildId = offlineMessage.getGuildId();
                        Logger.debug("当前保存到数据库的公会id:" + chatMessage.guildId);
                        chatMessage.type = messageType;
                        Logger.debug("当前保存到数据库的消息类型:" + chatMessage.type);
                        chatMessage.status = 3;
                        chatMessage.ctime = offlineMessage.getCtime();
                        //更新本地最后一条消息的时间戳
                        if (chatMessage.ctime > lastTime) {
                            lastTime = chatMessage.ctime;
                        }
                        Logger.debug("saveMessage:" + chatMessage.type + " guildid:" + guildId);
                        messages.add(chatMessage);
                    }
                    if (messages.size() > 0) {
                        messageStore.saveMessages(messages, userId, guildId);
                    }
                    Logger.e("聊天室获取历史消息updateLastMessageTime更新最后一条消息的时间：" + lastTime);
                    // Advances the cached timestamp so the next sync or loadHistory starts from
                    // the newest saved ctime.
                    HelpRecordCache.updateTime(userId, guildId, lastTime);

                }
                //在这里对方已经帮助过我的求助从本地数据库内部删除
                List<String> localHelpedMessages = messageStore.getLocalHelpMessagesForFid(userId, guildId, 0l, 0l);
                // Runs after saving, so messages stored just above are among those
                // getLocalHelpMessagesForFid can select.
                messageStore.deleteRequestMessages(localHelpedMessages, userId);

            }
        });

    }


    /**
     * Records only the mid in HelpRecordCache under the current user and guild, which is what
     * hasHelped checks; the store is not touched.
     */
    public void saveHelpedMessage(ChatMessage helpedMessage) {
        LogUtil.logVerbose("保存已帮助的帮助消息到当前数据库" + helpedMessage.mid);
        HelpRecordCache.addHelpMid(GuildManager.getInstance().getUserId(), GuildManager.getInstance().getGuildInfo().getId(), helpedMessage.mid);
    }

    /**
     * Stamps the sender, target and time, then hands the message to the connection. fid, tid and
     * guildId overwrite any values the caller set, and tid is set to the guild id.
     */
    public void sendMessage(ChatMessage message) {
        message.fid = GuildManager.getInstance().getUserId();
        message.tid = GuildManager.getInstance().getGuildId();
        message.guildId = GuildManager.getInstance().getGuildId();

        // ctime and localTime hold the same value at send time.
        message.ctime = System.currentTimeMillis();
        message.localTime = message.ctime;


        connection.sendMessage(message);
    }

    /**
     * Delegates to the connection and so requires init first.
     */
    public boolean isConnected() {
        return connection.isConnected();
    }

    /**
     * Passes true to connect and requires init first.
     */
    public void connect() {
        connection.connect(true);
    }
}
