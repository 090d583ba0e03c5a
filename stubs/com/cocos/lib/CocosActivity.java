/*
 * Stand-in for the Cocos engine's activity: a plain Activity. The engine's renderer and script
 * runtime are not part of this project.
 */
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
