/*
 * Client for a guild backend: each public method turns its arguments into one protobuf request,
 * posts it with HttpClient.post and reports the outcome through the caller's callback. Every
 * request takes the same steps. It serializes the message and gzips it when
 * GzipUtil.shouldCompress says so. It XORs the bytes with the app key from config, signs the
 * result with md5Hex using a fresh random nid, and sends key, nid and signature as headers built
 * by buildHeaders. Response bodies pass through the same xorBytes with the app key; action calls
 * read them only to log them, while query calls parse them into protobuf types, some converted by
 * GuildModelConverter. One shared instance comes from getInstance, and init must store an
 * AppConfig before any request, because every method reads config.getAppKey().
 */
package app.guild2;

import callback.ActionCallback;
import callback.FailureCallback;
import callback.GuildInfoCallback;
import callback.GuildMembersCallback;
import callback.GuildMessageCallback;
import callback.PlayerCallback;
import callback.RankCallback;

import android.text.TextUtils;

import app.common.CryptoUtil;
import app.common.GzipUtil;
import app.common.LogUtil;

import com.fineboost.guild.p.Guild;
import com.fineboost.guild.p.OfflineMessage;
import com.fineboost.guildga.p.GuildGa;
import com.fineboost.guildga.p.OfflineMessageGa;

import converter.GuildModelConverter;

import util.AppLogger;
import util.Logger;
import util.ManifestUtil;

import http.HttpCallback;
import http.HttpClient;
import http.HttpResponse;

import app.config.AppConfig;
import role.GuildRole;
import model.GuildType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Request methods keep their nid, body, signature and headers in locals, so separate calls share
 * only the config field and the appKey field. No response is cached here; each query goes to the
 * server again.
 */
public class GuildServiceImpl implements GuildService {

    /**
     * Filled by init from the APP_KEY manifest metadata, or with the package name when that
     * metadata is empty; it stays an empty string until init succeeds in reading one of them.
     */
    public String appKey = "";

    /**
     * Starts null and is created on the first getInstance call; its config stays null until init
     * is called on it.
     */
    public static GuildServiceImpl instance;

    /**
     * Supplies the app key used in each request body, in the XOR step, in the x-guild-bid header
     * and in decoding responses. It is assigned only by init, which rejects a null config or one
     * without a context.
     */
    public AppConfig config;

    /**
     * Constructs the instance on the first call and returns the same object afterwards; a newly
     * created instance still needs init before any request method can read config.
     */
    public static GuildServiceImpl getInstance() {
        if (null == instance) {
            instance = new GuildServiceImpl();
        }
        return instance;
    }

    /**
     * Builds the headers that let the server identify and check a call: bid carries the app key,
     * nid the per-request random string and sn the md5 signature over the XORed body.
     * content-encoding gzip is added only when the body was compressed, so buildHeaders(k, n, s,
     * false) yields three entries and buildHeaders(k, n, s, true) yields four. A new map is
     * created per call, so one request's headers never leak into another.
     */
    public static Map buildHeaders(String bid, String nid, String md5, boolean ifNeedCompress) {
        Map headers = new HashMap();
        headers.put("x-guild-bid", bid);
        headers.put("x-guild-nid", nid);
        headers.put("x-guild-sn", md5);
        if (ifNeedCompress) {
            headers.put("content-encoding", "gzip");
        }
        return headers;
    }

