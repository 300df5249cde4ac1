/*
 * Drives WebAd through its list request, page load, show and close against the local server,
 * calling its WebViewClient's callbacks directly to play the page's events. WebAd's private
 * statics (the WebView, the title image, the layout and showTime) are read or changed by
 * reflection. After each failure the tests expect WebAd to schedule one list request 10 s later on
 * the main looper.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.asiaxokj.R;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WebAdTest extends AppTestBase {
    /**
     * Passes null as the target, so it works only for static fields.
     */
    private static Object field(String name) throws Exception {
        Field field = WebAd.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static WebView webView() throws Exception {
        return (WebView) field("mWebView");
    }

    private static String lastUrl() throws Exception {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private static WebViewClient client() throws Exception {
        return shadowOf(webView()).getWebViewClient();
    }

    private static ImageView title() throws Exception {
        return (ImageView) field("titleImage");
    }

    private static int titleImage() throws Exception {
        return shadowOf(title().getDrawable()).getCreatedFromResId();
    }

    /**
     * The parent of WebAd's layout, which is null while the ad is not shown.
     */
    private static ViewGroup shownLayout() throws Exception {
        return (ViewGroup) ((ViewGroup) field("layout")).getParent();
    }

    /** A touch on the title bar at the given fraction of the screen's width. */
    private void touchTitle(double fraction) throws Exception {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // ACTION_DOWN at y 5, with x a share of the screen width: 0.1 hits the left edge, 0.5 the
        // middle and 0.9 the right edge.
        title().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) (metrics.widthPixels * fraction), 5, 0));
    }

    /** A request for the page itself or for one of its images or scripts. */
    private static WebResourceRequest request(boolean mainFrame) {
        // Every method of the proxy answers mainFrame, so only isForMainFrame may be called on it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebAdTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    private static WebResourceResponse notFound() {
        return new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
    }

    /** Touches the right edge of the title bar 15 s after the show. */
    private void closeAfterFifteenSeconds() throws Exception {
        Field showTime = WebAd.class.getDeclaredField("showTime");
        showTime.setAccessible(true);
        // Moving showTime back 15001 ms makes the show look more than 15 s old, so the right-edge
        // touch closes the ad instead of showing the wait toast.
        showTime.setLong(null, showTime.getLong(null) - 15001);
        touchTitle(0.9);
    }

    /**
     * Serves the list, waits until the WebView loads the ad with WebAd_urladd, and finishes its page,
     * one of whose images is not found.
     */
    private String loadAd() throws Exception {
        SystemApi.WebAd_urladd = "?from=game";
        serveList(server.url("/ad").toString());
        String adUrl = server.url("/ad?from=game").toString();
        // The ad URL is loaded with WebAd_urladd appended, giving /ad?from=game.
        await(() -> adUrl.equals(shadowUrl()));
        // A 404 for an image must not spoil the load, unlike the main-frame 404 in
        // errorsRetryTheListAfterTenSeconds.
        client().onReceivedHttpError(webView(), request(false), notFound());
        client().onPageFinished(webView(), adUrl);
        return adUrl;
    }

    private static String shadowUrl() {
        try {
            return lastUrl();
        } catch (Exception e) {
            // Wrapped because a BooleanSupplier cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    private static boolean retryScheduled() {
        // True when the next looper task is due exactly 10000 ms from now in looper time.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() == SystemClock.uptimeMillis() + 10000;
    }

    /** A retry is scheduled on the main looper for 10 s on, and then requests the list again, once. */
    private void assertListRetriedAfterTenSeconds() throws Exception {
        int requests = server.getRequestCount();
        await(() -> retryScheduled());
        idleFor(10000);
        await(() -> server.getRequestCount() > requests);
        // A short wait confirms that only one new request was made.
        Thread.sleep(200);
        assertEquals(requests + 1, server.getRequestCount());
    }

    @Test
    public void webAdLoadsShowsAndClosesAfterFifteenSeconds() throws Exception {
        String adUrl = loadAd();
        // Once the page finishes, WebAd loads a javascript: URL carrying the close text with
        // {scroll} filled in, and a second onPageFinished injects it again.
        assertTrue(lastUrl().startsWith("javascript:"));
        assertTrue(lastUrl().contains(activity.getString(R.string.WebAd_close)));
        assertFalse(lastUrl().contains("{scroll}"));
        assertTrue(WebAd.VideoLoaed());
        client().onPageFinished(webView(), adUrl);
        assertTrue(lastUrl().startsWith("javascript:"));

        WebAd.VideoShow();
        idle();
        assertSame(activity.findViewById(android.R.id.content), shownLayout());
        assertEquals(R.drawable.webad_title_no, titleImage());
        // A right-edge touch before 15 s have passed only shows the wait toast and leaves the ad
        // up.
        touchTitle(0.9);
        assertEquals(activity.getString(R.string.WebAd_time), ShadowToast.getTextOfLatestToast());
        assertNotNull(shownLayout());

        closeAfterFifteenSeconds();
        assertEquals("about:blank", lastUrl());
        assertNull(shownLayout());
        // Finishing about:blank is expected to clear the loaded state and send 6 to the engine.
        client().onPageFinished(webView(), "about:blank");
        assertFalse(WebAd.VideoLoaed());
        idle();
        assertEquals(Arrays.asList("cc.AppReceiver( 'webadVideo',6 )"), evals());
        // The first request is the startup list; the second must be the list requested again after
        // the close.
        takeRequest();
        assertEquals("/list", takeRequest().getPath());
    }

    @Test
    public void followedLinkSwitchesTheTitleAndTheLeftEdgeGoesBack() throws Exception {
        String adUrl = loadAd();
        WebAd.VideoShow();
        idle();
        // Before any link is followed, a left-edge touch leaves the plain title in place.
        touchTitle(0.1);
        assertEquals(R.drawable.webad_title_no, titleImage());
        // shouldOverrideUrlLoading marks a followed link, and loading it switches to the title
        // with the back image; the middle touch changes nothing, and the left edge returns to the
        // ad URL with the plain title.
        client().shouldOverrideUrlLoading(webView(), (WebResourceRequest) null);
        webView().loadUrl(server.url("/link").toString());
        assertEquals(R.drawable.webad_title, titleImage());
        touchTitle(0.5);
        assertEquals(R.drawable.webad_title, titleImage());
        touchTitle(0.1);
        assertEquals(R.drawable.webad_title_no, titleImage());
        assertEquals(adUrl, lastUrl());
    }

    @Test
    public void beforeItLoadsTheWebAdDoesNotShow() throws Exception {
        String adUrl = server.url("/ad").toString();
        serveList(adUrl);
        await(() -> adUrl.equals(shadowUrl()));
        // Until onPageFinished runs, neither WebAd nor YlhAd counts as loaded, and showing either
        // one sends nothing.
        assertFalse(WebAd.VideoLoaed());
        WebAd.VideoShow();
        idle();
        assertNull(shownLayout());
        assertFalse(YlhAd.VideoLoaed());
        YlhAd.VideoShow();
        idle();
        assertTrue(evals().isEmpty());
    }

    @Test
    public void errorsRetryTheListAfterTenSeconds() throws Exception {
        // An empty data array counts as a failure.
        server.enqueue(new MockResponse().setBody("{\"data\":[]}"));
        assertListRetriedAfterTenSeconds();

        String adUrl = server.url("/ad").toString();
        serveList(adUrl);
        await(() -> adUrl.equals(shadowUrl()));
        // A main-frame 404 leaves the ad unloaded even after the page finishes.
        client().onReceivedHttpError(webView(), request(true), notFound());
        client().onPageFinished(webView(), adUrl);
        assertFalse(WebAd.VideoLoaed());
        assertListRetriedAfterTenSeconds();

        String nextUrl = server.url("/next").toString();
        serveList(nextUrl);
        await(() -> nextUrl.equals(shadowUrl()));
        // However many errors arrive for one load, exactly one list request follows 10 s later.
        client().onReceivedError(webView(), -2, "no route", nextUrl);
        client().onReceivedError(webView(), -2, "no route", nextUrl);
        client().shouldOverrideUrlLoading(webView(), request(true));
        closeAfterFifteenSeconds();
        assertListRetriedAfterTenSeconds();

        // With the server down the request itself fails, and each failure schedules the next
        // retry.
        server.shutdown();
        await(() -> retryScheduled());
        idleFor(10000);
        await(() -> retryScheduled());
    }
}
