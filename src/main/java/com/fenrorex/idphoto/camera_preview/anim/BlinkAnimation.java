/*
 * Shows an image view and plays the alpha animation on it each time startAnim is called, hiding
 * the view again when the animation ends. The view is hidden up front so it appears only while
 * blinking, and the start is posted to the activity's UI thread so callers on any thread can
 * trigger it.
 */
package com.fenrorex.idphoto.camera_preview.anim;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fenrorex.idphoto.R;

public class BlinkAnimation {

    private Activity activity;

    private final Animation anim;
    private final ImageView iv_blink;


    public BlinkAnimation(Activity activity, ImageView iv_blink){
        // Loaded once and reused, so each startAnim call restarts the same Animation object on the
        // view.
        anim = AnimationUtils.loadAnimation(activity, R.anim.alpha);

        this.activity = activity;

        this.iv_blink = iv_blink;

        iv_blink.setVisibility(View.INVISIBLE);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs when the animation finishes, putting the view back to the hidden state set
                // in the constructor.
                iv_blink.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    public void startAnim(){
        // View changes must happen on the UI thread, so the work is posted there instead of run on
        // the caller's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iv_blink.setVisibility(View.VISIBLE);
                iv_blink.startAnimation(anim);
            }
        });
    }

}
