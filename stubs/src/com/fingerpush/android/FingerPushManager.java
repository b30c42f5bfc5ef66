// Stand-in for the FingerPush SDK (not served on Maven Central): only the members this app calls.
package com.fingerpush.android;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is no FingerPush server here. Each request is recorded on the device, in the shared
 * preferences file {@link #PREFS} (keys "device", "tags", "identity"), and answered at once, on
 * the calling thread, with onComplete("200", ..., data) where data holds what was recorded.
 * fingerpush/FingerPushUtil.java chains its steps on either answer, and on "200" after setDevice
 * it goes on to setIdentity.
 */
public class FingerPushManager {

    /** Shared preferences file that holds what the requests recorded. */
    public static final String PREFS = "fingerpush_standin";

    private final SharedPreferences prefs;

    private FingerPushManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A fresh manager over the context's application preferences (no state of its own). */
    public static FingerPushManager getInstance(Context context) {
        return new FingerPushManager(context);
    }

    /** Registers this device: recorded as "device" = true. */
    public void setDevice(NetworkUtility.ObjectListener listener) {
        prefs.edit().putBoolean("device", true).commit();
        answer(listener, "device registered", "device", true);
    }

    /** Removes every tag: "tags" becomes empty. */
    public void removeAllTag(NetworkUtility.ObjectListener listener) {
        prefs.edit().putString("tags", "").commit();
        answer(listener, "all tags removed", "tags", "");
    }

    /** Adds the comma-separated tags to those recorded. */
    public void setTag(String tags, NetworkUtility.ObjectListener listener) {
        String old = prefs.getString("tags", "");
        String now = old.isEmpty() ? (tags == null ? "" : tags) : old + "," + tags;
        prefs.edit().putString("tags", now).commit();
        answer(listener, "tag set", "tags", now);
    }

    /** Records the identity (the app passes its device id). */
    public void setIdentity(String identity, NetworkUtility.ObjectListener listener) {
        prefs.edit().putString("identity", identity).commit();
        answer(listener, "identity set", "identity", identity);
    }

    private static void answer(NetworkUtility.ObjectListener listener, String message, String key, Object value) {
        if (listener == null) return;
        JSONObject data = new JSONObject();
        try {
            data.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException ignored) {
            // a String key with a String/Boolean value cannot fail
        }
        listener.onComplete("200", message, data);
    }
}
