package com.ironsource.d;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.d.f.c;
import com.ironsource.d.h.n;
import com.ironsource.d.i.s;

/**
 * Stand-in for IronSource's ad service entry (not rebuilt here), under the names that IronSourceAd
 * calls. Init with an app key announces the rewarded video available, posted to the main looper;
 * showing it runs opened, started, ended, rewarded and closed, after which the next video is
 * available again.
 */
public class ah {
    public enum a_2 {
        REWARDED_VIDEO
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static s listener;
    private static boolean available;

    /** init */
    public static void a(Activity activity, String appKey, a_2... adUnits) {
        handler.post(() -> setAvailable(appKey != null && !appKey.isEmpty()));
    }

    /** setRewardedVideoListener */
    public static void a(s rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    /** isRewardedVideoAvailable */
    public static boolean a() {
        return available;
    }

    /** showRewardedVideo; one that is not available fails to show */
    public static void a(String placementName) {
        if (!available) {
            handler.post(() -> listener.e(new c()));
            return;
        }
        available = false;
        handler.post(() -> {
            listener.h();
            listener.j();
            listener.k();
            listener.a(new n());
            listener.i();
            setAvailable(true);
        });
    }

    private static void setAvailable(boolean value) {
        available = value;
        if (listener != null) {
            listener.b(value);
        }
    }
}
