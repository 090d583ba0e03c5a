/*
 * Checks GuildManager on an instance of its own. It covers the refusal code each action returns
 * when a precondition fails, and how the service's success or failure changes the cached guild,
 * role and join time. service() builds a proxy GuildService that records each call with its
 * arguments, minus the trailing callback, and answers that callback at once with
 * onFailure(failWith) or onSuccess(reply). Heard turns every outcome into one entry of got, so a
 * whole sequence of calls is checked as one string. Tests set userId, guildInfo, role and level
 * directly to reach each branch.
 */
package app.guild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.common.HelpRecordCache;
import app.guild2.GuildService;
import callback.ActionCallback;
import callback.FailureCallback;
import callback.GuildInfoCallback;
import callback.HelpListCallback;
import callback.InitCallback;
import callback.PlayerCallback;
import com.fineboost.guild.p.Guild;
import com.fineboost.guild.p.OfflineMessage;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import model.GuildMessage;
import model.GuildType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import role.GuildRole;

/** GuildManager's rules, on an instance of its own with a GuildService double that answers at once. */
@RunWith(RobolectricTestRunner.class)
public class GuildManagerTest {
    private final GuildManager m = new GuildManager();
    private final List<String> calls = new ArrayList<>();
    private final List<Object> got = new ArrayList<>();
    private final Heard heard = new Heard();
    /** The double's answer: 0 succeeds with reply, another code fails with it. */
    private int failWith;
    private Object reply;

    /**
     * guild takes id, owner, type and level: theirs is owned by another user, and joining it needs
     * level 3.
     */
    private final Guild.GuildInfo theirs = guild("g1", "owner", 1, 3);
    /**
     * mine is owned by "me"; its ctime 70 becomes the join time after createGuild.
     */
    private final Guild.GuildInfo mine = guild("g2", "me", 1, 0).toBuilder().setCount(3).setCtime(70).setActivityTime(90).build();
    /**
     * A player with a user id, unlike Player.getDefaultInstance, which transferGuild refuses with
     * 504.
     */
    private final Guild.Player heir = Guild.Player.newBuilder().setUserId("you").build();

    /** Keeps each outcome: the failure code, "ok", or what a success carried. */
    private class Heard implements ActionCallback, InitCallback, FailureCallback, GuildInfoCallback, PlayerCallback,
            HelpListCallback {
        public void onFailure(int code, String msg) {
            // Codes are boxed as Integer, so got prints them as plain numbers.
            got.add(code);
        }

        public void onSuccess() {
            got.add("ok");
        }

        public void onSuccess(List list) {
            got.add(list);
        }

        public void onSuccess(Guild.GuildInfo info) {
            got.add(info);
        }

        public void onSuccess(Guild.Player player) {
            got.add(player);
        }
    }

    private static Guild.GuildInfo guild(String id, String owner, int type, int level) {
        return Guild.GuildInfo.newBuilder().setId(id).setName(id).setOwnerId(owner).setType(type).setLevel(level).build();
    }

    /** Records each call with its arguments and answers its callback at once. */
    private GuildService service() {
        return (GuildService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{GuildService.class},
                (proxy, method, args) -> {
                    // Every service method called is taken to have its callback as the last
                    // parameter.
                    int last = args.length - 1;
                    calls.add(method.getName() + Arrays.deepToString(Arrays.copyOf(args, last)));
                    // Looks through the methods of the declared callback type and calls each
                    // onFailure or each onSuccess, depending on failWith.
                    for (Method on : method.getParameterTypes()[last].getMethods()) {
                        if (failWith != 0 && on.getName().equals("onFailure")) {
                            on.invoke(args[last], failWith, "refused");
                        } else if (failWith == 0 && on.getName().equals("onSuccess")) {
                            // A no-argument onSuccess is called bare; one that takes a value gets
                            // reply.
                            on.invoke(args[last], on.getParameterCount() == 0 ? new Object[0] : new Object[]{reply});
                        }
                    }
                    return null;
                });
    }

    private void modify() {
        // GuildType.INVITE ends up as type 2 in the cached guild once the update succeeds.
        m.updateGuildInfo("New", "b2", "d2", 4, "eu", GuildType.INVITE, heard);
    }

