/*
 * A system notice in guild chat (someone joined, left, ...): systemType says which, extents carries
 * its details as a JSON string (such as the player's userName). Both come from the JSON content.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

public class SystemMessage extends ChatMessage {
    public String extents = "";
    public int systemType;

    public SystemMessage() {
        super(MessageType.SYSTEM, "");
    }

    public void parseContent(String content) {
        this.content = content;
        try {
            JSONObject json = new JSONObject(content);
            systemType = json.optInt("systemType");
            extents = json.optString("extents");
        } catch (JSONException e) {
            Logger.error("system message content is not JSON: " + content);
        }
    }
}
