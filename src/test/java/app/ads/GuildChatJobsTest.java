/*
 * Runs the guild chat jobs against a GuildServer started once per class, with GuildStore as the
 * state shared by all tests. app() makes the app's player president of a fresh guild by writing
 * GuildManager's fields directly. A Peer plays another member over a raw socket, sending
 * length-prefixed protobuf Package frames. Tests start jobs through SdkBridge, wait for JSON-array
 * answers under chatSendMsg through hears or answer, and check what the peer or the store
 * received. end() calls fetchRemoteConfig, which j35 shows drops the chat connection, and then
 * closes any peer socket.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.guild.GuildChatManager;
import app.guild.GuildManager;
import app.sdk.SdkBridge;
import com.cocos.game.ScriptSide;
import com.fineboost.guild.p.Guild;
import com.fineboost.guildga.p.OfflineMessageGa;
import com.fineboost.guildga.p.SocketGa;
import com.google.protobuf.ByteString;
import guildserver.GuildServer;
import guildserver.GuildStore;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import role.GuildRole;

/** J30-J35: each guild chat job started as the script starts it; the other member is a plain socket client. */
@RunWith(RobolectricTestRunner.class)
public class GuildChatJobsTest {
    /**
     * The store persists across tests, so every player, guild and message id carries a fresh UUID
     * to keep tests apart.
     */
    private static final GuildStore server = GuildStore.INSTANCE;
    private final GuildManager manager = GuildManager.getInstance();
    private String me;
    private String gid;
    private Peer peer;

    /** Another member of the guild on a socket of its own, speaking the chat frames. */
    private final class Peer {
        /**
         * Field initializers run before the constructor body, so the player already exists on the
         * server when it joins gid. The enclosing test's gid must be set first, so a Peer is built
         * only after app().
         */
        final String id = player();
        final Socket socket;
        final DataInputStream in;

        Peer() throws IOException {
            server.join(gid, id);
            socket = new Socket("game-server.example", 52619);
            // A silent server makes reads fail after 10 seconds instead of hanging the test.
            socket.setSoTimeout(10_000);
            in = new DataInputStream(socket.getInputStream());
            // Signs in with frame type 1, then pings with an empty type-3 frame; the type-3 reply
            // shows the server has processed the sign-in.
            write(1, SocketGa.SignIn.newBuilder().setAppKey("com.example.app").setUserId(id).setGroupId(gid).build()
                    .toByteString());
            write(3, ByteString.EMPTY);
            next(3); // the answer to the ping: the sign-in is in
        }

        void write(int type, ByteString data) throws IOException {
            byte[] p = SocketGa.Package.newBuilder().setType(type).setData(data).build().toByteArray();
            // Each frame is a two-byte big-endian length followed by the Package bytes, matching
            // readShort in next(). A payload of 32768 bytes or more would not fit in the signed
            // short.
            socket.getOutputStream().write(ByteBuffer.allocate(p.length + 2).putShort((short) p.length).put(p).array());
        }

        /**
         * Reads whole frames and discards any frame whose type differs until a matching one
         * arrives, so unrelated pushes are skipped.
         */
        ByteString next(int type) throws IOException {
            while (true) {
                byte[] frame = new byte[in.readShort()];
                in.readFully(frame);
                SocketGa.Package p = SocketGa.Package.parseFrom(frame);
                if (p.getType() == type) {
                    return p.getData();
                }
            }
        }

        OfflineMessageGa.Message received() throws IOException {
            return OfflineMessageGa.Message.parseFrom(next(4));
        }

        /** Sends a chat message and returns its mid once the server has answered. */
        String send(int type, String content) throws IOException {
            // A random mid makes the server's reply identifiable: the type-5 reply must carry the
            // same mid as the type-4 message.
            String mid = UUID.randomUUID().toString();
            write(4, OfflineMessageGa.Message.newBuilder().setMid(mid).setFid(id).setTid(gid).setGuildId(gid)
                    .setType(type).setContent(content).build().toByteString());
            assertEquals(mid, SocketGa.MessageReply.parseFrom(next(5)).getMid());
            return mid;
        }
    }

    @BeforeClass
    public static void serve() {
        GuildServer.start();
        // The whole class depends on this server answering, so it fails at once if servesHere is
        // false.
        assertTrue("another process serves port 443: stop it", GuildServer.servesHere());
    }

