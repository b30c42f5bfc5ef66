/*
 * Scales a view about the centre of the crop rectangle by driving SCALE_X and SCALE_Y through a
 * pair of ObjectAnimators. The view is then shifted through the CustomFrameLayout so that the
 * content under the crop centre stays fixed. onScaled applies an incremental pinch factor
 * instantly and caps it at maxScale, then adjustScaleDiff works out the matching shift and passes
 * it to moveBy. doScaleAnim replaces both animator fields with new 300 ms animators, so cancel
 * always stops whichever pair was created last.
 */
package com.fenrorex.idphoto.camera_preview.activity.crop;

import android.animation.ObjectAnimator;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

public class ScaleAniImpl {
    private String TAG = "ScaleAniImpl";
    private final View targetView;
    private ObjectAnimator objAniScaleX;
    private ObjectAnimator objAniScaleY;
    private final CustomFrameLayout mCustomFrameLayout;
    private final float maxScale;

    ScaleAniImpl(CustomFrameLayout customFrameLayout, View targetView, float maxScale) {
        mCustomFrameLayout = customFrameLayout;
        this.targetView = targetView;
        objAniScaleX = new ObjectAnimator();
        objAniScaleX.setProperty(View.SCALE_X);
        objAniScaleX.setTarget(targetView);
        objAniScaleY = new ObjectAnimator();
        objAniScaleY.setProperty(View.SCALE_Y);
        objAniScaleY.setTarget(targetView);
        this.maxScale = maxScale;
    }

    /**
     * Scales the distance from the crop centre to the view centre by dScale, which gives the left
     * and top the view should have. The result is then made relative to the bounds it would have
     * if it were scaled in place. Example: crop centre x 500, view centre x 600, width 400, scale
     * 1 going to 2. Then x = 500 + 100·2 − 400 = 300, and the in-place left is 600 − 400 = 200, so
     * the view is moved by 100.
     */
    private void adjustScaleDiff(float currentScale, float outputScale, long scaleDuration) {
        float dScale = outputScale / currentScale;
        int w = targetView.getWidth();
        int h = targetView.getHeight();
        RectF currentTargetRect = getScaleTargetRect(currentScale);
        RectF outputTargetRect = getScaleTargetRect(outputScale);

        float x = mCustomFrameLayout.cropData.getCropViewRect().centerX() + (currentTargetRect.centerX() - mCustomFrameLayout.cropData.getCropViewRect().centerX()) * dScale - (w * outputScale / 2);
        float y = mCustomFrameLayout.cropData.getCropViewRect().centerY() + (currentTargetRect.centerY() - mCustomFrameLayout.cropData.getCropViewRect().centerY()) * dScale - (h * outputScale / 2);
        float targetX = x - outputTargetRect.left;
        float targetY = y - outputTargetRect.top;
        mCustomFrameLayout.moveBy(targetX, targetY, scaleDuration);
    }

    /**
     * Gives the parent-space bounds the view would have if scaled by scale about its current
     * centre; getX includes translation. Example: x 400, width 400, scale 2 gives 200..1000.
     */
    public RectF getScaleTargetRect(float scale) {
        float x = targetView.getWidth() / 2f;
        float y = targetView.getHeight() / 2f;
        float centerX = targetView.getX() + targetView.getWidth() / 2f;
        float centerY = targetView.getY() + targetView.getHeight() / 2f;
        return new RectF(centerX - (x * scale), centerY - (y * scale), centerX + (x * scale), centerY + (y * scale));
    }

    /**
     * srcScale is not read; both axes animate from their current value to dstScale.
     */
    public void doScaleAnim(float srcScale, float dstScale) {
        Log.d(TAG, "!@# doScale");
        objAniScaleX = new ObjectAnimator();
        objAniScaleX.setProperty(View.SCALE_X);
        objAniScaleX.setTarget(targetView);
        objAniScaleX.setDuration(300);
        objAniScaleX.setFloatValues(dstScale);
        objAniScaleX.start();

        objAniScaleY = new ObjectAnimator();
        objAniScaleY.setProperty(View.SCALE_Y);
        objAniScaleY.setTarget(targetView);
        objAniScaleY.setDuration(300);
        objAniScaleY.setFloatValues(dstScale);
        objAniScaleY.start();
    }

    /**
     * Returns early without an image view, and does nothing if either animator has no target.
     */
    public void onScaled(float scaleFactor) {
        if (mCustomFrameLayout.getIv_image_image_view() == null) return;
        Log.d(TAG, "!@# onScaled");
        View objAniScaleXTarget= (View) objAniScaleX.getTarget();
        View objAniScaleYTarget= (View) objAniScaleY.getTarget();
        if (objAniScaleXTarget != null && objAniScaleYTarget != null) {
            // Calls the layout's cancel before the current scale is read.
            mCustomFrameLayout.cancel();
            float srcScale = objAniScaleXTarget.getScaleX();
            // The factor multiplies the current X scale and the result is used for both axes.
            // Example: factor 1.1 on scale 2 gives 2.2, which becomes 2 when maxScale is 2. Only
            // the upper bound is applied here.
            float dstScale = scaleFactor * srcScale;
            if (dstScale > maxScale) dstScale = maxScale;
            // A zero duration with no interpolator makes the scale jump without a visible
            // transition.
            objAniScaleX.setDuration(0);
            objAniScaleX.setInterpolator(null);
            objAniScaleX.setFloatValues(dstScale);
            objAniScaleX.start();
            objAniScaleY.setDuration(0);
            objAniScaleY.setInterpolator(null);
            objAniScaleY.setFloatValues(dstScale);
            objAniScaleY.start();
            // The matching shift is applied with zero duration too, so scale and position change
            // together.
            adjustScaleDiff(srcScale, dstScale, 0);
        }
    }

    public void cancel() {
        objAniScaleX.cancel();
        objAniScaleY.cancel();
    }
}
