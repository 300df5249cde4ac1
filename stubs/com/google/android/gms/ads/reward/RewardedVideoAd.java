package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for Google's rewarded video (Google's ad service is not rebuilt here). Results are
 * posted to the main looper; showing a loaded video plays it through (opened, started, completed,
 * rewarded, closed), and it is then no longer loaded.
 */
public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        int error = request.errorCode(context, adUnitId);
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (error < 0) {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailedToLoad(error);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem());
            listener.onRewardedVideoAdClosed();
        });
    }

    /** Nothing plays in the background here, so there is nothing to pause or resume. */
    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    /** A destroyed video is no longer loaded and reports nothing more. */
    public void destroy(Context context) {
        loaded = false;
        listener = null;
    }
}
