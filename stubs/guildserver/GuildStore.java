/*
 * Stand-in for the game's guild server (HTTPS API + chat gateway): the one in-memory store that
 * both sides share. It keeps players, guilds and offline messages. Roles are the server's codes
 * (1 no guild, 2 president, 3 manager, 4 member); a guild's count, score and help follow its
 * members. Every stored message gets a server ctime, later than any before it. A chat server
 * records a guild's messages with addMessage and checks a sign-in with player. A request the
 * server refuses throws Refused with the HTTP status to answer.
 */
package guildserver;

import com.fineboost.guildga.p.GuildGa;
import com.fineboost.guildga.p.OfflineMessageGa;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GuildStore {

    public static final GuildStore INSTANCE = new GuildStore();

    public static final int NO_GUILD = 1;
    public static final int PRESIDENT = 2;
    public static final int MEMBER = 4;
    /** The offline help a member gives: its tid names the help request, the server routes it to that request's sender. */
    public static final int TYPE_HELP = 6;

    /** A request the server refuses, with the HTTP status it answers. */
    public static final class Refused extends RuntimeException {
        public final int status;

        public Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Map<String, GuildGa.Player.Builder> players = new HashMap<>();
    private final Map<String, GuildGa.GuildInfo.Builder> guilds = new LinkedHashMap<>();
    private final List<OfflineMessageGa.Message> messages = new ArrayList<>();
    private long lastTime;
    private int guildCount;

    private GuildStore() {
    }

    // ---------- players ----------

    public synchronized void syncUser(String userId, String name, int level, String icon, String extendedInfo) {
        GuildGa.Player.Builder p = playerOrNew(userId).setUserName(name).setUserIcon(icon)
                .setExtendedInfo(extendedInfo);
        if (level > 0) {
            p.setLevel(level);
        }
    }

    /** Level and score change only when given (above 0), the extended info only when not empty. */
    public synchronized void updateUser(String userId, int level, long score, String extendedInfo) {
        GuildGa.Player.Builder p = playerOrNew(userId);
        if (level > 0) {
            p.setLevel(level);
        }
        if (score > 0) {
            p.setScore(score);
        }
        if (!extendedInfo.isEmpty()) {
            p.setExtendedInfo(extendedInfo);
        }
    }

    public synchronized GuildGa.Player player(String userId) {
        return known(userId).build();
    }

    /** The guild's members, president first. */
    public synchronized List<GuildGa.Player> members(String guildId) {
        guildOf(guildId);
        List<GuildGa.Player> list = new ArrayList<>();
        for (GuildGa.Player.Builder p : players.values()) {
            if (p.getGuildId().equals(guildId)) {
                list.add(p.build());
            }
        }
        list.sort(Comparator.comparingInt(GuildGa.Player::getRole));
        return list;
    }

    // ---------- guilds ----------

    public synchronized GuildGa.GuildInfo createGuild(String userId, String name, String badge, String description,
                                                      int level, String geo, int type) {
        GuildGa.Player.Builder owner = playerOrNew(userId);
        long now = now();
        GuildGa.GuildInfo.Builder g = GuildGa.GuildInfo.newBuilder().setId("g" + (++guildCount))
                .setName(name).setBadge(badge).setDescription(description).setLevel(level).setGeo(geo)
                .setType(type).setOwnerId(userId).setCtime(now).setActivityTime(now);
        guilds.put(g.getId(), g);
        enter(owner, g.getId(), PRESIDENT);
        return snapshot(g);
    }

    public synchronized void modifyGuild(String guildId, String name, String badge,
                                         String description, int level, String geo, int type) {
        GuildGa.GuildInfo.Builder g = guildOf(guildId);
        g.setName(name).setBadge(badge).setDescription(description).setLevel(level).setGeo(geo).setType(type)
                .setActivityTime(now());
    }

    public synchronized GuildGa.GuildInfo guild(String guildId) {
        return snapshot(guildOf(guildId));
    }

    /** Guilds whose name holds the keyword (any case), from index on. */
    public synchronized List<GuildGa.GuildInfo> search(String keyword, int index, int number) {
        String k = keyword.toLowerCase(Locale.ROOT);
        List<GuildGa.GuildInfo> found = new ArrayList<>();
        for (GuildGa.GuildInfo.Builder g : guilds.values()) {
            if (g.getName().toLowerCase(Locale.ROOT).contains(k)) {
                found.add(snapshot(g));
            }
        }
        return page(found, index, number);
    }

    /** Guilds a player of this level may join, other than the user's own, newest first. */
    public synchronized List<GuildGa.GuildInfo> recommended(String userId, int level, int index, int number) {
        GuildGa.Player.Builder p = players.get(userId);
        String own = p == null ? "" : p.getGuildId();
        List<GuildGa.GuildInfo> found = new ArrayList<>();
        for (GuildGa.GuildInfo.Builder g : guilds.values()) {
            if (g.getLevel() <= level && !g.getId().equals(own)) {
                found.add(0, snapshot(g));
            }
        }
        return page(found, index, number);
    }

    /** All guilds by score, best first, positions start..end-1. */
    public synchronized List<GuildGa.GuildInfo> ranking(int start, int end) {
        List<GuildGa.GuildInfo> list = new ArrayList<>();
        for (GuildGa.GuildInfo.Builder g : guilds.values()) {
            list.add(snapshot(g));
        }
        list.sort(Comparator.comparingLong(GuildGa.GuildInfo::getScore).reversed());
        return page(list, start, end - start);
    }

    public synchronized void join(String guildId, String userId) {
        guildOf(guildId);
        GuildGa.Player.Builder p = known(userId);
        enter(p, guildId, MEMBER);
    }

    public synchronized void quit(String guildId, String userId) {
        GuildGa.Player.Builder p = memberOf(guildId, userId);
        enter(p, "", NO_GUILD);
    }

    public synchronized void dismiss(String guildId, String userId) {
        memberOf(guildId, userId);
        for (GuildGa.Player.Builder p : players.values()) {
            if (p.getGuildId().equals(guildId)) {
                enter(p, "", NO_GUILD);
            }
        }
        guilds.remove(guildId);
    }

    public synchronized void transfer(String guildId, String from, String to) {
        GuildGa.Player.Builder old = memberOf(guildId, from);
        memberOf(guildId, to).setRole(PRESIDENT);
        old.setRole(MEMBER);
        guildOf(guildId).setOwnerId(to);
    }

    // ---------- offline messages ----------

    /** Keeps a message as sent (a chat server records its guild's messages here) and gives it the server's ctime. */
    public synchronized OfflineMessageGa.Message addMessage(OfflineMessageGa.Message message) {
        OfflineMessageGa.Message kept = message.toBuilder().setCtime(now()).build();
        messages.add(kept);
        return kept;
    }

    /** An offline message from the API: help goes to the sender of the request it answers. */
    public synchronized OfflineMessageGa.Message sendOffline(OfflineMessageGa.Message message) {
        if (message.getType() != TYPE_HELP) {
            return addMessage(message);
        }
        OfflineMessageGa.Message request = message(message.getTid());
        playerOrNew(message.getFid()).setHelp(playerOrNew(message.getFid()).getHelp() + 1);
        return addMessage(message.toBuilder().setTid(request.getFid()).build());
    }

    /** Messages to tid later than ctime, of the given types (all when none is given), oldest first. */
    public synchronized List<OfflineMessageGa.Message> messagesTo(String tid, long ctime, List<Integer> types) {
        List<OfflineMessageGa.Message> list = new ArrayList<>();
        for (OfflineMessageGa.Message m : messages) {
            if (m.getTid().equals(tid) && m.getCtime() > ctime && (types.isEmpty() || types.contains(m.getType()))) {
                list.add(m);
            }
        }
        return list;
    }

    /** The newest count messages of the guild of the given types, oldest first. */
    public synchronized List<OfflineMessageGa.Message> latestOfGuild(String guildId, int count, List<Integer> types) {
        List<OfflineMessageGa.Message> list = new ArrayList<>();
        for (OfflineMessageGa.Message m : messages) {
            if (m.getGuildId().equals(guildId) && (types.isEmpty() || types.contains(m.getType()))) {
                list.add(m);
            }
        }
        return new ArrayList<>(list.subList(Math.max(0, list.size() - count), list.size()));
    }

    /** The addressee handles a message: its status becomes the action (1 collects a gift). */
    public synchronized void handle(String userId, String mid, int action) {
        OfflineMessageGa.Message m = message(mid);
        if (!m.getTid().equals(userId)) {
            throw new Refused(403, mid + " is not for " + userId);
        }
        messages.set(messages.indexOf(m), m.toBuilder().setStatus(action).build());
    }

    public synchronized OfflineMessageGa.Message message(String mid) {
        for (OfflineMessageGa.Message m : messages) {
            if (m.getMid().equals(mid)) {
                return m;
            }
        }
        throw new Refused(404, "no message " + mid);
    }

    // ---------- helpers ----------

    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private GuildGa.Player.Builder playerOrNew(String userId) {
        if (userId.isEmpty()) {
            throw new Refused(400, "no user id");
        }
        return players.computeIfAbsent(userId, id -> GuildGa.Player.newBuilder().setUserId(id).setRole(NO_GUILD));
    }

    private GuildGa.Player.Builder known(String userId) {
        GuildGa.Player.Builder p = players.get(userId);
        if (p == null) {
            throw new Refused(404, "no player " + userId);
        }
        return p;
    }

    private GuildGa.Player.Builder memberOf(String guildId, String userId) {
        guildOf(guildId);
        GuildGa.Player.Builder p = known(userId);
        if (!p.getGuildId().equals(guildId)) {
            throw new Refused(409, userId + " is not in " + guildId);
        }
        return p;
    }

    private GuildGa.GuildInfo.Builder guildOf(String guildId) {
        GuildGa.GuildInfo.Builder g = guilds.get(guildId);
        if (g == null) {
            throw new Refused(404, "no guild " + guildId);
        }
        return g;
    }

    private void enter(GuildGa.Player.Builder p, String guildId, int role) {
        p.setGuildId(guildId).setRole(role).setGuildTime(guildId.isEmpty() ? 0 : now());
    }

    /** The guild as stored, with count, score and help summed over its members. */
    private GuildGa.GuildInfo snapshot(GuildGa.GuildInfo.Builder g) {
        int count = 0;
        int help = 0;
        long score = 0;
        for (GuildGa.Player.Builder p : players.values()) {
            if (p.getGuildId().equals(g.getId())) {
                count++;
                help += p.getHelp();
                score += p.getScore();
            }
        }
        return g.clone().setCount(count).setHelp(help).setScore(score).build();
    }

    private static <T> List<T> page(List<T> list, int index, int number) {
        int from = Math.min(Math.max(index, 0), list.size());
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(number, 0))));
    }
}
