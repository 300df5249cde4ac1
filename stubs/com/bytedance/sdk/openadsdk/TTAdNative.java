package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for CSJ's ad loader (CSJ's ad service is not rebuilt here). With an app id and a code
 * id, a rewarded video loads and is cached; without, the load fails. Results are posted to the
 * main looper.
 */
public class TTAdNative {
    public static final int ERROR_CODE_NO_ID = 40006;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String appId;

    TTAdNative(String appId) {
        this.appId = appId;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        handler.post(() -> {
            if (appId == null || appId.isEmpty() || adSlot.codeId == null || adSlot.codeId.isEmpty()) {
                listener.onError(ERROR_CODE_NO_ID, "no app id or code id");
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
            listener.onRewardVideoCached();
        });
    }
}
