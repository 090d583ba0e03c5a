/*
 * Turns the guild API's wire messages (GuildGa, OfflineMessageGa) into the public guild types that
 * the SDK hands out (Guild, OfflineMessage), field by field.
 */
package converter;

import com.fineboost.guild.p.Guild;
import com.fineboost.guild.p.OfflineMessage;
import com.fineboost.guildga.p.GuildGa;
import com.fineboost.guildga.p.OfflineMessageGa;

public final class GuildModelConverter {

    /**
     * Static helpers only; no instances.
     */
    private GuildModelConverter() {
    }

    /**
     * Builds a new public GuildInfo by copying fourteen fields, each through the getter and setter
     * of the same name. A field added to the wire type is not carried over until it is added to
     * this chain. A null argument throws NullPointerException at the first getter.
     */
    public static Guild.GuildInfo toGuildInfo(GuildGa.GuildInfo g) {
        return Guild.GuildInfo.newBuilder()
                .setId(g.getId())
                .setName(g.getName())
                .setBadge(g.getBadge())
                .setDescription(g.getDescription())
                .setType(g.getType())
                .setOwnerId(g.getOwnerId())
                .setCount(g.getCount())
                .setCtime(g.getCtime())
                .setLevel(g.getLevel())
                .setHelp(g.getHelp())
                .setGuildLevel(g.getGuildLevel())
                .setGeo(g.getGeo())
                .setActivityTime(g.getActivityTime())
                .setScore(g.getScore())
                .build();
    }

    /**
     * The same one-to-one copy for a member: ten fields, including role, guildId and guildTime.
     */
    public static Guild.Player toPlayer(GuildGa.Player p) {
        return Guild.Player.newBuilder()
                .setUserId(p.getUserId())
                .setUserName(p.getUserName())
                .setLevel(p.getLevel())
                .setUserIcon(p.getUserIcon())
                .setRole(p.getRole())
                .setHelp(p.getHelp())
                .setScore(p.getScore())
                .setExtendedInfo(p.getExtendedInfo())
                .setGuildId(p.getGuildId())
                .setGuildTime(p.getGuildTime())
                .build();
    }

    /**
     * Copies the eight fields of an offline message as they are; no code is translated or checked.
     */
    public static OfflineMessage.Message toMessage(OfflineMessageGa.Message m) {
        return OfflineMessage.Message.newBuilder()
                .setMid(m.getMid())
                .setFid(m.getFid())
                .setTid(m.getTid())
                .setGuildId(m.getGuildId())
                .setType(m.getType())
                .setContent(m.getContent())
                .setCtime(m.getCtime())
                .setStatus(m.getStatus())
                .build();
    }
}
