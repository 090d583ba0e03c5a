/*
 * Exercises GuildChatManager on a fresh instance whose connection is a dynamic proxy and whose
 * message store is a MessageDao on the Robolectric application. The proxy adds the first argument
 * of every call to sent. The user id, name and guild "g" are put on the GuildManager singleton,
 * where the manager reads them for the messages it builds. Each test draws a random user id, so
 * stored messages and sync times from other tests do not match.
 */
package app.guild;

import static org.junit.Assert.assertEquals;

import app.chat.listener.HistoryCallback;
import app.chat.net.ChatConnection;
import app.common.HelpRecordCache;
import com.fineboost.guild.p.Guild;
import com.fineboost.guild.p.OfflineMessage;
import db.MessageDao;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import model.ChatMessage;
import model.HelpMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GuildChatManager's rules on an instance of its own, with a connection double that keeps what is sent. */
@RunWith(RobolectricTestRunner.class)
public class GuildChatManagerTest {
    private final GuildChatManager chat = new GuildChatManager();
    private final List<ChatMessage> sent = new ArrayList<>();
    private String user;

    @Before
    public void chat() {
        HelpRecordCache.init(RuntimeEnvironment.getApplication());
        user = "u" + UUID.randomUUID();
        GuildManager.getInstance().userId = user;
        GuildManager.getInstance().userName = "Helper";
        GuildManager.getInstance().guildInfo = Guild.GuildInfo.newBuilder().setId("g").build();
        chat.messageStore = new MessageDao(RuntimeEnvironment.getApplication());
        // Whatever method is called, its first argument is cast to ChatMessage and kept.
        chat.connection = (ChatConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ChatConnection.class}, (proxy, method, args) -> sent.add((ChatMessage) args[0]));
    }

    @Test
    public void helpOtherAddsNoMoreThanTheRequestLacks() {
        HelpMessage asked = new HelpMessage(1, 10);
        // Worked example: 8 of 10 are helped, so offering 5 adds only 2; helpedCount reaches 10
        // and the response carries count 2.
        asked.helpedCount = 8;
        asked.fid = "requester";
        asked.tid = "g";
        asked.buildContent();
        // Saved under this user and guild so helpOther can find it in the store.
        chat.messageStore.saveMessage(asked, user, "g");

        chat.helpOther(asked, 5);
        assertEquals(10, asked.helpedCount);
        // The stored copy is updated too, not only the object passed in.
        assertEquals(10, ((HelpMessage) chat.messageStore.findMessage(asked.mid, user)).helpedCount);
        ChatMessage response = sent.get(0);
        // The response has type value 110 and goes from this user to guild g; its content names
        // the message, the amount added and the helper's name.
        assertEquals("110 " + user + " g {\"messageId\":\"" + asked.mid + "\",\"count\":2,\"fname\":\"Helper\"}",
                response.type.getValue() + " " + response.fid + " " + response.tid + " " + response.content);

        chat.helpOther(new HelpMessage(1, 10), 1); // not stored: nothing is sent
        assertEquals(1, sent.size());
    }

    private static OfflineMessage.Message at(long ctime) {
        return OfflineMessage.Message.newBuilder().setMid("m" + ctime).setFid("f").setTid("g").setGuildId("g")
                .setType(1).setContent("c").setCtime(ctime).build();
    }

    @Test
    public void historyMovesTheSyncTimeOnlyForward() {
        List<List> answers = new ArrayList<>();
        HistoryCallback keep = new HistoryCallback() {
            public void onSuccess(List messages) {
                answers.add(messages);
            }

            public void onFailed(int code, String msg) {
            }
        };
        // Sets this user's sync time for guild g to 1000 before the first batch.
        HelpRecordCache.updateTime(user, "g", 1000);
        // The newest ctime, 1500, moves the time forward; the order of the list does not matter.
        chat.handleHistory(0, 0, Arrays.asList(at(900), at(1500), at(1200)), keep);
        assertEquals(1500, HelpRecordCache.getLastTime(user, "g"));
        // 1100 is older than 1500, so the time stays.
        chat.handleHistory(0, 0, Arrays.asList(at(1100)), keep);
        assertEquals(1500, HelpRecordCache.getLastTime(user, "g"));
        // The second answer holds four messages: the three from the first call plus the new one.
        assertEquals(4, answers.get(1).size());
    }
}
