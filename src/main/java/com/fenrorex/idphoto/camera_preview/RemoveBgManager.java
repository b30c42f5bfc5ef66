/*
 * Holds no state and exposes one static entry point. A caller passes the screen, the photo that
 * failed and an error text. A worker thread then assembles a multipart report from stored
 * preferences, RootActivity device helpers and build information, and posts it without tying up
 * the caller.
 */
package com.fenrorex.idphoto.camera_preview;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.PrefUtil;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RemoveBgManager {

    private static final String TAG = "RemoveBgManager";

    /**
     * Reports a background-removal failure with the photo as JPEG to the error-report URL, on its
     * own thread. The response is not read; failures are only logged.
     */
    public static void errorSendMsg(final RootActivity activity, final Bitmap bitmap, final String error) {
        // Each call starts its own thread, so several failures in a row each send their own report
        // independently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // The report URL comes from preferences written by the home screen's update
                    // check.
                    String url = PrefUtil.getPrefData(activity, AppData.data_errorreport_url, "");

                    // The JPEG encoding happens on this worker thread, so the cost of compressing
                    // a large photo stays off the caller's thread.
                    RequestBody fileRequestBody = RequestBody.create(MultipartBody.FORM, Commons.bitmapToByteArrayJPG(bitmap));
                    MultipartBody requestBodyFile = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("image", System.currentTimeMillis() + ".jpg", fileRequestBody)
                            .addFormDataPart("appkind", AppData.APP_KIND)
                            .addFormDataPart("appversion", activity.getVersionCode(activity) + "")
                            .addFormDataPart("device", AndroidUtils.getDeviceName())
                            .addFormDataPart("device_keychain", activity.getDeviceId_2())
                            .addFormDataPart("error_msg", "" + error)
                            .addFormDataPart("member_id", PrefUtil.getPrefData(activity, AppData.DATA_CHECK_MEMBER_ID, ""))
                            .addFormDataPart("type", "1")
                            .addFormDataPart("device_version", Build.VERSION.SDK_INT + "")
                            .build();

                    Request request = new Request.Builder()
                            .url(url)
                            .post(requestBodyFile)
                            .build();
                    // execute() blocks this worker thread until the server answers. Closing the
                    // response frees the connection without reading the body.
                    client.newCall(request).execute().close();
                    Log.d(TAG, "response");
                } catch (Exception e) {
                    // A bad URL, an I/O failure or an encoding error all end here: the report is
                    // logged once and dropped, with no retry.
                    Log.e(TAG, "" + e);
                }
            }
        }).start();
    }
}
