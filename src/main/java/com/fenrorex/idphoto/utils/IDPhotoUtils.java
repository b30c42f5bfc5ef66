/*
 * Bitmap, size-limit and network helpers for the ID photo screens, with the string type codes they
 * compare against. The resizers scale toward a target or a min/max bound and return the source
 * bitmap when nothing changes. getDrawStretchRect paints edge strips around a rectangle.
 * fileSizeCheck applies byte limits per product. getRemoveBackground posts an image from a new
 * thread, reading its endpoint and key through PrefUtil, and passes the OkHttp response to a
 * Callback.
 */
package com.fenrorex.idphoto.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.db.dto.BasketDto;

import java.io.File;
import java.util.Collections;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IDPhotoUtils {
    private static String TAG = "IDPhotoUtils";
    private static final String TEMP_FILE_REMOVE_BITMAP = "TEMP_FILE_REMOVE_BITMAP";

    public static String DATA_CAMERA_FRONT = "1";
    public static String DATA_CAMERA_BACK = "2";
    public static String DATA_CAMERA_GALLERY = "3";

    /**
     * Passport sub-size codes that fileSizeCheck matches against BasketDto.type_pass_port_size.
     */
    public static final String TYPE_PASS_SIZE_DRIVE_LICENSE = "1";
    public static final String TYPE_PASS_SIZE_PASS_PORT     = "2";
    public static final String TYPE_PASS_SIZE_REGISTRATION  = "3";
    public static final String TYPE_PASS_SIZE_USER  = "4";

    /**
     * Runs on the worker thread started by getRemoveBackground. The response is null when the
     * request threw, and a non-null OkHttp response should be closed by the receiver.
     */
    public interface Callback {
        void callback(Response response);
    }


    public static final int[] RESIZE_PASSPORT = {413, 531};
    public static final int[] RESIZE_REGISTER = {336, 432};
    public static final int[] RESIZE_DRIVER = {350, 450};

    /**
     * Thickness of each strip getDrawStretchRect paints, and the margin it reads above and below
     * rect from bitmap_front.
     */
    public static final float PX_INCREASE = 12.f;

    /**
     * Scales a bitmap to exactly newWidth x newHeight without keeping its aspect ratio. While the
     * smaller scale factor is under 0.6, the image shrinks to 60% per step with filtering, and one
     * final scale then hits the target. Example: 2000x1000 to 413x531 has a width factor of 0.21,
     * so it steps to 1200x600, 720x360 and 432x216 (factor 0.96) before the last scale to 413x531.
     */
    public static Bitmap bitmapResizer5F(Activity activity, Bitmap bitmap, float newWidth, float newHeight) {
        Bitmap resizedBitmap;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;

        float scaleMin = Math.min(scaleWidth, scaleHeight);
        // Shrink in steps of 60% until the target size is no less than 60% of the current size
        while (scaleMin < 0.6f) {
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    Math.round(width * 0.6f),
                    Math.round(height * 0.6f), true);

            width = bitmap.getWidth();
            height = bitmap.getHeight();

            scaleWidth = newWidth / width;
            scaleHeight = newHeight / height;

            scaleMin = Math.min(scaleWidth, scaleHeight);
        }

        // When the stepped bitmap already matches the target, it is returned as is; if no step
        // ran, that is the caller's own bitmap.
        if(width != newWidth || height != newHeight){
            resizedBitmap = Bitmap.createScaledBitmap(bitmap,
                    Math.round(newWidth),
                    Math.round(newHeight), true);
        } else {
            resizedBitmap = bitmap;
        }

        Log.d(TAG, "");
        return resizedBitmap;
    }

    /**
     * Paints four PX_INCREASE-thick strips around rect. The first row of bitmap_back is stretched
     * into a band just above rect and its last row into a band just below. The bitmap_front
     * columns at rect.left and rect.right-1 are stretched sideways into bands on the left and
     * right. Those columns span rect.top-12 to rect.bottom+12, so rect must sit at least 12 pixels
     * inside bitmap_front vertically, or Bitmap.createBitmap throws.
     */
    public static void getDrawStretchRect(Activity activity, Canvas canvas, Bitmap bitmap_front, Bitmap bitmap_back, RectF rect, RectF rect_crop) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(activity.getResources().getColor(R.color.light_grey));
        canvas.drawBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap_back,0,0, bitmap_back.getWidth(), 1), bitmap_back.getWidth(), (int) IDPhotoUtils.PX_INCREASE, false), null, new RectF(rect.left, rect.top-IDPhotoUtils.PX_INCREASE, rect.right, rect.top), paint);
        canvas.drawBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap_back,0,bitmap_back.getHeight()-1, bitmap_back.getWidth(), 1), bitmap_back.getWidth(), (int) IDPhotoUtils.PX_INCREASE, false), null, new RectF(rect.left, rect.bottom, rect.right, rect.bottom+ IDPhotoUtils.PX_INCREASE), paint);
        canvas.drawBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap_front, (int) rect.left, (int) (rect.top- IDPhotoUtils.PX_INCREASE), 1, (int) (rect.height()+(2* IDPhotoUtils.PX_INCREASE))), (int) IDPhotoUtils.PX_INCREASE, (int) (rect.height()+(2* IDPhotoUtils.PX_INCREASE)), false), null, new RectF(rect.left-(1* IDPhotoUtils.PX_INCREASE), rect.top- IDPhotoUtils.PX_INCREASE, rect.left, rect.bottom+ IDPhotoUtils.PX_INCREASE), paint);
        canvas.drawBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap_front, (int) rect.right-1, (int) (rect.top- IDPhotoUtils.PX_INCREASE), 1, (int) (rect.height()+(2* IDPhotoUtils.PX_INCREASE))), (int) IDPhotoUtils.PX_INCREASE, (int) (rect.height()+(2* IDPhotoUtils.PX_INCREASE)), false), null, new RectF(rect.right, rect.top- IDPhotoUtils.PX_INCREASE, rect.right+ IDPhotoUtils.PX_INCREASE, rect.bottom+ IDPhotoUtils.PX_INCREASE), paint);
    }


    /**
     * Product codes held in BasketDto.type; isVISA and fileSizeCheck compare against them with
     * equals.
     */
    public static final String TYPE_CERTIFICATE = "1";
    public static final String TYPE_PROFILE     = "2";
    public static final String TYPE_PASS_PORT   = "3";
    public static final String TYPE_EMPLOYEE    = "4";
    public static final String TYPE_DOG_CAT    = "5";
    public static final String TYPE_VISA_USA       = "6";
    public static final String TYPE_VISA_CHINA       = "7";
    public static final String TYPE_VISA_JAPAN         = "8";

    public static final String PRODUCT_TYPE = "type";
    public static final String PRODUCT_TITLE = "title";

    /**
     * True only for the USA, CHINA and JAPAN visa codes. A null type throws.
     */
    public static boolean isVISA(String type){
        if(type.equals(TYPE_VISA_CHINA) ||type.equals(TYPE_VISA_USA) || type.equals(TYPE_VISA_JAPAN)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Keeps the aspect ratio while pushing each side to at least min+1 and at most max-1,
     * truncating the dependent side. Example: 300x400 with min 600 and max 1200 becomes 601x801,
     * since the width is below min and 601/0.75 is 801.33. The max checks run after the min
     * checks, so they win when both bounds cannot hold.
     */
    public static Bitmap resizeUSA(Bitmap src, int min, int max, boolean isAntialias) {
        int sourceOriginW = src.getWidth();
        int sourceOriginH = src.getHeight();
        float as = (float)sourceOriginW/sourceOriginH;
        int resizedWidth;
        int resizedHeight;

        resizedWidth  = sourceOriginW;
        resizedHeight = sourceOriginH;

        if (resizedWidth < min) { // width
            resizedHeight= (int) ((float) (min+1) / as);
            resizedWidth = min+1;
        }
        if (resizedHeight< min) { // height
            resizedWidth = (int) ((float)(min+1) * as);
            resizedHeight = min+1;

        }
        if(resizedWidth>max){
            resizedWidth = max-1;
            resizedHeight= (int)((float)resizedWidth / as);
        }
        if(resizedHeight>max){
            resizedHeight= max-1;
            resizedWidth = (int)((float)resizedHeight * as);
        }

        if(resizedWidth != sourceOriginW
                || resizedHeight != sourceOriginH) {
            return Bitmap.createScaledBitmap(src, resizedWidth, resizedHeight, isAntialias);
        }
        else {
            return src;
        }
    }

    /**
     * Only enlarges. If either side is below max, the aspect ratio is kept and that side is set to
     * max, so a bitmap already at least max on both sides comes back untouched. Example: 300x400
     * with max 600 becomes 600x800.
     */
    public static Bitmap resizeUSA(Bitmap src, int max, boolean isAntialias) {
        int sourceOriginW = src.getWidth();
        int sourceOriginH = src.getHeight();
        float as = (float)sourceOriginW/sourceOriginH;
        int resizedWidth;
        int resizedHeight;

        resizedWidth  = sourceOriginW;
        resizedHeight = sourceOriginH;

        if (resizedWidth < max) { // width
            resizedHeight= (int) ((float) max / as);
            resizedWidth = max;
        }
        if (resizedHeight< max) { // height
            resizedHeight= max;
            resizedWidth = (int) ((float)max * as);
        }

        if(resizedWidth != sourceOriginW
                || resizedHeight != sourceOriginH) {
            return Bitmap.createScaledBitmap(src, resizedWidth, resizedHeight, isAntialias);
        }
        else {
            return src;
        }
    }

    /**
     * Returns false when the size exceeds the product's limit. Passport sizes allow 250000 for
     * driver licence, 200000 for passport and 1000000 for registration, with no limit for the user
     * size. The USA visa allows 240000. A passport order without a sub-size fails, other types
     * pass, and a size equal to a limit passes.
     */
    public static boolean fileSizeCheck(BasketDto dto, long size){
        if(dto.type.equals(TYPE_PASS_PORT)){
            if(dto.type_pass_port_size == null){
                return false;
            }else {
                if(dto.type_pass_port_size.equals(TYPE_PASS_SIZE_DRIVE_LICENSE)) {
                    if (250000< size) {
                        Log.d(TAG, "sizeOver");
                        return false;
                    }
                }else if(dto.type_pass_port_size.equals(TYPE_PASS_SIZE_PASS_PORT)) {
                    if (200000< size) {
                        Log.d(TAG, "sizeOver");
                        return false;
                    }
                }else if(dto.type_pass_port_size.equals(TYPE_PASS_SIZE_REGISTRATION)) {
                    if (1000000< size) {
                        Log.d(TAG, "sizeOver");
                        return false;
                    }} else if(dto.type_pass_port_size.equals(TYPE_PASS_SIZE_USER)) {
                }
            }
        }else if(dto.type.equals(TYPE_VISA_USA)){
            if (240000< size) {
                Log.d(TAG, "sizeOver");
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the image as a multipart form with image_file, size and format=png from a new Thread.
     * The method returns at once, and the callback runs off the UI thread. The endpoint and
     * X-Api-Key value are read from preferences on that thread when it runs.
     */
    public static void getRemoveBackground(Activity activity, String size, byte[] bytesImageArr, Callback callback) {
        Log.d(TAG, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = IDPhotoUtils.getHttp1OkHttpClient();
                RequestBody body = RequestBody.create(MultipartBody.FORM, bytesImageArr);

                RequestBody multipartBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("image_file", "image_file.png", body)
                        .addFormDataPart("size", size)
                        .addFormDataPart("format", "png")
                        .build();

                String removeApiUrl = PrefUtil.getPrefData(activity, AppData.data_remove_api,"");
                String apiKey = PrefUtil.getPrefData(activity, AppData.data_remove_api_key,"");
                Request request = new Request.Builder()
                        .addHeader("X-Api-Key", apiKey)
                        .url(removeApiUrl)
                        .post(multipartBody)
                        .build();

                Response response = null;
                // A failed call is only recorded in Crashlytics; the callback still runs, with a
                // null response.
                try {
                    response = client.newCall(request).execute();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                callback.callback(response);
            }
        }).start();
    }

    /**
     * Builds a new client on every call, limited to HTTP/1.1.
     */
    public static OkHttpClient getHttp1OkHttpClient() {
        // Relies on the platform's default certificate and hostname verification
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1));

        return builder.build();
    }

    private static File createFileFromBitmap(Bitmap bmp) {
        File file =null;

        return file;
    }



}
