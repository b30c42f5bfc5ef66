/*
 * Lets the user pinch to zoom the layout between MIN_ZOOM and MAX_ZOOM and drag it while zoomed,
 * by setting its own scale and translation. onTouchEvent runs a small state machine in mode: a
 * first finger starts DRAG only when the scale is above MIN_ZOOM, a second finger more than 10
 * pixels away starts ZOOM, lifting one of several fingers switches to DRAG, and the last lift ends
 * the gesture. Translation is kept in dx/dy during a gesture and copied to prevDx/prevDy on the
 * last lift so the next gesture continues from it. While setEditingState(true) is in force,
 * touches are not handled here.
 */
package com.fenrorex.idphoto.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ScaleRelativeLayout extends RelativeLayout {
    private Mode mode = Mode.NONE;

    private float startX = 0, startY = 0;
    /**
     * dx/dy hold the current translation; prevDx/prevDy hold the translation saved at the end of
     * the last finished gesture.
     */
    private float dx = 0, dy = 0, prevDx = 0, prevDy = 0;
    private final int INVALID_POINTER_ID = -1;
    private int mActivePointerId = INVALID_POINTER_ID;
    private enum Mode {NONE,DRAG, ZOOM}

    /**
     * init applies this as the starting scale, and zoom steps here are clamped so they never go
     * below it.
     */
    public static final float MIN_ZOOM = 1.1f;
    public static final float MAX_ZOOM = 4.0f;
    // Scale Factor
    public float mScale = MIN_ZOOM;
    private float oldDist = 1f;
    private PointF mid = new PointF();

    /**
     * Set when a two-finger zoom starts and cleared on the next finger lift; public so other code
     * can read it.
     */
    public boolean onScaleMode = false;
    private Context mCtx;
    private boolean isEditing=false;

    public ScaleRelativeLayout(Context context) {
        super(context);
        mCtx = context;
        init();
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        init();
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCtx = context;
        init();
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mCtx = context;
        init();
    }

    /**
     * Applies mScale, which is MIN_ZOOM at construction, to both axes; every constructor calls it.
     */
    public void init(){
        setScaleX(mScale);
        setScaleY(mScale);
    }

    /**
     * 메뉴 선택할때나 , 텍스트 편집할때
     * ScaleRelativeLayout의 이벤트가 전달되려면  isEditing를 true로 변경해 주어야 함
     * @param isEditing
     */
    public void setEditingState(boolean isEditing){
        this.isEditing=isEditing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //메뉴 선택시때나 , 텍스트 편집할때ScaleRelativeLayout의 이벤트가 전달되려면  isEditing를 true로 변경
        if(isEditing){
            // Returning false leaves the event unconsumed, while the request keeps ancestors from
            // intercepting the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d("test", "scale actionDown");
                    // At MIN_ZOOM or below there is nothing to pan, so the finger only records its
                    // pointer id and mode is left unchanged.
                    if (mScale > MIN_ZOOM) {
                        final int pointerIndex = event.getActionIndex();
                        final float x = event.getX(pointerIndex);
                        final float y = event.getY(pointerIndex);

                        getParent().requestDisallowInterceptTouchEvent(true);

                        mode = Mode.DRAG;
                        // Subtracting the saved translation lets dx = x - startX resume from it:
                        // with prevDx 30 and a touch at x 100, startX is 70, and moving to x 120
                        // gives dx 50.
                        startX = x - prevDx;
                        startY = y - prevDy;
                    }
                    mActivePointerId = event.getPointerId(0);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);

                    final int pointerIndex = event.getActionIndex();
                    mActivePointerId = event.getPointerId(pointerIndex);
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);
                    startX = x - prevDx;
                    startY = y - prevDy;
                    oldDist = spacing(event);
                    // At a spacing of 10 pixels or less, zoom does not start, since later scale
                    // steps divide by this distance.
                    if (oldDist > 10f) {
                        midPoint(mid, event);
                        mode = Mode.ZOOM;
                        onScaleMode = true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mode == Mode.ZOOM) {
                        if (event.getPointerCount() == 2) {
                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                // Scale changes by the ratio of the new to the previous finger
                                // spacing, and oldDist is then updated so each move applies only
                                // its own step: scale 2 with spacing going from 100 to 110 gives
                                // 2.2.
                                mScale = newDist / oldDist * this.getScaleX();
                                oldDist = newDist;


                                if (mScale > MAX_ZOOM)
                                    mScale = MAX_ZOOM;
                                if (mScale < MIN_ZOOM)
                                    mScale = MIN_ZOOM;

                                this.setScaleX(mScale);
                                this.setScaleY(mScale);
                            }

                            final int pointerIndex2 = event.findPointerIndex(mActivePointerId);
                            final float x2 = event.getX(pointerIndex2);
                            final float y2 = event.getY(pointerIndex2);

                            dx = x2 - startX;
                            dy = y2 - startY;

                            // Equals width times (scale - 1) / 2, how far the scaled content
                            // overhangs each side: a width of 1000 allows ±500 at scale 2 and
                            // about ±50 at scale 1.1.
                            float maxTranslateDx = (this.getWidth() - this.getWidth() / mScale) / 2 * mScale;
                            float maxTranslateDy = (this.getHeight() - this.getHeight() / mScale) / 2 * mScale;

                            dx = Math.min(Math.max(dx, -maxTranslateDx), maxTranslateDx);
                            dy = Math.min(Math.max(dy, -maxTranslateDy), maxTranslateDy);

                            this.setTranslationX(dx);
                            this.setTranslationY(dy);
                        }
                    } else if (mode == Mode.DRAG) {
                        final int pointerIndex3 = event.findPointerIndex(mActivePointerId);
                        final float x3 = event.getX(pointerIndex3);
                        final float y3 = event.getY(pointerIndex3);

                        dx = x3 - startX;
                        dy = y3 - startY;

                        float maxTranslateDx = (this.getWidth() - this.getWidth() / mScale) / 2 * mScale;
                        float maxTranslateDy = (this.getHeight() - this.getHeight() / mScale) / 2 * mScale;

                        dx = Math.min(Math.max(dx, -maxTranslateDx), maxTranslateDx);
                        dy = Math.min(Math.max(dy, -maxTranslateDy), maxTranslateDy);

                        this.setTranslationX(dx);
                        this.setTranslationY(dy);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    mActivePointerId = INVALID_POINTER_ID;
                    mode = Mode.NONE;
                    // Only the last finger's lift saves the translation, so the next gesture
                    // starts from where this one ended.
                    prevDx = dx;
                    prevDy = dy;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    final int pointerIndex4 = event.getActionIndex();
                    final int pointerId = event.getPointerId(pointerIndex4);

                    if (pointerId == mActivePointerId) {
                        // When the tracked finger lifts, tracking moves to the other of the first
                        // two pointers, and startX/startY are recomputed from its position and
                        // prevDx/prevDy.
                        final int newPointerIndex = pointerIndex4 == 0 ? 1 : 0;

                        startX = event.getX(newPointerIndex) - prevDx;
                        startY = event.getY(newPointerIndex) - prevDy;
                        mActivePointerId = event.getPointerId(newPointerIndex);
                    }

                    mode = Mode.DRAG;
                    onScaleMode = false;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    mode = Mode.NONE;
                    break;
            }

            // Consuming every event keeps the rest of the gesture coming to this view.
            return true;
    }

    /**
     * Distance between pointers 0 and 1; both callers run only when at least two pointers are
     * down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }
    /**
     * Stores the halfway point between pointers 0 and 1 in point.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
