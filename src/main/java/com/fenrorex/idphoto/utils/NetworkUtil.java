/*
 * Reports whether the device has a connected active network, and carries the network package's
 * helpers under the utils package.
 */
package com.fenrorex.idphoto.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Also carries network.NetworkUtil's getSplitBaseUrlAndParameter.
 */
public class NetworkUtil extends com.fenrorex.idphoto.network.NetworkUtil {

    public static boolean checkNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null here means there is no active network, so the result is false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
