/*
 * Scans the device image store once storage permissions are granted, keeping paths whose bucket
 * name contains "removebg". It loads each path as a bitmap with Glide and hands every decoded
 * bitmap to a pool of two threads. Each pool task encodes the bitmap as JPEG and calls
 * getRemoveBackground. That method posts the bytes as a multipart form to a URL and key read from
 * preferences, on a new thread of its own. It then passes the response, or null on failure, to a
 * callback. getOrderBytes separately shrinks a bitmap's JPEG encoding below 240 KB by stepping the
 * quality down.
 */
package com.fenrorex.idphoto.test;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera_preview.activity.PC3FilterActivity;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.db.dto.PictureDto;
import com.fenrorex.idphoto.manager.PermissionManager;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.ContentResolverUtil;
import com.fenrorex.idphoto.utils.IDPhotoUtils;
import com.fenrorex.idphoto.utils.PrefUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TestActivity extends AppCompatActivity {
    private String TAG = "TestActivity";
    /**
     * Assigned first thing in onCreate, before any Glide or pool callback can read it; those
     * callbacks pass it to getRemoveBackground for preference access.
     */
    private TestActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        setContentView(R.layout.activity_test3);

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        // The scan below runs only when isNeedPermission_AndRequest returns false; otherwise this
        // onCreate does nothing more.
        PermissionManager permissionManager = new PermissionManager(this, permissions, 10);

        // 퍼미션이 없으면 권한 요청.
        // 퍼미션이 있으면 for문 진입.

        ArrayList<String> filePathAL = new ArrayList<>();

        if (!permissionManager.isNeedPermission_AndRequest(activity)) {
            Cursor cursor = ContentResolverUtil.getImageCursor(activity);

            // getColumnIndexOrThrow throws IllegalArgumentException if the cursor's projection
            // lacks any of these columns, which aborts onCreate.
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                String insertDate = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
                String photoTakenDate = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN));
                String width = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH));
                String height = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));
                String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                String bucket_display_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                PictureDto pictureDto = new PictureDto();
                // Only images in buckets whose name contains "removebg" are collected. Images in the
                // storage root have no bucket name.
                if (bucket_display_name != null && bucket_display_name.contains("removebg")) {
                    Log.d(TAG, "");

                    filePathAL.add(filePath);
                }
            }
            // Closed only after every row has been read, since filePathAL must be complete before
            // the loads start.
            cursor.close();

            // Counted down once per Glide outcome, on success in onResourceReady and on failure in
            // onLoadFailed.
            CountDownLatch countDownLatch = new CountDownLatch(5);
            // At most two JPEG encodes run at once; the upload itself runs on the separate thread
            // started by getRemoveBackground, so it does not hold a pool thread.
            ExecutorService executorService = Executors.newFixedThreadPool(2);

            for (int i = 0; i < filePathAL.size(); i++) {
                String path = filePathAL.get(i);
                // Glide delivers the bitmap on the main thread, so the JPEG encoding is moved into
                // a pool task rather than done here.
                Glide.with(this).asBitmap().load(path).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                byte[] commonBytes = Commons.bitmapToByteArrayJPG(resource);

                                // "preview" goes out as the size form field of the request.
                                getRemoveBackground(activity, "preview", commonBytes, new IDPhotoUtils.Callback() {
                                    @Override
                                    public void callback(Response response) {
                                        // 요청 실패 시 response 는 null
                                        if (response == null) {
                                            return;
                                        }
                                        response.body().byteStream();
                                    }
                                });
                            }
                        };

                        // Runs before the task is queued, so the latch tracks finished loads, not
                        // finished uploads.
                        countDownLatch.countDown();
                        executorService.execute(task);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // Failed loads also count down, so each path is counted whether or not its
                        // bitmap arrived.
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        }
    }

    /**
     * Returns at once; the request runs on a newly started thread, and the callback is invoked on
     * that thread, not the UI thread. When bytesImageArr is null the thread ends without ever
     * calling the callback.
     */
    public static void getRemoveBackground(final Activity activity, final String size, final byte[] bytesImageArr, final IDPhotoUtils.Callback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (bytesImageArr == null) {
                    return;
                }
                OkHttpClient client = new OkHttpClient();

                RequestBody imageRequestBody = RequestBody.create(MultipartBody.FORM, bytesImageArr);

                // The form has three parts: the image under image_file, the size argument, and
                // format fixed to png.
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("image_file", "image_file.png", imageRequestBody)
                        .addFormDataPart("size", size)
                        .addFormDataPart("format", "png")
                        .build();

                // Both values come from preferences, with an empty string when nothing is stored.
                String removeApiUrl = PrefUtil.getPrefData(activity, AppData.data_remove_api, "");
                String removeApiKey = PrefUtil.getPrefData(activity, AppData.data_remove_api_key, "");

                Request request = new Request.Builder()
                        .addHeader("X-Api-Key", removeApiKey)
                        .url(removeApiUrl)
                        .post(requestBody)
                        .build();

                Response response = null;
                // Any exception from execute is sent to Crashlytics and response stays null, so
                // the callback still runs exactly once either way.
                try {
                    response = client.newCall(request).execute();
                } catch (Exception e) {

                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                callback.callback(response);
            }
        });

        thread.start();
    }

    /**
     * Encodes the bitmap as JPEG and, while the result exceeds 240 KB, re-encodes at quality 90,
     * 80, 70 and so on until it fits or quality 0 is reached. Returns null if the first encode
     * gives null.
     */
    public byte[] getOrderBytes(Activity activity, Bitmap resBitmap, String style) {
        byte[] imageBytes;
        byte[] orderBytes = null;

        // 비트맵을 일단 바이트로 (jpg)
        imageBytes = Commons.bitmapToByteArray(resBitmap, Bitmap.CompressFormat.JPEG);

        if (imageBytes != null) {
            // The JPEG bytes are decoded back into a new bitmap, and the loop re-compresses that
            // copy rather than resBitmap.
            Bitmap bitmap = Commons.byteArrayToBitmap(imageBytes);
            ByteArrayOutputStream baos;
            int compressRate = 90;
            float kb = imageBytes.length / 1024f;

            // 용량이 240KB 를 넘기면
            while (kb > 240 && compressRate >= 0) {
                Log.d(TAG, "kb:" + kb + "\tcompressRate:" + compressRate);
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, baos);
                imageBytes = baos.toByteArray();
                kb = imageBytes.length / 1024f;
                compressRate -= 10;
                Log.d(TAG, "kb:" + kb + "\tcompressRate:" + compressRate);
            }
            orderBytes = imageBytes;
        }

        return orderBytes;
    }


    // Others
    public interface Callback {
        /**
         * Receives the HTTP response, or null when the request failed.
         */
        void callback(Response response);
    }
}
