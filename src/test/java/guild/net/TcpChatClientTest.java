/*
 * Drives TcpChatClient with no socket. Frames are built as the server builds them: an
 * OfflineMessageGa.Message from "other", wrapped in a SocketGa.Package and framed by
 * PacketCodec.encode. They reach the client either through the private decodePackets, called by
 * reflection as one read, or through startReceiveLoop reading a stream placed in the private input
 * field. The listener records every callback as a string in heard, and stored results are checked
 * through the same MessageDao under a fresh user id. GuildManager is a shared singleton, so each
 * test resets its user, guild and role first.
 */
package guild.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.chat.listener.ConnectionListener;
import app.chat.listener.MessageListener;
import app.common.HelpRecordCache;
import app.config.AppConfig;
import app.guild.GuildManager;
import com.fineboost.guild.p.Guild;
import com.fineboost.guildga.p.OfflineMessageGa;
import com.fineboost.guildga.p.SocketGa;
import db.MessageDao;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import model.ChatMessage;
import model.HelpMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import role.GuildRole;
import state.ConnectionState;

/** TcpChatClient's handling of what arrives and of what it sends, with no server: packages go in as one read does. */
@RunWith(RobolectricTestRunner.class)
public class TcpChatClientTest {
    private final GuildManager manager = GuildManager.getInstance();
    private final MessageDao dao = new MessageDao(RuntimeEnvironment.getApplication());
    private final List<String> heard = new ArrayList<>();
    private TcpChatClient client;
    private String user;

    @Before
    public void client() {
        HelpRecordCache.init(RuntimeEnvironment.getApplication());
        user = "u" + UUID.randomUUID();
        manager.userId = user;
        manager.guildInfo = Guild.GuildInfo.newBuilder().setId("g").build();
        manager.role = GuildRole.GUILD_MEMBER;
        AppConfig config = new AppConfig(RuntimeEnvironment.getApplication());
        config.setPackageName("com.example.app");
        client = new TcpChatClient(config, dao);
        client.setMessageListener(new MessageListener() {
            public void onSending(ChatMessage m) {
                heard.add("sending " + m.content);
            }

            public void onSendSuccess(ChatMessage m) {
                heard.add("sent " + m.content + " " + m.status);
            }

            public void onSendFailed(ChatMessage m, int code, String msg) {
                heard.add("failed " + m.content + " " + code);
            }

            public void onReceived(ChatMessage m) {
                heard.add("received " + m.type + " " + m.content);
            }

            public void onHelpReceived(String mid, String sid, int count) {
                heard.add("helped " + mid + " " + sid + " " + count);
            }
        });
    }

    /**
     * Package type 4 unless one is given; offlineMessagesKeepTheirText passes 100.
     */
    private static byte[] frame(int type, String content, String mid) {
        return frame(4, type, content, mid);
    }

    private static byte[] frame(int packageType, int type, String content, String mid) {
        // The sender "other" is not the user, and it is the sid that the help test hears back.
        OfflineMessageGa.Message m = OfflineMessageGa.Message.newBuilder().setMid(mid).setFid("other").setTid("g")
                .setGuildId("g").setType(type).setContent(content).setCtime(5).build();
        // The message bytes become the package's data, and the whole package is framed, so
        // decoding has to unwrap both layers.
        return PacketCodec.encode(SocketGa.Package.newBuilder().setType(packageType).setData(m.toByteString()).build().toByteArray());
    }

