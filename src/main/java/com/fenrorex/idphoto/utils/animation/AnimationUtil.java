/*
 * Static helpers that animate a View: a direct alpha set, a tweened fade, a fade-out-then-in, a
 * Y-axis flip that calls back halfway through, and spring "pop" effects on scale. The pop helpers
 * first shrink the view's scale, then start two independent SpringAnimations on SCALE_X and
 * SCALE_Y, both built by createSpringAnimation, which pull it back to 1. No state is kept between
 * calls.
 */
package com.fenrorex.idphoto.utils.animation;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

public class AnimationUtil {

    public static void alpha(View objView, float alpha){
        objView.setAlpha(alpha);
    }
    //0.0~1.0
    public static void alphaView(float a,float b,View v){
        AlphaAnimation animation = new AlphaAnimation(a,b);
        animation.setDuration(300);
        // Keeps the end alpha once the tween finishes; without it the view would jump back to how
        // it looked before.
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }

    public static void dimAnim(View v, int duration) {
        Animation anim =
                new AlphaAnimation(1.0f, 0.0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setStartOffset(0);
        // The duration is split in half with integer division, e.g. 600 gives a 300 ms fade-out
        // and then a fade-in from 300 ms to 600 ms; an odd 601 gives two 300 ms halves.
        anim.setDuration(duration / 2);

        Animation anim2 =
                new AlphaAnimation(0.0f, 1.0f);
        anim2.setInterpolator(new AccelerateInterpolator());
        anim2.setStartOffset(duration / 2);
        anim2.setDuration(duration / 2);

        AnimationSet swingAnimation =
                new AnimationSet(false);
        swingAnimation.addAnimation(anim);
        swingAnimation.addAnimation(anim2);
        v.startAnimation(swingAnimation);
    }

    public static void impactAnim_once(View objView){
        // Starts at half size with damping 0.5, so it bounces less than the no-argument
        // impactAnim, which starts at 0.3 with damping 0.2.
        impactAnim(objView, 0.5f, 1500, 0.5f);
    }

    public static void flipAnim(final View v, final int duration, final FlippedAnim flippedAnim){
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "rotationY",0, 180);

        anim.setDuration(duration);
        anim.start();
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. ObjectAnimator's default interpolator is symmetric, so at duration / 2 the view
        // is at 90 degrees, edge-on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flippedAnim.flipEnd();
            }
        },duration / 2);
    }

    public static void impactAnim(final View objView, final float parStartScale, float parStiffness, float parDamping){
        objView.setScaleX(parStartScale);
        objView.setScaleY(parStartScale);

        final SpringAnimation animX = createSpringAnimation(objView, SpringAnimation.SCALE_X, 1f, parStiffness, parDamping);
        final SpringAnimation animY = createSpringAnimation(objView, SpringAnimation.SCALE_Y, 1f, parStiffness, parDamping);

        // X and Y use the same start, target and spring settings, so the two axes stay in step.
        animX.start();
        animY.start();
    }

    public static void impactAnim(final View objView){
        objView.setScaleX(0.3f);
        objView.setScaleY(0.3f);

        final SpringAnimation animX = createSpringAnimation(objView, SpringAnimation.SCALE_X, 1f, 1500f, 0.2f);
        final SpringAnimation animY = createSpringAnimation(objView, SpringAnimation.SCALE_Y, 1f, 1500f, 0.2f);

        animX.start();
        animY.start();
    }

    /**
     * finalPosition is the value the spring settles at; the impact methods pass 1f for normal
     * size.
     */
    private static SpringAnimation createSpringAnimation(View view, DynamicAnimation.ViewProperty property, float finalPosition, 		float stiffness, float dampingRatio){
        SpringAnimation anim = new SpringAnimation(view, property);
        SpringForce springForce = new SpringForce(finalPosition);
        springForce.setStiffness(stiffness);
        springForce.setDampingRatio(dampingRatio);
        anim.setSpring(springForce);
        return anim;
    }
    public interface FlippedAnim{
        void flipEnd();
    }

}
