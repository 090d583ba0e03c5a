/*
 * Result of a request for one guild: its Guild.GuildInfo, or a failure code and message.
 */
package callback;

import com.fineboost.guild.p.Guild;

public interface GuildInfoCallback {

    void onFailure(int code, String msg);

    void onSuccess(Guild.GuildInfo guildInfo);
}
