package com.fenrorex.idphoto.fingerpush;

import android.text.TextUtils;
import android.util.Log;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.utils.AndroidUtils;

import org.json.JSONObject;

/**
 * Chains FingerPush registration steps through their callbacks. Each step starts the next one
 * whatever its outcome.
 */
public class FingerPushUtil {

    static String TAG = "FingerPushUtil";

    public static void registerPushToken(RootActivity activity, String version) {
        FingerPushManager fingerPushManager = FingerPushManager.getInstance(activity);
        fingerPushManager.setDevice(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String s, String s1, JSONObject object) {
                // Only status "200" or "201" sets the identity on success. Any other success code
                // skips it, while an error still sets it.
                if(s.equals("200") || s.equals("201")){

                    setIdentity(activity);
                }

                // Tag setup runs after setDevice whether or not the identity was set.
                removeTag(activity, version);
            }

            @Override
            public void onError(String s, String s1) {
                removeTag(activity, version);
                setIdentity(activity);
            }
        });
    }

    /**
     * Clears all tags, then continues to setTag whether the removal succeeded or failed.
     */
    public static void removeTag(RootActivity activity, String version) {
        FingerPushManager fingerPushManager = FingerPushManager.getInstance(activity);
        fingerPushManager.removeAllTag(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String s, String s1, JSONObject object) {
                setTag(activity, version);
            }

            @Override
            public void onError(String s, String s1) {
                setTag(activity, version);
            }
        });
    }

    public static void setTag(RootActivity activity, String version) {
        FingerPushManager fingerPushManager = FingerPushManager.getInstance(activity);
        // Clears all tags once more and continues to add the new ones either way.
        fingerPushManager.removeAllTag(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String s, String s1, JSONObject object) {
                Log.d(TAG, s + "s\ts1" + s1);
                setFingerPushTag(activity, version);

            }

            @Override
            public void onError(String s, String s1) {
                Log.d(TAG, s + "s\ts1" + s1);
                setFingerPushTag(activity, version);
            }
        });
    }

    public static void setFingerPushTag(RootActivity activity, String version){
        // 태그 설정
        version = "v"+version;
        String device = AndroidUtils.getDeviceName();
        String tagValue = version;
        if (!TextUtils.isEmpty(device)) {
            tagValue += "," + device;
        }

        FingerPushManager.getInstance(activity).setTag(tagValue, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String s, String s1, JSONObject object) {
                Log.d(TAG, s1);
            }

            @Override
            public void onError(String s, String s1) {

                Log.d(TAG, s1);
            }
        });
    }

    public static void setIdentity(RootActivity activity) {
        // The identity is getDeviceId_2 as it stands. Its results are only logged.
        String deviceid = activity.getDeviceId_2();

        FingerPushManager.getInstance(activity).setIdentity(deviceid, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String s, String message, JSONObject object) {

                if(!TextUtils.isEmpty(message)){
                    Log.d(TAG, "message:" + message);
                }
            }

            @Override
            public void onError(String s, String message) {

                if(!TextUtils.isEmpty(s) || !TextUtils.isEmpty(message)) {
                    Log.d(TAG, "s:" + s + "s1" + message);
                }
            }
        });
    }
}
