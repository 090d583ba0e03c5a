/*
 * The kinds of guild chat message, each with the numeric type code that the chat server, the
 * offline-message API and the Message table's msgtype column use.
 */
package model;

public enum MessageType {
    TEXT(1),
    SUPPORT_REQUEST(2),
    SYSTEM(3),
    EMOTE(4),
    APPLY_GUILD(5),
    SUPPORT_RESPONSE(110);

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
