// Stand-in for the FingerPush SDK (not served on Maven Central): only the members this app calls.
package com.fingerpush.android;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * An FCM service that hands each message's data to {@link #onMessage(Context, Bundle)} as a
 * Bundle of Strings. The app reads the values under "data."-prefixed keys ("data.weblink",
 * "data.digitalphotozzixx"; FingerNotification reads "data.title" and "data.message"), so each
 * data entry is put under "data." + key; a key that already starts with "data." is kept as is.
 */
public abstract class FingerPushFcmListener extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Bundle bundle = new Bundle();
        if (remoteMessage != null) {
            for (Map.Entry<String, String> e : remoteMessage.getData().entrySet()) {
                String key = e.getKey();
                bundle.putString(key.startsWith("data.") ? key : "data." + key, e.getValue());
            }
        }
        onMessage(this, bundle);
    }

    public abstract void onMessage(Context context, Bundle bundle);
}
