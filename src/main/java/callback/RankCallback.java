/*
 * Result of a guild ranking request: the ranked GuildGa.GuildInfo list, or a failure code and
 * message.
 */
package callback;

import java.util.List;

public interface RankCallback {

    void onFailure(int code, String msg);

    void onSuccess(List guilds);
}