    /** Hands bytes to the client as one read from the socket. */
    private void read(byte[]... frames) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] f : frames) {
            bytes.write(f);
        }
        // decodePackets is private, so reflection calls it with all frames in one array, as a
        // single socket read would return them.
        Method decode = TcpChatClient.class.getDeclaredMethod("decodePackets", byte[].class);
        decode.setAccessible(true);
        decode.invoke(client, (Object) bytes.toByteArray());
    }

    private int stored(ChatMessage m) {
        return dao.findMessage(m.mid, user).status;
    }

    @Test
    public void packetCodecRoundTripsWithABigEndianLength() {
        byte[] data = new byte[300];
        data[299] = 7;
        byte[] framed = PacketCodec.encode(data);
        // 300 is 0x012C, so the length prefix reads 1 then 44 (1 × 256 + 44), high byte first.
        assertArrayEquals(new byte[]{1, 44}, Arrays.copyOf(framed, 2));
        assertArrayEquals(data, PacketCodec.decode(framed));
        // 40,000 is above 32,767, the largest signed two-byte value, so this checks a length that
        // fits the prefix only when read as unsigned.
        byte[] big = new byte[40_000];
        assertArrayEquals(big, PacketCodec.decode(PacketCodec.encode(big)));
    }

    @Test
    public void framesSplitOverReadsArePutTogetherAndTheServerClosingDisconnects() throws Exception {
        CountDownLatch disconnected = new CountDownLatch(1);
        client.setConnectionListener(new ConnectionListener() {
            public void onConnecting() {
            }

            public void onConnected() {
            }

            public void onDisconnected(int code) {
                disconnected.countDown();
            }

            public void onConnectFailed(int code, String msg) {
            }
        });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(frame(1, "hi", "s1"));
        // second is the offset where the second frame starts, and the cuts below are measured from
        // it.
        int second = bytes.size();
        bytes.write(frame(1, "there", "s2"));
        byte[] all = bytes.toByteArray();
        // three reads: the first frame cut in its data, then the second cut after one byte of its length
        SequenceInputStream input = new SequenceInputStream(Collections.enumeration(Arrays.asList(
                new ByteArrayInputStream(all, 0, 10), new ByteArrayInputStream(all, 10, second + 1 - 10),
                new ByteArrayInputStream(all, second + 1, all.length - second - 1))));
        // The loop reads from this field; once the three chunks are used up, the stream reports
        // its end, which the client treats as the server closing.
        Field in = TcpChatClient.class.getDeclaredField("input");
        in.setAccessible(true);
        in.set(client, input);
        // No connect() ran, so the client is put in the Connected state by hand; the final
        // isConnected check shows that it leaves this state.
        Field state = TcpChatClient.class.getDeclaredField("state");
        state.setAccessible(true);
        state.set(client, ConnectionState.Connected);
        Method loop = TcpChatClient.class.getDeclaredMethod("startReceiveLoop");
        loop.setAccessible(true);
        loop.invoke(client);
        // Waits up to 5 s for the loop to reach the end of the stream and report the disconnect.
        assertTrue(disconnected.await(5, TimeUnit.SECONDS));
        // Each frame is handled once and whole, although both arrived split.
        assertEquals(Arrays.asList("received TEXT hi", "received TEXT there"), heard);
        assertFalse(client.isConnected());
    }

    @Test
    public void offlineMessagesKeepTheirText() throws Exception {
        read(frame(100, 1, "while you were away", "o1"));
        assertEquals(Arrays.asList("received TEXT while you were away"), heard);
        assertEquals("while you were away", dao.findMessage("o1", user).content);
    }

    @Test
    public void twoPackagesInOneReadAreBothHandledAndApplicationsAreNotStored() throws Exception {
        manager.role = GuildRole.GUILD_MANAGER;
        read(frame(1, "hi", "t1"), frame(5, "let me in", "a1"));
        assertEquals(Arrays.asList("received TEXT hi", "received APPLY_GUILD let me in"), heard);
        assertEquals(3, dao.findMessage("t1", user).status);
        // Even a manager, who hears the application, gets no stored row for it.
        assertNull(dao.findMessage("a1", user));

        manager.role = GuildRole.GUILD_MEMBER;
        read(frame(5, "me too", "a2"));
        // As a member, the application is neither heard nor stored.
        assertEquals(2, heard.size());
        assertNull(dao.findMessage("a2", user));
    }

    @Test
    public void helpReplyRaisesTheRequestUpToWhatItAsked() throws Exception {
        // A request for 3 with 2 already helped; buildContent writes those counts into the content
        // before it is saved.
        HelpMessage asked = new HelpMessage(1, 3);
        asked.helpedCount = 2;
        asked.fname = "me";
        asked.buildContent();
        dao.saveMessage(asked, user, "g");
        String reply = "{\"messageId\":\"" + asked.mid + "\",\"count\":5,\"fname\":\"x\"}";
        read(frame(110, reply, "r1"));
        // 2 helped plus 5 offered would be 7, but the tally stops at the 3 asked.
        assertEquals(3, ((HelpMessage) dao.findMessage(asked.mid, user)).helpedCount);
        read(frame(110, reply, "r2"));
        // The second reply, r2, finds the request full and raises nothing, so only the first reply
        // is heard: sender "other" and count 1, the step from 2 to 3.
        assertEquals(Arrays.asList("helped " + asked.mid + " other 1"), heard);
    }

    @Test
    public void pendingMessagesFailAfter15sAndOnDisconnect() throws Exception {
        Field state = TcpChatClient.class.getDeclaredField("state");
        state.setAccessible(true);
        state.set(client, ConnectionState.Connected);
        ChatMessage old = new ChatMessage("old");
        ChatMessage fresh = new ChatMessage("fresh");
        for (ChatMessage m : Arrays.asList(old, fresh)) {
            m.fid = user;
            m.tid = "g";
            // Each send stores the message with status 1 and calls onSending.
            client.sendMessage(m);
        }
        assertEquals(1, stored(old));
        // 15,001 ms is just past 15 s, so old has timed out, while fresh, sent moments ago, has
        // not.
        old.localTime -= 15_001;
        Method check = TcpChatClient.class.getDeclaredMethod("failTimedOutMessages");
        check.setAccessible(true);
        check.invoke(client);
        // The timeout stores old as 2 and reports code 103; fresh stays at 1.
        assertEquals(2 + " " + 1, stored(old) + " " + stored(fresh));
        client.disconnect();
        // Disconnect changes the stored status of fresh to 2 as well.
        assertEquals(2, stored(fresh));
        assertEquals(Arrays.asList("sending old", "sending fresh", "failed old 103", "sent fresh 2"), heard);
    }
}
