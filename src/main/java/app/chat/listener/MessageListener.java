/*
 * Told about guild chat messages: one is being sent, was sent, failed to send, or was received;
 * and another member helped one of the player's help requests (its mid, the helper and the count).
 */
package app.chat.listener;

import model.ChatMessage;

public interface MessageListener {

    void onSending(ChatMessage message);

    void onSendSuccess(ChatMessage message);

    void onSendFailed(ChatMessage message, int code, String msg);

    void onReceived(ChatMessage message);

    void onHelpReceived(String mid, String sid, int count);
}
