/*
 * Result of a help-list request: the GuildMessage list of help received (null when there is none),
 * or a failure code and message.
 */
package callback;

import java.util.List;

public interface HelpListCallback {

    void onFailure(int code, String msg);

    void onSuccess(List messages);
}
