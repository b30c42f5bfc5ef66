/*
 * Works out an image's displayed width and height and its orientation. The image's size is decoded
 * from the file without loading pixels, and then its EXIF orientation tag is read. Only when
 * reading EXIF throws does it query MediaStore: it takes the rotation in degrees there, and also
 * the stored size if decoding gave a zero dimension. getRotateWH fills and returns a new instance
 * rather than the one it is called on, so callers must use the returned object.
 */
package com.fenrorex.idphoto.utils.exif;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenrorex.idphoto.utils.ContentResolverUtil;

public class RotateWH {
    public int w;
    public int h;
    /**
     * Degrees from MediaStore, set only on the EXIF-failure path; it stays 0 otherwise.
     */
    public int rotate;
    /**
     * Raw EXIF tag, ORIENTATION_UNDEFINED when absent; it stays 0 when EXIF reading failed.
     */
    public int orientationExif;

    public RotateWH getRotateWH(Activity activity, String imgPath) {
        int imageWidth;
        int imageHeight;
        RotateWH result = new RotateWH();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating a bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;

            try {
                ExifInterface exifInterface = new ExifInterface(imgPath);
                result.orientationExif = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            } catch (Exception e) {
                // EXIF could not be read: fall back to the MediaStore values
                try {
                    Cursor cursor = ContentResolverUtil.getImageCursor(activity, imgPath);

                    try {

                        // Only the first matching row is read; a null or empty cursor leaves
                        // rotate at 0 and the decoded size unchanged.
                        if (cursor != null && cursor.moveToNext()) {
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                            result.rotate = cursor.getInt(columnIndex);

                            // The MediaStore size is used only when decoding reported a zero width
                            // or height.
                            if (imageWidth == 0 || imageHeight == 0) {
                                columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                                imageWidth = cursor.getInt(columnIndex);

                                columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                                imageHeight = cursor.getInt(columnIndex);
                            }
                        }
                    } finally {
                        // The cursor is closed even if reading a column throws; that exception is
                        // then swallowed by the catch around it.
                        if (cursor != null)
                            cursor.close();
                    }
                } catch (Exception ignored) {
                }
            }
            // Either source can call for the swap: for example, decoded 4000 by 3000 with rotate
            // 90 gives w 3000 and h 4000.
            if (result.rotate == 90 || result.rotate == 270 ||
                            result.orientationExif == ExifInterface.ORIENTATION_TRANSVERSE || result.orientationExif == ExifInterface.ORIENTATION_TRANSPOSE || result.orientationExif == ExifInterface.ORIENTATION_ROTATE_90 || result.orientationExif == ExifInterface.ORIENTATION_ROTATE_270) {

                result.w = imageHeight;
                result.h = imageWidth;
            } else {
                result.w = imageWidth;
                result.h = imageHeight;
            }
        } catch (Exception e) {
            // An unexpected failure is reported to Crashlytics, and the result is still returned
            // with whatever fields were set, possibly all zero.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

}
