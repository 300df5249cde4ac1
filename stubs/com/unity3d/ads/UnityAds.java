package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Unity's ad service (not rebuilt here). Initializing with a game id makes every
 * non-empty placement ready, posted to the main looper; showing a ready placement starts it and
 * finishes it COMPLETED, and one that is not ready finishes ERROR.
 */
public class UnityAds {
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<IUnityAdsListener> listeners = new LinkedHashSet<>();
    private static boolean initialized;

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        handler.post(() -> {
            initialized = gameId != null && !gameId.isEmpty();
            if (!initialized) {
                for (IUnityAdsListener listener : listeners) {
                    listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "no game id");
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        return initialized && placementId != null && !placementId.isEmpty();
    }

    public static void show(Activity activity, String placementId) {
        boolean ready = isReady(placementId);
        handler.post(() -> {
            for (IUnityAdsListener listener : listeners) {
                if (ready) {
                    listener.onUnityAdsStart(placementId);
                }
                listener.onUnityAdsFinish(placementId, ready ? FinishState.COMPLETED : FinishState.ERROR);
            }
        });
    }
}
