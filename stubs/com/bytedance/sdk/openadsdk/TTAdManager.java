package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for CSJ's ad manager (CSJ's ad service is not rebuilt here).
 */
public class TTAdManager {
    private final String appId;

    TTAdManager(String appId) {
        this.appId = appId;
    }

    public String getSDKVersion() {
        return "stand-in";
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(appId);
    }
}
