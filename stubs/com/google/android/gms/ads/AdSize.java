package com.google.android.gms.ads;

/**
 * Stand-in for Google's banner sizes (Google's ad service is not rebuilt here); sizes in dp.
 */
public class AdSize {
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
