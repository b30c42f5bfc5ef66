/*
 * mWasConnected and mWasWifi hold the last state seen. Each platform connectivity broadcast is
 * compared against them and then overwrites them, so only transitions turn into app broadcasts.
 * The static helpers use the context saved in onCreate, so they work only after the application
 * has been created.
 */
package com.fenrorex.idphoto.root;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.utils.NetworkUtil;
import com.google.firebase.FirebaseApp;

/**
 * Keeps the application context and turns connectivity changes into the app's own broadcasts:
 * AppData.ACTION_NETWORK_CONNECTED, ACTION_NETWORK_DISCONNECTED, and ACTION_NETWORK_CHANGE when
 * the connection stays up but moves between wifi and another network.
 */
public class ZXNetworkManagingApplication extends Application {

    /**
     * It is set once in onCreate and read by the static helpers, which need it to be set first.
     */
    private static Context mContext;

    private boolean mWasConnected;
    private boolean mWasWifi;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        FirebaseApp.initializeApp(this);

        // The baseline is taken before registering, so the broadcast delivered at registration
        // produces no app event when nothing has changed.
        mWasConnected = isConnected();
        mWasWifi = isWifi();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = isConnected();
                boolean wifi = isWifi();

                String action = null;
                // The order of checks matters: connection loss and recovery take priority over a
                // type change. For example, wifi to mobile without a drop gives CHANGE, while a
                // drop followed by mobile gives DISCONNECTED and then CONNECTED.
                if (connected && !mWasConnected) {
                    action = AppData.ACTION_NETWORK_CONNECTED;
                } else if (!connected && mWasConnected) {
                    action = AppData.ACTION_NETWORK_DISCONNECTED;
                } else if (connected && wifi != mWasWifi) {
                    action = AppData.ACTION_NETWORK_CHANGE;
                }
                mWasConnected = connected;
                mWasWifi = wifi;

                if (action != null) {
                    // setPackage limits delivery to receivers inside this app.
                    sendBroadcast(new Intent(action).setPackage(getPackageName()));
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static Context getAppContext() {
        return mContext;
    }

    public static boolean isConnected() {
        return NetworkUtil.checkNetworkState(mContext);
    }

    public static boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network this returns false, so a disconnected device counts as not on
        // wifi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
