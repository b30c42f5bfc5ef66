/*
 * Reports whether the active network is connected and labels it LTE when metered or WIFI
 * otherwise; a disconnected status carries an empty method.
 */
package com.fenrorex.idphoto.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {

    public String LTE = "LTE";
    public String WIFI = "WIFI";


    public class NetworkStatus{
        public String method;
        public boolean isConnect;

        @Override
        public String toString() {
            return " method" + " isConnect" + isConnect;
        }
    }


    public NetworkStatus getNetworkStatus(Activity activity){
        NetworkStatus networkStatus = new NetworkStatus();

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Metered status alone decides the label, so a metered Wi-Fi network is still reported as
        // LTE.
        boolean isMetered = cm.isActiveNetworkMetered();

        networkStatus.method = "";
        if(isMetered) networkStatus.method = LTE;
        else networkStatus.method = WIFI;

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network, as with no network at all, counts as disconnected.
        networkStatus.isConnect = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if(!networkStatus.isConnect) networkStatus.method = "";

        return networkStatus;
    }
}
