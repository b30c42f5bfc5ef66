/*
 * Holds the data one crop screen works from: the photo bitmap, the paper (background) bitmap whose
 * size defines the paper rectangle, an orientation code, the view size, and the crop and image
 * rectangles that the layout sets and reads. The Rect fields are stored by reference, but each
 * RectF getter builds a fresh copy on every call, so a caller may change a returned RectF without
 * touching the stored Rect. Each RectF getter needs its Rect to be set first.
 */
package com.fenrorex.idphoto.camera_preview.activity.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

public class CropData {

    public static final int UIImageOrientationUp = 0;
    public static final int UIImageOrientationDown = 1;
    public static final int UIImageOrientationLeft = 2;
    public static final int UIImageOrientationRight = 3;
    public static final int UIImageOrientationUpMirrored = 4;
    public static final int UIImageOrientationDownMirrored = 5;
    public static final int UIImageOrientationLeftMirrored = 6;
    public static final int UIImageOrientationRightMirrored = 7;
    public static final String DEFAULT_RECT = "0,0,0,0";
    public final Bitmap bgBitmap;
    public final Bitmap imgBitmap;
    public int uiImageOrientation = UIImageOrientationUp; // default is Up

    private Rect cropRect;
    private Rect cropViewRect;
    private RectF imgViewRectF;
    private Rect imgViewRect;
    private RectF cropViewRectF;
    private RectF cropRectF;



    public float viewW;
    public float viewH;
    public boolean isCloud = false;

    public CropData(Bitmap imgBitmap, Bitmap bgBitmap, boolean isCloud, int uiImageOrientation){
        this.imgBitmap = imgBitmap;
        this.bgBitmap = bgBitmap;
        this.isCloud = isCloud;
        this.uiImageOrientation = uiImageOrientation;
    }

    public float getImgWidth(){
        return this.imgBitmap.getWidth();
    }

    public float getImgHeight(){
        return imgBitmap.getHeight();
    }

    /**
     * Paper size comes from the background bitmap's pixel size, with the origin at 0,0, so a
     * 600x800 background gives the rectangle 0,0 to 600,800.
     */
    public RectF getPaperRect() {
        int paperWidth = bgBitmap.getWidth();
        int paperHeight = bgBitmap.getHeight();
        return new RectF(0, 0, paperWidth, paperHeight);
    }

    public void setCropRect(Rect rect){
        this.cropRect = rect;
    }

    public Rect getCropRect(){
        return this.cropRect;
    }

    public void setCropViewRect(Rect rect){
        this.cropViewRect = rect;
    }
    public Rect getCropViewRect(){
        return this.cropViewRect;
    }
    /**
     * Returns a new copy on each call; setCropViewRect must have been called first.
     */
    public RectF getCropViewRectF(){
        return new RectF(this.cropViewRect);
    }

    public void setImgViewRect(Rect imgViewRect){
        this.imgViewRect = imgViewRect;
    }
    public Rect getImgViewRect(){
        return this.imgViewRect;
    }
    public RectF getCropRectF(){
        return new RectF(this.cropRect);
    }
    public RectF getImgViewRectF() {
        return new RectF(this.imgViewRect);
    }

    /**
     * Stores the view size that CustomFrameLayout.init reads, so call it before init runs.
     */
    public void setViewWH(float w, float h){
        this.viewW = w;
        this.viewH = h;
    }
}
