/*
 * Builds a one- or two-button message dialog on the given activity from a single layout, and each
 * constructor picks which of the title, body and buttons it fills. Each constructor returns early
 * if the activity is finishing. Otherwise it runs windowInit before setContentView, looks up its
 * views and sets the texts. It then wires each button to call the caller's listener before
 * dismissing. Most constructors call show() themselves, but the timed one and the two that take a
 * View.OnClickListener do not.
 */
package com.fenrorex.idphoto.utils.popup.renewal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrorex.idphoto.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 확인
 * 취소
 * 이벤트 콜백 2개
 */
public class PopupMarkDialog extends Dialog {

    /**
     * View references each constructor fills from the layout. Any view a constructor does not look
     * up stays null, and all of them stay null when the activity is finishing.
     */
    private TextView btn_ok;
    private TextView btn_cancel;
    private TextView tv_body;
    private TextView tv_title;
    private boolean isOkRed;

    /**
     * Holds the window settings every constructor shares, and it must run before setContentView
     * because a window feature cannot be requested once content has been added. The transparent
     * background lets the layout draw its own shape. The window spans the screen width and wraps
     * its content height. Cancel on back press and on an outside touch is turned off, so only the
     * buttons or the timer close the dialog.
     */
    private void windowInit(){

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;
        lpWindow.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lpWindow);

        getWindow().getAttributes().windowAnimations = R.style.PopupDialogAnim;

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Two-button form. OK passes 1 as the which argument rather than the BUTTON_POSITIVE (-1) used
     * by the body-only forms, so a listener that checks which must allow for that. Cancel calls
     * the given OnCancelListener directly; it is not registered on the dialog, so it runs only
     * from this button. Each listener must be non-null, or its click throws NullPointerException
     * before dismiss() is reached.
     */
    public PopupMarkDialog(Activity context, String title, String body , String okTitle, String cancelTitle , final DialogInterface.OnClickListener onClickListener , final DialogInterface.OnCancelListener onCancelListener) {
        super(context);
        // On a finishing activity the constructor stops here, so no content is set, no views are
        // found and show() is never reached.
        if(context.isFinishing())return;
        windowInit();
        setContentView(R.layout.dialog_simple_style_cart);
        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);
        tv_title = findViewById(R.id.tv_title);
        tv_body = findViewById(R.id.tv_body);