    /** The app's player is the president of a new guild, signed in and cached. */
    @Before
    public void app() throws Exception {
        ScriptSide.start();
        me = player();
        gid = server.createGuild(me, "C" + UUID.randomUUID(), "b", "d", 1, "", 1).getId();
        manager.userId = me;
        manager.userName = server.player(me).getUserName();
        // The server's guild message is serialized and reparsed as the app's Guild.GuildInfo,
        // relying on the two message types sharing a wire layout.
        manager.guildInfo = Guild.GuildInfo.parseFrom(server.guild(gid).toByteArray());
        manager.role = GuildRole.GUILD_PRESIDENT;
    }

    @After
    public void end() throws IOException {
        // Drops the chat connection so the next test starts disconnected.
        SdkBridge.fetchRemoteConfig();
        if (peer != null) {
            peer.socket.close();
        }
    }

    private static String player() {
        String id = "u" + UUID.randomUUID();
        // The user name is "N" followed by the first six characters after the "u".
        server.syncUser(id, "N" + id.substring(1, 7), 1, "i", "{}");
        return id;
    }

    private static String json(Object... values) {
        return new JSONArray(Arrays.asList(values)).toString();
    }

    /** Connects with a message of the guild's in its history, and waits for that history. */
    private void connect() throws InterruptedException {
        // The history message id is "m" plus the guild id, so it is unique to this guild.
        OfflineMessageGa.Message said = server.addMessage(OfflineMessageGa.Message.newBuilder().setMid("m" + gid)
                .setFid(me).setTid(gid).setGuildId(gid).setType(1).setContent("hello").build());
        SdkBridge.hideBanner();
        // "9999" means the connection succeeded. The history row holds type, mid, sender, guild,
        // content and a trailing "3".
        assertEquals("9999", ScriptSide.await("chatConnect"));
        hears(json("1", said.getMid(), me, gid, "hello", "3"));
    }

    private void send(String json) {
        // The 'G' and 'ME' placeholders are replaced while they are still single-quoted, and only
        // then do all single quotes become double. Doing the swap first would stop the
        // placeholders from matching.
        SdkBridge.sendNativeEvent(json.replace("'G'", "'" + gid + "'").replace("'ME'", "'" + me + "'").replace("'", "\""));
    }

    /** What the script hears next under chatSendMsg after sending json. */
    private String answer(String json) {
        // Earlier answers are counted so that await waits for the (n+1)th, the one this send
        // causes.
        int n = ScriptSide.heard("chatSendMsg").size();
        send(json);
        return ScriptSide.await("chatSendMsg", n + 1);
    }

