/*
 * Lets the user drag and pinch-zoom an image view behind a fixed crop frame, then animates the
 * image back so it covers the frame and stays under a maximum zoom. Touches on the frame layout go
 * to a scroll detector and a scale detector. The scroll detector moves the image at once and the
 * scale detector rescales it at once. When a gesture ends, delayed callbacks snap the zoom and the
 * edges with 500 ms animations. Each translation and scale animator reports its end to
 * AnimationListener, which recomputes the cached bounds of the scaled image that the snapping code
 * compares with the crop bounds. setViewSizeAfterShowView must run once the views are laid out and
 * before any snapping, because the crop bounds are only read there.
 */
package com.fenrorex.idphoto.camera_preview.process;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

import com.fenrorex.idphoto.camera_preview.activity.PC2CropActivity;

public class PC2Crop {
    private final String TAG = "PC2Crop";
    private final PC2CropActivity mActivity;
    private ImageView iv_img, iv_bg;
    private FrameLayout layout_frame;
    private int mPicWidth, mPicHeight; // 사진 사이즈
    private float mMinCropWidth, mMinCropHeight; // 최소 자르기 사이즈
    /**
     * Added to both the crop and the image coordinates, so differences and comparisons between
     * them are unaffected; only absolute positions carry the offset.
     */
    public static final int POSITIVE_VALUE = 100000;

    public float mImgViewWidth, mImgViewHeight;
    public float mImgWidth, mImgHeight;
    public float mImgLeft, mImgRight, mImgTop, mImgBottom;
    public float mImgCenterX, mImgCenterY;

    float mImgZoom; // 확대 비율
    float mCropRight;
    public float mCropViewHeight, mCropViewWidth;
    float mCropBottom;
    public float mCropLeft, mCropTop;
    /**
     * Bounds of the image after scaling about its center, refreshed by setImagePos; they lag
     * behind the view while an animation is still running.
     */
    public float mImgZoomLeft, mImgZoomTop, mImgZoomRight, mImgZoomBottom; // 확대된 이미지 영역
    private float mImgZoomCenterX, mImgZoomCenterY;

    private final long ZOOM_DURATION = 500;
    /**
     * Zoom used when the view is first shown, and the fallback when the scaled image gets smaller
     * than the crop frame.
     */
    private float initZoom = 1;
    private TouchListener mTouchListener;
    private GestureListener mGestureListener;
    private GestureDetectorCompat mGestureDetector;
    private final ScaleGestureListener mScaleGestureListener;
    private ScaleGestureDetector mScaleGestureDetector;
    private ObjectAnimator mObjectAnimatorScaleX;
    private ObjectAnimator mObjectAnimatorScaleY;
    private ObjectAnimator mObjectAnimatorX;
    private ObjectAnimator mObjectAnimatorY;
    /**
     * Gesture flags read on ACTION_UP to decide whether the edge snap should run after a drag.
     */
    private boolean mIsScaling, mIsScrolling;

    /**
     * Minimum crop sizes are in picture pixels and are clamped to the picture size. The two
     * translation animators are built once and reused by moveX and moveY, while scale animators
     * are created on each call.
     */
    public PC2Crop(PC2CropActivity activity, ImageView iv_img, ImageView iv_bg, FrameLayout layout_frame, int picWidth, int picHeight, int mMinCropWidth, int mMinCropHeight) {
        this.mActivity = activity;
        this.iv_img = iv_img;
        this.iv_bg = iv_bg;
        this.layout_frame = layout_frame;

        this.mPicWidth = picWidth;
        this.mPicHeight = picHeight;
        this.mMinCropWidth = mMinCropWidth;
        this.mMinCropHeight = mMinCropHeight;

        // 최소 자르기 사이즈는 사진 사이즈를 넘지 않음
        if (mMinCropWidth > picWidth) this.mMinCropWidth = picWidth;
        if (mMinCropHeight > picHeight) this.mMinCropHeight = picHeight;

        mObjectAnimatorX = new ObjectAnimator();
        mObjectAnimatorX.setTarget(iv_img);
        mObjectAnimatorX.setProperty(View.TRANSLATION_X);
        mObjectAnimatorX.addListener(new AnimationListener());

        mObjectAnimatorY = new ObjectAnimator();
        mObjectAnimatorY.setTarget(iv_img);
        mObjectAnimatorY.setProperty(View.TRANSLATION_Y);
        mObjectAnimatorY.addListener(new AnimationListener());

        mTouchListener = new TouchListener();

        mGestureListener = new GestureListener();
        mGestureDetector = new GestureDetectorCompat(activity, mGestureListener);

        mScaleGestureListener = new ScaleGestureListener();
        mScaleGestureDetector = new ScaleGestureDetector(activity, mScaleGestureListener);

        layout_frame.setOnTouchListener(mTouchListener);
    }

