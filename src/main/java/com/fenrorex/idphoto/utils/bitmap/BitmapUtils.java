/*
 * Bitmap helpers for building ID-photo output. Three addShadow variants pad an image onto a larger
 * transparent ARGB_8888 canvas, draw a white rectangle with a shadow layer behind it and then draw
 * the image on top; they differ in padding, shadow offset and border. Other methods scale while
 * keeping the aspect ratio, stretch to exact sizes, overlay a smaller copy of the user photo on a
 * frame image, rotate or mirror, and read the EXIF orientation as degrees, the same unit
 * rotateImage takes. Each drawing method works on a Canvas backed by a new bitmap, which is
 * software-rendered, so Paint shadow layers on rectangles are drawn.
 */
package com.fenrorex.idphoto.utils.bitmap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.fenrorex.idphoto.R;

import java.io.IOException;

public class BitmapUtils {
    public static Bitmap addShadow(Context context, Bitmap bitmap, int shadowWidth, int rectSize) {

        int shadowWidthHalf = shadowWidth/2;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // The canvas grows by shadowWidth plus a fixed 30 px, leaving room at the right and bottom
        // for the offset shadow.
        Bitmap targetBitmap = Bitmap.createBitmap(bitmapWidth + shadowWidth + 10 + 20, bitmapHeight+shadowWidth + 10 + 20, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(targetBitmap);

        Paint shadowPaint = new Paint();
        // Blur 20 with an offset of rectSize + 10 on both axes, e.g. rectSize 5 gives a 15 px
        // offset down and right.
        shadowPaint.setShadowLayer(20, (float) (rectSize + 10), (float) (rectSize + 10), context.getResources().getColor(R.color.shadow));
        shadowPaint.setColor(Color.WHITE);
        // The white backing is inset by rectSize inside the image area. E.g. shadowWidth 40,
        // rectSize 5 and a 200x100 image: the image sits at 20,20, the rectangle spans 25,25 to
        // 215,115, and the canvas is 270x170.
        canvas.drawRect(shadowWidthHalf + rectSize, shadowWidthHalf + rectSize, shadowWidthHalf + bitmapWidth - rectSize, shadowWidthHalf + bitmapHeight - rectSize, shadowPaint);

        // Drawn after the rectangle so the image covers its white fill and only the shadow shows
        // around it.
        canvas.drawBitmap(bitmap, (float) shadowWidthHalf, (float) shadowWidthHalf, null);

        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setColor(context.getResources().getColor(R.color.light_grey_c));

        RectF rect = new RectF((float) shadowWidthHalf, (float) shadowWidthHalf, (float) shadowWidthHalf + bitmapWidth, (float) shadowWidthHalf + bitmapHeight);
        // A 2 px grey stroke outlines exactly the image bounds.
        canvas.drawRect(rect, borderPaint);

        return targetBitmap;
    }

    public static Bitmap addShadow(Context context, Bitmap bitmap, int shadowWidth) {
        int shadowWidthHalf = shadowWidth/2;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // The image is centred with shadowWidth / 2 of padding on each side. The shadow is offset
        // 10 px with a 20 px blur, so it fits only when that half-padding leaves enough room at
        // the right and bottom.
        Bitmap targetBitmap = Bitmap.createBitmap(bitmapWidth + shadowWidth, bitmapHeight + shadowWidth, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(targetBitmap);

        Paint shadowPaint = new Paint();
        shadowPaint.setShadowLayer(20, 10.0f, 10.0f, context.getResources().getColor(R.color.shadow));
        shadowPaint.setColor(Color.WHITE);
        canvas.drawRect(shadowWidthHalf, shadowWidthHalf, shadowWidthHalf + bitmapWidth, shadowWidthHalf + bitmapHeight, shadowPaint);

        canvas.drawBitmap(bitmap, (float) shadowWidthHalf, (float) shadowWidthHalf, null);

        return targetBitmap;
    }

    public static Bitmap addShadow(Context context, Bitmap bitmap) {
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();

        // Shadow size is 2% of the shorter side, e.g. 1000x800 gives 16, with an 8 px offset and a
        // 1032x832 canvas. Images under 50 px give 0, and a zero radius removes the shadow layer.
        int shadowWidth = (int) (Math.min(bitmapWidth, bitmapHeight) * 0.02f);
        int shadowWidthHalf = shadowWidth/2;

        Paint shadowPaint = new Paint();
        shadowPaint.setShadowLayer(shadowWidth, (float) shadowWidthHalf, (float) shadowWidthHalf, context.getResources().getColor(R.color.shadow));
        shadowPaint.setColor(Color.WHITE);

        Bitmap targetBitmap = Bitmap.createBitmap(bitmapWidth + shadowWidth*2, bitmapHeight + shadowWidth*2, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(targetBitmap);
        canvas.drawRect(shadowWidthHalf, shadowWidthHalf, shadowWidthHalf + bitmapWidth, shadowWidthHalf + bitmapHeight, shadowPaint);
        canvas.drawBitmap(bitmap, (float) shadowWidthHalf,(float) shadowWidthHalf, null);

        return targetBitmap;
    }

    public static Bitmap bitmap_scale(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth(); // 이미지의 넓이
        int height = bm.getHeight(); // 이미지의 높이

        // A single factor is used for both axes, so the aspect ratio is kept and the result fits
        // inside newWidth x newHeight.
        float scaleWidth = (float) newWidth / (float) width;
        float scaleHeight = (float) newHeight / (float) height;
        float scale = Math.min(scaleWidth, scaleHeight);

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // Filtering is turned on so the down- or up-scaled pixels are smoothed; e.g. 400x300 into
        // 200x200 picks min(0.5, 0.667) = 0.5 and yields 200x150.
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    public static Bitmap bitmap_resize(Bitmap bm, int newWidth, int newHeight){
        Bitmap targetBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        // Separate factors per axis, so unlike bitmap_scale the result always fills newWidth x
        // newHeight exactly and the aspect ratio can change.
        float scaleX = newWidth / (float) bm.getWidth();
        float scaleY = newHeight / (float) bm.getHeight();
        float pivotX = newWidth / 2f;
        float pivotY = newHeight / 2f;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas(targetBitmap);
        canvas.setMatrix(matrix);
        // The source is drawn centred on the pivot, and scaling about that pivot maps its edges
        // onto the target's edges; e.g. its left edge at pivotX - w/2 becomes pivotX - newWidth/2
        // = 0.
        canvas.drawBitmap(bm, pivotX - (bm.getWidth() / 2f), pivotY - (bm.getHeight() / 2f), new Paint(Paint.FILTER_BITMAP_FLAG));

        return targetBitmap;
    }

    public static Bitmap makeUser_FrameUserBitmap(Activity activity, Bitmap userBitmap, Bitmap frameUserBitmap){
        final float frameBitmapWidth = frameUserBitmap.getWidth();
        final float frameBitmapHeight = frameUserBitmap.getHeight();

        // Padding is 5% of the frame's shorter side, e.g. 40 px for a 1000x800 frame.
        final int shadowWidth = (int) (Math.min(frameBitmapWidth, frameBitmapHeight) * 0.05f);
        final int shadowWidthHalf = shadowWidth/2;
        //User Photo Load
        Bitmap userPhotoBitmap;

        float userPhotoBitmapOriginWidth = userBitmap.getWidth();
        float userPhotoBitmapOriginHeight = userBitmap.getHeight();

        float userPhotoBitmapRatio = userPhotoBitmapOriginWidth / userPhotoBitmapOriginHeight;
        // The user photo is scaled to 40% of the frame width, with its height taken from the
        // photo's own aspect ratio; e.g. a 300x400 photo on a 1000 px frame becomes 400x533.
        float setUserPhotoBitmapWidth= 0.4f * frameBitmapWidth;

        float setUserPhotoBitmapHeight = setUserPhotoBitmapWidth / userPhotoBitmapRatio;
        userPhotoBitmap = Bitmap.createScaledBitmap(userBitmap, (int) setUserPhotoBitmapWidth, (int) setUserPhotoBitmapHeight, true);

        Paint shadowPaint = new Paint();
        shadowPaint.setShadowLayer(20, (float) (10), (float) (10), activity.getResources().getColor(R.color.shadow));
        shadowPaint.setColor(Color.WHITE);


        // The photo's horizontal centre lands on the frame's right edge and its top at 40% of the
        // frame height, so half of it hangs past the frame; for the example above it goes at
        // 800,320.
        float userPhotoBitmapPosX = frameBitmapWidth - setUserPhotoBitmapWidth / 2;
        float userPhotoBitmapPosY = frameBitmapHeight - 0.6f * frameBitmapHeight;

        //Merge To One Bitmap
        Bitmap targetBitmap = Bitmap.createBitmap((int)(frameBitmapWidth + setUserPhotoBitmapWidth / 2f) + shadowWidth * 2, (int) (Math.max(frameBitmapHeight, userPhotoBitmapPosY + setUserPhotoBitmapHeight) + shadowWidth) + shadowWidth , Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(targetBitmap);
        // Draw order matters: frame backing, frame, photo backing, then photo, so the photo and
        // its shadow lie over the frame. The activity is only used to read the shadow colour.
        canvas.drawRect(shadowWidthHalf, shadowWidthHalf, shadowWidthHalf + frameBitmapWidth, shadowWidthHalf + frameBitmapHeight, shadowPaint);
        canvas.drawBitmap(frameUserBitmap, (float) shadowWidthHalf, (float) shadowWidthHalf, null);
        canvas.drawRect(userPhotoBitmapPosX, userPhotoBitmapPosY, userPhotoBitmapPosX + userPhotoBitmap.getWidth(), userPhotoBitmapPosY + userPhotoBitmap.getHeight(), shadowPaint);
        canvas.drawBitmap(userPhotoBitmap, userPhotoBitmapPosX, userPhotoBitmapPosY, null);

        return targetBitmap;
    }

    /**
     * 이미지 회전
     */
    public static Bitmap rotateImage(Bitmap srcBitmap, float degree, boolean isMirror) {
        Matrix matrix = new Matrix();
        if(isMirror){
            // setScale(1, -1) flips top to bottom, and postRotate then applies the rotation after
            // that flip.
            matrix.setScale(1, -1);
        }
        matrix.postRotate(degree);

        // createBitmap shifts the transformed image back into positive coordinates, so a 90 or 270
        // degree turn gives a bitmap with width and height swapped.
        return Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
    }

    public static int getOrientationOfImage(String path) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            // -1 means the file could not be read, as opposed to 0 for no rotation.
            return -1;
        }
        // A missing tag yields the -1 default and falls through to return 0; mirrored and other
        // tag values reach the default case, which also returns 0.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

        if (orientation != -1) {
            // We only recognize a subset of orientation tag values
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;

                default:
                    return 0;
            }
        }

        return 0;
    }

}
