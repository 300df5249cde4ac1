/*
 * Offers the same singleton, init, load, readiness, show and game-message calls as WebAd.
 * loadVideo and VideoShow have empty bodies and VideoLoaed always returns false, so a caller that
 * checks readiness first never shows anything.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class YlhAd {

    private static String TAG = "YlhAd";

    private static YlhAd mInstace;
    static private Cocos2dxActivity mainActive;
    private static boolean adLoaded = false;

    public static YlhAd getInstance() {
        if (mInstace == null)
            mInstace = new YlhAd();
        return mInstace;
    }

    public void init(Cocos2dxActivity activity) {
        mainActive = activity;
        loadVideo();
    }

    public void loadVideo() {

    }

    public static boolean VideoLoaed() {
        return false;
    }

    public static void VideoShow() {

    }

    /**
     * Sends raw JavaScript argument text to cc.AppReceiver on the GL thread; init must have set
     * mainActive first.
     */
    public static void messageToGame(final String message) {
        Log.d("onUnityMessageToGame", message);
        mainActive.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.AppReceiver(" + message + ")");
            }
        });
    }
}
