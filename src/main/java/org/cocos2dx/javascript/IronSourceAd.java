package org.cocos2dx.javascript;

import android.util.Log;

import com.ironsource.d.ah;
import com.ironsource.d.f.c;
import com.ironsource.d.h.n;
import com.ironsource.d.i.s;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Results reach JS as cc.AppReceiver('IronSourceAd','<message>'). The message is quoted here,
 * unlike the other ad classes.
 */
public class IronSourceAd {
    private static final String TAG = "IronSourceAd";

    public static void init(){
        // AppActivity.mainActive must already be set.
        ah.a(AppActivity.mainActive, SystemApi.IronAd_appkey_new, ah.a_2.REWARDED_VIDEO);

        ah.a(new s() {
            // reward granted
            @Override
            public void a(n placement) {
                // Read when the video closes to choose which result to send.
                hasAward = true;
            }
            @Override
            public void b(n placement) { }
            @Override
            public void b(boolean available) {
                Log.d(TAG, "onRewardedVideoAvailabilityChanged：" + available);
            }
            // video failed to show
            @Override
            public void e(c ironSourceError) {
                messageToGame("VideoShowError");
            }
            @Override
            public void h() { }
            // video closed
            @Override
            public void i() {
                // VideoShowComplete is sent only if the reward callback ran during this showing.
                messageToGame( hasAward ? "VideoShowComplete" : "VideoShowClose");
            }
            @Override
            public void j() { }
            @Override
            public void k() { }

        });
    }

    public static boolean VideoLoaed(){
        return ah.a();
    }
    public static void VideoShow(){
        if(ah.a()) {
            // Reset before each show so a reward from an earlier showing does not carry over.
            hasAward = false;
            ah.a("DefaultRewardedVideo");
        }
        else
            messageToGame("VideoShowError");
    }


    private static boolean hasAward = false;
    public static void messageToGame(final String message){
        Log.d("messageToGame", message);
        AppActivity.mainActive.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The message sits inside a single-quoted JS string, so it must not contain a
                // quote.
                Cocos2dxJavascriptJavaBridge.evalString("cc.AppReceiver('IronSourceAd','" + message + "')");
            }
        });
    }
}
