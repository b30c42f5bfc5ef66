/*
 * The constructor copies every frame of the given drawable and sums their durations. start() then
 * schedules one main-thread runnable for that total, so a restart pushes the callback back.
 */
package com.fenrorex.idphoto.utils;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * An AnimationDrawable playing the frames of another one, which tells its listener on the main
 * thread once every frame has had its duration, counted from start().
 */
public class AnimationDrawableWithCallback extends AnimationDrawable {

    public interface IAnimationFinishListener {
        void onAnimationFinished();
    }

    private IAnimationFinishListener mAnimationFinishListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * This is the sum of all frame durations in milliseconds; for example, frames of 100, 100 and
     * 200 give 400.
     */
    private int mTotalDuration = 0;

    private final Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAnimationFinishListener != null) {
                mAnimationFinishListener.onAnimationFinished();
            }
        }
    };

    public AnimationDrawableWithCallback(AnimationDrawable aniDrawable) {
        for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
            addFrame(aniDrawable.getFrame(i), aniDrawable.getDuration(i));
            mTotalDuration += aniDrawable.getDuration(i);
        }
    }

    public void setAnimationFinishListener(IAnimationFinishListener animationFinishListener) {
        mAnimationFinishListener = animationFinishListener;
    }

    @Override
    public void start() {
        super.start();
        // Removing the pending runnable first keeps at most one callback queued, and a restart
        // mid-animation counts the full duration again from now.
        mHandler.removeCallbacks(mFinishRunnable);
        mHandler.postDelayed(mFinishRunnable, mTotalDuration);
    }
}
