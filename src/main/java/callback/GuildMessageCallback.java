/*
 * Result of an offline-message request: the OfflineMessage.Message list, or a failure code and
 * message.
 */
package callback;

import java.util.List;

public interface GuildMessageCallback {

    void onFailure(int code, String msg);

    void onSuccess(List messages);
}
