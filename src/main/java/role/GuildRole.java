/*
 * The player's place in a guild, with the role code the guild server uses.
 */
package role;

public enum GuildRole {
    NO_GUILD(1),
    GUILD_PRESIDENT(2),
    GUILD_MANAGER(3),
    GUILD_MEMBER(4);

    private final int value;

    GuildRole(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
