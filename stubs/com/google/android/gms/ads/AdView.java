package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for Google's banner view (Google's ad service is not rebuilt here): a loaded banner is a
 * plain green box of its ad size. Load results are posted to the main looper.
 */
public class AdView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.width * density));
        setMinimumHeight((int) (adSize.height * density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        int error = request.errorCode(getContext(), adUnitId);
        handler.post(() -> {
            if (adListener == null) {
                return;
            }
            if (error < 0) {
                setBackgroundColor(Color.rgb(46, 125, 50));
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    /** Nothing refreshes here, so there is nothing to pause or resume. */
    public void pause() {
    }

    public void resume() {
    }

    /** A destroyed banner reports nothing more. */
    public void destroy() {
        adListener = null;
    }
}
