/*
 * Stand-in for the game's guild server (HTTPS API + chat gateway), on this machine's loopback. The
 * HTTPS side listens on port 443 with the self-signed certificate of stubs/guild-server.p12 (or
 * the key store named by -Dguildserver.keystore) and serves the /v2/guild/... API from GuildStore:
 * a request body is the protobuf request, gzipped when content-encoding says so, xor'ed with the
 * app key of the x-guild-bid header and signed by x-guild-sn = md5hex(body + x-guild-nid); the
 * answer is the protobuf its caller parses (or nothing), xor'ed with the same key. A bad signature
 * is answered 401, an unknown path 404, a body that does not decode 400, and a refused request
 * with the store's status. The chat gateway (ChatServer, port 52619) serves beside it on the same
 * store. start() serves both in this process; main() runs them as a process of its own.
 */
package guildserver;

import com.fineboost.guildga.p.GuildGa;
import com.fineboost.guildga.p.OfflineMessageGa;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GuildServer {

    public static final int HTTPS_PORT = 443;
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static boolean started;
    private static HttpsServer https;

    private GuildServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        if (https == null) {
            System.out.println("guild stand-in: port " + HTTPS_PORT + " is served already");
            return;
        }
        System.out.println("guild stand-in: HTTPS API on " + https.getAddress() + ", chat on port " + ChatServer.PORT);
        Thread.currentThread().join();
    }

    /** Starts the listeners in this process, unless something already listens on their ports. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            ChatServer chat = new ChatServer(GuildStore.INSTANCE);
            try {
                HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTPS_PORT), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                server.createContext("/", GuildServer::serve);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "guild-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                https = server;
            } finally {
                if (https == null) {
                    chat.close();
                }
            }
            chat.start();
        } catch (BindException e) {
            // another process serves these ports: this one uses it
        } catch (Exception e) {
            throw new IllegalStateException("guild stand-in did not start", e);
        }
        started = true;
    }

    /** Whether start() serves in this process, so that GuildStore.INSTANCE is the store it serves. */
    public static synchronized boolean servesHere() {
        return https != null;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("guildserver.keystore", "stubs/guild-server.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        try {
            String key = exchange.getRequestHeaders().getFirst("x-guild-bid");
            String nid = exchange.getRequestHeaders().getFirst("x-guild-nid");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (key == null || key.isEmpty() || nid == null
                    || !md5Hex(body, nid).equals(exchange.getRequestHeaders().getFirst("x-guild-sn"))) {
                throw new GuildStore.Refused(401, "bad signature");
            }
            byte[] proto = xor(body, key);
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("content-encoding"))) {
                proto = new GZIPInputStream(new ByteArrayInputStream(proto)).readAllBytes();
            }
            MessageLite answer = answer(exchange.getRequestURI().getPath(), proto);
            out = answer == null ? new byte[0] : xor(answer.toByteArray(), key);
        } catch (GuildStore.Refused e) {
            status = e.status;
            out = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            // a body that does not unzip or parse
            status = 400;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream response = exchange.getResponseBody()) {
            response.write(out);
        }
    }

    /** Does what the path asks with the decoded request; the answer is what the caller parses, or null. */
    private static MessageLite answer(String path, byte[] p) throws IOException {
        GuildStore store = GuildStore.INSTANCE;
        switch (path) {
            case "/v2/guild/user/sync": {
                GuildGa.GuildSyncUserInfoRequest r = GuildGa.GuildSyncUserInfoRequest.parseFrom(p);
                store.syncUser(r.getUserId(), r.getName(), r.getLevel(), r.getIcon(), r.getExtendedInfo());
                return null;
            }
            case "/v2/guild/user/update": {
                GuildGa.GuildModifyUserRequest r = GuildGa.GuildModifyUserRequest.parseFrom(p);
                store.updateUser(r.getUserId(), r.getLevel(), r.getScore(), r.getExtendedInfo());
                return null;
            }
            case "/v2/guild/user/info":
                return store.player(GuildGa.GuildGetUserInfoRequest.parseFrom(p).getUserId());
            case "/v2/guild/info":
                return store.guild(GuildGa.GuildGetInfoRequest.parseFrom(p).getGuildId());
            case "/v2/guild/create": {
                GuildGa.GuildCreateRequest r = GuildGa.GuildCreateRequest.parseFrom(p);
                GuildGa.GuildInfo g = store.createGuild(r.getUserId(), r.getName(), r.getBadge(), r.getDescription(),
                        r.getLevel(), r.getGeo(), r.getType());
                return GuildGa.GuildCreateResponse.newBuilder().setGuildId(g.getId()).setCtime(g.getCtime()).build();
            }
            case "/v2/guild/update": {
                GuildGa.GuildModifyRequest r = GuildGa.GuildModifyRequest.parseFrom(p);
                store.modifyGuild(r.getGuildId(), r.getName(), r.getBadge(), r.getDescription(),
                        r.getLevel(), r.getGeo(), r.getType());
                return null;
            }
            case "/v2/guild/search": {
                GuildGa.GuildSearchGuildRequest r = GuildGa.GuildSearchGuildRequest.parseFrom(p);
                return GuildGa.GuildSearchGuildResponse.newBuilder()
                        .addAllGuild(store.search(r.getKeyword(), r.getIndex(), r.getNumber())).build();
            }
            case "/v2/guild/list": {
                GuildGa.GuildGetRecommondedGuildsRequest r = GuildGa.GuildGetRecommondedGuildsRequest.parseFrom(p);
                return GuildGa.GuildGetRecommondedGuildsResponse.newBuilder()
                        .addAllGuildInfo(store.recommended(r.getUserId(), r.getLevel(), r.getIndex(), r.getNumber())).build();
            }
            case "/v2/guild/ranking": {
                GuildGa.GuildRankingReq r = GuildGa.GuildRankingReq.parseFrom(p);
                return GuildGa.GuildRankingResp.newBuilder()
                        .addAllList(store.ranking(r.getStartIndex(), r.getEndIndex())).build();
            }
            case "/v2/guild/members":
                return GuildGa.GuildGetMembersResponse.newBuilder()
                        .addAllMember(store.members(GuildGa.GuildGetMembersRequest.parseFrom(p).getGuildId())).build();
            case "/v2/guild/join": {
                GuildGa.GuildJoinRequest r = GuildGa.GuildJoinRequest.parseFrom(p);
                store.join(r.getGuildId(), r.getUserId());
                return null;
            }
            case "/v2/guild/quit": {
                GuildGa.GuildQuitRequest r = GuildGa.GuildQuitRequest.parseFrom(p);
                store.quit(r.getGuildId(), r.getUserId());
                return null;
            }
            case "/v2/guild/dismiss": {
                GuildGa.GuildDismissRequest r = GuildGa.GuildDismissRequest.parseFrom(p);
                store.dismiss(r.getGuildId(), r.getUserId());
                return null;
            }
            case "/v2/guild/transfer": {
                GuildGa.GuildTransferRequest r = GuildGa.GuildTransferRequest.parseFrom(p);
                store.transfer(r.getGuildId(), r.getFrom(), r.getTo());
                return null;
            }
            case "/v2/guild/message/send":
                store.sendOffline(OfflineMessageGa.Message.parseFrom(p));
                return null;
            case "/v2/guild/message/list": {
                OfflineMessageGa.MessageGetRequest r = OfflineMessageGa.MessageGetRequest.parseFrom(p);
                return OfflineMessageGa.MessageListResponse.newBuilder()
                        .addAllList(store.messagesTo(r.getTid(), r.getCtime(), r.getTypeList())).build();
            }
            case "/v2/guild/message/validList": {
                OfflineMessageGa.MessageGetValidRequest r = OfflineMessageGa.MessageGetValidRequest.parseFrom(p);
                return OfflineMessageGa.MessageListResponse.newBuilder()
                        .addAllList(store.latestOfGuild(r.getGid(), r.getCount(), r.getValidTypeList())).build();
            }
            case "/v2/guild/message/handle": {
                OfflineMessageGa.MessageHandleRequest r = OfflineMessageGa.MessageHandleRequest.parseFrom(p);
                store.handle(r.getUserId(), r.getMessageId(), r.getAction());
                return null;
            }
            default:
                throw new GuildStore.Refused(404, "no such path: " + path);
        }
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }

    private static String md5Hex(byte[] body, String nid) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(body);
            md.update(nid.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
