// Stand-in for the FingerPush SDK (not served on Maven Central): only the members this app calls.
package com.fingerpush.android;

import org.json.JSONObject;

/** Holds the callback type through which FingerPushManager answers each request. */
public class NetworkUtility {

    /** One answer per request: onComplete with a status code ("200" on success), or onError. */
    public interface ObjectListener {
        void onComplete(String code, String message, JSONObject data);

        void onError(String code, String message);
    }
}
