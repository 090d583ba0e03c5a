/*
 * A help request in guild chat: the kind of help, how many helps are asked for, how many arrived
 * and the requester's name. These four travel as the JSON content of the message.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

public class HelpMessage extends ChatMessage {
    public int kind;
    public int requestCount;
    public int helpedCount;
    public String fname;

    public HelpMessage() {
        super(MessageType.SUPPORT_REQUEST, "");
    }

    public HelpMessage(int kind, int requestCount) {
        this();
        this.kind = kind;
        this.requestCount = requestCount;
        buildContent();
    }

    /** Reads the four help fields from the JSON content and keeps the content. */
    public void parseContent(String content) {
        this.content = content;
        try {
            JSONObject json = new JSONObject(content);
            kind = json.optInt("kind");
            requestCount = json.optInt("requestCount");
            helpedCount = json.optInt("helpedCount");
            fname = json.optString("fname");
        } catch (JSONException e) {
            Logger.error("help message content is not JSON: " + content);
        }
    }

    /** Writes the four help fields into the JSON content and returns it. */
    public String buildContent() {
        try {
            content = new JSONObject()
                    .put("kind", kind)
                    .put("requestCount", requestCount)
                    .put("helpedCount", helpedCount)
                    .put("fname", fname)
                    .toString();
        } catch (JSONException e) {
            Logger.error("help message content not built: " + e);
        }
        return content;
    }
}
