/*
 * Reads a picture's EXIF orientation tag and stores it on the picture record. It also stores a
 * degree value derived from the tag, and swaps the record's width and height strings when the
 * image is turned a quarter. convertOrientationExifIntToDegree supplies the tag-to-degree mapping
 * that setExifInfo uses.
 */
package com.fenrorex.idphoto.utils.exif;

import androidx.exifinterface.media.ExifInterface;

import com.fenrorex.idphoto.db.dto.PictureDto;

public class ExifUtils {
    public static void setExifInfo(PictureDto pic) {
        try {
            ExifInterface exif = new ExifInterface(pic.img_path);
            // A missing tag defaults to ORIENTATION_NORMAL, which maps to 0 degrees, so no swap
            // follows.
            pic.exif_orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            pic.orientation = ExifUtils.convertOrientationExifIntToDegree(pic.exif_orientation);

            // Quarter-turn orientations, mirrored ones included, swap width and height to the
            // displayed shape: for example, 4000 wide by 3000 high with ROTATE_90 becomes width
            // 3000 and height 4000.
            if (pic.orientation == 90 || pic.orientation == 270 || pic.exif_orientation == ExifInterface.ORIENTATION_TRANSVERSE || pic.exif_orientation == ExifInterface.ORIENTATION_TRANSPOSE || pic.exif_orientation == ExifInterface.ORIENTATION_ROTATE_90 || pic.exif_orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                String height = pic.height;
                pic.height = pic.width;
                pic.width = height;
            }

        } catch (Exception e) {
            // Errors are only printed, and any fields already assigned before the failure stay as
            // set.
            e.printStackTrace();
        }
    }

    /**
     * Flip-vertical counts as 180, transpose as 270 and transverse as 90; every other value,
     * including flip-horizontal and undefined, gives 0.
     */
    public static int convertOrientationExifIntToDegree(int exifInt) {
        switch (exifInt) {
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;

            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;

            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 90;

            default:
                return 0;
        }
    }

}