    @Test
    public void checksRefuseWithTheirCodesInOrder() {
        // Phase one, userId still null. The same code comes from different conditions in different
        // actions: here joining, transferring and quitting answer 104, while the update and
        // dismiss answer 204.
        m.applyJoinGuild(theirs, heard);
        // createGuild checks its arguments before the user: an empty name or a null type gives
        // 104, and valid arguments without a user give 204.
        m.createGuild("", "b", "d", 1, "", GuildType.OPEN, heard);
        m.createGuild("n", "b", "d", 1, "", null, heard);
        m.createGuild("n", "b", "d", 1, "", GuildType.OPEN, heard);
        modify();
        m.transferGuild(heir, heard);
        m.quitGuild(heard);
        m.dismissGuild(heard);
        m.updateCurrentUser(1, 0, "{}", heard);
        // Phase two, a user but no guild: a null guild to join, an empty info string and -1 as
        // first argument each answer 204.
        m.userId = "me";
        m.applyJoinGuild(null, heard);
        m.updateCurrentUser(1, 0, "", heard);
        m.updateCurrentUser(-1, 0, "{}", heard);
        modify();
        m.transferGuild(heir, heard);
        m.quitGuild(heard);
        // Phase three, in a guild owned by someone else with no role set: joining, creating and
        // transferring answer 304, the update 504, dismissing 104.
        m.guildInfo = theirs;
        m.applyJoinGuild(theirs, heard);
        m.createGuild("n", "b", "d", 1, "", GuildType.OPEN, heard);
        modify();
        m.transferGuild(heir, heard);
        m.dismissGuild(heard);
        // Phase four, in the user's own guild: quitting answers 304, and transferring to a player
        // with no id answers 504.
        m.guildInfo = mine;
        m.quitGuild(heard);
        m.transferGuild(Guild.Player.getDefaultInstance(), heard);
        m.guildInfo = null;
        // Level 2 is below theirs' level 3, so joining answers 305.
        m.level = 2;
        m.applyJoinGuild(theirs, heard);
        assertEquals("[104, 104, 104, 204, 204, 104, 104, 204, 104, 204, 204, 204, 304, 204, 204, "
                + "304, 304, 504, 304, 104, 304, 504, 305]", got.toString());

        // every check passed: without init there is no service
        got.clear();
        // Level 3 meets theirs' level, and the manager role on mine lets the update, transfer and
        // dismiss through.
        m.level = 3;
        m.applyJoinGuild(theirs, heard);
        m.guildInfo = mine;
        m.role = GuildRole.GUILD_MANAGER;
        modify();
        m.transferGuild(heir, heard);
        m.dismissGuild(heard);
        // quitGuild needs a guild the user does not own, so theirs is put back first.
        m.guildInfo = theirs;
        m.quitGuild(heard);
        m.updateCurrentUser(0, 0, "{}", heard);
        m.loadMyInfo(heard);
        // Seven calls, seven 9992 answers.
        assertEquals("[9992, 9992, 9992, 9992, 9992, 9992, 9992]", got.toString());
    }

    @Test
    public void openAndInviteGuildsAreJoinedAtOnceOthersGetAnApplication() {
        HelpRecordCache.init(RuntimeEnvironment.getApplication());
        m.requestClient = service();
        m.userId = "me";
        m.userName = "Me";
        for (int type = 1; type <= 3; type++) {
            // Cleared each round so the previous join does not make this one answer 304.
            m.resetGuild();
            Guild.GuildInfo g = guild("g" + type, "owner", type, 0);
            m.applyJoinGuild(g, heard);
            // Types 1 and 2 are joined through joinGuild and cached with member role; type 3 only
            // sends a message and stays with no guild.
            assertEquals(type < 3 ? g : null, m.guildInfo);
            assertEquals(type < 3 ? GuildRole.GUILD_MEMBER : GuildRole.NO_GUILD, m.role);
        }
        assertEquals("[joinGuild[g1, me], joinGuild[g2, me], sendMessage[me, g3, g3, 5, Me]]", calls.toString());
        assertEquals("[ok, ok, ok]", got.toString());
    }

