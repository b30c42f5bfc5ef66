/*
 * Moves a view vertically by animating TRANSLATION_Y through one ObjectAnimator field. move reuses
 * the existing animator, while onMoveY builds a new one only when it is given a non-zero duration.
 * Both methods set the layout's isAdjustTargetView flag whenever the duration is non-zero.
 */
package com.fenrorex.idphoto.camera_preview.activity.crop;

import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;

public class VertiMoveAniImpl {
    private String TAG = "VertiMoveAniImpl";
    private final View target;
    private CustomFrameLayout mCustomFrameLayout;
    private ObjectAnimator objAniY;

    VertiMoveAniImpl(CustomFrameLayout customFrameLayout, View target) {
        mCustomFrameLayout = customFrameLayout;
        objAniY = new ObjectAnimator();
        objAniY.setProperty(View.TRANSLATION_Y);
        this.target = target;
        objAniY.setTarget(target);
    }

    /**
     * Skips the start if the animator has no target. The interpolator is cleared so the motion is
     * linear.
     */
    public void move(float dstY, long moveDuration) {
        if (moveDuration != 0) mCustomFrameLayout.isAdjustTargetView = true;
        if (objAniY.getTarget() != null) {
            objAniY.setInterpolator(null);
            objAniY.setDuration(moveDuration);
            objAniY.setFloatValues(dstY);
            objAniY.start();
        }
    }

    public void cancel() {
        objAniY.cancel();
    }

    /**
     * With a zero duration the current animator is reused, so a jump retargets whatever animator
     * was last created.
     */
    public void onMoveY(float dstY, long durationY) {
        Log.d(TAG, "_onMoveY durationY:" + durationY);
        if (durationY != 0) {
            mCustomFrameLayout.isAdjustTargetView = true;
            objAniY = new ObjectAnimator();
            objAniY.setProperty(View.TRANSLATION_Y);
            objAniY.setTarget(target);
        }
        objAniY.setDuration(durationY);
        objAniY.setFloatValues(dstY);
        objAniY.start();
    }
}
