/*
 * Edit text that reports every key event to a callback before the keyboard sees it, and can ignore
 * touches on demand.
 */
package com.fenrorex.idphoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextDisPatchKeyEvent extends AppCompatEditText {
    private String TAG = "EditTextDisPatchKeyEvent";

    public EditTextDisPatchKeyEvent(Context context) {
        super(context);
    }

    public EditTextDisPatchKeyEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextDisPatchKeyEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    DisPatchKeyEventCallback disPatchKeyEventCallback;
    boolean isBlockTouch = false;
    public void setBlockTouch(boolean b){
        isBlockTouch = b;
    }

    public void setDisPatchKeyEventCallback(DisPatchKeyEventCallback callback){
        this.disPatchKeyEventCallback = callback;
    }

    /**
     * The callback runs for every pre-IME key event, down and up alike, before default dispatch,
     * so it must be set before any key reaches the view; the event is not consumed here.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        Log.d(TAG, "");
        disPatchKeyEventCallback.dispatchKey();
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * When blocked, returning false leaves the touch unconsumed, so focus, cursor and selection do
     * not change and the parent may handle the touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isBlockTouch){
            return false;
        }
        return super.onTouchEvent(event);
    }

    public interface DisPatchKeyEventCallback {
        void dispatchKey();
    }

}