    @Test
    public void roleCodes() {
        List<GuildRole> roles = new ArrayList<>();
        // Codes 2, 3 and 4 map to president, manager and member; 0, 1 and 5 to no guild.
        for (int code = 0; code <= 5; code++) {
            roles.add(m.roleFromCode(code));
        }
        assertEquals(Arrays.asList(GuildRole.NO_GUILD, GuildRole.NO_GUILD, GuildRole.GUILD_PRESIDENT,
                GuildRole.GUILD_MANAGER, GuildRole.GUILD_MEMBER, GuildRole.NO_GUILD), roles);
    }

    @Test
    public void successWritesTheCachedGuildFailureLeavesIt() {
        m.requestClient = service();
        m.userId = "me";
        // From here every service call fails with 500, and the cached guild and role must come
        // through unchanged.
        failWith = 500;
        m.createGuild("n", "b", "d", 1, "", GuildType.OPEN, heard);
        assertNull(m.guildInfo);
        m.guildInfo = mine;
        m.role = GuildRole.GUILD_PRESIDENT;
        modify();
        m.transferGuild(heir, heard);
        m.dismissGuild(heard);
        assertSame(mine, m.guildInfo);
        assertEquals(GuildRole.GUILD_PRESIDENT, m.role);
        m.guildInfo = theirs;
        m.quitGuild(heard);
        assertSame(theirs, m.guildInfo);
        // One 500 for each of the five actions.
        assertEquals("[500, 500, 500, 500, 500]", got.toString());

        failWith = 0;
        got.clear();
        m.resetGuild();
        // createGuild caches what the service returns, not its own arguments, so reply decides the
        // guild.
        reply = mine;
        m.createGuild("g2", "", "", 0, "", GuildType.OPEN, heard);
        assertSame(mine, m.guildInfo);
        assertEquals(GuildRole.GUILD_PRESIDENT, m.role);
        // The join time is mine's ctime 70, not its activity time 90.
        assertEquals(70, m.guildJoinTime);
        modify();
        // Worked example of the update: name New, badge b2, description d2, INVITE as type 2,
        // level 4 and geo eu, all else as in mine.
        Guild.GuildInfo modified = mine.toBuilder().setName("New").setBadge("b2").setDescription("d2").setType(2)
                .setLevel(4).setGeo("eu").build();
        assertEquals(modified, m.guildInfo);
        m.transferGuild(heir, heard);
        // A transfer hands ownership to heir's id "you" and drops this user to member.
        assertEquals(modified.toBuilder().setOwnerId("you").build(), m.guildInfo);
        assertEquals(GuildRole.GUILD_MEMBER, m.role);
        m.quitGuild(heard);
        // Quitting clears guild, role and join time; dismissing below clears the guild and role
        // the same way.
        assertNull(m.guildInfo);
        assertEquals(GuildRole.NO_GUILD, m.role);
        assertEquals(0, m.guildJoinTime);
        m.guildInfo = mine;
        m.role = GuildRole.GUILD_PRESIDENT;
        m.dismissGuild(heard);
        assertNull(m.guildInfo);
        assertEquals(GuildRole.NO_GUILD, m.role);
        assertEquals("[ok, ok, ok, ok, ok]", got.toString());
    }

    @Test
    public void helpListKeepsTheNewestOfEqualMessages() {
        m.requestClient = service();
        m.userId = "me";
        // Three messages from a with the same content and one from b; status 1 marks the last.
        reply = Arrays.asList(message("m1", "a", 100, 0), message("m2", "a", 150, 0), message("m3", "a", 120, 0),
                message("m4", "b", 130, 1));
        m.getOfflineMessages(heard);
        assertEquals("[getOfflineMsgList[me, [6], 0]]", calls.toString());
        StringBuilder kept = new StringBuilder();
        for (Object each : (List) got.get(0)) {
            GuildMessage g = (GuildMessage) each;
            kept.append(g.mid).append(' ').append(g.ctime).append(' ').append(g.collected).append(' ');
        }
        // The a messages collapse to m2, the newest at ctime 150; m4 stays, and its status 1 shows
        // as collected true.
        assertEquals("m2 150 false m4 130 true ", kept.toString());
    }

    private static OfflineMessage.Message message(String mid, String fid, long ctime, int status) {
        return OfflineMessage.Message.newBuilder().setMid(mid).setFid(fid).setContent("{\"count\":1}").setCtime(ctime)
                .setStatus(status).build();
    }
}
