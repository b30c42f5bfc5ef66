/*
 * Every event goes to both platform detectors first, then the switch tracks the last pointer
 * position used for panning. mLastX, mLastY and isMoving are the only state carried from one event
 * to the next. detectAction must therefore receive every event of a gesture in order, starting
 * with ACTION_DOWN.
 */
package com.fenrorex.idphoto.camera_preview.activity.crop;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touches into ActionListener calls: one finger pans (onMoved with the delta since the last
 * event, onMoveEnded when it lifts), two fingers pinch (onScaled with the step factor since the
 * last event, onScaleEnded when the pinch ends), a quick one-finger release flings.
 */
public class ActionDetector {
    private final ActionListener mListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private float mLastX;
    private float mLastY;
    private boolean isMoving = false;

    public ActionDetector(Context context, ActionListener listener) {
        mListener = listener;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, not to the start of the
                // pinch, so the listener multiplies the steps together; for example 1.1 then 1.1
                // gives 1.21 overall.
                mListener.onScaled(detector.getScaleFactor());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                mListener.onScaleEnded();
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fast one-finger pan also produced onMoved calls and an onMoveEnded before this
                // fires, so the listener sees both.
                mListener.onFlinged(velocityX, velocityY);
                return true;
            }
        });
    }

    public boolean detectAction(MotionEvent event) {
        // Feeding the detectors before the switch makes isInProgress below reflect this very
        // event.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                isMoving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves made with several fingers or during a pinch are not reported as pans. The
                // last position is still refreshed below, so the first single-finger move
                // afterwards does not jump.
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mListener.onMoved(event.getX() - mLastX, event.getY() - mLastY);
                    isMoving = true;
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pan goes on from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                // For example, when pointer 0 lifts, index 1 is the finger still down and its
                // position becomes the pan origin.
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onMoveEnded fires only if at least one onMoved was sent, so a plain tap produces
                // no end call.
                if (isMoving) {
                    isMoving = false;
                    mListener.onMoveEnded();
                }
                break;
        }
        // Returning true for every event keeps the view receiving the rest of the gesture.
        return true;
    }
}