    /**
     * Pushes the player's profile (level, name, icon, geo, extendedInfo) for userId to the server.
     * Protobuf string setters reject null, so a null name, icon, geo or extendedInfo throws inside
     * the builder before any network work starts. On success the callback receives onSuccess()
     * with no data, because the reply is only decoded when verbose logging is on.
     */
    @Override
    public void syncPlayerInfo(String userId, int level, String name, String icon, String geo, String extendedInfo, final ActionCallback callback) {
        // 构建请求
        GuildGa.GuildSyncUserInfoRequest request = GuildGa.GuildSyncUserInfoRequest.newBuilder()
                .setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setUserId(userId)
                .setLevel(level)
                .setName(name)
                .setIcon(icon)
                .setGeo(geo)
                .setExtendedInfo(extendedInfo)
                .build();

        // toByteArray yields the protobuf wire bytes; compression, XOR and signing all work on
        // this array, and the log below only renders it.
        byte[] requestContent = request.toByteArray();

        // The body is binary protobuf, so this UTF-8 rendering is readable only for string fields.
        // Any exception from it is swallowed so that logging can never stop the request.
        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.logVerbose("[syncUser] requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        // GuildApi.buildUrl resolves the endpoint constant to the address; across all methods only
        // this constant, the message type and the response handling differ.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.SYNC_USER_INFO);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[syncUser] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // When compression is chosen, the gzip output replaces the raw bytes as the body that gets
        // XORed and signed, and buildHeaders later adds content-encoding gzip to match it.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[syncUser] hasGzip ");
        } else {
            // Bodies that shouldCompress rejects are sent as serialized, and the headers then
            // carry no content-encoding entry.
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[syncUser] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        // Summarizes the signed request (key, nid, signature, compression flag) in one line; the
        // string is only built when AppLogger is enabled.
        if (AppLogger.isEnabled())
            AppLogger.log("[syncUser] 同步用户信息 bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // Posts the XORed bytes with the headers and GuildApi.getVersion(); every method here
        // passes null and true as the third and fourth arguments. The outcome arrives only through
        // the anonymous HttpCallback.
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                // The failure is logged before it is forwarded, so the log shows it even when the
                // caller passed no callback.
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[syncUser] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                if (null != callback) {
                    // errorCode and errorMsg from HttpClient reach the caller unchanged; this
                    // method adds no codes of its own.
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
                if (LogUtil.isLogEnabled()) {
                    try {
                        // The reply passes through xorBytes with the same app key the request
                        // used; the result is only printed, and nothing is parsed from it.
                        byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());

                        LogUtil.logVerbose("[syncUser] responseContent => " + new String(responseContent, "utf-8"));
                    } catch (Exception e) {
                    }
                }
                // A null callback is allowed: the request still runs and its outcome shows only in
                // the logs.
                if (null != callback) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Updates the player's guild-scoped data: guild id, level, extendedInfo and, when positive,
     * score. A null gid becomes an empty string first, because protobuf setters throw on null, so
     * a player without a guild is sent with an explicit empty guild id. As with the other action
     * calls, the callback gets onSuccess() without reply data.
     */
    @Override
    public void updateUserInfo(String gid, String userId, GuildRole role, int level, long score, String extendedInfo, final ActionCallback callback) {
        // 构建请求
        if (gid == null) gid = "";
        // The request is kept as a builder instead of being built right away, so the optional
        // score can still be added before build.
        GuildGa.GuildModifyUserRequest.Builder builder = GuildGa.GuildModifyUserRequest.newBuilder()
                .setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setUserId(userId)
                .setGuildId(gid)
                .setLevel(level)
                .setExtendedInfo(extendedInfo);

        // Only positive scores are written: score 0 or -5 leaves the field unset, so the message
        // carries the protobuf default, while score 1200 is logged and set.
        if (score > 0) {
            if (LogUtil.isLogEnabled()) {
                LogUtil.logVerbose("[当前更新公会用户分值信息] score: " + score);
            }
            builder.setScore(score);
        }

        // Built after the score decision, so the serialized bytes include the score exactly when
        // it was above zero.
        GuildGa.GuildModifyUserRequest request = builder.build();

        // These bytes feed the same compress, XOR and sign steps as every other call.
        byte[] requestContent = request.toByteArray();

        // The level is appended as plain text, because in the binary dump it would not read as a
        // number.
        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.logVerbose("[updatePlayerInfo] requestContet => " + new String(requestContent, "utf-8") + " level:" + level);
            } catch (Exception e) {
            }
        }

        // MODIFY_USER is the endpoint for this player update; the request is otherwise processed
        // like syncPlayerInfo.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.MODIFY_USER);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[updatePlayerInfo] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // A gzip body here still has to be XORed and signed; the content-encoding header only says
        // that the un-XORed bytes are gzip data.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[updatePlayerInfo] hasGzip ");
        } else {
            // Short payloads skip gzip; the same byte array is then XORed directly.
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[updatePlayerInfo] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        // Same diagnostic line as the other calls, tagged updatePlayerInfo so it can be found in
        // logs.
        if (AppLogger.isEnabled())
            AppLogger.log("[updatePlayerInfo] 更新玩家信息 bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // Same transport as the other calls; an ActionCallback ends in exactly one of onSuccess()
        // or onFailure(code, msg).
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                // Failure text is logged at info level rather than verbose, so it appears under a
                // less detailed log setting.
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[updatePlayerInfo] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                if (null != callback) {
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
                // The reply is decoded only for the verbose log; with logging off, the body is
                // never read.
                if (LogUtil.isLogEnabled()) {
                    try {
                        byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());

                        LogUtil.logVerbose("[updatePlayerInfo] responseContent => " + new String(responseContent, "utf-8"));
                    } catch (Exception e) {
                    }
                }
                // Success means HttpClient reported success; no field of the reply is checked
                // before it is reported.
                if (null != callback) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Asks the server to add userId to guild gid. No reply field is parsed, so onSuccess()
     * confirms only that HttpClient saw a successful response, not the new membership state.
     */
    @Override
    public void joinGuild(String gid, String userId, final ActionCallback callback) {
        // 构建请求
        GuildGa.GuildJoinRequest request = GuildGa.GuildJoinRequest.newBuilder()
                .setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setGuildId(gid)
                .setUserId(userId)
                .build();

        // A join request carries only app key, platform, guild id and user id, so it is small.
        byte[] requestContent = request.toByteArray();

        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.logVerbose("[joinGuild] requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        // JOIN_GUILD endpoint; the same signing path as the other actions follows.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.JOIN_GUILD);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[joinGuild] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // Compression is decided per request from the serialized bytes, so two joins with
        // different id lengths can differ in encoding.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[joinGuild] hasGzip ");
        } else {
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[joinGuild] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        if (AppLogger.isEnabled())
            AppLogger.log("[joinGuild] bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // The header map and XORed body built above are handed to HttpClient unchanged.
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[joinGuild] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                // Transport errors reach the caller's ActionCallback as they are.
                if (null != callback) {
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
                if (LogUtil.isLogEnabled()) {
                    // The reply is decoded only for logging, and any decode error is ignored.
                    try {
                        byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());

                        LogUtil.logVerbose("[joinGuild] responseContent => " + new String(responseContent, "utf-8"));
                    } catch (Exception e) {
                    }
                }
                // With no callback, a join still happens; the caller just gets no notice.
                if (null != callback) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Requests that guild gid be dismissed on behalf of user. The parameter order is (user, gid),
     * the reverse of quitGuild's (gid, user), so swapped arguments would send a user id as the
     * guild id. The callback gets onSuccess() without reply data.
     */
    @Override
    public void dismissGuild(String user, String gid, final ActionCallback callback) {
        // 构建请求
        GuildGa.GuildDismissRequest request = GuildGa.GuildDismissRequest.newBuilder()
                .setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setGuildId(gid)
                .setUserId(user)
                .build();

        // Serialized dismiss request: app key, platform, guild id and user id.
        byte[] requestContent = request.toByteArray();

        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.logVerbose("[quitGuild] requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        // DISMISS_GUILD endpoint; log lines in this method use the quitGuild tag.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.DISMISS_GUILD);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[quitGuild] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // Same compression rule as the other calls: GzipUtil.shouldCompress looks at the
        // serialized bytes.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[quitGuild] hasGzip ");
        } else {
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[quitGuild] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        if (AppLogger.isEnabled())
            AppLogger.log("[quitGuild] bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // Posts the signed dismiss request; the result arrives only through the HttpCallback.
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[quitGuild] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                // The caller receives HttpClient's error code and message as they are.
                if (null != callback) {
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
                if (LogUtil.isLogEnabled()) {
                    try {
                        // Decoded with the app key only for the verbose log.
                        byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());

                        LogUtil.logVerbose("[quitGuild] responseContent => " + new String(responseContent, "utf-8"));
                    } catch (Exception e) {
                    }
                }
                // Reports success without reading any reply field.
                if (null != callback) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Fetches offline messages for targetId, sending localLastCTime as the request's ctime and
     * each msgTypes entry as a repeated type value. On success every returned message is converted
     * by GuildModelConverter.toMessage into the OfflineMessage.Message type the callback takes. A
     * decode, parse or conversion exception becomes onFailure(204, message) instead of escaping
     * the HTTP callback.
     */
    @Override
    public void getOfflineMsgList(String targetId, int[] msgTypes, long localLastCTime,
                                  final GuildMessageCallback callback) {
        // 构建请求
        OfflineMessageGa.MessageGetRequest.Builder builder = OfflineMessageGa.MessageGetRequest.newBuilder()
                .setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setTid(targetId)
                .setCtime(localLastCTime);

        // This log and the per-type ones below call logVerbose without checking isLogEnabled
        // first, unlike the body dumps.
        LogUtil.logVerbose("[getOfflineMsgs] getOfflineMsgs targetId=> " + targetId
                + " localLastCTime:" + localLastCTime
                + " platform:" + GuildApi.getCode()
        );

        // Types are added in array order: {1, 3} logs twice and adds type 1, then type 3. An empty
        // array adds none, and a null array throws at msgTypes.length before any request is built.
        for (int i = 0; i < msgTypes.length; i++) {

            LogUtil.logVerbose("[getOfflineMsgs] getOfflineMsgs msgTypes=> " + msgTypes[i]);

            builder.addType(msgTypes[i]);
        }

        // The builder is frozen after all types are added, so the serialized body carries the full
        // type list.
        OfflineMessageGa.MessageGetRequest request = builder.build();

        byte[] requestContent = request.toByteArray();

        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.logVerbose("[getOfflineMsgs] requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        // GET_OUTLINE_MSG is the endpoint that returns the message list.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.GET_OUTLINE_MSG);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[getOfflineMsgs] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // Requests with many types produce a longer body and are more likely to pass the
        // compression check.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[getOfflineMsgs] hasGzip ");
        } else {
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[getOfflineMsgs] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        if (AppLogger.isEnabled())
            AppLogger.log("[getOfflineMsgs]  bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // The GuildMessageCallback gets either a converted list or a failure with a code.
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[getOfflineMsgs] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                // Transport failures keep HttpClient's own code; only local parse failures use
                // 204.
                if (null != callback) {
                    callback.onFailure(errorCode, errorMsg);
                }

            }

            @Override
            public void onSuccess(HttpResponse response) {
                // Decoding, parsing and conversion share one try, so a malformed body reaches the
                // caller as onFailure(204, ...) instead of throwing inside HttpClient's callback.
                try {
                    // Unlike the action calls, the reply is always decoded here, because it is
                    // needed for parsing and not only for logging.
                    byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());
                    if (LogUtil.isLogEnabled()) {
                        try {
                            LogUtil.logVerbose("[getOfflineMsgs] responseContent => " + new String(responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    // The decoded bytes are parsed directly as MessageListResponse; no gunzip step
                    // is applied to the reply in this code.
                    OfflineMessageGa.MessageListResponse response2 =
                            OfflineMessageGa.MessageListResponse.parseFrom(responseContent);
                    List<OfflineMessageGa.Message> list = response2.getListList();

                    // The converted list keeps the server's order. An empty reply list still
                    // reaches onSuccess, as an empty list.
                    List<OfflineMessage.Message> mList = new ArrayList<>();
                    for (OfflineMessageGa.Message each : list) {
                        mList.add(GuildModelConverter.toMessage(each));
                    }

                    if (null != callback) {
                        callback.onSuccess(mList);
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                    if (null != callback) {
                        // 204 is the code this class uses for local decode or conversion failures;
                        // getLocalizedMessage can be null for exceptions created without a
                        // message.
                        callback.onFailure(204, e.getLocalizedMessage());
                    }
                }
            }
        });

    }

    /**
     * Loads the members of guild gid, converts each with GuildModelConverter.toPlayer and leaves
     * out entries whose role equals GuildRole.NO_GUILD's value. The callback receives the filtered
     * list, or onFailure(204, e.getMessage()) when the reply cannot be parsed or converted.
     */
    @Override
    public void fetchGuildMembers(String gid, final GuildMembersCallback callback) {
        // 构建请求
        GuildGa.GuildGetMembersRequest request = GuildGa.GuildGetMembersRequest.newBuilder()
                .setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setGuildId(gid)
                .build();

        // The request holds only app key, platform and guild id.
        byte[] requestContent = request.toByteArray();

        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.logVerbose("[getGuildMembers] requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        // GET_GUILD_USERS is the member-list endpoint.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.GET_GUILD_USERS);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[getGuildMembers] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // Same per-request compression choice as every other call.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[getGuildMembers] hasGzip ");
        } else {
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[getGuildMembers] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        if (AppLogger.isEnabled())
            AppLogger.log("[getGuildMembers]  bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // The reply to this post is parsed into members in onSuccess below.
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[getGuildMembers] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                if (null != callback) {
                    // A transport failure is passed on with HttpClient's code; no partial list is
                    // delivered.
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    // Decoded with the app key before parsing; the verbose dump below uses the
                    // decoded bytes.
                    byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());
                    if (LogUtil.isLogEnabled()) {
                        try {
                            LogUtil.logVerbose("[getGuildMembers] responseContent => " + new String(responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    // Parsed as GuildGetMembersResponse; a body of the wrong type or a corrupt
                    // body throws into the catch.
                    GuildGa.GuildGetMembersResponse response2 = GuildGa.GuildGetMembersResponse.parseFrom(responseContent);

                    List<GuildGa.Player> players = response2.getMemberList();

                    List<Guild.Player> list = new ArrayList<>();
                    // The null check guards the loop. A generated protobuf repeated getter returns
                    // an empty list, which simply yields no members.
                    if (null != players) {
                        for (GuildGa.Player each : players) {
                            // Example: three returned members, one with the NO_GUILD role value,
                            // give a two-element list; kept members stay in server order.
                            if (each.getRole() != GuildRole.NO_GUILD.getValue()) {
                                list.add(GuildModelConverter.toPlayer(each));
                            }
                        }
                    }
                    if (null != callback) {
                        callback.onSuccess(list);
                    }

                } catch (Exception e) {
                    LogUtil.logException(e);
                    if (null != callback) {
                        // This method passes e.getMessage() as the failure text, where the other
                        // queries pass getLocalizedMessage().
                        callback.onFailure(204, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Asks the server to remove user from guild gid; arguments are (gid, user), unlike
     * dismissGuild's (user, gid). The callback gets onSuccess() without reply data.
     */
    @Override
    public void quitGuild(String gid, String user, final ActionCallback callback) {
        // 构建请求
        GuildGa.GuildQuitRequest request = GuildGa.GuildQuitRequest.newBuilder()
                .setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setGuildId(gid)
                .setUserId(user)
                .build();

        // Serialized quit request with app key, platform, guild id and user id.
        byte[] requestContent = request.toByteArray();

        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.logVerbose("[quitGuild] requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        // QUIT_GUILD endpoint; its log tag is also used by dismissGuild, so the url line tells the
        // two apart.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.QUIT_GUILD);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[quitGuild] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // The compression decision is made fresh for this body.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[quitGuild] hasGzip ");
        } else {
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[quitGuild] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        if (AppLogger.isEnabled())
            AppLogger.log("[quitGuild] bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // Posts the signed quit request.
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[quitGuild] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                // Forwards HttpClient's failure to the caller unchanged.
                if (null != callback) {
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
                if (LogUtil.isLogEnabled()) {
                    try {
                        // The reply is decoded only for the verbose log.
                        byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());

                        LogUtil.logVerbose("[quitGuild] responseContent => " + new String(responseContent, "utf-8"));
                    } catch (Exception e) {
                    }
                }
                // onSuccess() is sent without checking any reply field.
                if (null != callback) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Requests recommended guilds for userId at the given level. index and number are sent as
     * given, with no range check here, so zero or negative values reach the server unchanged. Each
     * returned GuildGa.GuildInfo is converted with GuildModelConverter.toGuildInfo, and the
     * FailureCallback receives that list through onSuccess.
     */
    @Override
    public void getRecommendedGuilds(String userId, int level, int index, int number, final FailureCallback callback) {
        // 构建请求
        GuildGa.GuildGetRecommondedGuildsRequest request = GuildGa.GuildGetRecommondedGuildsRequest.newBuilder()
                .setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setUserId(userId)
                .setLevel(level)
                .setIndex(index)
                .setNumber(number)
                .build();

        // The four caller values plus app key and platform make up the body.
        byte[] requestContent = request.toByteArray();

        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.logVerbose("[getRecommondedGuilds] requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        // RECOMMONDED_GUILDS endpoint, spelled as it stands in GuildApi.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.RECOMMONDED_GUILDS);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[getRecommondedGuilds] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // Same gzip rule as the other requests.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[getRecommondedGuilds] hasGzip ");
        } else {
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[getRecommondedGuilds] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        if (AppLogger.isEnabled())
            AppLogger.log("[getRecommondedGuilds] bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // The reply is parsed into GuildInfo objects in onSuccess below.
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[getRecommondedGuilds] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                if (null != callback) {
                    // Network or server failures keep their original code.
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    // The body must be decoded with the app key before protobuf can parse it.
                    byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());
                    if (LogUtil.isLogEnabled()) {
                        try {
                            LogUtil.logVerbose("[getRecommondedGuilds] responseContent => " + new String(responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    // Parsed as GuildGetRecommondedGuildsResponse; getGuildInfoList never returns
                    // null for a generated repeated field.
                    GuildGa.GuildGetRecommondedGuildsResponse response2 = GuildGa.GuildGetRecommondedGuildsResponse.parseFrom(responseContent);
                    List<GuildGa.GuildInfo> gList = response2.getGuildInfoList();

                    List<Guild.GuildInfo> mList = new ArrayList<>();
                    // Conversion keeps the server's order; an empty reply gives an empty list, not
                    // a failure.
                    for (GuildGa.GuildInfo each : gList) {
                        mList.add(GuildModelConverter.toGuildInfo(each));
                    }

                    if (null != callback) {
                        callback.onSuccess(mList);
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                    if (null != callback) {
                        // Any parse or conversion exception becomes code 204.
                        callback.onFailure(204, e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * Fetches one player's record by uid. Unlike the list queries, the decoded body is parsed
     * straight into Guild.Player without a GuildModelConverter step, so the reply must already
     * match that message layout. Failures follow the 204 rule for local parse errors.
     */
    @Override
    public void fetchPlayerInfo(String uid, final PlayerCallback callback) {
        // 构建请求
        GuildGa.GuildGetUserInfoRequest request = GuildGa.GuildGetUserInfoRequest.newBuilder()
                .setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setUserId(uid)
                .build();

        // The request carries only app key, platform and user id.
        byte[] requestContent = request.toByteArray();

        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.logVerbose("[getUserInfo] requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        // GET_USER_INFO endpoint.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.GET_USER_INFO);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[getUserInfo] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // Compression follows the same threshold check as every call.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[getUserInfo] hasGzip ");
        } else {
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[getUserInfo] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        if (AppLogger.isEnabled())
            AppLogger.log("[getUserInfo] 获取玩家信息 bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // Posts the signed lookup; the player arrives in onSuccess.
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[getUserInfo] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                if (null != callback) {
                    // Transport errors are forwarded unchanged.
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    // Decoded with the app key before parsing.
                    byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());

                    if (LogUtil.isLogEnabled()) {
                        try {
                            LogUtil.logVerbose("[getUserInfo] responseContent => " + new String(responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }

                    // A reply that is not a valid Guild.Player throws into the catch; a valid but
                    // empty body parses to a default player and is still delivered.
                    Guild.Player info = Guild.Player.parseFrom(responseContent);
                    if (null != callback) {
                        callback.onSuccess(info);
                    }

                } catch (Exception e) {
                    LogUtil.logException(e);
                    if (null != callback) {
                        // Local decode or parse errors use code 204.
                        callback.onFailure(204, e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * Reports the user's action on offline message mid. state is sent as the action field without
     * validation here, and the ActionCallback gets onSuccess() with no reply data.
     */
    @Override
    public void handleOfflineMsg(String mid, String uid, int state, final ActionCallback callback) {
        // 构建请求
        OfflineMessageGa.MessageHandleRequest request = OfflineMessageGa.MessageHandleRequest.newBuilder()
                .setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setUserId(uid)
                .setMessageId(mid)
                .setAction(state)
                .build();

        // The request holds app key, platform, user id, message id and action.
        byte[] requestContent = request.toByteArray();

        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.logVerbose("[handleOfflineMsg] requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        // HANDLE_OUTLINE_MSG endpoint.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.HANDLE_OUTLINE_MSG);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[handleOfflineMsg] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // The usual gzip decision applies to this small body too.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[handleOfflineMsg] hasGzip ");
        } else {
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[handleOfflineMsg] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        if (AppLogger.isEnabled())
            AppLogger.log("[handleOfflineMsg] bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // Posts the signed action request.
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[handleOfflineMsg] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                if (null != callback) {
                    // The caller receives HttpClient's failure as it is.
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
                if (LogUtil.isLogEnabled()) {
                    try {
                        // Decoding happens only inside the verbose logging branch.
                        byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());

                        LogUtil.logVerbose("[handleOfflineMsg] responseContent => " + new String(responseContent, "utf-8"));
                    } catch (Exception e) {
                    }
                }
                // Success is reported without inspecting the reply.
                if (null != callback) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Fetches guild gid's details and parses the decoded body directly as Guild.GuildInfo, without
     * the converter used by the list queries. The callback gets that object or a failure; local
     * parse errors are reported with code 204.
     */
    @Override
    public void fetchGuildInfo(String gid, final GuildInfoCallback callback) {
        // 构建请求
        GuildGa.GuildGetInfoRequest request = GuildGa.GuildGetInfoRequest.newBuilder()
                .setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setGuildId(gid)
                .build();

        // The request holds only app key, platform and guild id.
        byte[] requestContent = request.toByteArray();

        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.logVerbose("[getGuildInfo] requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        // GET_GUILD_INFO endpoint.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.GET_GUILD_INFO);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[getGuildInfo] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // Same compression check as the other calls.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[getGuildInfo] hasGzip ");
        } else {
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[getGuildInfo] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        if (AppLogger.isEnabled())
            AppLogger.log("[getGuildInfo] 获取公会信息 bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // Posts the signed request; the guild object is built in onSuccess.
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[getGuildInfo] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                if (null != callback) {
                    // Server or transport failures keep their original code.
                    callback.onFailure(errorCode, errorMsg);
                }

            }

            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    // Decoded with the app key first; parseFrom below needs the plain protobuf
                    // bytes.
                    byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());

                    if (LogUtil.isLogEnabled()) {
                        try {
                            LogUtil.logVerbose("[getGuildInfo] responseContent => " + new String(responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }

                    // A default GuildInfo can come back from an empty body; no field check is done
                    // before delivery.
                    Guild.GuildInfo guildInfo = Guild.GuildInfo.parseFrom(responseContent);
                    if (null != callback) {
                        callback.onSuccess(guildInfo);
                    }

                } catch (Exception e) {
                    LogUtil.logException(e);
                    if (null != callback) {
                        // Decode or parse exceptions become code 204.
                        callback.onFailure(204, e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends a full set of guild attributes for gid on behalf of user. title is written to the name
     * field and desc to description. teamType.getValue() is called while building, so a null
     * teamType throws before anything is sent, as does a null string argument. The callback gets
     * onSuccess() without reply data.
     */
    @Override
    public void updateGuildInfo(String user, String gid, String title, String badge, String desc, int level, String geo, GuildType teamType, final ActionCallback callback) {
        // 构建请求
        GuildGa.GuildModifyRequest request = GuildGa.GuildModifyRequest.newBuilder()
                .setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setUserId(user)
                .setGuildId(gid)
                .setBadge(badge)
                .setName(title)
                .setDescription(desc)
                .setLevel(level)
                .setGeo(geo)
                .setType(teamType.getValue())
                .build();

        // This is the largest request body among the action calls, so it is the most likely to be
        // gzipped.
        byte[] requestContent = request.toByteArray();

        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.logVerbose("[modifyGuildInfo] requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        // MODIFY_GUILD endpoint.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.MODIFY_GUILD);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[modifyGuildInfo] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // Whether gzip is used depends on the combined size of the text fields.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[modifyGuildInfo] hasGzip ");
        } else {
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[modifyGuildInfo] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        if (AppLogger.isEnabled())
            AppLogger.log("[modifyGuildInfo] 更新公会信息 bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // Posts the signed modification.
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[modifyGuildInfo] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                if (null != callback) {
                    // Failures are forwarded unchanged.
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
                if (LogUtil.isLogEnabled()) {
                    try {
                        // Decoded only for the verbose log.
                        byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());

                        LogUtil.logVerbose("[modifyGuildInfo] responseContent => " + new String(responseContent, "utf-8"));
                    } catch (Exception e) {
                    }
                }
                // Success carries no updated guild data; callers that need it can call
                // fetchGuildInfo.
                if (null != callback) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Asks the server to move guild gid from user from to user to; swapping the two arguments
     * reverses the request. The callback gets onSuccess() with no reply data.
     */
    @Override
    public void transferGuild(String gid, String from, String to, final ActionCallback callback) {
        // 构建请求
        GuildGa.GuildTransferRequest request = GuildGa.GuildTransferRequest.newBuilder()
                .setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setGuildId(gid)
                .setFrom(from)
                .setTo(to)
                .build();

        // The body carries app key, platform, guild id and both user ids.
        byte[] requestContent = request.toByteArray();

        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.logVerbose("[transferGuild] requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        // TRANSFER_GUILD endpoint.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.TRANSFER_GUILD);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[transferGuild] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // Same per-request gzip decision as the others.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[transferGuild] hasGzip ");
        } else {
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[transferGuild] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        if (AppLogger.isEnabled())
            AppLogger.log("[transferGuild] 用户转移接口 bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // Posts the signed transfer.
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[transferGuild] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                if (null != callback) {
                    // HttpClient's code and message go to the caller unchanged.
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
                if (LogUtil.isLogEnabled()) {
                    try {
                        // Decoded with the app key only to print it.
                        byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());

                        LogUtil.logVerbose("[transferGuild] responseContent => " + new String(responseContent, "utf-8"));
                    } catch (Exception e) {
                    }
                }
                // Success is reported without reading the reply.
                if (null != callback) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Validates and stores the configuration that every request reads. A null config or a null
     * context throws RuntimeException before any field changes, so a failed call leaves an earlier
     * config in place. If the manifest lookup throws, only its message is logged and appKey keeps
     * its previous value, which is empty on the first init.
     */
    @Override
    public void init(AppConfig adConfig) {
        if (null == adConfig || null == adConfig.getContext()) {
            throw new RuntimeException("Context is null!");
        }
        // Must be stored before the manifest lookup below, which reads the context through config.
        this.config = adConfig;

        try {
            appKey = ManifestUtil.readMetaData(config.getContext(), "APP_KEY");
            // Example: with no APP_KEY metadata or an empty one, appKey becomes the application's
            // package name.
            if (TextUtils.isEmpty(appKey)) {
                appKey = config.getContext().getPackageName();
            }
        } catch (Exception e) {
            LogUtil.logInfo(e.getLocalizedMessage());
        }

    }

    /**
     * Fetches ranking entries for ranking_id between start_index and end_index, filtered by geo.
     * This request sets no platform field. The callback receives the raw GuildGa.GuildInfo list
     * from the reply without conversion to Guild.GuildInfo. Parse failures follow the same 204
     * rule as the other queries.
     */
    @Override
    public void queryRanking(String ranking_id, int start_index, int end_index, String geo, final RankCallback callback) {
        // 构建请求
        GuildGa.GuildRankingReq request = GuildGa.GuildRankingReq.newBuilder()
                .setAppKey(config.getAppKey())
                .setRankingId(ranking_id)
                .setStartIndex(start_index)
                .setEndIndex(end_index)
                .setGeo(geo)
                .build();

        // The body holds app key, ranking id, both indices and geo.
        byte[] requestContent = request.toByteArray();

        if (LogUtil.isLogEnabled()) {
            try {
                // The raw arguments are logged before the binary dump, so the numeric indices
                // appear as readable text.
                LogUtil.logVerbose("[getRankingSorce] ranking_id：" + ranking_id + " start_index:" + start_index
                        + "end_index:" + end_index + "geo:" + geo);
                LogUtil.logVerbose("[getRankingSorce] requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        // GUILD_RANKING endpoint.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.GUILD_RANKING);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[getRankingSorce] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // The ranking request is small, but the same compression check still runs.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[getRankingSorce] hasGzip ");
        } else {
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[getRankingSorce] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        if (AppLogger.isEnabled())
            AppLogger.log("[getRankingSorce] 获取公会排行榜 bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // Posts the signed ranking request.
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[getRankingSorce] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                if (null != callback) {
                    // Failures are forwarded unchanged.
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    // Decoded with the app key before parsing.
                    byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());

                    if (LogUtil.isLogEnabled()) {
                        try {
                            LogUtil.logVerbose("[getRankingSorce] responseContent => " + new String(responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }

                    // Parsing and list extraction happen in one expression; an empty ranking still
                    // reaches onSuccess, as an empty list.
                    List<GuildGa.GuildInfo> rankListList = GuildGa.GuildRankingResp.parseFrom(responseContent).getListList();
                    if (callback != null)
                        callback.onSuccess(rankListList);


                } catch (Exception e) {
                    LogUtil.logException(e);
                    if (callback != null) {
                        // Local parse errors use code 204.
                        callback.onFailure(204, e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends one offline message from fid to tid within guild gid, with a type code and text
     * content. The request is an OfflineMessageGa.Message, the same type the fetch methods
     * receive. Its mid is a fresh UUID per call, separate from the nid header, so a caller that
     * retries after a failure creates a new message id each time.
     */
    @Override
    public void sendMessage(String fid, String tid, String gid, int type, String content,
                            final ActionCallback callback) {
        // 构建请求
        OfflineMessageGa.Message request = OfflineMessageGa.Message.newBuilder()
                .setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setMid(UUID.randomUUID().toString())
                .setFid(fid)
                .setTid(tid)
                .setGuildId(gid)
                .setType(type)
                .setContent(content)
                .build();

        // The content string makes this body variable in size, which decides whether it is
        // gzipped.
        byte[] requestContent = request.toByteArray();

        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.logVerbose("[sendOfflineMsg] requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        // SEND_OUTLINE_MSG endpoint.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.SEND_OUTLINE_MSG);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[sendOfflineMsg] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // Long message content is the usual reason this branch is taken for this call.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[sendOfflineMsg] hasGzip ");
        } else {
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[sendOfflineMsg] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        if (AppLogger.isEnabled())
            AppLogger.log("[sendOfflineMsg] 发送离线消息 bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // Posts the signed message.
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[sendOfflineMsg] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                if (null != callback) {
                    // The caller gets HttpClient's failure code and text.
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
                if (LogUtil.isLogEnabled()) {
                    try {
                        // Decoded only for the verbose log.
                        byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());

                        LogUtil.logVerbose("[sendOfflineMsg] responseContent => " + new String(responseContent, "utf-8"));
                    } catch (Exception e) {
                    }
                }
                if (null != callback) {
                    // Success does not return the server's copy of the message or its id.
                    callback.onSuccess();
                }
            }
        });

    }

    /**
     * Searches guilds by keyword for userId, sending index and number as given. Each match is
     * converted with GuildModelConverter.toGuildInfo, and the list goes to the FailureCallback's
     * onSuccess. Local parse failures are reported as 204.
     */
    @Override
    public void searchGuilds(String userId, String value, int index, int number, final FailureCallback callback) {
        // 构建请求
        GuildGa.GuildSearchGuildRequest searchGuildRequest = GuildGa.GuildSearchGuildRequest.newBuilder()
                .setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setUserId(userId)
                .setKeyword(value)
                .setIndex(index)
                .setNumber(number)
                .build();
        // The keyword is logged without an isLogEnabled check, before the request is serialized.
        LogUtil.logVerbose("[2.0通过关键字搜索] keyword => " + value);
        // Serialized search request; a null keyword would already have thrown in setKeyword.
        byte[] requestContent = searchGuildRequest.toByteArray();

        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.logVerbose("[searchGuilds] requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        // SEARCH_GUILDS endpoint.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.SEARCH_GUILDS);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[searchGuilds] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // Longer keywords make the body larger, but the compression decision is the same helper
        // call as elsewhere.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[searchGuilds] hasGzip ");
        } else {
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[searchGuilds] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        if (AppLogger.isEnabled())
            AppLogger.log("[searchGuilds] bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // Posts the signed search.
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[searchGuilds] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                if (null != callback) {
                    // Transport failures are forwarded as they are.
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    // Decoded with the app key before parsing.
                    byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());

                    if (LogUtil.isLogEnabled()) {
                        try {
                            LogUtil.logVerbose("[searchGuilds] responseContent => " + new String(responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }

                    // Parsed as GuildSearchGuildResponse; a corrupt body throws into the catch.
                    GuildGa.GuildSearchGuildResponse response2 =
                            GuildGa.GuildSearchGuildResponse.parseFrom(responseContent);
                    List<GuildGa.GuildInfo> list = response2.getGuildList();

                    List<Guild.GuildInfo> mList = new ArrayList<>();
                    // Matches keep the server's order; no matches give an empty list delivered as
                    // success.
                    for (GuildGa.GuildInfo each : list) {
                        mList.add(GuildModelConverter.toGuildInfo(each));
                    }

                    if (null != callback) {
                        callback.onSuccess(mList);
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                    if (null != callback) {
                        // Code 204 marks decode or conversion failures.
                        callback.onFailure(204, e.getLocalizedMessage());
                    }
                }
            }
        });

    }

    /**
     * Fetches up to 50 valid offline messages for guild gid, filtered by the given types. The
     * count is fixed in code, so callers cannot ask for more per call. Reply handling matches
     * getOfflineMsgList: parse a MessageListResponse, convert each entry with
     * GuildModelConverter.toMessage, and report local errors as 204.
     */
    @Override
    public void getOfflineValidMsgs(String gid, final int[] type, final GuildMessageCallback callback) {
        // 构建请求
        OfflineMessageGa.MessageGetValidRequest.Builder builder = OfflineMessageGa.MessageGetValidRequest.newBuilder()
                .setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setGid(gid)
                .setCount(50);

        // Logged through Logger.verbose, a different logger from the LogUtil calls around it.
        Logger.verbose("[getOfflineValidMsgs] Count => " + 50);

        // Each entry becomes one validType value, in order; an empty array adds none, and a null
        // array throws here before any request is built.
        for (int i = 0; i < type.length; i++) {
            builder.addValidType(type[i]);
        }

        // Built after all types are added, so the body holds the full filter.
        OfflineMessageGa.MessageGetValidRequest request = builder.build();

        byte[] requestContent = request.toByteArray();

        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.logVerbose("[getOfflineValidMsgs] requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        // GET_VALID_OUTLINE_MSG endpoint.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.GET_VALID_OUTLINE_MSG);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[getOfflineValidMsgs] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // Compression is decided on the finished body.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[getOfflineValidMsgs] hasGzip ");
        } else {
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[getOfflineValidMsgs] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        if (AppLogger.isEnabled())
            AppLogger.log("[getOfflineValidMsgs]  bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // Posts the signed query.
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[getOfflineValidMsgs] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                if (null != callback) {
                    // Failures keep HttpClient's code.
                    callback.onFailure(errorCode, errorMsg);
                }

            }

            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    // Decoded with the app key before parsing.
                    byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());
                    if (LogUtil.isLogEnabled()) {
                        try {
                            LogUtil.logVerbose("[getOfflineValidMsgs] responseContent => " + new String(responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    // Same response type as getOfflineMsgList, so both methods share the
                    // converter.
                    OfflineMessageGa.MessageListResponse response2 =
                            OfflineMessageGa.MessageListResponse.parseFrom(responseContent);
                    List<OfflineMessageGa.Message> list = response2.getListList();

                    // The converted list keeps the server's order; an empty reply is still a
                    // success.
                    List<OfflineMessage.Message> mList = new ArrayList<>();
                    for (OfflineMessageGa.Message each : list) {
                        mList.add(GuildModelConverter.toMessage(each));
                    }

                    if (null != callback) {
                        callback.onSuccess(mList);
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                    if (null != callback) {
                        // Local decode errors use code 204.
                        callback.onFailure(204, e.getLocalizedMessage());
                    }
                }
            }
        });

    }

    /**
     * Creates a guild owned by user. The reply supplies only the new guild id and a creation time.
     * The GuildInfo passed to the callback is assembled locally from the arguments plus those two
     * values, so it reflects what was requested, not a fresh read from the server.
     */
    @Override
    public void createGuild(String user, String title, String badge, String desc, int level, String geo,
                            GuildType teamType, final GuildInfoCallback callback) {
        // 构建请求
        GuildGa.GuildCreateRequest request = GuildGa.GuildCreateRequest.newBuilder()
                .setAppKey(config.getAppKey())
                .setPlatform(GuildApi.getCode())
                .setUserId(user)
                .setBadge(badge)
                .setName(title)
                .setDescription(desc)
                .setLevel(level)
                .setGeo(geo)
                .setType(teamType.getValue())
                .build();

        // Carries all creation attributes; teamType must be non-null because getValue() is called
        // while building.
        byte[] requestContent = request.toByteArray();

        if (LogUtil.isLogEnabled()) {
            try {
                LogUtil.logVerbose("[createGuild] requestContet => " + new String(requestContent, "utf-8"));
            } catch (Exception e) {
            }
        }

        // CREATE_GUILD endpoint.
        String url = GuildApi.buildUrl(GuildApi.Endpoint.CREATE_GUILD);

        if (LogUtil.isLogEnabled()) {
            LogUtil.logVerbose("[createGuild] url=> " + url);
        }

        // 随机字符串
        String nid = CryptoUtil.randomUuid();

        // 判断是否压缩
        boolean hasGzip = GzipUtil.shouldCompress(requestContent);

        // 压缩
        byte[] compressedData = null;
        // The gzip choice depends on the text fields' combined size.
        if (hasGzip) {
            try {
                compressedData = GzipUtil.gzipCompress(requestContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (AppLogger.isEnabled()) AppLogger.log("[createGuild] hasGzip ");
        } else {
            compressedData = requestContent;
            if (AppLogger.isEnabled()) AppLogger.log("[createGuild] not hasGzip ");
        }

        // 异或
        byte[] xor = CryptoUtil.xorBytes(compressedData, config.getAppKey());

        // 生成签名
        String md5 = CryptoUtil.md5Hex(xor, nid);

        if (AppLogger.isEnabled())
            AppLogger.log("[createGuild] 创建公会 bid:" + config.getAppKey() + " nid:" + nid + " xor:" + xor +
                    " sign:" + md5 + " 是否压缩:" + hasGzip);

        // 构建header
        Map headers = buildHeaders(config.getAppKey(), nid, md5, hasGzip);

        // Posts the signed creation request; success handling below builds the result.
        HttpClient.post(url, GuildApi.getVersion(), null, true, headers, xor, new HttpCallback() {
            @Override
            public void onFailure(HttpResponse response, int errorCode, String errorMsg) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.logInfo("[createGuild] onFailure errorCode => " + errorCode + "; errorMsg: " + errorMsg);
                }
                if (null != callback) {
                    // Transport failures are forwarded unchanged; no GuildInfo is built.
                    callback.onFailure(errorCode, errorMsg);
                }

            }

            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    // Decoded with the app key before parsing.
                    byte[] responseContent = CryptoUtil.xorBytes(response.body, config.getAppKey());
                    if (LogUtil.isLogEnabled()) {
                        try {
                            LogUtil.logVerbose("[createGuild] responseContent => " + new String(responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }

                    // Parsed as GuildCreateResponse; only guildId and ctime are read from it.
                    GuildGa.GuildCreateResponse response2 = GuildGa.GuildCreateResponse.parseFrom(responseContent);
                    String guildId = response2.getGuildId();
                    long ctime = response2.getCtime();
                    // A ctime below 1000 is treated as missing and replaced by the device clock:
                    // ctime 0 becomes System.currentTimeMillis(), while 5000 is kept as sent.
                    if (ctime < 1000) {
                        ctime = System.currentTimeMillis();
                    }
                    // An empty guild id means no guild was created. That case reports 104 with
                    // "Server error" instead of building an info object, which separates it from
                    // the 204 used for parse exceptions.
                    if (!TextUtils.isEmpty(guildId)) {
                        // count starts at 1 for the owner, help at 0, and ownerId is the creating
                        // user; title fills name and teamType's value fills type, as in the
                        // request.
                        Guild.GuildInfo info = Guild.GuildInfo.newBuilder()
                                .setId(guildId)
                                .setName(title)
                                .setBadge(badge)
                                .setDescription(desc)
                                .setType(teamType.getValue())
                                .setOwnerId(user)
                                .setCount(1)
                                .setCtime(ctime)
                                .setLevel(level)
                                .setHelp(0)
                                .build();

                        if (null != callback) {
                            callback.onSuccess(info);
                        }
                    } else {
                        // 创建公会失败
                        if (null != callback) {
                            // 104 is reported for a reply that parsed but carried no guild id.
                            callback.onFailure(104, "Server error");
                        }
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                    if (null != callback) {
                        // Decode or parse exceptions on creation are reported as 204.
                        callback.onFailure(204, e.getLocalizedMessage());
                    }
                }
            }
        });
    }

}
