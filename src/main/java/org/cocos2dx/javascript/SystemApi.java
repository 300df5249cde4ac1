/*
 * Holds the game's ad, analytics and reminder configuration in static fields and gives the game
 * static entry points. init parses one JSON string into config, copies the ad identifiers from its
 * "ad" object and builds awardTypes from the video and banner lists. It then goes to the UI thread
 * to start only the ad SDKs named there, set the AppsFlyer customer id and request a Play review
 * flow. Last, it schedules a repeating alarm through startRecord. getAdResetTime, googlePlayReview
 * and startRecord read the state that init leaves behind, so init must run first.
 */
package org.cocos2dx.javascript;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemApi {
    public static final String TAG = "SystemApi";
    /**
     * Starts as true; getIsOrganic reports its current value.
     */
    public static boolean IsOrganic = true;
    //Ad Config
    public static JSONObject config;
    public static String VideoFrom;
    /**
     * This starting value is replaced by the "WebAd_urllist" entry once init reaches that line.
     */
    public static String WebAd_urllist = "https://ads.example/xboot/test/ar/listToShareArticle?size=1";
    public static String WebAd_urladd = "";
    public static String CsjAd_appid;
    public static String CsjAd_video;
    public static String FacebookAd_award;
    public static String FacebookAd_banner;
    public static String FacebookAd_interstitial;
    public static String GoogleAd_award;
    public static String GoogleAd_banner;
    public static String GoogleAd_interstitial;
    public static String IronAd_appkey;
    public static String IronAd_appkey_new;
    public static String MintegralAd_appid;
    public static String MintegralAd_appkey;
    public static String MintegralAd_awardPlacement;
    public static String MintegralAd_awardUnit;
    public static String MintegralAd_bannerPlacement;
    public static String MintegralAd_bannerUnit;
    public static String UnityAd_appid;
    public static String UnityAd_award;
    public static String UnityAd_banner;
    public static String VungleAd_appid;
    public static String VungleAd_award;
    public static String VungleAd_banner;
    /**
     * Distinct ad network names in first-seen order, built by getAwardTypes; init's UI runnable
     * starts only the SDKs whose names appear here.
     */
    public static List<String> awardTypes;
    /**
     * Created inside init's UI runnable, so it stays null until that runnable has run;
     * googlePlayReview relies on it.
     */
    private static ReviewManager manager;
    /**
     * Set only when requestReviewFlow completes successfully; otherwise it keeps its previous
     * value.
     */
    private static ReviewInfo reviewInfo;
    /**
     * Broadcast intent for AlarmReceiver, rebuilt on each startRecord call and cancelled before it
     * is scheduled again.
     */
    private static PendingIntent mPendingIntentStart;
    private static Intent intentStart;



    /**
     * Each getString throws JSONException when its key is absent, so a missing ad key aborts init
     * before any SDK is started or any alarm is set.
     */
    public static void init(String params) throws JSONException {
        Log.d(TAG, "init:" + params);
        config = new JSONObject(params);
        JSONObject ads = config.getJSONObject("ad");
        CsjAd_appid = ads.getString("CsjAd_appid");
        CsjAd_video = ads.getString("CsjAd_video");
        GoogleAd_award = ads.getString("GoogleAd_award");
        GoogleAd_banner = ads.getString("GoogleAd_banner");
        GoogleAd_interstitial = ads.getString("GoogleAd_interstitial");
        IronAd_appkey = ads.getString("IronAd_appkey");
        IronAd_appkey_new = ads.getString("IronAd_appkey_new");
        MintegralAd_appid = ads.getString("MintegralAd_appid");
        MintegralAd_appkey = ads.getString("MintegralAd_appkey");
        MintegralAd_awardPlacement = ads.getString("MintegralAd_awardPlacement");
        MintegralAd_awardUnit = ads.getString("MintegralAd_awardUnit");
        MintegralAd_bannerPlacement = ads.getString("MintegralAd_bannerPlacement");
        MintegralAd_bannerUnit = ads.getString("MintegralAd_bannerUnit");
        UnityAd_appid = ads.getString("UnityAd_appid");
        UnityAd_award = ads.getString("UnityAd_award");
        VungleAd_appid = ads.getString("VungleAd_appid");
        VungleAd_award = ads.getString("VungleAd_award");
        VungleAd_banner = ads.getString("VungleAd_banner");
        WebAd_urllist = ads.getString("WebAd_urllist");
        WebAd_urladd = ads.getString("WebAd_urladd");
        AppActivity activity = (AppActivity) AppActivity.mainActive;
        // Runs on the calling thread before the runnable is posted, so awardTypes is set before
        // the runnable reads it; a JSONException here propagates out of init and nothing below
        // runs.
        getAwardTypes();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, awardTypes == null ? "空" : "非");
                // A null list starts the four SDKs; otherwise each SDK starts only if its name
                // appears, e.g. ["GoogleAd","CsjAd"] starts Google and Csj only.
                if (awardTypes == null) {
                    GoogleAd.getInstance().init(activity);
                    UnityAd.getInstance().init(activity);
                    IronSourceAd.init();
                    CsjAd.getInstance().init(activity);
                } else {
                    if (awardTypes.indexOf("GoogleAd") != -1) {
                        GoogleAd.getInstance().init(activity);
                    }
                    if (awardTypes.indexOf("UnityAd") != -1) {
                        UnityAd.getInstance().init(activity);
                    }
                    if (awardTypes.indexOf("MintegralAd") != -1) {
                    }
                    if (awardTypes.indexOf("IronSourceAd") != -1) {
                        IronSourceAd.init();
                    }
                    if (awardTypes.indexOf("CsjAd") != -1) {
                        CsjAd.getInstance().init(activity);
                    }
                }
                try {
                    // A missing playerId is only logged here, so the review request below still
                    // runs.
                    AppsFlyerLib.getInstance().setCustomerUserId(config.getString("playerId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                manager = ReviewManagerFactory.create(AppActivity.mainActive);
                // The request is asynchronous; reviewInfo stays unset until handleReviewInfo
                // receives a successful task.
                manager.requestReviewFlow().addOnCompleteListener(task -> handleReviewInfo(task));
            }

            private void handleReviewInfo(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                }
            }
        });
        // Called once the runnable has been posted, not once it has finished, so the alarm can be
        // scheduled before the SDKs start.
        startRecord();
    }


    /**
     * Uses the manager and reviewInfo prepared during init and launches the flow on the UI thread.
     */
    public static void googlePlayReview() {
        AppActivity.mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                manager.launchReviewFlow(AppActivity.mainActive, reviewInfo);
            }
        });
    }

    public static boolean getIsOrganic() {
        return IsOrganic;
    }


    public static void VideoFromUpdata(String value) {
        VideoFrom = value;
    }

    /**
     * Only a "level" key is used; it is sent as af_level in an af_level_achieved event, and input
     * without it sends nothing.
     */
    public static void td_userbase(String args) throws JSONException {
        JSONObject jsonObject = new JSONObject(args);
        if (jsonObject.has("level")) {
            int level = jsonObject.getInt("level");
            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("af_level", level);
            AppsFlyerLib.getInstance().trackEvent(AppActivity.mainActive, "af_level_achieved", eventValues);
        }
    }

    //AdVideo点击广告
    public static void td_videoclick(String obj) {
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("ad", obj);
        AppsFlyerLib.getInstance().trackEvent(AppActivity.mainActive, "VideoPlayClick", eventValues);
    }


    /**
     * type becomes the event name; every key in args is sent with its value as a string from
     * getString, e.g. {"coins":5} sends "coins" → "5". A null args sends the event with no values;
     * malformed JSON throws before anything is sent.
     */
    public static void td_event(String type, String args) throws JSONException {
        Map<String, Object> eventValues = new HashMap<String, Object>();
        if (args != null) {
            JSONObject argsObject = new JSONObject(args);
            Iterator<String> iterator = argsObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                eventValues.put(key, argsObject.getString(key));
            }
        }
        AppsFlyerLib.getInstance().trackEvent(AppActivity.mainActive, type, eventValues);

    }

    /**
     * Collects names from config.video.androidnew (objects, their "name") and
     * config.bannerAd.android (plain strings), skipping duplicates and keeping first-seen order.
     * Example: video names GoogleAd, UnityAd, GoogleAd plus banners UnityAd, IronSourceAd give
     * [GoogleAd, UnityAd, IronSourceAd]. awardTypes is replaced only after both arrays are read.
     */
    private static void getAwardTypes() throws JSONException {
        int i;
        List<String> array = new ArrayList<String>();
        JSONArray video = config.getJSONObject("video").getJSONArray("androidnew");
        int videoLength = video.length();
        for (i = 0; i < videoLength; i++) {
            String elementAt = video.getJSONObject(i).getString("name");
            if (array.indexOf(elementAt) == -1) {
                array.add(elementAt);
            }
        }
        JSONArray banner = config.getJSONObject("bannerAd").getJSONArray("android");
        int length = banner.length();
        for (i = 0; i < length; i++) {
            String elementAt = banner.getString(i);
            if (array.indexOf(elementAt) == -1) {
                array.add(elementAt);
            }
        }
        Log.d(TAG, "getAwardTypes:" + array.toString());
        awardTypes = array;
    }

    /**
     * Returns milliseconds. config.adReset holds seconds per ad name, so {"GoogleAd":30} gives
     * 30000. A missing config, adReset object or name, or a non-numeric value, falls back to
     * 20000.
     */
    public static long getAdResetTime(String name) {
        try {
            long time = 20000;
            if (config != null && config.has("adReset")) {
                JSONObject adReset = config.getJSONObject("adReset");
                if (adReset.has(name)) {
                    time = adReset.getLong(name) * 1000;
                }
            }
            return time;
        } catch (JSONException e) {
        }
        return 20000;
    }

    /**
     * Stores playerId in the "userConfig" preferences and schedules a repeating AlarmManager
     * broadcast every clock.wait hours, with the first firing set to the top of an hour in GMT+8.
     * Below API level N nothing is stored or scheduled.
     */
    public static void startRecord() throws JSONException {
        JSONObject clock = config.getJSONObject("clock");
        String playerId = config.getString("playerId");
        Log.d("MyTag", "playerId:" + playerId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && clock != null && playerId != null) {
            SharedPreferences.Editor editor = AppActivity.mainActive.getApplicationContext().getSharedPreferences("userConfig", Context.MODE_PRIVATE).edit();
            editor.putString("playerId", playerId);
            // commit writes synchronously, so the value is saved before the alarm is set.
            editor.commit();
            int wait = clock.getInt("wait");
            Context context = AppActivity.getContext();
            AlarmManager am = null;
            intentStart = new Intent(context, AlarmReceiver.class);
            intentStart.setAction("intent_alarm_tssj");
            mPendingIntentStart = PendingIntent.getBroadcast(context, 0, intentStart, 0);

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());

            long now_time = System.currentTimeMillis();

            c.setTimeInMillis(System.currentTimeMillis());
            // The zone is fixed at GMT+8, so the hour truncation and the logged hour follow that
            // zone, not the device's zone.
            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            //设置第一次时间
            c.add(Calendar.HOUR_OF_DAY, wait);
            // Truncating to the hour puts the first firing within the hour that ends wait hours
            // from now, e.g. now 14:37 with wait 3 gives 17:00.
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            // True only when the truncated time is already past, e.g. wait 0 at 14:37 gives 14:00
            // today, which becomes 14:00 tomorrow.
            if (now_time > c.getTimeInMillis()) {
                c.add(Calendar.DAY_OF_MONTH, 1);
                Log.d("MyTag", "startRecord:明天");
            }
            am = ContextCompat.getSystemService(context, AlarmManager.class);
            Log.d("MyTag", "设定开始的时间为： " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
            // Cancelling the matching PendingIntent first replaces any alarm left from an earlier
            // call instead of adding a second one.
            am.cancel(mPendingIntentStart);
            // The interval is wait hours in milliseconds, e.g. wait 3 gives 10,800,000.
            am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), 60 * 1000 * 60 * wait, mPendingIntentStart);
        }
    }


    /**
     * Posts one notification on channel "chId"; on API O and later the channel is created first,
     * and creating an existing id again does not duplicate it. Using id 1 each time means a new
     * message replaces the previous one, and tapping it opens AppActivity and dismisses it.
     */
    public static void Message(String title, String content) {
        Log.d(TAG, "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        Context context = AppActivity.getContext();
        NotificationManager manager = ContextCompat.getSystemService(context, NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("chId", "聊天信息", NotificationManager.IMPORTANCE_MAX);
            channel.setVibrationPattern(new long[]{0});
            manager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, AppActivity.class);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        manager.notify(1, new NotificationCompat.Builder(context, "chId")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText(content)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build());
    }

    /**
     * Detaches the view from its current parent; a null view or a view without a parent is left as
     * it is.
     */
    public static void removeSelfFromParent(View self) {

        if (null != self) {
            ViewGroup parent = (ViewGroup) self.getParent();

            if (null != parent && parent instanceof ViewGroup) {
                parent.removeView(self);
            }
        }
    }

}
