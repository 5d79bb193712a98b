/*
 * Asks ConnectivityManager for the active network. A missing service, no active network, or one
 * that is not connected all count as offline, and SyncService then fails its run.
 */
package com.cylavo.dialer.theme.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public final class NetworkChecks {

    private NetworkChecks() {
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
