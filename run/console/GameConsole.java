/*
 * Starts the app for a person and plays the Cocos engine's part. Robolectric hosts Android and runs
 * AppActivity; the guild stand-in starts in this process unless one already listens. Each line of
 * standard input is "method argument": the public static SdkBridge method is called by name, as the
 * engine's reflection bridge calls it, with the rest of the line as its argument (split on spaces
 * for a method of several parameters, the last one taking the remainder). The main looper keeps
 * running, and the engine stand-in prints every message that reaches the script as "name value".
 * End of input ends the run.
 */
package console;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.sdk.SdkBridge;

import com.cocos.game.AppActivity;
import com.cocos.lib.JsbBridge;

import guildserver.GuildServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameConsole {

    private static final String END = new String("end of input");
    /** After a call, answers are awaited until the script has heard nothing new for this long. */
    private static final long QUIET_MS = 1000;
    private static final long MAX_WAIT_MS = 8000;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(GameConsole.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws InterruptedException {
        GuildServer.start();
        Robolectric.buildActivity(AppActivity.class).setup();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line);
                }
            } catch (Exception e) {
                System.err.println("input: " + e);
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        settle();
        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            idle();
            if (line == END) {
                return;
            }
            if (line != null && !line.trim().isEmpty() && !line.startsWith("#")) {
                call(line.trim());
                settle();
            }
        }
    }

    private static void call(String line) {
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? null : line.substring(space + 1).trim();
        for (Method method : SdkBridge.class.getMethods()) {
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            String[] parts = rest == null ? new String[0] : rest.split(" +", types.length);
            if (parts.length != types.length) {
                System.out.println("! " + name + " takes " + types.length + " argument(s)");
                return;
            }
            try {
                for (int i = 0; i < types.length; i++) {
                    args[i] = convert(types[i], parts[i]);
                }
            } catch (IllegalArgumentException e) {
                System.out.println("! " + name + ": " + e.getMessage());
                return;
            }
            try {
                method.invoke(null, args);
            } catch (InvocationTargetException e) {
                System.out.println("! " + name + " threw " + e.getCause());
            } catch (IllegalAccessException e) {
                System.out.println("! " + name + ": " + e);
            }
            return;
        }
        System.out.println("! SdkBridge has no public static method " + name);
    }

    /** The script passes strings and numbers only. */
    private static Object convert(Class<?> type, String value) {
        if (type == String.class) {
            return value;
        } else if (type == int.class) {
            return Integer.parseInt(value);
        } else if (type == double.class) {
            return Double.parseDouble(value);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        }
        throw new IllegalArgumentException("the script cannot pass a " + type.getSimpleName());
    }

    /** Runs the main looper until the script has heard nothing new for a moment. */
    private static void settle() throws InterruptedException {
        long start = System.currentTimeMillis();
        int heard = -1;
        long quietSince = start;
        while (System.currentTimeMillis() - start < MAX_WAIT_MS) {
            idle();
            if (JsbBridge.sent.size() != heard) {
                heard = JsbBridge.sent.size();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= QUIET_MS) {
                return;
            }
            Thread.sleep(10);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
