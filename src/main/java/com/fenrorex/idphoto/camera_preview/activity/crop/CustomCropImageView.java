/*
 * Draws the crop overlay that lies over the photo: a half-transparent black wash, a cleared window
 * over the crop area, edge rectangles and a 1dp white outline around that window, and then the
 * paper bitmap stretched into the window unless the type is "5". setAttr supplies the crop and
 * image rectangles, and also the type when the activity is a PC2CropActivity. It must run before
 * the overlay is drawn, because onDraw reads mType without a null check. Until setAttr runs, or
 * while isDraw is false, only the default ImageView drawing happens.
 */
package com.fenrorex.idphoto.camera_preview.activity.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera_preview.activity.PC2CropActivity;
import com.fenrorex.idphoto.utils.AndroidUtils;

public class CustomCropImageView extends AppCompatImageView {
    private String TAG = "CustomCropImageView";
    private RectF mCropViewRectF;
    private PorterDuffXfermode mPorterDuffXferMode;
    private Activity mActivity;
    private RectF mImageViewRectF;
    private boolean mIsCrop;
    private String mType;
    public CustomCropImageView(Context context) {
        super(context);
        init();
    }

    public CustomCropImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomCropImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private final Paint backgroundPaint = new Paint();
    /**
     * 127 out of 255 makes the black wash about half transparent.
     */
    private int backgroundAlpha = 127;
    private final Paint cropPaint = new Paint();
    private Paint borderPaint = new Paint();
    private Paint outlinePaint = new Paint();

    private void init(){
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.black));
        backgroundPaint.setAlpha(backgroundAlpha);

        borderPaint.setColor(
                ContextCompat.getColor(getContext(), R.color.white)
        );

        outlinePaint.setColor(
                ContextCompat.getColor(getContext(), R.color.white)
        );
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(AndroidUtils.dpToPx(getContext(), 1.0f));

        mPorterDuffXferMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        // A software layer gives the view its own offscreen buffer, so the CLEAR paint erases only
        // this view's wash inside the crop window and the photo view below shows through.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        cropPaint.setXfermode(mPorterDuffXferMode);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(mCropViewRectF == null || isDraw == false)
            return;

        // In crop mode the whole view is dimmed; otherwise only the image rectangle is, and the
        // rest of the view is left undimmed.
        if(mIsCrop){
            canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        }else{
            canvas.drawRect(mImageViewRectF, backgroundPaint);
        }

        // This must come after the wash, because clearing first would leave the window dimmed.
        canvas.drawRect(mCropViewRectF, cropPaint);

        if(mCropViewRectF != null) {
            canvas.drawRect(mBorderRectLeft, borderPaint);
            canvas.drawRect(mBorderRectTop, borderPaint);
            canvas.drawRect(mBorderRectRight, borderPaint);
            canvas.drawRect(mBorderRectBottom, borderPaint);
        }
        canvas.drawRect(mCropViewRectF, outlinePaint);

        // A null source rectangle draws the whole paper bitmap, scaled into the crop window.
        if(!mType.equals("5")) {
            canvas.drawBitmap(bgBitmap, null, mCropViewRectF, null);
        }
    }

    public void setIsDraw(boolean draw) {
        this.isDraw = draw;
    }
    boolean isDraw  = true;
    private RectF mBorderRectLeft;
    private RectF mBorderRectRight;
    private RectF mBorderRectTop;
    private RectF mBorderRectBottom;
    private Bitmap bgBitmap;

    public void setBgBitmap(Bitmap bgBitmap) {
        this.bgBitmap = bgBitmap;
    }

    public void setAttr(Activity activity, CropData cropData, boolean isCrop) {
        this.mActivity = activity;
        if(activity instanceof PC2CropActivity) {
            PC2CropActivity pc2CropActivity = (PC2CropActivity) activity;
            this.mType = pc2CropActivity.mType;
        }

        // The rectangles are copies, so later changes to cropData show up only after setAttr is
        // called again.
        this.mCropViewRectF = cropData.getCropViewRectF();
        this.mImageViewRectF = cropData.getImgViewRectF();
        this.mIsCrop = isCrop;

        if(mCropViewRectF != null) {
            // Each border rectangle has zero width or zero height and lies on one edge of the crop
            // window.
            mBorderRectLeft = new RectF(mCropViewRectF.left, mCropViewRectF.top, mCropViewRectF.left, mCropViewRectF.bottom);
            mBorderRectTop = new RectF(mCropViewRectF.left, mCropViewRectF.top, mCropViewRectF.right, mCropViewRectF.top);
            mBorderRectRight = new RectF(mCropViewRectF.right, mCropViewRectF.top, mCropViewRectF.right, mCropViewRectF.bottom);
            mBorderRectBottom = new RectF(mCropViewRectF.left, mCropViewRectF.bottom, mCropViewRectF.right, mCropViewRectF.bottom);
        }
    }
}
