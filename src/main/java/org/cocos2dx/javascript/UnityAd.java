/*
 * Wraps the Unity Ads SDK as a lazily created single instance that also acts as its listener and
 * reports video outcomes to the game's JavaScript. init must run before the static methods, since
 * it stores the activity that VideoShow, messageToGame and BannerHide use. VideoShow and
 * onUnityAdsFinish turn results into numeric codes passed to cc.AppReceiver on the GL thread.
 * BannerLoaed always returns false; BannerShow and BannerChange do nothing.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.UnityBanners;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class UnityAd implements IUnityAdsListener {
    private static String TAG = "UnityAd";
    private static UnityAd mInstace;
    private static Cocos2dxActivity mainActive;
    private Boolean testMode = false;
    private LinearLayout bannerLayout;
    private View banner;

    public static UnityAd getInstance() {
        if (mInstace == null) {
            mInstace = new UnityAd();
        }
        return mInstace;
    }
    /**
     * The listener is registered before initialize so that readiness and finish callbacks reach
     * this instance; the app id comes from SystemApi, so SystemApi.init must have filled it.
     */
    public void init(Cocos2dxActivity activity) {
        mainActive = activity;
        UnityAds.addListener(this);
        UnityAds.initialize(activity, SystemApi.UnityAd_appid, testMode);
    }
    public static boolean VideoLoaed() {
        return UnityAds.isReady(SystemApi.UnityAd_award);
    }
    public static void VideoShow() {
        // Code 1 is sent when showing starts and 0 when no ad is ready; the final outcome arrives
        // later in onUnityAdsFinish.
        if (UnityAds.isReady(SystemApi.UnityAd_award)) {
            UnityAds.show(mainActive, SystemApi.UnityAd_award);
            messageToGame(" 'unityVideo',1 ");
        } else {
            messageToGame(" 'unityVideo',0 ");
        }
    }
    @Override
    public void onUnityAdsReady(String s) {
        Log.d("onUnityAdsReady", s);
    }
    @Override
    public void onUnityAdsStart(String s) {
    }
    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        // Maps the outcome to codes: completed 6, skipped 5, error 0.
        if (finishState == UnityAds.FinishState.COMPLETED) {
            messageToGame(" 'unityVideo',6 ");
        } else if (finishState == UnityAds.FinishState.SKIPPED) {
            messageToGame(" 'unityVideo',5 ");
        } else if (finishState == UnityAds.FinishState.ERROR) {
            messageToGame(" 'unityVideo',0 ");
        }
    }
    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        Log.d("onUnityAdsError", s);
    }
    /**
     * message is pasted in as the argument list, so " 'unityVideo',6 " yields cc.AppReceiver(
     * 'unityVideo',6 ). It must therefore be valid JavaScript arguments, and the call runs on the
     * GL thread.
     */
    public static void messageToGame(final String message) {
        Log.d("messageToGame", message);
        mainActive.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.AppReceiver(" + message + ")");
            }
        });
    }
    //Banner
    public static boolean BannerLoaed() {
        return false;
    }
    public static void BannerShow() {
    }
    /**
     * Destroying the banner and hiding the layout touch views, so both run on the UI thread; the
     * layout stays attached and is only made invisible.
     */
    public static void BannerHide() {

        mInstace.banner = null;
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityBanners.destroy();
                if (mInstace.bannerLayout != null) {
                    mInstace.bannerLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

    }
    public static void BannerChange() {
    }
}
