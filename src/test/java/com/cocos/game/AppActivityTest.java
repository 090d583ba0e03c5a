package com.cocos.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.cocos.lib.JsbBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startLoadsTheFirstAdsAndLifecycleReachesAdjust() {
        JsbBridge.sent.clear();
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // MobileAds init loads the first rewarded ad at the top level of its ladder
        assertTrue(JsbBridge.sent.stream().anyMatch(m -> m[0].equals("hadVideo") && m[1].equals("2")));
        assertTrue(Adjust.resumed);
        app.pause();
        assertFalse(Adjust.resumed);
        app.resume();
        assertTrue(Adjust.resumed);
    }
}
