/*
 * Animates the photo view's horizontal translation for CustomFrameLayout, one ObjectAnimator at a
 * time, and raises the layout's isAdjustTargetView flag for timed moves.
 */
package com.fenrorex.idphoto.camera_preview.activity.crop;

import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;

public class HoriMoveAniImpl {
    private final View target;
    private final CustomFrameLayout mCustomFrameLayout;
    public ObjectAnimator objAniX;

    HoriMoveAniImpl(CustomFrameLayout customFrameLayout, View target) {
        this.mCustomFrameLayout = customFrameLayout;
        this.target = target;

        objAniX = new ObjectAnimator();
        objAniX.setProperty(View.TRANSLATION_X);
        objAniX.setTarget(target);
    }

    private String TAG = HoriMoveAniImpl.class.getSimpleName();

    public void cancel(){
        objAniX.cancel();
    }

    public void onMoveX(float toX, long durationX) {
        // A timed move gets a fresh animator and blocks drags until the layout's delayed task
        // clears the flag; a zero-duration drag step reuses the current animator and jumps
        // straight to toX.
        if(durationX != 0L) {
            mCustomFrameLayout.isAdjustTargetView = true;
            this.objAniX = new ObjectAnimator();
            objAniX.setProperty(View.TRANSLATION_X);
            objAniX.setTarget(target);
        }
        Log.d(TAG,"_onMoveX durationX:" + durationX);
        objAniX.setDuration(durationX);
        objAniX.setFloatValues(toX);
        objAniX.start();
    }
}