    /** Waits until the script has heard value under chatSendMsg. */
    private static void hears(String value) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about ten seconds, running queued looper work each
        // round.
        for (int i = 0; i < 1000 && !ScriptSide.heard("chatSendMsg").contains(value); i++) {
            ScriptSide.idle();
            Thread.sleep(10);
        }
        assertTrue(value + " not in " + ScriptSide.heard("chatSendMsg"), ScriptSide.heard("chatSendMsg").contains(value));
    }

    private static String helpContent(String fname, int requestCount) throws Exception {
        return new JSONObject().put("kind", 1).put("requestCount", requestCount).put("helpedCount", 0)
                .put("fname", fname).toString();
    }

    @Test
    public void j30ConnectLoadsHistoryAndHelpCountAndFailsWithoutGuild() throws Exception {
        connect();
        // A new guild has no help yet, so the count is "0".
        assertEquals("0", ScriptSide.await("chatGetHelpNum"));

        SdkBridge.fetchRemoteConfig();
        manager.resetGuild();
        SdkBridge.hideBanner();
        // The third chatConnect answer follows "9999" from connect and "-1" from the disconnect;
        // connecting without a guild answers "-1".
        assertEquals("-1", ScriptSide.await("chatConnect", 3));
    }

    @Test
    public void j31TextAndHelpRequestReachTheOtherMember() throws Exception {
        peer = new Peer();
        connect();
        send("{'type':1,'content':'hi','gid':'G','sendID':'ME','time':0}");
        OfflineMessageGa.Message text = peer.received();
        hears(json("1", text.getMid(), me, gid, "hi", "3"));
        // The peer's copy keeps the creation time stored on the server.
        assertEquals(server.message(text.getMid()).getCtime(), text.getCtime());

        send("{'type':2,'target':3,'gid':'G','sendID':'ME','time':0}");
        OfflineMessageGa.Message help = peer.received();
        assertEquals(2, help.getType());
        assertEquals(helpContent(manager.userName, 3), help.getContent());
        // A help request arrives as type 2 with content built from the user name and a target of
        // 3. Its row adds "1" and the target "3" to the text row's fields.
        hears(json("2", help.getMid(), me, gid, help.getContent(), "3", "1", "3"));
    }

    @Test
    public void j32GiveHelpOnceAndHearHelpGiven() throws Exception {
        peer = new Peer();
        connect();
        String asked = peer.send(2, helpContent("Peer", 2));
        // The peer's request for 2 shows up at the app as a row ending in "1" and "2".
        hears(json("2", asked, peer.id, gid, helpContent("Peer", 2), "3", "1", "2"));
        send("{'type':110,'getID':'" + asked + "'}");
        hears(json("110", asked));
        // The help the app gave reaches the peer as JSON naming the request, a count of 1 and the
        // giver's name.
        JSONObject given = new JSONObject(peer.received().getContent());
        assertEquals(asked + " 1 " + manager.userName, given.getString("messageId") + " " + given.getInt("count") + " "
                + given.getString("fname"));
        // Giving help also leaves the peer a type-6 message from the app's player in the store.
        List<OfflineMessageGa.Message> gifts = server.messagesTo(peer.id, 0, Arrays.asList(6));
        assertEquals(me, gifts.get(0).getFid());
        // A second gift to the same request answers "10", and an unknown request id answers "-1".
        assertEquals("10", answer("{'type':110,'getID':'" + asked + "'}"));
        assertEquals("-1", answer("{'type':110,'getID':'nope'}"));

        send("{'type':2,'target':3,'gid':'G','sendID':'ME','time':0}");
        String mine = peer.received().getMid();
        peer.send(110, new JSONObject().put("messageId", mine).put("count", 1).put("fname", "Peer").toString());
        // Help received on the app's own request is heard as 110, the request id, the helper and
        // the count.
        hears(json("110", mine, peer.id, "1"));
    }

    /** The requester's own request, helped by two members over the guild API. */
    private void helpedTwice() {
        // The request id "r" plus the player id is the target of both gifts. Each gift comes from
        // a new player and carries a count of 1.
        String request = server.addMessage(OfflineMessageGa.Message.newBuilder().setMid("r" + me).setFid(me)
                .setTid(gid).setGuildId(gid).setType(2).setContent("{}").build()).getMid();
        for (int i = 0; i < 2; i++) {
            server.sendOffline(OfflineMessageGa.Message.newBuilder().setMid(UUID.randomUUID().toString())
                    .setFid(player()).setTid(request).setGuildId(gid).setType(6).setContent("{\"count\":1}").build());
        }
    }

    @Test
    public void j33HelpCount() {
        helpedTwice();
        SdkBridge.loadNativeAd();
        // Two gifts of count 1 give a help count of "2".
        assertEquals("2", ScriptSide.await("chatGetHelpNum"));
    }

    @Test
    public void j34CollectHelpGifts() throws Exception {
        helpedTwice();
        SdkBridge.requestConsent();
        assertEquals("2", ScriptSide.await("chatGetHelpAward"));
        List<OfflineMessageGa.Message> gifts = server.messagesTo(me, 0, Arrays.asList(6));
        assertEquals(2, gifts.size());
        for (OfflineMessageGa.Message gift : gifts) {
            // After collecting, each gift's status is 1.
            assertEquals(1, gift.getStatus());
        }
    }

    @Test
    public void j35DisconnectThenSendingFails() throws Exception {
        connect();
        SdkBridge.fetchRemoteConfig();
        // chatConnect's second answer is "-1" once the connection is dropped.
        assertEquals("-1", ScriptSide.await("chatConnect", 2));
        assertFalse(GuildChatManager.getInstance().isConnected());
        // With no connection, sending a text answers "-1".
        assertEquals("-1", answer("{'type':1,'content':'late','gid':'G','sendID':'ME','time':0}"));
    }
}
