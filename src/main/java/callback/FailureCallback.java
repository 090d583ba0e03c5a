/*
 * Result of a guild list request (search, recommendations): the Guild.GuildInfo list, or a failure
 * code and message.
 */
package callback;

import java.util.List;

public interface FailureCallback {

    void onFailure(int code, String msg);

    void onSuccess(List guilds);
}
