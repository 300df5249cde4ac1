package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Stand-in for IronSource's ad service entry (not rebuilt here). Init with an app key announces
 * the rewarded video available, posted to the main looper; showing it runs opened, started, ended,
 * rewarded and closed, after which the next video is available again.
 */
public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static RewardedVideoListener listener;
    private static boolean available;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        handler.post(() -> setAvailable(appKey != null && !appKey.isEmpty()));
    }

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static boolean isRewardedVideoAvailable() {
        return available;
    }

    /** One that is not available fails to show. */
    public static void showRewardedVideo(String placementName) {
        if (!available) {
            handler.post(() -> listener.onRewardedVideoAdShowFailed(new IronSourceError()));
            return;
        }
        available = false;
        handler.post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(new Placement());
            listener.onRewardedVideoAdClosed();
            setAvailable(true);
        });
    }

    private static void setAvailable(boolean value) {
        available = value;
        if (listener != null) {
            listener.onRewardedVideoAvailabilityChanged(value);
        }
    }
}
