/*
 * How players enter a guild: OPEN and INVITE guilds are both joined at once (any other type takes
 * an application); the value is the type code the guild API stores.
 */
package model;

public enum GuildType {
    OPEN(1),
    INVITE(2);

    private final int value;

    GuildType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
