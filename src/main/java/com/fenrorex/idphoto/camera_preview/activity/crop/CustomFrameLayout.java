/*
 * Hosts the crop screen: it inflates crop_layout, shows the photo in one image view and the crop
 * overlay in another, and lets the user drag and pinch the photo behind a fixed crop window. init
 * sizes and places both views from CropData and works out a zoom limit. In crop mode, touches go
 * to an ActionDetector whose callbacks drive the horizontal, vertical and scale animators on the
 * photo view. When a drag or pinch ends, adjustTargetView animates the photo so it covers the crop
 * window, and ANIM_DURATION later saveDBTemp turns the window's position into a pixel rectangle on
 * the photo and passes it to EditEndListener. The isAdjustTargetView flag blocks drags during this
 * time; the animators raise it and that delayed task clears it.
 */
package com.fenrorex.idphoto.camera_preview.activity.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.utils.AndroidUtils;

public class CustomFrameLayout extends RelativeLayout {
    /**
     * Milliseconds for each snap-back animation, and also the delay before the crop is saved.
     */
    public static final int ANIM_DURATION = 300;

    public CropData cropData;
    private float mViewWidth;
    private float mViewHeight;
    private float imageRatio;
    private float imgW;
    private float imgH;

    private ActionDetector actionDetector;
    private CustomCropImageView iv_crop_image_view;
    private CustomImageImageView iv_image_image_view;
    private String TAG = CustomFrameLayout.class.getSimpleName();

    PaperVertiHori paperVertiHori = PaperVertiHori.NONE;
    private float mPaperWidth;

    private VertiMoveAniImpl verticalAnimator;
    private HoriMoveAniImpl horizontalAnimator;
    private ScaleAniImpl scaleAnimator;
    private float mMaxZoomScale;
    public boolean isAdjustTargetView = false;
    private Activity mActivity;
    private float mPaperHeight;

    public void setEditEndListener(EditEndListener listener){
        mEditEndListener = listener;
    }

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float mDBCropLeft;
    private float mDBCropTop;
    private float mDBCropWidth;
    private float mDBCropHeight;
    RectF mBorderLengthRectF;
    private EditEndListener mEditEndListener;
    private float mPaperRatio;
    private boolean mIsCrop;
    private boolean doSave;


    /**
     * Needs cropData's view size, crop view rectangle, image view rectangle and crop rectangle all
     * set beforehand; processPaperFull reads the crop rectangle at once.
     */
    public void init(Activity activity, CropData cropData, boolean cropEnable) {
        this.mActivity = activity;
        this.mIsCrop = cropEnable;
        this.cropData = cropData;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.crop_layout, this);

        mViewWidth = cropData.viewW;
        mViewHeight = cropData.viewH;

        iv_image_image_view = layout.findViewById(R.id.iv_image_image_view);
        iv_crop_image_view = layout.findViewById(R.id.iv_crop_image_view);

        iv_image_image_view.setVisibility(VISIBLE);

        iv_crop_image_view.setIsDraw(true);
        iv_crop_image_view.setImageBitmap(null);
        iv_crop_image_view.setBgBitmap(cropData.bgBitmap);

        setOrderItemInfo(cropData);
        processPaperFull();

        if(doSave) {
            doSave = false;
            float virtualCropLeft = mDBCropLeft;
            float virtualCropTop = mDBCropTop;
            float virtualCropRight = mDBCropLeft + mDBCropWidth;
            float virtualCropBottom = mDBCropTop + mDBCropHeight;
            Rect cropRect = new Rect((int) virtualCropLeft, (int) virtualCropTop, (int) virtualCropRight, (int) virtualCropBottom);

            if (mEditEndListener != null && paperVertiHori != PaperVertiHori.NONE) {
                mEditEndListener.onSaveTempData(cropData, cropRect);
            }
        }
        AndroidUtils.dismissProgress();

        // Fit the photo inside the view, keeping its ratio
        float viewRatio = mViewWidth / mViewHeight;
        // Example: a 1000x800 view (ratio 1.25) and a 4000x2000 photo (ratio 2) take the first
        // branch, giving 1000x500; a 3000x4000 photo (ratio 0.75) takes the second branch, giving
        // 600x800.
        float photoRatio = (float)cropData.imgBitmap.getWidth() / (float)cropData.imgBitmap.getHeight();

        float scaledW = 0;
        float scaledH = 0;
        if(photoRatio > viewRatio){
            scaledW = mViewWidth;
            scaledH = scaledW / photoRatio;
        } else {
            scaledH = mViewHeight;
            scaledW = photoRatio * scaledH;
        }

