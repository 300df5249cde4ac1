/*
 * Drives each ad network bridge through SystemApi.init, using a config from AppTestBase.config
 * that names only that network, then runs the main looper and compares the scripts sent to the
 * engine, read back in order through evals. Load state is read through the bridges' VideoLoaed,
 * InsLoaed and BannerLoaed methods. Failures come from having no network or from a blanked config
 * key, and retries are timed with idleFor on the looper clock. Some tests read private fields by
 * reflection so they can fire a network's callbacks directly.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.unity3d.ads.UnityAds;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class AdsTest extends AppTestBase {
    /**
     * Looks only at the direct children of the content frame and returns null when no AdView is
     * attached; the banner tests take null to mean hidden.
     */
    private AdView banner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdView) {
                return (AdView) content.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Dereferences banner() directly, so it may only be called while a banner is attached.
     */
    private int bannerGravity() {
        return ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity;
    }

    @Test
    public void googleRewardedVideoAndInterstitialPlayThrough() throws Exception {
        // Only GoogleAd is named, so the shows below can only reach its bridge.
        SystemApi.init(config("GoogleAd", "", ""));
        idle();
        assertTrue(GoogleAd.VideoLoaed());
        GoogleAd.VideoShow();
        idle();
        assertTrue(GoogleAd.videoRewardedListener());
        assertTrue(GoogleAd.videoCloseListener());
        assertTrue(GoogleAd.InsLoaed());
        GoogleAd.InsShow();
        idle();
        // The expected order is the video's 1, then 6 and 5 from the finished play, then the
        // interstitial's 6; the Loaed checks after it expect both formats to have loaded again.
        assertEquals(Arrays.asList("cc.AppReceiver( 'googleVideo',1 )", "cc.AppReceiver( 'googleVideo',6 )",
                "cc.AppReceiver( 'googleVideo',5 )", "cc.AppReceiver( 'googleIns',6 )"), evals());
        assertTrue(GoogleAd.VideoLoaed());
        assertTrue(GoogleAd.InsLoaed());
    }

    @Test
    public void googleBannerShowsAtTheBottomOrTopHidesAndToggles() throws Exception {
        SystemApi.init(config("GoogleAd", "", ""));
        idle();
        assertTrue(GoogleAd.BannerLoaed());
        // After BannerShow(0) and then BannerShow(1) the banner sits at the bottom, and the view
        // is kept so the toggle can be checked against it.
        GoogleAd.BannerShow(0);
        GoogleAd.BannerShow(1);
        View shown = banner();
        assertEquals(Gravity.BOTTOM, bannerGravity());
        GoogleAd.BannerHide();
        assertNull(banner());
        // BannerChange re-adds the very same AdView, now at the top, and a second BannerChange
        // removes it again.
        GoogleAd.BannerChange();
        assertSame(shown, banner());
        assertEquals(Gravity.TOP, bannerGravity());
        GoogleAd.BannerChange();
        assertNull(banner());
    }

    @Test
    public void googleFailedLoadsRetryAfterTheResetTimeAndNothingLoadedSendsZero() throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network every Google load fails, so the shows send 0 and the config's
        // adReset of 5 s sets when the loads are tried again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SystemApi.init(config("GoogleAd", "", ",\"adReset\":{\"GoogleAd\":5}"));
        idle();
        assertFalse(GoogleAd.VideoLoaed());
        assertFalse(GoogleAd.BannerLoaed());
        GoogleAd.VideoShow();
        GoogleAd.InsShow();
        idle();
        assertEquals(Arrays.asList("cc.AppReceiver( 'googleVideo',0 )", "cc.AppReceiver( 'googleIns',0 )"), evals());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // 4999 ms is one short of 5 × 1000, so the video must still be unloaded; the last
        // millisecond fires the retry, which reloads the video, the banner and the interstitial.
        idleFor(4999);
        assertFalse(GoogleAd.VideoLoaed());
        idleFor(1);
        assertTrue(GoogleAd.VideoLoaed());
        assertTrue(GoogleAd.BannerLoaed());
        GoogleAd.InsShow();
        idle();
        // Index 2 is the first script after the two zeros above.
        assertEquals("cc.AppReceiver( 'googleIns',6 )", evals().get(2));
    }

    @Test
    public void googleAdsFollowTheActivityLifecycle() throws Exception {
        SystemApi.init(config("GoogleAd", "", ""));
        idle();
        // A pause and resume keeps the loaded video; after destroy, a show is expected to send 0
        // as if nothing were loaded.
        controller.pause().resume();
        assertTrue(GoogleAd.VideoLoaed());
        controller.pause().stop().destroy();
        GoogleAd.VideoShow();
        idle();
        assertEquals(Arrays.asList("cc.AppReceiver( 'googleVideo',0 )"), evals());
    }

    @Test
    public void unityVideoPlaysThroughAndMapsItsFinishStates() throws Exception {
        SystemApi.init(config("UnityAd", "", ""));
        idle();
        assertTrue(UnityAd.VideoLoaed());
        UnityAd.VideoShow();
        idle();
        // The finish callbacks are fired directly with the config's placement id, and then the
        // placement is blanked before another show; the expected list pins the whole sequence of
        // codes.
        UnityAd.getInstance().onUnityAdsFinish("UnityAd_award-1", UnityAds.FinishState.SKIPPED);
        UnityAd.getInstance().onUnityAdsFinish("UnityAd_award-1", UnityAds.FinishState.ERROR);
        SystemApi.UnityAd_award = "";
        UnityAd.VideoShow();
        UnityAd.BannerHide();
        idle();
        assertEquals(Arrays.asList("cc.AppReceiver( 'unityVideo',1 )", "cc.AppReceiver( 'unityVideo',6 )",
                "cc.AppReceiver( 'unityVideo',5 )", "cc.AppReceiver( 'unityVideo',0 )",
                "cc.AppReceiver( 'unityVideo',0 )"), evals());
    }

    @Test
    public void ironSourceRewardsOnlyTheShowingThatEarnedIt() throws Exception {
        SystemApi.init(config("IronSourceAd", "", ""));
        idle();
        assertTrue(IronSourceAd.VideoLoaed());
        IronSourceAd.VideoShow();
        idle();
        IronSourceAd.VideoShow();
        // The rewarded listener lives in a static field, so reflection lets the test fire the
        // close itself, after a second VideoShow has been made.
        Field listener = IronSource.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((RewardedVideoListener) listener.get(null)).onRewardedVideoAdClosed();
        // Only the completion is expected before the looper runs, and the close follows once it
        // has run; the second show adds no second completion.
        assertEquals(Arrays.asList("cc.AppReceiver('IronSourceAd','VideoShowComplete')"), evals());
        idle();
        assertEquals("cc.AppReceiver('IronSourceAd','VideoShowClose')", evals().get(1));
    }

    @Test
    public void ironSourceWithoutAVideoSendsVideoShowError() throws Exception {
        // Blanking the new IronSource app key is expected to leave no video loaded, so the show
        // reports VideoShowError.
        SystemApi.init(config("IronSourceAd", "", "").replace("IronAd_appkey_new-1", ""));
        idle();
        assertFalse(IronSourceAd.VideoLoaed());
        IronSourceAd.VideoShow();
        idle();
        assertEquals(Arrays.asList("cc.AppReceiver('IronSourceAd','VideoShowError')"), evals());
    }

    @Test
    public void csjVideoPlaysThroughAndLoadsAgain() throws Exception {
        SystemApi.init(config("CsjAd", "", ""));
        idle();
        assertTrue(CsjAd.VideoLoaed());
        CsjAd.VideoShow();
        // VideoLoaed turns false as soon as the show starts, and true again once the looper has
        // run the reload.
        assertFalse(CsjAd.VideoLoaed());
        idle();
        assertEquals(Arrays.asList("cc.AppReceiver( 'csjVideo',1 )", "cc.AppReceiver( 'csjVideo',6 )",
                "cc.AppReceiver( 'csjVideo',5 )"), evals());
        assertTrue(CsjAd.VideoLoaed());
    }

    @Test
    public void csjLoadsAgainAfterASkipOrVideoErrorAndASecondShowBeforeTheFirstRunsSendsZero() throws Exception {
        SystemApi.init(config("CsjAd", "", ""));
        idle();
        Field held = CsjAd.class.getDeclaredField("mttRewardVideoAd");
        held.setAccessible(true);
        Field listener = TTRewardVideoAd.class.getDeclaredField("listener");
        listener.setAccessible(true);
        TTRewardVideoAd.RewardAdInteractionListener events =
                (TTRewardVideoAd.RewardAdInteractionListener) listener.get(held.get(CsjAd.getInstance()));
        // With the held ad cleared, each callback must start a fresh load for VideoLoaed to be
        // true again.
        held.set(CsjAd.getInstance(), null); // as once it is shown
        events.onSkippedVideo();
        idle();
        assertTrue(CsjAd.VideoLoaed());
        held.set(CsjAd.getInstance(), null);
        events.onVideoError();
        idle();
        assertTrue(CsjAd.VideoLoaed());

        // Both shows run on one thread other than the main one before the looper runs, so the
        // second starts before the first has played; the expected list is the skip's and error's
        // scripts, then the first show's 1, the second show's 0, and the first show's 6 and 5.
        Thread game = new Thread(() -> {
            CsjAd.VideoShow();
            CsjAd.VideoShow();
        });
        game.start();
        game.join();
        idle();
        assertEquals(Arrays.asList("cc.AppReceiver( 'csjVideo',5 )", "cc.AppReceiver( 'csjVideo',0 )",
                "cc.AppReceiver( 'csjVideo',1 )", "cc.AppReceiver( 'csjVideo',0 )",
                "cc.AppReceiver( 'csjVideo',6 )", "cc.AppReceiver( 'csjVideo',5 )"), evals());
    }

    @Test
    public void csjLoadErrorRetriesAfterTheResetTime() throws Exception {
        // Blanking the video id makes the first load fail, and restoring it on SystemApi lets the
        // retry succeed after adReset's 3 s, which 2999 ms and then 1 ms of looper time pin down.
        SystemApi.init(config("CsjAd", "", ",\"adReset\":{\"CsjAd\":3}").replace("CsjAd_video-1", ""));
        idle();
        assertFalse(CsjAd.VideoLoaed());
        CsjAd.VideoShow();
        idle();
        assertEquals(Arrays.asList("cc.AppReceiver( 'csjVideo',0 )"), evals());
        SystemApi.CsjAd_video = "CsjAd_video-1";
        idleFor(2999);
        assertFalse(CsjAd.VideoLoaed());
        idleFor(1);
        assertTrue(CsjAd.VideoLoaed());
    }
}
