/*
 * Runs guild jobs J18 to J29 by calling SdkBridge entry points and awaiting what ScriptSide hears
 * under each job key. The answers are compared with GuildStore state read directly. player()
 * creates users on the server only. signIn copies a server player into GuildManager's fields with
 * no guild cached, and cache then adds the guild and the role. guildRow and json build the
 * expected JSON arrays in the order the app answers. In these checks "9999" marks success, and
 * "-1" or an exception text marks failure.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.guild.GuildManager;
import app.sdk.SdkBridge;
import com.cocos.game.ScriptSide;
import com.fineboost.guild.p.Guild;
import com.fineboost.guildga.p.GuildGa;
import guildserver.GuildServer;
import guildserver.GuildStore;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import role.GuildRole;

/** J18-J29: each guild job started as the script starts it, against the guild stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GuildJobsTest {
    /**
     * Shared across tests; every id is built from a UUID so tests stay apart.
     */
    private static final GuildStore server = GuildStore.INSTANCE;
    private final GuildManager manager = GuildManager.getInstance();

    @BeforeClass
    public static void serve() {
        GuildServer.start();
        assertTrue("another process serves port 443: stop it", GuildServer.servesHere());
    }

    @Before
    public void app() {
        ScriptSide.start();
    }

    /** A fresh player on the server only. */
    private static String player(int level) {
        String id = "u" + UUID.randomUUID();
        // The icon is "i" plus the level, which j28 relies on when it expects "i4".
        server.syncUser(id, "N" + id.substring(1, 7), level, "i" + level, "{}");
        return id;
    }

    /** The player signed in on the app, with no guild cached. */
    private String signIn(String id) {
        GuildGa.Player p = server.player(id);
        manager.userId = id;
        manager.userName = p.getUserName();
        manager.level = p.getLevel();
        manager.extendedInfo = p.getExtendedInfo();
        // Clears any guild left cached by an earlier step, so jobs see a player without a guild
        // until cache is called.
        manager.resetGuild();
        return id;
    }

    /** The app caches the server's guild and the signed-in player's role in it. */
    private void cache(GuildGa.GuildInfo g) throws Exception {
        // Reparses the server's message as the app's GuildInfo, the same wire-layout round trip
        // the chat test uses.
        manager.guildInfo = Guild.GuildInfo.parseFrom(server.guild(g.getId()).toByteArray());
        // The role comes from the server's numeric code, so the cached role matches the store
        // after joins and handovers.
        manager.role = manager.roleFromCode(server.player(manager.userId).getRole());
    }

    private static GuildGa.GuildInfo guild(String owner, int level) {
        return server.createGuild(owner, "G" + UUID.randomUUID(), "b", "d", level, "", 1);
    }

    private static String json(String... values) {
        return new JSONArray(Arrays.asList(values)).toString();
    }

    private static String guildRow(String id) {
        // Field order is id, name, badge, description, type, level, count, score, help and owner,
        // with numbers written as strings.
        GuildGa.GuildInfo g = server.guild(id);
        return json(g.getId(), g.getName(), g.getBadge(), g.getDescription(), "" + g.getType(), "" + g.getLevel(),
                "" + g.getCount(), "" + g.getScore(), "" + g.getHelp(), g.getOwnerId());
    }

    private static void eventually(BooleanSupplier done) throws InterruptedException {
        // Polls for up to about ten seconds, running queued looper work between checks.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ScriptSide.idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void j18SyncUser() {
        String id = "u" + UUID.randomUUID();
        SdkBridge.trackPurchaseEvent("{\"userID\":\"" + id + "\",\"userName\":\"Ann\",\"lev\":3,\"icon\":\"i3\","
                + "\"extendedInfo\":\"{}\",\"score\":40}");
        // The user is synced without signing in; the store then holds each field as sent.
        assertEquals("9999", ScriptSide.await("updateUser"));
        GuildGa.Player p = server.player(id);
        assertEquals("Ann 3 i3 {}", p.getUserName() + " " + p.getLevel() + " " + p.getUserIcon() + " " + p.getExtendedInfo());
    }

    @Test
    public void j19UpdateUserSetsLevelAndScore() throws Exception {
        String id = signIn(player(3));
        SdkBridge.trackCustomEvent("{\"lev\":7,\"score\":120}");
        // No answer is awaited here, so the test polls until the cached level changes.
        eventually(() -> manager.level == 7);
        assertEquals(7, server.player(id).getLevel());
        assertEquals(120, server.player(id).getScore());
    }

    @Test
    public void j20InitGuildAnswersLoadOrTheGuildRow() {
        String id = signIn(player(2));
        SdkBridge.closeAds();
        // With no guild the answer is "10".
        assertEquals("10", ScriptSide.await("initGuild"));
        GuildGa.GuildInfo g = guild(id, 2);
        SdkBridge.closeAds();
        // The second initGuild answer is the row of the guild created since, and the player
        // becomes president.
        assertEquals(guildRow(g.getId()), ScriptSide.await("initGuild", 2));
        assertEquals(GuildRole.GUILD_PRESIDENT, manager.role);
    }

    @Test
    public void j21CreateGuild() {
        String id = signIn(player(2));
        SdkBridge.queryLeaderboard("{\"gName\":\"Oaks\",\"gIcon\":\"b1\",\"gInfo\":\"hi\",\"gLevel\":4,\"gModle\":1}");
        assertEquals("9999", ScriptSide.await("createGuild"));
        GuildGa.GuildInfo g = server.guild(manager.getGuildId());
        assertEquals("Oaks b1 hi 4 1 1 " + id, g.getName() + " " + g.getBadge() + " " + g.getDescription() + " "
                + g.getLevel() + " " + g.getType() + " " + g.getCount() + " " + g.getOwnerId());
        assertEquals(GuildRole.GUILD_PRESIDENT, manager.role);
        // The server stores the president as role 2, and the new guild counts one member.
        assertEquals(2, server.player(id).getRole());
    }

    @Test
    public void j22ModifyGuildAndModle2IsInvite() throws Exception {
        cache(guild(signIn(player(2)), 1));
        SdkBridge.sendPurchaseRecord("{\"gName\":\"Pines\",\"gIcon\":\"b2\",\"gInfo\":\"new\",\"gLevel\":6,\"gModle\":2}");
        assertEquals("9999", ScriptSide.await("modifyGuildInfo"));
        GuildGa.GuildInfo g = server.guild(manager.getGuildId());
        assertEquals("Pines b2 new 6 2", g.getName() + " " + g.getBadge() + " " + g.getDescription() + " "
                + g.getLevel() + " " + g.getType());
        // Both the server and the cached guild take the new name, and gModle 2 sets type 2.
        assertEquals("Pines", manager.guildInfo.getName());
    }

    @Test
    public void j23SearchAnswersGuildRows() {
        // Eight characters of a UUID make a search term that only this guild's name contains, so
        // the answer is a one-row array.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        GuildGa.GuildInfo g = server.createGuild(player(1), "Reed" + tag, "b", "d", 3, "", 2);
        signIn(player(1));
        SdkBridge.sendEventToAnalytics(tag);
        assertEquals("[" + guildRow(g.getId()) + "]", ScriptSide.await("searchGuilds"));
    }

    @Test
    public void j24RecommendedGuildsFitTheLevel() {
        signIn(player(5));
        GuildGa.GuildInfo fits = guild(player(1), 5);
        GuildGa.GuildInfo tooHigh = guild(player(1), 6);
        SdkBridge.sendLogEvent("0");
        String rows = ScriptSide.await("getJoinGuilds");
        // The level-5 guild must lead the list, and startsWith lets guilds left by other tests
        // follow it. The level-6 guild must be absent.
        assertTrue(rows.startsWith("[" + guildRow(fits.getId())));
        assertFalse(rows.contains("\"" + tooHigh.getId() + "\""));
    }

    @Test
    public void j25RankingByScore() {
        String a = player(1);
        String b = player(1);
        GuildGa.GuildInfo second = guild(a, 1);
        GuildGa.GuildInfo first = guild(b, 1);
        // b's larger value puts b's guild ahead of a's. startsWith requires both to rank above
        // every guild left by earlier tests.
        server.updateUser(a, 0, 2_000_000_000_000L, "");
        server.updateUser(b, 0, 3_000_000_000_000L, "");
        SdkBridge.showRewardedVideo();
        assertTrue(ScriptSide.await("getRanking").startsWith("[" + guildRow(first.getId()) + "," + guildRow(second.getId())));
    }

    @Test
    public void j26JoinGuild() {
        String id = signIn(player(3));
        GuildGa.GuildInfo g = guild(player(1), 3);
        SdkBridge.sendAnalyticsPayload(g.getId());
        assertEquals("9999", ScriptSide.await("joinGuild"));
        // After joining, the player has role 4 and the guild counts 2 members.
        assertEquals(g.getId() + " 4 2", server.player(id).getGuildId() + " " + server.player(id).getRole() + " "
                + server.guild(g.getId()).getCount());
        assertEquals(GuildRole.GUILD_MEMBER, manager.role);
    }

    @Test
    public void j27GuildMembers() {
        GuildGa.GuildInfo g = guild(player(1), 1);
        server.join(g.getId(), player(2));
        SdkBridge.sendTrackerEvent(g.getId());
        StringBuilder rows = new StringBuilder();
        // Expected rows follow the order server.members returns them, prefixed by the guild id and
        // '#'.
        for (GuildGa.Player p : server.members(g.getId())) {
            rows.append(rows.length() == 0 ? "" : ",").append(json(p.getUserId(), p.getUserName(), "" + p.getLevel(),
                    p.getUserIcon(), "" + p.getRole(), "" + p.getHelp(), "" + p.getScore(), p.getExtendedInfo()));
        }
        assertEquals(g.getId() + "#[" + rows + "]", ScriptSide.await("getGuildMembers"));
    }

    @Test
    public void j28PlayerInfo() {
        String id = player(4);
        guild(id, 1);
        SdkBridge.sendBillingEvent(id);
        GuildGa.Player p = server.player(id);
        // The owner's row shows role "2", level "4", icon "i4", two zeros and "{}".
        assertEquals(json(p.getGuildId(), id, p.getUserName(), "4", "i4", "2", "0", "0", "{}"), ScriptSide.await("getUserInfo"));
    }

    @Test
    public void j29QuitHandOverAndDismiss() throws Exception {
        String owner = player(1);
        String heir = player(1);
        GuildGa.GuildInfo g = guild(owner, 1);
        server.join(g.getId(), heir);
        String member = signIn(player(1));
        server.join(g.getId(), member);
        cache(g);
        SdkBridge.sendAnalyticsEvent("quitGuild-1");
        assertEquals("9999", ScriptSide.await("quitGuild"));
        // Role and guild id concatenate to "1", so the member is back to role 1 with an empty
        // guild id.
        assertEquals("1", server.player(member).getRole() + server.player(member).getGuildId());
        assertNull(manager.guildInfo);

        signIn(owner);
        cache(g);
        // Sending the heir's id moves ownership to the heir, who becomes role 2, while the old
        // owner drops to role 1.
        SdkBridge.sendAnalyticsEvent(heir); // hands the guild over, then quits it
        assertEquals("9999", ScriptSide.await("quitGuild", 2));
        assertEquals(heir, server.guild(g.getId()).getOwnerId());
        assertEquals("2 1", server.player(heir).getRole() + " " + server.player(owner).getRole());

        signIn(heir);
        cache(g);
        SdkBridge.sendAnalyticsEvent("dismissGuild-1");
        // quitGuild answers accumulate, so this third answer belongs to the dismiss. The heir ends
        // with role 1 and no guild.
        assertEquals("9999", ScriptSide.await("quitGuild", 3));
        assertEquals("1", server.player(heir).getRole() + server.player(heir).getGuildId());
    }

    @Test
    public void badJsonAnswers() {
        SdkBridge.queryLeaderboard("{");
        SdkBridge.sendPurchaseRecord("{");
        SdkBridge.trackPurchaseEvent("{");
        SdkBridge.sendLogEvent("abc");
        // Broken JSON answers "-1" for create, update and recommendations. modify answers the
        // JSONException text, and "abc" is refused as a recommendation level.
        assertEquals("[-1]", ScriptSide.heard("createGuild").toString());
        assertTrue(ScriptSide.heard("modifyGuildInfo").get(0).startsWith("org.json.JSONException"));
        assertEquals("[-1]", ScriptSide.heard("updateUser").toString());
        assertEquals("[-1]", ScriptSide.heard("getJoinGuilds").toString());
    }
}
