/*
 * Keeps one TCP connection to a chat server for the current user's guild. It sends protobuf
 * packages framed by PacketCodec and turns received packages into ChatMessage objects, which are
 * stored through MessageDao and passed to the listeners. connect does its work on the executor: it
 * opens the socket, then signs in, starts the receive loop and starts the heartbeat, in that
 * order. Sent messages wait in pendingMessages as pending until a reply package with the same mid
 * marks them sent, or until the heartbeat fails them after 15 seconds. The connect work, every
 * write and the read loop share one pool of five threads and the same state, socket and stream
 * fields.
 */
package guild.net;

import android.text.TextUtils;

import app.common.HelpRecordCache;
import app.common.LogUtil;
import app.guild.GuildManager;
import app.guild2.GuildApi;

import app.config.AppConfig;
import app.chat.ChatConstants;
import model.ChatMessage;
import model.EmoteMessage;
import model.HelpMessage;
import model.MessageType;
import model.SystemMessage;
import db.MessageDao;
import state.ConnectionState;
import app.chat.net.ChatConnection;
import connection.ByteUtils;
import connection.Heartbeat;
import app.chat.listener.ConnectionListener;
import app.chat.listener.MessageListener;
import util.Logger;
import util.NetworkUtil;

import com.fineboost.guild.p.Guild;
import com.fineboost.guildga.p.OfflineMessageGa;
import com.fineboost.guildga.p.SocketGa;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class TcpChatClient implements ChatConnection {
    /**
     * Values stored in msg.status: pending while a sent message waits for its reply, failure on a
     * send error or timeout, and success after the reply or for any received message.
     */
    private static final int SEND_STATUS_PENDING = 1;
    private static final int SEND_STATUS_FAILURE = 2;
    private static final int SEND_STATUS_SUCCESS = 3;

    /**
     * Codes for SocketGa.Package.type: SIGN, PING and MESSAGE are sent, while handlePackage acts
     * only on REPLY, MESSAGE and MESSAGE_OFFLINE.
     */
    private static final int PACKAGE_TYPE_SIGN = 1;
    private static final int PACKAGE_TYPE_PING = 3;
    private static final int PACKAGE_TYPE_MESSAGE = 4;
    private static final int PACKAGE_TYPE_REPLY = 5;
    private static final int PACKAGE_TYPE_MESSAGE_OFFLINE = 100;

    private MessageDao store;
    private Socket socket;
    private SocketAddress address;
    private Heartbeat heartbeat;
    private AppConfig config;
    private InputStream input;
    private OutputStream output;
    /**
     * Sent messages awaiting a reply. The list is copy-on-write, so the heartbeat can iterate it
     * while the receive thread removes replied entries. closeConnection sets it to null and
     * sendMessage builds a new one.
     */
    private List<ChatMessage> pendingMessages = new CopyOnWriteArrayList<>();
    /**
     * Holds the bytes of an incomplete frame between reads: decodePackets writes the partial frame
     * here, and the receive loop adds the next read after it before decoding again.
     */
    private final ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();
    private ExecutorService executor;
    private ConnectionState state = ConnectionState.Disconnected;

    private ConnectionListener connectionListener;
    private MessageListener messageListener;

    /**
     * lastReceiveTime moves on every decoded frame and lastHeartbeatTime on every ping; the
     * heartbeat tick compares both with the current time.
     */
    private long lastReceiveTime;
    private long lastHeartbeatTime;

    private final int maxRetries = 2;
    /**
     * Extra connect attempts left after a failure. Only connect(true) resets it to maxRetries;
     * failed attempts use it up and a success does not restore it.
     */
    private int retryCount = maxRetries;

    public TcpChatClient(AppConfig config, MessageDao store) {
        this.config = config;
        this.store = store;
        lastReceiveTime = System.currentTimeMillis();
        lastHeartbeatTime = System.currentTimeMillis();
        // The pool must exist before connect or sendPackage can queue work; closeConnection shuts
        // it down and connect builds it again.
        ensureExecutor();
    }

    @Override
    public ChatConnection setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
        return this;
    }

    @Override
    public ChatConnection setMessageListener(MessageListener listener) {
        this.messageListener = listener;
        return this;
    }

    @Override
    public boolean isConnected() {
        try {
            // As a side effect, a lost network turns state to Disconnected here; if the network
            // check throws, state stays as it was.
            if (!NetworkUtil.isNetworkAvailable(config.getContext())) state = ConnectionState.Disconnected;
        } catch (Exception ignored) {
        }
        return state == ConnectionState.Connected;
    }

    @Override
    public void connect(final boolean reconnect) {
        //check network states
        if (!NetworkUtil.isNetworkAvailable(config.getContext())) {
            state = ConnectionState.Disconnected;
            if (connectionListener != null) {
                connectionListener.onConnectFailed(104, "Network is unable!");
            }
            return;
        }
        //check current user
        if (TextUtils.isEmpty(GuildManager.getInstance().getUserId()) || !GuildManager.getInstance().hasGuild()) {
            state = ConnectionState.Disconnected;
            if (connectionListener != null) {
                connectionListener.onConnectFailed(304, "current user is null or no guild!");
            }
            return;
        }
        ensureExecutor();
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A reconnect restores the retry budget, reports onConnecting and tears down
                    // any old socket first, which also fails the messages still pending.
                    if (reconnect) {
                        retryCount = maxRetries;
                        if (connectionListener != null) {
                            connectionListener.onConnecting();
                        }
                        disconnect();
                    }
                    String ip = config.getHost();
                    int port = config.getPort();
                    // An empty host falls back to PacketCodec.defaultHost and a port of 0 falls
                    // back to 51319.
                    if (TextUtils.isEmpty(ip)) {
                        ip = PacketCodec.defaultHost;
                        LogUtil.verbose("当前配置为空 使用默认socket ip" + ip);
                    }
                    if (port == 0) {
                        LogUtil.verbose("当前配置为空 使用默认socket PORT" + 51319);
                        port = 51319;
                    }
                    if (openTcpConnection(ip, port)) {
                        // state must be Connected before sendLogin, because sendPackage goes
                        // through detectDisconnect, which checks isConnected; in any other state
                        // the sign-in would be dropped and the socket torn down.
                        state = ConnectionState.Connected;
                        lastReceiveTime = System.currentTimeMillis();
                        lastHeartbeatTime = System.currentTimeMillis();
                        if (connectionListener != null) {
                            connectionListener.onConnected();
                        }
                        sendLogin();
                        startReceiveLoop();
                        startHeartbeat();
                    } else {
                        // Each retry calls connect(false) again, which checks the network and the
                        // user again and queues a new attempt. With retryCount at 2, attempts 1
                        // and 2 fail and bring it to 0, and only the failure of attempt 3 reports
                        // code 204.
                        if (retryCount > 0) {
                            retryCount--;
                            connect(false);
                        } else {
                            state = ConnectionState.Disconnected;
                            if (connectionListener != null) {
                                connectionListener.onConnectFailed(204, "Can not connect to server");
                            }
                        }
                    }
                }
            });
        } else {
            // Without a pool nothing is attempted and no listener is told.
            if (LogUtil.isLogEnabled())
                LogUtil.verbose(" startConnect mThreadPool is null return!");
        }
    }

    @Override
    public void closeConnection() {
        if (LogUtil.isLogEnabled()) LogUtil.verbose("[closeConnection]");
        // disconnect fails any pending messages before the list is dropped. Once the pool is shut
        // down, sendPackage returns false until connect builds a new one.
        disconnect();
        pendingMessages = null;
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    public boolean sendMessage(ChatMessage msg) {
        if (msg == null) {
            if (LogUtil.isLogEnabled())
                LogUtil.info("[send] failed, msg is null ");
            return false;
        }
        // Text must be 1 to 250 characters long; other types have no length check.
        if (msg.type == MessageType.TEXT &&
                (TextUtils.isEmpty(msg.content) || msg.content.length() > 250)) {
            if (LogUtil.isLogEnabled())
                LogUtil.info("[send] failed, the lenth of message conent is not in 1 - 250");
            return false;
        }

        // HELP_REPLY messages are only sent: they are never saved, never tracked as pending and
        // never reported to the message listener.
        boolean keepLocally = msg.type.getValue() != ChatConstants.HELP_REPLY;

        //check the network states at first.
        if (NetworkUtil.isNetworkAvailable(config.getContext()) && isConnected()) {
            // The chat message is serialised first and then carried as the data of a MESSAGE
            // package.
            byte[] sendMsg = OfflineMessageGa.Message.newBuilder().setAppKey(config.getAppKey())
                    .setPlatform(GuildApi.getCode())
                    .setMid(msg.mid)
                    .setContent(msg.content)
                    .setFid(msg.fid).setTid(msg.tid)
                    .setGuildId(GuildManager.getInstance().getGuildId())
                    .setType(msg.type.getValue())
                    .build().toByteArray();

            SocketGa.Package pkg = SocketGa.Package.newBuilder().setType(PACKAGE_TYPE_MESSAGE)
                    .setData(ByteString.copyFrom(sendMsg))
                    .build();
            // Status, save and the pending entry come before sendPackage, whose write runs later
            // on the executor, so a reply can already find the message by its mid.
            msg.status = SEND_STATUS_PENDING;
            if (keepLocally) {
                notifyPending(msg);
                saveMessage(msg);
                if (pendingMessages == null) pendingMessages = new CopyOnWriteArrayList<>();
                pendingMessages.add(msg);
            }
            // true only means the write was queued. Write errors are just logged, so the outcome
            // comes later from the reply or from the 15 second timeout.
            if (sendPackage(pkg)) return true;
            // sendPackage returns false when the link is down, in which case detectDisconnect has
            // already torn it down, or when there is no pool.
            msg.status = SEND_STATUS_FAILURE;
            if (keepLocally) {
                saveMessage(msg);
                notifyFailure(msg, 304, "IO Error!");
            }
            return false;
        } else {
            //notify to client
            if (keepLocally) {
                // With no network or no connection, nothing is sent and a stored message is failed
                // at once with code 104.
                msg.status = SEND_STATUS_FAILURE;
                saveMessage(msg);
                notifyFailure(msg, 104, "NetWork is unable or has disconnect with server!");
            }
            return false;
        }
    }

    /**
     * Called from connect, the receive loop, the heartbeat and detectDisconnect. Closing the input
     * stream also ends a blocked read in the receive loop. socket is set to null so that the next
     * openTcpConnection builds a new one.
     */
    void disconnect() {
        try {
            failPendingMessages();
            stopHeartbeat();
            state = ConnectionState.Disconnected;
            if (input != null) input.close();
            if (output != null) output.close();
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private boolean openTcpConnection(final String ip, final int port) {
        if (LogUtil.isLogEnabled()) {
            LogUtil.verbose("[startTcpConnection]" + ip + ":" + port);
        }

        try {
            state = ConnectionState.Connecting;
            // The address is built on the first call and kept for later calls.
            if (address == null) address = new InetSocketAddress(ip, port);
            if (socket == null) {
                socket = new Socket();
                // TCP_NODELAY sends the small frames without batching delay, and keep-alive lets
                // the OS probe an idle link.
                socket.setKeepAlive(true);
                socket.setTcpNoDelay(true);
                socket.setReuseAddress(true);
            }
            // Waits at most 15 seconds; a timeout or refusal throws and lands in the catch below.
            socket.connect(address, 15 * 1000);
            if (socket.isConnected()) {
                input = socket.getInputStream();
                output = socket.getOutputStream();
            }
            return true;
        } catch (Exception e) {
            state = ConnectionState.Disconnected;
            // a socket whose connect failed cannot be reused for a retry
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                socket = null;
            }
            LogUtil.info(e.getMessage());
        }
        return false;
    }

    /**
     * Signs in with app key, platform code, user id and guild id. With no guild info nothing is
     * sent, yet the socket stays open.
     */
    private void sendLogin() {
        //check user and guild data
        Guild.GuildInfo guild = GuildManager.getInstance().getGuildInfo();
        if (guild == null) {
            LogUtil.info("[login] failed, current user has not join guild!");
            return;
        }

        byte[] userData = SocketGa.SignIn.newBuilder().setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setUserId(GuildManager.getInstance().getUserId())
                .setGroupId(guild.getId())
                .build().toByteArray();

        SocketGa.Package pkg = SocketGa.Package.newBuilder().setType(PACKAGE_TYPE_SIGN)
                .setData(ByteString.copyFrom(userData)).build();
        if (LogUtil.isLogEnabled()) LogUtil.verbose("start socket login ");
        sendPackage(pkg);
    }

    private void sendHeartbeat() {
        SocketGa.Package pkg = SocketGa.Package.newBuilder().setType(PACKAGE_TYPE_PING).build();
        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.verbose("start socket heartbeat ");
            } catch (Exception e) {
            }
        }
        // The time is stamped before the write is even queued, so the next ping waits another 60
        // seconds whether or not this one goes out.
        lastHeartbeatTime = System.currentTimeMillis();
        sendPackage(pkg);
    }

    /**
     * Checks the link on the caller's thread, then queues the framed write. Frames are written in
     * the order the pool runs them.
     */
    private boolean sendPackage(final SocketGa.Package pkg) {
        //check tcp status
        boolean disconnected = detectDisconnect();
        if (disconnected) {
            return false;
        }

        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    byte[] msgdata = pkg.toByteArray();
                    if (LogUtil.isLogEnabled()) {
                        try {
                            LogUtil.verbose("[send] pkgContent => " + new String(msgdata, "utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    byte[] encode = PacketCodec.encode(msgdata);
                    // With no output stream the frame is dropped silently.
                    if (output != null) {
                        try {
                            output.write(encode, 0, encode.length);
                            output.flush();
                        } catch (IOException e) {
                            LogUtil.info(e.getLocalizedMessage());
                        }
                    }
                }
            });
            return true;
        } else {
            if (LogUtil.isLogEnabled())
                LogUtil.verbose(" sendPackage mThreadPool is null return false!");
        }
        return false;
    }

    /**
     * The bytes may hold part of a frame, one frame or several frames back to back, and are taken
     * apart one frame at a time.
     */
    private void decodePackets(final byte[] packets) {
        if (packets != null && packets.length > 0) {
            // For example, a prefix of 10 followed by only 7 bytes is kept whole in receiveBuffer,
            // prefix included, and is decoded again once more bytes arrive.
            if (packets.length < 2 || packets.length - 2 < (ByteUtils.readShort(packets, 0) & 0xFFFF)) {
                // An incomplete frame waits in the receive buffer for the next read.
                receiveBuffer.write(packets, 0, packets.length);
                return;
            }
            try {
                byte[] resultBytes = PacketCodec.decode(packets);
                if (LogUtil.isLogEnabled()) {
                    try {
                        LogUtil.verbose("[receive] resultBytes => " + new String(resultBytes, "utf-8"));
                    } catch (Exception e) {
                    }
                }
                // Any full frame, a ping reply included, counts as traffic for the 180 second
                // silence check.
                lastReceiveTime = System.currentTimeMillis();
                handlePackage(SocketGa.Package.parseFrom(resultBytes));
                // For example, with 20 bytes and a prefix of 6, len is 20 - 2 - 6 = 12, so the
                // last 12 bytes go through decodePackets again.
                int len = packets.length - 2 - resultBytes.length;
                if (len > 0) {
                    byte[] leftData = new byte[len];
                    System.arraycopy(packets, packets.length - len, leftData, 0, len);
                    decodePackets(leftData);
                }
            } catch (Exception e) {
                // A parse or handler error also drops every byte that followed the bad frame in
                // this read.
                LogUtil.info(e.getMessage());
            }
        }
    }

    private void handlePackage(final SocketGa.Package pkg) throws InvalidProtocolBufferException {
        if (pkg != null) {
            if (LogUtil.isLogEnabled()) LogUtil.verbose("[receive] pkg => " + pkg.getType());
        }

        switch (pkg.getType()) {
            case PACKAGE_TYPE_REPLY: {
                SocketGa.MessageReply reply = SocketGa.MessageReply.parseFrom(pkg.getData().toByteArray());
                String mid = reply.getMid();
                long ctime = reply.getCtime();

                // A reply to a HELP_REPLY only moves the sync time forward; no pending entry or
                // stored message is touched.
                if (reply.getType() == ChatConstants.HELP_REPLY) {
                    updateSyncTime(ctime);
                    break;
                }
                if (reply.getType() == MessageType.SUPPORT_REQUEST.getValue()) {

                }

                // The pending entry with the matching mid is removed. CopyOnWriteArrayList allows
                // removing while iterating, and break stops after the first match.
                for (ChatMessage pending : pendingMessages) {
                    if (mid.equals(pending.mid)) {
                        pendingMessages.remove(pending);
                        break;
                    }
                }
                // The stored copy, found by mid and the current user, takes the server's ctime and
                // success status and is saved before the listener hears of it.
                ChatMessage msg = findMessage(mid, GuildManager.getInstance().getUserId());
                if (msg != null) {
                    msg.ctime = ctime;
                    msg.status = SEND_STATUS_SUCCESS;
                    updateStoredMessage(msg);
                    updateSyncTime(msg.ctime);
                    notifySent(msg);
                }
                break;
            }
            case PACKAGE_TYPE_MESSAGE: {
                OfflineMessageGa.Message message = OfflineMessageGa.Message.parseFrom(pkg.getData().toByteArray());
                Logger.debug("PACKAGE_TYPE_MESSAGE:" + message.getType());


                // The content is JSON with messageId and count, applied to the stored HelpMessage
                // and capped at requestCount. For example, requestCount 5, helpedCount 4 and count
                // 3 become count 1 and helpedCount 5; if helpedCount was already 5, count becomes
                // 0 and no callback is made.
                if (message.getType() == ChatConstants.HELP_REPLY) {
                    try {
                        JSONObject obj = new JSONObject(message.getContent());
                        String mid = obj.optString("messageId");
                        int count = obj.optInt("count");
                        obj.optString("fname");
                        //更新当前指引成功人数

                        final HelpMessage msg = (HelpMessage) store.findMessage(mid, GuildManager.getInstance().getUserId());
                        if (msg != null && !TextUtils.isEmpty(msg.fname)) {
                            //判断当前获取到的数量是否大于最大可接受 指引人数
                            if (msg.helpedCount + count > msg.requestCount) {
                                count = msg.requestCount - msg.helpedCount;
                                msg.helpedCount = msg.requestCount;
                            } else {
                                msg.helpedCount = msg.helpedCount + count;
                            }
                            store.updateMessage(msg, GuildManager.getInstance().getUserId());
                            updateSyncTime(message.getCtime());
                            if (count > 0 && messageListener != null) {
                                messageListener.onHelpReceived(mid, message.getFid(), count);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.info(e.getMessage());
                        break;
                    }
                    break;
                } else {
                    // The message type picks the subclass that parses the content; APPLY_GUILD
                    // sets its type by hand on a plain ChatMessage.
                    ChatMessage msg;
                    if (message.getType() == MessageType.SUPPORT_REQUEST.getValue()) {
                        msg = new HelpMessage();
                        ((HelpMessage)msg).parseContent(message.getContent());
                    } else if (message.getType() == MessageType.SYSTEM.getValue()) {
                        msg = new SystemMessage();
                        ((SystemMessage)msg).parseContent(message.getContent());
                    } else if (message.getType() == MessageType.EMOTE.getValue()) {
                        msg = new EmoteMessage(message.getContent());
                    } else if (message.getType() == MessageType.APPLY_GUILD.getValue()) {
                        msg = new ChatMessage(message.getContent());
                        msg.type = MessageType.APPLY_GUILD;
                    } else {
                        msg = new ChatMessage(message.getContent());
                    }
                    msg.mid = message.getMid();
                    msg.ctime = message.getCtime();
                    msg.fid = message.getFid();
                    msg.tid = message.getTid();
                    msg.guildId = message.getGuildId();
                    // Received messages are marked as sent, saved (APPLY_GUILD excepted), move the
                    // sync time forward and are then delivered.
                    msg.status = SEND_STATUS_SUCCESS;
                    saveMessage(msg);
                    updateSyncTime(msg.ctime);
                    deliverMessage(msg);
                    break;
                }
            }
            // Offline messages only get a SystemMessage for the SYSTEM type; every other type
            // becomes a plain ChatMessage. Errors are logged and the message is skipped.
            case PACKAGE_TYPE_MESSAGE_OFFLINE: {
                try {
                    OfflineMessageGa.Message message = OfflineMessageGa.Message.parseFrom(pkg.getData().toByteArray());
                    ChatMessage msg;
                    if (message.getType() == MessageType.SYSTEM.getValue()) {
                        msg = new SystemMessage();
                        ((SystemMessage) msg).parseContent(message.getContent());
                    } else {
                        msg = new ChatMessage(message.getContent());
                    }

                    msg.mid = message.getMid();
                    msg.ctime = message.getCtime();
                    msg.fid = message.getFid();
                    msg.tid = message.getTid();
                    msg.guildId = message.getGuildId();
                    msg.status = SEND_STATUS_SUCCESS;
                    saveMessage(msg);
                    updateSyncTime(msg.ctime);
                    deliverMessage(msg);
                } catch (Exception e) {
                    LogUtil.info(e.getMessage());
                }
            }
        }
    }

    private void deliverMessage(ChatMessage msg) {
        // Guild applications reach the listener only for managers.
        if (msg.type == MessageType.APPLY_GUILD && !GuildManager.getInstance().isManager()) {
            Logger.debug("非管理员不接受入会申请消息" + msg.content);
            return;
        }
        if (messageListener != null) {
            messageListener.onReceived(msg);
        }
    }

    /**
     * The cached time only moves forward: with 1000 stored, a time of 900 leaves it at 1000.
     */
    private void updateSyncTime(long time) {
        String userId = GuildManager.getInstance().getUserId();
        String guildId = GuildManager.getInstance().getGuildId();
        long lastTime = HelpRecordCache.getLastTime(userId, guildId);
        if (time > lastTime) {
            HelpRecordCache.updateTime(userId, guildId, time);
        }
    }

    private void updateStoredMessage(ChatMessage msg) {
        store.updateMessage(msg, GuildManager.getInstance().getUserId());
    }

    private ChatMessage findMessage(String mid, String userId) {
        return store.findMessage(mid, userId);
    }

    private void saveMessage(ChatMessage msg) {
        // APPLY_GUILD messages are never saved, whether sent or received.
        if (msg.type == MessageType.APPLY_GUILD){
            Logger.debug("入会申请消息不保存到数据库"+msg.content);
            return;
        }
        String userId = GuildManager.getInstance().getUserId();
        String guildId = GuildManager.getInstance().getGuildId();
        store.saveMessage(msg, userId, guildId);
    }

    private void notifyPending(ChatMessage msg) {
        if (messageListener != null) {
            messageListener.onSending(msg);
        }
    }

    private void notifySent(ChatMessage msg) {
        if (messageListener != null) {
            messageListener.onSendSuccess(msg);
        }
    }

    private void notifyFailure(ChatMessage msg, int errCode, String errDesc) {
        if (messageListener != null) {
            messageListener.onSendFailed(msg, errCode, errDesc);
        }
    }

    private void ensureExecutor() {
        if (executor == null) {
            // One thread stays blocked in the receive loop for the whole connection; the rest run
            // connect attempts and writes.
            executor = Executors.newFixedThreadPool(5);
        }
    }

    private void startReceiveLoop() {
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ByteArrayOutputStream bos = receiveBuffer;
                        // Clears bytes left over from an earlier connection.
                        bos.reset();
                        byte[] b = new byte[1240];
                        int length = 0;
                        while ((length = input.read(b)) != -1) {
                            bos.write(b, 0, length);
                            // Leftover bytes and the new read are joined here. The buffer is reset
                            // before decoding because decodePackets may write an unfinished frame
                            // back into it.
                            byte[] data = bos.toByteArray();
                            bos.reset();
                            decodePackets(data);
                        }
                        // The server closed the connection.
                        disconnect();
                        if (connectionListener != null) {
                            connectionListener.onDisconnected(0);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            if (LogUtil.isLogEnabled())
                LogUtil.verbose(" startReceiveTcpThread mThreadPool is null -> return!");
        }
    }

    private void startHeartbeat() {
        if (heartbeat == null) {
            heartbeat = new Heartbeat();
        }
        heartbeat.setCallback(new Heartbeat.HeartbeatCallback() {
            @Override
            public void onTick() {
                // Every tick checks the link, fails stale pending messages, then either
                // disconnects after 180 seconds without any frame or sends a ping once 60 seconds
                // have passed since the last one.
                boolean disconnected = detectDisconnect();
                if (disconnected) return;
                failTimedOutMessages();
                long receiveDuration = System.currentTimeMillis() - lastReceiveTime;
                long heartbeatDuration = System.currentTimeMillis() - lastHeartbeatTime;
                if (receiveDuration > 180 * 1000) {
                    disconnect();
                    if (connectionListener != null) {
                        LogUtil.info("[Heartbeat] disconnected");
                        connectionListener.onDisconnected(0);
                    }
                } else if (heartbeatDuration > 60 * 1000) {
                    sendHeartbeat();
                }
            }
        });
        heartbeat.start(0L, 1000L);
    }

    /**
     * A message pending for more than 15 seconds since its localTime is failed with code 103. It
     * stays in the list, but it is no longer pending, so it fails only once.
     */
    private void failTimedOutMessages() {
        if (pendingMessages != null) {
            for (ChatMessage m : pendingMessages) {
                long waitingTime = System.currentTimeMillis() - m.localTime;
                if (m.status == SEND_STATUS_PENDING && waitingTime > 15 * 1000) {
                    m.status = SEND_STATUS_FAILURE;
                    updateStoredMessage(m);
                    notifyFailure(m, 103, "send time out");
                }
            }
        }
    }

    /**
     * Runs on every disconnect: messages still pending are marked failed, saved, and then passed
     * to notifySent.
     */
    private void failPendingMessages() {
        if (pendingMessages != null) {
            for (ChatMessage m : pendingMessages) {
                if (m.status == SEND_STATUS_PENDING) {
                    m.status = SEND_STATUS_FAILURE;
                    updateStoredMessage(m);
                    notifySent(m);
                }
            }
        }
    }

    private void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.stop();
            // Set to null so that startHeartbeat builds a new Heartbeat on the next connect.
            heartbeat = null;
        }
    }

    private boolean detectDisconnect() {
        // Either a lost network or a state other than Connected leads to a full disconnect and
        // onDisconnected(0), and this happens on every call that finds the link down.
        boolean disconnected = !NetworkUtil.isNetworkAvailable(config.getContext()) || !isConnected();
        if (disconnected) {
            disconnect();
            LogUtil.info("[isNetWorkUnableOrSocketDisConnected] disconnected");
            if (connectionListener != null) {
                connectionListener.onDisconnected(0);
            }
        }
        return disconnected;
    }
}
