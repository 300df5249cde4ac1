package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's interstitial (Google's ad service is not rebuilt here). Results are posted
 * to the main looper; showing a loaded ad opens and closes it, and it is then no longer loaded.
 */
public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        int error = request.errorCode(context, adUnitId);
        handler.post(() -> {
            if (error < 0) {
                loaded = true;
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(error);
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
            adListener.onAdOpened();
            adListener.onAdClosed();
        });
    }
}
