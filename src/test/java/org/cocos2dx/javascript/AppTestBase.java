/*
 * Gives each test a fresh local server, resets SystemApi's static state and starts AppActivity.
 * Its helpers build SystemApi configs as JSON text, run the main looper to completion or for a set
 * time, and read back the scripts that the bridge logs.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts AppActivity as Android does, with the web ad's list served by a local server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MockWebServer server;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The list URL must point at this test's server before setup, because onCreate starts the
        // web ad, which requests the list at once.
        SystemApi.WebAd_urllist = server.url("/list").toString();
        // These statics outlive a test, so each one is reset before the activity starts.
        SystemApi.config = null;
        SystemApi.awardTypes = null;
        SystemApi.IsOrganic = true;
        SystemApi.WebAd_urladd = "";
        ShadowLog.clear();
        // setup takes the activity through create, start and resume, so AppActivity.onCreate has
        // run before a test body starts.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * A config with every ad key that SystemApi.init reads (each "KEY-1"), the named video and banner
     * networks (comma-separated) and extra entries spliced into the object.
     */
    protected String config(String video, String banner, String extra) {
        String[] keys = {"CsjAd_appid", "CsjAd_video", "GoogleAd_award", "GoogleAd_banner", "GoogleAd_interstitial",
                "IronAd_appkey", "IronAd_appkey_new", "MintegralAd_appid", "MintegralAd_appkey",
                "MintegralAd_awardPlacement", "MintegralAd_awardUnit", "MintegralAd_bannerPlacement",
                "MintegralAd_bannerUnit", "UnityAd_appid", "UnityAd_award", "VungleAd_appid", "VungleAd_award",
                "VungleAd_banner"};
        StringBuilder ad = new StringBuilder("\"WebAd_urllist\":\"" + SystemApi.WebAd_urllist + "\",\"WebAd_urladd\":\"\"");
        for (String key : keys) {
            ad.append(",\"").append(key).append("\":\"").append(key).append("-1\"");
        }
        // For "GoogleAd,UnityAd" the video array becomes {"name":"GoogleAd"},{"name":"UnityAd"},
        // and the banner array for "UnityAd,IronSourceAd" becomes "UnityAd","IronSourceAd"; an
        // empty string gives an empty array.
        String videoList = video.isEmpty() ? "" : "{\"name\":\"" + video.replace(",", "\"},{\"name\":\"") + "\"}";
        String bannerList = banner.isEmpty() ? "" : "\"" + banner.replace(",", "\",\"") + "\"";
        // extra is spliced in after the clock entry and before the closing brace, so it must start
        // with a comma.
        return "{\"ad\":{" + ad + "},\"video\":{\"androidnew\":[" + videoList + "]},\"bannerAd\":{\"android\":["
                + bannerList + "]},\"playerId\":\"p1\",\"clock\":{\"wait\":2}" + extra + "}";
    }

    /** Runs the main looper until the condition holds, while other threads work; 5 s at most. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms make the 5 s limit, and the looper is idled each round so that
        // posted callbacks can make the condition true.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** What reached the engine's evalString, in order. */
    protected static List<String> evals() {
        List<String> scripts = new ArrayList<>();
        // Each message is one script, and ShadowLog is cleared in startApp, so index 0 is the
        // first script sent after setup began.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    protected RecordedRequest takeRequest() throws InterruptedException {
        // Returns null if no request arrives within 5 s.
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    protected void serveList(String url) {
        // Slashes are escaped as \/ in the body, which holds a one-entry data list with that url.
        server.enqueue(new MockResponse().setBody("{\"data\":[{\"url\":\"" + url.replace("/", "\\/") + "\"}]}"));
    }
}
