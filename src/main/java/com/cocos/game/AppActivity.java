/*
 * The game's activity: the Cocos engine runs in it, and its lifecycle starts and drives the SDK
 * helpers through SdkBridge.
 */
package com.cocos.game;

import android.os.Bundle;

import com.cocos.lib.CocosActivity;

import app.sdk.SdkBridge;

public class AppActivity extends CocosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkBridge.initSdkTools(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkBridge.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkBridge.pauseAnalytics(this);
    }
}
