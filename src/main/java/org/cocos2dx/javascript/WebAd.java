/*
 * Shows a web page as an in-game ad, loaded from a JSON list of URLs and laid out full screen
 * under a tappable title bar. After init, loadVideo builds the WebView and views and calls
 * loadList; loadList fetches the list with OkHttp and passes the first URL to loadNext, which
 * resets the flags and loads the page. Once the page finishes, a script is injected and adLoaded
 * becomes true, so VideoLoaed reports ready and VideoShow can add the layout. Closing it from the
 * title bar tells the game through messageToGame and fetches the next ad. All state is static and
 * shared by the WebView callbacks, so init must run before any other call.
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.asiaxokj.R;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAd {

    private static String TAG = "WebAd";

    /**
     * Created lazily by getInstance with no locking, so it is meant to be reached from one thread.
     */
    private static WebAd mInstace;
    /**
     * Set by init; every method that posts to the UI or GL thread dereferences it, so init must
     * come first.
     */
    static private Cocos2dxActivity mainActive;
    private static WebView mWebView;
    private static ImageView titleImage;
    private static LinearLayout layout;

    private static String listUrl;

    /**
     * Set on load failure, which schedules one list fetch, and on close, which starts one; while
     * true, onPageFinished neither injects the script nor marks the ad loaded, and no other fetch
     * is started.
     */
    private  static boolean adLoadError;
    /**
     * True once the ad page has finished loading without an error; VideoShow shows nothing until
     * then.
     */
    private static boolean adLoaded = false;
    /**
     * True after the user follows a link inside a loaded ad; it stops onPageFinished from
     * injecting the script again and lets the left title edge reload nowUrl.
     */
    private static boolean clickJump = false;
    private static boolean scrolledFinish = false;

    /**
     * URL of the current ad, taken from the first entry of the list plus SystemApi.WebAd_urladd;
     * the left title edge reloads it.
     */
    private static String nowUrl;

    /**
     * Time in milliseconds when VideoShow added the layout; closing is refused until 15000 ms have
     * passed since then.
     */
    private static long showTime;

    /**
     * Defaults to 2000 and is replaced by the "webadclicktime" value from SystemApi.config when
     * that config is present.
     */
    private static long clicktime=2000;

    public static WebAd getInstance() {
        if(mInstace==null)
            mInstace=new WebAd();
        return mInstace;
    }

    /**
     * Stores the activity, and on API 21 (Lollipop) or later builds the ad views and starts the
     * first fetch; on older devices nothing is built, so VideoLoaed stays false.
     */
    public void init(Cocos2dxActivity activity){
        mainActive=activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listUrl= SystemApi.WebAd_urllist;
            loadVideo();
            Log.d(TAG, "init:");
        }
    }
    /**
     * Injected script; it hides parts of the page, adds a scroll-progress badge and calls
     * window.webad.scrolledFinish once the progress reaches 100; the {scroll} and {close}
     * placeholders are replaced with string resources in loadVideo.
     */
    private   static String JsCmd="!function(e){var t={};function o(n){if(t[n])return t[n].exports;var r=t[n]={i:n,l:!1,exports:{}};return e[n].call(r.exports,r,r.exports,o),r.l=!0,r.exports}o.m=e,o.c=t,o.d=function(e,t,n){o.o(e,t)||Object.defineProperty(e,t,{enumerable:!0,get:n})},o.r=function(e){\"undefined\"!=typeof Symbol&&Symbol.toStringTag&&Object.defineProperty(e,Symbol.toStringTag,{value:\"Module\"}),Object.defineProperty(e,\"__esModule\",{value:!0})},o.t=function(e,t){if(1&t&&(e=o(e)),8&t)return e;if(4&t&&\"object\"==typeof e&&e&&e.__esModule)return e;var n=Object.create(null);if(o.r(n),Object.defineProperty(n,\"default\",{enumerable:!0,value:e}),2&t&&\"string\"!=typeof e)for(var r in e)o.d(n,r,function(t){return e[t]}.bind(null,r));return n},o.n=function(e){var t=e&&e.__esModule?function(){return e.default}:function(){return e};return o.d(t,\"a\",t),t},o.o=function(e,t){return Object.prototype.hasOwnProperty.call(e,t)},o.p=\"\",o(o.s=0)}([function(e,t){setTimeout((function(){try{$(\"#alink\").remove(),$(\"#fixpop\").remove(),$(\"header\").remove(),$(\"nav\").remove(),$(\".sitemaji_banner\").remove(),$(\"#tbl-next-up\").remove(),$(\".btn\").remove()}catch(e){}document.styleSheets[document.styleSheets.length-1].insertRule(\"@keyframes kk {0% {right: 35vw;} 50% {right: 32vw;} 100% {right: 35vw;}}\"),$(\"body\").append('\\n  <div id=\"webadmsg\" style=\"position: fixed;bottom: 12vw;right: 35vw;border-radius: 3vw;background-color: rgba(0, 0, 0, 0.7);padding: 2vw 4vw 2vw;animation: kk 0.8s linear 2s infinite alternate\">\\n<a id=\"webadtxt\" style=\"color: white;font-size: 5vw;\">{scroll}</a>\\n  </div>\\n  <div id=\"webadr\"\\n  style=\"width: 16vw;height: 16vw;border-radius: 50%;background-color: #f9d07a;position: fixed;right: 10vw;bottom: 10vw;\">\\n  <div style=\"width: 100%;height: 100%;box-sizing:border-box;border: 1vw #d8b56c solid;border-radius:50%;display:flex;justify-content: center;align-items: center;position: absolute;\">\\n    <a id=\"webadz\" style=\"font-size: 5vw;\">1</a>\\n    <a style=\"font-size: 4vw;\">%</a>\\n  </div>\\n </div>\\n ');var e=$(\"#webadr\"),t=$(\"#webadz\"),o=($(\"body\"),0),n=-1,r=1-($(window).scrollTop()+$(window).height())/$(document).height();function i(){var i=1-(1-($(window).scrollTop()+$(window).height())/$(document).height())/r;if(i+=.01,console.log(i),i*=1.4,(i=Math.min(i,1))>n&&i<=1){n=i,t.text(Math.floor(100*n));for(var d=Math.ceil(90*n);o<d;)console.log(333),o++,e.append('\\n  <div style=\"display:flex;width: 1vw;height: 100%;right: 7.5vw;left: 7.5vw;position: absolute;transform:rotate('+4*o+'deg) \">\\n<div style=\"display:flex;width: 1vw;height: 1vw;background-color: #815b3b;border-radius: 1vw;\"></div>\\n  </div>\\n  ');if(1==n){$(\"#webadmsg\")[0].style.backgroundColor=\"#FF0000\",$(\"#webadtxt\")[0].innerHTML=\"{close}\";try{window.webad.scrolledFinish()}catch(e){}}}}$(window).scroll(i),i()}),1e3)}]);";

    /**
     * Builds the WebView with its clients and the title-bar layout, then starts the first list
     * fetch; it must run on the UI thread because it creates views.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void loadVideo(){

        mWebView=new WebView(mainActive );

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // JsCmd is static, so after the first call the placeholders are gone and later replace
        // calls change nothing.
        JsCmd=JsCmd.replace("{close}",mainActive.getString(R.string.WebAd_close));
        JsCmd=JsCmd.replace("{scroll}",mainActive.getString(R.string.WebAd_scroll));

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Serves a cached copy of a page when one exists, even an old one, and goes to the network
        // only otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadsImagesAutomatically(true);

        mWebView.setWebChromeClient( new WebChromeClient());
        // The script calls window.webad.scrolledFinish(), so the interface name must stay "webad"
        // to match.
        mWebView.addJavascriptInterface(new JsCallback() {
            @JavascriptInterface
            @Override
            public void scrolledFinish() {
                scrolledFinish=true;
            }
        },"webad");

        mWebView.setWebViewClient(new WebViewClient(){
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int er=errorResponse.getStatusCode();
                Log.d(TAG, "onReceivedHttpError:"+er);
                // Only 404 and 500 of the page itself trigger a retry; other HTTP errors, and
                // those of its images or scripts, are just logged.
                if((404==er||500==er)&&request.isForMainFrame()&&!adLoadError){
                    adLoadError=true;
                    // WebViewClient callbacks already run on the UI thread, so a Handler made here
                    // posts the 10 s retry to the main looper.
                    mainActive.runOnUiThread(() -> {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadList();
                            }
                        },10000);
                    });

                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished:"+adLoadError+"_"+url);
                if (!adLoadError){
                    // Injects the script and clears the history only for the first page of a new
                    // ad; later pages reached by a link click are left unchanged.
                    if (!clickJump&&!adLoaded) {
                        mWebView.loadUrl("javascript:"+ JsCmd);
                        // Cleared once the new ad is in, so the previous ad cannot be reached
                        // with back navigation.
                        mWebView.clearHistory();
                    }
                    // Also set after a click-through page, so VideoLoaed stays true while the user
                    // browses inside the ad.
                    adLoaded=true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
                Log.d(TAG, "onReceivedError:"+description);
                // The guard keeps repeated errors from one page from queuing more than one retry.
                if (adLoadError) return;
                adLoadError=true;
                    // No-argument Handler needs a Looper on the current thread; this runs on the
                    // UI thread, so the retry lands there 10 s later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadList();
                        }
                    },10000);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d(TAG, "shouldOverrideUrlLoading:");
                // Before the ad has loaded, any redirect counts as a failure and schedules a new
                // fetch; after it has loaded, a navigation is a user click and swaps in the title
                // image with the back control.
                if (adLoaded){
                    if(!clickJump) {
                        clickJump = true;
                        titleImage.setImageResource(R.drawable.webad_title);
                    }
                }
                else if (!adLoadError){
                    adLoadError=true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadList();
                        }
                    },10000);
                }
                // Returning false lets the WebView load the URL itself in both cases, so the page
                // still navigates.
                return false;
            }
        });

        layout=new LinearLayout(mainActive);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        titleImage=new ImageView(mainActive);
        titleImage.setImageResource(R.drawable.webad_title_no);
        titleImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        titleImage.setAdjustViewBounds(true);

        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(titleImage,layoutParams);

        FrameLayout frameLayout=new FrameLayout(mainActive);
        FrameLayout.LayoutParams layoutParams1=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams1.gravity= Gravity.CENTER_VERTICAL;

        TextView textView=new TextView(mainActive);
        textView.setTextSize(30);
        textView.setTextColor(Color.BLACK);
        textView.setText(mainActive.getString(R.string.WebAd_loading));
        textView.setGravity(Gravity.CENTER);

        frameLayout.setBackgroundColor(Color.WHITE);
        // The loading text is added first, so the WebView sits above it in the same frame.
        frameLayout.addView(textView);
        frameLayout.addView(mWebView);


        layout.addView(frameLayout,layoutParams1);

        // Right edge of the title bar closes the ad, left edge returns to the ad page
        titleImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getActionMasked()==MotionEvent.ACTION_DOWN) {
                    int scrwidth;
                    DisplayMetrics dm = new DisplayMetrics();
                    mainActive.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    scrwidth = dm.widthPixels;
                    // Only the outer 15% of the title width acts: with a 1080 px screen, x above
                    // 918 closes and x below 162 returns to the ad.
                    if(motionEvent.getX()>scrwidth*0.85){

                        long showtimeout=new Date().getTime()-showTime;
                        // The ad can be closed only after 15 s on screen; a tap before then shows
                        // a toast.
                        if (showtimeout>15000){
                            mWebView.loadUrl("about:blank");

                            ViewGroup parent = (ViewGroup) layout.getParent();
                            if (parent != null) {
                                parent.removeView(layout);
                            }

                            // The argument is spliced as raw JavaScript, giving cc.AppReceiver(
                            // 'webadVideo',6 ) on the game side.
                            messageToGame( " 'webadVideo',6 " );

                            // Fetches the next ad right away, unless a retry is already pending,
                            // so one can be ready for the next show; until then it is not loaded.
                            adLoaded=false;
                            if (!adLoadError) {
                                adLoadError=true;
                                loadList();
                            }
                        }else {
                            showTost(mainActive.getString(R.string.WebAd_time));
                        }
                        return true;
                    }
                    else if (motionEvent.getX()<scrwidth*0.15){
                        // Reloads the ad page only after a click-through; a tap that is already on
                        // the ad page is consumed and does nothing.
                        if(clickJump) {
                            clickJump = false;
                            titleImage.setImageResource(R.drawable.webad_title_no);
                            mWebView.loadUrl(nowUrl);
                        }
                        return true;
                    }else {
                        Log.d(TAG, "onTouch:" + motionEvent.getX() + "," + scrwidth);
                    }
                }
                return false;
            }
        });

        try{
            if (SystemApi.config!=null){
                 clicktime=SystemApi.config.getLong("webadclicktime");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.d(TAG, "clicktime:"+clicktime);

        // First fetch; later fetches come from the retry paths and from closing the ad.
        loadList();
    }

    private static void showTost(String msg){
        int yheight=mainActive.getWindowManager().getDefaultDisplay().getHeight();
        Toast toast = Toast.makeText(mainActive, msg, Toast.LENGTH_LONG);
        // TOP gravity with a y offset of half the screen height places the toast near the vertical
        // middle.
        toast.setGravity(Gravity.TOP,0,yheight/2);
        toast.show();
    }

    /**
     * Fetches the list asynchronously; both the network failure and an unreadable body retry after
     * 10 s, so it keeps trying until one URL loads.
     */
    private void loadList(){
        OkHttpClient httpClient = new OkHttpClient();
        Log.d(TAG,listUrl);
        final Request request = new Request.Builder()
               .url(listUrl)
                .get()
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG,"loadList err");
                // OkHttp callbacks run on a background thread without a Looper, so the Handler is
                // created inside runOnUiThread.
                mainActive.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadList();
                            }
                        },10000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body once; the body cannot be read again afterwards.
                String jstr=response.body().string();
                Log.d(TAG,"loadList:"+jstr);
                // Cleared first so a body that fails to parse leaves no stale URL behind.
                nowUrl=null;
                try{
                    JSONObject jsonObject=new JSONObject(jstr);
                    JSONArray darr=jsonObject.getJSONArray("data");
                    // Only the first entry of the "data" array is used; an empty array throws
                    // JSONException and takes the retry path.
                    jsonObject=darr.getJSONObject(0);
                    nowUrl=jsonObject.getString("url");
                    nowUrl=nowUrl.replaceAll("\\\\/","/");
                    nowUrl+=SystemApi.WebAd_urladd;
                    loadNext();
                }
                catch (JSONException e){
                    e.printStackTrace();
                    mainActive.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadList();
                                }
                            },10000);
                        }
                    });
                }
            }
        });
    }

    private void loadNext(){
        // Clearing adLoadError here ends the single pending or in-flight retry, so that errors
        // from the new page can schedule retries again.
        adLoadError=false;
        scrolledFinish=false;
        adLoaded=false;
        clickJump=false;
        // Called from the OkHttp thread, so loadUrl is posted to the UI thread where the WebView
        // lives.
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "loadNext:"+ nowUrl);
                mWebView.loadUrl(nowUrl);
            }
        });
    }


    /**
     * Called by the game to poll readiness; true only after onPageFinished ran without an error.
     */
    public static boolean VideoLoaed() {
        return adLoaded;
    }

    /**
     * Does nothing unless an ad has loaded; otherwise resets the title image, records showTime and
     * lays the ad over the whole activity content.
     */
    public static void VideoShow() {
        if (!adLoaded){
            return;
        }
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                titleImage.setImageResource(R.drawable.webad_title_no);
                showTime=new Date().getTime();
                FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mainActive.addContentView(layout,layoutParams);
            }
        });
    }

    /**
     * Runs on the GL thread because the game's JavaScript engine is driven there; message is
     * inserted verbatim between the parentheses, so it must already be valid JavaScript argument
     * text.
     */
    public static void messageToGame(final String message){
        Log.d("onUnityMessageToGame",message);
        mainActive.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.AppReceiver(" + message + ")");
            }
        });
    }

    public interface JsCallback{
        public void scrolledFinish();
    }
}
