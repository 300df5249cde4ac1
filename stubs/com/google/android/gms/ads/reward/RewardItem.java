package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google's reward item (Google's ad service is not rebuilt here); nothing reads it.
 */
public class RewardItem {
}
