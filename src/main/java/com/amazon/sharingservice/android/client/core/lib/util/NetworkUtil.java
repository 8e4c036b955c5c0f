/*
 * Reports whether the device currently has an active network that is connected, by asking the
 * platform's ConnectivityManager.
 */
package com.amazon.sharingservice.android.client.core.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device, as the host's connectivity service reports it.
 */
public class NetworkUtil {
    public static boolean connectedToNetwork(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network yields null, which counts as not connected. A network that exists but
        // is not yet connected also yields false.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
