/*
 * Runs GuildServiceImpl against GuildServer started in this process and checks what arrives in
 * GuildStore. Two player syncs, one with extended info of at least 3000 characters, must both
 * succeed and be stored field for field. A fetch of an unknown player must fail with 404.
 * Callbacks come on other threads, so outcomes go through a blocking queue and each is awaited
 * with a ten-second poll.
 */
package app.guild2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.AppConfig;
import callback.ActionCallback;
import callback.PlayerCallback;
import com.fineboost.guild.p.Guild;
import com.fineboost.guildga.p.GuildGa;
import guildserver.GuildServer;
import guildserver.GuildStore;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GuildServiceImpl's wire: the guild stand-in decodes what it sends, and a server error reaches the callback. */
@RunWith(RobolectricTestRunner.class)
public class GuildServiceImplTest {
    /**
     * A timed-out poll returns null, which fails the equality check instead of hanging the test.
     */
    private final BlockingQueue<Object> got = new LinkedBlockingQueue<>();
    private final ActionCallback done = new ActionCallback() {
        public void onFailure(int code, String msg) {
            got.add(code);
        }

        public void onSuccess() {
            got.add("ok");
        }
    };

    @Test
    public void requestsArriveDecodedPlainOrGzippedAndServerErrorsReachTheCallback() throws Exception {
        GuildServer.start();
        assertTrue("another process serves port 443: stop it", GuildServer.servesHere());
        AppConfig config = new AppConfig(RuntimeEnvironment.getApplication());
        config.setPackageName("com.example.app");
        GuildServiceImpl service = GuildServiceImpl.getInstance();
        service.init(config);
        // Random ids keep players stored by earlier runs from matching.
        String small = "u" + UUID.randomUUID();
        String big = "u" + UUID.randomUUID();
        StringBuilder info = new StringBuilder();
        // Each UUID adds 36 characters: 83 give 2988, so the loop stops after 84, at 3024
        // characters.
        while (info.length() < 3000) {
            info.append(UUID.randomUUID());
        }
        service.syncPlayerInfo(small, 4, "Bo", "i4", "", "{}", done);
        service.syncPlayerInfo(big, 5, "Cy", "i5", "", info.toString(), done);
        // Both syncs answer "ok", so the order in which they finish does not matter.
        assertEquals("ok", got.poll(10, TimeUnit.SECONDS));
        assertEquals("ok", got.poll(10, TimeUnit.SECONDS));
        GuildGa.Player p = GuildStore.INSTANCE.player(small);
        // Name, level, icon and extended info are stored as sent.
        assertEquals("Bo 4 i4 {}", p.getUserName() + " " + p.getLevel() + " " + p.getUserIcon() + " " + p.getExtendedInfo());
        // The long info comes back character for character.
        assertEquals(info.toString(), GuildStore.INSTANCE.player(big).getExtendedInfo());

        // A random id that no sync stored.
        service.fetchPlayerInfo("nobody-" + UUID.randomUUID(), new PlayerCallback() {
            public void onFailure(int code, String msg) {
                got.add(code);
            }

            public void onSuccess(Guild.Player player) {
                got.add(player);
            }
        });
        // The server's 404 reaches onFailure as the code.
        assertEquals(404, got.poll(10, TimeUnit.SECONDS));
    }
}
