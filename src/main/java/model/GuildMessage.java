/*
 * An offline guild message addressed to the player, such as help given by another member that can
 * be collected. Two are the same message when they come from the same sender with the same content.
 */
package model;

import java.util.Objects;

public class GuildMessage {
    public String mid;
    public String fid;
    public long ctime;
    public boolean collected;
    private String content;

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GuildMessage)) {
            return false;
        }
        GuildMessage other = (GuildMessage) o;
        return Objects.equals(fid, other.fid) && Objects.equals(content, other.content);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fid, content);
    }
}
