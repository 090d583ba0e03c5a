/*
 * Exercises MessageDao on the Robolectric app database, with a random user id per test instance so
 * rows saved by other tests never match. Helpers build messages with fid "f" + mid, tid "g" and
 * status 3, and save them for that user and group "g". helpRows lays out help requests, responses
 * and a text at times relative to one fixed now, and the queries then filter these rows by age and
 * by whether a request is answered.
 */
package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import model.ChatMessage;
import model.EmoteMessage;
import model.HelpMessage;
import model.MessageType;
import model.SystemMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MessageDao's rules on the app's chat database, for a user of each test's own. */
@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {
    private static final long MIN = 60_000;
    private final MessageDao dao = new MessageDao(RuntimeEnvironment.getApplication());
    private final String user = "u" + UUID.randomUUID();
    /**
     * Read once, so every saved ctime and every cutoff passed to the DAO use the same clock.
     */
    private final long now = System.currentTimeMillis();

    /**
     * The "f" + mid sender and status 3 are what readMessageTypesRowsByMsgtype checks after
     * reading each type back.
     */
    private ChatMessage message(MessageType type, String mid, String content, long ctime) {
        ChatMessage m = new ChatMessage(type, content);
        m.mid = mid;
        m.fid = "f" + mid;
        m.tid = "g";
        m.ctime = ctime;
        m.status = 3;
        return m;
    }

    private ChatMessage save(MessageType type, String mid, String content, long ctime) {
        ChatMessage m = message(type, mid, content, ctime);
        dao.saveMessage(m, user, "g");
        return m;
    }

    /**
     * Builds request content from HelpMessage(1, asked) with helped already counted; for example,
     * request("a", 5, 1, ..) stores a request for 5 with 1 helped.
     */
    private void request(String mid, int asked, int helped, long ctime) {
        HelpMessage h = new HelpMessage(1, asked);
        h.helpedCount = helped;
        save(MessageType.SUPPORT_REQUEST, mid, h.buildContent(), ctime);
    }

    /**
     * Response content names the request by messageId and adds count helps to it.
     */
    private void response(String mid, String to, int count) {
        save(MessageType.SUPPORT_RESPONSE, mid, "{\"messageId\":\"" + to + "\",\"count\":" + count + "}", now);
    }

    /**
     * Help messages show their tally, so a request with 4 helped reads "a:4".
     */
    private static List<String> mids(List<ChatMessage> list) {
        List<String> mids = new ArrayList<>();
        for (ChatMessage m : list) {
            mids.add(m.mid + (m instanceof HelpMessage ? ":" + ((HelpMessage) m).helpedCount : ""));
        }
        return mids;
    }

    /** Requests a (1 of 5, +2 +1), b (1 of 4, +2 +2), c (none, 40 minutes old), and a text t. */
    private void helpRows() {
        request("a", 5, 1, now - MIN);
        request("b", 4, 1, now);
        request("c", 2, 0, now - 40 * MIN);
        response("a1", "a", 2);
        response("a2", "a", 1);
        response("b1", "b", 2);
        response("b2", "b", 2);
        save(MessageType.TEXT, "t", "hi", now - 2 * MIN);
    }

    @Test
    public void helpTallySumsClampsDropsAnsweredAndExpires() {
        helpRows();
        // a: 1 + 3 of 5 stays open; b: 1 + 4 of 4 is answered and dropped; c: older than 30 minutes
        assertEquals(Arrays.asList("t", "a:4"), mids(dao.getHelpMessages(user, "g", 30, now)));
        // A window of 0 keeps c, still at 0 helped, and rows come oldest first: c at -40, t at -2
        // and a at -1 minutes.
        assertEquals(Arrays.asList("c:0", "t", "a:4"), mids(dao.getHelpMessages(user, "g", 0, now)));
    }

    @Test
    public void keepListHoldsOpenRequestsAndTheirResponsesAndDeleteDropsOtherRequestRows() {
        helpRows();
        // This content is not JSON, so it answers no open request.
        save(MessageType.SUPPORT_RESPONSE, "bad", "not json", now);
        List<String> keep = dao.getLocalHelpMessagesForFid(user, "g", 30, now);
        // Sorted because the order of the keep list is not asserted; b is answered and c has
        // expired, so neither they nor their responses are kept.
        assertEquals(Arrays.asList("a", "a1", "a2"), keep.stream().sorted().toList());
        // Deletes the request and response rows missing from keep; the text t stays even though it
        // is not in keep.
        assertTrue(dao.deleteRequestMessages(keep, user));
        for (String mid : Arrays.asList("a", "a1", "a2", "t")) {
            assertEquals(mid, dao.findMessage(mid, user).mid);
        }
        for (String mid : Arrays.asList("b", "b1", "b2", "c", "bad")) {
            assertNull(mid, dao.findMessage(mid, user));
        }
    }

    @Test
    public void saveUpsertsAndTheBatchInsertsNewMidsOnly() {
        ChatMessage m = save(MessageType.TEXT, "m", "one", 1);
        m.content = "two";
        m.status = 2;
        // A second save of mid m updates its content and status in place.
        assertTrue(dao.saveMessage(m, user, "g"));
        ChatMessage stored = dao.findMessage("m", user);
        assertEquals("two 2", stored.content + " " + stored.status);
        assertEquals(Arrays.asList("m"), dao.queryExistingMids(Arrays.asList("m", "x"), user));

        // The batch skips m, which is already stored, and inserts only n.
        assertTrue(dao.saveMessages(Arrays.asList(message(MessageType.TEXT, "m", "three", 1),
                message(MessageType.TEXT, "n", "new", 2)), user, "g"));
        assertEquals("two", dao.findMessage("m", user).content);
        assertEquals("new", dao.findMessage("n", user).content);
        // A batch in which every mid is already stored inserts nothing and answers false.
        assertFalse(dao.saveMessages(Arrays.asList(message(MessageType.TEXT, "n", "again", 2)), user, "g"));
    }

    @Test
    public void readMessageTypesRowsByMsgtype() {
        // Each mid is its type's number, so the loop below can find every type's row by "" +
        // getValue().
        request("2", 4, 1, 1);
        save(MessageType.SYSTEM, "3", "{\"systemType\":7,\"extents\":\"x\"}", 1);
        save(MessageType.EMOTE, "4", ":)", 1);
        save(MessageType.APPLY_GUILD, "5", "let me in", 1);
        save(MessageType.SUPPORT_RESPONSE, "110", "{}", 1);
        save(MessageType.TEXT, "1", "hi", 1);
        HelpMessage help = (HelpMessage) dao.findMessage("2", user);
        // The request count 4 and helped count 1 are read back out of the stored content.
        assertEquals("4 1", help.requestCount + " " + help.helpedCount);
        assertEquals(7, ((SystemMessage) dao.findMessage("3", user)).systemType);
        assertTrue(dao.findMessage("4", user) instanceof EmoteMessage);
        for (MessageType t : MessageType.values()) {
            ChatMessage m = dao.findMessage("" + t.getValue(), user);
            assertEquals(t, m.type);
            assertEquals("f" + t.getValue() + " g 3", m.fid + " " + m.tid + " " + m.status);
        }
    }
}
