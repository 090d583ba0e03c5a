/*
 * Result of a request for one player: its Guild.Player, or a failure code and message.
 */
package callback;

import com.fineboost.guild.p.Guild;

public interface PlayerCallback {

    void onFailure(int code, String msg);

    void onSuccess(Guild.Player player);
}
