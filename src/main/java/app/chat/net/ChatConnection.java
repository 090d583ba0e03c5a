/*
 * A connection to the guild chat server: connects (again) and closes, sends messages and reports
 * its state and the traffic to the listeners it is given.
 */
package app.chat.net;

import app.chat.listener.ConnectionListener;
import app.chat.listener.MessageListener;
import model.ChatMessage;

public interface ChatConnection {

    ChatConnection setConnectionListener(ConnectionListener listener);

    ChatConnection setMessageListener(MessageListener listener);

    boolean isConnected();

    void connect(boolean reconnect);

    void closeConnection();

    boolean sendMessage(ChatMessage message);
}
