package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad listener (Google's ad service is not rebuilt here): every callback is
 * empty until overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
