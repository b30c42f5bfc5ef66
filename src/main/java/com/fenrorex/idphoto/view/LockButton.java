/*
 * Button that drops repeat clicks: the first performClick runs normally and locks the button for
 * 500 ms, and clicks during that window return false without calling the listener.
 */
package com.fenrorex.idphoto.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class LockButton extends AppCompatButton {

    private boolean lockCheck = false;

    public LockButton(Context context) {
        super(context);

        // Removing the state list animator turns off the default press elevation animation of
        // themed buttons on API 21 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setStateListAnimator(null);
        }
    }

    public LockButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setStateListAnimator(null);
        }
    }

    @Override
    public boolean performClick() {

        if (!lockCheck) { //이벤트 누를개 없었으면,
            lockCheck = true;
            // Handler() binds to the calling thread's looper, which is the UI thread, where
            // performClick runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lockCheck = false;

                }
            }, 500); //0.5 초 이후 락 재해제
            return super.performClick();
        } else {
            return false;
        }
    }

}
