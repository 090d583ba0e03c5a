/*
 * Drives the started app through SdkBridge entry points and checks what ScriptSide records under
 * each script key. It covers configured keys reaching the script, device registration and login,
 * save data, activity rooms and rankings, and the store listing intent. Before each test, start()
 * clears AccountManager's static current user and restarts the script side, so a user registered
 * by one test is not reused by the next. The join and commit helpers build the JSON that SdkBridge
 * parses; join returns the room id the script heard last for that activity.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import account.AccountManager;

import app.sdk.SdkBridge;

import com.cocos.game.AppActivity;
import com.cocos.game.ScriptSide;
import com.cocos.lib.JsbBridge;
import com.fineboost.auth.m.YFAutoUser;

import java.lang.reflect.Field;
import java.util.List;

import login.RegisterCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11-J17 and J36 on the started app, with the key list, device-id and ranking rules. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSaveRankingJobsTest {

    /**
     * The activity returned by ScriptSide.start(); its shared preferences and its shadow's started
     * intents are read by the tests.
     */
    private AppActivity app;

    @Before
    public void start() throws Exception {
        // currentUser is a private static field, so it is reached by reflection and survives from
        // one test to the next unless it is reset here.
        Field current = AccountManager.class.getDeclaredField("currentUser");
        current.setAccessible(true);
        current.set(null, null); // no user signed in on this device yet
        app = ScriptSide.start();
    }

    /**
     * Registers the device id straight through AccountManager and returns the user handed to
     * onSuccess. The one-element array lets the anonymous callback store it. The result is
     * non-null only if onSuccess ran before registerDevice returned.
     */
    private static YFAutoUser registered(String deviceId) {
        YFAutoUser[] user = new YFAutoUser[1];
        AccountManager.registerDevice(deviceId, "us", new RegisterCallback() {
            @Override
            public void onSuccess(YFAutoUser u) {
                user[0] = u;
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        return user[0];
    }

    private static String join(String user, String activity) {
        SdkBridge.sendServiceMessage("{\"user_id\":\"" + user + "\",\"activity_id\":\"" + activity
                + "\",\"weight\":2,\"end_time\":1900000000000}");
        // The last entry is taken because joins to one activity pile up under the same key. In
        // j16, u1 and then u2 join j16, and the second call's newest entry belongs to u2.
        List<String> rooms = ScriptSide.heard("joinEPAct" + activity);
        return rooms.get(rooms.size() - 1);
    }

    private static void commit(String user, String activity, String room, int score, String info) {
        SdkBridge.sendLeaderboardEntry("{\"user_id\":\"" + user + "\",\"activity_id\":\"" + activity + "\",\"room_id\":\""
                + room + "\",\"score\":" + score + ",\"extends_info\":\"" + info + "\"}");
    }

    @Test
    public void j11ConfiguredKeysWithAValueReachTheScript() {
        // Only keys that have a value come back. no_such_key is dropped, and map2 yields map2_goal
        // but no map2_time. The expected list also holds repay, first_pass and cheat entries that
        // this request never names.
        SdkBridge.showBanner("{\"base\":[\"us_level\",\"no_such_key\"],\"map\":[\"map1\",\"map2\"],\"mapCnf\":[\"_goal\",\"_time\"]}");
        List<String> expected = List.of("us_level#12", "map1_goal#30", "map1_time#120", "map2_goal#45",
                "repay_1#100", "repay_2#250", "repay_3#600", "repay_50#9000", "first_pass#1", "cheat#0", "pass_cheat#0");
        assertEquals(expected, ScriptSide.heard("cloudCnf"));
        // After clearing, a second entry point must produce the same list; idle lets its queued
        // work run before the check.
        ScriptSide.clear();
        SdkBridge.loadBanner();
        ScriptSide.idle();
        assertEquals(expected, ScriptSide.heard("cloudCnf"));
    }

    @Test
    public void j12DeviceRegistersThenLogsIn() {
        // The save is stored before any user exists, and reporting a device id then registers one.
        SdkBridge.submitLeaderboardScore("lv7");
        SdkBridge.reportLeaderboard("device-a");
        YFAutoUser user = AccountManager.getCurrentUser();
        assertNotNull(user);
        SdkBridge.refreshGameServices(); // the archive is synced: answered at once
        assertEquals(List.of("lv7"), ScriptSide.heard("getPlatformData"));

        // The restart keeps AccountManager's static user because only the @Before method resets
        // it. The new device id therefore finds the same user object instead of registering again.
        ScriptSide.start();
        SdkBridge.reportLeaderboard("device-b");
        assertSame(user, AccountManager.getCurrentUser()); // logged in, not registered again
        SdkBridge.refreshGameServices();
        assertEquals(List.of("lv7"), ScriptSide.heard("getPlatformData"));
    }

    @Test
    public void j13SaveDataIsKeptSavedAndLoaded() {
        SdkBridge.submitLeaderboardScore("lv3");
        SdkBridge.refreshGameServices();
        // With no user, the load is answered at once with an empty string.
        assertEquals(List.of(""), ScriptSide.heard("getPlatformData")); // no user yet
        SdkBridge.reportLeaderboard("device-c"); // the waiting load answers once synced
        // Signing in answers the earlier load a second time, so both entries are heard in order:
        // first empty, then the save.
        assertEquals(List.of("", "lv3"), ScriptSide.heard("getPlatformData"));
        SdkBridge.syncGameServices();
        // Syncing records the current user's id under user_id in the archive_meta preferences.
        assertEquals(AccountManager.getCurrentUser().getUserid(),
                app.getSharedPreferences("archive_meta", Context.MODE_PRIVATE).getString("user_id", null));
    }

    @Test
    public void deviceIdIsPaddedOrCutTo33AndAnEmptyOneRefused() throws Exception {
        SdkBridge.reportLeaderboard("");
        assertNull(AccountManager.getCurrentUser());
        // "abc" has 3 characters and is padded to the 33-character id registered below; an empty
        // id leaves the user null.
        SdkBridge.reportLeaderboard("abc");
        assertSame(AccountManager.getCurrentUser(), registered("abc.com.free.hospital.story.Googl"));
        // Calling start() again clears the user and restarts, so the long id registers from
        // scratch.
        start();
        // 36 characters (10 digits and 26 letters); only the first 33 are kept.
        String longId = "0123456789abcdefghijklmnopqrstuvwxyz";
        SdkBridge.reportLeaderboard(longId);
        assertSame(AccountManager.getCurrentUser(), registered(longId.substring(0, 33)));
    }

    @Test
    public void j14JoinAnswersTheRoomId() {
        // The first room of activity j14 is the activity id followed by "-1".
        assertEquals("j14-1", join("u1", "j14"));
    }

    @Test
    public void j15CommitsGoToTheFixedRankingOrToTheRoom() {
        String room = join("u1", "j15");
        commit("u1", "j15", room, 5, "a");
        // allWin commits without a room; both commits answer "9999".
        commit("u1", "allWin", "none", 8, "w"); // fixed ranking: no room is needed
        assertEquals(List.of("9999"), ScriptSide.heard("commitEPActj15"));
        assertEquals(List.of("9999"), ScriptSide.heard("commitEPActallWin"));
        SdkBridge.sendPurchaseEvent("{\"activity_id\":\"j15\",\"start\":0,\"end\":10}");
        // A fetch by start and end reads the fixed ranking; j15 has no rows there, so the script
        // hears one empty string.
        assertEquals(List.of(""), ScriptSide.heard("fetchRankingj15")); // the empty list
        SdkBridge.sendAdEvent("{\"activity_id\":\"j15\",\"room_id\":\"" + room + "\"}");
        // A fetch by room reads the room's rows, each written as user#extends_info.
        assertEquals(List.of("u1#a"), ScriptSide.heard("fetchEPActj15"));
        SdkBridge.sendPurchaseEvent("{\"activity_id\":\"allWin\",\"start\":0,\"end\":100}");
        // Only u1's row is checked, so other allWin rows may stand before or after it.
        assertTrue(ScriptSide.heard("fetchRankingallWin").get(0).contains("u1#w"));
    }

    @Test
    public void j16RoomRowsBestFirst() {
        String room = join("u1", "j16");
        join("u2", "j16");
        commit("u1", "j16", room, 3, "a");
        commit("u2", "j16", room, 9, "b");
        SdkBridge.sendAdEvent("{\"activity_id\":\"j16\",\"room_id\":\"" + room + "\"}");
        // u2's score of 9 ranks above u1's 3, and rows are joined with '|'.
        assertEquals(List.of("u2#b|u1#a"), ScriptSide.heard("fetchEPActj16"));
    }

    @Test
    public void j17FixedRankingRows() {
        commit("j17-a", "allLev", "", 1000001, "x");
        commit("j17-b", "allLev", "", 1000002, "y");
        SdkBridge.sendPurchaseEvent("{\"activity_id\":\"allLev\",\"start\":0,\"end\":2}");
        // Both rows fit in the range 0 to 2, and the higher score, 1000002, comes first.
        assertEquals(List.of("j17-b#y|j17-a#x"), ScriptSide.heard("fetchRankingallLev"));
    }

    @Test
    public void badJsonAnswersNothing() {
        SdkBridge.sendServiceMessage("{oops");
        SdkBridge.sendLeaderboardEntry("{oops");
        SdkBridge.sendAdEvent("{oops");
        SdkBridge.sendPurchaseEvent("{oops");
        // None of the four handlers sends anything to the script when the JSON cannot be parsed.
        assertTrue(JsbBridge.sent.isEmpty());
    }

    @Test
    public void j36StoreListingOpensThePlayStore() {
        SdkBridge.openStoreListing();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The listing must open through a VIEW intent aimed at the Play Store package with this
        // app's market URI.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }
}
