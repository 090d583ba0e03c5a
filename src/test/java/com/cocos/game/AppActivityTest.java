/*
 * Starts AppActivity under Robolectric and checks two things: the game script hears a first
 * hadVideo value, and pausing and resuming the activity reach the Adjust stub's resumed flag.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startLoadsTheFirstAdsAndLifecycleReachesAdjust() {
        // Drops messages left by earlier tests, so await sees the first one from this start.
        ScriptSide.clear();
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();

        // MobileAds init loads the first rewarded ad at the top level of its ladder
        assertEquals("2", ScriptSide.await("hadVideo"));
        assertTrue(Adjust.resumed);
        // Pausing must clear the flag that resuming set.
        app.pause();
        assertFalse(Adjust.resumed);
        app.resume();
        assertTrue(Adjust.resumed);
    }
}
