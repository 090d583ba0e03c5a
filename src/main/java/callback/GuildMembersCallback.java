/*
 * Result of a guild member request: the Guild.Player list, or a failure code and message.
 */
package callback;

import java.util.List;

public interface GuildMembersCallback {

    void onFailure(int code, String msg);

    void onSuccess(List members);
}
