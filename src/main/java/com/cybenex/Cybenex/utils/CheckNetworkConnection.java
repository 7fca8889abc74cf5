/*
 * Reports whether the device has an active network that is connected, asking the system
 * ConnectivityManager on each call.
 */
package com.cybenex.Cybenex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Comprueba si hay conexión a Internet
 */
public class CheckNetworkConnection {

    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, and the check below turns that into false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