        // The view is given a scaled copy at that fit size rather than the full-size bitmap held
        // in cropData.
        Bitmap scaleBM = Bitmap.createScaledBitmap(cropData.imgBitmap, Math.round(scaledW), Math.round(scaledH), true);
        iv_image_image_view.setImageBitmap(scaleBM);

        // --------------------------------- set LayoutParams
        setLayoutParam(iv_crop_image_view, mViewWidth, mViewHeight);
        // Passes the crop and image rectangles and the crop flag to the overlay, which copies
        // them.
        iv_crop_image_view.setAttr(mActivity, cropData, mIsCrop);

        setLayoutParam(iv_image_image_view, cropData.getImgViewRect());
        // The photo starts unscaled at the image rectangle's top-left; the zoom limit and the
        // snap-back below measure scale from this size.
        iv_image_image_view.setScaleX(1f);
        iv_image_image_view.setScaleY(1f);
        iv_image_image_view.setX(cropData.getImgViewRectF().left);
        iv_image_image_view.setY(cropData.getImgViewRectF().top);

        // calculate the max zoom scale from the image, crop view and paper sizes
        RectF imgRect = cropData.getImgViewRectF();
        float defaultItemViewW = imgRect.width();
        float defaultItemViewH = imgRect.height();
        imgW = cropData.getImgWidth();
        imgH = cropData.getImgHeight();
        RectF paperRect = cropData.getPaperRect();
        Rect cropViewRect = cropData.getCropViewRect();
        float cropViewWImg = cropViewRect.width();
        float cropViewHImg = cropViewRect.height();
        // At scale s the crop window spans cropViewW * imgW / (defaultItemViewW * s) photo pixels,
        // so this value is the scale at which that span equals the paper width. Example: a 4000 px
        // photo in a 1000 px view, a 500 px window and a 1000 px paper give 4 * 500 / 1000 = 2.
        float real_cropViewW = (imgW / defaultItemViewW) * cropViewWImg / paperRect.width();

        float real_cropViewH = (imgH / defaultItemViewH) * cropViewHImg / paperRect.height();
        float minScale = Math.min(real_cropViewW, real_cropViewH);
        // The limit takes the smaller axis and is raised to 1 if lower, so a scale of 1 always
        // stays within it.
        mMaxZoomScale = Math.max(1, minScale);
        Log.d(TAG, "");
        Log.d(TAG, "mMaxZoomScale:" + mMaxZoomScale);
        // Outside crop mode the animators and detector stay null, so onTouchEvent passes touches
        // on and cancel and moveBy cannot be used.
        if(mIsCrop) {
            horizontalAnimator = new HoriMoveAniImpl(CustomFrameLayout.this, iv_image_image_view);
            verticalAnimator = new VertiMoveAniImpl(CustomFrameLayout.this, iv_image_image_view);
            scaleAnimator = new ScaleAniImpl(CustomFrameLayout.this, iv_image_image_view, mMaxZoomScale);
            actionDetector = new ActionDetector(getContext(), new ActionListener() {
                @Override
                public void onMoveEnded() {
                    adjustTargetView();
                }

                @Override
                public void onScaleEnded() {
                    adjustTargetView();
                }

                @Override
                public void onScaled(float scaled) {
                    scaleAnimator.onScaled(scaled);
                }

                @Override
                public void onMoved(float x, float y) {
                    // Drags are dropped while a snap-back animation runs.
                    if(isAdjustTargetView) return;

                    Log.d(TAG, "!@# onMoved");

                    View targetView = (View)horizontalAnimator.objAniX.getTarget();
                    if(targetView == null){
                        return;
                    }

                    // A zero duration makes the photo follow the finger at once and does not raise
                    // isAdjustTargetView.
                    moveBy(x, y, 0L);
                }

                @Override
                public void onFlinged(float vx, float vy) {
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false outside crop mode lets the touch go to other views.
        if(mIsCrop == false)
            return false;

        // Stops a scrolling parent from taking over the gesture partway through.
        getParent().requestDisallowInterceptTouchEvent(true);

        if(actionDetector == null)
            return true;

        actionDetector.detectAction(event);

        return true;
    }

    /**
     * Copies the stored crop rectangle into the mDB fields; a null crop rectangle in cropData
     * fails here.
     */
    private void processPaperFull() {
        Rect cropRect = getCropRect();

        mDBCropLeft = cropRect.left;
        mDBCropTop = cropRect.top;
        mDBCropWidth = cropRect.width();
        mDBCropHeight = cropRect.height();

        Log.d(TAG, "Asdf");
    }

    /**
     * Set by setOrderItemInfo; decides whether the photo's height or its width must fill the crop
     * window.
     */
    boolean isImgWiderThanPaper = false;
    public void adjustTargetView() {
        if(isAdjustTargetView)
            return;

        // This is posted before any early return, so the save and the clearing of
        // isAdjustTargetView happen ANIM_DURATION later even when no animation starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mEditEndListener != null) {
                    saveDBTemp();
                }
                isAdjustTargetView = false;
            }
        }, ANIM_DURATION);
        Rect cropViewRect = cropData.getCropViewRect();