    /**
     * Reads sizes from the laid-out views, so it yields zeros if called before layout. Crop right
     * and bottom are derived from the offset left and top, so they share the POSITIVE_VALUE offset
     * with the image bounds.
     */
    public void setViewSizeAfterShowView() {
        mCropViewWidth = iv_bg.getWidth(); // 자르기 가로
        mCropViewHeight = iv_bg.getHeight(); // 자르기 세로
        // 보여지는 x 위치, y 위치
        mCropLeft = iv_bg.getX() + POSITIVE_VALUE;
        mCropTop = iv_bg.getY() + POSITIVE_VALUE;
        // 자르기 오른쪽, 아래
        mCropRight = mCropLeft + mCropViewWidth;
        mCropBottom = mCropTop + mCropViewHeight;

        // 이미지 정보
        setImagePos();

        // 자르기 없는 앨범은 이미지 꽉차게.
        if (mActivity.isGallery) {
            // Takes the larger of the two ratios of crop size to scaled image size, so the image
            // at this zoom is at least as large as the frame on both axes.
            initZoom = Math.max(mCropViewWidth / mImgViewWidth, mCropViewHeight / mImgViewHeight);
        } else {
            initZoom = 1;
        }
        mImgZoom = initZoom;
        scaleX(ZOOM_DURATION, mImgZoom);
        scaleY(ZOOM_DURATION, mImgZoom);
    }

