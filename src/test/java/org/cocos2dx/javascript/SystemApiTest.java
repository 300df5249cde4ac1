/*
 * Checks SystemApi's startup and helpers on a running AppActivity. The areas covered are which ad
 * networks init starts and in what merged order, the reminder alarm and its notification, the
 * review flow, AppsFlyer events, the ad reset time, the organic flag and view removal. Results are
 * read from Robolectric's alarm, notification, activity and log shadows, and which networks
 * started is told by the log tags that each network writes.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

public class SystemApiTest extends AppTestBase {
    private static final long HOUR = 3600 * 1000;

    private List<ScheduledAlarm> alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private List<Notification> notifications() {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * True if any log entry has the tag; some tags appear only once a network has started, so they
     * show which networks init started.
     */
    private static boolean logged(String tag) {
        return !ShadowLog.getLogsForTag(tag).isEmpty();
    }

    @Test
    public void initStartsOnlyTheNamedNetworksAndSchedulesTheReminder() throws Exception {
        long before = System.currentTimeMillis();
        // GoogleAd appears twice in the video list and UnityAd also names the banner, yet
        // awardTypes keeps each name once, in the order it was first seen.
        SystemApi.init(config("GoogleAd,UnityAd,GoogleAd", "UnityAd", ""));
        idle();
        assertEquals(Arrays.asList("GoogleAd", "UnityAd"), SystemApi.awardTypes);
        assertTrue(GoogleAd.VideoLoaed());
        assertTrue(UnityAd.VideoLoaed());
        assertFalse(logged("CsjOnError"));
        assertFalse(logged("IronSourceAd"));
        assertEquals("p1", activity.getSharedPreferences("userConfig", Context.MODE_PRIVATE).getString("playerId", null));

        long after = System.currentTimeMillis();
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger falls exactly on an hour, more than one and at most two hours ahead when
        // clock.wait is 2, and the alarm repeats every two hours.
        assertEquals(0, alarm.getTriggerAtMs() % HOUR);
        assertTrue(alarm.getTriggerAtMs() > before + HOUR && alarm.getTriggerAtMs() <= after + 2 * HOUR);
        assertEquals(2 * HOUR, alarm.getIntervalMs());

        // A second init must not add a second alarm.
        SystemApi.init(config("GoogleAd", "", ""));
        assertEquals(1, alarms().size());

        // Firing the alarm's PendingIntent runs AlarmReceiver with the player that init stored,
        // which posts the reminder on channel chId.
        alarm.operation.send();
        idle();
        Notification reminder = notifications().get(0);
        assertEquals(activity.getString(com.asiaxokj.R.string.alarm_title), shadowOf(reminder).getContentTitle());
        assertEquals("chId", reminder.getChannelId());
    }

    @Test
    public void initMergesBothListsAndStartsEveryNetworkNamedInEither() throws Exception {
        // The names from both lists merge in order as CsjAd, UnityAd, then IronSourceAd from the
        // banner list, and the repeated CsjAd is dropped.
        SystemApi.init(config("CsjAd,UnityAd,CsjAd", "UnityAd,IronSourceAd", ""));
        idle();
        assertEquals(Arrays.asList("CsjAd", "UnityAd", "IronSourceAd"), SystemApi.awardTypes);
        assertTrue(logged("CsjOnError"));
        assertTrue(logged("IronSourceAd"));
        assertFalse(logged("onGoogleAdsLoad"));
    }

    @Test
    public void initWithAMissingAdKeyThrowsAndStartsNothing() {
        try {
            // Renaming one required key makes init throw JSONException before any network or the
            // alarm starts.
            SystemApi.init(config("GoogleAd", "", "").replace("\"VungleAd_banner\"", "\"other\""));
            fail();
        } catch (JSONException expected) {
        }
        idle();
        assertFalse(logged("onGoogleAdsLoad"));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void reminderPastTheHourMovesToTheNextDay() throws Exception {
        long before = System.currentTimeMillis();
        // With wait 0 the trigger is expected on an hour boundary between 23 and 24 hours ahead.
        SystemApi.init(config("", "", "").replace("\"wait\":2", "\"wait\":0"));
        long after = System.currentTimeMillis();
        long trigger = alarms().get(0).getTriggerAtMs();
        assertEquals(0, trigger % HOUR);
        assertTrue(trigger > before + 23 * HOUR && trigger <= after + 24 * HOUR);
    }

    @Test
    public void alarmReceiverNeedsTheStoredPlayerAndTheAction() {
        Context context = activity.getApplicationContext();
        // Neither call may post: the first comes with no stored player, and the second with the
        // wrong action.
        new AlarmReceiver().onReceive(context, new Intent("intent_alarm_tssj"));
        context.getSharedPreferences("userConfig", Context.MODE_PRIVATE).edit().putString("playerId", "p1").commit();
        new AlarmReceiver().onReceive(context, new Intent("other"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void messageReplacesTheEarlierNotification() {
        // Both posts use notification id 1, so the second replaces the first, and its tap intent
        // opens AppActivity.
        SystemApi.Message("first", "one");
        SystemApi.Message("second", "two");
        assertEquals(1, notifications().size());
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("second", shadowOf(notification).getContentTitle());
        assertEquals("two", shadowOf(notification).getContentText());
        assertNotNull(notification.getSmallIcon());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void googlePlayReviewLaunchesTheFlowWithTheInfoFromInit() throws Exception {
        // Binding the store's review intent reaches this binder, so the review info that init
        // requests gets an answer, which the test waits for before asking for a review.
        PlayStoreReviewService store = new PlayStoreReviewService(activity);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStoreReviewService.ACTION).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppReviewService"), store);
        SystemApi.init(config("", "", ""));
        await(() -> store.answered);
        idle();
        // googlePlayReview is expected to launch the library's dialog activity, carrying the
        // binder's confirmation intent.
        SystemApi.googlePlayReview();
        idle();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(store.confirmation, review.getParcelableExtra("confirmation_intent"));
    }

    @Test
    public void analyticsEventsReachAppsFlyer() throws Exception {
        // Debug logging makes AppsFlyer log each event it sends, and appsFlyerEvents reads those
        // lines.
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().init("test-dev-key", null, activity.getApplicationContext());
        // Four events are expected from five calls: td_userbase with an empty object sends
        // nothing, while td_event with null values still sends.
        SystemApi.td_userbase("{\"level\":3}");
        SystemApi.td_userbase("{}");
        SystemApi.td_videoclick("CsjAd");
        SystemApi.td_event("lv_up", "{\"stage\":2}");
        SystemApi.td_event("open", null);
        await(() -> appsFlyerEvents().size() == 4);
        List<String> events = appsFlyerEvents();
        // Events are sent from several threads, so the list is sorted before it is compared.
        Collections.sort(events);
        assertEquals(Arrays.asList("VideoPlayClick", "af_level_achieved", "lv_up", "open"), events);
    }

    /** The events that AppsFlyer's debug log tells it sends, in the order of its threads. */
    private static List<String> appsFlyerEvents() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer_5.4.3")) {
            if (item.msg.startsWith("******* sendTrackingWithEvent: ")) {
                // 31 is the length of the prefix "******* sendTrackingWithEvent: " (7 stars, a
                // space, 22 characters up to the colon, and a space), so what remains is the event
                // name.
                sent.add(item.msg.substring(31));
            }
        }
        return sent;
    }

    @Test
    public void adResetTimeIsTheConfigSecondsOrTwentySeconds() throws Exception {
        // Before init, and for a network whose adReset entry is missing or not a number, the time
        // is 20000 ms; a numeric entry is read as seconds, so 30 gives 30000.
        assertEquals(20000, SystemApi.getAdResetTime("GoogleAd"));
        SystemApi.init(config("", "", ",\"adReset\":{\"GoogleAd\":30,\"CsjAd\":\"soon\"}"));
        assertEquals(30000, SystemApi.getAdResetTime("GoogleAd"));
        assertEquals(20000, SystemApi.getAdResetTime("CsjAd"));
        assertEquals(20000, SystemApi.getAdResetTime("UnityAd"));
    }

    @Test
    public void conversionDataDecidesIsOrganic() throws Exception {
        assertTrue(SystemApi.getIsOrganic());
        AppsFlyerConversionListener listener = null;
        // The listener is taken from a static, no-argument method that returns it, found by its
        // return type and parameter count rather than by its name.
        for (Method method : Class.forName("com.appsflyer.AppsFlyerLibCore").getDeclaredMethods()) {
            if (method.getReturnType() == AppsFlyerConversionListener.class && method.getParameterCount() == 0) {
                method.setAccessible(true);
                listener = (AppsFlyerConversionListener) method.invoke(null);
            }
        }
        // AppActivity's listener sets the flag from af_status: Non-organic makes it false, and
        // Organic makes it true again.
        listener.onConversionDataSuccess(Collections.singletonMap("af_status", "Non-organic"));
        assertFalse(SystemApi.getIsOrganic());
        listener.onConversionDataSuccess(Collections.singletonMap("af_status", "Organic"));
        assertTrue(SystemApi.getIsOrganic());
    }

    @Test
    public void removeSelfFromParentLeavesAViewWithoutParent() {
        View view = new View(activity);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(view);
        // A second call on the detached view, and a call with null, must both return without
        // throwing.
        SystemApi.removeSelfFromParent(view);
        assertNull(view.getParent());
        SystemApi.removeSelfFromParent(view);
        SystemApi.removeSelfFromParent(null);
    }
}
