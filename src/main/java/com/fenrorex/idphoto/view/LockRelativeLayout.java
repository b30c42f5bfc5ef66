/*
 * Relative layout with the same click lock: one click passes, then clicks are refused with false
 * for the next 500 ms.
 */
package com.fenrorex.idphoto.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LockRelativeLayout extends RelativeLayout {
    private boolean lockCheck = false;
    public LockRelativeLayout(Context context) {
        super(context);
    }

    public LockRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        if (!lockCheck) { //이벤트 누를개 없었으면,
            lockCheck = true;
            // Each accepted click schedules one unlock, and no click is accepted until it runs, so
            // at most one unlock is pending at a time.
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
