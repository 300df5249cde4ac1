package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x script engine's bridge: it runs no script, it logs the script that it
 * is handed under one tag, so a run shows what reached the game.
 */
public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "evalString";

    public static int evalString(String value) {
        Log.d(TAG, value);
        return 0;
    }
}
