package com.unity3d.services.banners;

/**
 * Stand-in for Unity's banners (Unity's ad service is not rebuilt here): no banner is ever shown,
 * so there is none to destroy.
 */
public class UnityBanners {
    public static void destroy() {
    }
}
