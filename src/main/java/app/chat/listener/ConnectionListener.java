/*
 * Told how the guild chat connection goes: connecting, connected, dropped (with a code) or failed
 * to connect (with a code and message).
 */
package app.chat.listener;

public interface ConnectionListener {

    void onConnecting();

    void onConnected();

    void onDisconnected(int code);

    void onConnectFailed(int code, String msg);
}
