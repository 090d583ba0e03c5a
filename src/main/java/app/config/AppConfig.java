/*
 * The guild SDK's settings: the Android context, the app's package name (sent as the app key) and
 * the chat server's host and port.
 */
package app.config;

import android.content.Context;

public class AppConfig {
    private final Context context;
    private String packageName;
    private String host;
    private int port;

    public AppConfig(Context context) {
        this.context = context;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return packageName;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
