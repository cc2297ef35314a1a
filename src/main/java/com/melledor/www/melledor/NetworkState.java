/*
 * Two static helpers used before requests: checkConnection reports whether an active network is
 * connected, and ifNoInternetConnection shows a standard toast.
 */
package com.melledor.www.melledor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Tells whether the device is online, and tells the user when it is not.
 */
public class NetworkState {

    public static boolean checkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline, so
        // the method returns false rather than throwing.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void ifNoInternetConnection(Context context) {
        Toast.makeText(context, "No internet connection. Check your connection and try again.", Toast.LENGTH_LONG).show();
    }
}
