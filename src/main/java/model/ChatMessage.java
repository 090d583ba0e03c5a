/*
 * One guild chat message: its ids (row id, message id, sender, target, guild), text content, type,
 * send status and times. A new message gets a random mid and the current time as localTime; ctime
 * is the server's time and orders messages.
 */
package model;

import java.util.UUID;

public class ChatMessage implements Comparable<ChatMessage> {
    public int id;
    public String mid;
    public String fid;
    public String tid;
    public String guildId;
    public String content;
    public MessageType type = MessageType.TEXT;
    public int status;
    public long ctime;
    public long localTime;

    public ChatMessage(String content) {
        this(MessageType.TEXT, content);
    }

    public ChatMessage(MessageType type, String content) {
        this.type = type;
        this.content = content;
        this.mid = UUID.randomUUID().toString();
        this.localTime = System.currentTimeMillis();
    }

    @Override
    public int compareTo(ChatMessage other) {
        return Long.compare(ctime, other.ctime);
    }
}
