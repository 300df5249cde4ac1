package com.google.android.play.core.c;

import android.content.Context;

/**
 * Stand-in for Play's review manager factory (the Play store is not rebuilt here), under the name
 * that SystemApi calls.
 */
public class c {
    /** create */
    public static b a(Context context) {
        return new b();
    }
}
