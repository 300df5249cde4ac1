package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for Google's ad request (Google's ad service is not rebuilt here). It decides whether a
 * load can be served: an ad unit id is needed, and so is a network connection.
 */
public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    /**
     * The stand-in's own rule: -1 when an ad for the unit can be served now, else the load error.
     */
    public int errorCode(Context context, String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return ERROR_CODE_INVALID_REQUEST;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected() ? -1 : ERROR_CODE_NETWORK_ERROR;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