        int imgViewW = iv_image_image_view.getWidth();
        int imgViewH = iv_image_image_view.getHeight();
        int imgViewAbsoluteW = (int)(imgViewW * iv_image_image_view.getScaleX());
        int imgViewAbsoluteH = (int)(imgViewH * iv_image_image_view.getScaleY());
        float cropWidth = cropViewRect.width();
        float cropHeight = cropViewRect.height();

        float imgViewScaleX = iv_image_image_view.getScaleX();

        // adjust Scale
        float targetScale = iv_image_image_view.getScaleX();
        // A photo wider than the paper must at least match the window's height; any other photo
        // must at least match its width. Only when that side already fills the window is the scale
        // clamped to mMaxZoomScale. Example: a 400 px tall view at scale 1 under a 500 px tall
        // window gets 500 / 400 = 1.25.
        if(isImgWiderThanPaper && imgViewAbsoluteH < cropHeight) {
            targetScale = cropHeight / imgViewH;
        } else if(isImgWiderThanPaper==false && imgViewAbsoluteW < cropWidth) {
            targetScale = cropWidth / imgViewW;
        } else if(targetScale > mMaxZoomScale) {
            targetScale = mMaxZoomScale;
        }
        // targetRect is used below as the photo's on-screen bounds once it reaches targetScale, so
        // edge gaps are judged against the final size rather than the current one.
        RectF targetRect = scaleAnimator.getScaleTargetRect(targetScale);

        if(Float.isNaN(imgViewScaleX) || Float.isNaN(targetScale)){
            return;
        }
        scaleAnimator.doScaleAnim(imgViewScaleX, targetScale);

        // adjust top
        if(targetRect.top >= cropViewRect.top) {
            float targetMinY = cropViewRect.top;
            float toY = ((targetRect.height() - iv_image_image_view.getHeight()) / 2) + targetMinY;

            verticalAnimator.onMoveY(toY, ANIM_DURATION);
        }

        // adjust bottom
        if( targetRect.bottom <= cropViewRect.bottom ){
            float targetMinY = cropViewRect.top - targetRect.height() + cropViewRect.height();
            float toY = targetMinY + ((targetRect.height() - iv_image_image_view.getHeight()) / 2);

            verticalAnimator.onMoveY(toY , ANIM_DURATION);
        }

        // adjust left
        if( targetRect.left > cropViewRect.left){
            float targetMinX = cropViewRect.left;
            float toX = targetMinX + ((targetRect.width() - imgViewW) / 2f);
            horizontalAnimator.onMoveX(toX, ANIM_DURATION);
        }

