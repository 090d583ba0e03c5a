/*
 * Stand-in for the Cocos engine's script bridge. What the Java side sends to the script is printed
 * as "name value" on a line of its own and kept in order, for whoever drives the script side.
 */
package com.cocos.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JsbBridge {

    /** Every message sent to the script so far, each as {name, value}. */
    public static final List<String[]> sent = new CopyOnWriteArrayList<>();

    private JsbBridge() {
    }

    public static void sendToScript(String name, String value) {
        sent.add(new String[]{name, value});
        System.out.println(name + " " + value);
    }
}
