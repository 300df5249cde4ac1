package com.google.android.play.core.c;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.f.e;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Play's review manager (the Play store is not rebuilt here), under the names that
 * SystemApi calls. a() requests review info; a(activity, info) launches the review flow, which
 * succeeds only for an info that this manager handed out, and logs the outcome.
 */
public class b {
    public static final String TAG = "ReviewManager";

    private final Set<a_2> handedOut = new HashSet<>();

    /** requestReviewFlow */
    public e a() {
        a_2 info = new a_2();
        handedOut.add(info);
        return new e(true, info);
    }

    /** launchReviewFlow */
    public e a(Activity activity, a_2 info) {
        boolean launched = info != null && handedOut.contains(info);
        Log.d(TAG, launched ? "review flow launched" : "review flow failed: unknown review info");
        return new e(launched, null);
    }
}
