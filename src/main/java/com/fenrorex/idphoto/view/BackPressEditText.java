package com.fenrorex.idphoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackPressEditText extends EditText {
    private OnBackPressListener backPressListener;

    //EditText가 뒤로 가기 버튼을 눌렀을 때 처리해주는 목적으로 사용

    public BackPressEditText(Context context) {
        super(context);
    }

    public BackPressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackPressEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * onKeyPreIme sees Back before the keyboard does. With a listener set, Back is consumed here,
     * so the keyboard is not closed and the key goes no further; the listener runs once, on key-up.
     * Without one, default handling applies.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressListener != null) {
                if (event.getAction() == KeyEvent.ACTION_UP) backPressListener.onBackPress();
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnBackPressListener(OnBackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    public interface OnBackPressListener {
        void onBackPress();
    }
}
