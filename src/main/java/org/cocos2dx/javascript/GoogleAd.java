/*
 * Manages three Google Mobile Ads units for the Cocos game: a rewarded video, an interstitial and
 * a large banner, which init creates and requests in that order. Load state lives in static flags
 * that the game polls through the Loaed methods. Show and hide calls are moved to the UI thread,
 * and outcomes reach JavaScript as cc.AppReceiver('googleVideo' or 'googleIns', code). Each failed
 * load is retried after resetTime milliseconds, and the video and interstitial are requested again
 * after use. The static methods dereference mInstace, mainActive and mAdView without checks, so
 * getInstance().init must run first.
 */
package org.cocos2dx.javascript;

import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.asiaxokj.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class GoogleAd implements RewardedVideoAdListener {
    private static final String Tag = "GoogleAd";
    private static GoogleAd mInstace;
    public static GoogleAd getInstance() {
        if(mInstace == null)
            mInstace = new GoogleAd();
        return mInstace;
    }

    private static Cocos2dxActivity mainActive;
    private static AdView mAdView;
    /**
     * Each load flag turns true in its load callback and is cleared before its unit is requested
     * again. isVideoRewarded and isVideoClose are cleared by VideoShow and set by the video
     * callbacks, so the game can poll them.
     */
    private static boolean isBannerLoadComplete;
    private static boolean isInsLoadComplete;
    private static boolean isVideoLoadComplete;
    private static boolean isVideoRewarded;
    private static boolean isVideoClose;
    private static long resetTime;
    private static final String AD_BANNER_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";  // For Test
    private static final String AD_VIDEO_ID = "ca-app-pub-3940256099942544/5224354917";  // For Test

    private LinearLayout bannerLayout;
    public void init(Cocos2dxActivity active){
        mainActive = active;
        resetTime = SystemApi.getAdResetTime(Tag);
        // This object is the video listener, so the onRewarded... overrides below receive that
        // unit's events.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(active);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
        interstitialAd = new InterstitialAd(active);
        interstitialAd.setAdUnitId(mainActive.getString(R.string.GoogleAd_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Clearing the flag before reloading keeps InsLoaed false until the next
                // onAdLoaded; for the interstitial, code 6 means it was closed.
                isInsLoadComplete =false;
                interstitialAd.loadAd(new AdRequest.Builder().build());
                messageToGame(" 'googleIns',6 ");
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Retries after resetTime, as the banner does; InsLoaed stays false until then.
                Log.d(Tag, "InterstitialAd onAdFailedToLoad" + errorCode);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }, resetTime);
            }
            @Override
            public void onAdClicked() { }

            @Override
            public void onAdLeftApplication() { }

            @Override
            public void onAdLoaded() {
                isInsLoadComplete = true;
                Log.d(Tag, "InterstitialAd onAdLoaded");
            }
            @Override
            public void onAdOpened() { }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
        loadBannerAd();
    }
    public void loadBannerAd(){
        // init ad
        bannerLayout = new LinearLayout(mainActive);
        bannerLayout.setOrientation(LinearLayout.VERTICAL);
        mAdView = new AdView(mainActive);
        mAdView.setAdSize(AdSize.LARGE_BANNER);
        mAdView.setAdUnitId(mainActive.getString(R.string.GoogleAd_banner));
        // BannerLoaed stays false until onAdLoaded fires; a failed load keeps it false and retries
        // on the same AdView after resetTime.
        isBannerLoadComplete = false;
        mAdView.setAdListener(new AdListener(){
            public void onAdFailedToLoad(int errorCode) {
                Log.d(Tag, "onAdFailedToLoad" + errorCode);
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                mAdView.loadAd(new AdRequest.Builder().build());
                            }
                        },
                        resetTime);
            }
            public void onAdLoaded() {
                isBannerLoadComplete = true;
            }
        });
        AdRequest.Builder builder = new AdRequest.Builder();
        mAdView.loadAd(builder.build());
    }
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;
    public void loadRewardedVideoAd(){
        // A request is made only when no video is loaded, so a ready video is not replaced; the
        // flag drops to false until onRewardedVideoAdLoaded.
        if(!rewardedVideoAd.isLoaded()){
            Log.d("onGoogleAdsLoad", ":" );
            isVideoLoadComplete = false;
            rewardedVideoAd.loadAd(mainActive.getString(R.string.GoogleAd_award), new AdRequest.Builder().build());
        }
    }


    public static void BannerShow(int type){
        final int position = type;
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A banner that already has a parent is left where it is, so a repeated call does
                // nothing; adding a view that already has a parent would throw.
                if(mAdView.getParent() != null)
                    return;
                FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                // Type 0 docks the banner at the bottom of the screen, and any other value docks
                // it at the top.
                localLayoutParams.gravity = position == 0 ? Gravity.BOTTOM : Gravity.TOP;
                mainActive.addContentView(mAdView, localLayoutParams);
            }
        });
    }

    public static void BannerChange(){
        // Toggles the banner: when it has no parent it is shown at the top (type 1), otherwise it
        // is hidden.
        if(mAdView.getParent() == null){
            GoogleAd.BannerShow(1);
            return;
        }
        GoogleAd.BannerHide();
    }

    public static void BannerHide(){
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing the banner from whatever parent holds it undoes BannerShow; a banner
                // that is not shown is left alone.
                ViewGroup localViewGroup = (ViewGroup)mAdView.getParent();
                if (localViewGroup != null) {
                    localViewGroup.removeView(mAdView);
                }
            }
        });
    }

    public static boolean BannerLoaed(){
        return  mInstace.isBannerLoadComplete;
    }

    public static boolean InsLoaed(){
        return isInsLoadComplete;
    }

    public static void InsShow(){
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isLoaded is checked on the UI thread just before show; with no ready ad the game
                // gets code 0 and nothing is shown.
                if(mInstace.interstitialAd.isLoaded())
                    mInstace.interstitialAd.show();
                else
                    messageToGame(" 'googleIns',0 ");
            }
        });
    }

    public static boolean VideoLoaed(){
        return  mInstace.isVideoLoadComplete;
    }

    public static void VideoShow(){
        // Both polling flags are reset before the show, so videoRewardedListener and
        // videoCloseListener report only on this playback.
        mInstace.isVideoRewarded = false;
        mInstace.isVideoClose = false;
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code 1 follows the show call, and 0 is sent when no video was ready. VideoLoaed
                // keeps returning true after a show until onRewarded or onRewardedVideoAdClosed
                // starts a new request.
                if(mInstace.rewardedVideoAd.isLoaded()) {
                    mInstace.rewardedVideoAd.show();
                    messageToGame(" 'googleVideo',1 ");
                }else
                    messageToGame(" 'googleVideo',0 ");
            }
        });
    }



    @Override
    public void onRewardedVideoAdLoaded() {
        isVideoLoadComplete = true;
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        isVideoClose = true;
        // Code 5 is sent on every close, including after a reward, so the game may get both 6 and
        // 5 for one video.
        messageToGame(" 'googleVideo',5 ");
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem item) {
        messageToGame(" 'googleVideo',6 ");
        isVideoRewarded = true;
        loadRewardedVideoAd();
    }

    public static boolean videoRewardedListener(){
        return mInstace.isVideoRewarded;
    }

    public static boolean videoCloseListener(){
        return mInstace.isVideoClose;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.d("onGoogleAdsError", "errorCode:" + errorCode );
        // Failed video loads are retried after resetTime through loadRewardedVideoAd, which again
        // checks isLoaded first.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        loadRewardedVideoAd();
                    }
                },
                resetTime);
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    public void onResume() {
        // The lifecycle forwards for the banner and the video use mAdView and rewardedVideoAd
        // unchecked, so they need init to have run.
        mAdView.resume();
        rewardedVideoAd.resume(mainActive);
    }

    public void onPause() {
        mAdView.pause();
        rewardedVideoAd.pause(mainActive);
    }

    public void onDestroy() {
        mAdView.destroy();
        rewardedVideoAd.destroy(mainActive);
    }

    public static void messageToGame(final String message){
        Log.d("messageToGame", message);
        mainActive.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The string becomes the argument list of cc.AppReceiver and is evaluated on the
                // GL thread, where the JavaScript engine runs.
                Cocos2dxJavascriptJavaBridge.evalString("cc.AppReceiver(" + message + ")");
            }
        });
    }

    public void gameStart() {
    }
}
