/*
 * Shows IronSource rewarded videos, with the SDK set up for that ad unit alone using
 * AppActivity.mainActive and a key from SystemApi. Availability is asked of the SDK each time
 * instead of being tracked locally. The listener turns a show into one message: VideoShowComplete
 * if a reward came before close, VideoShowClose if not, or VideoShowError when no ad was ready or
 * the show failed. init must run before VideoShow so that the listener is in place.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class IronSourceAd {
    private static final String TAG = "IronSourceAd";

    public static void init(){
        IronSource.init(AppActivity.mainActive, SystemApi.IronAd_appkey_new, IronSource.AD_UNIT.REWARDED_VIDEO);

        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // Set by the reward callback and read at close; VideoShow clears it before each
                // show, so a reward only counts for the current video.
                hasAward = true;
            }
            @Override
            public void onRewardedVideoAdClicked(Placement placement) { }
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Log.d(TAG, "onRewardedVideoAvailabilityChanged：" + available);
            }
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                messageToGame("VideoShowError");
            }
            @Override
            public void onRewardedVideoAdOpened() { }
            @Override
            public void onRewardedVideoAdClosed() {
                messageToGame( hasAward ? "VideoShowComplete" : "VideoShowClose");
            }
            @Override
            public void onRewardedVideoAdStarted() { }
            @Override
            public void onRewardedVideoAdEnded() { }

        });
    }

    public static boolean VideoLoaed(){
        return IronSource.isRewardedVideoAvailable();
    }
    public static void VideoShow(){
        if(IronSource.isRewardedVideoAvailable()) {
            hasAward = false;
            IronSource.showRewardedVideo("DefaultRewardedVideo");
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
                // The message is wrapped in single quotes as the second argument, so
                // VideoShowClose becomes cc.AppReceiver('IronSourceAd','VideoShowClose').
                Cocos2dxJavascriptJavaBridge.evalString("cc.AppReceiver('IronSourceAd','" + message + "')");
            }
        });
    }
}
