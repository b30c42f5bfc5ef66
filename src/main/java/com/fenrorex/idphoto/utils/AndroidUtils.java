/*
 * Static helpers for a one-second button lock, dp and pixel conversion, and one shared progress
 * dialog shown and dismissed across activities. It also builds a readable device name. It probes
 * the GL maximum texture size, caches it in preferences, and uses that cached value to shrink
 * oversized bitmaps. A nested AsyncTask queues a file download with the system DownloadManager.
 * The texture probe must have stored a non-zero value before the resize method does anything; with
 * 0 stored it returns the bitmap unchanged.
 */
package com.fenrorex.idphoto.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.utils.popup.BasicProgress;

import java.io.File;
import java.lang.ref.WeakReference;

import org.apache.commons.lang3.StringUtils;

public class AndroidUtils {
    public static final String TAG = "AndroidUtils";
    /**
     * True from a processBtnLock call until btnLockRun runs one second later.
     */
    public static boolean isBtnBlocked = false;
    public static final float ALPHA_UNABLE = 0.3f;

    /**
     * A Handler built without a Looper binds to the thread that initialises this class, so that
     * thread must have a Looper, normally the main thread.
     */
    public static Handler handler = new Handler();

    public static Runnable btnLockRun = new Runnable() {
        @Override
        public void run() {
            isBtnBlocked = false;
        }
    };
    public static BasicProgress basicProgress;

    public static void processBtnLock() {
        isBtnBlocked = true;
        // Earlier posts are not removed, so the oldest pending run clears the flag. Example: calls
        // at 0 s and 0.5 s unblock at 1.0 s, not 1.5 s.
        handler.postDelayed(btnLockRun, 1000);
    }

    public static int dpToPx (Context context, float dp) {
        // Result is truncated toward zero; for example, 16 dp at density 2.0 gives 32 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float getDP(Context context, int resId){
        // getDimension returns pixels, so dividing by density gives dp; for example, 48 px at
        // density 3.0 gives 16.
        float dim = context.getResources().getDimension(resId);
        float density = context.getResources().getDisplayMetrics().density;
        return dim / density;
    }

    public static void showProgress(final Activity activity) {
        try {
            // Called on the UI thread, the runnable runs immediately inside this try; called from
            // another thread, it runs later, outside it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        // At most one dialog is kept: any showing one is dismissed and replaced by
                        // a new, non-cancelable dialog.
                        if (basicProgress != null && basicProgress.isShowing()) {
                            basicProgress.dismiss();
                            basicProgress = null;
                        }
                        basicProgress = new BasicProgress.Builder(activity).create();
                        basicProgress.setCancelable(false);
                        basicProgress.show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void dismissProgress() {
        try {
            // Runs on the calling thread without posting, and leaves basicProgress set after
            // dismissing it.
            if (basicProgress != null && basicProgress.isShowing()) {
                basicProgress.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Example: manufacturer "acme" and model "Z1" give "AcmeZ1", while model "acme Z1" gives
        // "Acme Z1". capitalize only upper-cases the first character.
        if (model.startsWith(manufacturer)) {
            return StringUtils.capitalize(model);
        } else {
            return StringUtils.capitalize(manufacturer) + model;
        }
    }

    public static void getMaxGLTextureSize(Context context) {
        final int gl_texture_size = GLES10.GL_MAX_TEXTURE_SIZE;
        int[] arr = new int[1];

        // The query reads from the GL context current on the calling thread. Each fallback is
        // tried only while the result is still 0, and whatever ends in arr[0], 0 included, is
        // stored.
        GLES10.glGetIntegerv(gl_texture_size, arr, 0);

        if (arr[0]==0) {
            // If we did not get a response, try another version
            GLES11.glGetIntegerv(gl_texture_size, arr, 0);
            if (arr[0]==0){
                GLES20.glGetIntegerv(gl_texture_size, arr, 0);
                if (arr[0]==0){
                    GLES30.glGetIntegerv(gl_texture_size, arr, 0);
                }
            }
        }
        Log.d(TAG, "");

        // arr[0] should now hold your max height/ width.

        PrefUtil.setPrefData(context, AppData.data_gles_texture_size, arr[0]);
    }

    public static Bitmap getMaxGLTextureSize(Context context, Bitmap resBitmap, boolean isRecycle) {
        Bitmap returnBitmap = resBitmap;

        int max = PrefUtil.getPrefData(context, AppData.data_gles_texture_size, 0);

        float width = returnBitmap.getWidth();
        float height = returnBitmap.getHeight();

        // 크기가 지정되어 있을때 (디바이스 maxBitmapSize 가 탐색된 경우..)
        if (max != 0 && (width > max || height > max)) {
            float ratio = width / height;
            float finalW;
            float finalH;

            // 크기를 줄여서 비트맵 생성
            if (ratio > 1) {
                finalW = max;
                finalH = max / ratio;
            } else {
                // 높이가 더 크거나 같을 경우.. max 값을 높이로 설정.
                finalW = ratio * max;
                finalH = max;
            }

            // 생성
            Bitmap resizeBitmap = Bitmap.createScaledBitmap(resBitmap, (int) finalW, (int) finalH, true);

            // resBitmap 은 여기서 리사이징 담당
            // 그리기 담당은 리턴되는 비트맵 객체가 담당
            returnBitmap = resizeBitmap;

            // resBitmap is recycled only when a scaled copy replaced it; an unscaled result is
            // resBitmap itself and is never recycled here.
            if (isRecycle) resBitmap.recycle();
        }

        return returnBitmap;
    }

    public static Size maxBitmapSize() {
        return null;
    }

    /**
     * Enqueues a DownloadManager request that saves url to filePath + fileName, with a
     * notification on completion and metered and roaming networks allowed. The download runs
     * inside DownloadManager, so the task finishes once the request is queued.
     */
    public static class BackGroundImageDownloadTask extends AsyncTask<Void, Void, Void> {

        WeakReference<Activity> activityWeakReference;
        private final String filePath;
        private final String fileName;
        private final String url;
        private final String strTitle;
        int downloadSize = 0;

        private long downloadID;
        private DownloadManager downloadManager;

        public BackGroundImageDownloadTask(Activity activity, String filePath, String fileName, String url, String strTitle) {
            super();

            this.activityWeakReference = new WeakReference<>(activity);

            this.filePath = filePath;
            this.fileName = fileName;
            this.url = url;
            this.strTitle = strTitle;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // If the activity has been collected this is null; the resulting NullPointerException
            // is caught below, and nothing is queued.
            Activity activity = activityWeakReference.get();

            try {
                // The path is plain concatenation, so filePath needs its own trailing separator.
                File file = new File(filePath + fileName);

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                        .setTitle(activity.getResources().getString(R.string.app_name))
                        .setDescription(strTitle)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationUri(Uri.fromFile(file))
                        .setAllowedOverMetered(true)
                        .setAllowedOverRoaming(true);

                downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadID = downloadManager.enqueue(request);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            // Increments once for each progress update that is published.
            downloadSize++;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
