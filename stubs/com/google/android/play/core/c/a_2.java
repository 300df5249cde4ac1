package com.google.android.play.core.c;

/**
 * Stand-in for Play's review info (the Play store is not rebuilt here), under the name that
 * SystemApi calls: a token that the review manager hands out.
 */
public class a_2 {
    a_2() {
    }
}
