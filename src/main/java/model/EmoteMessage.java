/*
 * An emote sent in guild chat; its content names the emote.
 */
package model;

public class EmoteMessage extends ChatMessage {

    public EmoteMessage(String content) {
        super(MessageType.EMOTE, content);
    }
}
