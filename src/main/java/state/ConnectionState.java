/*
 * The state of the guild chat connection.
 */
package state;

public enum ConnectionState {
    Disconnected,
    Connecting,
    Connected
}
