/*
 * Sends the SDK helpers' answers to the game script: each answer is a name and a value, passed as
 * text through the engine's JsbBridge.
 */
package com.cocos.game;

import com.cocos.lib.JsbBridge;

public abstract class CocosJsbBridge {

    public static void backFunc(String name, String value) {
        JsbBridge.sendToScript(name, value);
    }

    public static void backFunc(String name, int value) {
        backFunc(name, String.valueOf(value));
    }
}
