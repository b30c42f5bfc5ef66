/*
 * Registers the device with FingerPush and then labels it with an identity and tags through a
 * chain of asynchronous callbacks. registerPushToken calls setDevice; when that ends, removeTag
 * starts the tag chain on success and on error alike, while setIdentity runs on error and on
 * success only for codes 200 and 201. removeTag and setTag each clear all tags, so tags are
 * cleared twice before setFingerPushTag sets the version and device tag. Nothing in the chain
 * waits for setIdentity to finish.
 */
package com.fenrorex.idphoto.fingerpush;

import android.text.TextUtils;
import android.util.Log;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.utils.AndroidUtils;

import org.json.JSONObject;

public class FingerPushUtil {

    static String TAG = "FingerPushUtil";

    public static void registerPushToken(RootActivity activity, String version) {
        FingerPushManager fingerPushManager = FingerPushManager.getInstance(activity);
        fingerPushManager.setDevice(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject data) {
                // Only 200 and 201 count as success for sending the identity; the tag chain runs
                // for any code.
                if(code.equals("200") || code.equals("201")){

                    setIdentity(activity);
                }

                removeTag(activity, version);
            }

            @Override
            public void onError(String code, String message) {
                removeTag(activity, version);
                setIdentity(activity);
            }
        });
    }

    public static void removeTag(RootActivity activity, String version) {
        FingerPushManager fingerPushManager = FingerPushManager.getInstance(activity);
        fingerPushManager.removeAllTag(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject data) {
                setTag(activity, version);
            }

            @Override
            public void onError(String code, String message) {
                setTag(activity, version);
            }
        });
    }

    /**
     * Clears all tags a second time, then moves on to setFingerPushTag whatever the result.
     */
    public static void setTag(RootActivity activity, String version) {
        FingerPushManager fingerPushManager = FingerPushManager.getInstance(activity);
        fingerPushManager.removeAllTag(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject data) {
                Log.d(TAG, code + "s\ts1" + message);
                setFingerPushTag(activity, version);

            }

            @Override
            public void onError(String code, String message) {
                Log.d(TAG, code + "s\ts1" + message);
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
            public void onComplete(String code, String message, JSONObject data) {
                Log.d(TAG, message);
            }

            @Override
            public void onError(String code, String message) {

                Log.d(TAG, message);
            }
        });
    }

    public static void setIdentity(RootActivity activity) {
        // The identity sent to FingerPush is the activity's getDeviceId_2 value; results are only
        // logged.
        String deviceid = activity.getDeviceId_2();

        FingerPushManager.getInstance(activity).setIdentity(deviceid, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject data) {

                if(!TextUtils.isEmpty(message)){
                    Log.d(TAG, "message:" + message);
                }
            }

            @Override
            public void onError(String code, String message) {

                if(!TextUtils.isEmpty(code) || !TextUtils.isEmpty(message)) {
                    Log.d(TAG, "s:" + code + "s1" + message);
                }
            }
        });
    }
}
