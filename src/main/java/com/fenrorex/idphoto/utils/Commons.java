package com.fenrorex.idphoto.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image and file helpers. Names passed as "name" are file names in the app's internal storage
 * (getFilesDir()), not paths.
 */
public class Commons {

    // 카메라 촬영 사진 (내부 저장소 파일명), 전면 카메라 3장
    public static final String[] FILENAMES = {"take_picture_0.jpg", "take_picture_1.jpg", "take_picture_2.jpg"};
    // 선택된 사진 (내부 저장소 파일명)
    public static final String selectImageFileName = "select_image.jpg";

    /**
     * Quality 100. Returns null for a null bitmap.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap, Bitmap.CompressFormat format) {
        return bitmapToByteArray_quality(bitmap, 100, format);
    }

    public static byte[] bitmapToByteArrayJPG(Bitmap bitmap) {
        return bitmapToByteArray(bitmap, Bitmap.CompressFormat.JPEG);
    }

    public static byte[] bitmapToByteArray_quality(Bitmap bitmap, int quality, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format, quality, stream);
        return stream.toByteArray();
    }

    /**
     * Returns null for null bytes or bytes that don't decode.
     */
    public static Bitmap byteArrayToBitmap(byte[] bytes) {
        return decode(bytes, null);
    }

    // 수정 가능한 비트맵
    public static Bitmap byteArrayToBitmapWithOption(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        return decode(bytes, options);
    }

    // 투명 배경 유지 (png)
    public static Bitmap byteArrayToBitmapAlPha(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return decode(bytes, options);
    }

    private static Bitmap decode(byte[] bytes, BitmapFactory.Options options) {
        if (bytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Overwrites dst. Failures are only printed.
     */
    public static void copyFile(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
    }

    public static void deleteImageInternalStorage(Context context, String name) {
        context.deleteFile(name);
    }

    /**
     * Ends with a separator, so a file name appends directly.
     */
    public static String getInternalStoragePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    public static byte[] loadBitmapBytes_File(Context context, File file) {
        return loadFile(context, file);
    }

    /**
     * Null when the file can't be read.
     */
    public static byte[] loadFile(Context context, File file) {
        try {
            return readAll(new FileInputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null when the file doesn't exist or the name is null.
     */
    public static byte[] loadImageInternalStorage(Context context, String name) {
        try {
            return readAll(context.openFileInput(name));
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    public static Bitmap loadImageInternalStorage_Bitmap(Context context, String name) {
        return byteArrayToBitmap(loadImageInternalStorage(context, name));
    }

    /**
     * {width, height} read from the file header, or null when it can't be read.
     */
    public static int[] loadImageSizeInternalStorage(Context context, String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getInternalStoragePath(context) + name, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Writes the bytes to file and returns its absolute path, or null if writing failed.
     */
    public static String save(Context context, byte[] bytes, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the bitmap as JPEG under fileName in internal storage.
     */
    public static String save(Activity activity, Bitmap bitmap, String fileName) {
        return save(activity, bitmapToByteArrayJPG(bitmap), new File(getInternalStoragePath(activity) + fileName));
    }

    /**
     * JPEG in a new temp file (File.createTempFile(prefix, suffix)), or null on failure.
     */
    public static File saveBitmap_inTempFile(Bitmap bitmap, String prefix, String suffix) {
        try {
            File file = File.createTempFile(prefix, suffix);
            return save(null, bitmapToByteArrayJPG(bitmap), file) != null ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * False when bytes is null or writing failed.
     */
    public static boolean saveImageInternalStorage(Context context, String name, byte[] bytes) {
        try {
            FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(bytes);
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void saveImageInternalStoragePNG(Context context, String name, Bitmap bitmap) {
        saveImageInternalStorage(context, name, bitmapToByteArray(bitmap, Bitmap.CompressFormat.PNG));
    }
}
