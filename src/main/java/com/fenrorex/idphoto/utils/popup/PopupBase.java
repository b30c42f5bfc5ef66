/*
 * A message dialog with an OK button and an optional cancel button. The setters only store values.
 * When the dialog is created on its first show, onCreate sets the layout at 80% of screen width
 * and looks up the views in init. setData then copies the stored texts and wires the listeners.
 * Each button calls its listener, if one is set, and then dismisses the dialog. Values set after
 * creation never reach the views, because setData runs only from init during onCreate.
 */
package com.fenrorex.idphoto.utils.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.utils.SizeUtil;

public class PopupBase extends Dialog {
    protected TextView btn_ok;
    private final Context context;
    protected TextView tvMessage;
    private String title;
    protected TextView tv_title;
    protected String message;
    protected String sOk;
    protected String sCancel;
    protected TextView btn_cancel;
    protected DialogInterface.OnClickListener mOkListener = null;
    protected DialogInterface.OnClickListener mCancelListener = null;
    /**
     * Fixed at construction; when false, the cancel button is removed from the layout.
     */
    private final boolean showCancelBtn;

    public PopupBase(Context context, boolean showCancelBtn) {
        super(context);
        this.context = context;
        this.showCancelBtn = showCancelBtn;
    }

    /**
     * This String overload only stores the title for setData, unlike Dialog's CharSequence
     * setTitle; a CharSequence argument bypasses it.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTextOk(String title) {
        this.sOk = title;
    }

    public void setTextCancel(String title) {
        this.sCancel = title;
    }

    public void setBtnOkListener(DialogInterface.OnClickListener listener) {
        this.mOkListener = listener;
    }

    public void setBtnCancelListener(DialogInterface.OnClickListener listener) {
        this.mCancelListener = listener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the dialog throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_simple_style_cart);
        /** make 80 % width */
        int[] screenSize = SizeUtil.getScreenSize(context);

        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        // For example, a 1080-pixel-wide screen gives an 864-pixel-wide dialog.
        windowParams.width = (int) (screenSize[0] * 0.8f);
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(windowParams);
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void init() {
        tvMessage = findViewById(R.id.tv_body);
        tv_title = findViewById(R.id.tv_title);
        btn_ok = findViewById(R.id.btn_ok);
        // A placeholder handler that setData replaces right after.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_cancel = findViewById(R.id.btn_cancel);
        if (!showCancelBtn) {
            // GONE, not INVISIBLE, so the hidden button takes no space and OK can fill the row.
            btn_cancel.setVisibility(View.GONE);
        }

        setData();
    }

    protected void setData() {
        // A null message leaves the body empty, since TextView shows null as empty text.
        tvMessage.setText(message);
        // A null label keeps the label defined in the layout.
        if (sOk != null) btn_ok.setText(sOk);
        if (sCancel != null) btn_cancel.setText(sCancel);
        // The null check lets layouts without a title view be used, and an empty title keeps the
        // layout's text.
        if (tv_title != null && !TextUtils.isEmpty(this.title)) {
            tv_title.setText(this.title);
        }
        if (mOkListener != null) {
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives this dialog and which 0; the dialog is dismissed
                    // afterwards whether or not the listener already did so.
                    mOkListener.onClick(PopupBase.this, 0);
                    dismiss();
                }
            });
        } else {
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
        if (mCancelListener != null) {
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel uses the same pattern as OK, also passing which 0, so listeners
                    // cannot tell the buttons apart by that argument.
                    mCancelListener.onClick(PopupBase.this, 0);
                    dismiss();
                }
            });
        } else {
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