        btn_ok.setText(okTitle);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(PopupMarkDialog.this ,1);
                dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelListener.onCancel(PopupMarkDialog.this);
                dismiss();
            }
        });
        btn_cancel.setText(cancelTitle);

        tv_title.setText(title);
        tv_body.setText(body);

        show();

    }

    /**
     * Title, body and a single OK button. The cancel button is hidden, and OK passes 0 as the
     * which argument.
     */
    public PopupMarkDialog(Activity context, String title, String body, String okTitle, final DialogInterface.OnClickListener okListener) {
        super(context);
        if(context.isFinishing())return;
        windowInit();
        setContentView(R.layout.dialog_simple_style_cart);
        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);
        tv_title = findViewById(R.id.tv_title);
        tv_body = findViewById(R.id.tv_body);

        tv_title.setText(title);
        tv_body.setText(body);
        btn_ok.setText(okTitle);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okListener.onClick(PopupMarkDialog.this, 0);
                dismiss();
            }
        });

        show();
    }

    /**
     * Body-only two-button form. The title view is never looked up, so it keeps whatever the
     * layout gives it, and OK reports BUTTON_POSITIVE.
     */
    public PopupMarkDialog(Activity context, String body, String okTitle, String cancelTitle, final DialogInterface.OnClickListener okListener, final DialogInterface.OnCancelListener cancelListener) {
        super(context);
        if(context.isFinishing())return;
        windowInit();
        setContentView(R.layout.dialog_simple_style_cart);
        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);
        tv_body = findViewById(R.id.tv_body);

        btn_ok.setText(okTitle);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okListener.onClick(PopupMarkDialog.this, DialogInterface.BUTTON_POSITIVE);
                dismiss();
            }
        });

        btn_cancel.setText(cancelTitle);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelListener.onCancel(PopupMarkDialog.this);
                dismiss();
            }
        });

        tv_body.setText(body);

        show();
    }

    /**
     * Body with a single OK button that reports BUTTON_POSITIVE; no title is set.
     */
    public PopupMarkDialog(Activity context, String body, String okTitle, final DialogInterface.OnClickListener onClickListener) {
        super(context);
        if(context.isFinishing())return;
        windowInit();
        setContentView(R.layout.dialog_simple_style_cart);
        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);
        tv_body = findViewById(R.id.tv_body);
        tv_body.setText(body);

        btn_ok.setText(okTitle);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(PopupMarkDialog.this ,DialogInterface.BUTTON_POSITIVE);
                dismiss();
            }
        });

        show();

    }

    /**
     * Message with no buttons that closes itself after delay milliseconds. This constructor never
     * calls show(), so the dialog appears only once show() is called on it, while the timer counts
     * from construction.
     */
    public PopupMarkDialog(Activity context, String body, long delay) {
        super(context);
        if(context.isFinishing())return;
        windowInit();
        setContentView(R.layout.dialog_simple_style_cart);
        tv_body = findViewById(R.id.tv_body);
        tv_body.setText(body);

        // Hiding the bottom bar takes the buttons off screen, and btn_ok and btn_cancel are never
        // looked up here, so they stay null.
        View bottomBar = findViewById(R.id.view_bottom);
        bottomBar.setVisibility(View.GONE);
        // The delay is in milliseconds. dismiss() runs on the Timer thread; Dialog.dismiss posts
        // itself to the dialog's own handler when called off that thread. The timer is then
        // cancelled, so its thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismiss();
                timer.cancel();
            }
        } , delay);
    }


    /**
     * Builds the same dialog as the title, body and OK form above, except that OK reports
     * BUTTON_POSITIVE instead of 0.
     */
    public PopupMarkDialog(Activity context , String title, String body, String okTitle, boolean isBtnSizeRaw , final DialogInterface.OnClickListener okListener) {
        super(context);
        if(context.isFinishing())return;
        windowInit();
        setContentView(R.layout.dialog_simple_style_cart);
        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);
        tv_title = findViewById(R.id.tv_title);
        tv_body = findViewById(R.id.tv_body);

        tv_title.setText(title);
        tv_body.setText(body);
        btn_ok.setText(okTitle);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okListener.onClick(PopupMarkDialog.this, Dialog.BUTTON_POSITIVE);
                dismiss();
            }
        });


        show();
    }

    /**
     * Single OK button that forwards the clicked button view to a View.OnClickListener and then
     * dismisses. There is no show() call here, so the dialog stays hidden until show() is called
     * on it.
     */
    public PopupMarkDialog(Activity context , String body, String okTitle, final View.OnClickListener onClickListener) {
        super(context);
        if(context.isFinishing())return;
        windowInit();
        setContentView(R.layout.dialog_simple_style_cart);
        btn_ok = findViewById(R.id.btn_ok);
        tv_body = findViewById(R.id.tv_body);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);

        tv_body.setText(body);
        btn_ok.setText(okTitle);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(view);
                dismiss();
            }
        });
    }

    /**
     * Builds the same dialog as the previous constructor, again without calling show().
     */
    public PopupMarkDialog(Activity context , String body, String okTitle, boolean isBtnSizeRaw , final View.OnClickListener onClickListener) {
        super(context);
        if(context.isFinishing())return;
        windowInit();
        setContentView(R.layout.dialog_simple_style_cart);
        btn_ok = findViewById(R.id.btn_ok);
        tv_body = findViewById(R.id.tv_body);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);

        tv_body.setText(body);
        btn_ok.setText(okTitle);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(view);
                dismiss();
            }
        });
    }

    /**
     * Simplest form: a body and an OK button that only dismisses, with no listener to call.
     */
    public PopupMarkDialog(Activity context , String body, String okTitle) {
        super(context);
        if(context.isFinishing())return;
        windowInit();
        setContentView(R.layout.dialog_simple_style_cart);
        btn_ok = findViewById(R.id.btn_ok);
        tv_body = findViewById(R.id.tv_body);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);

        tv_body.setText(body);
        btn_ok.setText(okTitle);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        show();
    }



    public void setOkRed(boolean okRed) {
        isOkRed = okRed;
    }
}
