package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for CSJ's SDK entry (CSJ's ad service is not rebuilt here).
 */
public class TTAdSdk {
    private static TTAdManager manager;

    public static void init(Context context, TTAdConfig config) {
        manager = new TTAdManager(config.appId);
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
