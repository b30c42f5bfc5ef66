/*
 * Makes a text view bold and then repeatedly plays a spring "impact" on it. A Timer fires every
 * three seconds on its own background thread, posts impactAnim to the activity's UI thread, and
 * cancels itself once the activity reports it is destroyed. impactAnim shrinks the view at once
 * and lets two spring animations pull its X and Y scale back up.
 */
package com.fenrorex.idphoto.camera_preview.anim;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Pulses a text view with a spring scale, once right away and then every three seconds until the
 * activity is destroyed.
 */
public class TitleAnimation {

    /**
     * Resting scale that both springs settle on.
     */
    private final float INITIAL_SCALE = 1f;

    /**
     * Scale the view jumps to before the springs pull it back to INITIAL_SCALE, so each pulse
     * grows from 40% to full size.
     */
    private final float SCALE_SPRING = 0.4f;

    /**
     * High stiffness with a low damping ratio (under 1) gives a fast spring that overshoots and
     * wobbles before it settles.
     */
    float STIFFNESS = 1500f;
    float DAMPING_RATIO = 0.2f;

    private SpringAnimation scaleXAnimation;
    private SpringAnimation scaleYAnimation;


    public TitleAnimation(Activity activity, final TextView view){

        view.setTypeface(null, Typeface.BOLD);

        // Timer tasks run on the timer's thread, not the UI thread, which is why the task posts
        // impactAnim through runOnUiThread.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Once the screen is destroyed, the timer ends and lets go of it and its view.
                if (activity.isDestroyed()) {
                    timer.cancel();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        impactAnim(view);
                    }
                });

            }
        };

        // Zero delay makes the first pulse start right away; after that one pulse runs every 3000
        // ms.
        timer.schedule(task, 0, 3000);

    }


    /**
     * Resets the scale before starting, so each call begins from SCALE_SPRING even if the previous
     * pulse has not yet settled. Fresh SpringAnimation objects are built on every call and replace
     * those held in the fields.
     */
    public void impactAnim(View view){
        view.setScaleX(SCALE_SPRING);
        view.setScaleY(SCALE_SPRING);

        scaleXAnimation = createSpringAnimation(
                view, SpringAnimation.SCALE_X, INITIAL_SCALE, STIFFNESS, DAMPING_RATIO);

        scaleYAnimation = createSpringAnimation(
                view, SpringAnimation.SCALE_Y, INITIAL_SCALE, STIFFNESS, DAMPING_RATIO);

        scaleXAnimation.start();
        scaleYAnimation.start();
    }



    /** Creates a {@link SpringAnimation}. */
    private SpringAnimation createSpringAnimation(
            View view,
            DynamicAnimation.ViewProperty property,
            float finalPosition,
            float stiffness,
            float dampingRatio) {
        // The spring's final position becomes the value the property animates toward once start is
        // called.
        SpringAnimation animation = new SpringAnimation(view, property);
        SpringForce springForce = new SpringForce(finalPosition);
        springForce.setStiffness(stiffness);
        springForce.setDampingRatio(dampingRatio);
        animation.setSpring(springForce);

        return animation;

    }
}
