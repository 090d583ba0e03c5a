/*
 * Result of loading the guild chat history: the ChatMessage list, or a failure code and message.
 */
package app.chat.listener;

import java.util.List;

public interface HistoryCallback {

    void onSuccess(List messages);

    void onFailed(int code, String msg);
}
