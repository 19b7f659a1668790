/*
 * Reports whether the device has an active network that is connected, asking the connectivity
 * service through the stored context afresh on every call.
 */
package com.quasadex.Bookshelf.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network (needs ACCESS_NETWORK_STATE).
 */
public class Network {

    private Context context;

    public Network(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Null means no active network at all.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