    class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Both detectors see every event, and the listener always returns true so the frame
            // keeps receiving the rest of the gesture.
            mScaleGestureDetector.onTouchEvent(event);
            mGestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // 확대 축소 끝났는지
                if (mIsScaling) return true;
                // 스크롤 끝났는지
                if (mIsScrolling) {
                    mIsScrolling = false;
                    // The 100 ms delay lets the zero-length translation animators started by
                    // onScroll end first, so their end listener has refreshed the zoomed bounds
                    // before they are compared with the crop.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            matchSizeZoomImgToCrop();
                        }
                    }, 100);
                }
            }
            return true;
        }
    }

    /**
     * Clamps the zoom after a pinch: if the scaled image is narrower or shorter than the crop, it
     * falls back to initZoom, and if the crop would show fewer picture pixels than the minimum, it
     * caps the zoom. Example: a 2000 px picture, a 500 px minimum, a 300 px crop and a 600 px view
     * give a ratio of 4, so the zoom is capped at 4*300/600 = 2. At that zoom the 1200 px image
     * shows 300/1200 of the picture, which is 500 px. The height check keeps the smaller of the
     * current zoom and its own cap.
     */
    private void matchImageZoom() {
        if (mCropViewWidth > mImgViewWidth) {
            mImgZoom = initZoom;
        }
        if (mCropViewHeight > mImgViewHeight) {
            mImgZoom = initZoom;
        }
        int view_width = iv_img.getWidth();
        if ((mPicWidth / mMinCropWidth) < (mImgViewWidth / mCropViewWidth)) { // 폭 고정
            mImgZoom = ((mPicWidth / mMinCropWidth) * mCropViewWidth) / view_width;
        }
        int view_height = iv_img.getHeight();
        if ((mPicHeight / mMinCropHeight) < (mImgViewHeight / mCropViewHeight)) { // 높이 고정
            mImgZoom =
                    (Math.min(mImgZoom, ((mPicHeight / mMinCropHeight) * mCropViewHeight) / view_height));
        }
        scaleX(ZOOM_DURATION, mImgZoom);
        scaleY(ZOOM_DURATION, mImgZoom);
        // The edge snap is deferred with a Handler, so it reads whatever bounds setImagePos has
        // stored by the time it runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                matchSizeZoomImgToCrop();
            }
        }, 300);
    }

    /**
     * Moves the image by exactly the gap between the scaled image edge and the crop edge on each
     * axis. The left and top edges are checked first, so when both sides gap, only that side is
     * closed. Example: a zoomed left of 100020 against a crop left of 100000 moves the image 20 px
     * left.
     */
    private void matchSizeZoomImgToCrop() {
        // x: 확대된 이미지가 자르기 영역을 벗어나면 다시 맞춤
        if (mImgZoomLeft > mCropLeft) {
            moveX(ZOOM_DURATION, mCropLeft - mImgZoomLeft, iv_img);
        } else if (mImgZoomRight < mCropRight) {
            moveX(ZOOM_DURATION, mCropRight - mImgZoomRight, iv_img);
        }
        // y
        if (mImgZoomTop > mCropTop) {
            moveY(ZOOM_DURATION, mCropTop - mImgZoomTop, iv_img);
        } else if (mImgZoomBottom < mCropBottom) {
            moveY(ZOOM_DURATION, mCropBottom - mImgZoomBottom, iv_img);
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mIsScrolling = true;
            // distanceX and distanceY are the previous position minus the current one, so they are
            // negated to make the image follow the finger; a duration of 0 applies the move at
            // once.
            moveX(0, -distanceX, iv_img);
            moveY(0, -distanceY, iv_img);
            return true;
        }
    }

    class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mIsScaling = true;
            // The zoom changes additively by the step's scale factor minus one: a factor of 1.05
            // adds 0.05 and a factor of 0.9 subtracts 0.1. It is clamped so it never drops below
            // zero.
            mImgZoom -= (1 - detector.getScaleFactor());
            if (mImgZoom <= 0) {
                mImgZoom = 0;
            }
            scaleX(0, mImgZoom);
            scaleY(0, mImgZoom);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // mIsScaling is cleared 400 ms later, so an ACTION_UP in that window skips the scroll
            // snap; matchImageZoom then clamps the zoom and schedules its own edge snap.
            new Handler().postDelayed(() -> mIsScaling = false, ZOOM_DURATION - 100);
            matchImageZoom();
        }
    }

    /**
     * getX includes the translation, but getWidth does not include the scale, so the scaled extent
     * is derived from mImgZoom about the view's center, which is the default scaling pivot.
     */
    private void setImagePos() {
        // 이미지의 가로, 세로
        mImgHeight = iv_img.getHeight();
        mImgWidth = iv_img.getWidth();
        // 이미지의 왼쪽, 위쪽, 오른쪽, 아래
        mImgLeft = iv_img.getX() + POSITIVE_VALUE;
        mImgTop = iv_img.getY() + POSITIVE_VALUE;
        mImgRight = mImgLeft + mImgWidth;
        mImgBottom = mImgTop + mImgHeight;
        // 이미지의 중심
        mImgCenterX = mImgLeft + (mImgWidth / 2);
        mImgCenterY = mImgTop + (mImgHeight / 2);

        // 확대된 이미지 사이즈
        mImgViewWidth = mImgWidth * mImgZoom;
        mImgViewHeight = mImgHeight * mImgZoom;

        // 확대된 이미지 영역
        mImgZoomCenterX = mImgCenterX;
        mImgZoomCenterY = mImgCenterY;

        mImgZoomTop = mImgZoomCenterY - (mImgViewHeight / 2);
        mImgZoomLeft = mImgZoomCenterX - (mImgViewWidth / 2);
        mImgZoomBottom = mImgZoomCenterY + (mImgViewHeight / 2);
        mImgZoomRight = mImgZoomCenterX + (mImgViewWidth / 2);
    }

    private void moveX(long duration, float distance, ImageView imageView) {
        // The target is the current translation plus the distance, truncated to whole pixels.
        long moveX = (long) (imageView.getTranslationX() + distance);
        // Cancelling first lets a new move replace any running one on the shared animator; a
        // cancelled running animation also reports its end, which refreshes the bounds.
        mObjectAnimatorX.cancel();
        mObjectAnimatorX.setDuration(duration).setFloatValues(moveX);
        mObjectAnimatorX.start();
    }

    private void moveY(long duration, float distance, ImageView imageView) {
        long moveY = (long) (imageView.getTranslationY() + distance);
        mObjectAnimatorY.cancel();
        mObjectAnimatorY.setDuration(duration).setFloatValues(moveY);
        mObjectAnimatorY.start();
    }

    private void scaleX(long duration, float scale) {
        // Animates scaleX from its current value to the given one with a fresh animator on each
        // call.
        mObjectAnimatorScaleX = ObjectAnimator.ofFloat(iv_img, "scaleX", scale);
        mObjectAnimatorScaleX.setDuration(duration);
        mObjectAnimatorScaleX.addListener(new AnimationListener());
        mObjectAnimatorScaleX.start();
    }

    private void scaleY(long duration, float scale) {
        mObjectAnimatorScaleY = ObjectAnimator.ofFloat(iv_img, "scaleY", scale);
        mObjectAnimatorScaleY.setDuration(duration);
        mObjectAnimatorScaleY.addListener(new AnimationListener());
        mObjectAnimatorScaleY.start();
    }

    class AnimationListener implements Animator.AnimatorListener {

        /**
         * Any finished or cancelled move or scale refreshes the cached bounds, which is how the
         * snapping code sees the image's latest position.
         */
        public void onAnimationEnd(Animator animation) {
            setImagePos();
        }

        public void onAnimationCancel(Animator animation) {
        }

        public void onAnimationRepeat(Animator animation) {
        }

        public void onAnimationStart(Animator animation) {
        }
    }
}
