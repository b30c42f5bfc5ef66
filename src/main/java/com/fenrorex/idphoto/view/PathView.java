/*
 * Draws six straight lines from the view's centre to the top middle, the top-right corner, the
 * bottom-right corner, the bottom middle, the bottom-left corner and the top-left corner, and
 * reveals them as an animation. init builds the paint, the paths and their measured lengths from
 * the current size, then starts an ObjectAnimator that drives setPhase from 1 to 0. setPhase
 * changes the paint's dash effect and invalidates, and onDraw strokes all six paths with that one
 * paint. Until init has run, paint is null and both setPhase and onDraw do nothing.
 */
package com.fenrorex.idphoto.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

public class PathView extends View {

    /**
     * Stroke paint shared by all six paths; null until init runs, and rebuilt on each init call.
     */
    Paint paint;
    Path path1, path2, path3, path4, path5, path6;
    float length1;
    float length2;
    float length3;
    float length4;
    float length5;
    float length6;

    public PathView(Context context) {
        super(context);
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads getWidth and getHeight, which are 0 before layout, so it must run after the view has
     * been measured or every path collapses to a point of length 0. Calling it again rebuilds
     * everything for the current size and starts a fresh animation.
     */
    public void init(int color , long duration) {

        if (paint != null) {
            paint.clearShadowLayer();
            paint = null;
        }
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);

        int w = getWidth();
        int h = getHeight();

        int w_half = w / 2;
        float h_half = h / 2;

        path1 = new Path();
        path1.moveTo(w_half, h_half);
        path1.lineTo(w_half, 0);

        path2 = new Path();
        path2.moveTo(w_half, h_half);
        path2.lineTo(w, 0);

        path3 = new Path();
        path3.moveTo(w_half, h_half);
        path3.lineTo(w, h);

        path4 = new Path();
        path4.moveTo(w_half, h_half);
        path4.lineTo(w_half, h);

        path5 = new Path();
        path5.moveTo(w_half, h_half);
        path5.lineTo(0, h);

        path6 = new Path();
        path6.moveTo(w_half, h_half);
        path6.lineTo(0, 0);

        PathMeasure pathMeasure1 = new PathMeasure(path1, false);
        length1 = pathMeasure1.getLength();

        PathMeasure pathMeasure2 = new PathMeasure(path2, false);
        length2 = pathMeasure2.getLength();

        PathMeasure pathMeasure3 = new PathMeasure(path3, false);
        length3 = pathMeasure3.getLength();

        PathMeasure pathMeasure4 = new PathMeasure(path4, false);
        length4 = pathMeasure4.getLength();

        PathMeasure pathMeasure5 = new PathMeasure(path5, false);
        length5 = pathMeasure5.getLength();

        PathMeasure pathMeasure6 = new PathMeasure(path6, false);
        length6 = pathMeasure6.getLength();

        // ObjectAnimator finds setPhase through the property name "phase", so renaming that method
        // stops the animation.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "phase", 1.0f, 0.0f);
        anim.setDuration(duration);
        anim.start();
    }

    public void setPhase(float phase) {
        if (paint == null) return;

        paint.setPathEffect(createPathEffect(length1, phase, 0.0f));
        paint.setPathEffect(createPathEffect(length2, phase, 0.0f));
        paint.setPathEffect(createPathEffect(length3, phase, 0.0f));
        paint.setPathEffect(createPathEffect(length4, phase, 0.0f));
        paint.setPathEffect(createPathEffect(length5, phase, 0.0f));
        paint.setPathEffect(createPathEffect(length6, phase, 0.0f));

        invalidate();//重绘
    }

    /**
     * Builds a pattern of one dash and one gap, each as long as the path, shifted by phase times
     * the length. With length 100, phase 1 shifts by 100 so the line starts in the gap and nothing
     * shows; phase 0.5 shows half; phase 0 shows all of it. Math.max keeps the shift at least
     * offset, which every caller passes as 0.
     */
    private static PathEffect createPathEffect(float pathLength, float phase, float offset) {
        return new DashPathEffect(new float[] { pathLength, pathLength },
                Math.max(phase * pathLength, offset));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint == null) return;
        canvas.drawPath(path1, paint);
        canvas.drawPath(path2, paint);
        canvas.drawPath(path3, paint);
        canvas.drawPath(path4, paint);
        canvas.drawPath(path5, paint);
        canvas.drawPath(path6, paint);
    }
}