        // adjust right
        if( targetRect.right  < cropViewRect.right){
            float targetMinX = cropViewRect.right - targetRect.width();
            float toX = targetMinX + ((targetRect.width() - imgViewW) / 2f) ;

            horizontalAnimator.onMoveX(toX, ANIM_DURATION);
        }
    }

    public enum PaperVertiHori{HORI, VERTI, NONE};

    /**
     * Example: a 600x800 paper has ratio 0.75 and is VERTI (a ratio of exactly 1 is VERTI too); a
     * 4000x3000 photo has ratio 1.33, so isImgWiderThanPaper is true.
     */
    private void setOrderItemInfo(CropData cropData){
        RectF paperRect = cropData.getPaperRect();
        if(paperRect == null) return;

        imgW = cropData.getImgWidth();
        imgH = cropData.getImgHeight();

        mPaperWidth = paperRect.width();
        mPaperHeight = paperRect.height();

        imageRatio = imgW / imgH;
        mPaperRatio = mPaperWidth / mPaperHeight;

        isImgWiderThanPaper = imageRatio > mPaperRatio;

        if(mPaperRatio > 1) {
            paperVertiHori = PaperVertiHori.HORI;
        } else{
            paperVertiHori = PaperVertiHori.VERTI;
        }

        mBorderLengthRectF = new RectF(0, 0, 0, 0);
    }


    /**
     * Maps the crop window onto photo pixels. getHitRect gives the photo view's bounds in this
     * layout after scale and translation, so the window's offset from those bounds, divided by
     * view pixels per photo pixel, is an offset in photo pixels. Example: a window left of 100, a
     * view left of 50 and a view width of 2000 for a 4000 px photo give 0.5 per pixel and a left
     * of 100. mEditEndListener is called without a null check.
     */
    public void saveDBTemp() {
        Rect cropViewRect = cropData.getCropViewRect();
        Rect imgViewRect = new Rect();
        iv_image_image_view.getHitRect(imgViewRect);
        float imgViewW = imgViewRect.width();
        float imgViewH = imgViewRect.height();

        float virtualCropLeft = (float)cropViewRect.left - (float)imgViewRect.left;
        float virtualCropTop = (float)cropViewRect.top - (float)imgViewRect.top;

        float cropW = cropViewRect.width();
        float DBscaleXRatio = imgViewW / imgW;
        float DBscaleYRatio = imgViewH / imgH;

        // convert view offsets to image pixels
        virtualCropLeft = virtualCropLeft / DBscaleXRatio;
        virtualCropTop = virtualCropTop / DBscaleYRatio;

        float virtualCropWidth = cropW / DBscaleXRatio;

        // Height follows the paper ratio rather than the window's height, so before clamping the
        // rectangle has the paper's shape.
        float virtualCropHeight = virtualCropWidth / mPaperRatio;

        virtualCropLeft = virtualCropLeft < 0 ? 0 : virtualCropLeft;
        virtualCropTop = virtualCropTop < 0 ? 0 :  virtualCropTop;

        // Spilling past the right edge shrinks the width and re-derives the height; the bottom
        // check may then shrink the height and re-derive the width, so both sides fit while
        // keeping the ratio.
        if(virtualCropLeft + virtualCropWidth > imgW){
            virtualCropWidth = imgW - virtualCropLeft;
            virtualCropHeight = virtualCropWidth / mPaperRatio;
        }
        if(virtualCropTop + virtualCropHeight > imgH){
            virtualCropHeight = imgH - virtualCropTop;
            virtualCropWidth = virtualCropHeight * mPaperRatio;
        }

        int left = Math.round(virtualCropLeft);
        int top = Math.round(virtualCropTop);
        int virtualCropRight = Math.round(virtualCropWidth) + left;
        int virtualCropBottom = Math.round(virtualCropHeight) + top;


        Rect cropRect = new Rect(left, top, virtualCropRight, virtualCropBottom);

        // Only the size is stored back; the mDB left and top keep the values set in init.
        mDBCropWidth = virtualCropWidth;
        mDBCropHeight = virtualCropHeight;
        mEditEndListener.onSaveTempData(cropData, cropRect);
    }

    public static interface EditEndListener {
        public void onSaveTempData(CropData cropData, Rect cropRect);
    };

    /**
     * Adds the delta to the current translation; a zero duration jumps there at once.
     */
    public void moveBy(float x, float y, long duration) {
    	if(isAdjustTargetView) return;
        Log.d(TAG, "!@# onMoved");
        View targetView = (View)horizontalAnimator.objAniX.getTarget();
        if(targetView == null){
            return;
        }

        float toX = targetView.getTranslationX() + x;
        float toY = targetView.getTranslationY() + y;

        Log.d(TAG, "&&^^dx:" + x + "\t dy" + y);
        horizontalAnimator.onMoveX(toX, duration);
        verticalAnimator.onMoveY(toY, duration);
    }

    /**
     * Changes width and height in place without calling setLayoutParams, so the change takes
     * effect on the next layout pass, unlike the Rect overload.
     */
    private void setLayoutParam(View view, float width, float height) {
        ViewGroup.LayoutParams layoutParamsCropView = view.getLayoutParams();
        layoutParamsCropView.width = (int)width;
        layoutParamsCropView.height = (int)height;
    }

    private void setLayoutParam(View view, Rect rect) {
        ViewGroup.LayoutParams layoutParamsCropView = view.getLayoutParams();
        layoutParamsCropView.width = rect.width();
        layoutParamsCropView.height = rect.height();

        view.setLayoutParams(layoutParamsCropView);
    }

    public CropData getItem(){
        return cropData;
    }
    public void setItem(CropData item){
        cropData = item;
    }

    public CustomImageImageView getIv_image_image_view() {
        return this.iv_image_image_view;
    }

    private Rect getCropRect() {
        return cropData.getCropRect();
    }

    /**
     * Stops all three animators; these exist only in crop mode.
     */
    public void cancel() {
        this.scaleAnimator.cancel();
        this.verticalAnimator.cancel();
        this.horizontalAnimator.cancel();
    }
}
