/*
 * Type codes of guild messages that are not chat message kinds of their own: the help response
 * (also the reply to it), a request to join a guild, and the offline help gift a helper leaves for
 * the requester.
 */
package app.chat;

public final class ChatConstants {
    public static final int SUPPORT_RESPONSE = 110;
    public static final int HELP_REPLY = 110;
    public static final int TYPE_APPLY = 5;
    public static final int TYPE_HELP = 6;

    private ChatConstants() {
    }
}
