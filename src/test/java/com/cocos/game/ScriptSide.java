package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.JsbBridge;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test helper: starts the app as Android does and reads what the game script hears through
 * CocosJsbBridge.backFunc.
 */
public final class ScriptSide {

    private ScriptSide() {
    }

    /** Creates and resumes AppActivity, runs what it posted, and forgets what the script heard so far. */
    public static AppActivity start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        clear();
        return activity;
    }

    public static void clear() {
        JsbBridge.sent.clear();
    }

    /** Runs everything posted to the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The values the script heard under name, in order. */
    public static List<String> heard(String name) {
        List<String> values = new ArrayList<>();
        for (String[] message : JsbBridge.sent) {
            if (message[0].equals(name)) {
                values.add(message[1]);
            }
        }
        return values;
    }

    /** Waits up to 10 s, running the main looper, until the script has heard name count times; returns the last one. */
    public static String await(String name, int count) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            List<String> values = heard(name);
            if (values.size() >= count) {
                return values.get(count - 1);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("the script heard no " + name + " #" + count + "; it heard " + heard(name));
    }

    public static String await(String name) {
        return await(name, 1);
    }
}
