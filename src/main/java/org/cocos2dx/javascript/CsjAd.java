/*
 * Wraps one rewarded-video ad from the ByteDance ad SDK for the Cocos game. init starts the SDK
 * and requests an ad, the load listener keeps the single loaded ad in mttRewardVideoAd, and
 * VideoShow plays it and empties that slot. Events go to JavaScript as cc.AppReceiver('csjVideo',
 * code), with 0 for no ad or a playback error, 1 for a started show, 5 for close or skip, and 6
 * for a completed video. Failure, completion, skip and error each issue a new request, so an ad is
 * usually kept ready.
 */
package org.cocos2dx.javascript;

import android.os.Handler;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class CsjAd{
    private static final String Tag = "CsjAd";
    /**
     * Shared instance that the static methods dereference without a check, so getInstance().init
     * must run before VideoLoaed or VideoShow is called.
     */
    private static CsjAd mInstace;
    private static Cocos2dxActivity mainActive;
    public static CsjAd getInstance() {
        if(mInstace == null)
            mInstace = new CsjAd();
        return mInstace;
    }
    /**
     * Delay in milliseconds before a failed request is retried; it is read from SystemApi each
     * time init runs.
     */
    private static long resetTime;
    public void init(Cocos2dxActivity active){
        mainActive = active;
        resetTime = SystemApi.getAdResetTime(Tag);
        // The SDK must be set up before loadVideo calls TTAdSdk.getAdManager to build its first
        // request.
        TTAdSdk.init(active,new TTAdConfig.Builder()
                .appId(SystemApi.CsjAd_appid)
                .useTextureView(false)
                .appName("天神世界")
                .titleBarTheme(1)
                .allowShowPageWhenScreenLock(true)
                .supportMultiProcess(false)
                .coppa(0)
                .setGDPR(0)
                .build());
        loadVideo();
        Log.d("CsjOnError", TTAdSdk.getAdManager().getSDKVersion());
    }
    private TTAdNative.RewardVideoAdListener mRewardedAdListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            Log.d("CsjOnError", code + " | " + message);
            // A failed request leaves mttRewardVideoAd null, so VideoLoaed stays false until this
            // retry, posted resetTime ms later, succeeds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadVideo();
                }
            }, resetTime);
        }
        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            // The newly loaded ad fills the slot, so VideoLoaed returns true from here on.
            mttRewardVideoAd = ad;
            mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onAdShow() {
                    Log.d("csj", "onAdShow");
                }

                @Override
                public void onAdVideoBarClick() {
                    SystemApi.td_videoclick(Tag);
                    Log.d("csj", "onAdVideoBarClick");
                }

                @Override
                public void onAdClose() {
                    // Close only reports code 5, because the complete, skip and error callbacks
                    // have already requested the next ad.
                    messageToGame(" 'csjVideo',5 ");
                    Log.d("csj", "onAdClose");
                }

                @Override
                public void onVideoComplete() {
                    messageToGame(" 'csjVideo',6 ");
                    loadVideo();
                    Log.d("csj", "onVideoComplete");
                }

                @Override
                public void onVideoError() {
                    Log.d("csj", "onVideoError");
                    messageToGame(" 'csjVideo',0 ");
                    loadVideo();
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    Log.d("csj", "onRewardVerify");
                }

                @Override
                public void onSkippedVideo() {
                    messageToGame(" 'csjVideo',5 ");
                    loadVideo();
                }
            });
        }

        @Override
        public void onRewardVideoCached() {

        }
    };
    private TTRewardVideoAd mttRewardVideoAd;
    public void loadVideo(){
        // Clearing the slot first makes VideoLoaed report false while the request is in flight; a
        // fresh TTAdNative is created for every request.
        mttRewardVideoAd = null;
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        TTAdNative mTTAdNative = ttAdManager.createAdNative(mainActive);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(SystemApi.CsjAd_video)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("1") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID("user123")//用户id,必传参数
                .setOrientation(1)//必填参数，期望视频的播放方向
                .setMediaExtra("media_extra") //用户扩展数据，选填参数
                .build();
        //请求广告，调用激励视频广告异步请求接口
        mTTAdNative.loadRewardVideoAd(adSlot, mRewardedAdListener);
    }
    public static boolean VideoLoaed(){
        return mInstace.mttRewardVideoAd != null;
    }
    public static void VideoShow(){
        // No loaded ad sends code 0 at once and shows nothing.
        if(mInstace.mttRewardVideoAd == null){
            messageToGame(" 'csjVideo',0 ");
        }else {
            // The ad is dropped here so it is never shown twice, then shown on the UI thread. Code 1
            // is sent before the show runs.
            final TTRewardVideoAd ad = mInstace.mttRewardVideoAd;
            mInstace.mttRewardVideoAd = null;
            mainActive.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad.showRewardVideoAd(mainActive);
                }
            });
            messageToGame(" 'csjVideo',1 ");
        }
    }


    public static void messageToGame(final String message){
        Log.d("messageToGame", message);
        mainActive.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The message is inserted raw as the argument list, so " 'csjVideo',6 " becomes
                // cc.AppReceiver( 'csjVideo',6 ); it runs on the GL thread, where the Cocos
                // JavaScript engine runs.
                Cocos2dxJavascriptJavaBridge.evalString("cc.AppReceiver(" + message + ")");
            }
        });
    }

}
